/*
 * The libGDX application listener that boots the game, runs a loading screen, owns the active
 * scene and relays commands to the platform bridge `fbInstantGames`. `create` queues the startup
 * atlas and skin for async loading. `render` pumps the loader each frame and calls `load()` once
 * the skin is ready; `load()` sets up input, player data and sounds, then opens the menu through
 * `initScene`. Scene changes go through `initScene`, which builds `newScene`; `updateTransition`
 * later swaps it in behind a fade. `iLauncherPtr` must be set before `create`, and the static
 * helpers reach the instance through `thisPtr`, which the constructor sets.
 */
package air.com.fgl.charstudio.christmassweeper2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.gfx.fswTransition;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.utils.fswString;
import fsw.utils.ifswFBInstantGames;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipParser;
import src.data.iLauncherFunctions;
import src.entity.cLevelParser;
import src.scenes.cEditor;
import src.scenes.cGame;
import src.scenes.cGameReload;
import src.scenes.cMenu;
import src.scenes.cMenuReload;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

public class cMain extends ApplicationAdapter implements ifswMessageReceiver
{
	public static boolean bDebugMode = false;
	public static void trace(String st){ Gdx.app.log("trace", st); }
	
	/**
	 * Replaced in `create` by the version string the bridge reports.
	 */
	public static String versionText = "vNS";  // NS for Not Set
	
	/**
	 * The game size always mirrors the client size; both pairs are set together in `create` and
	 * `resize`.
	 */
	public static int gameWidth;
	public static int gameHeight;
	public static int clientWidth;
	public static int clientHeight;
	/**
	 * Polled at the top of `render`; when set, the next frame requests a `Menu_Reload` scene and
	 * skips all drawing for that frame.
	 */
	public static boolean bReloadMain;
	public static boolean bDisableAppsFlyer;
	public static float langFontScale;  // Multipled to the font size to give translation fonts a slight boost when needed;
	
	private fswGameBatch batch;
	private fswStage stage;
	private InputMultiplexer input;
	/**
	 * `FadeIn` means the old scene is being covered while `newScene` gets ready, and `FadeOut`
	 * means the new scene is being revealed. Null until `load()` runs.
	 */
	private FadeState fadeState;
	/**
	 * `scene` is the live scene that is rendered and receives input. `newScene` holds a scene that
	 * has been created but not yet swapped in by `updateTransition`.
	 */
	private cScene scene, newScene;
	private fswTransition transition;

	/**
	 * The most recently requested scene type; `pause` reads it to decide whether to pause the
	 * scene.
	 */
	private GameState state;
	/**
	 * Draws the rotating dot spinner shown before the loading-bar textures are available.
	 */
	private ShapeRenderer loadSymbol;
	/**
	 * `degrees` is the spinner angle in radians, advanced by the raw frame time. `showTime` must
	 * reach 1 before the loading screen may finish.
	 */
	private float degrees, showTime;
	private AssetManager assets;
	private fswAtlasImage imgLoadFull, imgLoadEmpty, imgPebblePlay;
	private Skin interfaceSkin;
	private cLevelParser levelParser;
	private cTipParser tipParser;
	
	private SoundState soundState;	
	/**
	 * True once both startup assets are loaded; until then the spinner is drawn instead of the
	 * bar.
	 */
	private boolean bDisplayLoadBar;
	/**
	 * Set in `render` when back is pressed and cleared at the end of the same frame.
	 */
	private boolean bBackPressed;
	private boolean bShowPebblePlay;
	/**
	 * `bNeedToLoadMain` keeps `load()` to a single call. `bLoadingScene` routes `render` through
	 * the loading path while a scene is being prepared.
	 */
	private boolean bNeedToLoadMain, bLoadingScene;
	private fswGestureListener gestureListener;
	/**
	 * Must be assigned before `create`, which calls `getFlavor` and `setupLanguageXML` through it.
	 */
	public static iLauncherFunctions iLauncherPtr; // iLauncher Function Pointer
	public static boolean bInappSpecial;  // Set True if a special IapPack Should be Displayed
	public PurchaseManager purchaseManager;
    public ifswFBInstantGames fbInstantGames;
    /**
     * Published by the constructor so the static helpers below can reach the bridge and the
     * current scene.
     */
    public static cMain thisPtr;
	/**
	 * Once set, `render` returns immediately, so no frame touches the resources `dispose`
	 * releases.
	 */
	public static boolean bDisposing = false;
    public static boolean bPlayerDataIntegrityFailed = false;
    /**
     * Set before an ad is shown and cleared when a reward result arrives through `message`.
     */
    public static boolean bKeepSessionTime = false; // Set while an interstitial or rewarded ad is shown
    /**
     * Upper bound, in seconds, for `sessionTime`; reaching it means the snow globe is full.
     */
    private static float maxSessionLength = 1800.0f; // 30 minutes

	/**
	 * Build flavor names compared against `getFlavor()`; several features are skipped for
	 * `PLAYADES` and `PEBBLEPLAY`.
	 */
	public static String AMAZON = "amazon";
	public static String PEBBLEPLAY = "pebbleplay";
	public static String PLAYADES = "playades";
	public static String REGULAR = "regular"; // Everything else
	/**
	 * Scale of the current game size relative to a 1024×768 layout, recomputed in `resize`.
	 */
	public static float widthScale, heightScale;
	
	public enum GameState{ Game, Menu, Menu_Reload, Edit_Level, Tree_Collection, Game_Reload, }
	public enum FadeState{ FadeIn, FadeOut, FadeNone, }
	public enum SoundState{ GAME_SOUNDS, MENU_SOUNDS, NO_SOUNDS, }

