/*
 * A SpriteBatch that owns an orthographic camera and a ScreenViewport. begin() refreshes both and
 * loads the camera's combined matrix, so camera changes made before begin take effect for that
 * batch. resize() must be forwarded on window changes to keep the camera matched to the viewport.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class fswGameBatch extends SpriteBatch
{
	private boolean yDown;
		
	public OrthographicCamera camera;	
	public Viewport viewport;
	
	public fswGameBatch(boolean yDown)
	{
		super();
		
		this.yDown = yDown;
		
		camera = new OrthographicCamera();
		// With yDown true, the origin is top-left and y grows downward.
		camera.setToOrtho(this.yDown, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		viewport = new ScreenViewport();
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}
	
	public void resize(int width, int height)
	{		
		viewport.update(width, height, true);
		// The camera is rebuilt to the viewport's world size; for a ScreenViewport this equals the
		// pixel size.
		camera.setToOrtho(this.yDown, viewport.getWorldWidth(), viewport.getWorldHeight());
	}
	
	public void updateCameraAndViewPort()
	{
		camera.update();
		viewport.apply();
		// The projection is reloaded from the camera every time, so zoom or position edits apply
		// on the next begin.
		this.setProjectionMatrix(camera.combined);	
	}
	
	@Override
	public void begin()
	{
		updateCameraAndViewPort();
		super.begin();		
	}
	
	@Override
	public void dispose()
	{
		camera = null;
		viewport = null;
		super.dispose();
	}
}
