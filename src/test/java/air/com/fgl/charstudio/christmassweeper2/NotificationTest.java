/*
 * Robolectric tests of the notifications scheduled when the app goes to the background. Each test
 * reaches the menu, pauses the device, then runs the notification handler thread's looper forward
 * eight days so that any scheduled posts fire. passTime finds that thread through Play.get's
 * reflective field lookup, and assertNotification checks the title, text and launcher icon of the
 * notification under one id.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.HandlerThread;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import host.Play;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	/** J21: going to the background schedules three notifications, shown with their texts when their time comes. */
	@Test
	public void pauseSchedulesThreeNotificationsShownWhenDue()
	{
		Device device = Device.start();
		Play.menu(device);
		device.pause();
		NotificationManager nm = notificationManager();
		// Nothing is posted at the moment of pausing; the posts are delayed.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Seven days, the longest of the three delays, plus one.
		passTime(Duration.ofDays(8));

		// The three posts use ids 100, 200 and 300. The third has fixed text, while the first two
		// take theirs from string resources.
		assertEquals(3, shadowOf(nm).getAllNotifications().size());
		assertNotification(nm, 100, "Christmas Crush", cMain.iLauncherPtr.getString("not1"));
		assertNotification(nm, 200, "Christmas Crush", cMain.iLauncherPtr.getString("not2"));
		assertNotification(nm, 300, "Christmas Crush Bonus", "Don't forget your daily bonus is waiting!");
	}

	/** J21: coming back before they are due cancels all three. */
	@Test
	public void resumeCancelsPendingNotifications()
	{
		Device device = Device.start();
		Play.menu(device);
		device.pause();
		// Resuming before any time passes must remove the pending posts, so the same eight days
		// then produce none.
		device.resume();

		passTime(Duration.ofDays(8));

		assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
	}

	private static NotificationManager notificationManager()
	{
		return (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the notifications thread's queue through the given time. */
	private static void passTime(Duration time)
	{
		HandlerThread thread = Play.get(cMain.thisPtr.fbInstantGames, "handlerThread");
		// idleFor advances the looper's clock and runs every message that has come due, which
		// fires the delayed posts without real waiting.
		shadowOf(thread.getLooper()).idleFor(time);
	}

	private static void assertNotification(NotificationManager nm, int id, String title, String text)
	{
		Notification n = shadowOf(nm).getNotification(id);
		assertNotNull("notification " + id, n);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
	}
}
