/*
 * Loads a Spriter SCML file, builds a Player on its first entity and draws it each frame through a
 * libGDX Drawer. The object listens to its own player: when an animation finishes, it either
 * counts down a pending extra-loop count or chooses the next animation, at random from every
 * animation on the entity or back to the default. Per-animation loop counts come from
 * setSpecialLoops, and horizontal flips happen only after setCanFlip(true). Callers drive it with
 * draw or update each frame and must call dispose to detach the listener and free the loader and
 * drawer.
 */
package src.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Rectangle;
import com.brashmonkey.spriter.SCMLReader;
import com.brashmonkey.spriter.gdx.Drawer;
import com.brashmonkey.spriter.gdx.Loader;

public class cAnimation implements Player.PlayerListener
{
	private Loader loader;
	private Drawer drawer;
	private Player anim;
	private String currAnimation;
	private String defaultAnim;
	private ShapeRenderer renderer;
	private Array<String> anims;
	private Array<String> specialLoops;
	/**
	 * Number of finishes still to let pass before a new animation is chosen; it is set from
	 * specialLoops whenever an animation is picked.
	 */
	private int loopCount;
	private boolean bCanFlip;

	public cAnimation(String filename, String initialAnim, int animSpeed, float scale, SpriteBatch batch)
	{
		FileHandle file = Gdx.files.internal(filename);
		Data data = new SCMLReader(file.read()).getData();
		this.loader = new Loader(data);
		this.loader.load(file.file());
		this.drawer = new Drawer(this.loader, batch, this.renderer);
		this.anim = new Player(data.getEntity(0));
		this.anim.addListener(this);
		this.currAnimation = initialAnim;
		this.defaultAnim = initialAnim;
		this.bCanFlip = false;
		this.specialLoops = new Array<String>();
		
		this.anim.setScale(scale);
		this.anim.setAnimation(this.defaultAnim);
		this.anim.speed = animSpeed;
		
		this.anims = new Array<String>();
		int animCount = this.anim.getEntity().animations();
		// Collects the name of every animation on the entity; this is the pool animationFinished
		// picks from at random.
		for(int i = 0; i != animCount; i++)
		{
			this.anims.add(this.anim.getEntity().getAnimation(i).name);
		}
		
	}
	
	public void draw(boolean bDontUpdate)
	{
		if(!bDontUpdate)
		{
			this.anim.update();
		}
		this.drawer.draw(anim);
	}
	
	public void draw()
	{
		this.anim.update();
		this.drawer.draw(anim);
	}
	
	public void setScale(float newScale)
	{
		this.anim.setScale(newScale);
	}
	
	public void setAlpha(float alpha)
	{
		this.drawer.setMasterAlpha(alpha);
	}
	
	public void update()
	{
		this.anim.update();
	}
	
	public Rectangle getBounds()
	{
		return this.anim.getBoundingRectangle(null);
	}
	
	
	public void setPosition(float x, float y)
	{
		this.anim.setPosition(x, y);
	}
	
	public float getX()
	{
		return this.anim.getX();
	}
	
	public float getY()
	{
		return this.anim.getY();
	}
	
	public float getWidth()
	{
		Rectangle bounds = getBounds();
		return bounds.right - bounds.left;
	}
	
	
	public float getHeight()
	{
		Rectangle bounds = getBounds();
		// Spriter's y axis points up, so top is above bottom.
		return bounds.top - bounds.bottom;
	}
	
	@Override
	public void animationFinished(Animation a)
	{
		// With a count of 2, the next two finishes only decrement it and the third one picks a new
		// animation, so the current one keeps playing meanwhile.
		if(this.loopCount > 0)
		{
			--this.loopCount;
			return;
		}
		
		float chance = (float)Math.random();
		// An animation whose name lacks "Idle" is followed by a random pick every time; one
		// containing "Idle" goes to a random pick or back to the default with even odds. The
		// random pick can land on the same animation or on the default.
		if(chance < 0.5f || !this.currAnimation.contains("Idle"))
		{
			int i = (int) (Math.random() * this.anims.size);
			this.currAnimation = this.anims.get(i);
			this.anim.setAnimation(this.currAnimation);
		}
		else
		{
			this.anim.setAnimation(this.defaultAnim);
			this.currAnimation = this.defaultAnim;
		}
		
		// Because chance is reused, a flip can only come with a random pick, never with the return
		// to the default.
		if(bCanFlip && chance < 0.2f)
		{
			this.anim.flip(true, false);
		}
		
		// Special loops are stored as pairs: animation name followed by its loop count
		int idx = this.specialLoops.indexOf(this.currAnimation, false);
		// An animation with no entry leaves loopCount at 0, so its next finish chooses again.
		if(idx != -1)
		{
			this.loopCount = Integer.parseInt(this.specialLoops.get(idx + 1));
		}
	}

	public void animationChanged(Animation oldA, Animation newA) 
	{

	}

	public void preProcess(Player spriter) 
	{

	}

	public void postProcess(Player spriter) 
	{

	}

	public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) 
	{

	}
	
	/**
	 * The count is stored as text right after the name and parsed back when that animation is
	 * chosen; a value of N lets it finish N extra times.
	 */
	public void setSpecialLoops(String animName, int loopCount)
	{
		this.specialLoops.add(animName, String.valueOf(loopCount));
	}
	
	public void setCanFlip(boolean flip)
	{
		this.bCanFlip = flip;
	}

	public void dispose()
	{
		// Detaches from the player's callbacks before the loader and drawer are freed.
		this.anim.removeListener(this);
		this.loader.dispose();
		this.drawer.dispose();
	}

}
