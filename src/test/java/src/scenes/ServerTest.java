package src.scenes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.utils.Array;

import host.Device;
import host.GameServer;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;

/** J19 coupon codes and J20 error reports, through the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest
{
	private static final String[] POWERUPS = { cPlayerData.HAMMERS, cPlayerData.BOMBS, cPlayerData.CROSSBOMBS, cPlayerData.PRESENTS, cPlayerData.HOURGLASSES };

	/** The server answers on another thread: frames until the condition holds, within about 10 s of wall time. */
	private static void await(Device device, BooleanSupplier condition, String what)
	{
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			try { Thread.sleep(20); } catch(InterruptedException e) { throw new AssertionError(e); }
			device.frame();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Taps the hidden strip at the top centre of the menu and types the code into the prompt, then OK. */
	private static void enterCode(Device device, String code)
	{
		device.tap(device.width() / 2f, 10);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no code prompt", prompt);
		assertEquals("Enter Coupon Code", shadowOf(prompt).getTitle().toString());
		((EditText)shadowOf(prompt).getView()).setText(code);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		device.frame();
	}

	private static int[] powerups()
	{
		int[] counts = new int[POWERUPS.length];
		for(int i = 0; i < counts.length; i++) counts[i] = cPlayerData.getInteger(POWERUPS[i]);
		return counts;
	}

	/** J19, J25: a code the server knows adds its powerups and levels, marks no purchase, and reloads the menu. */
	@Test
	public void knownCodeAddsItsGrantAndReloadsMenu()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		int[] before = powerups();
		enterCode(device, "SNOW2");
		await(device, () -> cScene.thisPtr != menu && Play.sceneReady(cMenu.class), "no menu reload");
		int[] after = powerups();
		for(int i = 0; i < after.length; i++) assertEquals(POWERUPS[i], before[i] + 2 + i, after[i]);
		assertEquals(2, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));
		assertArrayEquals(new int[] { 3, 3 }, Arrays.copyOf(cPlayerData.getIntArray(cPlayerData.STARS), 2));
		assertFalse(cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE));
		Array<cLevelButton> levels = Play.get(cScene.thisPtr, "btnLevels");
		assertFalse(levels.get(2).isDisabled());
	}

	/** J19: the server answers ERROR to a code it doesn't know, and nothing changes. */
	@Test
	public void unknownCodeChangesNothing()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		int[] before = powerups();
		int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		enterCode(device, "NOSUCHCODE");
		await(device, () -> ShadowLog.getLogsForTag("event").stream().anyMatch(l -> l.msg.equals("ERROR")), "no ERROR reply");
		device.frames(15);
		assertSame(menu, cScene.thisPtr);
		assertArrayEquals(before, powerups());
		assertEquals(maxLevel, cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL));
	}

	/** J20: a damaged old AIR save makes loading throw; cMain catches it and the report reaches the server. */
	@Test
	public void caughtExceptionIsPostedToServer() throws Exception
	{
		GameServer.reports.clear();
		File dataDir = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
		Files.write(new File(dataDir, "broken.sol").toPath(), new byte[] { 0, (byte)0xBF, 0, 0 });
		Device device = Device.start();
		await(device, () -> !GameServer.reports.isEmpty(), "no report");
		assertTrue(GameServer.reports.get(0), GameServer.reports.get(0).contains("NullPointerException"));
		Play.menu(device);
	}
}
