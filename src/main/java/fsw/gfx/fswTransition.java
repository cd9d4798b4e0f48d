/*
 * Tweens the alpha of a black quad that covers the screen. Callers set the start and end alpha
 * with init, call render once per frame inside the batch's begin and end, and poll isComplete or
 * getAlpha to tell when the fade is done.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;

import fsw.tween.fswTweenValue;

/**
 * A full-screen black cover faded between scenes; render() advances its own clock and draws on
 * the caller's begun batch.
 */
public class fswTransition
{
	private fswGameBatch batch;
	private Texture pixel;
	private fswTweenValue alpha;

	public fswTransition(float time, fswGameBatch batch)
	{
		this.batch = batch;
		// A 1x1 white texture, tinted by the batch colour and stretched to the screen, gives a
		// solid fill. The pixmap can be freed once it has been uploaded.
		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor(Color.WHITE);
		p.fill();
		pixel = new Texture(p);
		p.dispose();
		// It fades from 0 to 0, so rendering before init draws nothing visible.
		alpha = new fswTweenValue(0, 0, time, Interpolation.linear);
	}

	public void init(float start, float end, float time)
	{
		alpha.init(start, end, time, Interpolation.linear);
	}

	public void render()
	{
		alpha.update(Gdx.graphics.getRawDeltaTime());
		batch.setColor(0, 0, 0, alpha.getValue());
		batch.draw(pixel, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Restores white so that later draws on the shared batch are not tinted black.
		batch.setColor(Color.WHITE);
	}

	public boolean isComplete()
	{
		return alpha.isComplete();
	}

	public float getAlpha()
	{
		return alpha.getValue();
	}

	public void dispose()
	{
		if(pixel != null) pixel.dispose();
		pixel = null;
		batch = null;
	}
}
