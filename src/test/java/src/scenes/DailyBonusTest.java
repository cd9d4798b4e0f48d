package src.scenes;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import air.com.fgl.charstudio.christmassweeper2.cMain;
import fsw.gfx.fswButton;
import host.Device;
import host.Play;
import src.data.cPlayerData;
import src.entity.cLevelButton;

@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest
{
	private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

	/** J15: a level-8 player back the day after day 2's bonus is offered day 3, and collecting adds it. */
	@Test
	public void nextDayOffersTodaysRewardAndCollectingAddsIt() throws Exception
	{
		Device device = returningPlayer(TODAY - 1, 2);
		cMenu menu = Play.menu(device);
		Actor dlg = Play.get(menu, "dailyDlg");
		assertTrue(dlg.hasParent());
		fswButton day3 = menu.findCreatedObject("btnDay3");
		assertFalse(day3.isDisabled());
		assertEquals(cMain.iLauncherPtr.getString("collect"), day3.getText().toString());
		assertTrue(((fswButton)menu.findCreatedObject("btnDay2")).isDisabled());
		assertTrue(((fswButton)menu.findCreatedObject("btnDay4")).isDisabled());

		Play.tap(device, day3);
		device.advance(0.5f);
		assertFalse(dlg.hasParent());
		assertEquals(3, cPlayerData.getInteger(cPlayerData.BOMBS));
		assertEquals(3, cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		assertEquals(3, cPlayerData.getInteger(cPlayerData.PRESENTS));
		assertEquals(2, cPlayerData.getInteger(cPlayerData.HOURGLASSES));
		assertEquals(3, cPlayerData.getInteger(cPlayerData.BONUS_DAY));
		assertEquals(TODAY, cPlayerData.getInteger(cPlayerData.LAST_BONUS_DAY));
	}

	/** A bonus that falls due while a level is played shows on the menu that home leads to, and collecting it pays. */
	@Test
	public void bonusDueDuringALevelShowsOnTheMenuReachedThroughHome() throws Exception
	{
		Device device = returningPlayer(TODAY, 2);
		Array<cLevelButton> levels = Play.get(Play.menu(device), "btnLevels");
		Play.tap(device, levels.get(8));
		cGame game = Play.reach(device, cGame.class);
		cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, TODAY - 1, true);

		device.key(KeyEvent.KEYCODE_BACK);
		Play.tap(device, ((Group)Play.get(game, "pauseDlg")).findActor("btnInstantHome"));
		cMenu menu = Play.menu(device);
		Actor dlg = Play.get(menu, "dailyDlg");
		assertTrue(dlg.hasParent());
		device.advance(0.5f);
		Play.tap(device, "btnDay3");
		device.advance(0.5f);
		assertFalse(dlg.hasParent());
		assertEquals(3, cPlayerData.getInteger(cPlayerData.BOMBS));
		assertEquals(3, cPlayerData.getInteger(cPlayerData.BONUS_DAY));
	}

	/** The streak: day 7 is followed by day 1, a missed day starts again at day 1, and a second start the same day offers nothing. */
	@Test
	public void streakWrapsAfterDaySevenRestartsAfterAMissedDayAndPaysOncePerDay() throws Exception
	{
		Device device = returningPlayer(TODAY - 1, 7);
		assertFalse(((fswButton)Play.menu(device).findCreatedObject("btnDay1")).isDisabled());

		cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, TODAY - 2);
		cPlayerData.setInteger(cPlayerData.BONUS_DAY, 4, true);
		device = Device.start();
		cMenu menu = Play.menu(device);
		assertFalse(((fswButton)menu.findCreatedObject("btnDay1")).isDisabled());
		Play.tap(device, "btnDay1");
		assertEquals(3, cPlayerData.getInteger(cPlayerData.BOMBS));

		device = Device.start();
		Actor dlg = Play.get(Play.menu(device), "dailyDlg");
		assertTrue(dlg == null || !dlg.hasParent());
		assertEquals(1, cPlayerData.getInteger(cPlayerData.BONUS_DAY));
	}

	/**
	 * A player who has played before: a first start saves the defaults, the player reaches level 8
	 * and collects a bonus on the given day, then the app starts again.
	 */
	private static Device returningPlayer(int lastBonusDay, int bonusDay)
	{
		Play.menu(Device.start());
		cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 8);
		cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, lastBonusDay);
		cPlayerData.setInteger(cPlayerData.BONUS_DAY, bonusDay, true);
		return Device.start();
	}
}
