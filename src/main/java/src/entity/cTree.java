/*
 * Builds a Christmas tree group from a tree image plus one ornament image for each ornament the
 * saved player data marks as collected. On the small tree, update stretches the X and Y scale
 * around a stored tree scale. The setScale overrides keep that stored scale current, and the
 * display size and bounds are computed from it.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;

import src.data.cPlayerData;

public class cTree extends Group
{
	private ClickListener listener;
	private TextureAtlas atlas;
	private boolean bCenter;
	private boolean bPulse;
	private Rectangle realBounds = new Rectangle();
	
	public fswAtlasImage imgTree;
	private float treeScale;
	private float baseScale;
	private float treeRad;
	
	public cTree( TextureAtlas atlas, ClickListener listener, float scale, boolean isCenter, boolean isLarge )
	{
		this.listener = listener;
		this.atlas = atlas;
		bCenter = isCenter;
		bPulse = !isLarge;
		
		// ornament position multiplier and offset for the large tree
		float mult = 1;
		float factor = 0;
		if ( isLarge ){ mult = 2.133f; factor = 26 / cMain.heightScale; }

		imgTree = new fswAtlasImage( atlas.findRegion( ( isLarge ? "large_tree" : "christmas_tree" ) ), ( isLarge ? "large_tree" : "christmas_tree" ) );
		
		imgTree.setOrigin( Align.center );
		treeScale = scale;
		baseScale = scale;
		treeRad = 0;
		
		imgTree.setTouchable( Touchable.enabled );
		if( this.listener != null ) imgTree.addListener( this.listener );
		
		// Centred trees shift the image, and later each ornament, by half the tree size so that
		// the group's origin is the tree's centre.
		if ( bCenter )
		{
			imgTree.setX( -imgTree.getWidth() / 2 );
			imgTree.setY( -imgTree.getHeight() / 2 );
		}
		
		addActor( imgTree );
		
		Boolean[] ornamentsCollected = cPlayerData.getBooleanArray( cPlayerData.ORNAMENTS_COLLECTED );
		// Holds x,y pairs in small-tree coordinates, with ornament i at ornamentXY[2i] and
		// ornamentXY[2i+1]. On the large tree, ornament 1 lands at 16×2.133−26 ≈ 8.1, 72×2.133−26 ≈ 127.6.
		int[] ornamentXY = { 16, 72, 45, 61, 76, 51, 108, 47, 137, 45, 167, 45, 198, 51, 222, 57, 244, 71, 251, 105, 220, 91, 193, 81, 165, 77, 139, 74, 102, 73, 68, 80, 39, 92, 29, 116, 67, 107, 97, 104, 130, 100, 160, 105, 190, 110, 221, 119, 238, 143, 207, 141, 177, 133, 151, 131, 121, 130, 93, 135, 61, 140, 56, 174, 86, 163, 116, 159, 148, 159, 183, 167, 215, 174, 204, 208, 179, 192, 153, 188, 121, 190, 96, 194, 73, 205, 79, 238, 101, 228, 130, 226, 161, 230, 187, 244, 171, 274, 143, 268, 113, 269, 138, 296 };
		// The collected-flags array must hold at least 52 entries; index i maps to the atlas
		// region "orn" or "small_orn" numbered i + 1.
		for( int i = 0; i < 52; i++ )
		{
			if ( !ornamentsCollected[i] ) continue;
			
			fswAtlasImage ornament;
			if ( isLarge )
			{
				ornament = new fswAtlasImage( atlas.findRegion( "orn" + ( i + 1 ) ), "orn" + ( i + 1 ) );
				ornament.setScale( 0.25f );
			}
			else
			{
				ornament = new fswAtlasImage( atlas.findRegion( "small_orn" + ( i + 1 ) ), "small_orn" + ( i + 1 ) );
			}
			
			if ( bCenter )
			{
				// heightScale × factor comes to the fixed 26 for the large tree and 0 for the
				// small one.
				ornament.setPosition( ornamentXY[i*2] * mult - imgTree.getWidth() / 2 - ( cMain.heightScale * factor ), ornamentXY[i*2+1] * mult - imgTree.getHeight() / 2 - ( cMain.heightScale * factor ) );
			}
			else
			{
				ornament.setPosition( ornamentXY[i*2] * mult - ( cMain.heightScale * factor ), ornamentXY[i*2+1] * mult - ( cMain.heightScale * factor ) );
			}
			
			ornament.setTouchable( Touchable.disabled );
			addActor( ornament );
		}
		//display ornaments!
		
		setScale( treeScale );
	}
	
	public void setBaseScale( float f ){ baseScale = f; }
	
	@Override
	public void setScale( float scale )
	{
		updateScale( scale );
		super.setScale( scale );
	}
	@Override
	public void setScale( float scaleX, float scaleY )
	{
		// Uses scaleX for both axes, so a separate Y value passed here has no effect.
		updateScale( scaleX );
		super.setScale( scaleX );
	}
	
	public float getBaseScale(){ return( baseScale ); }
	public void updateScale( float scale )
	{
		// treeScale is the centre of the pulse and drives getDisplayWidth and getDisplayHeight;
		// the setScaleX and setScaleY calls in update do not change it.
		treeScale = scale;
	}
	
	public Rectangle getRealBounds()
	{
		// The same Rectangle is returned on every call, so callers must copy it to keep a value.
		// Its position is shifted back by the origin.
		realBounds.setPosition( getX() - getOriginX(), getY() - getOriginY() );
		realBounds.setSize( getDisplayWidth(), getDisplayHeight() );
		return( realBounds );
	}
	
	public float getDisplayWidth(){ return( getWidth() * treeScale ); }
	public float getDisplayHeight(){ return( getHeight() * treeScale ); }

	@Override public float getWidth(){ return( imgTree.getWidth() ); }
	@Override public float getHeight(){ return( imgTree.getHeight() ); }

	public void update( float deltaTime )
	{
		if ( bPulse )
		{
			// X follows cosine and Y follows sine, a quarter cycle apart, each moving ±0.03 around
			// treeScale; e.g. treeScale 1 at phase 0 gives 1.03 by 1.0. The phase grows by 4
			// radians per second.
			setScaleX( treeScale + (float)Math.cos( treeRad ) * 0.03f );
			setScaleY( treeScale + (float)Math.sin( treeRad ) * 0.03f );
			treeRad += deltaTime * 4;
		}
	}
	
	public void stopListening()
	{
		// Detaches the click listener and clears the field, so destroy does not try to remove it
		// again.
		if( listener != null ) 
		{
			imgTree.removeListener( listener );
			listener = null;
		}		
	}
	
	public void destroy()
	{
		if( listener != null ) imgTree.removeListener( listener );
		// Removes all children, then detaches the group from its parent.
		this.clear();
		this.remove();
	}
}
