/*
 * Receives GestureDetector callbacks and stores their results for polling. touchDown records the
 * raw pointer positions and a world-space touch point, unprojected through fswMouse's batch. fling
 * keeps both the raw velocity and a unit direction on the dominant axis. zoom and pinchStop track
 * a pinch ratio and whether a pinch is active. The static thisPtr holds the latest instance, and
 * create() must run before getGestureDetector returns a detector.
 */
package fsw.input;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

public class fswGestureListener implements GestureDetector.GestureListener
{
	/**
	 * The most recently constructed listener is stored here for static access.
	 */
	public static fswGestureListener thisPtr;
	
	GestureDetector gd;
	
	public float zoomAdjustment;
	public float getZoomAdjustment(){ return zoomAdjustment; }
	
	private Viewport viewport;
	
	public Vector3 touch;
	public Vector2 fling;
	public Vector2 retFling;
	public Vector2 rawFling;
	public float touchX, touchY;
	
	private Vector2[] points;
	
	private Vector2 center;
	private boolean bZooming;
	
	public fswGestureListener(Viewport viewport)
	{
		thisPtr = this;
		zoomAdjustment = 0;
		
		this.viewport = viewport;
		
		touch = new Vector3();
		fling = new Vector2(0,0);
		retFling = new Vector2(0,0);
		rawFling = new Vector2(0,0);
		
		touchX = 0; touchY = 0;
		
		points = new Vector2[]{new Vector2(), new Vector2()};
		center = new Vector2();
		bZooming = false;
	}
	
	public void create()
	{
		// The arguments are halfTapSquareSize 20, tapCountInterval 0.4 s, longPressDuration 1.1 s
		// and maxFlingDelay 0.25 s.
		gd = new GestureDetector(20,0.4f, 1.1f,0.25f, this);
	}
	
	public GestureDetector getGestureDetector()
	{
		return gd;
	}
	
	public void clearFling()
	{
		fling.set(0,0);
		rawFling.set(0, 0);
	}
	
	
	public boolean didFling()
	{
		return fling.x != 0 || fling.y != 0;
	}
	
	/**
	 * Reading consumes the fling. The same retFling object is also returned by getRawFling, so
	 * copy the result before calling the other getter.
	 */
	public Vector2 getFling()
	{
		retFling.set(fling.x, fling.y);
		fling.set(0,0);
		return retFling;
	}
	
	public Vector2 getRawFling()
	{
		retFling.set(rawFling.x, rawFling.y);
		rawFling.set(0,0);
		return retFling;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button)
	{
		// Only pointers 0 and 1 are kept, for getZoomCenter, and these stay in raw screen
		// coordinates.
		if (pointer <= 1)
			points[pointer].set(x, y);
		
		touch.set(x, y, 0);
		
		// This needs fswMouse to be constructed first. The touch is converted to world space using
		// that batch's camera and viewport bounds.
		touch = fswMouse.thisPtr.unprojectBatch.camera.unproject(touch, fswMouse.thisPtr.unprojectBatch.viewport.getScreenX(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenY(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenWidth(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenHeight());
		touchX = touch.x;
		touchY = touch.y;
        return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button)
	{
		rawFling.set(velocityX, velocityY);
		
		// A velocity of (-300, 120) gives (-1, 0). Equal magnitudes go to the y branch, and (0, 0)
		// yields NaN, which casts to 0 and so leaves the fling at (0, 0).
		if (Math.abs(velocityX) > Math.abs(velocityY))
			fling.set((int)(velocityX / Math.abs(velocityX)), 0);
		else
			fling.set(0, (int)(velocityY / Math.abs(velocityY)));
		return false;
	}

	@Override
	public boolean longPress(float x, float y)
	{
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY)
	{
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button)
	{
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance)
	{
		// The ratio compares the current spread to the starting spread: 200 growing to 300 gives
		// 1.5.
		zoomAdjustment = (distance/initialDistance);
		bZooming = true;
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
	{
		return false;
	}
	
	@Override
	public void pinchStop()
	{
		bZooming = false;
	}

	public boolean isZooming()
	{
		return bZooming;
	}

	public Vector2 getZoomCenter()
	{
		// This is the midpoint of the two tracked points: (100, 50) and (300, 250) give (200,
		// 150). The shared center vector is overwritten on each call.
		float left = 0, top = 0;
		if (points[0].x <= points[1].x)
			left = points[0].x;
		else
			left = points[1].x;
		
		if (points[0].y <= points[1].y)
			top = points[0].y;
		else
			top = points[1].y;
	
		float right = 0, bot = 0;
		if (points[0].x > points[1].x)
			right = points[0].x;
		else
			right = points[1].x;
		
		if (points[0].y > points[1].y)
			bot = points[0].y;
		else
			bot = points[1].y;
		
		center.set(left + (right-left)/2, top + (bot-top)/2);
		return center;
	}

	@Override
	public boolean tap(float x, float y, int count, int button)
	{
		return false;
	}

}
