package src.scenes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import fsw.input.fswMouse;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cBlock;
import src.entity.cLevelButton;
import src.grid.cGrid;

@RunWith(RobolectricTestRunner.class)
public class PlayerPowerupsTest
{
	/** From the menu into level 1 (tips seen) with the given progress, which unlocks the powerups from level 8 on. */
	private static cGame playLevel1(Device device, int maxDoneLevel)
	{
		cMenu menu = Play.menu(device);
		cPlayerData.setBoolean("tip1", true, true);
		cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
		cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, maxDoneLevel, true);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(0));
		return Play.reach(device, cGame.class);
	}

	/**
	 * Taps the centre of a block on the board, which the grid's camera draws. The board tells a
	 * double tap (which sets a bomb off) by the wall clock, 0.3 s, so the tap waits that long.
	 */
	private static void tap(Device device, cBlock block)
	{
		try { Thread.sleep(350); } catch(InterruptedException e) { throw new AssertionError(e); }
		Rectangle r = block.getBounds();
		Vector3 p = new Vector3(r.x + r.width / 2, r.y + r.height / 2, 0);
		Viewport v = fswMouse.thisPtr.unprojectBatch.viewport;
		fswMouse.thisPtr.unprojectBatch.camera.project(p, v.getScreenX(), v.getScreenY(), v.getScreenWidth(), v.getScreenHeight());
		device.tap(p.x, device.height() - p.y);
	}

	private static void tap(Device device, cGame game, String field)
	{
		Play.tap(device, (Actor)Play.get(game, field));
	}

	/** Chooses a bomb of the given icon in the header's bomb dialog, which then fades out. */
	private static void chooseBomb(Device device, cGame game, String icon)
	{
		tap(device, game, "pupBombs");
		Play.tap(device, ((Group)Play.get(game, "bombDlg")).findActor(icon));
		device.advance(0.5f);
	}

	private static int count(String key)
	{
		return cPlayerData.getInteger(key);
	}

	/** J12: the hammer breaks the tapped cell, a bomb is placed on the tapped block and the hourglass refills the time; each is taken from the saved stock. */
	@Test
	public void hammerBombAndHourglassAreTakenAndWork()
	{
		Device device = Device.start();
		cGame game = playLevel1(device, 8);
		cGrid grid = Play.get(game, "grid");
		cBlock[][] blocks = Play.get(grid, "blocks");
		Object[][] chocolates = Play.get(grid, "chocolates");
		int hammers = count(cPlayerData.HAMMERS), bombs = count(cPlayerData.BOMBS), hourglasses = count(cPlayerData.HOURGLASSES);

		tap(device, game, "pupHammer");
		assertEquals(hammers - 1, count(cPlayerData.HAMMERS));
		assertEquals(cGame.PlacePowerup.hammer, game.getPowerupId());
		int x = 0, y = 0;
		while(chocolates[x][y] == null) if(++y == chocolates[x].length) { y = 0; x++; }
		float removes = grid.removesLeft;
		tap(device, blocks[x][y]);
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());
		assertTrue(grid.removesLeft < removes);
		device.advance(2);
		assertTrue(device.runUntil(() -> Play.settled(grid), 300));

		chooseBomb(device, game, "powerup_icon_bomb");
		assertEquals(bombs - 1, count(cPlayerData.BOMBS));
		cBlock block = blocks[3][blocks[3].length - 1];
		assertFalse(block.isPowerup());
		tap(device, block);
		assertTrue(block.isPowerup());
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());

		// A bomb put on a powerup is a bad placement: it comes back.
		device.advance(0.5f);
		chooseBomb(device, game, "powerup_icon_bomb");
		assertEquals(bombs - 2, count(cPlayerData.BOMBS));
		tap(device, block);
		assertEquals(bombs - 1, count(cPlayerData.BOMBS));
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());

		device.advance(0.5f);
		float maxTime = Play.get(game, "maxTime");
		assertTrue((float)Play.get(game, "timeLeft") < maxTime - 2);
		tap(device, game, "pupTime");
		assertEquals(hourglasses - 1, count(cPlayerData.HOURGLASSES));
		device.advance(2.1f);
		assertEquals(maxTime, (float)Play.get(game, "timeLeft"), 0.2f);
	}

	/** J12: the close (x) button of a chosen powerup gives it back: the hammer through its button, a bomb to the stock. */
	@Test
	public void closeButtonRefundsTheChosenPowerup()
	{
		Device device = Device.start();
		cGame game = playLevel1(device, 8);
		Actor close = ((Group)Play.get(game, "powerupUseDlg")).findActor("btnClosePowerup");
		int hammers = count(cPlayerData.HAMMERS), presents = count(cPlayerData.PRESENTS);

		tap(device, game, "pupHammer");
		assertEquals(hammers - 1, count(cPlayerData.HAMMERS));
		Play.tap(device, close);
		assertEquals(hammers, count(cPlayerData.HAMMERS));
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());
		assertTrue(((Actor)Play.get(game, "pupHammer")).isVisible());

		device.advance(0.5f);
		chooseBomb(device, game, "powerup_icon_present");
		assertEquals(presents - 1, count(cPlayerData.PRESENTS));
		Play.tap(device, close);
		assertEquals(presents, count(cPlayerData.PRESENTS));
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());
	}

	/** J12: before level 6, 7 and 8 the hammer, bombs and hourglass are locked: a tap takes nothing. */
	@Test
	public void lockedPowerupsTakeNothing()
	{
		Device device = Device.start();
		cGame game = playLevel1(device, 0);
		int hammers = count(cPlayerData.HAMMERS), hourglasses = count(cPlayerData.HOURGLASSES);

		tap(device, game, "pupHammer");
		tap(device, game, "pupBombs");
		tap(device, game, "pupTime");
		assertEquals(hammers, count(cPlayerData.HAMMERS));
		assertEquals(hourglasses, count(cPlayerData.HOURGLASSES));
		assertEquals(cGame.PlacePowerup.nothing, game.getPowerupId());
		assertFalse(((Actor)Play.get(game, "bombDlg")).hasParent());
		assertFalse((boolean)Play.get(game, "bRechargeTime"));
	}
}
