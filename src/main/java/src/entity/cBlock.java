/*
 * A tile of a match grid that holds grid coordinates, a color, an integer state, a match id and a
 * chain-cover count, and renders an atlas image with an optional powerup swirl and chain cover on
 * top. update(dt) runs every effect each frame: elastic squash, swirl spin, a short bounce,
 * selection pulse, particle-driven fling spin and fade, and a fade-in for new blocks sliding below
 * a y bound. The position, scale and alpha setters forward to the image and the cover, so the
 * layers stay aligned. init reuses the same instance for a new color and grid cell, and breaking a
 * cover layer reports progress to the ornament task data.
 */
package src.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.ifswRenderable;
import fsw.input.fswGestureListener;
import fsw.input.fswMouse;
import fsw.particle.fswParticle;
import fsw.utils.fswCV;

import src.data.cOrnamentTaskData;
import src.scenes.cGame;

public class cBlock implements ifswRenderable
{
	/**
	 * Result of processInput; none means the gesture did not amount to a swap.
	 */
	public enum SwapDirection
	{
	    none,
	    up,
	    down,
	    left,
	    right
	}
	
	/**
	 * Counts down by dt in each update and keeps going negative until a caller sets it again.
	 */
	public float userTimer;
	
	/**
	 * Shared by all blocks, so successive flings alternate their side whichever block is flung.
	 */
	private static int flingDirCount = 0;
	
	/**
	 * State codes run from -1 to 7; stateStrings is indexed by state + 1.
	 */
	public static int VOID = -1;
	public static int NORMAL = 0;
	public static int SELECTED = 1;
	public static int FLINGING = 2;
	public static int FADE_OUT = 3;
	public static int FALLING = 4;
	public static int JUST_LANDED = 5;
	public static int DEAD = 6;
	public static int REPLACE = 7;
	
	public static String[] stateStrings = new String[] {"void", "normal", "selected", "flinging", "fade", "fall", "landed", "dead", "replace"};

	private fswParticle particle;
	private fswAtlasImage image;
	private fswAtlasImage cover;
	private fswAtlasImage swirl;
	private boolean bNewIn;
	/**
	 * New blocks above this y stay fully transparent and fade in as they move below it.
	 */
	private float alphaYBounds;
	
	private int color;
	/**
	 * -1 means not part of any match.
	 */
	private int matchId;

	private float baseScale;

	private float pulseRad;

	private TextureAtlas atlas;
	private int gridX;
	private int gridY;
	private Interpolation.ElasticOut elastic;
	/**
	 * -1 means no squash is running; values from 0 to 1 are the elapsed seconds of the current
	 * one.
	 */
	private float elasticTime;
	private boolean bCounted;
	private boolean bEnabled;

	private boolean bPulse;

	/**
	 * Chain layers left; 0 means no cover, and cover is null exactly then.
	 */
	private int coverCount;
	
	/**
	 * True once the powerup has been used; isPowerupActive returns the opposite.
	 */
	private boolean bPowerupUsed;
	private boolean bBounce;
	/**
	 * Bounce phase, advanced from 0 up to about pi.
	 */
	private float bounceSine;

	/**
	 * Set when the block enters FALLING and consumed by wasFalling.
	 */
	private boolean bWasFalling;

	private boolean bLockUntilRemovalAnimationDone;
	
	/**
	 * Leaves the image, particle and atlas unset, so defaultSetup must run before any other call.
	 */
	public cBlock()
	{
		
	}
	
	public cBlock(int blockColor, int bx, int by, TextureAtlas atlas, float alphaYBounds)
	{
		defaultSetup(blockColor, bx, by, atlas, alphaYBounds);
	}
	
