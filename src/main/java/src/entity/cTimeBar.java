/*
 * A progress bar from zero to a given range that draws three star icons and two divider lines over
 * it. Each star turns empty or full, with a sound, as the filled fraction crosses its threshold.
 * setValue updates the stars before passing the value to the bar, and getStarCount counts the full
 * ones.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswProgressBar;
import fsw.sound.fswSound;

public class cTimeBar extends fswProgressBar
{
	private TextureAtlas atlas;
	private fswAtlasImage[] stars;
	private boolean[] bStarFull;
	private fswAtlasImage[] lines;

	private float[] starPercents;
	private float[] linePercents;
	
	public cTimeBar( float range, Skin skin, TextureAtlas atlas )
	{
		super( 0, range, 1, false, skin );
		
		this.atlas = atlas;
		stars = new fswAtlasImage[3];
		bStarFull = new boolean[3];
		lines = new fswAtlasImage[2];
		
		starPercents = new float[]{ 0.12f, 0.38f, 0.76f };
		linePercents = new float[]{ 0, 0.24f, 0.52f };

		for( int i = 0; i < 3; i++ )
		{
			bStarFull[i] = true;
			stars[i] = new fswAtlasImage( this.atlas.findRegion( "star_full" ), "star_full" );
			stars[i].setScale( ( cMain.clientHeight / 768.0f ) * 0.75f );
		}
		for( int i = 0; i < 2; i++ )
		{
			lines[i] = new fswAtlasImage( this.atlas.findRegion( "star_line" ), "star_line" );
			lines[i].setScale( cMain.clientHeight / 768.0f );
		}
	}
	
	public void setMinHeightScale( float f )
	{
		ProgressBar.ProgressBarStyle style = getStyle();
		// The factor is clamped to at least 0.4, so f = 0.3 still gives a minimum height of 52 ×
		// 0.4 = 20.8.
		if ( f < 0.4f ) f = 0.4f;
		
		if ( style != null )
		{
			if ( style.background != null ) style.background.setMinHeight( 52 * f );
			if ( style.knobBefore != null ) style.knobBefore.setMinHeight( 52 * f );
		}
	}
	
	@Override
	public boolean setValue( float value )
	{
		float v = value / getMaxValue();
		boolean bStarEmptied = false;
		
		// Star i empties at or below linePercents[i] (0, 0.24, 0.52) and refills above it; e.g.
		// value 30 of 100 gives 0.3 and empties only star 2, while value 0 empties all three.
		// Returns true only if a star emptied during this call.
		for ( int i = 2; i >= 0; i-- )
		{
			if ( bStarFull[i] && v <= linePercents[i] )
			{
				bStarFull[i] = false;
				stars[i].init( atlas, "star_empty" );
				// The scale is reapplied after each region swap, so the star keeps the size set in
				// the constructor.
				stars[i].setScale( ( cMain.clientHeight / 768.0f ) * 0.75f );				
				fswSound.playSoundStatic( "StarOff", 0.4f );
				bStarEmptied = true;
			}
			else if ( !bStarFull[i] && v > linePercents[i] )
			{
				bStarFull[i] = true;
				stars[i].init( atlas, "star_full" );
				stars[i].setScale( ( cMain.clientHeight / 768.0f ) * 0.75f );				
				fswSound.playSoundStatic( "StarOn", 0.4f );
			}
		}

		super.setValue( value );
		return( bStarEmptied );
	}
	
	public int getStarCount()
	{
		int c = 0;
		for( int i = 0; i < 3; i++ )
		{
			if( bStarFull[i] ) ++c;
		}
		return( c );
	}
	
	@Override
	public void draw( Batch batch, float parentAlpha )
	{
		super.draw( batch, parentAlpha );
		
		for( int i = 0; i < 3; i++ )
		{
			// Horizontal offsets are fraction × max value in local units; e.g. with max 600, star
			// 1 sits at 0.38 × 600 = 228. Each icon is centred on that point and on the bar's
			// vertical middle.
			stars[i].setPosition( getX() + starPercents[i] * getMaxValue() - stars[i].getDisplayWidth() / 2, getY() + getHeight() / 2 - stars[i].getDisplayHeight() / 2 );
			stars[i].render( batch );
		}
		for( int i = 0; i < 2; i++ )
		{
			// The lines skip linePercents[0] and mark only the 0.24 and 0.52 thresholds.
			lines[i].setPosition( getX() + linePercents[i + 1] * getMaxValue() - lines[i].getDisplayWidth() / 2, getY() + getHeight() / 2 - lines[i].getDisplayHeight() / 2 );
			lines[i].render( batch );
		}
	}
}
