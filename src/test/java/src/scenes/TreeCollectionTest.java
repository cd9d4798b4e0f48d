package src.scenes;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cTree;

@RunWith(RobolectricTestRunner.class)
public class TreeCollectionTest
{
	/**
	 * J18: from level 9 the menu tree opens the collection; the first-visit help steps through,
	 * pan and pinch move the view, reset view restores it, help and both ornament dialogs open and
	 * close, and x or BACK go back to the menu.
	 */
	@Test
	public void menuTreeOpensTheCollectionWhoseViewButtonsDialogsAndBackWork() throws Exception
	{
		Device device = start(() -> {
			// Week 2, the first week's ornament earned.
			cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
			cPlayerData.setInteger(cPlayerData.ORNAMENT_CURRENT_WEEK, 2);
			Boolean[] collected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
			collected[0] = true;
			cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, collected, true);
		});
		cTreeCollection tc = openCollection(device);

		Group help = Play.get(tc, "help");
		device.advance(1f);
		assertTrue(help.hasParent());
		Play.tap(device, help.findActor("btnCloseHelp"));
		device.advance(0.5f);
		assertFalse(help.hasParent());
		for(int step = 2; step <= 4; step++) device.tap(device.width() / 2f, device.height() / 2f);
		assertEquals(-1, (int)Play.get(tc, "helpStep"));
		assertFalse(cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP));

		OrthographicCamera camera = Play.get(tc, "camera");
		Vector3 home = camera.position.cpy();
		float zoom = camera.zoom;
		device.drag(500, 400, 600, 450, 5);
		assertEquals(home.x - 100 * zoom, camera.position.x, 0.01f);
		assertEquals(home.y + 50 * zoom, camera.position.y, 0.01f);
		pinch(device, 450, 384, 574, 384, 350, 384, 674, 384);
		assertTrue(camera.zoom < zoom * 0.5f);
		Play.tap(device, (Actor)Play.get(tc, "btnResetView"));
		assertEquals(home, camera.position);
		assertEquals(zoom, camera.zoom, 0.0001f);

		Play.tap(device, (Actor)Play.get(tc, "btnHelp"));
		device.advance(0.5f);
		assertTrue(help.hasParent());
		Play.tap(device, help.findActor("btnCloseHelp"));
		device.advance(0.5f);
		assertFalse(help.hasParent());

		Array<Actor> ornaments = Play.get(tc, "ornaments");
		Group dlgOrn = Play.get(tc, "dlgOrn");
		Play.tap(device, find(ornaments, "1"));
		device.advance(0.5f);
		assertTrue(dlgOrn.hasParent());
		assertEquals(cMain.iLauncherPtr.getString("orn_title", 1), ((Label)Play.get(tc, "ornTitle")).getText().toString());
		Play.tap(device, dlgOrn.findActor("btnCloseOrn"));
		device.advance(0.5f);
		assertFalse(dlgOrn.hasParent());
		Group dlgCurrent = Play.get(tc, "dlgOrnCurrent");
		Play.tap(device, find(ornaments, "working"));
		device.advance(0.5f);
		assertTrue(dlgCurrent.hasParent());
		Play.tap(device, dlgCurrent.findActor("btnCloseWorking"));
		device.advance(0.5f);
		assertFalse(dlgCurrent.hasParent());

		Play.tap(device, (Actor)Play.get(tc, "btnReturn"));
		Play.menu(device);
		// A visit frees the shaders that it drew with.
		int shaders = ShaderProgram.getNumManagedShaderPrograms();
		openCollection(device);
		device.key(KeyEvent.KEYCODE_BACK);
		Play.menu(device);
		assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
	}

	/** Before level 9 the menu tree only tells how to unlock the ornaments. */
	@Test
	public void menuTreeBeforeLevelNineShowsHowToUnlock() throws Exception
	{
		Device device = start(null);
		cMenu menu = Play.menu(device);
		Play.tap(device, ((cTree)Play.get(menu, "tree")).imgTree);
		device.advance(1f);
		assertTrue(((Actor)Play.get(menu, "resultDlg")).hasParent());
		assertEquals(cMain.iLauncherPtr.getString("co_level_10"), ((Label)menu.findCreatedObject("purchaseResultBody")).getText().toString());
		assertSame(menu, cScene.thisPtr);
	}

	private static cTreeCollection openCollection(Device device)
	{
		Play.tap(device, ((cTree)Play.get(Play.menu(device), "tree")).imgTree);
		return Play.reach(device, cTreeCollection.class);
	}

	private static Actor find(Array<Actor> actors, String name)
	{
		for(Actor a : actors) if(name.equals(a.getName())) return a;
		throw new AssertionError("no " + name);
	}

	/**
	 * A fresh process; with play, the player has played before: a first start saves the
	 * defaults, play changes the saved values, then the app starts again.
	 */
	private static Device start(Runnable play)
	{
		Device device = Device.start();
		if(play == null) return device;
		Play.menu(device);
		play.run();
		return Device.start();
	}

	/** Two fingers down at (a1, b1) and (a2, b2), moved to (c1, d1) and (c2, d2), then lifted. */
	private static void pinch(Device device, float a1, float b1, float a2, float b2, float c1, float d1, float c2, float d2)
	{
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(device, MotionEvent.ACTION_DOWN, a1, b1);
		touch(device, MotionEvent.ACTION_POINTER_DOWN | second, a1, b1, a2, b2);
		for(int i = 1; i <= 5; i++)
			touch(device, MotionEvent.ACTION_MOVE, a1 + (c1 - a1) * i / 5, b1 + (d1 - b1) * i / 5, a2 + (c2 - a2) * i / 5, b2 + (d2 - b2) * i / 5);
		touch(device, MotionEvent.ACTION_POINTER_UP | second, c1, d1, c2, d2);
		touch(device, MotionEvent.ACTION_UP, c1, d1);
	}

	/** One touch event with a finger at each (x, y) pair, then a frame. */
	private static void touch(Device device, int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		device.view().dispatchTouchEvent(e);
		e.recycle();
		device.frame();
	}
}