	/**
	 * Stores the bridge and the purchase manager and publishes `thisPtr`. All other setup waits
	 * for `create`, which libGDX calls once the graphics context exists.
	 */
	public cMain(ifswFBInstantGames s, PurchaseManager p)
	{
		super();
		bDisposing = false;
		thisPtr = this;
		this.purchaseManager = p;
		this.fbInstantGames = s;

		langFontScale = 1.0f;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void create ()
	{   
		// With this flavor, the loading screen shows a logo splash on an orange background instead
		// of the loading bar.
		bShowPebblePlay = (getFlavor() == PEBBLEPLAY);
		imgPebblePlay = null;
		showTime = 0.0f;
		bDisposing = false;
		soundState = SoundState.NO_SOUNDS;

		// Session count
		Preferences prefs = Gdx.app.getPreferences("session_count");
		// Persistent launch counter, incremented on every `create`. A milestone event is logged
		// only in the launch where the count becomes exactly 5, 10 or 50.
		int iCount = prefs.getInteger("session_count", 0);

		iCount++; // increment the number

		if(iCount == 5 || iCount == 10 || iCount == 50){
			logEvent("opened_game_"+iCount);
		}

		// Save the new value
		prefs.putInteger("session_count", iCount);
		prefs.flush();

		// Only starts a network request; `bInappSpecial` may change later, whenever the response
		// callback runs.
		checkForInappsSpecial();
		maxSessionLength = 1800;  // default back to 30 minutes
		PurchaseSystem.setManager(purchaseManager);
		// Passes the current window size to the framework before anything is drawn.
		fswMain.setClientSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		bDisplayLoadBar = false;
		degrees = 0.0f;

		sessionTime = 0.0f;
		bKeepSessionTime = false;

		loadSymbol = new ShapeRenderer();
		loadSymbol.setAutoShapeType(true);

		// Shared sprite batch passed to every scene and to the transition.
		batch = new fswGameBatch(false);
		
		clientWidth = Gdx.graphics.getWidth();
		clientHeight = Gdx.graphics.getHeight();
		gameWidth = clientWidth;
		gameHeight = clientHeight;

		stage = new fswStage(new ScreenViewport());
		
		// On desktop, asset paths resolve against local files; other platforms use the
		// `AssetManager` default resolver.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop)
			assets = new AssetManager(new LocalFileHandleResolver());
		else
			assets = new AssetManager();
		
		imgLoadEmpty = null;
		imgLoadFull = null;
		
		// Both assets are only queued here. Actual loading happens through `assets.update` in
		// `render`, and `load()` waits for the skin.
		assets.load("load/load_textures.txt", TextureAtlas.class);  
		assets.load("interface/ccskin.json", Skin.class);
		bNeedToLoadMain = true;
		bLoadingScene = true;

		levelParser = new cLevelParser();
		versionText = fbInstantGames.getVersion();
		// Depends on `iLauncherPtr`, so the launcher must install it before libGDX calls `create`.
		iLauncherPtr.setupLanguageXML();

	}
	
	/**
	 * Runs once, in the frame where the skin finishes loading. It builds the transition, input
	 * chain, player data and sounds, then the first scene.
	 */
	private void load()
	{
		bNeedToLoadMain = false;
		scene = null;
		newScene = null;

		Gdx.app.setLogLevel(Application.LOG_INFO);

		interfaceSkin = assets.get("interface/ccskin.json");

		// The first scene starts in `FadeOut`, so `updateTransition` runs this 0.75 s transition
		// and then switches to `FadeNone`.
		fadeState = FadeState.FadeOut;
		transition = new fswTransition(0.75f, batch);
		transition.init(1f, 0f, 0.75f);

		Gdx.graphics.setResizable(true);

		// Gesture Control Stuff
		gestureListener = new fswGestureListener(batch.viewport);
		gestureListener.create();
		input = new InputMultiplexer();
		
		// The stage is added before the gesture detector, so UI actors get touch events first.
		// Each active scene is appended later by `initScene` or `updateTransition`.
		input.addProcessor(stage);
		input.addProcessor(gestureListener.getGestureDetector());
		Gdx.input.setInputProcessor(input);
		// Catching the back key stops the platform from handling it, so `render` can report it
		// through `wasBackPressed`.
		Gdx.input.setCatchKey(Keys.BACK, true);

		try
		{
			tipParser = new cTipParser();
	        //Preload Player Data
		    cPlayerData.init(false);
		    bPlayerDataIntegrityFailed = !cPlayerData.integrityCheck();
            cPlayerData.setupOrnaments();

		}
		catch(Exception e)
		{
		    cMenu.postErrorToServer(cMain.printStackTrace(e));
            thisPtr.fbInstantGames.logException(e);
		}
		
		// Runs after player data so the music and sound-effect flags can be read from it.
		setupSounds();
		 
		 // Created first scene.
		 initScene(GameState.Menu,false);
	}

    /**
     * Checks an ornament task array against a per-index bound table and returns the same array,
     * repaired in place. A null input is replaced by a fresh copy of the bounds. A wrong length is
     * reported and returned untouched. Otherwise an entry above its bound is lowered to the bound,
     * a negative entry becomes 0, and zero is left alone. For example, an entry 5 above its bound
     * becomes the bound, and -3 becomes 0. All bad entries go into one report tagged with `pass`.
     */
    public static int[] verifyOrnamentData(int[] data, String pass)
    {
        if(data == null)//if null, reset all of that data.
        {
            cMenu.postErrorToServer("Verify Ornament Task Data Failed, data is null. From Location: "+pass);

            // Holds the same values as the bound table below, so a null input is reset to the
            // maximum for every entry.
            data = new int[]
            {
                336,66,2,125,342,7,2,361,348,4,2,130,355,69,2,374,361,7,2,134,367,4,2,388,374,73,2,
                139,380,8,2,401,386,4,3,144,393,77,3,414,399,8,3,148,405,4,3,428,412,81,3,
                153,418,9,3,441,424,5,3,158,431,84,3,454,437,9,4,163,443,5,4,468,450,88,4,
                167,456,9,4,481,462,5,4,172,469,92,4,494,475,10,4,177,481,5,4,508,488,96,5,
                181,494,10,5,521,500,6,5,186,507,99,5,534,513,11,5,191,519,6,5,548,526,103,5,
                196,532,11,5,561,538,6,6,200,545,107,6,574,551,12,6,205,557,6,6,588,564,111,6,
                210,570,12,6,601,576,6,6,214,583,114,6,614,589,12,7,219,595,7,7,628,601,118,7,
                224,608,13,7,641,614,7,7,229,620,122,7,654,627,13,7,233,633,7,7,668,639,126,8,
                238,646,14,8,681,652,7,8,243,658,129,8,694
            };
        }

        int iTotalSize = 13 * 16; // 208 = Total Ornaments Data

        // A length mismatch is only reported; no entry is checked or clamped in that case.
        if(data.length != iTotalSize)
        {
            cMenu.postErrorToServer("Verify Ornament Task Data Failed, length not "+iTotalSize+": "+data.length+". From Location: "+pass);
        }
        else
        {
            // Upper bounds for each entry
            int[] correct = {
                    336,66,2,125,342,7,2,361,348,4,2,130,355,69,2,374,361,7,2,134,367,4,2,388,374,73,2,
                    139,380,8,2,401,386,4,3,144,393,77,3,414,399,8,3,148,405,4,3,428,412,81,3,
                    153,418,9,3,441,424,5,3,158,431,84,3,454,437,9,4,163,443,5,4,468,450,88,4,
                    167,456,9,4,481,462,5,4,172,469,92,4,494,475,10,4,177,481,5,4,508,488,96,5,
                    181,494,10,5,521,500,6,5,186,507,99,5,534,513,11,5,191,519,6,5,548,526,103,5,
                    196,532,11,5,561,538,6,6,200,545,107,6,574,551,12,6,205,557,6,6,588,564,111,6,
                    210,570,12,6,601,576,6,6,214,583,114,6,614,589,12,7,219,595,7,7,628,601,118,7,
                    224,608,13,7,641,614,7,7,229,620,122,7,654,627,13,7,233,633,7,7,668,639,126,8,
                    238,646,14,8,681,652,7,8,243,658,129,8,694
            };

            String sWrongData = "";

            boolean bIncorrectDataFound = false;

            for(int i = 0; i < iTotalSize; i++)
            {
                // Zero entries skip both branches and are never reported.
                if(data[i] > 0)
                {
                    if(data[i] > correct[i])
                    {
                        sWrongData += "["+i+"]="+data[i]+", ";
                        bIncorrectDataFound = true;
                        data[i] = correct[i];
                    }
                }
                else if(data[i] < 0)
                {
                    sWrongData += "["+i+"]="+data[i]+", ";
                    bIncorrectDataFound = true;
                    data[i] = 0;
                }

            }


            // One report per call, listing every repaired index and its original value.
            if(bIncorrectDataFound)
            {
                cMenu.postErrorToServer("Verify Ornament Task Data Failed, incorrect entries found: "+sWrongData+". From Location: "+pass);
            }

        }

        return data;
    }

	/**
	 * True from `initScene` until the loading path in `render` hands control to the new scene.
	 */
	public boolean isLoading(){ return this.bLoadingScene; }
	public Skin getSkin(){ return interfaceSkin; }
	public fswStage getStage(){ return stage; }
	public AssetManager getAssetManager(){ return assets; }
	public cLevelParser getLevelParser(){ return levelParser; }
	/**
	 * The flavor string comes from the launcher, so every flavor check depends on `iLauncherPtr`
	 * being set.
	 */
	public static String getFlavor() {
		return iLauncherPtr.getBuildFlavor(); //"pebbleplay" for pebble play build. "amazon" for amazon build. "regular" for non-special builds.
	}

	public static Boolean isFlavor(String flav){
		return getFlavor().equals(flav);
	}

	/**
	 * Ads are allowed for every flavor except `PLAYADES` and `PEBBLEPLAY`.
	 */
	public static Boolean canShowAds(){
    	return !getFlavor().equals(PLAYADES) && !getFlavor().equals(PEBBLEPLAY);
	}

	// Asks the web service whether a special in-app pack should be displayed
	private void checkForInappsSpecial(){

		// Pebble Play and Play ADes Don't Get Special Inapp web service calls
		if(getFlavor() != PLAYADES && getFlavor() != PEBBLEPLAY){

			// The flag is reset before the request, so until a reply arrives the special pack
			// stays hidden.
			bInappSpecial = false; // Set this value to the default until we know that inappSpecial is True

			Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
			httpRequest.setUrl("http://www.studio.example/christmascrush/inapp_special.php");

			// The listener runs asynchronously. Only a body of exactly "TRUE" enables the pack;
			// any other body, a failure or a cancellation leaves it false.
			Gdx.net.sendHttpRequest (httpRequest, new Net.HttpResponseListener() {
				public void handleHttpResponse(Net.HttpResponse httpResponse) {

					String sTemp = httpResponse.getResultAsString();

					if(sTemp.equals("TRUE"))
						bInappSpecial = true;
					else
						bInappSpecial = false;
				}

				public void failed(Throwable t) {
					bInappSpecial = false;  // Got a Failed response set to default

				}

				public void cancelled() {
					bInappSpecial = false;  // Got a cancelled set to default
				}


			});
		} // Pebble Get Special Inapp Webservice Call did Not Fire
		else
			bInappSpecial = false;

	}
	/**
	 * Each frame, `render` runs the loading path while `bLoadingScene` is set, and otherwise
	 * updates and draws the scene, stage and transition. Then it advances the session timer and
	 * clears the per-frame back flag.
	 */
	@Override
	public void render()
	{
		if(bDisposing) return;
		// reload of the main menu requested
		if(bReloadMain)
		{
			// This goes through `message`, which calls `initScene(Menu_Reload, false)`. The return
			// skips drawing for this frame.
			message("init_scene", GameState.Menu_Reload, false,"");
			bReloadMain = false;
			return;
		}

		// Backspace (`Keys.DEL`) counts as back too, so desktop builds can trigger the same
		// handling.
		if(Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.DEL)){
			bBackPressed = true;
		}


		if(bLoadingScene && bShowPebblePlay) // Change out background color to orange for the PebblePlay While loading happens
			{Gdx.gl.glClearColor(1.00f, 0.67f, 0.00f, 1f);}
		else
			{Gdx.gl.glClearColor(0.00f, 0.00f, 0.00f, 1f);}

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(bLoadingScene) 
		{
			// Load Main Menu Textures
			bDisplayLoadBar = (assets.isLoaded("load/load_textures.txt") && assets.isLoaded("interface/ccskin.json"));
			
			if(!bDisplayLoadBar)
			{
				loadSymbol.begin(ShapeType.Filled);
				loadSymbol.setColor(Color.WHITE);
				// Draws nine dots of radius 5 on a 60-pixel circle around the screen centre, 0.69
				// rad apart. They span 8 × 0.69 = 5.52 rad, which leaves a gap that rotates as
				// `degrees` grows.
				for(int i = 0; i < 9; i++)
				{
					loadSymbol.circle((clientWidth / 2) + (float) Math.cos(degrees + 0.69f * i) * 60f, (clientHeight / 2) + (float) Math.sin(degrees + 0.69f * i) * 60f, 5f);
				}
				loadSymbol.end();
				degrees += Gdx.graphics.getRawDeltaTime();
			}

			// The bar images are built once. The full bar is added to the stage but hidden, while
			// the empty bar is drawn directly with the batch.
			if(imgLoadFull == null && imgLoadEmpty == null && assets.isLoaded("load/load_textures.txt"))
			{
				TextureAtlas a = assets.get("load/load_textures.txt");
			
				imgLoadEmpty = new fswAtlasImage(a.findRegion("load_empty"), "load_empty");
				imgLoadFull = new fswAtlasImage(a.findRegion("load_full"), "load_full");
			
				imgLoadFull.setPosition((clientWidth / 2) - (imgLoadFull.getWidth() / 2), (clientHeight / 2) - (imgLoadFull.getHeight() / 2));
				imgLoadEmpty.setPosition((clientWidth / 2) - (imgLoadEmpty.getWidth() / 2), (clientHeight / 2) - (imgLoadEmpty.getHeight() / 2));
			
				stage.addActor(imgLoadFull);
				imgLoadFull.setVisible(false);
			}
			
			if(bShowPebblePlay && imgPebblePlay == null && assets.isLoaded("load/load_textures.txt"))
			{
				TextureAtlas a = assets.get("load/load_textures.txt");
				imgPebblePlay = new fswAtlasImage(a.findRegion("jplay_logo"), "jplay_logo");
				imgPebblePlay.centerOnPos(clientWidth / 2, clientHeight / 2);
			}
			
			// `load()` clears `bNeedToLoadMain`, so it runs only in the first frame the skin is
			// available.
			if(bNeedToLoadMain && assets.isLoaded("interface/ccskin.json"))
				load();
			
			// Advances loading for about 1 ms per frame, so the loading screen keeps animating.
			assets.update(1);
			
			if(bShowPebblePlay && imgPebblePlay != null)
			{
				batch.begin();
				imgPebblePlay.draw(batch, 1f);
				batch.end();
				
				// Grows at half the frame time, so the logo stays up for roughly two seconds
				// before `showTime` reaches 1.
				showTime += Gdx.graphics.getRawDeltaTime() * 0.5f;
			}
			else if(imgLoadFull != null && imgLoadEmpty != null && bDisplayLoadBar && imgLoadFull.getParent() != null)
			{
				batch.begin();
				imgLoadEmpty.draw(batch, 1f);
				batch.end();
				
				batch.begin();
				// The clip width is the load progress times the bar width. At progress 0.4 on a
				// 300-pixel bar, the left 120 pixels of the full bar show over the empty one.
				// `clipEnd` is called only when `clipBegin` succeeded.
				boolean c = imgLoadFull.clipBegin(imgLoadFull.getX(), imgLoadEmpty.getY(), assets.getProgress() * imgLoadFull.getWidth(), imgLoadFull.getHeight());
				imgLoadFull.setVisible(c);
				stage.draw();
				if(c)	imgLoadFull.clipEnd();
				batch.end();
				// The bar path needs no minimum display time, so it opens the gate at once.
				showTime = 1;
			}
			
			// Loading ends only when every queued asset is loaded, a scene exists and `showTime`
			// has reached 1. The stage is cleared to drop the loading images, and the pending
			// scene, or else the current one, finishes its creation.
			if(assets.getProgress() >= 1 && scene != null && showTime >= 1)
			{
				thisPtr.fbInstantGames.setString("load_progress", "complete");
				stage.clear();
				if(newScene != null) newScene.continueCreate();
				else scene.continueCreate();
				bLoadingScene = false;
			}
			else
				thisPtr.fbInstantGames.setString("load_progress", ""+assets.getProgress());
			
			// While the next scene loads, the current scene keeps rendering once it is ready, and
			// any running fade continues.
			if(scene != null)
			{
				if(scene.isReady())
				{
					batch.begin();
					renderScene(scene);
					batch.end();
					updateTransition();
				}
			}
		}
		else
		{
			// Normal frame order: the scene updates and draws in the batch, the stage draws over
			// it, the scene gets a post-stage hook, the fade overlay goes on top, and sounds
			// update last.
			batch.begin();
			renderScene(scene);
			batch.end();
			stage.update(Gdx.graphics.getRawDeltaTime());
			stage.draw();
			if (scene != null) scene.postStageRender();		
			updateTransition();	
			fswSound.updateStatic(Gdx.graphics.getRawDeltaTime());
		}    	

		// Update sessiontime
		float deltaTime = Gdx.graphics.getRawDeltaTime();

		// Clamping means a 5-second stall, such as a return from the background, adds only 1
		// second.
		if (deltaTime >= 1f) deltaTime = 1f; // clamp long frame gaps
		sessionTime += deltaTime;
		if(sessionTime >= maxSessionLength) sessionTime = maxSessionLength;

		// Cleared at the end of every frame, so `wasBackPressed` is true only during the frame in
		// which back went down.
		bBackPressed = false;
		if (fswSound.thisPtr != null) fswSound.thisPtr.doFinalFramePlay();

	}

