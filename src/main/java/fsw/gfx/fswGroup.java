/*
 * A Scene2D group that resizes itself through fswGroupSize after every successful add or remove.
 * Its size getters return values multiplied by the group's scale.
 */
package fsw.gfx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import fsw.utils.fswGroupSize;

public class fswGroup extends Group
{
	@Override
	public void addActor(Actor actor)
	{
		super.addActor(actor);
		
		// The size is recomputed after the child is attached, so the new child is counted.
		setWidth(fswGroupSize.getWidth(this));
		setHeight(fswGroupSize.getHeight(this));
	}
	
	@Override
	public boolean removeActor(Actor actor)
	{
		boolean success = super.removeActor(actor);
		if (success)
		{
			// A failed removal leaves the size unchanged.
			setWidth(fswGroupSize.getWidth(this));
			setHeight(fswGroupSize.getHeight(this));
		}
		return success;	
	}
	
	public float getDefaultWidth()
	{
		// Raw stored width times scale: width 200 at scale 0.5 gives 100.
		return super.getWidth() *this.getScaleX();
	}
	
	public float getDefaultHeight()
	{
		return super.getHeight() *this.getScaleY();
	}
	
	
	
	public float getPrefWidth()
	{
		return super.getWidth() * this.getScaleX();
	}
	
	public float getPrefHeight()
	{
		return super.getHeight() * this.getScaleY();
	}
	
	@Override
	public float getWidth()
	{
		// getWidth itself returns the scaled value, so any caller that uses it sees scaled sizes.
		return super.getWidth() * this.getScaleX();
	}
	
	@Override
	public float getHeight()
	{
		return super.getHeight() * this.getScaleY();
	}
}
