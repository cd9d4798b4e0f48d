package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.*;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Array;

import host.Device;
import host.Play;
import src.entity.cLevelButton;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/** J1, J2: the loading screen, then the main menu with the version from the manifest. */
	@Test
	public void launchShowsLoadingThenMenuWithVersion()
	{
		Device device = Device.start();
		assertTrue(cMain.thisPtr.isLoading());
		assertEquals("1.1.01(1000101)", cMain.versionText);
		cMenu menu = Play.menu(device);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		assertEquals(cMain.thisPtr.getLevelParser().getMaxLevel(), levels.size);
		assertFalse(levels.get(0).isDisabled());
		assertTrue(levels.get(1).isDisabled());
	}

	/** J22: a text by name comes back formatted and upper-cased; an unknown name fails. */
	@Test
	public void textsComeByNameFormattedAndUpperCased()
	{
		Device.start();
		String text = cMain.iLauncherPtr.getString("task_header", 3);
		assertTrue(text, text.contains("3"));
		assertEquals(text.toUpperCase(), text);
		assertThrows(Resources.NotFoundException.class, () -> cMain.iLauncherPtr.getString("no_such_text"));
	}
}
