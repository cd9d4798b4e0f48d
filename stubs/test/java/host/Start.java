// The start on this host: AndroidLauncher under Robolectric on the device stand-in.
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import src.scenes.cMenu;
import src.scenes.cScene;

/**
 * Launches the app, runs frames until the main menu shows (or -Dframes=N frames pass), and
 * prints the game's log as it goes. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		Device device = Device.start();
		int frames = Integer.getInteger("frames", 600);
		boolean menu = device.runUntil(() -> cScene.thisPtr instanceof cMenu && !cMain.thisPtr.isLoading() && !cMain.thisPtr.isTransitioning(), frames);
		System.out.println(menu ? "main menu shown; version " + cMain.versionText : "no main menu after " + frames + " frames");
		device.frames(Integer.getInteger("moreFrames", 30));
	}
}
