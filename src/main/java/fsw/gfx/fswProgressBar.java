/*
 * Extends libGDX's ProgressBar so callers can make the drawn knob jump straight to the current
 * value.
 */
package fsw.gfx;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class fswProgressBar extends ProgressBar
{
	public fswProgressBar(float min, float max, float stepSize, boolean vertical, Skin skin)
	{
		super(min, max, stepSize, vertical, skin);
	}

	public fswProgressBar(float min, float max, float stepSize, boolean vertical, Skin skin, String styleName)
	{
		super(min, max, stepSize, vertical, skin, styleName);
	}

	/** Snaps the knob to the current value. */
	public void resetKnob()
	{
		// Calling this drops any running value animation, so the knob is drawn at getValue() at
		// once.
		updateVisualValue();
	}
}
