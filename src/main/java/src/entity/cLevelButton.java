package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.input.ifswMessageReceiver;

/**
 * A button that draws a row of star images over itself. The stars are not child actors and are
 * drawn by hand.
 */
public class cLevelButton extends fswButton
{
	private Array<fswAtlasImage> stars;
	
	public cLevelButton(Skin skin, String styleName, String text, ifswMessageReceiver receiver)
	{
		super(skin, styleName, text, receiver);
		
		this.stars = new Array<fswAtlasImage>();
	}
	
	public void setStars(int starCount, TextureAtlas atlas)
	{
		// Appends stars, so calling this twice adds more. They are not placed until setX, setY or
		// setPosition runs.
		for(int i = 0; i < starCount; ++i)
		{
			fswAtlasImage star = new fswAtlasImage(atlas.findRegion("star_full"), "star_full");
			// Star scale tracks client height. At 768 it is 0.65.
			star.setScale((cMain.clientHeight * 0.65f) / 768.0f);
			this.stars.add(star);
		}
	}
	
	@Override
	public void setX(float x)
	{
		super.setX(x);
		for(int i = 0; i < this.stars.size; ++i)
		{
			float halfRowWidth = this.stars.get(i).getDisplayWidth() * 1.5f;
			// Three stars of width w span from centre - 1.5w to centre + 1.5w.
			this.stars.get(i).setX((getWidth() / 2.0f) - halfRowWidth + x + (i * this.stars.get(i).getDisplayWidth()));
		}
	}
	
	@Override
	public void setY(float y)
	{
		super.setY(y);
		for(int i = 0; i < this.stars.size; ++i)
		{
			// The middle star gets a larger negative offset: a third of its height plus 20 scaled
			// units, against 14 for the others.
			int offset = i == 1 ? (int)(-this.stars.get(i).getDisplayHeight() / 3.0f) - (int)(this.getScaleY() * 20.0f) : -(int)(this.getScaleY() * 14.0f);
			this.stars.get(i).setY(offset + y);
		}
	}
	
	@Override
	public void setPosition(float x, float y)
	{
		super.setPosition(x, y);
		// Stars only follow through these overrides, so both are called after the base move.
		this.setX(x);
		this.setY(y);
	}
	
	public static cLevelButton createLevelButton(ifswMessageReceiver _callBack, Skin _skin, String _nodeName, String _skinNode, String _imageNode,
												int _imageAlign, String _text, int _x, int _y, float scale, float textScale, TextureAtlas atlas)
	{
        //Setup the button actor
        cLevelButton buttonActor = new cLevelButton(_skin, _skinNode, _text, _callBack);
        
        buttonActor.setText(_text);
        buttonActor.getLabel().setFontScale(cMain.multFontScale(textScale));
        
        buttonActor.setName(_nodeName);
        
        buttonActor.setTransform(true);
        buttonActor.setScale(scale);
        buttonActor.setPosition(_x, _y);
        
        //Create the image actor
        fswAtlasImage imageActor = null;
        
        //If we have an image node, add it to the button
        if ( !_imageNode.isEmpty() )
        {            
            //Create the image actor
        	imageActor = new fswAtlasImage(atlas.findRegion(_imageNode), _imageNode);
            
            //Reset the image scale
            imageActor.setScaleX(1.0f);
            imageActor.setScaleY(1.0f);
            
            //If the image is too big for the button, scale it down
            float desiredHeight = imageActor.getHeight() * 0.9f;
            
            // Shrinks only when 90% of the image height exceeds the button. A 200 tall image on a
            // 100 tall button gets scale 0.45.
            if (desiredHeight > buttonActor.getHeight() ) 
            {
                float imageScale = (buttonActor.getHeight() / imageActor.getHeight() ) * 0.9f;
                imageActor.setScale(imageScale, imageScale);
            }
            
            //Make sure the image doesn't take any mouse or touch input
            imageActor.setTouchable(Touchable.disabled);
            
            //Name the image
            imageActor.setName("buttonImage");
        }
        
        //Now add the image to the button
        if (imageActor != null)
        {
            buttonActor.addActor(imageActor);
            buttonActor.setImageAlignment(_imageAlign);
            buttonActor.setButtonImage(imageActor);
        }
        
        //Add the button listener
        buttonActor.addListener(buttonListener);
        
        //Now pack the button
        buttonActor.pack();
        
        //Return the button
        return buttonActor;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Stars draw after the button so they sit on top.
		super.draw(batch, parentAlpha);
		
		for(int i = 0; i < this.stars.size; ++i)
		{
			this.stars.get(i).draw(batch, parentAlpha);
		}
	}

}
