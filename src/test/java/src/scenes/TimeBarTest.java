package src.scenes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Array;

import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;
import src.entity.cTimeBar;

@RunWith(RobolectricTestRunner.class)
public class TimeBarTest
{
	/**
	 * J8: while the player plays level 1 the bar runs down; a star empties at 52% and another at
	 * 24%. The level's tip and the one-time time tip have been seen.
	 */
	@Test
	public void timeBarEmptiesStarsAtThresholds()
	{
		Device device = Device.start();
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		cPlayerData.setBoolean("tip1", true, true);
		cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
		Play.tap(device, levels.get(0));
		cGame game = Play.reach(device, cGame.class);
		cTimeBar bar = Play.get(game, "timeBar");
		assertEquals(3, bar.getStarCount());

		device.advance(10f);
		assertTrue(bar.getValue() < bar.getMaxValue());
		assertTrue(device.runUntil(() -> bar.getStarCount() < 3, 3000));
		assertEquals(0.52f, bar.getValue() / bar.getMaxValue(), 0.002f);
		assertEquals(2, bar.getStarCount());
		assertTrue(device.runUntil(() -> bar.getStarCount() < 2, 3000));
		assertEquals(0.24f, bar.getValue() / bar.getMaxValue(), 0.002f);
		assertEquals(1, bar.getStarCount());
	}
}