	/**
	 * Fill is the session time over the maximum; for example, 900 s of 1800 s gives 0.5.
	 * `Math.min` keeps it at or below 1.
	 */
	public float getSnowGlobeFillPercent()
    {
        float fillPercent = cMain.thisPtr.getSessionTime() / maxSessionLength;

        return Math.min(fillPercent, 1.0f);
   	}

   	public boolean isSnowGlobeFull()
	{
		return getSnowGlobeFillPercent() >= 1;

	}

	/**
	 * Counts down the remaining seconds; 125.5 s left gives "02:05". Since `sessionTime` is capped
	 * at the maximum, the time reaches exactly 0, and the localized "tap_me" text is returned
	 * instead.
	 */
	public String getSnowGlobeTimeLeft()
	{
		float time = maxSessionLength - this.sessionTime;
		int min = (int) (time / 60);
		int sec = (int) (time % 60);
		if(time <= 0){
			return iLauncherPtr.getString("tap_me");
		}
		return String.format("%02d:%02d", min, sec);
		
	}

   	/**
   	 * Seconds accumulated in `render`. It is zeroed in `create`, by `resetSessionTime`, and in
   	 * `resume` after a long pause.
   	 */
   	private float sessionTime;
   	public float getSessionTime()
	{
		return sessionTime;
	}
   	public void resetSessionTime(){ sessionTime = 0.0f;}


