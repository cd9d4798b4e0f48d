/*
 * Starts the app to the menu and checks that its Spriter animations run and that its sounds load
 * and the menu music plays.
 */
package src.scenes;

import static org.junit.Assert.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Player;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import fsw.sound.fswSound;
import host.Device;
import host.Play;
import src.entity.cAnimation;

@RunWith(RobolectricTestRunner.class)
public class MenuShowTest
{
	/** J28: the menu's Spriter animations play, and the snowman switches between its animations. */
	@Test
	public void menuAnimationsPlayAndSwitch()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		// The Spriter Player sits in each menu actor's anim field and is read through Play.get.
		Player snowman = Play.get(Play.get(menu, "snowman"), "anim");
		Player tree = Play.get(Play.get(menu, "tree1"), "anim");
		int treeTime = tree.getTime();
		Set<String> played = new HashSet<String>();
		// Stops once the snowman has shown two animation names, or after 1200 frames so a stuck
		// snowman fails instead of looping forever.
		for(int i = 0; i < 1200 && played.size() < 2; i++)
		{
			device.frame();
			played.add(snowman.getAnimation().name);
		}
		// A changed time shows the tree's animation advanced.
		assertNotEquals(treeTime, tree.getTime());
		assertTrue(played.toString(), played.size() >= 2);
		for(String name : new String[] { "reindeer", "house1" })
		{
			cAnimation animation = Play.get(menu, name);
			assertTrue(name, animation.getWidth() > 0);
		}
	}

	/** J29: every sound and both musics load, and the menu music plays. */
	@Test
	public void soundsLoadAndMenuMusicPlays()
	{
		Device device = Device.start();
		Play.menu(device);
		device.frames(5);
		AssetManager assets = cMain.thisPtr.getAssetManager();
		Array<String> names = Play.get(fswSound.thisPtr, "originalNames");
		// The sound list names 31 effects, each expected under sfx/ as an mp3.
		assertEquals(31, names.size);
		for(String name : names) assertTrue(name, assets.isLoaded("sfx/" + name + ".mp3"));
		assertTrue(assets.get("sfx/MusicMenu.mp3", Music.class).isPlaying());
		assertFalse(assets.get("sfx/MusicGamePlay.mp3", Music.class).isPlaying());
	}
}
