package src.data;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import fsw.gfx.fswAtlasImage;
import host.Device;
import host.Play;
import src.entity.cBlock;
import src.entity.cLevelButton;
import src.entity.cTree;
import src.grid.cGrid;
import src.scenes.cGame;
import src.scenes.cMenu;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

@RunWith(RobolectricTestRunner.class)
public class OrnamentTasksTest
{
	/** J17: after level 9 the week's tasks are set up; on level 10 blocks of the week's colour count down the first one, saved on leaving. */
	@Test
	public void levelTenAdvancesTheFirstWeeklyTaskAndSavesIt() throws Exception
	{
		Device device = returningPlayer(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9, true));
		int[] week1 = Arrays.copyOf(cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS), 4);
		for(int t = 0; t < 4; t++) assertEquals(cOrnamentTaskData.getTotalTaskCount(1, t + 1), week1[t]);

		cGame game = playLevel10(device);
		cGrid grid = Play.get(game, "grid");
		int colour = cOrnamentTaskData.thisPtr.getTask1WorkingOn();
		for(int m = 0; m < 10 && cOrnamentTaskData.thisPtr.getTaskCountLeft(1, 1) == week1[0]; m++)
		{
			int[] swap = findSwap(grid, colour, false);
			swap(device, swap != null ? swap : findSwap(grid, -1, false));
		}
		int left = cOrnamentTaskData.thisPtr.getTaskCountLeft(1, 1);
		assertTrue(left < week1[0]);
		for(int t = 2; t <= 4; t++) assertEquals(week1[t - 1], cOrnamentTaskData.thisPtr.getTaskCountLeft(1, t));

		device.key(KeyEvent.KEYCODE_BACK);
		Group pause = Play.get(game, "pauseDlg");
		assertTrue(pause.hasParent());
		Play.tap(device, pause.findActor("btnInstantHome"));
		Play.menu(device);
		assertEquals(left, cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS)[0]);
	}

	/** A week whose first three tasks are done and whose fourth needs one more chocolate: breaking it gives the week's ornament. */
	@Test
	public void finishingTheFourthTaskGivesTheOrnament() throws Exception
	{
		Device device = returningPlayer(() -> weekTwoWithThreeTasksDone(1));
		cGame game = playLevel10(device);
		cGrid grid = Play.get(game, "grid");
		swap(device, findSwap(grid, -1, true));
		assertEquals(0, cOrnamentTaskData.thisPtr.getTaskCountLeft(2, 4));

		Group reward = Play.get(game, "collectionRewardDialog");
		assertTrue(device.runUntil(reward::hasParent, 15 * 30));
		assertTrue(cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED)[1]);
		assertFalse(cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED)[0]);
		Play.tap(device, reward.findActor("btnCloseCollectionReward"));
		device.advance(0.5f);
		assertFalse(reward.hasParent());
	}

	/** A level lost after the third task is done leaves it done, so the fourth stays open. */
	@Test
	public void losingALevelKeepsAFinishedThirdTask() throws Exception
	{
		// The time tip, which would stop the clock, has been seen.
		Device device = returningPlayer(() -> {
			cPlayerData.setBoolean(cPlayerData.TIME_TIP, true);
			weekTwoWithThreeTasksDone(40);
		});
		cGame game = playLevel10(device);
		Actor over = Play.get(game, "gameOverDlg");
		assertTrue(device.runUntil(over::hasParent, 200 * 30));
		assertEquals(0, cOrnamentTaskData.thisPtr.getTaskCountLeft(2, 3));
	}

	/**
	 * J13, J17: level 9 is won, with the hammer, and its ornament introduction leads through the
	 * menu's tree to level 10, where the tap-the-tree hint shows, then fades out; a replay of
	 * level 10 doesn't show it again.
	 */
	@Test
	public void treeHintShowsOnceOnTheLevelAfterTheOrnamentIntroduction() throws Exception
	{
		Device device = returningPlayer(() -> {
			cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 8);
			cPlayerData.setBoolean(cPlayerData.TIME_TIP, true);
			cPlayerData.setInteger(cPlayerData.HAMMERS, 100, true);
		});
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		Play.tap(device, levels.get(8));
		cGame game = Play.reach(device, cGame.class);
		cBlock[][] blocks = Play.get(Play.get(game, "grid"), "blocks");
		fswAtlasImage[][] chocolates = Play.get(Play.get(game, "grid"), "chocolates");
		Group intro = Play.get(game, "ornamentEnabledDlg");
		for(int hits = 0; hits < 150 && !intro.hasParent(); hits++)
		{
			device.advance(1f);
			int[] cell = chocolateBlock(blocks, chocolates);
			if(cell == null) continue;
			Play.tap(device, (Actor)Play.get(game, "pupHammer"));
			// The board takes a second tap within 0.3 s of the wall clock for a double tap.
			Thread.sleep(350);
			Vector2 p = Play.cell(cell[0], cell[1]);
			device.tap(p.x, p.y);
		}
		assertTrue(intro.hasParent());
		assertEquals(9, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));

		Play.tap(device, intro.findActor("btnCheckOrnamentsOut"));
		cMenu menu = Play.menu(device);
		Play.tap(device, "btnTreeInfoContinue");
		device.advance(0.5f);
		Play.tap(device, ((cTree)Play.get(menu, "tree")).imgTree);
		Play.reach(device, cTreeCollection.class);
		device.key(KeyEvent.KEYCODE_BACK);
		game = playLevel10(device);
		Group hint = Play.get(game, "treeTipGroup");
		assertTrue(hint.hasParent());
		device.advance(1.6f);
		assertEquals(1f, hint.getColor().a, 0.01f);
		device.advance(9f);
		assertFalse(hint.hasParent());

		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		Play.tap(device, ((Group)Play.get(game, "pauseDlg")).findActor("btnAgain"));
		game = Play.reach(device, cGame.class);
		assertEquals(10, cGame.level);
		assertNull(Play.get(game, "treeTipGroup"));
	}

	/**
	 * A player who has played before: a first start saves the defaults, play changes the saved
	 * values, then the app starts again and shows the menu.
	 */
	private static Device returningPlayer(Runnable play)
	{
		Play.menu(Device.start());
		play.run();
		Device device = Device.start();
		Play.menu(device);
		return device;
	}

	/** Week 2 is on, with its first three tasks done and the given count left on the fourth. */
	private static void weekTwoWithThreeTasksDone(int fourthLeft)
	{
		cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
		cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS, false);
		cPlayerData.setInteger(cPlayerData.ORNAMENT_CURRENT_WEEK, 2);
		int[] progress = new int[208];
		Arrays.fill(progress, 40);
		progress[4] = progress[5] = progress[6] = 0;
		progress[7] = fourthLeft;
		cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, progress, true);
	}

	private static cGame playLevel10(Device device)
	{
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		Play.tap(device, levels.get(9));
		cGame game = Play.reach(device, cGame.class);
		assertEquals(10, cGame.level);
		return game;
	}

	/** Drags one block onto its neighbour and lets the board settle. */
	private static void swap(Device device, int[] s)
	{
		Play.swipe(device, s[0], s[1], s[2] - s[0], s[3] - s[1]);
		device.advance(0.5f);
		cGrid grid = Play.get(cScene.thisPtr, "grid");
		device.runUntil(() -> Play.settled(grid), 300);
	}

	/** The first cell with chocolate under a block that is there. */
	private static int[] chocolateBlock(cBlock[][] blocks, fswAtlasImage[][] chocolates)
	{
		for(int x = 0; x < blocks.length; x++)
			for(int y = 0; y < blocks[0].length; y++)
				if(chocolates[x][y] != null && blocks[x][y].isAlive()) return new int[] { x, y };
		return null;
	}

	/**
	 * Neighbours whose swap lines up three or more: of the given colour (any when negative), and
	 * with choc, over at least one chocolate cell.
	 */
	private static int[] findSwap(cGrid grid, int colour, boolean choc)
	{
		cBlock[][] blocks = Play.get(grid, "blocks");
		fswAtlasImage[][] chocolates = Play.get(grid, "chocolates");
		int w = blocks.length, h = blocks[0].length;
		int[][] c = new int[w][h];
		for(int x = 0; x < w; x++)
			for(int y = 0; y < h; y++)
				c[x][y] = blocks[x][y].isAlive() && !blocks[x][y].isVoid() && !blocks[x][y].isPowerup() ? blocks[x][y].getBlockColor() : -1;
		for(int x = 0; x < w; x++)
			for(int y = 0; y < h; y++)
				for(int d = 0; d < 2; d++)
				{
					int x2 = x + d, y2 = y + 1 - d;
					if(x2 >= w || y2 >= h || c[x][y] < 0 || c[x2][y2] < 0 || !blocks[x][y].isMoveable() || !blocks[x2][y2].isMoveable()) continue;
					int t = c[x][y]; c[x][y] = c[x2][y2]; c[x2][y2] = t;
					boolean lined = lines(c, chocolates, x, y, colour, choc) || lines(c, chocolates, x2, y2, colour, choc);
					t = c[x][y]; c[x][y] = c[x2][y2]; c[x2][y2] = t;
					if(lined) return new int[] { x, y, x2, y2 };
				}
		return null;
	}

	private static boolean lines(int[][] c, fswAtlasImage[][] chocolates, int x, int y, int colour, boolean choc)
	{
		int col = c[x][y];
		if(col < 0 || (colour >= 0 && col != colour)) return false;
		for(int d = 0; d < 2; d++)
		{
			int dx = d, dy = 1 - d, a = 0, b = 0;
			while(x - (a + 1) * dx >= 0 && y - (a + 1) * dy >= 0 && c[x - (a + 1) * dx][y - (a + 1) * dy] == col) a++;
			while(x + (b + 1) * dx < c.length && y + (b + 1) * dy < c[0].length && c[x + (b + 1) * dx][y + (b + 1) * dy] == col) b++;
			if(a + b + 1 < 3) continue;
			if(!choc) return true;
			for(int i = -a; i <= b; i++) if(chocolates[x + i * dx][y + i * dy] != null) return true;
		}
		return false;
	}
}