	public boolean wasBackPressed(){ return bBackPressed; }

    /**
     * Null-safe, so frames before the first scene exists draw nothing.
     */
    private void renderScene(cScene s)
	{
		if(s != null)
		{
			s.update(Gdx.graphics.getRawDeltaTime());
			s.render();
		}
	}
	/**
	 * Draws the fade overlay while a fade is active. In `FadeIn`, it waits until the transition is
	 * complete and `newScene` is ready. Then it disposes the old scene, promotes the new one, adds
	 * it to input and starts a 0.5 s `FadeOut`. `FadeOut` becomes `FadeNone` once its transition
	 * completes.
	 */
	private void updateTransition()
	{
		if(isTransitioning()) 
		{
			batch.begin();
			transition.render();
			batch.end();
		}
		
		switch(fadeState) 
		{
			case FadeIn:
				if(transition.isComplete() && newScene != null && newScene.isReady()) 
				{
					if(scene != null) scene.dispose();
					scene = newScene;
					scene.finalizeCreate();
					input.addProcessor(scene);
					newScene = null;
					transition.init(1f, 0f, 0.5f);
					fadeState = FadeState.FadeOut;
				}
				break;

			case FadeOut:
				if(transition.isComplete()) 	fadeState = FadeState.FadeNone;
				break;
		}
	}

