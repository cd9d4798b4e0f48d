package src.scenes;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cAnimation;
import src.entity.cLevelButton;
import src.entity.cTipBox;

@RunWith(RobolectricTestRunner.class)
public class FirstLevelTest
{
	/**
	 * J5, J9, J13: a locked level starts nothing; level 1 opens with its tip, the tip's moves are
	 * taken, and the level is won: the complete dialog shows, the stars and level 2 are saved, and
	 * next hands over to a fresh scene of level 2 (J25).
	 */
	@Test
	public void levelOneIsWonThroughItsTip()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(1));
		device.frames(30);
		assertSame(menu, cScene.thisPtr);

		Play.tap(device, levels.get(0));
		cGame game = Play.reach(device, cGame.class);
		device.frames(30);
		cTipBox tip = Play.get(game, "tip");
		assertNotNull(tip);
		assertTrue(tip.hasParent());
		// The reindeer beside the tip stands below its lower edge.
		cAnimation reindeer = Play.get(game, "reindeer");
		assertTrue(reindeer.getY() < tip.getY());

		Play.swipe(device, 0, 4, 1, 0);
		device.frames(60);
		Play.swipe(device, 3, 5, 0, -1);
		device.frames(60);
		Play.tap(device, (Actor)Play.get(tip, "button"));
		device.frames(30);
		assertTrue(cPlayerData.getBoolean("tip1"));

		Play.swipe(device, 3, 2, 0, 1);
		Dialog complete = Play.get(game, "completeDlg");
		assertTrue("no complete dialog", device.runUntil(complete::hasParent, 600));
		assertEquals(1, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));
		assertEquals(3, cPlayerData.getIntArray(cPlayerData.STARS)[0]);

		device.advance(0.5f);
		Play.tap(device, complete.getContentTable().findActor("btnNext"));
		assertTrue(device.runUntil(() -> cScene.thisPtr instanceof cGameReload, 60));
		assertNotSame(game, Play.reach(device, cGame.class));
		assertEquals(2, cGame.level);
	}
}
