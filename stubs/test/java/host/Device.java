// Stand-in for the Android device: plays the GL surface, delivers touches and keys, pauses,
// resumes and finishes the activity, opens music, and prints the game's log.
package host;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import air.com.fgl.charstudio.christmassweeper2.AndroidLauncher;

/**
 * Starts AndroidLauncher as Android would, then drives it as the device's GL thread and touch
 * screen would. Each frame lasts FRAME seconds of game time, whatever the wall clock says.
 */
public class Device
{
	public static final float FRAME = 1.0f / 30.0f;

	/** The GL10 handed to the surface callbacks; libGDX reads only its version from it. */
	public static final GL10 GL10_STUB = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
		new Class<?>[] { GL10.class }, (p, m, a) -> {
			if(m.getName().equals("glGetString")) return "OpenGL ES 2.0";
			Class<?> r = m.getReturnType();
			return r == int.class ? (Object)0 : r == boolean.class ? Boolean.FALSE : null;
		});

	/** AndroidGraphics measures a frame's delta from this field. */
	private static final Field LAST_FRAME_TIME;
	static
	{
		try
		{
			LAST_FRAME_TIME = AndroidGraphics.class.getDeclaredField("lastFrameTime");
			LAST_FRAME_TIME.setAccessible(true);
		}
		catch(NoSuchFieldException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	public final AndroidGraphics graphics;
	private long downTime;
	/** The app that is running; a new start closes it first, as one process runs one app. */
	private static Device running;

	private Device()
	{
		ShadowLog.stream = System.out;
		// Music is opened through MediaPlayer, which needs to know each data source's length.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics)activity.getGraphics();
		int w = graphics.getView().getResources().getDisplayMetrics().widthPixels;
		int h = graphics.getView().getResources().getDisplayMetrics().heightPixels;
		graphics.onSurfaceCreated(GL10_STUB, null);
		graphics.onSurfaceChanged(GL10_STUB, w, h);
	}

	/**
	 * Launches the app: the activity is created and resumed, and the game's create() has run. The
	 * device's network reaches the game's server stand-in.
	 */
	public static Device start()
	{
		GameServer.start();
		if(running != null) running.finish();
		running = new Device();
		return running;
	}

	public View view()
	{
		return graphics.getView();
	}

	public int width()
	{
		return graphics.getWidth();
	}

	public int height()
	{
		return graphics.getHeight();
	}

	/** One frame of FRAME seconds: queued runnables, input events, then the game's render(). */
	public void frame()
	{
		try
		{
			LAST_FRAME_TIME.setLong(graphics, System.nanoTime() - (long)(FRAME * 1e9));
		}
		catch(IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		graphics.onDrawFrame(GL10_STUB);
	}

	public void frames(int count)
	{
		for(int i = 0; i < count; i++) frame();
	}

	/** Runs frames until the condition holds; false if it still doesn't after maxFrames. */
	public boolean runUntil(BooleanSupplier condition, int maxFrames)
	{
		for(int i = 0; i < maxFrames; i++)
		{
			if(condition.getAsBoolean()) return true;
			frame();
		}
		return condition.getAsBoolean();
	}

	/** Runs frames for the given seconds of game time. */
	public void advance(float seconds)
	{
		frames(Math.max(1, Math.round(seconds / FRAME)));
	}

	private void touch(int action, float x, float y, int buttonState)
	{
		long now = SystemClock.uptimeMillis();
		if(action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[0].toolType = buttonState == 0 ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = x;
		coords[0].y = y;
		coords[0].pressure = 1;
		coords[0].size = 1;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, 1, props, coords, 0, buttonState, 1, 1, 0, 0, 0, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	/** A finger down and up at screen pixel (x, y), y from the top. */
	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		touch(MotionEvent.ACTION_UP, x, y, 0);
	}

	/** A mouse click with the secondary (right) button at screen pixel (x, y). */
	public void rightClick(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y, MotionEvent.BUTTON_SECONDARY);
		touch(MotionEvent.ACTION_UP, x, y, MotionEvent.BUTTON_SECONDARY);
	}

	/** A finger pressed at (x1, y1), moved to (x2, y2) in the given steps, one frame each, then lifted. */
	public void drag(float x1, float y1, float x2, float y2, int steps)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1, 0);
		for(int i = 1; i <= steps; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, 0);
	}

	/** A key pressed and released (android.view.KeyEvent codes), with a frame after each. */
	public void key(int keyCode)
	{
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	/** The app goes to the background: the game's pause() has run when this returns. */
	public void pause()
	{
		controller.pause();
		// The GL thread runs the game's pause() just after it lets onPause go on: wait for its
		// next event, which comes after that.
		CountDownLatch done = new CountDownLatch(1);
		((GLSurfaceView)view()).queueEvent(done::countDown);
		try
		{
			if(!done.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("GL thread stuck");
		}
		catch(InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The app comes back: the game's resume() runs in the next frame, which this plays. */
	public void resume()
	{
		controller.resume();
		frame();
	}

	/**
	 * The activity is finished and destroyed; the GL thread's frames that the game's dispose()
	 * waits for are played meanwhile.
	 */
	public void finish()
	{
		running = null;
		activity.finish();
		AtomicBoolean closed = new AtomicBoolean();
		Thread gl = new Thread(() -> {
			while(!closed.get())
			{
				graphics.onDrawFrame(GL10_STUB);
				try { Thread.sleep(5); } catch(InterruptedException e) { return; }
			}
		}, "GLThread stand-in");
		gl.start();
		try
		{
			controller.pause().stop().destroy();
		}
		finally
		{
			// destroy() returns once the GL thread has taken it; the game's dispose() runs in that
			// thread's frame, which ends before the thread does.
			closed.set(true);
			try { gl.join(10000); } catch(InterruptedException e) { throw new IllegalStateException(e); }
		}
	}
}
