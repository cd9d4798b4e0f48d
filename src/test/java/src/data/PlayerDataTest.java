package src.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import fsw.utils.fswSOLParser;

import host.Device;
import host.Play;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest
{
	/**
	 * J23: an old AIR save in local storage is imported at the first launch and only then; what
	 * the player changes is kept across a relaunch.
	 */
	@Test
	public void dataSurvivesRelaunchAndOldSaveIsImportedOnce() throws Exception
	{
		// Where an AIR build of the app kept its shared objects, under the app's data directory.
		File sol = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "Local Store/#SharedObjects/game.swf/save.sol");
		sol.getParentFile().mkdirs();
		Files.write(sol.toPath(), solFile(9, 1));

		Device device = Device.start();
		cMenu menu = Play.menu(device);
		assertEquals(9, cPlayerData.getInteger(cPlayerData.HAMMERS));
		assertEquals(1, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));
		// The old save knew fewer levels: the finished one keeps its stars, the next has none.
		int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
		assertEquals(3, stars[0]);
		assertEquals(0, stars[1]);
		assertTrue(cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE));
		Play.tap(device, "btnMusicToggle");
		assertFalse(cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED));
		device.finish();

		Files.write(sol.toPath(), solFile(5, 0));
		device = Device.start();
		Play.menu(device);
		assertEquals(9, cPlayerData.getInteger(cPlayerData.HAMMERS));
		assertEquals(1, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));
		assertFalse(cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED));
	}

	/** J24: a damaged count is repaired at launch; the menu's dialog shows it with +/- and Done. */
	@Test
	public void damagedSaveIsRepairedAndShown() throws Exception
	{
		Device device = Device.start();
		Play.menu(device);
		device.finish();
		prefs().edit().putString(cPlayerData.HAMMERS, "3x").putString(cPlayerData.ORNAMENT_CURRENT_WEEK, "2x").commit();

		device = Device.start();
		cMenu menu = Play.menu(device);
		assertEquals(3, prefs().getInt(cPlayerData.HAMMERS, -1));
		// The week is worked out again from the ornaments collected, none yet.
		assertEquals(1, prefs().getInt(cPlayerData.ORNAMENT_CURRENT_WEEK, -1));
		Dialog dlg = Play.get(menu, "corruptDlg");
		device.advance(0.5f);
		assertTrue(dlg.hasParent());
		Label count = menu.findCreatedObject("Hammer_corrupt");
		Play.tap(device, (Actor)dlg.findActor("btnAddHammer"));
		Play.tap(device, (Actor)dlg.findActor("btnAddHammer"));
		Play.tap(device, (Actor)dlg.findActor("btnSubHammer"));
		assertEquals("4", count.getText().toString());
		assertEquals(4, cPlayerData.getInteger(cPlayerData.HAMMERS));
		Play.tap(device, (Actor)dlg.findActor("btnDoneCorruptData"));
		device.advance(0.5f);
		assertFalse(dlg.hasParent());

		// A forced check keeps what the player has.
		cPlayerData.init(true);
		assertEquals(4, cPlayerData.getInteger(cPlayerData.HAMMERS));
	}

	/**
	 * An old save's other AMF3 values: a date, XML, a byte array, a negative integer, an
	 * anonymous object with dynamic members, two objects of one class and a second reference to
	 * the first; the key after them is still read.
	 */
	@Test
	public void oldSaveValuesOfEveryKindAreRead() throws Exception
	{
		ByteArrayOutputStream body = solBody();
		amfKey(body, "when");
		body.write(new byte[] { 0x08, 0x01, 0x42, 0x6D, 0x1A, (byte)0x94, (byte)0xA2, 0, 0, 0, 0 });
		amfKey(body, "xml");
		body.write(new byte[] { 0x0B, (4 << 1) | 1, '<', 'a', '/', '>', 0 });
		amfKey(body, "bytes");
		body.write(new byte[] { 0x0C, (2 << 1) | 1, 9, 8, 0 });
		amfKey(body, "neg");
		body.write(new byte[] { 0x04, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFB, 0 });
		amfKey(body, "anon");
		body.write(new byte[] { 0x0A, 0x0B, 0x01, 0x03, 'a', 0x04, 7, 0x01, 0 });
		amfKey(body, "p1");
		body.write(new byte[] { 0x0A, 0x13, 0x03, 'P', 0x03, 'n', 0x04, 1, 0 });
		amfKey(body, "p2");
		body.write(new byte[] { 0x0A, (1 << 2) | 1, 0x04, 2, 0 });
		amfKey(body, "same");
		body.write(new byte[] { 0x0A, 4 << 1, 0 });
		amfKey(body, cPlayerData.HAMMERS);
		body.write(new byte[] { 0x04, 6, 0 });

		Array values = new fswSOLParser().parseData(solFile(body));
		assertEquals(1.0E12, valueOf(values, "when"));
		assertEquals("<a/>", valueOf(values, "xml"));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[])valueOf(values, "bytes"));
		assertEquals(-5, valueOf(values, "neg"));
		assertEquals(Collections.singletonMap("a", 7), valueOf(values, "anon"));
		Object p1 = valueOf(values, "p1");
		assertEquals(Collections.singletonMap("n", 1), p1);
		assertEquals(Collections.singletonMap("n", 2), valueOf(values, "p2"));
		assertSame(p1, valueOf(values, "same"));
		assertEquals(6, valueOf(values, cPlayerData.HAMMERS));
	}

	/** What a parsed save holds under the key: the entry after it, as cPlayerData's import reads it. */
	private static Object valueOf(Array values, String key)
	{
		return values.get(values.indexOf(key, false) + 1);
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasMatch3Preferences", Context.MODE_PRIVATE);
	}

	/**
	 * A shared-object file as the AIR runtime writes it (AMF3): hammers, the last finished level
	 * with 3 stars on level 1, and a purchase made.
	 */
	private static byte[] solFile(int hammers, int maxDoneLevel) throws Exception
	{
		ByteArrayOutputStream body = solBody();
		amfKey(body, cPlayerData.HAMMERS);
		body.write(new byte[] { 0x04, (byte)hammers, 0 });
		amfKey(body, cPlayerData.MAX_DONE_LEVEL);
		body.write(new byte[] { 0x04, (byte)maxDoneLevel, 0 });
		amfKey(body, cPlayerData.STARS);
		body.write(new byte[] { 0x09, (2 << 1) | 1, 0x01, 0x04, 3, 0x04, 0, 0 });
		amfKey(body, cPlayerData.PURCHASE_MADE);
		body.write(new byte[] { 0x03, 0 });
		return solFile(body);
	}

	/** The header and root name of a shared-object file, before its values. */
	private static ByteArrayOutputStream solBody() throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("TCSO".getBytes());
		body.write(new byte[] { 0, 4, 0, 0, 0, 0 });
		body.write(new byte[] { 0, 4 });
		body.write("save".getBytes());
		body.write(new byte[] { 0, 0, 0, 3 });
		return body;
	}

	private static byte[] solFile(ByteArrayOutputStream body) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = body.size();
		out.write(new byte[] { 0x00, (byte)0xBF, (byte)(n >> 24), (byte)(n >> 16), (byte)(n >> 8), (byte)n });
		body.writeTo(out);
		return out.toByteArray();
	}

	private static void amfKey(ByteArrayOutputStream out, String key) throws Exception
	{
		out.write((key.length() << 1) | 1);
		out.write(key.getBytes());
	}
}
