package src.scenes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;

@RunWith(RobolectricTestRunner.class)
public class SnowGlobeTest
{
	/** J16: in the menu an unfilled globe shows its help; a full one gives 3+3+3 and empties. */
	@Test
	public void menuGlobeShowsHelpThenWhenFullGivesItsReward()
	{
		Device device = start(0);
		cMenu menu = Play.menu(device);
		Actor globe = Play.get(menu, "snowGlobeEmpty");
		Group help = Play.get(menu, "snowGlobeHelpDlg");
		Group reward = Play.get(menu, "snowGlobeRewardDlg");
		Label time = Play.get(menu, "globeTime");
		assertTrue(time.getText().toString(), time.getText().toString().matches("2\\d:\\d\\d"));

		tapGlobe(device, globe, help, "btnCloseSnowGlobeHelp");
		assertFalse(reward.hasParent());

		playedHalfAnHour(device);
		assertEquals(cMain.iLauncherPtr.getString("tap_me"), time.getText().toString());
		tapGlobe(device, globe, reward, "btnCollectSnowGlobeReward");
		assertEquals(5, cPlayerData.getInteger(cPlayerData.BOMBS));
		assertEquals(5, cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		assertEquals(5, cPlayerData.getInteger(cPlayerData.PRESENTS));
		assertTrue(cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS));
		assertTrue(cMain.thisPtr.getSnowGlobeFillPercent() < 0.01f);
		assertTrue(time.getText().toString(), time.getText().toString().startsWith("29:5"));
	}

	/** The globe in the game header: help while filling, the reward once full. */
	@Test
	public void gameHeaderGlobeShowsHelpThenGivesItsReward()
	{
		Device device = start(9);
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		Play.tap(device, levels.get(9));
		cGame game = Play.reach(device, cGame.class);
		Actor globe = Play.get(game, "sgGroup");
		Group help = Play.get(game, "snowGlobeHelpDlg");
		Group reward = Play.get(game, "snowGlobeRewardDlg");

		tapGlobe(device, globe, help, "btnCloseSnowGlobeHelp");

		playedHalfAnHour(device);
		tapGlobe(device, globe, reward, "btnCollectSnowGlobeReward");
		assertEquals(5, cPlayerData.getInteger(cPlayerData.BOMBS));
		assertTrue(cMain.thisPtr.getSnowGlobeFillPercent() < 0.01f);
	}

	/** A tap on the globe opens the dialog; its button closes it. */
	private static void tapGlobe(Device device, Actor globe, Group dialog, String button)
	{
		Play.tap(device, globe);
		device.advance(0.5f);
		assertTrue(dialog.hasParent());
		Play.tap(device, dialog.findActor(button));
		device.advance(0.5f);
		assertFalse(dialog.hasParent());
	}

	/** The globe fills with the session's play time: 30 minutes of play. */
	private static void playedHalfAnHour(Device device)
	{
		device.advance(1800f);
		assertTrue(cMain.thisPtr.isSnowGlobeFull());
	}

	/** A fresh process; a player past level 0 has played once before and comes back at that level. */
	private static Device start(int maxDoneLevel)
	{
		Device device = Device.start();
		if(maxDoneLevel == 0) return device;
		Play.menu(device);
		cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, maxDoneLevel, true);
		return Device.start();
	}
}
