package fsw.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

import fsw.gfx.fswGameBatch;

public class fswMouse
{
	public static fswMouse thisPtr; //for simplified and static access from all areas
	
	private float clientHeight;
	
	private boolean bSimulateMobileDeviceInput;
	private boolean bKillNextTap;
	private boolean bDisableDragUntilRelease;

	private Vector2 dragDistance;
	private int dragStartX, dragStartY;
	
	public Vector3 position;
	public ButtonState state;
	private boolean bDoubleTapped;
	private double lastTime;
	
	private boolean bUseUnProject;
	
	public fswGameBatch unprojectBatch;
	
	public enum ButtonState
	{
		up,
		down,
		tapped
	}
	
	private int buttonId = 0;
	
	public fswMouse(boolean bSimulateMobileDeviceInput)
	{
		this.bSimulateMobileDeviceInput = bSimulateMobileDeviceInput;

		bKillNextTap = false;
		bDisableDragUntilRelease = false;
		dragDistance = new Vector2(0,0);
		dragStartX = 0;
		dragStartY = 0;
		
		position = new Vector3();
		state = ButtonState.up;
		bDoubleTapped = false;
		lastTime = -1;
		
		bUseUnProject = false;
		thisPtr = this;
		
		unprojectBatch = new fswGameBatch(false);
		buttonId = 0;
	}
	
	/**
	 * clientHeight is used only when unprojection is off, to flip y.
	 */
	public void setUnprojectionUse(boolean bUseUnProject, float clientHeight)
	{
		this.bUseUnProject = bUseUnProject;
		this.clientHeight = clientHeight;
	}
	
	public static void setupUnprojectBatch(float zoom, float posX, float posY)
	{
		// Static; requires an instance to have been constructed first.
		thisPtr.unprojectBatch.camera.position.set(posX, posY, 0);
		thisPtr.unprojectBatch.camera.zoom = zoom;
		thisPtr.unprojectBatch.camera.update();
	}
	
	public int getButtonId()
	{
		return buttonId;
	}
	
	// this is a cheap method cause it doesn't read the button state in here, just processes and prepares it for the ifDown/tap methods
	public void update(int xx, int yy, Viewport viewport, boolean bPressed, int buttonId)
	{
		this.buttonId = buttonId;
		
        this.position.set(xx, yy, 0);
        
        if (!bUseUnProject)
        {        	
        	//device touch position is already in device resolution with y reversed (simulate this in pc using bUseUnproject flag)	
            //so switch it back to bottom left system which is used by most of engine
         	position.y = clientHeight - position.y;
        }
        else
        {
        	//use a unproject on input from screen to world
        	position = unprojectBatch.camera.unproject(position, unprojectBatch.viewport.getScreenX(), unprojectBatch.viewport.getScreenY(), unprojectBatch.viewport.getScreenWidth(), unprojectBatch.viewport.getScreenHeight());
        }
        
		// A press within 0.3 s of the last recorded release marks a double tap. The timestamp is
		// cleared either way, so a third quick press does not count again.
		if (bPressed && lastTime != -1)
		{
			double currentTime = (TimeUtils.millis()) / 1000.0;
			double deltaTime = currentTime - lastTime;
			
			if (bPressed && (deltaTime < .3f))
				bDoubleTapped = true;
			
			lastTime = -1;
		}
		
		// While a tap is unread nothing below runs: the state stays tapped and drag values freeze
		// until didTap() consumes it.
		if (state == ButtonState.tapped)
			return;
			
		if (!bDisableDragUntilRelease)
		{
			if (bPressed && state == ButtonState.up) //just pressed
			{
				dragStartX = (int)position.x;
				dragStartY = (int)position.y;
			}
			else if (bPressed && state == ButtonState.down) //still pressed
			{
				dragDistance.set(position.x - dragStartX, position.y - dragStartY);	
			}
			else
				{ dragDistance.set(0, 0); }
		}
		
		// Releasing the button re-enables drag tracking for the next press.
		if (!bPressed)
			bDisableDragUntilRelease = false;
		
		if (!bPressed && state == ButtonState.down) //just lifted up, recognize a tap
		{
			//click
			state = ButtonState.tapped;
			// The release time is kept even when the tap is killed, so that release still counts
			// toward a double tap.
			lastTime = (TimeUtils.millis()) / 1000.0;
			
			if (bKillNextTap)
			{
				state = ButtonState.up;
				bKillNextTap = false;
			}
		}
		else
			state = bPressed ? ButtonState.down : ButtonState.up;	
	}

	public Vector2 getDragDistance()
	{
		// Shared vector; a caller holding it sees later updates.
		return dragDistance;
	}
	
	public void disableDragUntilRelease()
	{
		clearDragDistance();
		bDisableDragUntilRelease = true;
	}
	
	public void killNextTap()
	{
		bKillNextTap = true;
	}
	
	public void clearDragDistance()
	{
		dragDistance.set(0,0);
		// Restarts the drag from the current position, so tracking continues from here instead of
		// jumping.
		dragStartX = (int)position.x;
		dragStartY = (int)position.y;
	}
	
	public void setButtonState(ButtonState state)
	{
		this.state = state;
	}
	
	public boolean didDoubleTap()
	{
		boolean bRet = bDoubleTapped;
		if (bRet)
		{
			bDoubleTapped = false;
			lastTime = -1;
		}
		return bRet;
	}
	
	public boolean didTap()
	{
		// Reading a tap consumes it and returns the state to up.
		boolean wasTapped = state == ButtonState.tapped;
		if (state == ButtonState.tapped)
			state = ButtonState.up;
		return wasTapped;
	}
	
	public void processMouse()
	{
		didTap(); //clears down the tap
		didDoubleTap(); //clear double tap
	}

	public boolean isDown()
	{
		return state == ButtonState.down;
	}
	
	public void resetMouseTap()
	{
		state = ButtonState.up;
	}
	
	public void dispose()
	{
		unprojectBatch.dispose();
	}
}
