/*
 * Plays one explosion animation from the game atlas. The pool's owner calls setPosition, then
 * calls update with each frame's delta and render, and frees the explosion once isFinished. Reset
 * then rewinds it for reuse.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Pool;

/**
 * The pooled bomb explosion of the grid: the game atlas's "explosion" frames played once,
 * centred on its position.
 */
public class cExplosion implements Pool.Poolable
{
	private static final String ATLAS = "game/game_textures.txt";
	private static final String REGION = "explosion";
	private static final float FRAME_TIME = 1.0f / 30.0f;
	private Animation<TextureAtlas.AtlasRegion> anim;
	private TextureAtlas.AtlasRegion frame;
	private float stateTime, x, y;

	public cExplosion()
	{
		// The asset manager must already hold this atlas when an explosion is constructed, because
		// get does not load it.
		TextureAtlas atlas = cMain.thisPtr.getAssetManager().get(ATLAS, TextureAtlas.class);
		this.anim = new Animation<TextureAtlas.AtlasRegion>(FRAME_TIME, atlas.findRegions(REGION), Animation.PlayMode.NORMAL);
		reset();
	}

	public void update(float delta)
	{
		this.stateTime += delta;
		// If the atlas has no regions under that name, frame stays null and isFinished is true, so
		// nothing is drawn.
		if(this.anim.getKeyFrames().length > 0) this.frame = this.anim.getKeyFrame(this.stateTime);
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public boolean isFinished()
	{
		return this.anim.getKeyFrames().length == 0 || this.anim.isAnimationFinished(this.stateTime);
	}

	public void render(Batch batch)
	{
		if(this.frame == null || isFinished()) return;
		// Region offsets put back the space trimmed away at packing, so the untrimmed frame is
		// centred on (x, y). Example: originalWidth 64 and offsetX 8 at x=100 start the draw at
		// 76.
		batch.draw(this.frame, this.x - this.frame.originalWidth / 2f + this.frame.offsetX,
				this.y - this.frame.originalHeight / 2f + this.frame.offsetY, this.frame.packedWidth, this.frame.packedHeight);
	}

	@Override
	public void reset()
	{
		// Clearing frame stops a reused instance from drawing the last explosion's final frame
		// before its first update.
		this.stateTime = 0;
		this.frame = null;
		this.x = 0;
		this.y = 0;
	}
}
