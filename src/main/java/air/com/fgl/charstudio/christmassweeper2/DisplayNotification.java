/*
 * A Runnable that posts one local notification when its handler runs it. kill() cancels it whether
 * it is still pending or already shown. run() checks two flags: bCancel for this notification
 * only, and the static bKill shared by all of them, which the activity sets on destroy. A static
 * counter gives each shown notification an increasing badge number. On Android O and later, the
 * channel is created before the notification is built.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

public class DisplayNotification implements Runnable
{
	public DisplayNotification(int messageId, String messageTitle, String messageText, Context context, Handler mHandler)
	{
		notificationId = messageId;
		title = messageTitle;
		message = messageText;
		mContext = context;
		handler = mHandler;
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static final String CHANNEL_ID = "notifications";

	public static int messageCount;
	NotificationManager mNotificationManager;
	Context mContext;
	private Handler handler;
	private String title;
	private String message;
	public int notificationId;
	public boolean bCancel;
	static public boolean bKill;

	private void createChannel()
	{
		// Called before every post. Creating a channel again with an existing id does not add a
		// second channel.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
		mNotificationManager.createNotificationChannel(channel);
	}

	// Drops it if still pending and takes it down if already shown.
	public void kill()
	{
		// The flag makes any later run() of this object return early, even if the callback was not
		// removed from the queue.
		bCancel = true;
		handler.removeCallbacks(this);
		mNotificationManager.cancel(notificationId);
	}
	
	private void makeNotification(Context context)
	{
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			createChannel();
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		// For example, the third notification shown since AndroidLauncher.onCreate reset the
		// counter carries number 3.
		messageCount++;
		builder.setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle(title)
			.setContentText(message)
			.setNumber(messageCount);
		// Posting again with the same notificationId replaces the earlier notification with that
		// id.
		mNotificationManager.notify(notificationId, builder.build());
	}

	@Override
	public void run()
	{ 
		if (bCancel || bKill)
		{
			return;
		}
		makeNotification(mContext);
	}
}
