/*
 * Keeps an ordered list of renderables and draws each with one shared fswGameBatch, in the order
 * they were added. add and remove also set or clear each entry's parent link.
 */
package fsw.gfx;

import com.badlogic.gdx.utils.Array;

public class fswRenderView
{
	private Array<ifswRenderable> renderables = new Array<ifswRenderable>();
	
	public fswGameBatch batch;

	public fswRenderView(fswGameBatch batch)
	{
		this.batch = batch;
	}
	
	public void render()
	{
		for (ifswRenderable r : renderables)
		{
			r.render(batch);
		}
	}
	
	public void add(ifswRenderable r)
	{
		r.setParentFsw(this);
		renderables.add(r);
	}
	
	public void remove(ifswRenderable r)
	{
		r.setParentFsw(null);
		// Removal matches by identity, not by equals.
		renderables.removeValue(r, true);
	}
	
	public void reset()
	{
		renderables.clear();
	}
	
	public void dispose()
	{
		//clean up system
		renderables.clear();
		// dispose must be the last call, because render, add, remove or reset afterwards would
		// reach the null list.
		renderables = null;
	}
}
