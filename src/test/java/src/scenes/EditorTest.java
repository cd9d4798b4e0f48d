/*
 * Starts the app under Robolectric with the static debug flag on or off and checks the menu's
 * per-level edit buttons and the editor they open. The editor test drives it through host Device
 * keys, taps and right clicks, then reads its grid's level chunk to see which cells changed and
 * the last log line tagged printLayout. Because the flag is static it outlives a test, so the
 * After method clears it.
 */
package src.scenes;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import fsw.gfx.fswButton;
import fsw.gfx.fswGameBatch;
import fsw.input.fswMouse;
import host.Device;
import host.Play;
import src.entity.cBlock;
import src.entity.cLevelChunk;
import src.grid.cGrid;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	@After
	public void leaveDebugMode()
	{
		cMain.bDebugMode = false;
	}

	/** J30: debug mode's edit button opens cEditor; UP/DOWN pick the brush, clicks paint and void cells, S logs the layout. */
	@Test
	public void editButtonOpensEditorThatPaintsVoidsAndPrintsLayout()
	{
		cMain.bDebugMode = true;
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Array<fswButton> edits = Play.get(menu, "editButtons");
		// Debug mode gives one edit button per level of the parser.
		assertEquals(cMain.thisPtr.getLevelParser().getMaxLevel(), edits.size);
		// Counted before the editor opens so the count after returning home shows its shaders were
		// freed.
		int shaders = ShaderProgram.getNumManagedShaderPrograms();
		// Buttons are zero-based: button 1 opens level 2.
		Play.tap(device, edits.get(1));
		cEditor editor = Play.reach(device, cEditor.class);
		assertEquals(2, cEditor.level);

		device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(10, editor.brushId);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, editor.brushId);

		cGrid grid = Play.get(editor, "grid");
		cLevelChunk chunk = Play.get(grid, "levelData");
		// Both cells start off different from their expected values, so the later asserts prove
		// the clicks changed them.
		assertNotEquals(2, chunk.matrix[0][0]);
		assertNotEquals(0, chunk.matrix[1][0]);
		float[] p = cell(device, grid, 0, 0);
		device.tap(p[0], p[1]);
		p = cell(device, grid, 1, 0);
		// A left tap paints with the current brush (2) and a right click voids the cell to 0.
		device.rightClick(p[0], p[1]);
		assertEquals(2, chunk.matrix[0][0]);
		assertEquals(0, chunk.matrix[1][0]);

		device.key(KeyEvent.KEYCODE_S);
		// Only the newest printLayout entry counts; get() throws if S logged none.
		String layout = ShadowLog.getLogs().stream().filter(l -> l.tag.equals("printLayout")).reduce((a, b) -> b).get().msg;
		assertTrue(layout, layout.startsWith("\"[2, 0, "));
		// One text line per grid row.
		assertEquals(chunk.height, layout.split("\n").length);

		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(editor.pauseDlg.hasParent());
		Play.tap(device, editor.pauseDlg.findActor("btnInstantHome"));
		Play.menu(device);
		// The editor frees the shaders that it drew with.
		assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
	}

	/** Out of debug mode, as players run it, the menu has no edit buttons. */
	@Test
	public void noEditButtonsOutOfDebugMode()
	{
		Device device = Device.start();
		Array<fswButton> edits = Play.get(Play.menu(device), "editButtons");
		assertEquals(0, edits.size);
	}

	/** The screen pixel (y from the top) at the centre of a grid cell, through the grid's camera. */
	private static float[] cell(Device device, cGrid grid, int x, int y)
	{
		cBlock[][] blocks = Play.get(grid, "blocks");
		Rectangle r = blocks[x][y].getBounds();
		fswGameBatch b = fswMouse.thisPtr.unprojectBatch;
		// The camera's projection counts y from the bottom, so the return flips it against the
		// screen height.
		Vector3 v = b.camera.project(new Vector3(r.x + r.width / 2, r.y + r.height / 2, 0), b.viewport.getScreenX(), b.viewport.getScreenY(), b.viewport.getScreenWidth(), b.viewport.getScreenHeight());
		return new float[] { v.x, device.height() - v.y };
	}
}
