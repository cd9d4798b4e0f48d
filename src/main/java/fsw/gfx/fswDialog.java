/*
 * A centred-title Scene2D dialog that scales itself by client height relative to 768 and reports a
 * fixed preferred size that callers can change. Every constructor ends in standardTitleSetup,
 * which sets the title padding, the scale and the stage-bounds rule. Because the dialog is scaled,
 * show() centres it using the scaled getDisplayWidth/getDisplayHeight rather than the raw size.
 * The backdrop is stretched over the whole client area.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

import fsw.fswMain;

public class fswDialog extends Dialog
{
	/**
	 * These values, not the layout's own measurement, are what getPrefWidth/getPrefHeight report;
	 * setPrefSize replaces them.
	 */
	private float prefWidth = 600f;
	private float prefHeight = 450f;
	
	public fswDialog (String title, Skin skin)
	{
		super(title, skin);      
		standardTitleSetup();
	}
	
	public fswDialog (String title, Skin skin, String windowStyleName)
	{
		super(title, skin, windowStyleName);
		standardTitleSetup();
	}
	
	public fswDialog (String title, Window.WindowStyle windowStyle)
	{
		super(title, windowStyle);
		standardTitleSetup();
	}
	
	public void standardTitleSetup()
	{    
		this.getTitleLabel().setAlignment(Align.center);
		// Top padding is 1.75 times the label height, so a 20-unit title gets 35 units of padding.
		float padTop = this.getTitleLabel().getHeight() * 1.75f;
		this.getTitleTable().padTop(padTop); 

		// A client height of 1536 gives scale 2, and 768 gives scale 1.
		this.setScale(fswMain.getClientHeight() / 768f);

		this.setKeepWithinStage(false);
	}
	
	public float getDisplayWidth()
	{
		// Width as drawn after scaling: a raw width of 600 at scale 1.5 shows as 900.
		return this.getWidth() * this.getScaleX();
	}
	
	public float getDisplayHeight()
	{
		return this.getHeight() * this.getScaleY();
	}
	

	@Override
	public void setClip(boolean enabled)
	{
		super.setClip(enabled);
		setTransform(true);
	}

	@Override
	public void result(Object object)
	{
		// Dialog hides itself after result() unless cancel() is called, so a null result keeps the
		// dialog open. "close" hides it, and any other value falls through to the default hide.
		if (object == null)
		{
			this.cancel();
		}
		else
		{
			if (object.equals("close"))
			{
				hide();
			}
		}
	}
	
	public void setPrefSize(float width, float height)
	{
		prefWidth = width;
		prefHeight = height;
	}
	
	@Override
    protected void drawStageBackground (Batch batch, float parentAlpha, float x, float y, float width, float height) 
	{		
		Color color = getColor();		
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The passed rectangle is ignored, and the backdrop always covers the full client width
		// and height from the origin.
		getStyle().stageBackground.draw(batch, 0,0, fswMain.getClientWidth(), fswMain.getClientHeight());
	}
	
	/** Fades the dialog in and centres it on the stage. */
    @Override
    public Dialog show (Stage stage) {
       show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.4f, Interpolation.fade)));
       // Centring uses the scaled size: a stage width of 1024 with a display width of 600 gives x
       // = 212.
       setPosition(Math.round((stage.getWidth() - getDisplayWidth()) / 2), Math.round((stage.getHeight() - getDisplayHeight()) / 2));
       return this;
    }
	
	public void allowInput()
	{
		// This removes Dialog's touch-down capture listener, so input can reach actors outside the
		// dialog.
		removeCaptureListener(ignoreTouchDown);
	}
	
	@Override
	public float getPrefWidth()
	{
		// The superclass value is discarded, so the stored prefWidth always wins.
		super.getPrefWidth();
		return prefWidth;
	}
	
	@Override
	public float getPrefHeight()
	{
		super.getPrefHeight();
		return prefHeight;
	}
}