	/**
	 * particle and atlas must be assigned before init, because init's cleanup resets the particle
	 * and the image is built from the atlas. bNewIn is cleared after init, so a block set up this
	 * way never fades in.
	 */
	public void defaultSetup(int blockColor, int bx, int by, TextureAtlas atlas, float alphaYBounds)
	{
		// libGDX ElasticOut(value 2, power 8, bounces 6, scale 1.25), used by update to ease the
		// scale back to the base.
		elastic = new Interpolation.ElasticOut(2f, 8f, 6, 1.25f);
		elasticTime = -1.0f;
		bCounted = false;
		bEnabled = true;
		bPulse = false;
		userTimer = 0;
		bPowerupUsed = false;
		bBounce = false;
		bounceSine = 0;
		cover = null;
		coverCount = 0;
		bWasFalling = false;
		bLockUntilRemovalAnimationDone = false;
		
		this.matchId = -1;
		this.gridX = 0;
		this.gridY = 0;
		this.particle = new fswParticle();
		this.atlas = atlas;

		this.baseScale = 1.0f;
		this.pulseRad = 0.0f;
		
		this.init(blockColor, bx, by, false);
		
		this.alphaYBounds = alphaYBounds;
		this.bNewIn = false;
	}
	
	public String getInfoText()
	{
		return String.valueOf(this.gridX) + "," + String.valueOf(this.gridY) + "\n" + String.valueOf(this.color) + "\n" + getStateString();
	}
	
	public String getStateString()
	{
		// The +1 maps VOID (-1) to index 0; FALLING (4), for example, reads index 5, "fall".
		return stateStrings[state + 1];
	}
	
	public void disable()
	{
		this.bEnabled = false;
	}
	
	public void enable()
	{
		this.bEnabled = true;
	}
	
	public boolean isEnabled()
	{
		return this.bEnabled;
	}
	
	/**
	 * update then runs the squash for one second of dt.
	 */
	public void startElastic()
	{
		this.elasticTime = 0.0f;
	}
	
	/**
	 * Changes only the logical fields; the image, cover, effects and powerup flag stay as they
	 * were.
	 */
	public void initTemp(int blockColor, int bx, int by, boolean bJustCreated)
	{
		this.matchId = -1;
		this.bWasFalling = false;

		this.gridX = bx;
		this.gridY = by;
		this.color = blockColor;
		this.state = cBlock.NORMAL;
	}
	
	public void init(int blockColor, int bx, int by, boolean bJustCreated)
	{
		String strRegion = "block" + String.valueOf(blockColor);
		// Colors from 8 upward use the powerup regions shifted down by 7, so 9 uses "powerup2",
		// while 3 uses "block3".
		if(blockColor >= 8)
		{
			strRegion = "powerup" + String.valueOf(blockColor - 7);
			
			// The swirl is built once and kept if the block later becomes a normal color; render
			// only draws it while isPowerup holds.
			if(this.swirl == null)
			{
				this.swirl = new fswAtlasImage(this.atlas.findRegion("powerup_swirl"), "powerup_swirl");
				this.swirl.setAlpha(0.85f);
				this.swirl.setOrigin(Align.center);
			}
			
			// Marks the new powerup as not yet used.
			setPowerupActivated(false);
		}
		

		this.matchId = -1;
		this.bWasFalling = false;

		this.gridX = bx;
		this.gridY = by;
		this.color = blockColor;
		this.state = cBlock.NORMAL;
		
		// Stops any pulse and resets the particle before the art changes, so a reused block starts
		// still and unrotated.
		this.cleanForReInit();
		if(this.image == null)
		{
			this.image = new fswAtlasImage(this.atlas.findRegion(strRegion), strRegion);
		}
		else
		{
			// A block that already has an image keeps it and only swaps the region.
			this.image.setDrawable(new TextureRegionDrawable(this.atlas.findRegion(strRegion)));
		}
		this.setScale(this.baseScale);
		// Fixed 80x80 size with a centred origin, so scaling and rotation pivot on the middle of
		// the tile.
		this.image.setSize(80.0f, 80.0f);
		this.image.setOrigin(40.0f, 40.0f);
		this.bNewIn = bJustCreated;

		if(this.swirl != null)
		{
			this.swirl.setPosition(this.image.getX(), this.image.getY());
		}
	}