	public FadeState getTransitionState()
	{
		return this.fadeState;
	}
	public float getTransitionFadeIn()
	{
		return transition.getAlpha();
	}
	/**
	 * The size is read from `Gdx.graphics` rather than the arguments. At 1280×720, the scales are
	 * 1.25 and 0.9375. Null checks cover resizes that arrive before `load()` creates the scene, or
	 * while no scene is pending.
	 */
	@Override
	public void resize(int width, int height) 
	{
		clientWidth = Gdx.graphics.getWidth();
		clientHeight = Gdx.graphics.getHeight();

		fswMain.setClientSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		gameWidth = clientWidth;
		gameHeight = clientHeight;

		widthScale = gameWidth / (float)1024;
		heightScale = gameHeight / (float)768;

		if(batch != null) batch.resize(width, height);
		if(stage != null) stage.resize(width, height);
		if(scene != null) scene.resize(width, height);
		if(newScene != null) newScene.resize(width, height);
	}

	/**
	 * Dispatches string commands sent from scenes or the bridge. Unknown commands return null.
	 * Arguments are cast to fixed types, so the caller must pass them in the order each case
	 * expects.
	 */
	@Override
	public Object message(String msg, Object...args)
	{
		Object reply = null;
		
		switch(msg)
		{
			case "init_scene":
				// Expects a `GameState` and a boolean, matching the parameters of `initScene`.
				initScene((GameState) args[0], (boolean) args[1]);
				break;
		
			case "get_level_data":
				reply = levelParser.getLevelChunk((int) args[0]);
				break;

			case "get_tip_data":
				reply = tipParser.getTip((int) args[0]);
				break;
				
			case "get_max_level":
				reply = levelParser.getMaxLevel();
				break;            
				
			case "challenge_friends":
				thisPtr.fbInstantGames.challengeFriends();
				break;
				
			case "post_score":
				// Sends the raw score together with a comma-formatted copy for display.
				thisPtr.fbInstantGames.submitScore((int) args[0], fswString.addCommas((int) args[0]), (boolean) args[1]);
				break;
				
			case "get_scores":
				// Passes the stage viewport's on-screen rectangle so the bridge can place its
				// score display over the game area.
				thisPtr.fbInstantGames.getScores((boolean) args[0], stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
				break;
				
			case "invite_friend":
				thisPtr.fbInstantGames.inviteFriends();
				break;
				
			case "toggle_debug":
				thisPtr.fbInstantGames.toggleDebug();
				break;
				
				
			case "create_shortcut":
				thisPtr.fbInstantGames.createShortcut();
				break;				
				
			case "get_player_scores":
		    	reply = thisPtr.fbInstantGames.getPlayersScores();	
				break;

			case "get_score_submit_status_string":
				reply = thisPtr.fbInstantGames.getScoreSubmitStatusString();
				break;

			case "enhance_message":


				// handle messages returned from the Enhance SDK's callback
				String sMessage = (String)args[0];

				switch(sMessage){

					case("enhance_reward_success"):  // fired on successful offer completion

						// A reward result clears `bKeepSessionTime`, which was set when the ad was
						// shown.
						this.scene.onRewardGranted(0);
						bKeepSessionTime = false;

					break;

					case("enhance_reward_failure"):  // No reward was granted to player

						this.scene.onRewardDeclined();
						bKeepSessionTime = false;
					break;

					case("enhance_show_gdpr_true"):  // show gdpr popup is on the scene

						// These two cases forward the consent popup state to the current scene,
						// when one exists.
						if(scene != null) scene.showGDPR(true);


					break;
					case("enhance_show_gdpr_false"):  // Hide gdpr Popup Was Clicked

						if(scene != null) scene.showGDPR(false);
					break;

				} // end switch



				break;

			case "share_score":

				thisPtr.fbInstantGames.shareScore((int)args[0], fswString.addCommas((int)args[0]));
				break;
		}
		
		return reply;
	}

	/**
	 * Initializes a typeOf game scene (menu, game, etc.)~
	 * @param _State the scene to switch to
	 * @param bSkipMenuTexturesDispose : currently unused
	 */
	public void initScene(GameState _State, boolean bSkipMenuTexturesDispose)
	{
		// Switching back into loading mode makes `render` run the loading path. Removing the
		// current scene from input stops it from taking events during the switch.
		bLoadingScene = true;
		if (scene != null) input.removeProcessor(scene);
		state = _State;
		try
		{
			switch(state)
			{
				case Game:
					newScene = new cGame(stage, batch, interfaceSkin, this, input);
					break;
				case Menu:

					// Re-entering the menu from the menu sets a static flag on `cScene`, so the
					// menu textures are kept rather than disposed.
					cMenu.menu_textures_debug_string = ""; // reset this when going to the main menu
					if(scene != null && scene.getName().equals("cMenu")){
						cScene.bSkipMenuTexturesDispose = true;
					}

					newScene = new cMenu(stage, batch, interfaceSkin, this, input);
					break;
				case Menu_Reload:
					newScene = new cMenuReload(stage, batch, interfaceSkin, this, input);
					break;
                case Game_Reload:
                    newScene = new cGameReload(stage, batch, interfaceSkin, this, input);
                    break;
				case Edit_Level:
					newScene = new cEditor(stage, batch, interfaceSkin, this, input);
					break;
				case Tree_Collection:

					if(scene != null && scene.getName().equals("cTreeCollection")){
						cScene.bSkipMenuTexturesDispose = true;
					}
					newScene = new cTreeCollection(stage, batch, interfaceSkin, this, input);
					break;
			}
			// The new scene is created right away. If a scene is already current, a 0.5 s `FadeIn`
			// starts, and `updateTransition` performs the swap when it completes.
			newScene.create();
			if(scene != null)
			{
				transition.init(0f, 1f, 0.5f);
				fadeState = FadeState.FadeIn;
			}
		}
		catch(Exception e)
		{
		    cMenu.postErrorToServer(cMain.printStackTrace(e));
            thisPtr.fbInstantGames.logException(e);
		    // On failure the error is reported and the scene is left unchanged, with its input.
		    newScene = null;
		    bLoadingScene = false;
		    if (scene != null) input.addProcessor(scene);
		    return;
		}
		// With no current scene, as on first launch, the new scene takes over immediately, without
		// a fade.
		if(scene == null) 
		{
			input.addProcessor(newScene);
			scene = newScene;
			newScene = null;
		}
	}

	/**
	 * Renders the full stack trace as text so it can be posted as an error message.
	 */
	public static String printStackTrace(Exception e)
	{
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.toString();
	}
    
    /**
     * Skipped entirely for the `PLAYADES` and `PEBBLEPLAY` flavors. On Android and iOS the event
     * goes to both bridge logs; elsewhere only `logCustom` receives it.
     */
    public static void logEvent(String sMsg)
    {
		if(getFlavor().equals(PLAYADES) || getFlavor() == PEBBLEPLAY){
			return;
		}
    	if (cMain.isValidMobile()) thisPtr.fbInstantGames.logEvent(sMsg);
    	thisPtr.fbInstantGames.logCustom(sMsg);
    }
    
    /**
     * Reports false on any platform other than Android or iOS.
     */
    public static boolean isRewardedAdReady()
    {
    	if (cMain.isValidMobile())
    		return thisPtr.fbInstantGames.isRewardedAdReady();
    	return false;
    }
    
    public static boolean isInterstitialReady()
    {
    	if (cMain.isValidMobile())
    		return thisPtr.fbInstantGames.isInterstitialReady();
    	return false;
    } 
    
    /**
     * `bKeepSessionTime` is set only when an ad is actually requested on mobile.
     */
    public static void showInterstitialAd()
    {
    	if (cMain.isValidMobile()) {
    		bKeepSessionTime = true;
    		thisPtr.fbInstantGames.showInterstitialAd();
    	}
    }
    
    public static void showBannerAd() {
    }

    // Multiple input font size by langFontScale when laying out text labels to make them appear slightly larger
    public static float multFontScale(float fSize){
    	return fSize * langFontScale;
	}

	// Added for Enhance SDK replaces request consent
	public static void requiresDataConsentOptIn(){

		if (cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY)){
			cMain.thisPtr.message("enhance_message", "enhance_show_gdpr_false");  // The FALSE should close all of the gdpr pieces
		}
		else
			cMain.thisPtr.fbInstantGames.requiresDataConsentOptIn(cMain.thisPtr);
	}

    
    /**
     * The watch counter in player data is incremented and flushed when an ad is requested, not
     * when a reward is granted. A milestone event is logged when the count becomes exactly 10, 20
     * or 30.
     */
    public static void showRewardedAd(ifswMessageReceiver rec)
    {   
		bKeepSessionTime = true;
		thisPtr.fbInstantGames.showRewardedAd(cMain.thisPtr);
		// Count Rewarded Ads Watched
		int iCount = cPlayerData.getInteger(cPlayerData.REWARDED_ADS_WATCHED);
		iCount++;

		if(iCount == 10 || iCount == 20 || iCount == 30){
			logEvent("rewarded_ads_watched_"+iCount);
		}

		cPlayerData.setInteger(cPlayerData.REWARDED_ADS_WATCHED, iCount);
		cPlayerData.flush();
    }
    
