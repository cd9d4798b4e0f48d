package src.scenes;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest
{
	/** From the menu into level 1, its tutorial tip and the time tip already seen. */
	private static cGame playLevel1(Device device)
	{
		cMenu menu = Play.menu(device);
		cPlayerData.setBoolean("tip1", true, true);
		cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(0));
		return Play.reach(device, cGame.class);
	}

	/** The actor of that name inside one of the game's dialogs. */
	private static Actor in(cGame game, String dialog, String name)
	{
		return ((Group)Play.get(game, dialog)).findActor(name);
	}

	private static boolean shows(cGame game, String dialog)
	{
		return ((Actor)Play.get(game, dialog)).hasParent();
	}

	/** J10: time runs out: the level-failed popup, then the game-over dialog; try again reloads the level, home goes to the menu. */
	@Test
	public void outOfTimeShowsGameOverWhereTryAgainReloadsAndHomeLeaves()
	{
		Device device = Device.start();
		cGame game = playLevel1(device);
		float maxTime = Play.get(game, "maxTime");

		device.advance(maxTime + 0.2f);
		assertEquals(0f, (float)Play.get(game, "timeLeft"), 0f);
		Actor popup = Play.get(game, "popupMessage");
		assertTrue(popup.hasParent());
		assertEquals(cMain.iLauncherPtr.getString("level_failed"), ((Label)popup).getText().toString());
		assertFalse(shows(game, "gameOverDlg"));

		device.advance(2);
		assertTrue(shows(game, "gameOverDlg"));
		// Once the level has ended BACK no longer pauses.
		device.key(KeyEvent.KEYCODE_BACK);
		assertFalse(shows(game, "pauseDlg"));

		Play.tap(device, in(game, "gameOverDlg", "btnTryAgain"));
		cGame again = Play.reach(device, cGame.class);
		assertNotSame(game, again);
		assertEquals(1, cGame.level);
		assertEquals(maxTime, (float)Play.get(again, "timeLeft"), 1f);
		assertEquals("game_update", Play.get(again, "updateState").toString());

		// Out of time again, home goes back to the menu.
		device.advance(maxTime + 2.2f);
		Play.tap(device, in(again, "gameOverDlg", "btnHomeGameOver"));
		Play.menu(device);
	}

	/** J11: the pause button, BACK and the app going to background open the pause dialog; time stands while it shows. */
	@Test
	public void pauseDialogOpensStopsTimeCyclesHintDelayAndContinues()
	{
		Device device = Device.start();
		cGame game = playLevel1(device);
		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		assertTrue(shows(game, "pauseDlg"));
		float time = Play.get(game, "timeLeft");
		device.advance(1);
		assertEquals(time, (float)Play.get(game, "timeLeft"), 0f);

		// The hint delay cycles 3, 5, 8, off and back to 3 s; the button tells the choice and the board uses it.
		src.grid.cGrid grid = Play.get(game, "grid");
		TextButton hint = (TextButton)in(game, "pauseDlg", "btnHintTime");
		assertEquals(3f, grid.getHintTimeout(), 0f);
		for(int seconds : new int[] { 5, 8, 0, 3 })
		{
			Play.tap(device, hint);
			assertEquals(seconds, grid.getHintTimeout(), 0f);
			assertEquals(seconds == 0 ? cMain.iLauncherPtr.getString("off") : cMain.iLauncherPtr.getString("seconds", seconds), hint.getText().toString());
		}

		Play.tap(device, in(game, "pauseDlg", "btnContinue"));
		device.advance(1);
		assertFalse(shows(game, "pauseDlg"));
		assertTrue((float)Play.get(game, "timeLeft") < time);

		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(game, "pauseDlg"));
		device.key(KeyEvent.KEYCODE_BACK);
		device.advance(0.5f);
		assertFalse(shows(game, "pauseDlg"));

		device.pause();
		device.resume();
		assertTrue(shows(game, "pauseDlg"));
	}

	/** J11: the pause dialog's restart reloads the level and its home button goes back to the menu. */
	@Test
	public void pauseDialogRestartsAndGoesHome()
	{
		Device device = Device.start();
		cGame game = playLevel1(device);
		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		Play.tap(device, in(game, "pauseDlg", "btnAgain"));
		cGame again = Play.reach(device, cGame.class);
		assertNotSame(game, again);
		assertEquals(1, cGame.level);
		assertFalse(shows(again, "pauseDlg"));

		Play.tap(device, (Actor)Play.get(again, "btnHome"));
		Play.tap(device, in(again, "pauseDlg", "btnInstantHome"));
		Play.menu(device);
	}
}