	public void addCover(int coverType)
	{
		// The cover type doubles as the layer count, so type 3 shows "chain3" and needs three
		// breaks to clear.
		this.coverCount = coverType;
		
		this.cover = new fswAtlasImage(this.atlas.findRegion("chain" + String.valueOf(coverType)), "chain" + String.valueOf(coverType));
		this.cover.setScale(baseScale);
		this.cover.setPosition(this.image.getX(), this.image.getY());
		this.cover.setSize(80.0f, 80.0f);
		this.cover.setOrigin(40.0f, 40.0f);
	}
	
	public void removeCover()
	{
		// Each layer goes through breakCover, so a three-layer cover reports task progress three
		// times.
		while(breakCover()) { }
	}
	
	public boolean breakCover()
	{
		if(this.coverCount == 0)
		{
			return false;
		}
		
		--this.coverCount;
		
		// Steps the art down one layer, for example from "chain3" to "chain2"; at 0 the cover is
		// dropped, which makes the block moveable again.
		if(this.coverCount > 0)
		{
			this.cover.setDrawable(new TextureRegionDrawable(this.atlas.findRegion("chain" + String.valueOf(this.coverCount))));
			this.cover.setScale(baseScale);
			this.cover.setPosition(this.image.getX(), this.image.getY());
		}
		else
		{
			this.cover.clear();
			this.cover = null;
		}
		
		// Every broken layer advances the task once, but only while that task data exists.
		if(cOrnamentTaskData.thisPtr != null)
		{
			cOrnamentTaskData.thisPtr.advanceTask4(cGame.level, 0);
		}
		return true;
	}
	
	public int getCoverCount()
	{
		return this.coverCount;
	}
	
	public void bounce()
	{
		this.bounceSine = 0;
		this.bBounce = true;
	}
	
	public void setNew(boolean newIn)
	{
		this.bNewIn = newIn;
	}

	@Override
	public void render(fswGameBatch batch) 
	{
		if(this.isRenderable())
		{
			float origY = this.image.getY();
			float origX = this.image.getX();
			// The bounce offset is applied only for drawing and then undone, so the stored
			// position never includes it; setPosition also moves the swirl and cover.
			if(this.bBounce)
			{
				this.setPosition(origX, this.particle.y + origY);
			}
			this.image.render(batch);

			if(isPowerup())
			{
				this.swirl.render(batch);
			}
			
			if(this.cover != null)
			{
				this.cover.render(batch);
			}
			if(this.bBounce)
			{
				this.setPosition(origX, origY);
			}
		}
	}
	
	/**
	 * The first match id wins and later calls keep it until resetMatchId; void blocks are held at
	 * -1.
	 */
	public void setMatched(int matchId)
	{
		if(this.isVoid())
		{
			this.matchId = -1;
			return;
		}
		
		if(this.matchId == -1)
		{
			this.matchId = matchId;
		}
	}
	
	public void setCounted()
	{
		this.bCounted = true;
	}
	
	public void resetCounted()
	{
		this.bCounted = false;
	}
	
	public boolean isCounted()
	{
		return this.bCounted;
	}
	
	public int getMatchId()
	{
		return this.matchId;
	}
	
	public void resetMatchId()
	{
		this.matchId = -1;
	}

	@Override
	public void setParentFsw(fswRenderView parentFsw) 
	{
		this.image.setParentFsw(parentFsw);
	}
	
	
	private int state;
	
	private int getSafeState()
	{
		if(this.state == DEAD || this.state == FLINGING)
		{
			return NORMAL;
		}
		return this.state;
	}

	public boolean onBlock(fswMouse mouse)
	{
		return this.image.contains(mouse.position.x, mouse.position.y) && this.isEnabled(); 
	}

	public Rectangle getBounds()
	{
		return this.image.getBounds();
	}
	
