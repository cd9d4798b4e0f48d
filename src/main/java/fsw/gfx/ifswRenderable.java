package fsw.gfx;

/**
 * Anything an fswRenderView draws with its batch and keeps as a child.
 */
public interface ifswRenderable
{
	public void render(fswGameBatch batch);
	public void setParentFsw(fswRenderView fsw);
	public fswRenderView getParentFsw();
}
