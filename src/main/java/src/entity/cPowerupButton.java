/*
 * A clickable power-up slot made of a holder background, a count label and an icon. Clicks are
 * forwarded to a message receiver, and the count is saved under a preference key. Locking swaps
 * the background, hides the label and icon and detaches the click listener; unlocking undoes this.
 * pulse and stopPulse control an icon scaling animation that advances inside draw.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.input.ifswMessageReceiver;

import src.data.cPlayerData;

public class cPowerupButton extends Group
{
	/**
	 * One shared listener instance, so lock, unlock and dispose remove and re-add the same object;
	 * it sends "mouse_click" with the button itself as the argument.
	 */
	private ClickListener buttonListener = new ClickListener()
	{
		@Override
		public void clicked( InputEvent event, float x, float y )
		{
			cPowerupButton button = (cPowerupButton)event.getListenerActor();
			button.getListener().message( "mouse_click", button );
		}
	};
	
	private boolean bLocked = false;
	private fswAtlasImage back;
	private fswAtlasImage front;
	private Label text;
	
	private int count;
	private String prefId;

	private float rads;
	private boolean bPulse;
	
	private ifswMessageReceiver listener;

	public cPowerupButton( String name, TextureAtlas atlas, Skin skin, ifswMessageReceiver listener, int count, String prefID )
	{
		back = new fswAtlasImage( atlas.findRegion( "powerup_holder" ), "powerup_holder" );
		back.setAlign( Align.bottomLeft );
		back.setOrigin( Align.bottomLeft );
		
		this.count = count;
		prefId = prefID;
		
		text = new Label( "x" + String.valueOf( this.count ), skin, "scoreMarkerWeekly" );
		setCountText();
		
		front = new fswAtlasImage( atlas.findRegion( name ), name );
		this.listener = listener;
		front.setOrigin( Align.center );
		setName( name );
		
		addListener( buttonListener );
		
		addActor( back );
		addActor( text );
		addActor( front );
		
		// Centres the icon on the point (29, 34) in the group's local coordinates and places the
		// count to its right.
		front.setPosition( 29 - front.getWidth() / 2, 34 - front.getHeight() / 2 );
		text.setPosition( 58, 34 );
		
		rads = 0;
		bPulse = false;
	}

	public void lock( TextureAtlas atlas )
	{
		// The early returns in lock and unlock keep the listener from being removed or added more
		// than once.
		if ( bLocked ) return;

		back.init( atlas, "powerup_holder_locked" );
		removeListener( buttonListener );

		back.setAlign( Align.bottomLeft );
		back.setOrigin( Align.bottomLeft );
		
		text.setVisible( false );
		front.setVisible( false );
		bLocked = true;
	}
	public void unlock( TextureAtlas atlas )
	{
		if ( !bLocked ) return;
		
		back.init( atlas, "powerup_holder" );
		addListener( buttonListener );
		
		back.setAlign( Align.bottomLeft );
		back.setOrigin( Align.bottomLeft );
		
		text.setVisible( true );
		front.setVisible( true );
		bLocked = false;
	}
	public boolean isLocked() { return( bLocked ); }
	public float getDefaultWidth()  { return( back.getDisplayWidth() * getScaleX() ); }
	public float getDefaultHeight() { return( back.getDisplayHeight() * getScaleY() ); }

	public void setCountText()
	{
		// A zero count shows " +" instead of "x0", except for the two flavors checked here, which
		// keep "x0".
		if ( count == 0 && !cMain.getFlavor().equals( cMain.PLAYADES ) && !cMain.getFlavor().equals( cMain.PEBBLEPLAY ) )
		{
			text.setText( " +" );
		}
		else
		{
			text.setText( "x" + count );
		}
	}
	
	@Override public float getWidth() { return( back.getDisplayWidth() * getScaleX() ); }
	@Override public float getHeight() { return( back.getDisplayHeight() * getScaleY() ); }
	
	public boolean usePowerup()
	{
		// With no key, nothing is spent. With a key, a positive count drops by one, the label
		// refreshes and the new value is saved; a zero count returns false and stays unchanged.
		if ( prefId.isEmpty() ) return( false );
		
		boolean bUsed = false;
		if ( count > 0 )
		{
			bUsed = true;
			--count;
			setCountText();
			cPlayerData.setInteger( prefId, count, true );
		}
		return( bUsed );
	}
	public void addPowerup( int numToAdd )
	{
		if ( prefId.isEmpty() ) return; 

		count += numToAdd;
		setCountText();

		cPlayerData.setInteger( prefId, count, true );
	}
	public void setPowerupCount( int count )
	{
		this.count = count;
		setCountText();

		// Unlike addPowerup, the count and label change even when there is no key; only the save
		// is skipped.
		if ( !prefId.isEmpty() ) cPlayerData.setInteger( prefId, count, true );
	}
	
	public float getDisplayHeight() { return( back.getHeight() * getScaleY() ); }
	public float getDisplayWidth()  { return( back.getWidth() * getScaleX() ); }
	
	@Override
	public void setPosition( float x, float y )
	{
		super.setPosition( x, y );
	}
	
	@Override
	public void draw( Batch batch, float parentAlpha )
	{
		super.draw( batch, parentAlpha );	
		if ( bPulse )
		{
			// The phase grows by ten radians per second of raw frame time. The scale swings
			// between 0.8 and 1.6: 1.6 at phase 0, 1.2 at π/2 and 0.8 at π. It is set after
			// super.draw, so it shows on the next frame.
			rads += Gdx.graphics.getRawDeltaTime() * 10;
			float scale = (float)Math.abs( Math.cos( rads ) * 0.4f + 1.2f );
			front.setScale( scale );
		}
	}
	public void pulse()
	{
		bPulse = true;
		rads = 0;
	}
	public void stopPulse()
	{
		bPulse = false;
		// Returns the icon to normal size, because draw stops touching it once pulsing ends.
		front.setScale( 1 );
	}
	
	public void dispose()
	{
		removeListener( buttonListener );
		clear();
		remove();
	}
	
	public ifswMessageReceiver getListener() { return( listener ); }
}
