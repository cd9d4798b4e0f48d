package src.scenes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import fsw.gfx.fswAtlasImage;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;
import src.entity.cTree;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/** A dialog's fade in and out take 0.4 s; taps during the fade-in are ignored. */
	private static final float FADE = 0.5f;

	/** The app's process ends with the test: the all-levels notice it may have raised goes with it. */
	@After
	public void endProcess()
	{
		cMenu.bCompletedMaxLevel = false;
	}

	/** J3: BACK in the menu opens the quit dialog; no closes it; yes ends the activity. */
	@Test
	public void backInMenuAsksToQuit()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Dialog quit = Play.get(menu, "yesNoDlg");
		assertFalse(quit.hasParent());

		device.key(KeyEvent.KEYCODE_BACK);
		device.advance(FADE);
		assertTrue(quit.hasParent());
		Play.tap(device, quit.findActor("btnNo"));
		device.advance(FADE);
		assertFalse(quit.hasParent());
		assertFalse(device.activity.isFinishing());

		device.key(KeyEvent.KEYCODE_BACK);
		device.advance(FADE);
		Play.tap(device, quit.findActor("btnYes"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(device.activity.isFinishing());
	}

	/** J4: dragging the level row scrolls it and the background layers, clamped to the row's ends. */
	@Test
	public void dragScrollsLevelRowWithinBounds()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Group row = Play.get(menu, "buttonsView");
		fswAtlasImage[] layer1 = Play.get(menu, "layer1");
		float left = -(float)Play.get(menu, "maxScrollX"), right = cMain.clientWidth / 2f;
		float x0 = row.getX(), layerX0 = layer1[0].getX();
		float y = device.height() / 2f;

		device.drag(device.width() * 0.9f, y, device.width() * 0.7f, y, 4);
		assertTrue(row.getX() < x0 || x0 == left);
		assertNotEquals(layerX0, layer1[0].getX(), 0.01f);
		for(int i = 0; i < 8 && row.getX() > left; i++)
			device.drag(device.width() * 0.95f, y, device.width() * 0.05f, y, 4);
		assertEquals(left, row.getX(), 0.01f);

		device.advance(1.5f);
		assertTrue(row.getX() >= left && row.getX() <= right);
		for(int i = 0; i < 8 && row.getX() < right; i++)
			device.drag(device.width() * 0.05f, y, device.width() * 0.95f, y, 4);
		assertEquals(right, row.getX(), 0.01f);
	}

	/** J25: again in the pause dialog hands over to cGameReload, then a fresh cGame of the same level (the menu reload: ServerTest). */
	@Test
	public void againReloadsAFreshGame()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(0));
		cGame game = Play.reach(device, cGame.class);

		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		device.advance(FADE);
		Dialog pause = Play.get(game, "pauseDlg");
		Play.tap(device, pause.findActor("btnAgain"));
		assertTrue(device.runUntil(() -> cScene.thisPtr instanceof cGameReload, 120));
		cGame again = Play.reach(device, cGame.class);
		assertNotSame(game, again);
		assertEquals(1, cGame.level);
	}

	/** J26: BACK pauses the game and closes the pause dialog; BACK in the tree collection goes to the menu. */
	@Test
	public void backInGameAndTreeCollection() throws Exception
	{
		firstLaunch();
		Device device = relaunchWithLevelsDone(9);
		cMenu menu = Play.menu(device);
		Play.tap(device, ((cTree)Play.get(menu, "tree")).imgTree);
		Play.reach(device, cTreeCollection.class);
		device.key(KeyEvent.KEYCODE_BACK);
		menu = Play.menu(device);

		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(9));
		cGame game = Play.reach(device, cGame.class);
		Dialog pause = Play.get(game, "pauseDlg");
		device.key(KeyEvent.KEYCODE_BACK);
		device.advance(FADE);
		assertTrue(pause.hasParent());
		device.key(KeyEvent.KEYCODE_BACK);
		device.advance(FADE);
		assertFalse(pause.hasParent());
		assertSame(game, cScene.thisPtr);
	}

	/** J27: after the last level the menu shows the all-levels notice, and the_end sits under the last level button. */
	@Test
	public void lastLevelShowsNoticeInMenu() throws Exception
	{
		Device device = relaunchWithLevelsDone(firstLaunch() - 1);
		cMenu menu = Play.menu(device);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		cLevelButton last = levels.peek();
		Label theEnd = menu.findCreatedObject("puptext");
		assertEquals(cMain.iLauncherPtr.getString("the_end"), theEnd.getText().toString());
		assertEquals(last.getX(), theEnd.getX(), 0.01f);
		assertTrue(theEnd.getY() < last.getY());
		assertNull(Play.get(menu, "allCompleteDlg"));

		// Play the last level, then go home.
		Play.tap(device, last);
		cGame game = Play.reach(device, cGame.class);
		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		device.advance(FADE);
		Play.tap(device, ((Dialog)Play.get(game, "pauseDlg")).findActor("btnInstantHome"));
		menu = Play.menu(device);
		device.advance(FADE);
		Dialog notice = Play.get(menu, "allCompleteDlg");
		assertTrue(notice.hasParent());
		Play.tap(device, notice.findActor("btnCloseAllComplete"));
		device.advance(FADE);
		assertFalse(notice.hasParent());
	}

	/** A first launch, which saves the new player's data; the number of levels. */
	private static int firstLaunch() throws InterruptedException
	{
		Device device = Device.start();
		Play.menu(device);
		device.finish();
		return cMain.thisPtr.getLevelParser().getMaxLevel();
	}

	/** The app started again by a player who has finished the first levels. */
	private static Device relaunchWithLevelsDone(int levels)
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasMatch3Preferences", Context.MODE_PRIVATE);
		prefs.edit().putInt(cPlayerData.MAX_DONE_LEVEL, levels).commit();
		return Device.start();
	}
}
