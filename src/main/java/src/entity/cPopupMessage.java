package src.entity;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswStage;

/**
 * A floating message: it fades in centred on a point, holds for the given time, then moves to its
 * end point fading out and removes itself.
 */
public class cPopupMessage extends Label
{
	public cPopupMessage(String text, Skin skin, String styleName)
	{
		super(text, skin, styleName);
		this.setAlignment(Align.center);
		this.setTouchable(Touchable.disabled);
		this.pack();
	}

	public void showMessage(String text, fswStage stage, float x, float y, float toX, float toY, float time)
	{
		this.setText(text);
		this.showMessage(stage, x, y, toX, toY, time);
	}

	public void showMessage(fswStage stage, float x, float y, float toX, float toY, float time)
	{
		this.clearActions();
		this.pack();
		this.setPosition(x - this.getWidth() / 2, y - this.getHeight() / 2);
		this.getColor().a = 0.0f;
		stage.addActor(this);
		this.toFront();
		this.addAction(Actions.sequence(Actions.fadeIn(0.25f), Actions.delay(time),
				Actions.parallel(Actions.moveTo(toX - this.getWidth() / 2, toY - this.getHeight() / 2, 0.5f, Interpolation.swingIn), Actions.fadeOut(0.5f)),
				Actions.removeActor()));
	}

	/** True before the first show, and once the message has left its stage. */
	public boolean isFinished()
	{
		return !this.hasParent();
	}

	@Override
	public void clear()
	{
		super.clear();
		this.remove();
	}
}