    public static void serviceTermsOptIn()
    {
        thisPtr.fbInstantGames.serviceTermsOptIn();
    }
    
    /**
     * True only for Android and iOS; desktop and web builds return false.
     */
    public static boolean isValidMobile() {
    	if (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS)
    		return true;
    	return false;
    }
    public static boolean isOnIOS() {
    	return (Gdx.app.getType() == ApplicationType.iOS);
    }
	public void playClickSfx()
	{
	}
    public boolean isTransitioning() {   return fadeState != FadeState.FadeNone; }
	/**
	 * Reports progress to the bridge before and after setup. The array alternates a sound name
	 * with a second string, both passed as they are to `fswSound.init`.
	 */
	private void setupSounds()
	{
		thisPtr.fbInstantGames.setString("sound_state", "setupSounds Started");

        String[] saSounds = new String[]{
			"MusicMenu", 			"1",
			"MusicGamePlay", 		"1",
			"collect_ornament", 	"1",
			"backRemove1", 			"1",
			"BadMove", 				"1",
			"blockLand1",	 		"1",
			"ChangeTiles", 			"1",
			"ColorBomb1", 			"1",
			"LockBreaking1", 		"1",
			"LockBreaking2", 		"1",
			"Match1",		 		"1",
			"blockRemove", 			"1",
			"Bomb", 				"1",
			"PutBonus", 			"1",
			"Arrow",  				"1",
			"ReplaceBlocks", 		"1",
			"StarOn", 				"1",
			"StarOff", 				"1",
			"TimeBack", 			"1",
			"Hammer", 				"1",
			"Fail",					"1",
			"Win",					"1",
			"Buy",				    "1",
			"Click",		        "1",
			"star1",				"1",
			"star2",				"1",
			"star3",				"1",
			"shake_dialog",			"1",
			"swoosh1",				"1",
			"swoosh2", 				"1",
			"swoosh3", 				"1"
		 };

        // When player data is not ready, music and effects both default to enabled.
        boolean bMusicEnabled = false;
        boolean bSfxEnabled = false;
        if(cPlayerData.isReady()){
            bMusicEnabled = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
            bSfxEnabled = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
        }
        else{
            bMusicEnabled = true;
            bSfxEnabled = true;
        }

		// The multipliers are only 1 or 0, so they act as on/off switches.
		fswSound.musicVolumeMult = bMusicEnabled ? 1.0f : 0.0f;
		fswSound.sfxVolumeMult = bSfxEnabled ? 1.0f : 0.0f;
		
		fswSound.init(saSounds, getAssetManager());
		fswButton.setClickSfx("Click");
		thisPtr.fbInstantGames.setString("sound_state", "setupSounds Completed");		
    }

