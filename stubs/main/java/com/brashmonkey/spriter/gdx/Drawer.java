// Stand-in for the Spriter runtime's libGDX back end (Drawer), which no registry here serves.
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Timeline;

/**
 * Draws each object of the current key with its position, scale, angle, pivot and alpha (times
 * the master alpha) on the caller's begun batch; debug shapes go to the renderer when there is one.
 */
public class Drawer extends com.brashmonkey.spriter.Drawer<Sprite>
{
	private SpriteBatch batch;
	private ShapeRenderer renderer;
	private float masterAlpha;

	public Drawer(Loader loader, SpriteBatch batch, ShapeRenderer renderer)
	{
		super(loader);
		this.batch = batch;
		this.renderer = renderer;
		this.masterAlpha = 1.0f;
	}

	public void setMasterAlpha(float alpha)
	{
		this.masterAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
	}

	@Override
	public void draw(Timeline.Key.Object object)
	{
		Sprite sprite = this.loader.get(object.ref);
		if(sprite == null) return;
		float pivotX = sprite.getWidth() * object.pivot.x;
		float pivotY = sprite.getHeight() * object.pivot.y;
		sprite.setPosition(object.position.x - pivotX, object.position.y - pivotY);
		sprite.setOrigin(pivotX, pivotY);
		sprite.setRotation(object.angle);
		sprite.setScale(object.scale.x, object.scale.y);
		sprite.setColor(1.0f, 1.0f, 1.0f, object.alpha * this.masterAlpha);
		sprite.draw(this.batch);
	}

	@Override
	public void setColor(float r, float g, float b, float a)
	{
		if(this.renderer != null) this.renderer.setColor(r, g, b, a);
	}

	@Override
	public void line(float x1, float y1, float x2, float y2)
	{
		if(this.renderer != null) this.renderer.line(x1, y1, x2, y2);
	}

	@Override
	public void rectangle(float x, float y, float width, float height)
	{
		if(this.renderer != null) this.renderer.rect(x, y, width, height);
	}

	@Override
	public void circle(float x, float y, float radius)
	{
		if(this.renderer != null) this.renderer.circle(x, y, radius);
	}

	public void dispose()
	{
		this.batch = null;
		this.renderer = null;
	}
}
