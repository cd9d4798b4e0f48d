/*
 * A Scene2D stage that swaps in its own y-up orthographic camera and sizes it to the window at
 * construction. resize keeps the camera and viewport in step, then runs a zero-time update so the
 * viewport is applied at once.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class fswStage extends Stage
{
	private OrthographicCamera camera;
	
	public fswStage()
	{
		super();
		
		commonSetup();
	}
	
	public fswStage(Viewport viewport)
	{
		super(viewport);
		
		commonSetup();
	}
	
	private void commonSetup()
	{
		camera = new OrthographicCamera();
		camera.setToOrtho(false);
		// The viewport renders through this camera from now on, so resize must keep the two in
		// step.
		getViewport().setCamera(camera);
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	
	public void update(float deltaTime)
	{
		// Passing true centres the camera on the viewport before actors are advanced.
		getViewport().apply(true);
		act(deltaTime);
	}
	
	public void updateNoAct(float deltaTime)
	{
		// This only applies the viewport; deltaTime is unused and no actor acts.
		getViewport().apply(true);
	}
	
	@Override
	public void draw()
	{
		super.draw();
	}
	
	public void resize(int width, int height)
	{
		camera.setToOrtho(false, width, height);
		getViewport().update(width, height, true);
		
		// A zero delta applies the viewport and acts without advancing animations.
		update(0);
	}
}
