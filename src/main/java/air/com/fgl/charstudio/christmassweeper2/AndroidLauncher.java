/*
 * Android activity that starts the game. It builds cMain with an AndroidLauncherFB bridge and
 * gives it a purchase manager that reports no working store, then hands cMain to libGDX and sets
 * LauncherFunctions as the launcher helper. The static gameActivity field is what
 * AndroidLauncherFB and LauncherFunctions read to reach the package manager, resources and
 * application context. The static state in DisplayNotification is reset when the activity is
 * created and flagged when it is destroyed.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

public class AndroidLauncher extends AndroidApplication
{
	static public AndroidLauncher gameActivity;
	private Information info;
	private cMain main;
    private static final int STORAGE_REQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else is built, so the other classes in this document can reach the
		// activity.
		gameActivity = this;
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// getInformation returns this same object for every SKU.
		info = new Information("notValid","notValid","$0.00");
		main = new cMain(new AndroidLauncherFB(), null);
		// Stub store: no real purchases are available in this build
		main.purchaseManager = new PurchaseManager()
		{
			@Override
			public Information getInformation(String sku)
			{
				return info;
			}

			@Override
			public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation)
			{
				return;
			}

			@Override
			public void dispose()
			{
				return;
			}

			@Override
			public boolean installed()
			{
				// install() does nothing, so this manager never reports itself as installed.
				return false;
			}

			@Override
			public void purchase(String identifier)
			{
				return;				
			}

			@Override
			public void purchaseRestore()
			{
				return;	
			}

			@Override
			public String storeName()
			{
				return "nothing";
			}
		};
		
		initialize(main, config);
		
		cMain.iLauncherPtr = new LauncherFunctions();
		
		// These statics outlive an activity instance within the same process. Clearing bKill lets
		// this run's notifications show again after an earlier onDestroy set it. Resetting
		// messageCount makes badge numbers start again from 1.
		DisplayNotification.bKill = false;
		DisplayNotification.messageCount = 0;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		gameActivity = this;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Set before super.onDestroy. Notifications still queued on the handler thread then return
		// from run() without posting.
		DisplayNotification.bKill = true;
		super.onDestroy();
	} 
}