	public SwapDirection processInput(fswMouse mouse)
	{
		SwapDirection out = SwapDirection.none;
		fswGestureListener gl = fswGestureListener.thisPtr;
		// Only a gesture whose touch started on this image can produce a swap.
		if(!this.image.contains(gl.touchX, gl.touchY))
		{
			return out;
		}
		
		Vector2 drag = mouse.getDragDistance();
		
    	// Keeps only the dominant drag axis and zeroes a tie, so at most one of the threshold
    	// tests below can fire; a drag of (12, -5) becomes (12, 0) and gives right.
    	if (Math.abs(drag.x) > Math.abs(drag.y))  //dragged mostly in a horizontal direction
    	{
    		drag.set(drag.x, 0);
        } 
        else if (Math.abs(drag.y) > Math.abs(drag.x)) //dragged mostly in a vertical direction
        {
        	drag.set(0, drag.y);
        }
    	else
    	{
    		drag.set(0, 0);
    	}
    	
		// A recognised fling takes priority and must be a unit direction; if it matches none, the
		// threshold tests below run on the fling vector instead of the drag.
		if(fswGestureListener.thisPtr.didFling())
		{
			 drag = gl.getFling();
			if(drag.x == -1.0f)
			{
				out = SwapDirection.left;
			}
			else if(drag.x == 1.0f)
			{
				out = SwapDirection.right;
			}
			else if(drag.y == -1.0f)
			{
				out = SwapDirection.down;
			}
			else if(drag.y == 1.0f)
			{
				out = SwapDirection.up;
			}
		}
		
		// Drags need more than 8 units on the kept axis; positive y counts as up.
		if(out == SwapDirection.none)
		{
			if(drag.x > 8)
			{
				out = SwapDirection.right;
			}
			if(drag.x < -8)
			{
				out = SwapDirection.left;
			}
			if(drag.y > 8)
			{
				out = SwapDirection.up;
			}
			if(drag.y < -8)
			{
				out = SwapDirection.down;
			}
		}
		
		return out;
	}
	
	public void select()
	{
		this.pulse();
	}
	
	public void deselect()
	{
		this.stopPulse();
	}
	
	public void fling()
	{
		// An even counter gives -1 and an odd one gives +1, so the angle offset alternates sign
		// between calls.
		int dir = flingDirCount % 2 == 0 ? -1 : 1;
		
		// The angle lies between -pi/2 and 0.3 pi away from it on the chosen side.
		double angle = (-Math.PI / 2) + (Math.random() * Math.PI * 0.3 * dir);
		this.particle.initGravity(1820);
		this.particle.applyImpulse(angle, 800 + (Math.random() * 300));
		// Spin of 720 to 1080 is scaled by cos(angle), so its sign follows the side of the fling
		// and its size shrinks near -pi/2.
		this.particle.initRotation((720 + (Math.random() * 360)) * Math.cos(angle), 0);
		this.particle.fade(1, 0, 0.5f, 0.5f);
		this.particle.start(5, 0);
		
		++flingDirCount;
	}
	
	public float getAlpha()
	{
		return this.image.getAlpha();
	}
	
	public void pulse()
	{
		this.bPulse = true;
	}

	public void stopPulse()
	{
		this.bPulse = false;
		this.image.setScale(this.baseScale);
		// Restores the base scale on the cover as well as the image, and resets the phase so the
		// next pulse starts from the top.
		this.setScale(this.baseScale);
		this.pulseRad = 0.0f;
	}

