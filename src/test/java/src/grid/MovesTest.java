package src.grid;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Array;

import fsw.gfx.fswAtlasImage;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cBlock;
import src.entity.cLevelButton;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class MovesTest
{
	/**
	 * Level 1 (7x7, chocolate under x 2-4 of rows 3 and 4) painted without a line; moving (4,2)
	 * down lines up 1,1,1 on row 3 over the chocolate, while (0,0) with (0,1) makes no line.
	 */
	private static final String[] BOARD_MATCH3 = {
		"0123012",
		"2301230",
		"0123112",
		"2311230",
		"0123012",
		"2301230",
		"0123012" };

	/**
	 * Moving (3,2) up lines up four 1s on row 1: x 1-4. Both boards are laid out so that what
	 * falls after the first clear makes no further line below row 0.
	 */
	private static final String[] BOARD_MATCH4 = {
		"0303312",
		"2110130",
		"0121012",
		"2301230",
		"0123012",
		"2301230",
		"0123012" };

	private Device device;
	private cGrid grid;
	private cBlock[][] blocks;
	private fswAtlasImage[][] chocolates;

	/** From the menu into level 1, its tutorial tip already seen, with the given hint delay saved. */
	private void playLevel1(int hintTime)
	{
		device = Device.start();
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		cPlayerData.setBoolean("tip1", true, true);
		cPlayerData.setInteger(cPlayerData.HINT_TIME, hintTime, true);
		Play.tap(device, levels.get(0));
		grid = Play.get(Play.reach(device, cGame.class), "grid");
		blocks = Play.get(grid, "blocks");
		chocolates = Play.get(grid, "chocolates");
		assertTrue(device.runUntil(() -> Play.settled(grid), 30));
	}

	/** Colours the blocks as the level's tip colours do (cGrid's constructor); row y of the board is string y. */
	private void paint(String[] board)
	{
		for(int x = 0; x < blocks.length; x++)
			for(int y = 0; y < blocks[x].length; y++) blocks[x][y].init(board[y].charAt(x) - '0', x, y, false);
	}

	/** Screen pixel (y from the top) of a cell's centre, through the grid's projection. */
	private float[] cell(int x, int y)
	{
		return new float[] { grid.getProjectedOffsetX() + (x + 0.5f) * grid.getProjectedBlockWidth(),
			device.height() - (grid.getProjectedOffsetY() - (y + 0.5f) * grid.getProjectedBlockHeight()) };
	}

	/** The game tells a double tap by the wall clock (0.3 s); a player's next gesture comes later than that. */
	private void later()
	{
		try { Thread.sleep(350); } catch(InterruptedException e) { throw new IllegalStateException(e); }
	}

	/** A quick flick from one cell's centre half a cell toward its neighbour. */
	private void flick(int x1, int y1, int x2, int y2)
	{
		later();
		float[] a = cell(x1, y1), b = cell(x2, y2);
		device.drag(a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, 3);
	}

	private void tap(int x, int y)
	{
		later();
		float[] a = cell(x, y);
		device.tap(a[0], a[1]);
	}

	private String colours()
	{
		StringBuilder s = new StringBuilder();
		for(int y = 0; y < blocks[0].length; y++)
		{
			for(int x = 0; x < blocks.length; x++) s.append(blocks[x][y].getBlockColor()).append(',');
			s.append('\n');
		}
		return s.toString();
	}

	/** J6: a flick down that lines up three clears them and the chocolate under them; blocks fall and new ones fade in. */
	@Test
	public void swapThatMatchesClearsAndRefills()
	{
		playLevel1(3);
		paint(BOARD_MATCH3);
		flick(4, 2, 4, 3);
		assertEquals(2, blocks[4][2].getBlockColor());
		assertEquals(1, blocks[4][3].getBlockColor());
		assertTrue(device.runUntil(() -> Play.settled(grid), 150));
		for(int x = 2; x <= 4; x++)
		{
			assertNull("chocolate at " + x + ",3", chocolates[x][3]);
			assertNotNull("chocolate at " + x + ",4", chocolates[x][4]);
		}
		// Row 3 holds what stood above it; row 0 is new, and shows.
		assertEquals("2,3,2", blocks[2][3].getBlockColor() + "," + blocks[3][3].getBlockColor() + "," + blocks[4][3].getBlockColor());
		for(int x = 0; x < blocks.length; x++) assertEquals(1f, blocks[x][0].getAlpha(), 0f);
	}

	/** J6: a swap that makes no line is played and then undone. */
	@Test
	public void swapWithoutMatchIsUndone()
	{
		playLevel1(3);
		paint(BOARD_MATCH3);
		String before = colours();
		flick(0, 0, 0, 1);
		assertEquals(2, blocks[0][0].getBlockColor());
		assertTrue(device.runUntil(() -> Play.settled(grid), 150));
		assertEquals(before, colours());
	}

	/** J6: a tap picks a block, which pulses; a tap on its neighbour swaps the two. */
	@Test
	public void tapThenTapSwaps()
	{
		playLevel1(3);
		paint(BOARD_MATCH3);
		tap(4, 2);
		device.frames(3);
		assertNotEquals(blocks[4][2].getBaseScale(), blocks[4][2].getSx(), 0.001f);
		tap(4, 3);
		assertEquals(2, blocks[4][2].getBlockColor());
		assertEquals(1, blocks[4][3].getBlockColor());
		assertTrue(device.runUntil(() -> Play.settled(grid), 150));
		assertNull(chocolates[3][3]);
	}

	/** J6: when the player idles, a hint pulses after the hint delay the player saved. */
	@Test
	public void idleHintFollowsSavedDelay()
	{
		playLevel1(5);
		device.advance(4f);
		assertFalse(Play.<Boolean>get(grid, "bShowingHint"));
		device.advance(1f);
		assertTrue(Play.<Boolean>get(grid, "bShowingHint"));
		device.frames(3);
		int pulsing = 0;
		for(cBlock[] column : blocks) for(cBlock b : column) if(b.getSx() != b.getBaseScale()) pulsing++;
		assertEquals(2, pulsing);
	}

	/** J7: four in a row leave a bomb; swapped down, it clears the 3x3 around it. */
	@Test
	public void matchOfFourMakesBombThatClears3x3()
	{
		playLevel1(3);
		paint(BOARD_MATCH4);
		flick(3, 2, 3, 1);
		assertTrue(device.runUntil(() -> Play.settled(grid), 150));
		assertEquals(8, blocks[3][1].getBlockColor());
		for(int x = 2; x <= 4; x++) assertNotNull(chocolates[x][3]);
		flick(3, 1, 3, 2);
		assertTrue(device.runUntil(() -> Play.settled(grid), 150));
		for(int x = 2; x <= 4; x++) assertNull("chocolate at " + x + ",3", chocolates[x][3]);
	}
}
