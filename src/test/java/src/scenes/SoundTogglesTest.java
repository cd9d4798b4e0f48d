package src.scenes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import fsw.gfx.fswButton;
import fsw.sound.fswSound;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;

@RunWith(RobolectricTestRunner.class)
public class SoundTogglesTest
{
	/** Whether the button shows that region of the scene's atlas. */
	private static void assertIcon(cScene scene, Actor button, String region)
	{
		TextureAtlas atlas = Play.get(scene, "gameAtlas");
		// assertSame checks identity, so the button's drawable must hold the very region object
		// that the atlas returns; the region name doubles as the failure message.
		assertSame(region, atlas.findRegion(region), ((TextureRegionDrawable)((fswButton)button).getButtonImage().getDrawable()).getRegion());
	}

	private static float musicVolume()
	{
		// Reads the music that is playing now from the singleton, so the value follows whatever
		// track the current scene has started.
		return ((Music)Play.get(fswSound.thisPtr, "currentMusic")).getVolume();
	}

	/** J14: the menu's and the pause dialog's toggles flip their icons, save the choice and set the volumes. */
	@Test
	public void togglesFlipIconsSaveAndSetVolumesInMenuAndPause()
	{
		Device device = Device.start();
		cMenu menu = Play.menu(device);
		Actor music = menu.findCreatedObject("btnMusicToggle"), sfx = menu.findCreatedObject("btnSfxToggle");
		assertIcon(menu, music, "music_on");
		assertTrue(musicVolume() > 0);

		Play.tap(device, music);
		Play.tap(device, sfx);
		assertIcon(menu, music, "music_off");
		assertIcon(menu, sfx, "sfx_off");
		assertFalse(cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED));
		assertFalse(cPlayerData.getBoolean(cPlayerData.SFX_ENABLED));
		assertEquals(0f, musicVolume(), 0f);
		assertEquals(0f, fswSound.sfxVolumeMult, 0f);
		// Back from the background the saved choice holds.
		device.pause();
		device.resume();
		assertEquals(0f, musicVolume(), 0f);
		assertEquals(0f, fswSound.sfxVolumeMult, 0f);

		// Both tips are marked seen so that the tap on level 1 leads straight into play.
		cPlayerData.setBoolean("tip1", true, true);
		cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
		Array<cLevelButton> levels = Play.get(menu, "btnLevels");
		Play.tap(device, levels.get(0));
		cGame game = Play.reach(device, cGame.class);
		// The muted choice carries over into the game scene's music.
		assertEquals(0f, musicVolume(), 0f);
		Play.tap(device, (Actor)Play.get(game, "btnHome"));
		Group pause = Play.get(game, "pauseDlg");
		// The toggles are looked up again in the pause dialog and replace the menu's actors in the
		// same variables.
		music = pause.findActor("btnMusicToggle");
		sfx = pause.findActor("btnSfxToggle");
		assertIcon(game, music, "music_off");
		assertIcon(game, sfx, "sfx_off");

		Play.tap(device, music);
		Play.tap(device, sfx);
		assertIcon(game, music, "music_on");
		assertIcon(game, sfx, "sfx_on");
		assertTrue(cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED));
		assertTrue(cPlayerData.getBoolean(cPlayerData.SFX_ENABLED));
		// Turning music back on restores 0.35 within 0.001, while the effects multiplier returns
		// to exactly 1.
		assertEquals(0.35f, musicVolume(), 0.001f);
		assertEquals(1f, fswSound.sfxVolumeMult, 0f);
	}
}