	public void update(float dt)
	{
		// Scale up/down
		if(this.elasticTime >= 0.0f)
		{
			this.elasticTime += dt;
			// Clamping lands the last step exactly on 1, where ElasticOut returns the base scale,
			// before the squash is switched off.
			if(this.elasticTime >= 1.0f)
			{
				this.elasticTime = 1.0f;
			}
			
			// Width starts at 0.7 and height at 1.2 of the base scale, both easing back to the
			// base; with base 1, the first frame is 0.7 by 1.2.
			this.setScaleX(this.elastic.apply(this.getBaseScale() * 0.7f, this.getBaseScale(), this.elasticTime));
			this.setScaleY(this.elastic.apply(this.getBaseScale() * 1.2f, this.getBaseScale(), this.elasticTime));

			
			if(this.elasticTime == 1.0f)
			{
				this.elasticTime = -1.0f;
			}
		}
		
		// User timer, usable for anything
		this.userTimer -= dt;
		
		// Update swirl for powerups
		if(this.swirl != null)
		{
			this.swirl.rotateBy(180.0f * dt);
			// Scale varies between 0.8 and 1.0 with the swirl's rotation.
			this.swirl.setScale((float)Math.abs(Math.cos(this.swirl.getRotationAsRads() * 0.25f) * 0.2f) + 0.8f);
			this.swirl.setPosition(this.image.getX(), this.image.getY());
		}

		if(this.bBounce)
		{
			// particle.y serves as a vertical offset peaking at 8 units; the phase grows 10 per
			// second, so a bounce lasts about 0.314 seconds.
			this.particle.y = (float)Math.sin(this.bounceSine) * 8.0f;
			this.bounceSine += (10.0f * dt);
			if(this.bounceSine >= 3.14f)
			{
				this.bounceSine = 0;
				this.bBounce = false;
			}
		}
		
		if(this.bPulse)
		{
			// Runs after the squash, so a pulsing block's scale overrides the squash; with base 1
			// it swings between 0.95 and 1.05.
			this.setScale(this.baseScale + ((float)Math.cos(this.pulseRad) * 0.05f));
			this.pulseRad += 10.0f * dt;
		}


		this.particle.update(dt);
		// The particle's rotation is applied every frame, so a non-flung block is held at the
		// particle's current rotation.
		this.setRotation(this.particle.rotation);
		
		// Make the block fade in, if it was just added in
		if(this.bNewIn)
		{
			if(this.image.getY() > this.alphaYBounds)
			{
				this.setAlpha(0.0f);
			}
			else
			{
				// y grows upward, so alpha follows depth below the bound. 40 units below with an 80
				// unit image gives 0.5, and a full image height below ends the fade-in.
				float alpha = (this.alphaYBounds - this.image.getY()) / this.image.getHeight();
				if(alpha >= 1.0f)
				{
					this.bNewIn = false;
					alpha = 1.0f;
				}
				this.setAlpha(alpha);
			}
		}
		else
		{
			// Outside the fade-in, alpha follows the particle, which is what fades a flung block
			// out.
			this.setAlpha(this.particle.alpha);
		}
	}
	
	public void setState(int newState)
	{
		// Any state change restarts the pulse phase.
		this.pulseRad = 0.0f;
		this.state = newState;
		if(this.state == cBlock.FALLING)
		{
			this.bWasFalling = true;
		}
	}
	
	public void setWasFalling(boolean falling)
	{
		this.bWasFalling = falling;
	}
	
	public boolean getWasFallingNoTouch()
	{
		return this.bWasFalling;
	}
	
	public boolean wasFalling()
	{
		// Reports true once, after the block has left FALLING, then clears the flag;
		// getWasFallingNoTouch reads it without clearing.
		boolean out = this.bWasFalling && this.state != cBlock.FALLING;
		
		if(out)
		{
			this.bWasFalling = false;
		}
		
		return out;
	}
	
	public int getState()
	{
		return this.state;
	}
	
 	public void setPosition(float x, float y)
 	{
 		if(this.cover != null)
 		{
 			this.cover.setPosition(x, y);
 		}
 		if(this.swirl != null)
 		{
 			this.swirl.setPosition(x, y);
 		}
 		this.image.setPosition(x, y);
 	}
	
	/**
	 * The flag goes to the image and cover, but the swirl gets plain coordinates.
	 */
	public void setPosition(float x, float y, int flag)
	{
		if(this.cover != null)
 		{
 			this.cover.setPosition(x, y, flag);
 		}
 		if(this.swirl != null)
 		{
 			this.swirl.setPosition(x, y);
 		}
		this.image.setPosition(x, y, flag);
	}
	
