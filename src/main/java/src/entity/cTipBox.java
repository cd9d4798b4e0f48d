/*
 * A tip dialog wrapped in its own holder group. The holder is what gets added to the stage and
 * slid in and out, and position and parent queries report the holder's values. show drops it from
 * the top of the screen to a target height. Any message from its optional OK button advances the
 * game and slides it away, after which the holder removes itself.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

import src.scenes.cGame;

public class cTipBox extends fswDialog implements ifswMessageReceiver
{
	private Label content;
	private fswButton button;
	private Group holder;
	
	public cTipBox( String title, Skin skin )
	{
		super( title, skin, "real_hint_back" );

		setClip( false );

		setSize( 610, 248 );
		setPrefSize( 610, 248 );
		
		content = new Label( "Swap these two blocks\n\nto make a match", skin, "LevelFont" );
		content.setFontScale( cMain.multFontScale( 0.85f ) );
		content.setWrap( true );
		content.setAlignment( Align.center );
		content.setOrigin( Align.center );

		// Text wraps within 80% of the preferred width, which is 488 of 610.
		getContentTable().add( content ).width( getPrefWidth() * 0.80f );

		holder = new Group();
		holder.addActor( this );
		
		// Only the dialog ignores touches; the OK button sits beside it in the holder and stays
		// clickable.
		setTouchable( Touchable.disabled );
	}
	
	public void showButton( Skin skin, TextureAtlas atlas )
	{
		if ( button == null )
		{
			// The default width applies to this one creation and is then reset to 0 for later
			// buttons; the button is created once and reused.
			fswButton.setDefaultPrefWidth( 250 );
			button = fswButton.create( this, skin, "btnOK", "default", "", Align.center, "OK", 0, 0, getScaleX(), 1, atlas );
			fswButton.setDefaultPrefWidth( 0 );
		}
		// Centres the button under the box so that it straddles the bottom edge by half its scaled
		// height plus 6.
		button.setY( -( button.getHeight() * getScaleX() ) / 2 - 6 );
		button.setX( getDisplayWidth() / 2 - button.getDisplayWidth() / 2 );
		holder.addActor( button );
	}
	
	@Override 
	public void setVisible( boolean b )
	{
		if ( button != null ) button.setVisible( b );
		super.setVisible( b );
	}
	
	@Override
	public Object message( String id, Object... args )
	{
		// Any message, such as the OK click, advances the game before the tip slides out.
		cGame.thisPtr.forceProcessNext();
		hide( false );
		return null;
	}

	public void show( fswStage stage, float initialY, String text )
	{
		stage.addActor( holder );
		content.setText( text );
		holder.setPosition( cMain.clientWidth / 2 - ( getDisplayWidth() / 2 ), cMain.clientHeight );
		// The holder starts horizontally centred with its y at the screen top. It then swings down
		// over 0.6 s until its y is initialY minus the box's display height.
		holder.addAction( Actions.moveTo( holder.getX(), initialY - getDisplayHeight(), 0.6f, Interpolation.swingOut ) );
	}
	
	public void reShow( fswStage stage, float curY, String text )
	{
		holder.setPosition( cMain.clientWidth / 2 - ( getDisplayWidth() / 2 ), cMain.clientHeight );
		holder.addAction( Actions.moveTo( holder.getX(), curY - getDisplayHeight(), 0.6f, Interpolation.swingOut ) );
	}
	
	@Override
	public float getX()
	{
		return( holder.getX() );
	}
	@Override
	public float getY()
	{
		return( holder.getY() );
	}
	
	public void hide( boolean bForce )
	{
		if ( bForce )
		{
			cGame.thisPtr.forceProcessNext();
		}
		
		if( button != null )
		{
			// When there is a button, the slide goes an extra button height plus 10 past the
			// screen top so the button also leaves view before removeActor detaches the holder.
			holder.addAction( Actions.sequence( Actions.moveTo( holder.getX(), cMain.clientHeight + button.getDisplayHeight() + 10, 0.6f, Interpolation.swingIn ), Actions.removeActor() ) );
		}
		else if ( bForce )
		{
			holder.addAction( Actions.sequence( Actions.moveTo( holder.getX(), cMain.clientHeight, 0.6f, Interpolation.swingIn ), Actions.removeActor() ) );
		}
		else
		{
			holder.addAction( Actions.sequence( Actions.moveTo( holder.getX(), cMain.clientHeight, 0.6f, Interpolation.swingIn ), Actions.removeActor() ) );
		}
	}

	@Override
	public boolean hasParent()
	{
		return( holder.hasParent() );
	}
	
	public boolean isActing()
	{
		return( holder.hasActions() );
	}
}