    public static float realYPos(float y) {
    	return y;
    }

	/**
	 * Pauses the game scene, schedules reminder notifications and mutes all audio. Notification
	 * 100 fires after 604,800,000 ms (7 days) and 200 after 86,400,000 ms (1 day). The pause time
	 * is saved so `resume` can measure the absence.
	 */
	@Override
	public void pause ()
	{
		if(state == GameState.Game) 
			scene.pause();
		
        thisPtr.fbInstantGames.createNotification(100, "Christmas Crush", iLauncherPtr.getString("not1"), 1000 * 60 * 60 * 24 * 7);
        thisPtr.fbInstantGames.createNotification(200, "Christmas Crush", iLauncherPtr.getString("not2"), 1000 * 60 * 60 * 24);
        // Setup Daily Bonus Notification
        Calendar calendar = Calendar.getInstance();

        if(cPlayerData.isReady()){
            long lNow = calendar.getTimeInMillis();
            cPlayerData.setLong(cPlayerData.PAUSE_TIME, lNow, true);
        }

        // Moves the calendar to the next local midnight. Paused at 21:00, midnight is 3 h away;
        // adding 12 h fires the bonus notification at noon the next day, 15 h later. The delay
        // stays below 36 h, which fits in an int of milliseconds.
        calendar.add(Calendar.DATE, 1);  // Add one extra day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int iDelay = (int)(calendar.getTimeInMillis() - System.currentTimeMillis());

        // Add 12 hours
        iDelay += 1000 * 60 * 60 * 12;

        thisPtr.fbInstantGames.createNotification(300, "Christmas Crush Bonus", "Don't forget your daily bonus is waiting!", iDelay);
        fswSound.stopMusicStatic("MusicGamePlay");
        fswSound.stopMusicStatic("MusicMenu");

		// Zeroing both multipliers and pushing them to the sound system silences everything, not
		// just the stopped music tracks.
		fswSound.sfxVolumeMult = fswSound.musicVolumeMult = 0f;
		fswSound.updateStatic(0f);
		fswSound.updateMusicVolumeStatic(0f);
	}

