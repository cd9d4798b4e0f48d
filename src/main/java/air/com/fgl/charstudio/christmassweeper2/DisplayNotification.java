package air.com.fgl.charstudio.christmassweeper2;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

/**
 * Runs on the notifications Handler thread. Keep ids other than -1, because cancelNotification
 * treats -1 as all.
 */
public class DisplayNotification implements Runnable
{
	public DisplayNotification(int messageId, String messageTitle, String messageText, Context context, Handler mHandler)
	{
	}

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
	}

	public void kill()
	{
	}
	
	private void makeNotification(Context context)
	{
	}

	@Override
	public void run()
	{ 
	}
}
