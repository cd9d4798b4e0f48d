/*
 * Implements the game's ifswFBInstantGames bridge. Most members return fixed values or do nothing.
 * Local notifications are the working part. createNotification lazily starts one "notifications"
 * HandlerThread, wraps each request in a DisplayNotification, records it in a static list and
 * posts it with a delay. cancelNotification kills matching entries and removes them from that
 * list. The list, thread and handler are static, so they are shared by every instance.
 * AndroidLauncher.gameActivity must already be set before getVersion or createNotification is
 * called.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import fsw.input.ifswMessageReceiver;
import fsw.utils.ifswFBInstantGames;

class AndroidLauncherFB implements ifswFBInstantGames
{
	public AndroidLauncherFB()
	{
		// The notification list and thread are static and outlive this object, so anything left
		// queued by an earlier instance is cancelled and its thread ended before they are replaced.
		if (displayNotifications != null)
		{
			cancelNotification(-1);
		}
		
		displayNotifications = new Array<DisplayNotification>();
		if (handlerThread != null) handlerThread.quit();
		handlerThread = null;
	}

	public String getVersion()
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = AndroidLauncher.gameActivity.getPackageManager().getPackageInfo(AndroidLauncher.gameActivity.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// For example, versionName "1.1.01" with versionCode 1000101 gives "1.1.01(1000101)".
		return packageInfo.versionName + "(" + packageInfo.versionCode + ")";

	}

	public void playSolo()
	{
		Gdx.app.log("playSolo", "called");
	}

	public void challengeFriends()
	{

	}

	public void checkLoginResult()
	{
	}

	public boolean isLoggedIn()
	{
		return false;
	}

	public void createShortcut()
	{

	}

	public void getScores(boolean friends, float x, float y, float width, float height)
	{

	}

	public String getPlayersScores()
	{
		// Three comma-separated copies of one fixed value.
		return "" + 29465 + "," + 29465 + "," + 29465;

	}

	public boolean submitScore(int score, String boardId, boolean friends)
	{
		// Reports success without sending the score anywhere.
		return true;

	}

	public String getScoreSubmitStatusString()
	{
		return "";
	}

	public void inviteFriends()
	{
	}

	public void logPurchase(String productId, double price, String currency)
	{

	}

	public void showInterstitialAd()
	{
	}

	public boolean isInterstitialReady()
	{
		return false;

	}
	
	public void showBannerAd()
	{
	}

	public boolean isBannerAdReady()
	{
		return false;
	}

	public void showRewardedAd(ifswMessageReceiver messageCallback)
	{

	}

	public boolean isRewardedAdReady()
	{
		return false;
	}

	public void logEvent(String event)
	{
	}

	public void setBool(String key, boolean value)
	{

	}

	public void setInt(String key, int value)
	{

	}

	public void logCustom(String json)
	{
	}

	public void logLevelStart(String level)
	{
	}

	public void logLevelEnd(String level)
	{
	}

	public void logInOut()
	{
	}

	public void logException(Exception e)
	{
	}

	public void showReview()
	{
	}

	public void toggleDebug()
	{
	}
	
	public void setString(String key, String value)
	{
	}

	public void setSdkConfiguration(String userID, String sdkKey, String sdkUrl)
	{
	}

	public void shareScore(int score, String scoreText)
	{
	}

	/**
	 * Holds each scheduled notification until it is cancelled. Entries stay in the list after they
	 * fire, so cancelling by id can still remove one that is already shown.
	 */
	private static Array<DisplayNotification> displayNotifications;
	/**
	 * Null means the next createNotification must start a new thread and handler.
	 */
	private static HandlerThread handlerThread;
	private static Handler mHandler;

	// An id of -1 cancels every pending notification
	public void cancelNotification(int notificationID)
	{
		// The list is shrunk in place. The i-- after removeIndex makes the entry that shifted into
		// slot i get checked next. For example, with ids [3,5,3] and an argument of 3, index 0 is
		// removed and 5 is checked next, then the second 3 is removed. Every duplicate id is
		// therefore cancelled.
		for (int i = 0; i < displayNotifications.size; i++)
		{
			DisplayNotification notification = displayNotifications.get(i);
			if (notification.notificationId == notificationID || (notificationID == -1))
			{
				Gdx.app.log("event", "Found and cancelling notificationId: " + notification.notificationId + " : " + notificationID);
				notification.kill();
				displayNotifications.removeIndex(i);
				i--;
			}
		}
	}

	@Override
	public void createNotification(int notificationID, String title, String message, int delay)
	{
		// The first call, or the first call after the constructor quit the old thread, starts the
		// thread. getLooper waits until the thread's looper exists, so the Handler is bound to it.
		if (handlerThread == null)
		{
			Gdx.app.log("event", "Preparing Handler.");
			handlerThread = new HandlerThread("notifications");
			handlerThread.start();
			Looper mLooper = handlerThread.getLooper();
			mHandler = new Handler(mLooper);
		}
		Gdx.app.log("event", "Handler: " + mHandler);

		Gdx.app.log("event", "Getting app context.");
		Context context = AndroidLauncher.gameActivity.getApplicationContext();

		Gdx.app.log("event", "about to post delayed.");
		try
		{
			DisplayNotification notification;
			// The notification is added to the list before it is posted, so it can be cancelled
			// while pending. The delay is in milliseconds. If construction throws, the exception
			// is logged and nothing is posted.
			notification = new DisplayNotification(notificationID, title, message, context, mHandler);
			displayNotifications.add(notification);
			mHandler.postDelayed(notification, delay);
		}
		catch (Exception e)
		{
			Gdx.app.log("event", "Caught exception: " + e.toString());
		}

		Gdx.app.log("event", "Looper.loop to be called!.");
	}
	
	public void requiresDataConsentOptIn(ifswMessageReceiver consentCB)
	{
		// Only onServiceOptInRequirement uses this callback. It always sends
		// enhance_show_gdpr_false, whatever flag it is given.
		this.consentCB = consentCB;
	}
	
	public void serviceTermsOptIn()
	{
	}
	
	public void serviceTermsOptOut()
	{
	}
	
	private ifswMessageReceiver rewardCB;
	/**
	 * Each reward outcome is sent to rewardCB as an enhance_message. A grant maps to success; a
	 * decline and an unavailable reward both map to failure.
	 */
	public void onRewardGranted(int rewardType, int rewardAmount)
	{
		rewardCB.message("enhance_message","enhance_reward_success");
	}
	
	public void onRewardDeclined()
	{
		rewardCB.message("enhance_message","enhance_reward_failure");
	}
	
	public void onRewardUnavailable()
	{
		rewardCB.message("enhance_message","enhance_reward_failure");
	}
	
	private ifswMessageReceiver consentCB;
	public void onServiceOptInRequirement(boolean isServiceOptInRequired)
	{
		consentCB.message("enhance_message","enhance_show_gdpr_false");
	}	
}