	public void setRotation(float rot)
	{
		this.image.setRotation(rot);
	}
	
	public float getX()
	{
		return this.image.getX();
	}
	
	public float getY()
	{
		return this.image.getY();
	}
	
	/**
	 * Moves the image and cover only; the swirl catches up on the next update, which re-aligns it
	 * to the image.
	 */
	public void setX(float x)
	{
		if(this.cover != null)
 		{
 			this.cover.setX(x);
 		}
		this.image.setX(x);
	}
	
	public void setY(float y)
	{
		if(this.cover != null)
 		{
 			this.cover.setY(y);
 		}
		this.image.setY(y);
	}
	
	public void setAlpha(float a)
	{
		this.image.setAlpha(a);
		if(this.cover != null)
		{
			this.cover.setAlpha(a);
		}
	}
	
	public void setScale(float s)
	{
		this.image.setScale(s);
		if(this.cover != null)
		{
			this.cover.setScale(s);
		}
	}
	
	public void setScaleX(float s)
	{
		this.image.setScaleX(s);
		if(this.cover != null)
		{
			this.cover.setScaleX(s);
		}
	}
	
	public void setScaleY(float s)
	{
		this.image.setScaleY(s);
		if(this.cover != null)
		{
			this.cover.setScaleY(s);
		}
	}
	
	public float getSx()
	{
		return this.image.getScaleX();
	}
	
	public float getSy()
	{
		return this.image.getScaleY();
	}
	
	public float getBaseScale()
	{
		return this.baseScale;
	}
	
	public float getDisplayWidth()
	{
		return this.image.getDisplayWidth();
	}
	
	public float getDisplayHeight()
	{
		return this.image.getDisplayHeight();
	}

	public int getGridX()
	{
		return this.gridX;
	}

	public int getGridY()
	{
		return this.gridY;
	}

	public int getBlockColor() 
	{
		// Void cells report -1 whatever color they last held.
		if(this.state == VOID)
		{
			return -1;
		}
		return this.color;
	}
	
	public fswAtlasImage getImage()
	{
		return this.image;
	}
	
	@Override
	public fswRenderView getParentFsw()
	{
		return this.image.getParentFsw();
	}
	
	/**
	 * Leaves the scale as it was; init sets the base scale right after calling this, while dispose
	 * does not.
	 */
	private void cleanForReInit()
	{
		this.bPulse = false;
		this.pulseRad = 0.0f;

		if(this.image != null)
		{
			this.image.clearActions();
		}
		
		this.particle.reset();
	}
	
	public boolean isAlive() 
	{
		return this.state != DEAD && this.state != FLINGING && this.state != FADE_OUT;
	}
	
	public boolean isPowerup()
	{
		// Only colors 8 through 10 count as powerups here.
		return this.color >= 8 && this.color <= 10;
	}
	
	public boolean isPowerupActive()
	{
		return !this.bPowerupUsed;
	}
	
	public void setPowerupActivated(boolean a)
	{
		this.bPowerupUsed = a;
	}

	public boolean isVoid()
	{
		return this.state == VOID;
	}
	
	public boolean isMoveable() 
	{
		// A block with any chain layer left cannot be moved.
		return this.state != VOID && this.cover == null;
	}
	
	public boolean isRenderable()
	{
		// REPLACE blocks are kept but not drawn.
		return this.state != DEAD && this.state != VOID && this.state != REPLACE;
	}
	
	@Override 
	public String toString()
	{
		return fswCV.is(this.gridX) + "," + fswCV.is(this.gridY) + ":" + fswCV.is(this.color);
	}
	
	/**
	 * Leaves the image and atlas null, so the block needs defaultSetup again before any other use.
	 */
	public void dispose()
	{
		if(this.cover != null)
		{
			this.cover.clear();
			this.cover = null;
		}
		this.cleanForReInit();
		this.atlas = null;
		this.image = null;
	}
}