	/**
	 * Cancels the three notifications `pause` scheduled and measures the pause in seconds. When no
	 * pause time is stored, the current time is used, which gives 0.
	 */
	@Override
	public void resume ()
	{
        thisPtr.fbInstantGames.cancelNotification(100);
        thisPtr.fbInstantGames.cancelNotification(200);
        thisPtr.fbInstantGames.cancelNotification(300);

        boolean bTapMeEnabled = true;

        if(cPlayerData.isReady()){

            Calendar c = Calendar.getInstance(); // Current Time
            long lLastPause = cPlayerData.getLong(cPlayerData.PAUSE_TIME, c.getTimeInMillis()); // Time In Paused State, in ms
            long now = c.getTimeInMillis() / 1000; // Current time
            long lTimeInPause = (now - (lLastPause / 1000));

            // Disable tap me if greater than 10 minutes
            if(lTimeInPause > 60 * 10) bTapMeEnabled = false;
        }

        if(!bTapMeEnabled) resetSessionTime();

        // Restarts the music that matches the current scene's name; any other scene stays silent.
        if(cScene.thisPtr != null)
        {
            if(cScene.thisPtr.getName().equals("cMenu"))
            	playMusic("MusicMenu", 0.5f);
            else if(cScene.thisPtr.getName().equals("cGame"))
            	playMusic("MusicGamePlay", 0.35f);
        }

		boolean bMusicEnabled = false;
		boolean bSfxEnabled = false;
		if(cPlayerData.isReady()){
			bMusicEnabled = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
			bSfxEnabled = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		}
		else{
			bMusicEnabled = true;
			bSfxEnabled = true;
		}

		// Unmute the game when it comes into focus
		fswSound.musicVolumeMult = (bMusicEnabled) ? 1.0f : 0.0f;
		fswSound.sfxVolumeMult = (bSfxEnabled) ? 1.0f : 0.0f;
		fswSound.updateStatic(0f);
		fswSound.updateMusicVolumeStatic(fswSound.musicVolumeMult);

		// Amazon Sound Fix Triggered Only During Resume Frame
		if(PurchaseSystem.getManager() != null && PurchaseSystem.getManager().storeName().equals("Amazon")){
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		}
	}
	
	/**
	 * Records the current track name on the bridge before starting playback.
	 */
	public static boolean playMusic(String sMusicFile, float fVolume)
	{
		thisPtr.fbInstantGames.setString("current_music", sMusicFile);
		return fswSound.playMusicStatic(sMusicFile, fVolume);
	}
	
	/**
	 * Sets `bDisposing` first so `render` stops touching resources. Then it releases player data,
	 * sound, assets, the scene, skin, stage, batch, input, transition and spinner, and nulls the
	 * fields it owns.
	 */
	@Override
	public void dispose() {
		
		bDisposing = true;

		cOrnamentTaskData.thisPtr = null;
		
		if(cPlayerData.instance() != null) cPlayerData.instance().dispose();
		if(fswSound.thisPtr != null) fswSound.thisPtr.cleanup(); 
		if(assets != null) assets.dispose();
        if(scene != null){ scene.dispose(); scene = null;}
        if(interfaceSkin != null) interfaceSkin.dispose();
        interfaceSkin = null;
        if(stage != null) stage.dispose();
        stage = null;
        if(batch != null) batch.dispose();
        batch = null;

	    if(input != null) input.clear();

	    input = null;
	    if(transition != null) transition.dispose();
        transition = null;

        if(loadSymbol != null) loadSymbol.dispose();
        loadSymbol = null;
   }
	
}
