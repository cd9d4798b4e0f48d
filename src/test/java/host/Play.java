package host;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import fsw.gfx.fswGameBatch;
import fsw.input.fswMouse;
import src.entity.cBlock;
import src.grid.cGrid;
import src.scenes.cMenu;
import src.scenes.cScene;

/** A player's moves on the device: reach a scene, tap an actor where it shows. */
public class Play
{
	public static boolean sceneReady(Class<? extends cScene> type)
	{
		return type.isInstance(cScene.thisPtr) && !cMain.thisPtr.isLoading() && !cMain.thisPtr.isTransitioning();
	}

	/** Runs frames until the scene of the given type shows; fails if it doesn't within 60 s of game time. */
	public static <T extends cScene> T reach(Device device, Class<T> type)
	{
		if(!device.runUntil(() -> sceneReady(type), 1800)) throw new AssertionError("no " + type.getSimpleName() + " but " + cScene.thisPtr);
		return type.cast(cScene.thisPtr);
	}

	public static cMenu menu(Device device)
	{
		return reach(device, cMenu.class);
	}

	/** The screen pixel (y from the top) at the centre of an actor on its stage. */
	public static Vector2 screen(Actor actor)
	{
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(p);
	}

	public static void tap(Device device, Actor actor)
	{
		if(actor == null) throw new AssertionError("nothing to tap");
		Vector2 p = screen(actor);
		device.tap(p.x, p.y);
	}

	/** The screen pixel (y from the top) at the centre of the block in grid cell (x, y) of the level being played. */
	public static Vector2 cell(int x, int y)
	{
		cBlock[][] blocks = get(get(cScene.thisPtr, "grid"), "blocks");
		Rectangle r = blocks[x][y].getBounds();
		fswGameBatch grid = fswMouse.thisPtr.unprojectBatch;
		Vector3 p = grid.camera.project(new Vector3(r.x + r.width / 2, r.y + r.height / 2, 0), grid.viewport.getScreenX(), grid.viewport.getScreenY(), grid.viewport.getScreenWidth(), grid.viewport.getScreenHeight());
		return new Vector2(p.x, cMain.clientHeight - p.y);
	}

	/** A finger drags the block in cell (x, y) one cell over by (dx, dy), dy > 0 being down the grid. */
	public static void swipe(Device device, int x, int y, int dx, int dy)
	{
		Vector2 from = cell(x, y), to = cell(x + dx, y + dy);
		device.drag(from.x, from.y, to.x, to.y, 4);
	}

	/** True once the board has come to rest: nothing tweens and every block but the voids is in its normal state. */
	public static boolean settled(cGrid grid)
	{
		if(grid.isGridMoving()) return false;
		for(cBlock[] column : (cBlock[][])get(grid, "blocks")) for(cBlock b : column) if(!b.isVoid() && b.getState() != cBlock.NORMAL) return false;
		return true;
	}

	/** A field of a game object that the game keeps to itself, read as the player would see it on screen. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String field)
	{
		Class<?> c = owner instanceof Class ? (Class<?>)owner : owner.getClass();
		for(; c != null; c = c.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return (T)f.get(owner instanceof Class ? null : owner);
			}
			catch(NoSuchFieldException e)
			{
				continue;
			}
			catch(IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(field);
	}

	/** Taps the actor that the current scene created under this name. */
	public static void tap(Device device, String name)
	{
		tap(device, (Actor)cScene.thisPtr.findCreatedObject(name));
	}
}
