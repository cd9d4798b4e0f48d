/*
 * Runs one level of a block puzzle as a scene: it loads the game atlases, builds a header row and
 * a set of dialogs, and then drives everything from update and render. A single UpdateState value
 * chooses each frame's logic. It moves from game_update to levelup_update when the grid reports it
 * has finished, and to gameover_update and then game_nothing when time runs out, with hint and
 * ornament states in between. Clicks reach message, which hands them to buttonPressed or
 * powerupPressed, and rewarded-ad results come back through the onReward callbacks. The static
 * level, shared by every instance, decides the layout, what is unlocked and which level a scene
 * reload loads.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.tween.fswTweenerCallback;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cAnimation;
import src.entity.cLevelChunk;
import src.entity.cOTaskGroup;
import src.entity.cPopupMessage;
import src.entity.cPowerupButton;
import src.entity.cTimeBar;
import src.entity.cTipBox;
import src.grid.cGrid;

/**
 * Implements ifswMessageReceiver so that buttons created with this scene as receiver report their
 * clicks back through message.
 */
public class cGame extends cScene implements ifswMessageReceiver{
	/**
	 * Powerup waiting to be placed on the grid; nothing means no placement is pending. The grid
	 * reads it through getPowerupId, and usedPowerup or the close button set it back to nothing.
	 */
	public enum PlacePowerup{nothing,hammer, bomb, crossbomb, present}

	/**
	 * Message keys sent to cMain. GET_LEVEL_DATA and GET_TIP_DATA take a level number and return a
	 * cLevelChunk and a cTipData; GET_TIP_DATA is also sent with -1 to fetch the time tip.
	 */
	public static final String GET_LEVEL_DATA = "get_level_data";
	public static final String GET_MAX_LEVEL = "get_max_level";
	public static final String GET_TIP_DATA = "get_tip_data";

	
	private fswButton btnHome;

	private fswAtlasImage background, levelBack;
	private fswGroup levelHolder, sgGroup;
	
	private Label levelText,sgLabel;
	
	private cTimeBar timeBar;
	
	private GLProfiler profiler;
	
	private cPowerupButton pupHammer, pupBombs, pupTime;
	
	private int score;
	
	/**
	 * Level being played, counted from 1, as starCounts[level-1] shows. It is static, so it
	 * survives the scene reload that btnNext, btnAgain and btnTryAgain request; btnNext and
	 * zoomOutLevelUp raise it by one before the reload.
	 */
	public static int level;
	/**
	 * Counts levels completed in this run of the app; it is set back to 0 whenever the rate dialog
	 * is shown.
	 */
	private static int levelsInARow;
	/**
	 * Points at the most recently constructed scene, so a later cGame replaces it.
	 */
	public static cGame thisPtr;
		
	/**
	 * Chooses the branch update runs and the overlay render draws. States with no case in update,
	 * such as rewarded_ad, leave the grid un-updated and the clock stopped until a reward callback
	 * returns to game_update.
	 */
	private UpdateState updateState;
	enum UpdateState{
		game_update,levelup_update,gameover_update,hint_update,hint_transition,
		ornament_reward,ornament_message,rewarded_ad,game_nothing;
	}
	
	/**
	 * Countdown in seconds. maxTime is the level's time times 2.1, timeLeft is kept within 0 to
	 * maxTime, and each block broken by auto-complete adds timePerBlock. While bRechargeTime is
	 * set, timeLeft climbs by rechargeSpeed a second up to rechargeToTime instead of counting
	 * down.
	 */
	private float timePerBlock;
	private float maxTime;
	private float timeLeft;
	private boolean bRechargeTime;
	private float rechargeToTime;
	private float rechargeSpeed;
	
	private fswRenderView rewardView;
	private fswRenderView effectsView;
	
	/**
	 * Fractional particle count carried from frame to frame by the two spawn methods.
	 */
	private float rpCount;
	/**
	 * Phase in radians for the pulsing scales of the reward dialog; it advances 3 a second.
	 */
	private float rewardRads=0;
	
	/**
	 * bCanShowRewardedButton arms the corner rewarded button and is cleared each time the button
	 * appears. bGivingPowerups tells the reward callbacks whether the pending ad was for powerups
	 * or for extra time.
	 */
	private boolean bCanShowRewardedButton;
	private boolean bGivingPowerups;
	
	private TextureAtlas gameAtlas;
	
	public fswAtlasImage imgTree;
	private fswGroup treeTipGroup;
	/**
	 * bDeclinedRewarded stops the corner button from re-arming for the rest of the level,
	 * resetRewardedTime counts down the 90 seconds before it re-arms after a powerup ad, and
	 * bEnableTimeLeftRewardedAd lets the low-time offer happen once.
	 */
	private boolean bDeclinedRewarded;
	private float shakeSfxCount;
	private float resetRewardedTime;
	private boolean bEnableTimeLeftRewardedAd;

	private ClickListener rewardedListener, treeListener, globeListener;
	private cGrid grid;

	private cPopupMessage popupMessage;
	
	private boolean bShownLevelUp;
	
	private int swooshCount;
	
	/**
	 * bTimeTip mirrors the saved TIME_TIP flag so the time tip is shown once ever.
	 * collectedOrnaments caches ORNAMENTS_COLLECTED; it is set to null in create and loaded on
	 * first use.
	 */
	private Boolean bTimeTip;
	private Boolean[] collectedOrnaments;
	
	/**
	 * Fade level for the dark overlays, rising 2 a second to 1; the overlay alpha is 0.6 times
	 * this.
	 */
	private float fadeTip;
	private cTipData tipData;
	private cTipBox tip;

	private fswAtlasImage imgSGFull;

	/**
	 * Set at the start of dispose so the tree click listener ignores clicks during teardown.
	 */
	private boolean bDisposing=false;
	/**
	 * Shape renderer for the dim overlays; the sprite batch is ended around every use of it.
	 */
	private ShapeRenderer hintBack;
	
	private PlacePowerup powerupId;
	
	private Cell taskCell;
	private cOTaskGroup activeGroup;
	
	/**
	 * Shake state shared by the corner rewarded button and the level-up reward dialog: a countdown
	 * to the next shake, a phase that falls from 10π to 0, its starting value for damping, and the
	 * x to return to when the shake ends.
	 */
	private float shakeRewardDelay;
	private float shakeAmplitude;
	private float shakeAmplitudeMax;
	private float baseRewardX;
	private fswButton btnRewarded;
	private fswAtlasImage btnCloseRewardedAd;
	/**
	 * Bobbing phase and resting y for the tree hint arrow.
	 */
	private float treeTipGroupRads;
	private float treeTipGroupBaseY;
	private fswButton btnPulse;
	/**
	 * Reindeer fade level and direction: +1 fades in, -1 fades out, 0 holds. postStageRender moves
	 * the level while the pause or complete dialog is up.
	 */
	private float reindeerAlpha;
	private float reindeerAlphaDir;
	private cAnimation reindeer;
	private float pulseTreeIn = -1;

	private fswDialog header;
	private fswDialog bombDlg;
	private fswDialog powerupUseDlg;
	public fswDialog pauseDlg;
	private fswDialog completeDlg;
	private fswDialog gameOverDlg;
	private fswDialog rewardDlg;
	private fswDialog rewardDlgV2;
	private fswDialog rateDlg;
	protected fswDialog ornamentEnabledDlg;
	private fswDialog taskDialog;
	private fswDialog collectionRewardDialog;

	private Label ornamentAvailableTimeLabel;
	private fswAtlasImage ornamentImgDialog;
	private fswAtlasImage ornamentImg2;
	private fswAtlasImage starBurst;
	private fswAtlasImage starBurst2;
	private float starBurstRad;
	private float ornamentTimeOut;
	
	/**
	 * Built once per scene load. Pools.get returns libGDX's shared pool for fswAtlasImage, so
	 * every user of that type draws from and returns to the same pool.
	 */
	public cGame(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver nMainReceiver,InputMultiplexer nMultiplexer){
		super(stage, batch, skin, nMainReceiver,nMultiplexer);
		
		cMain.thisPtr.fbInstantGames.setString("current_scene","cGame");

		name="cGame";
		
		thisPtr = this;
		
		imagePool = Pools.get(fswAtlasImage.class);
		activeImages = new Array<fswAtlasImage>();
	}	

	
	/**
	 * First loading stage: logs the level start and queues the atlases that continueCreate reads,
	 * so the asset manager must finish loading between the two calls. The store and ornament
	 * atlases are queued only when not yet loaded, while the game atlas is queued every time and
	 * is unloaded again in dispose.
	 */
	@Override
	public void create() {
		collectedOrnaments=null;
		bTimeTip = cPlayerData.getBoolean(cPlayerData.TIME_TIP);

		
		cMain.thisPtr.fbInstantGames.setInt("current_level", level);
		cMain.thisPtr.fbInstantGames.logLevelStart("level_"+createLevelString());
		// Start events go out for each level below 10 and for each hundredth level, under slightly
		// different names.
		if (level<10){
			cMain.logEvent("level_start_"+createLevelString());
		}
		if (level%100==0){
			cMain.logEvent("level_start"+createLevelString());
		}
		cMain.thisPtr.getAssetManager().load("game/game_textures.txt", TextureAtlas.class);
		if (!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt")){
			cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
		}
		if (!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures0.txt")){
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures0.txt", TextureAtlas.class);
		}
		if (!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures1.txt")){
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures1.txt", TextureAtlas.class);
		}
	}

	/**
	 * Pads the level to four digits for event names: 7 gives "0007", 42 gives "0042" and 123 gives
	 * "0123"; 1000 and above are used as they are.
	 */
	public String createLevelString(){
		if (level<10){
			return "000"+level;
		}
		else if (level<100){
			return "00"+level;
		}
		else if (level<1000){
			return "0"+level;
		}
		else{
			return String.valueOf(level);
		}
	}

	/**
	 * Second loading stage, run once the queued atlases are available. It builds the header, the
	 * grid and every dialog and only then sets bReady. The grid must exist before setupInterface,
	 * because the pause dialog's hint button reads grid.getHintTimeout().
	 */
	@Override
	public void continueCreate() {
		super.continueCreate();
		
		reindeerAlpha=1;
		reindeerAlphaDir = 1;
		
		pulseTreeIn = -1;
		
		
		cMain.playMusic("MusicGamePlay",0.35f);
		
		fswSound.stopMusicStatic("MusicMenu");
		
		// With a purchase manager present and one particular store name, a near-silent "Match1"
		// sound is played through fswSound's store-specific call.
		if (PurchaseSystem.getManager()!=null){
			if (PurchaseSystem.getManager().storeName().equals("Amazon")){
				fswSound.doAmazonSoundFix("Match1", 0.01f);
			}
		}
		
		// Scene reloads run continueCreate again, so these per-level flags, the score and the
		// state start over here.
		bShownLevelUp=false;
		
		score=0;
		updateState = UpdateState.game_update;
		rpCount=0;
		// Two separate render views: rewardView holds the reward dialog's snow and is drawn only
		// in levelup_update, while effectsView holds the button snow, tree stars and flying
		// ornament and is drawn in play and ornament states.
		rewardView = new fswRenderView(batch);
		effectsView = new fswRenderView(batch);
		
		gameAtlas = cMain.thisPtr.getAssetManager().get("game/game_textures.txt", TextureAtlas.class);
		storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt", TextureAtlas.class);
		ornamentAtlas1  = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt", TextureAtlas.class);
		ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt", TextureAtlas.class);

		header = new fswDialog("",interfaceSkin,"top_header");
		header.setScale(1);
		
		//bg
		levelBack = new fswAtlasImage(gameAtlas.findRegion("level_display_back"),"level_display_back");
		background = new fswAtlasImage(gameAtlas.findRegion("game_screen"),"game_screen");
		background.setPosition(0, 0);
		background.scaleToClient();
		
		header.setModal(false);
		// Header height is 124 units on a 768-pixel-high screen and scales with it: at
		// clientHeight 1536 it is 248.
		header.setSize(cMain.clientWidth, (cMain.clientHeight/768f)*124);
		header.setPrefSize(cMain.clientWidth,(cMain.clientHeight/768f)*124);
		
		//level
		levelBack.setOrigin(Align.center);
		levelHolder=new fswGroup();
		levelHolder.addActor(levelBack);
		
		powerupId = PlacePowerup.nothing;
		
		//powerups
		pupHammer = new cPowerupButton("powerup_icon_hammer", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.HAMMERS),cPlayerData.HAMMERS);
		// Each header powerup button scales by the same ratio, header height over 124, so at a
		// 248-high header they draw at scale 2.
		pupHammer.setScale(header.getHeight()/124);
		
		pupBombs = new cPowerupButton("powerup_icon_bombs", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.BOMBS)+cPlayerData.getInteger(cPlayerData.CROSSBOMBS)+cPlayerData.getInteger(cPlayerData.PRESENTS),"");
		pupBombs.setScale(header.getHeight()/124);
		
		pupTime = new cPowerupButton("powerup_icon_time", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.HOURGLASSES),cPlayerData.HOURGLASSES);
		pupTime.setScale(header.getHeight()/124);
		
				
		setPowerupHolderDisplay();

		//grid 
		//get level data from main
		cLevelChunk levelData = (cLevelChunk)cMain.thisPtr.message(GET_LEVEL_DATA,level);
		
		tipData = (cTipData)cMain.thisPtr.message(GET_TIP_DATA,level);
				
		grid = new cGrid(levelData,tipData,gameAtlas,tweener,interfaceSkin, lowerStage, null,null,batch,header.getHeight());				
		
		header.pack();				
		header.show(lowerStage,null);		
		header.setPosition(0,cMain.clientHeight-header.getDisplayHeight());		
		
		// The ad offset is given in density-independent units: a header 248 pixels high at density
		// 2 gives offsetY 124.
		int headerHeightDp = (int)(header.getDisplayHeight()/Gdx.graphics.getDensity());
				
		String adConfigJson = "{ \"screenSide\": \"left\", \"offsetX\": 0, \"offsetY\": "+headerHeightDp+" }";

		Gdx.app.log("Config","dpi: "+Gdx.graphics.getDensity());
		Gdx.app.log("Config",adConfigJson);
		Gdx.app.log("Config","Header Height: "+header.getDisplayHeight());
		
		cMain.thisPtr.fbInstantGames.setSdkConfiguration("ogury","thumbnailAd_config",adConfigJson);

		// A level time of 30 gives maxTime 63 seconds, and every level starts with the bar full.
		maxTime = levelData.time*2.1f;
		
		timeLeft = maxTime;
		timePerBlock = 2.0f;
		
		setupAnimations();			
		setupInterface();			
		
		cMain.thisPtr.fbInstantGames.setString("scene_state","cGame::continueCreateCompleted");
		
		bReady=true;
		
	}

	/**
	 * No reindeer is created on iOS; every later use checks it for null.
	 */
	private void setupAnimations() {
		reindeer = null;
		if (!cMain.isOnIOS()){
			reindeer = new cAnimation("animation/reindeer_small/reindeer.scml", "DoNothingReally", 15, ((cMain.clientHeight*0.45f)/768)*2, batch);
		}
	}

	/**
	 * Locks each header powerup until both the best finished level and the current level reach its
	 * threshold: hammer at 6, bombs at 7, time at 8. With MAX_DONE_LEVEL 5 and level 6 the hammer
	 * is left alone while bombs and time are locked. Apart from the FORCE_POWERUPS flag, set after
	 * a powerup reward, which unlocks all three, this only ever locks. All three are made visible
	 * again, so a caller that wants them hidden must hide them afterwards.
	 */
	private void setPowerupHolderDisplay(){
		
		boolean forced = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS,false);		
		int mdl = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
				
		if (mdl < 6 && level < 6){
			if (!forced){
				pupHammer.lock(gameAtlas);					
			}
		}	
		if (mdl<7 && level < 7){
			if (!forced){
				pupBombs.lock(gameAtlas);
			}
		}	
		if (mdl<8 && level<8){
			if (!forced){
				pupTime.lock(gameAtlas);
			}
		}
		pupHammer.setVisible(true);
		pupBombs.setVisible(true);
		pupTime.setVisible(true);
		
		if (forced){
			pupHammer.unlock(gameAtlas);	
			pupBombs.unlock(gameAtlas);	
			pupTime.unlock(gameAtlas);	
		}
		
	}

	public TextureAtlas getGameAtlas() {return gameAtlas;}

	/**
	 * Builds every dialog and the header row; nothing here is shown except the header contents.
	 * Buttons created with this scene as receiver report clicks through message, and the names
	 * passed to fswButton.create or createButton are the cases buttonPressed switches on.
	 */
	protected void setupInterface() {
		
		//popup message
		popupMessage = new cPopupMessage(cMain.iLauncherPtr.getString("time_recharged"),interfaceSkin,"PopupFont");
		//home button

		
		btnHome = fswButton.create(this,interfaceSkin, "btnHome", "roundMenuButtonSmall", "pause", Align.center, "", 0, 0, 1, 1, gameAtlas);
		
		
		//bomb selection
		bombDlg = new fswDialog("",interfaceSkin,"hint_back");
		bombDlg.setPrefSize(546,336);
		Label bodyText = new Label(cMain.iLauncherPtr.getString("select_powerup"),interfaceSkin,"LevelFont");
		bodyText.setAlignment(Align.center);
		bombDlg.getContentTable().add(bodyText).colspan(3).padTop(-20);
		
		// The three bomb-type buttons are told apart by name in powerupPressed, and
		// updatePowerupText finds them in the dialog by the same names.
		cPowerupButton bomb = new cPowerupButton("powerup_icon_bomb", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.BOMBS),cPlayerData.BOMBS);				
		cPowerupButton crossbomb = new cPowerupButton("powerup_icon_crossbomb", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.CROSSBOMBS),cPlayerData.CROSSBOMBS);		
		cPowerupButton present = new cPowerupButton("powerup_icon_present", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.PRESENTS),cPlayerData.PRESENTS);		
		
		bombDlg.getContentTable().row().padTop(10);
		bombDlg.getContentTable().add(bomb).align(Align.right);		
		bombDlg.getContentTable().add(crossbomb);			
		bombDlg.getContentTable().add(present).align(Align.left);
		
		fswButton btnCloseBombs = fswButton.create(this, interfaceSkin, "btnCloseBombs", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("cancel"),0, 0, 1, 1,gameAtlas);
		bombDlg.button(btnCloseBombs,"close");
		bombDlg.getContentTable().row().colspan(3).align(Align.bottom);
		bombDlg.getContentTable().add(btnCloseBombs).padLeft(100).padRight(100).expandX().fillX().align(Align.center).padTop(20);				
		bombDlg.pack();
		
		
		//powerup in use
		powerupUseDlg = new fswDialog("",interfaceSkin,"small_dialog");
		powerupUseDlg.setModal(false);
		powerupUseDlg.setPrefSize(360,140);
		
		bodyText = new Label(cMain.iLauncherPtr.getString("powerup_body"),interfaceSkin,"LevelFont");
		fswButton btnClosePowerup = fswButton.create(this, interfaceSkin, "btnClosePowerup", "roundMenuButton","x", Align.center, "",0, 0, 1, 1,gameAtlas);
		
		bodyText.setFontScale(cMain.multFontScale(0.6f));
		bodyText.setName("body");
		bodyText.setWrap(true);
		bodyText.setAlignment(Align.center);
		
		fswAtlasImage powerupUseIcon = createImage("powerup_use_icon","powerup_icon_hammer",gameAtlas);
		powerupUseIcon.setOrigin(Align.bottom | Align.left);
		
		powerupUseDlg.getContentTable().add(powerupUseIcon).padLeft(10);
		// The body text takes the width left after the icon, the close button and 20 units of
		// padding out of the 360-unit dialog.
		powerupUseDlg.getContentTable().add(bodyText).expandX().width(360-(powerupUseIcon.getDisplayWidth()+20+btnClosePowerup.getDisplayWidth()));
		btnClosePowerup.setOrigin(Align.center);
		powerupUseDlg.getContentTable().add(btnClosePowerup).padRight(10);		
		
		//pause dialog
		pauseDlg = new fswDialog("",interfaceSkin,"hint_back");
		pauseDlg.setSize(520,480);
		pauseDlg.setPrefSize(520,480);
		
		Label title = new Label(cMain.iLauncherPtr.getString("pause"),interfaceSkin,"LevelFont");
		title.setFontScale(cMain.multFontScale(1.2f));
		title.setAlignment(Align.center);
		pauseDlg.getContentTable().add(title).colspan(3).expandY().align(Align.top).padTop(40);
		
		
		//hints
		pauseDlg.getContentTable().row().colspan(3);
		bodyText = new Label(cMain.iLauncherPtr.getString("hint_timeout"),interfaceSkin,"LevelFont");
		bodyText.setFontScale(cMain.multFontScale(0.8f));
		pauseDlg.getContentTable().add(bodyText);
		
		pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		// The hint button's caption starts from the grid's current hint timeout; buttonPressed
		// cycles it.
		fswButton btnHint = fswButton.create(this, interfaceSkin, "btnHintTime", "smallButton", "", Align.center, (int)grid.getHintTimeout() + " Sec",0, 0, 1, 1, gameAtlas);		
		pauseDlg.getContentTable().add(btnHint).padLeft(120).padRight(120).expandX().fillX().align(Align.center);
		
		pauseDlg.getContentTable().row().colspan(3).align(Align.top);

		
		Table soundTableHolder = new Table();
		
		soundTableHolder.setWidth(pauseDlg.getPrefWidth());
		Label musicText = new Label(cMain.iLauncherPtr.getString("music"),interfaceSkin,"LevelFont");
		musicText.setFontScale(cMain.multFontScale(0.8f));
		soundTableHolder.add(musicText).expandX().padLeft(60);
		Label sfxText = new Label(cMain.iLauncherPtr.getString("sfx"),interfaceSkin,"LevelFont");
		sfxText.setFontScale(cMain.multFontScale(0.8f));
		soundTableHolder.add(sfxText).expandX().padRight(60);
		soundTableHolder.row();		
		boolean musicSet = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
		// Both sound icons start from the saved MUSIC_ENABLED and SFX_ENABLED flags; buttonPressed
		// flips the flag and the icon together.
		fswButton btnMusic = createButton(this, interfaceSkin, "btnMusicToggle", "roundMenuButton", musicSet ? "music_on" : "music_off", Align.center, "",0, 0, 1, 1,gameAtlas);		
		soundTableHolder.add(btnMusic).padLeft(60);
		boolean sfxSet = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		fswButton btnSFX = createButton(this, interfaceSkin, "btnSfxToggle", "roundMenuButton", sfxSet ? "sfx_on" : "sfx_off", Align.center, "",0, 0, 1, 1,gameAtlas);		
		soundTableHolder.add(btnSFX).padRight(60);
		pauseDlg.getContentTable().add(soundTableHolder).expandX().fillX();
			

		
		
		pauseDlg.getContentTable().row().expandY().align(Align.bottom).padBottom(50);
		
		// btnInstantHome and btnAgain are reused by name in the complete dialog below, so both
		// dialogs share the same handlers.
		fswButton btnHomePause = fswButton.create(this,interfaceSkin, "btnInstantHome", "roundMenuButton","home", Align.center, "",0, 0, 1, 1,gameAtlas);
		pauseDlg.getContentTable().add(btnHomePause).padLeft(40);
		
		fswButton btnAgain = fswButton.create(this,interfaceSkin, "btnAgain", "roundMenuButton","reset", Align.center, "",0, 0, 1, 1,gameAtlas);
		pauseDlg.getContentTable().add(btnAgain);
		fswButton btnContinue = fswButton.create(this,interfaceSkin, "btnContinue", "roundMenuButton","play", Align.center, "",0, 0, 1, 1,gameAtlas);
		pauseDlg.getContentTable().add(btnContinue).padRight(40);
		
		//level complete		
		completeDlg = new fswDialog("",interfaceSkin,"hint_back");
		completeDlg.setPrefSize(460,400);
		
		title = new Label(cMain.iLauncherPtr.getString("level_complete_non_plural"),interfaceSkin,"LevelFont");
		GlyphLayout layout = new GlyphLayout();
		BitmapFont font = interfaceSkin.get("LevelFont", Label.LabelStyle.class).font;
		layout.setText(font, cMain.iLauncherPtr.getString("level_complete_non_plural"));
		// Scales the title so its text spans 61% of the 460-unit width: text measuring 400 units
		// at base scale gets 280.6/400, about 0.70.
		title.setFontScale((completeDlg.getPrefWidth()*0.61f)/layout.width);
		title.setAlignment(Align.center);
		completeDlg.getContentTable().add(title).colspan(3).expandY().align(Align.top).padTop(40);
		
		completeDlg.getContentTable().row().expandY();
		
		// The three stars start empty and are found later by the names star0 to star2 when
		// updateLevelUp fills the earned ones.
		fswAtlasImage star = new fswAtlasImage(gameAtlas.findRegion("star_empty"),"star_empty");
		star.setName("star0");
		star.setOrigin(Align.bottom | Align.left);
		completeDlg.getContentTable().add(star);
		
		fswAtlasImage star2 = new fswAtlasImage(gameAtlas.findRegion("star_empty"),"star_empty");
		star2.setName("star1");
		star2.setOrigin(Align.bottom | Align.left);
		completeDlg.getContentTable().add(star2);
		
		fswAtlasImage star3 = new fswAtlasImage(gameAtlas.findRegion("star_empty"),"star_empty");
		star3.setName("star2");
		star3.setOrigin(Align.bottom | Align.left);
		completeDlg.getContentTable().add(star3);
		
		
		completeDlg.getContentTable().row().expandY().padBottom(20);
			
		fswButton btnHomeComplete = fswButton.create(this, interfaceSkin, "btnInstantHome", "roundMenuButton","home", Align.center, "",0, 0, 1, 1,gameAtlas);
		completeDlg.getContentTable().add(btnHomeComplete);
		fswButton btnAgainComplete = fswButton.create(this, interfaceSkin, "btnAgain", "roundMenuButton","reset", Align.center, "",0, 0, 1, 1,gameAtlas);
		completeDlg.getContentTable().add(btnAgainComplete);
		fswButton btnNextComplete = fswButton.create(this, interfaceSkin, "btnNext", "roundMenuButton","play", Align.center, "",0, 0, 1, 1,gameAtlas);
		completeDlg.getContentTable().add(btnNextComplete);
		
		// At or past the last level there is no Next button, and the menu is told that the final
		// level has been completed.
		if (level>=cMain.thisPtr.getLevelParser().getMaxLevel()){
			btnNextComplete.setVisible(false);
			cMenu.bCompletedMaxLevel = true;
		}
		
		//game over		
		gameOverDlg = new fswDialog("",interfaceSkin,"hint_back");
		
		gameOverDlg.setPrefSize(560,360);
		title = new Label(cMain.iLauncherPtr.getString("level_failed_header"),interfaceSkin,"LevelFont");
		title.setAlignment(Align.center);
		
		gameOverDlg.getContentTable().add(title).colspan(2).expandY().align(Align.top).padTop(50).expandX().fillX();
		bodyText = new Label(cMain.iLauncherPtr.getString("level_failed_body"),interfaceSkin,"LevelFont");		
		bodyText.setWrap(true);
		bodyText.setAlignment(Align.center);
		bodyText.setFontScale(cMain.multFontScale(0.75f));
		gameOverDlg.getContentTable().row();
		gameOverDlg.getContentTable().add(bodyText).colspan(2);
		
		gameOverDlg.getContentTable().row();
		
		fswButton btnHomeGameOver = fswButton.create(this, interfaceSkin, "btnHomeGameOver", "roundMenuButton","home", Align.center, "",0, 0, 1, 0.8f,gameAtlas);		
		gameOverDlg.getContentTable().add(btnHomeGameOver).padBottom(40).align(Align.center).padLeft(60);
		
		fswButton tryAgainButton = fswButton.create(this, interfaceSkin, "btnTryAgain", "roundMenuButton","reset", Align.center, "",0, 0, 1, 0.8f,gameAtlas);		
		gameOverDlg.getContentTable().add(tryAgainButton).padBottom(40).align(Align.center).padRight(60);
		
		//reward levelup
		rewardDlg = new fswDialog("",interfaceSkin,"powerup_bonus");
		rewardDlg.setPrefSize(400,500);
		rewardDlg.setKeepWithinStage(false);
		
		rewardDlg.getContentTable().row();
		Label rewardHeader = createLabel(cMain.iLauncherPtr.getString("watch_ad_for"),interfaceSkin,"LevelFont","rewardHeader");
		rewardHeader.setWrap(true);
		rewardHeader.setAlignment(Align.center);
		rewardHeader.setFontScale(cMain.multFontScale(0.8f));
		rewardDlg.getContentTable().add(rewardHeader).width(rewardDlg.getPrefWidth()*0.875f).padTop(50);
		rewardDlg.getContentTable().row();
		
		// r1, r2 and r3 are looked up by name in updateLevelUp to pulse their scale around 1.75.
		Group reward1 = createPowerupGroupText("powerup_icon_bomb",1,0,gameAtlas,true);
		reward1.setName("r1");
		rewardDlg.getContentTable().add(reward1).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(reward1.getX()*1.75f);
		rewardDlg.getContentTable().row();
		
		Group reward2 = createPowerupGroupText("powerup_icon_crossbomb",1,0,gameAtlas,true);
		reward2.setName("r2");
		rewardDlg.getContentTable().add(reward2).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(reward2.getX()*1.75f);
		rewardDlg.getContentTable().row();
		
		Group reward3 = createPowerupGroupText("powerup_icon_present",1,0,gameAtlas,true);
		reward3.setName("r3");
		rewardDlg.getContentTable().add(reward3).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(reward3.getX()*1.75f);
		
		//rewarded powerups dialog
		rewardDlgV2 = new fswDialog("",interfaceSkin,"powerup_bonus");
		rewardDlgV2.setPrefSize(500,475);
		rewardDlgV2.setKeepWithinStage(false);
		
		rewardDlgV2.getContentTable().row().colspan(4);

		rewardDlgV2.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("watch_ad_for"),interfaceSkin,"LevelFont","rewardHeader")).expandY().top().padTop(40);
		Label reward1Text = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		reward1Text.setAlignment(Align.center);
		rewardDlgV2.getContentTable().row();
		rewardDlgV2.getContentTable().add().expandX();
		fswAtlasImage rewardImg = new fswAtlasImage(gameAtlas.findRegion("powerup1"),"powerup1");
		rewardDlgV2.getContentTable().add(rewardImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlgV2.getContentTable().add(reward1Text).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlgV2.getContentTable().add().expandX();

		Label reward2Text = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		reward2Text.setAlignment(Align.center);
		rewardDlgV2.getContentTable().row();
		rewardDlgV2.getContentTable().add();
		rewardImg = new fswAtlasImage(gameAtlas.findRegion("powerup2"),"powerup2");
		rewardDlgV2.getContentTable().add(rewardImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlgV2.getContentTable().add(reward2Text).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlgV2.getContentTable().add();
		
		Label reward3Text = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		reward3Text.setAlignment(Align.center);
		rewardDlgV2.getContentTable().row();
		rewardDlgV2.getContentTable().add();
		rewardImg = new fswAtlasImage(gameAtlas.findRegion("powerup3"),"powerup3");
		rewardDlgV2.getContentTable().add(rewardImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlgV2.getContentTable().add(reward3Text).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlgV2.getContentTable().add();		
		rewardDlgV2.getContentTable().row();

		rewardDlgV2.getContentTable().add();
		
		fswButton btnNo = createButton(this, interfaceSkin, "btnNoPowerups", "default", "", Align.center, cMain.iLauncherPtr.getString("no"),0, 0, 1, 0.8f,gameAtlas);		
		rewardDlgV2.getContentTable().add(btnNo).width(160f).height(60f).pad(10f).expand().fillX().padBottom(40).padLeft(40);
		
		fswButton btnYes = createButton(this, interfaceSkin, "btnYesPowerups", "default", "", Align.center, cMain.iLauncherPtr.getString("yes"),0, 0, 1, 0.8f,gameAtlas);		
		rewardDlgV2.getContentTable().add(btnYes).width(160f).height(60f).pad(10f).expand().fillX().padBottom(40).padRight(40);
		
		rewardDlgV2.getContentTable().add();
		
		// btnPulse is set again below to the OK button of rewardDlg, and that later value is the
		// button updateLevelUp pulses.
		btnPulse = btnYes;

		shakeRewardDelay=0;
		shakeAmplitude=0;
		
		rewardDlg.getContentTable().row();
		// The OK button shares the name btnYesPowerups, so it starts the powerup ad in the same
		// way as rewardDlgV2's Yes button.
		fswButton btnYesFinal = createButton(this, interfaceSkin, "btnYesPowerups", "default", "", Align.center, cMain.iLauncherPtr.getString("ok"),0, 0, 1, 0.8f,gameAtlas);		
		btnYesFinal.setUserObject("close");
		btnYesFinal.setOrigin(Align.center);
		btnPulse = btnYesFinal;
		rewardDlg.getContentTable().add(btnYesFinal).width(160f).height(60f).pad(10f).expand().fillX().padBottom(30);
		
		//out of time dialog
		yesNoDlg = new fswDialog("",interfaceSkin,"hint_back");
		
		// Out-of-time dialog, offered when the clock reaches zero with an ad ready: Yes runs
		// btnYesHelp and No ends the level.
		yesNoDlg.setPrefSize(460,375);
		yesNoDlg.setKeepWithinStage(false);
		yesNoDlg.getContentTable().row().colspan(2);

		yesNoDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("watch_ad_header"),interfaceSkin,"LevelFont","quitHeader")).expandY().top().padTop(40);
		Label quitText = createLabel(cMain.iLauncherPtr.getString("watch_ad_body"),interfaceSkin,"LevelFont","quitBody");
		quitText.setAlignment(Align.center);
		quitText.setWrap(true);
		yesNoDlg.getContentTable().row().colspan(2);
		yesNoDlg.getContentTable().add(quitText).expandY().align(Align.center).width(345);
		yesNoDlg.getContentTable().row();
		
		fswButton btnYesHelp = createButton(this, interfaceSkin, "btnYesHelp", "default", "", Align.center, cMain.iLauncherPtr.getString("yes"),0, 0, 1, 0.8f,gameAtlas);		
		btnYesHelp.setUserObject("close");
		yesNoDlg.getContentTable().add(btnYesHelp).width(160f).height(60f).pad(10f).expand().fillX().padBottom(30).padLeft(50);
		
		fswButton btnNoHelp = createButton(this, interfaceSkin, "btnNoHelp", "default", "", Align.center, cMain.iLauncherPtr.getString("no"),0, 0, 1, 0.8f,gameAtlas);
		btnNoHelp.setUserObject("close");
		yesNoDlg.getContentTable().add(btnNoHelp).width(160f).height(60f).pad(10f).expand().fillX().padBottom(30).padRight(50);
		
		//timer
		int width = (int)(0.2125f*cMain.clientWidth);
		timeBar = new cTimeBar(width,interfaceSkin,gameAtlas);
		timeBar.setWidth(width);
		timeBar.setValue(width);
		
		timeBar.setMinHeightScale((cMain.clientHeight/768f)*0.60f);
		
		bRechargeTime = false;	
		
		//level text
		String levelString = cMain.iLauncherPtr.getString("level_id",level);
		levelText = new Label(levelString,interfaceSkin,"LevelFont");
		levelText.setOrigin(Align.center);
		levelText.setAlignment(Align.center);
		levelText.setFontScale(0.75f);
		GlyphLayout layout2 = new GlyphLayout();
		layout2.setText(interfaceSkin.get("LevelFont", Label.LabelStyle.class).font, levelString);
		// Scales the label so its text fits 75 units: text 100 units wide at base scale gets
		// (75/100)*0.75 = 0.5625.
		levelText.setFontScale((75f/layout2.width)*0.75f);
		
		float scl = cMain.clientHeight/768f; 
		levelHolder.setScale(scl);
		
		// The text is centered in unscaled units because the holder itself carries the screen
		// scale.
		levelText.setPosition((levelHolder.getWidth()/scl)/2-layout2.width/2, -2);
		levelHolder.addActor(levelText);
		
		// Header row, left to right: level badge, time bar, hammer, bombs, time, an expanding
		// spacer, tree, snow globe, the optional shop button and home. The small empty cells are
		// fixed gaps given as fractions of the screen width.
		header.getContentTable().padBottom(26);
		
		header.getContentTable().align(Align.left);
		header.getContentTable().add(levelHolder).padLeft(4).minWidth(75f*(cMain.clientHeight/768f)).width(75f*(cMain.clientHeight/768f));
		
		header.getContentTable().add().minWidth(cMain.clientWidth*0.001f);
		
		header.getContentTable().add(timeBar).prefWidth(width).minWidth(width).width(width);
		
			
		header.getContentTable().add().minWidth(cMain.clientWidth*0.05f);
		
		header.getContentTable().add(pupHammer);
		
		header.getContentTable().add().minWidth(cMain.clientWidth*0.003f);

		header.getContentTable().add(pupBombs);
		
		header.getContentTable().add().minWidth(cMain.clientWidth*0.003f);
		
		header.getContentTable().add(pupTime);
				
		//snow globe
		globeListener = new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				snowGlobePressed();
			}
		};
		
		// The globe stacks the full filler under the empty overlay, with the countdown label
		// centered in a 64-unit square on top; clicks on the group call snowGlobePressed.
		fswAtlasImage emptyGlobe = new fswAtlasImage(gameAtlas.findRegion("globe_empty_filler"),"globe_empty_filler");
		imgSGFull = new fswAtlasImage(gameAtlas.findRegion("globe_full_filler"),"globe_full_filler");
		
		sgLabel = createLabel(cMain.thisPtr.getSnowGlobeTimeLeft(),interfaceSkin,"LevelFont","snowGlobeText");
		sgLabel.setFontScale(cMain.multFontScale(0.5f));
		sgLabel.setAlignment(Align.center);
		sgLabel.setPosition(32-sgLabel.getWidth()/2, 32-sgLabel.getHeight()/2);
		sgLabel.setTouchable(Touchable.disabled);
		
		sgGroup  = createGroup("globeGroup");
		sgGroup.addActor(imgSGFull);
		sgGroup.addActor(emptyGlobe);
		sgGroup.addActor(sgLabel);
		sgGroup.setScale(scl);
		sgGroup.setTouchable(Touchable.enabled);
		sgGroup.addListener(globeListener);
		// The full filler's region bounds are recorded once so updateSnowGlobeLocal can crop from
		// the full region every frame and fixSnowGlobeRegion can restore it.
		fullGlobeRegion = gameAtlas.findRegion("globe_full_filler");
		
		origRegionX = fullGlobeRegion.getRegionX();
		origRegionY = fullGlobeRegion.getRegionY();
		origRegionW = fullGlobeRegion.getRegionWidth();
		origRegionH = fullGlobeRegion.getRegionHeight();
		
		
		
		fswButton btnShop = null;
		// The shop button is not created for the two excluded flavors, and the layout below then
		// sizes from the home button.
		if (!cMain.getFlavor().equals(cMain.PLAYADES) && !cMain.getFlavor().equals(cMain.PEBBLEPLAY)){
			btnShop = fswButton.create(this,interfaceSkin, "btnShop", "roundMenuButtonSmall", "shopping_cart", Align.center, "", 0, 0, btnHome.getScaleX(), 1, gameAtlas);
			btnShop.setOrigin(Align.right);
		}
		
		
		header.getContentTable().add().expandX();
		
		imgTree = new fswAtlasImage(gameAtlas.findRegion("christmas_tree"),"christmas_tree");
		imgTree.setScaling(Scaling.fit);
		
		
		// The tree is fitted to 75% of the header's preferred height, keeping its aspect ratio
		// through equal min and max sizes.
		float ratio = header.getPrefHeight()/imgTree.getHeight();
		ratio*=0.75f;
		
		header.getContentTable().add(imgTree).minSize(imgTree.getWidth()*ratio, imgTree.getHeight()*ratio).maxSize(imgTree.getWidth()*ratio, imgTree.getHeight()*ratio).align(Align.right).padLeft(8).padRight(8);
		imgTreeOriginalScale = imgTree.getScaleX();
		// When the week's tasks are done the tree opens the next-ornament dialog; otherwise it
		// checks weekly progression and opens the task dialog. Clicks during dispose or without a
		// dialog stage do nothing.
		treeListener = new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				if (dialogStage!=null && !bDisposing){
					if (cOrnamentTaskData.thisPtr.areTasksComplete()){
						nextOrnDlg.show(dialogStage);
					}
					else{
						nextWeekProgressionCheck();
						cGame.thisPtr.showTaskDialog();
					}					
				}
			}
		};
		imgTree.addListener(treeListener);
		int mdl = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);

		// The tree only appears once MAX_DONE_LEVEL is at least 9.
		imgTree.setVisible(mdl>=9);
		
		Cell globeCell = header.getContentTable().add(sgGroup);
				
		// With scl 2 the globe cell is 128 units square.
		int globeSize = (int)(64*scl);
		globeCell.width(globeSize).height(globeSize).align(Align.center).padTop(4).padLeft(8).padRight(8);
		
		
		float scale = cMain.clientHeight/768f;
		fswButton reference;
		// Shop and home share one size, taken from the shop button if it exists, otherwise from
		// home, and scaled by clientHeight/768.
		if (btnShop==null){reference = btnHome;}else{reference = btnShop;}
		float btnWidth=reference.getWidth()*scale;
		float btnHeight=reference.getHeight()*scale;
		
		if (btnShop!=null){
			header.getContentTable().add(btnShop).minSize(btnWidth, btnHeight).maxSize(btnWidth, btnHeight).padLeft(8).padRight(8);
		}	
		btnHome.setOrigin(Align.right);
		header.getContentTable().add(btnHome).minSize(btnWidth, btnHeight).maxSize(btnWidth, btnHeight).padRight(8);
		
		btnHome.resizeButtonImage(btnWidth, btnHeight,1,scale);
		if (btnShop!=null){
			btnShop.resizeButtonImage(btnWidth, btnHeight,1,scale);
		}
		
		hintBack = new ShapeRenderer();
		hintBack.setAutoShapeType(true);
		
		// Shown once, after level 9 or later is won, to introduce ornaments; its button sends the
		// player to the menu with the tree activated.
		ornamentEnabledDlg = new fswDialog("",interfaceSkin,"hint_back");				
		ornamentEnabledDlg.setPrefSize(640,560);
		//header, text
		Label l = createLabel(cMain.iLauncherPtr.getString("ornaments_enabled"),interfaceSkin,"LevelFont","ornamentsEnabledBody");
		fswAtlasImage dialogTree = new fswAtlasImage(gameAtlas.findRegion("christmas_tree"),"christmas_tree");
		dialogTree.setScaling(Scaling.fit);

		l.setAlignment(Align.center);
		l.setWrap(true);
		ornamentEnabledDlg.getContentTable().row();
		ornamentEnabledDlg.getContentTable().add(dialogTree).padTop(20);
		ornamentEnabledDlg.getContentTable().row();
		ornamentEnabledDlg.getContentTable().add(l).expandY().align(Align.center).width(480);
		ornamentEnabledDlg.getContentTable().row();
		fswButton btnCheckOrnamentsOut = createButton(this, interfaceSkin, "btnCheckOrnamentsOut", "default", "", Align.center, cMain.iLauncherPtr.getString("check_it_out"),0, 0, 1, 0.9f,gameAtlas);
		ornamentEnabledDlg.getContentTable().add(btnCheckOrnamentsOut).padLeft(60).padRight(60).expandY().align(Align.bottom).padBottom(50).minWidth(340);
		
		treeTipGroup = null;
		
		// Shown at most once: at level 10 or above, while ORNAMENTS_TIP_TREE is still set and the
		// ornament intro has been seen. The flag is cleared at once so later levels skip it, and
		// header.pack runs first so the tree has a stage position to aim at.
		if (level>=10 && cPlayerData.getBoolean(cPlayerData.ORNAMENTS_TIP_TREE) && !cPlayerData.getBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP)){
			header.pack();
			treeTipGroup = new fswGroup();
					
			Label tapTreeText = createLabel(cMain.iLauncherPtr.getString("tap_tree"),interfaceSkin,"LevelFont","tap_tree");
			fswAtlasImage arrow;
			
			tapTreeText.setFontScale(cMain.multFontScale(cMain.heightScale));
							
			arrow = new fswAtlasImage(gameAtlas.findRegion("tree_hint_arrow"),"tree_hint_arrow");
			arrow.setScale(cMain.heightScale);
			arrow.setPosition(-arrow.getDisplayWidth()/2, -arrow.getDisplayHeight());
						
			tapTreeText.setAlignment(Align.center);
			tapTreeText.setPosition(-tapTreeText.getWidth()/2, arrow.getY()-4*cMain.heightScale-tapTreeText.getHeight());
			treeTipGroup.addActor(arrow);
			treeTipGroup.addActor(tapTreeText);
					
			treeTipGroup.setColor(1, 1, 1, 0);			
			// Invisible for 1 s, fades in over 0.5 s, stays 8 s, fades out over 0.5 s and removes
			// itself; updateGamePlay bobs it only while it still has a parent.
			treeTipGroup.addAction(Actions.sequence(Actions.delay(1),Actions.fadeIn(0.5f),Actions.delay(8),Actions.fadeOut(0.5f),Actions.removeActor()));
			
			cPlayerData.setBoolean(cPlayerData.ORNAMENTS_TIP_TREE, false,true);
			
			// The arrow's x comes from the tree's horizontal middle, while its y comes from the
			// header's height.
			Vector2 treePos = imgTree.localToStageCoordinates(new Vector2(imgTree.getWidth()/1.95f,0));
			treeTipGroup.setPosition(treePos.x, cMain.clientHeight-header.getDisplayHeight()+cMain.heightScale*40);
		
			treeTipGroupRads =0;
			treeTipGroupBaseY = treeTipGroup.getY();
		}
		
		//rewarded button
		btnRewarded = createButton(this, interfaceSkin, "btnRewardedAd", "roundMenuButton", "powerup_icon_bombs", Align.center, "",0, 0, cMain.clientHeight/768f, 1, gameAtlas);
		btnRewarded.setPosition(cMain.heightScale*50, cMain.heightScale*50);
		
		btnCloseRewardedAd = createImage("btnCloseRewardedAd","close_rewarded",gameAtlas);
		btnCloseRewardedAd.setScale(cMain.clientHeight/768f);
		btnCloseRewardedAd.setPosition(btnRewarded.getX()-cMain.heightScale*27, btnRewarded.getY()+cMain.heightScale*35);
		
		
		
		lowerStage.addActor(btnRewarded);
		lowerStage.addActor(btnCloseRewardedAd);
		
		
		// The button starts hidden and armed; updateGamePlay reveals it once its conditions are
		// met.
		shakeSfxCount=0;
		
		btnRewarded.setVisible(false);
		btnRewarded.setDisabled(true);
		btnCloseRewardedAd.setVisible(false);
		bDeclinedRewarded = false;
		resetRewardedTime = 0;
		bEnableTimeLeftRewardedAd = true;
		bCanShowRewardedButton = true;
		
		
		// The two excluded flavors never arm the rewarded button.
		if (cMain.getFlavor().equals(cMain.PLAYADES) || cMain.getFlavor().equals(cMain.PEBBLEPLAY)){
			btnRewarded.setVisible(false);
			btnRewarded.setDisabled(true);
			btnCloseRewardedAd.setVisible(false);
			bCanShowRewardedButton = false;
		}

		// Closing the badge hides the button and declines it for the rest of the level, which also
		// stops the 90-second re-arm.
		rewardedListener = new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				btnRewarded.setVisible(false);
				btnRewarded.setDisabled(true);
				btnCloseRewardedAd.setVisible(false);
				
				bCanShowRewardedButton = false;
				bDeclinedRewarded = true;
			}
		};
		
		btnCloseRewardedAd.addListener(rewardedListener);
				
		
		// setupTasks runs before setupCollectionsDialogs, which indexes taskGroups.
		setupTasks();
		
		setupCollectionsDialogs();

		setupSnowGlobeDialog(gameAtlas,this);
		
		setupInterface(gameAtlas,this, dialogStage, buttonListener);
	}

	/**
	 * Builds the task progress dialog around the task group for the week in progress, and the
	 * reward dialog shown when a week's ornament is earned. Without cOrnamentTaskData the group
	 * index defaults to 0 and the ornament to week 1.
	 */
	private void setupCollectionsDialogs() {
		//task dialog
		taskDialog = new fswDialog("",interfaceSkin,"hint_back");
		taskDialog.setSize(550,500);
		
		taskDialog.setPrefSize(550,500);
		taskDialog.setKeepWithinStage(false);
		
		Label taskTitle = new Label(cMain.iLauncherPtr.getString("task_progress"),interfaceSkin,"LevelFont");
		taskTitle.setFontScale(cMain.multFontScale(1.2f));
		taskDialog.getContentTable().add(taskTitle).align(Align.top).padTop(40);
		taskDialog.getContentTable().row();
		
		int week = 0;
		if (cOrnamentTaskData.thisPtr!=null){
			week = cOrnamentTaskData.thisPtr.getTaskWorkingOn()-1;
		}
					
		// getTaskWorkingOn counts from 1, so task 1 picks taskGroups[0].
		activeGroup = taskGroups[week];
		activeGroup.setScale(0.7f);
		activeGroup.setColor(1,1,1,1);
		
		taskCell = taskDialog.getContentTable().add(activeGroup).expandY().padLeft(activeGroup.getHeaderWidth());
		fswButton btnCloseTask = fswButton.create(this, interfaceSkin, "btnCloseTask", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("close"),0, 0, 1, 1,gameAtlas);
		taskDialog.getContentTable().row();
		taskDialog.getContentTable().add(btnCloseTask).align(Align.bottom).padBottom(60);
			
		//task reward dialog
		collectionRewardDialog = new fswDialog("",interfaceSkin,"hint_back");
		collectionRewardDialog.setSize(810,670);
		
		collectionRewardDialog.setPrefSize(810,670);
		collectionRewardDialog.setKeepWithinStage(false);
		
		Label rewardTitle = new Label(cMain.iLauncherPtr.getString("great_job"),interfaceSkin,"LevelFont");
		rewardTitle.setFontScale(cMain.multFontScale(1.4f));
		collectionRewardDialog.getContentTable().add(rewardTitle).align(Align.top).padTop(40).colspan(2);

		collectionRewardDialog.getContentTable().row();
		
		Label rewardText = new Label(cMain.iLauncherPtr.getString("great_job_header"),interfaceSkin,"LevelFont");
		rewardText.setFontScale(cMain.multFontScale(0.8f));
		rewardText.setAlignment(Align.center);
		collectionRewardDialog.getContentTable().add(rewardText).padTop(20).colspan(2);
		collectionRewardDialog.getContentTable().row();
		int currentWeek = 1;
		

		if (cOrnamentTaskData.thisPtr!=null){
			currentWeek = cOrnamentTaskData.thisPtr.getCurrentWeek();
		}
		
		// Two images of the same ornament: ornamentImgDialog sits in the reward dialog, while
		// ornamentImg2 is the one that flies to the tree.
		ornamentImgDialog = new fswAtlasImage(findAtlasForOrnament("orn"+currentWeek).findRegion("orn"+currentWeek),"orn"+currentWeek);
		ornamentImg2 = new fswAtlasImage(findAtlasForOrnament("orn"+currentWeek).findRegion("orn"+currentWeek),"orn"+currentWeek);
		starBurst = new fswAtlasImage(gameAtlas.findRegion("burst"),"burst");
		starBurst2 = new fswAtlasImage(gameAtlas.findRegion("burst"),"burst");
		
		// Both bursts are 40% opaque; on a 768-high screen they scale to 2 and 1.5.
		starBurst.setAlpha(0.4f);
		starBurst.setScale((cMain.clientHeight*2f)/768f);
		starBurst2.setAlpha(0.4f);
		starBurst2.setScale((cMain.clientHeight*1.5f)/768);
		starBurstRad=0;
		    	
		collectionRewardDialog.getContentTable().add(ornamentImgDialog).expandY().colspan(2);
		ornamentAvailableTimeLabel = new Label(cMain.iLauncherPtr.getString("next_ornament_available", getOrnamentTimeLeftString()),interfaceSkin,"LevelFont");
		
		ornamentAvailableTimeLabel.setAlignment(Align.center);
		ornamentAvailableTimeLabel.setFontScale(cMain.multFontScale(0.6f));
		
		collectionRewardDialog.getContentTable().row();
		rewardText.setAlignment(Align.center);
		collectionRewardDialog.getContentTable().add(ornamentAvailableTimeLabel).padTop(5).padBottom(5).colspan(2);
		fswButton btnCloseCollectionReward = fswButton.create(this, interfaceSkin, "btnCloseCollectionReward", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("close"),0, 0, 1, 1,gameAtlas);

		// The two excluded flavors get only a close button; others also get a share button, which
		// is hidden on iOS.
		if (cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY)){
			collectionRewardDialog.getContentTable().row();
			collectionRewardDialog.getContentTable().add(btnCloseCollectionReward).align(Align.bottom).padBottom(60).colspan(2);			
		}
		else{
			collectionRewardDialog.getContentTable().row();
			collectionRewardDialog.getContentTable().add(btnCloseCollectionReward).align(Align.bottom).padBottom(60).width(200);
			fswButton btnShareCollectionRewardFacebook = fswButton.create(this, interfaceSkin, "btnShareCollectionRewardFacebook", "FacebookButton", "",  Align.center, "",0, 0, 1, 1,gameAtlas);			
			collectionRewardDialog.getContentTable().add(btnShareCollectionRewardFacebook).align(Align.bottom).padBottom(54);
			btnShareCollectionRewardFacebook.setVisible(!cMain.isOnIOS());
		}
	}

	/**
	 * Refreshes task info and swaps in the group for the task now in progress before showing,
	 * since the week can change after setup; the cell kept in taskCell is reused instead of
	 * rebuilding the dialog.
	 */
	public void showTaskDialog(){
		
		ornamentIndex=1;
		if (cOrnamentTaskData.thisPtr!=null){
			ornamentIndex = cOrnamentTaskData.thisPtr.currentWeek;			
		}
		
		updateTaskInfo();
		
		int week = 0;
		if (cOrnamentTaskData.thisPtr!=null){
			week = cOrnamentTaskData.thisPtr.getTaskWorkingOn()-1;
		}
					
		activeGroup = taskGroups[week];
		activeGroup.setScale(0.7f);
		activeGroup.setColor(1,1,1,1);
		
		taskCell.setActor(activeGroup);
		
		//show task dialog
		taskDialog.show(dialogStage);		
	}
	
	/**
	 * Last loading stage. Levels with tip data start in hint_update with the first tip. Otherwise,
	 * outside the two excluded flavors, levels 10 and 50 open the rate dialog while the saved ask
	 * flag is still set.
	 */
	@Override
	public void finalizeCreate() {

		// Added once the old scene is gone: its dispose clears the shared dialog stage.
		if (treeTipGroup!=null) dialogStage.addActor(treeTipGroup);
				
		if (tipData!=null){			
			fadeTip=0;
			tipData.tipIndex=0;
			tip = new cTipBox("",interfaceSkin);
			tip.setScale(cMain.clientHeight/768f*0.85f);
			tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.8f,tipData.tipText[tipData.tipIndex]);
			
			// A tip gets a button when buttonData holds "textN" with N the tip's number counted
			// from 1, so the first tip checks "text1".
			if (tipData.buttonData.indexOf("text"+String.valueOf(tipData.tipIndex+1),false)!=-1){
				tip.showButton(interfaceSkin,gameAtlas);
			}
			
			updateState = UpdateState.hint_update;
				
			// At levels 6 and 7 the header moves onto the dialog stage with the hammer or bombs
			// pulsing; updateHintTransition moves it back to the lower stage after the last tip.
			if (tipData.level ==6){
				header.show(dialogStage,null);
				header.setPosition(0,cMain.clientHeight-header.getDisplayHeight());
				pupHammer.pulse();
			}
			if (tipData.level ==7){
				header.show(dialogStage,null);
				header.setPosition(0,cMain.clientHeight-header.getDisplayHeight());
				pupBombs.pulse();
			}
		}				
		else if(cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY)){
		}
		else{
			if (cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW,true)){
				if (level==10 || level==50){
					
					rateDlg = new fswDialog("",interfaceSkin,"hint_back");				
					rateDlg.setPrefSize(560,415);

					rateDlg.getContentTable().row().colspan(2);
					rateDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("rate_header"),interfaceSkin,"LevelFont","rateHeader")).expandY().top().padTop(40);
					Label subText=  createLabel(cMain.iLauncherPtr.getString("rate_body"),interfaceSkin,"LevelFont","quitBody");
					subText.setAlignment(Align.center);
					subText.setFontScale(cMain.multFontScale(0.75f));
					subText.setWrap(true);
					rateDlg.getContentTable().row().colspan(2).maxWidth(520).minWidth(520);
					rateDlg.getContentTable().add(subText).expandY().align(Align.center);
					rateDlg.getContentTable().row();
					
					fswButton btnYesRate = fswButton.create(this, interfaceSkin, "btnYesRate", "default", "", Align.center,cMain.iLauncherPtr.getString("rate_app"),0, 0, 1, 0.8f,gameAtlas);		
					btnYesRate.getLabel().setFontScale(cMain.multFontScale(0.75f));
					btnYesRate.getLabel().pack();
					btnYesRate.setUserObject("close");
					rateDlg.getContentTable().add(btnYesRate).width(160f).height(60f).pad(10f).expand().fillX().padLeft(50);
					
					fswButton btnNoRate = fswButton.create(this, interfaceSkin, "btnNoRate", "default", "", Align.center, cMain.iLauncherPtr.getString("not_now"),0, 0, 1, 0.8f,gameAtlas);
					btnNoRate.getLabel().setFontScale(cMain.multFontScale(0.75f));
					btnNoRate.getLabel().pack();
					btnNoRate.setUserObject("close");
					rateDlg.getContentTable().add(btnNoRate).width(160f).height(60f).pad(10f).expand().fillX().padRight(50);	
					
					rateDlg.show(dialogStage);
					levelsInARow=0;
				}
			}
		}				
	}
	
	
	/**
	 * Only "mouse_click" is handled: args[0] is the clicked actor and goes to buttonPressed or
	 * powerupPressed by its type. Every message returns null.
	 */
	@Override
	public Object message(String message,Object... args){
		if (message.equals("mouse_click")){
			if(args[0] instanceof fswButton){
				buttonPressed((fswButton)args[0]);
			}
			else if (args[0] instanceof cPowerupButton){
				powerupPressed((cPowerupButton)args[0]);
			}
		}
		return null;
	}

	/**
	 * Handles the header buttons and the three buttons in the bomb dialog. An hourglass is spent
	 * on the spot to refill the clock, and a hammer is spent and then waits in the placement
	 * dialog; with none in stock the store opens at the matching tab. Afterwards the placement
	 * dialog is moved to the hammer's x at the top of the screen.
	 */
	private void powerupPressed(cPowerupButton button) {
		String buttonName = button.getName();
		if (button.getName().equals(pupTime.getName())){
			if (pupTime.usePowerup()){
				// rechargeTime(1) refills the clock to the full maxTime over 2 seconds.
				rechargeTime(1);
			}
			else{
				showStoreDialog(findCreatedObject("btnTab5"));
			}
		}
		else if (button.getName().equals(pupHammer.getName())){

			if (pupHammer.usePowerup()){
				showPowerupUseDialog(cMain.iLauncherPtr.getString("hammer_powerup"),PlacePowerup.hammer);
			}
			else{
				showStoreDialog(findCreatedObject("btnTab4"));
			}
		}
		else if (button.getName().equals(pupBombs.getName())){
			showBombDialog();
		}
		
		
		// A bomb-type choice with stock takes one from the saved count and opens the placement
		// dialog; with none it opens the store tab for that type. The bomb dialog closes either
		// way, and the close button of the placement dialog gives one back.
		switch(buttonName){
			case "powerup_icon_bomb":
				if (cPlayerData.getInteger(cPlayerData.BOMBS)>0){
					showPowerupUseDialog(cMain.iLauncherPtr.getString("bomb_powerup"),PlacePowerup.bomb);
					cPlayerData.addInteger(cPlayerData.BOMBS,-1);	
				}		
				else{
					showStoreDialog(findCreatedObject("btnTab1"));
				}
				bombDlg.hide();
				break;
			case "powerup_icon_crossbomb":
				if (cPlayerData.getInteger(cPlayerData.CROSSBOMBS)>0){
					showPowerupUseDialog(cMain.iLauncherPtr.getString("crossbomb_powerup"),PlacePowerup.crossbomb);
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS,-1);	
				}		
				else{
					showStoreDialog(findCreatedObject("btnTab2"));
				}
				bombDlg.hide();
				break;
			case "powerup_icon_present":
				if (cPlayerData.getInteger(cPlayerData.PRESENTS)>0){
					showPowerupUseDialog(cMain.iLauncherPtr.getString("present_powerup"),PlacePowerup.present);
					cPlayerData.addInteger(cPlayerData.PRESENTS,-1);	
				}		
				else{
					showStoreDialog(findCreatedObject("btnTab3"));
				}
				bombDlg.hide();
				break;
		}
		
		powerupUseDlg.setPosition(pupHammer.getX(), cMain.clientHeight-powerupUseDlg.getDisplayHeight());
		
	}	
	
	/**
	 * Shows the placement dialog with the given text and records the pending powerup, which the
	 * grid reads through getPowerupId. The icon changes to match, and nothing leaves it as it was.
	 */
	private void showPowerupUseDialog(String bodyText,PlacePowerup nPowerupId) {
		Label bodyLabel = powerupUseDlg.getContentTable().findActor("body");						
		powerupUseDlg.show(dialogStage);		
		
		bodyLabel.setText(bodyText);		
		powerupId = nPowerupId;		
		fswAtlasImage img = findCreatedObject("powerup_use_icon");
		
		switch(powerupId){
			case bomb:
				img.init(gameAtlas, "powerup_icon_bomb");
				break;
			case hammer:
				img.init(gameAtlas, "powerup_icon_hammer");
				break;
			case crossbomb:
				img.init(gameAtlas, "powerup_icon_crossbomb");
				break;
			case present:
				img.init(gameAtlas, "powerup_icon_present");
				break;
			case nothing:				
				break;		
		}
		// The name is set again after init so later lookups by "powerup_use_icon" keep matching.
		img.setName("powerup_use_icon");
		
		// setPowerupHolderDisplay makes the three header buttons visible, so they are hidden after
		// it; usedPowerup or the close button bring them back.
		setPowerupHolderDisplay();
		pupHammer.setVisible(false);
		pupTime.setVisible(false);
		pupBombs.setVisible(false);
	}

	private void showBombDialog() {
		bombDlg.show(dialogStage);
	}

	/**
	 * Runs the base class handling first, then dispatches on the button name; names not listed
	 * here get only the base handling.
	 */
	@Override
	protected void buttonPressed(fswButton button) {		
		super.buttonPressed(button);
		switch (button.getName()) {			
			case "btnMusicToggle":
				// Each toggle flips the saved flag, swaps the icon and applies the new volume at
				// once.
				boolean musicOn = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
				button.getButtonImage().init(gameAtlas,musicOn ? "music_on" : "music_off");
				cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED,musicOn,true);
				fswSound.updateMusicVolumeStatic(musicOn ? 1.0f : 0);
				break;
			case "btnSfxToggle":
				boolean sfxOn = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
				button.getButtonImage().init(gameAtlas,sfxOn ? "sfx_on" : "sfx_off");
				cPlayerData.setBoolean(cPlayerData.SFX_ENABLED,sfxOn,true);
				fswSound.sfxVolumeMult = sfxOn ? 1 : 0;
				break;				
			case "btnHome":{			
				// The pause dialog is not offered once the level is won or lost; otherwise the
				// reindeer fades in beside it from 0.
				if (updateState==UpdateState.gameover_update||updateState==UpdateState.levelup_update||updateState==UpdateState.game_nothing){
					
				}
				else{
					pauseDlg.show(dialogStage);
					reindeerAlpha=0;
					reindeerAlphaDir=1;
				}
			}
				break;
			case "btnNoHelp":
				doGameOver();
				yesNoDlg.hide();
				break;
			case "btnYesHelp":
				// Time ad: with bGivingPowerups false the callbacks answer success with
				// rechargeTime(0.24), and a decline or no ad with doGameOver. timeLeft is set to 5
				// so the clock is no longer at zero when play resumes.
				cMain.showRewardedAd(this);
				
				//out of time rewards only recharge time, never powerups
				bGivingPowerups = false;
				timeLeft=5;
				yesNoDlg.hide();
				break;
			case "btnShareScore":
				mainReceiver.message("share_score", score);
				break;
			case "btnGameOverOK":
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene",cMain.GameState.Menu,false,"");							
				break;
			case "btnYes":
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene",cMain.GameState.Menu,false,"");							
				break;
			case "btnYesPowerups":	
				// Powerup ad: the corner button re-arms after 90 seconds of play unless declined
				// again, and a granted reward adds one of each bomb type.
				resetRewardedTime=90;
				bDeclinedRewarded=false;
				bGivingPowerups=true;
				rewardDlg.hide();
				rewardDlgV2.hide();
				
				reindeerAlphaDir=-1;
				
				cMain.showRewardedAd(this);
				break;
			case "btnNoPowerups":				
				// Declining keeps the corner button from re-arming for the rest of the level.
				updateState = UpdateState.game_update;
				bDeclinedRewarded=true;
				rewardDlgV2.hide();
				
				break;
			case "btnShop":
				storeDlg.show(dialogStage);
				break;
			case "btnHomeGameOver":
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene",cMain.GameState.Menu,false,"");		
				break;
			case "btnTryAgain":
				// Before a reload the time bar knob and the globe region are reset, so the next
				// scene records the full globe region as its original.
				timeBar.resetKnob();
				fixSnowGlobeRegion();
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene",cMain.GameState.Game_Reload,false,"");
				break;
			case "btnAgain":
				timeBar.resetKnob();
				completeDlg.hide();
				pauseDlg.hide();
				reindeerAlphaDir=-1;
				fixSnowGlobeRegion();				
				mainReceiver.message("init_scene",cMain.GameState.Game_Reload,false,"");								
				break;
			case "btnInstantHome":
				completeDlg.hide();
				pauseDlg.hide(null);
				reindeerAlphaDir=-1;
				mainReceiver.message("init_scene",cMain.GameState.Menu,false,"");								
				break;
			case "btnContinue":
				pauseDlg.hide();
				reindeerAlphaDir=-1;
				break;
			case "btnNext":
				timeBar.resetKnob();
				completeDlg.hide();
				pauseDlg.hide();
				reindeerAlphaDir=-1;
				// The level is raised before the reload, so the reloaded scene builds the next
				// level.
				level++;
				fixSnowGlobeRegion();				
				mainReceiver.message("init_scene",cMain.GameState.Game_Reload,false,"");				
				break;
			case "btnClosePowerup":
				// Gives back the powerup taken when it was chosen: the hammer through its button,
				// the bomb types through the saved counts.
				if (powerupId==PlacePowerup.hammer){
					pupHammer.addPowerup(1);
				}
				else if (powerupId==PlacePowerup.bomb){
					cPlayerData.addInteger(cPlayerData.BOMBS,1);
				}
				else if (powerupId==PlacePowerup.crossbomb){
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS,1);
				}
				else if (powerupId==PlacePowerup.present){
					cPlayerData.addInteger(cPlayerData.PRESENTS,1);
				}
				updatePowerupText();
				powerupUseDlg.hide();
				setPowerupHolderDisplay();
				powerupId = PlacePowerup.nothing;
				break;
			case "btnHintTime":
				// Cycles 0, 3, 5, 8 and back to 0. Any other value is left as it is. The choice is
				// saved under HINT_TIME.
				if (grid.getHintTimeout()==0){
					grid.setHintTimeout(3);
				}
				else if (grid.getHintTimeout()==3){
					grid.setHintTimeout(5);
				}
				else if (grid.getHintTimeout()==5){
					grid.setHintTimeout(8);
				}
				else if (grid.getHintTimeout()==8){
					grid.setHintTimeout(0);
				}
				String txt;
				if (grid.getHintTimeout()==0){
					txt = cMain.iLauncherPtr.getString("off");					
				}else{
					txt = cMain.iLauncherPtr.getString("seconds",(int)grid.getHintTimeout());
				} 
				button.setText(txt);				
				cPlayerData.setInteger(cPlayerData.HINT_TIME, (int)grid.getHintTimeout(), true);				
				break;
			case "btnRewardedAd":
				// Acts only on a valid mobile device with an ad ready; in every other case the
				// press does nothing. It hides the button and opens rewardDlgV2 in rewarded_ad,
				// which holds the grid and clock still.
				if (cMain.isValidMobile() && !cMain.isRewardedAdReady()){
				}
				else{
					
					//show dialog on this option
					if (cMain.isValidMobile() && cMain.isRewardedAdReady()){
						btnRewarded.setVisible(false);
						btnRewarded.setDisabled(true);
						btnCloseRewardedAd.setVisible(false);
						
						rewardDlgV2.show(dialogStage);
						updateState = UpdateState.rewarded_ad;
					}
				}
				break;
			case "btnCloseCollectionReward":
				
				// The grid was disabled when the ornament reward started, so closing the dialog
				// enables it again.
				grid.enable();
				collectionRewardDialog.hide();
				break;
			case "btnCheckOrnamentsOut":
				ornamentEnabledDlg.hide();
				cMenu.bDoTreeActivation=true;
				mainReceiver.message("init_scene",cMain.GameState.Menu,true,"");								

				break;
			case "btnShareCollectionReward":					
				cMain.iLauncherPtr.share("orn"+cOrnamentTaskData.thisPtr.getCurrentWeek(),false);				
				break;
			case "btnShareCollectionRewardFacebook":
				cMain.iLauncherPtr.share("orn"+cOrnamentTaskData.thisPtr.getCurrentWeek(),true);				
				break;
			case "btnCloseTask":
				taskDialog.hide();
				break;
			case "btnCloseSnowGlobeHelp":
				snowGlobeHelpDlg.hide();
				break;
			case "btnCollectSnowGlobeReward":
				collectSnowGlobeRewards();
				break;
				
			case "btnYesRate":
				// Yes stops future prompts, then opens a store page on iOS, a store URI for one
				// particular store name, or the in-app rating prompt otherwise.
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW,false,true);
				if (Gdx.app.getType()==Application.ApplicationType.iOS){
					Gdx.net.openURI("https://apps.apple.com/app/christmas-holiday-crush/id1440200076");
				}else{
					if (PurchaseSystem.getManager()!=null && PurchaseSystem.getManager().storeName().equals("Amazon")){
						Gdx.net.openURI("amzn://apps/android?p=com.fgl.obg.christmascrush.amazon");
					}
					else{
						cMain.thisPtr.fbInstantGames.showReview();
					}
				}
				rateDlg.hide();
				break;
			case "btnNoRate":
				rateDlg.hide();
				break;
			case "btnNeverRate":
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW,false,true);
				rateDlg.hide();
				break;
			case "btnCloseBombs":
				bombDlg.hide();
				break;
		}		
	}
	
	/**
	 * Clears the home button's children, actions and listeners and detaches it from its parent.
	 */
	private void disposeInterface() {
		btnHome.clear();
		btnHome.remove();
	}

	/**
	 * Per-frame entry: handles the back key, runs the branch for the current state, steps the
	 * pooled particles and redraws the snow globe fill before the base update.
	 */
	@Override
	public void update(float delta) {

		if (cMain.thisPtr.wasBackPressed()){
			// Back is ignored once the level has ended, closes the pause dialog when it is open,
			// and otherwise acts as the home button, which opens the pause dialog.
			if (updateState==UpdateState.gameover_update||updateState==UpdateState.levelup_update||updateState==UpdateState.game_nothing){
				
			}
			else if (pauseDlg.hasParent()){
				pauseDlg.hide();				
				reindeerAlphaDir=-1;
			}
			else{
				buttonPressed(btnHome);
			}
		}
		switch (updateState){
			case game_update:
				updateGamePlay(delta);
				break;
			case gameover_update:
				updateGameOver(delta);
				break;
			case levelup_update:
				updateLevelUp(delta);
				break;
			case hint_update:
				updateHintSystem(delta);
				break;
			case hint_transition:
				updateHintTransition(delta);
				break;				
			case game_nothing:
				updateNothing(delta);
				break;
			// The grid keeps updating during the 11-second ornament countdown, after which play
			// resumes and the reward dialog opens.
			case ornament_reward:
				grid.update(delta, mouse);
				ornamentTimeOut-=delta;
				if (ornamentTimeOut<=0){
					updateState = UpdateState.game_update;
					collectionRewardDialog.show(dialogStage);
				}
				break;
		}


		// Steps every pooled particle: delayed ones stay hidden until their delay ends, and
		// finished ones return to the pool. The index steps back after removeIndex so the element
		// moved into slot i is not skipped.
		for (int i=0;i<activeImages.size;++i){
			fswAtlasImage img = activeImages.get(i);
			img.update(delta);

			//hide delayed particles and pool finished ones
			
			if (img.particle.isDelayed()){
				img.setVisible(false);
			}else{
				
				if (!img.isVisible()){
					img.setVisible(true);
				}
			}
			
			if (img.isDone(tweener)){
				imagePool.free(img);
				activeImages.removeIndex(i);
				--i;
			}
		}	
		updateSnowGlobeLocal();
		
		super.update(delta);
	}

	/**
	 * Crops the full filler to the fill fraction from cMain, keeping the lower part of the region.
	 * With a fill of 0.5 and a region 64 high, height is 32 and the region starts 32 pixels lower
	 * in the atlas and is 32 tall, with the image height matching. The first setRegion restores
	 * the full bounds before the crop.
	 */
	private void updateSnowGlobeLocal() {

		float height = cMain.thisPtr.getSnowGlobeFillPercent()*origRegionH;
		sgLabel.setText(cMain.thisPtr.getSnowGlobeTimeLeft());
		fullGlobeRegion.setRegion(origRegionX, origRegionY, origRegionW, origRegionH);
		
		fullGlobeRegion.setRegion(origRegionX, (int)(origRegionY+64-height), origRegionW, (int)height);
		imgSGFull.setHeight((int)height);
		
	}

	//upper stage tween complete callback
	public void zoomOutLevelUp(Object... args) {
		// Tween callback: moves to the next level, resets the grid and shrinks args[0] to zero
		// scale over 0.4 s after a 0.75 s delay; finishLevelUp, passed by name as a string, runs
		// on completion.
		level++;
		grid.reset();
		fswTweenerCallback tc = new fswTweenerCallback(this,"finishLevelUp",fswTweenerCallback.CallbackType.complete,args[0]);
		tweener.addTween(args[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In",tc);
	}
	
	/**
	 * Tween callback that shrinks args[0] like zoomOutLevelUp but leaves the level alone;
	 * finishGameOver is named as the completion callback.
	 */
	public void zoomOutGameOver(Object... args) {
		fswTweenerCallback tc = new fswTweenerCallback(this,"finishGameOver",fswTweenerCallback.CallbackType.complete,args[0]);
		tweener.addTween(args[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In",tc);
	}


	/**
	 * Each block broken by auto-complete adds timePerBlock seconds, capped at maxTime, so with
	 * maxTime 63 a timeLeft of 62 becomes 63. The bar is updated only while it still exists.
	 */
	public void autoCompleteBreakBlock(){
		timeLeft+=timePerBlock;

		if (timeLeft>=maxTime){
			timeLeft=maxTime;
		}
		if (timeBar!=null){
			timeBar.setValue((timeLeft/maxTime) * timeBar.getMaxValue());
		}
	}

	/**
	 * Read by the grid to learn which powerup a tap should place.
	 */
	public PlacePowerup getPowerupId() {
		return powerupId;
	}

	/**
	 * Called once a powerup has been placed: closes the dialog, brings back the header buttons and
	 * clears the pending powerup without giving it back.
	 */
	public void usedPowerup() {
		powerupUseDlg.hide();
		setPowerupHolderDisplay();			
		powerupId = PlacePowerup.nothing;
		updatePowerupText();
	}
	
	/**
	 * Refreshes every count from saved data; the bombs header button shows the total of bombs,
	 * crossbombs and presents.
	 */
	@Override
	public void updatePowerupText(){
		setPowerupHolderDisplay();
		//update bomb dialog
		((cPowerupButton)bombDlg.getContentTable().findActor("powerup_icon_bomb")).setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS));
		((cPowerupButton)bombDlg.getContentTable().findActor("powerup_icon_crossbomb")).setPowerupCount(cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		((cPowerupButton)bombDlg.getContentTable().findActor("powerup_icon_present")).setPowerupCount(cPlayerData.getInteger(cPlayerData.PRESENTS));
		
		pupHammer.setPowerupCount(cPlayerData.getInteger(cPlayerData.HAMMERS));
		pupBombs.setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS)+cPlayerData.getInteger(cPlayerData.CROSSBOMBS)+cPlayerData.getInteger(cPlayerData.PRESENTS));
		pupTime.setPowerupCount(cPlayerData.getInteger(cPlayerData.HOURGLASSES));
	}
	
	/**
	 * Moves the tip sequence on: updateHintSystem picks up bProcessNext on its next frame and
	 * hides the current tip. Without tip data it does nothing.
	 */
	public void forceProcessNext() {
		if (tipData!=null){
			tipData.bProcessNext=true;
			tipData.tipIndex++;
			grid.enable();
		}
	}
	
	private boolean isTipSystemActive(){		
		if (updateState==UpdateState.hint_transition||updateState==UpdateState.hint_update){
			return true;
		}
		return false;
	}
	
	/**
	 * The grid keeps playing during a tip, and a false result from grid.update means the level is
	 * finished. A requested step enters hint_transition and hides the tip, passing whether it was
	 * the last one.
	 */
	private void updateHintSystem(float delta) {
		if (!grid.update(delta,mouse)){

			processGridFinishedPlaying();
		}
		
		if (tipData.bProcessNext){
			fadeTip=0;
			tipData.bProcessNext=false;
			updateState = UpdateState.hint_transition;	
			tip.hide(tipData.tipIndex>=tipData.maxTips);			
		}
	}

	/**
	 * Waits for the tip's hide to end, then shows the next tip or, after the last, moves the
	 * header back to the lower stage, stops the pulses, marks the tips done and resumes play.
	 */
	private void updateHintTransition(float delta) {
		if (!grid.update(delta,mouse)){

			processGridFinishedPlaying();
		}
		
		if (!tip.isActing()){
			if (tipData.tipIndex<tipData.maxTips){				
				tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.8f,tipData.tipText[tipData.tipIndex]);				
				if (tipData.buttonData.indexOf("text"+String.valueOf(tipData.tipIndex+1),false)!=-1){
					tip.showButton(interfaceSkin,gameAtlas);
				}			
				
				updateState = UpdateState.hint_update;
			}
			else{					
				
				//move the HUD back to the lower stage
				header.show(lowerStage, null);
				header.setPosition(0,cMain.clientHeight-header.getDisplayHeight());

				pupHammer.stopPulse();
				pupTime.stopPulse();
				pupBombs.stopPulse();
				
				tipData.bDone=true;
				updateState = UpdateState.game_update;
			}
		}
	}	
	
	/**
	 * The clock stands still while the store, pause, bomb or out-of-time dialog has a parent.
	 */
	private boolean shouldTimeAdvance(){
		return 	!storeDlg.hasParent() &&
				!pauseDlg.hasParent() &&
				!bombDlg.hasParent() && 
				!yesNoDlg.hasParent();
	}
	/**
	 * Main play frame: updates the grid, decides when the rewarded button appears, runs the clock,
	 * starts the one-time time tip, bobs the tree hint, checks for an ornament reward and animates
	 * the rewarded button.
	 */
	private void updateGamePlay(float delta) {
		if (!grid.update(delta,mouse)){
			processGridFinishedPlaying();
		}

		//time before you get a rewarded ad
		if (!bDeclinedRewarded && !bCanShowRewardedButton){
			if (resetRewardedTime>0){
				resetRewardedTime-=delta;
				if (resetRewardedTime<=0){
					bCanShowRewardedButton=true;
				}
			}
		}
		
		// The button waits for matchTimer to pass 40, or 20 once fewer than half of the removes
		// remain.
		float rewardedButtonDelay = 40;
		if (grid.removesLeft/grid.maxRemovesCount<0.5){
			rewardedButtonDelay = 20;
		}

		// The button appears when grid.matchTimer passes rewardedButtonDelay and an ad is ready.
		// Clearing bCanShowRewardedButton makes this happen once until it is armed again.
		if (grid.matchTimer>rewardedButtonDelay && cMain.isValidMobile() && cMain.isRewardedAdReady() && bCanShowRewardedButton){
			shakeSfxCount=0;
			
			btnRewarded.setVisible(true);
			btnRewarded.setDisabled(false);

			btnCloseRewardedAd.setVisible(true);
			
			bCanShowRewardedButton = false;
		}

		
		if (shouldTimeAdvance()){
			// A recharge replaces the countdown until rechargeToTime is reached, then normal
			// counting resumes.
			if (bRechargeTime){
				timeLeft+=rechargeSpeed*delta;
				if (timeLeft>=rechargeToTime){
					timeLeft=rechargeToTime;
					bRechargeTime=false;
				}
			}
			else if (timeLeft>0){
				timeLeft-=delta;

				// At zero the out-of-time dialog opens when an ad is ready, and the level is lost
				// otherwise. With timeLeft at 0 this branch cannot run again until time is added.
				if (timeLeft<=0){
					timeLeft=0;

					if (cMain.isValidMobile() && cMain.isRewardedAdReady()){
						yesNoDlg.setScale(cMain.clientHeight/768f);
						yesNoDlg.setModal(false);
						setYesNoText(cMain.iLauncherPtr.getString("watch_ad_header"),cMain.iLauncherPtr.getString("watch_ad_body"),0.9f);
						yesNoDlg.show(dialogStage);
						
					}
					else{
						doGameOver();
					}
				}

				//offer the rewarded button once a third of the time is left

				if (timeLeft<=maxTime/3 && bEnableTimeLeftRewardedAd && cMain.isValidMobile() && cMain.isRewardedAdReady() && bCanShowRewardedButton){
					shakeSfxCount=0;
					
					btnRewarded.setVisible(true);
					btnRewarded.setDisabled(false);

					btnCloseRewardedAd.setVisible(true);
					
					bCanShowRewardedButton = false;
					bEnableTimeLeftRewardedAd=false;
				}

			}
		}				
		// When setValue returns true, time remains, the time button is visible and the time tip
		// has not been seen, the time tip runs like a level tip: hint_update, a new hintBack, the
		// saved flag set and the header lifted onto the dialog stage with the time button pulsing.
		if (timeBar.setValue((timeLeft/maxTime) * timeBar.getMaxValue())){
			if (timeLeft>0 && pupTime.isVisible() && !bTimeTip){
				tipData = (cTipData)cMain.thisPtr.message(GET_TIP_DATA, -1);
				
				if (tipData!=null){			
					fadeTip=0;
					tipData.tipIndex=0;
					tip = new cTipBox("",interfaceSkin);
					tip.setScale(cMain.clientHeight/768f*0.85f);
					tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.8f,tipData.tipText[tipData.tipIndex]);
					
					if (tipData.buttonData.indexOf("text"+String.valueOf(tipData.tipIndex+1),false)!=-1){
						tip.showButton(interfaceSkin,gameAtlas);
					}
					
					updateState = UpdateState.hint_update;
					hintBack.dispose();
					hintBack = new ShapeRenderer();
					hintBack.setAutoShapeType(true);
					
					cPlayerData.setBoolean(cPlayerData.TIME_TIP,true,true);
					bTimeTip=true;

					header.show(dialogStage,null);
					header.setPosition(0,cMain.clientHeight-header.getDisplayHeight());
					
					pupTime.pulse();
				}
			}
		}

		if (treeTipGroup!=null && treeTipGroup.hasParent()){
			// The hint bobs at 6 radians a second, a period of about 1.05 s, by up to
			// 8*heightScale either way.
			treeTipGroupRads+=delta*6;
			treeTipGroup.setY((float)(treeTipGroupBaseY+Math.sin(treeTipGroupRads)*8*cMain.heightScale));
		}
		

		checkForOrnamentRewarded();
		
		updateRewardedButton(delta);
	}

	/**
	 * While the button is visible it shakes every 5.5 to 9.5 seconds. The phase starts at 10π and
	 * falls 40 a second, so a shake lasts about 0.79 s, and the x offset is sin(phase) times the
	 * remaining fraction times 6, a wobble that dies away. The sound plays at most three times per
	 * appearance, snow sprays during each shake, and the badge follows the button.
	 */
	private void updateRewardedButton(float delta) {
		
		if (btnRewarded.isVisible()){
			
			shakeRewardDelay-=delta;
			if (shakeRewardDelay<=0){
				shakeRewardDelay = 5.5f + (float)Math.random()*4;
				baseRewardX=btnRewarded.getX();
				shakeAmplitude=(float)Math.PI*10;
				shakeAmplitudeMax = shakeAmplitude;
				if (shakeSfxCount<3){
					fswSound.playSoundStatic("shake_dialog", 0.25f);
					shakeSfxCount++;
				}
			}
			
			if (shakeAmplitude>0){
				btnRewarded.setPosition(baseRewardX+(float)Math.sin(shakeAmplitude)*(shakeAmplitude/shakeAmplitudeMax)*6, btnRewarded.getY());
				btnCloseRewardedAd.setPosition(btnRewarded.getX()-cMain.heightScale*27, btnRewarded.getY()+cMain.heightScale*35);
				
				shakeAmplitude-=delta*40;
				if (shakeAmplitude<=0){
					btnRewarded.setPosition(baseRewardX, btnRewarded.getY());	
				}
				spawnRewardButtonParticles(delta);
			}
			
			btnCloseRewardedAd.toFront();
			btnRewarded.toFront();
			
			
		
			rewardRads+=delta*3.0f;
		}	
	}

	/**
	 * Keeps the reward dialog's countdown text current while it shows. Once the grid is still, it
	 * grants the current week's ornament if the week's tasks are complete and it has not been
	 * collected; granting disables the grid and enters ornament_reward, whose 11-second timeout in
	 * update opens the reward dialog.
	 */
	private void checkForOrnamentRewarded() {
		if (cOrnamentTaskData.thisPtr==null){
			return;
		}
		else{
			if (collectionRewardDialog.isVisible() && collectionRewardDialog.hasParent()){
				ornamentAvailableTimeLabel.setText(cMain.iLauncherPtr.getString("next_ornament_time", getOrnamentTimeLeftString()));
			}
			
		}
		
		if (grid.isGridMoving()){
			return;
		}
		
		
		boolean bComplete=cOrnamentTaskData.thisPtr.areTasksComplete();
		
		if (collectedOrnaments==null){
			collectedOrnaments = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
		}
		
		Boolean[] collectedArray = collectedOrnaments;
		// Weeks count from 1, so week 1 uses slot 0 of the collected array.
		if (bComplete && !collectedArray[cOrnamentTaskData.thisPtr.getCurrentWeek()-1]){
			
			cMain.thisPtr.fbInstantGames.setBool("rewarding_ornament",true);
			
			ornamentImgDialog.init(findAtlasForOrnament("orn"+cOrnamentTaskData.thisPtr.getCurrentWeek()),"orn"+cOrnamentTaskData.thisPtr.getCurrentWeek());
			
			ornamentImg2.init(findAtlasForOrnament("orn"+cOrnamentTaskData.thisPtr.getCurrentWeek()),"orn"+cOrnamentTaskData.thisPtr.getCurrentWeek());
			
			// The cached array is changed in place and then saved. collectedOrnaments therefore stays
			// in step with the stored ORNAMENTS_COLLECTED, and each week's reward is given once.
			collectedArray[cOrnamentTaskData.thisPtr.getCurrentWeek()-1]=true;
			cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED,collectedArray,true);
			
			cMain.logEvent("ornament_collected");
			if (cOrnamentTaskData.thisPtr.getCurrentWeek()==1){
				cMain.logEvent("ornament_collected_week1");
			}
			
			grid.disable();
			
			updateState = UpdateState.ornament_reward;
			
			ornamentImg2.centerOnPos(cMain.clientWidth/2, cMain.clientHeight/2);
			starBurst.centerOnPos(cMain.clientWidth/2, cMain.clientHeight/2);
			starBurst2.centerOnPos(cMain.clientWidth/2, cMain.clientHeight/2);
			
			ornamentImg2.setOrigin(Align.center);
			starBurst.setOrigin(Align.center);
			starBurst2.setOrigin(Align.center);

			ornamentImg2.setColor(1,1,1,1);
			ornamentImg2.setAlpha(1);
			ornamentImg2.setScale(0.001f);
				
			fswSound.playSoundStaticDelayed("swoosh1", 1,8.7f);

			// The flight ends at the tree's center; the tree's bounds y is turned into goalY by
			// subtracting it from clientHeight, as pulseTree also does.
			float goalX = imgTree.getRealBounds().x+imgTree.getDisplayWidth()/2-ornamentImg2.getWidth()/2;
			float goalY = cMain.clientHeight-imgTree.getRealBounds().y-ornamentImg2.getHeight()/2;
			// Timeline: 2.4 s wait, 2.5 s elastic growth to heightScale, 4 s hold, a 0.5 s move to
			// the tree while shrinking to 0.2, then the tree sparkle and a 0.25 s fade, about 9.65
			// s in all, within the 11-second timeout.
			ornamentImg2.addAction(Actions.sequence(Actions.delay(2.4f),					
								  Actions.scaleTo(cMain.heightScale, cMain.heightScale,2.5f,Interpolation.elasticOut),
								  Actions.delay(4f),								  
								  Actions.parallel(Actions.scaleTo(0.2f, 0.2f,0.25f),Actions.moveTo(goalX,goalY,0.5f,Interpolation.exp5Out)),								  
								  Actions.run(new Runnable(){@Override
			public void run() {
				fswSound.playSoundStatic("star1", 1);
				cGame.this.pulseTree(0);
				cMain.thisPtr.fbInstantGames.setBool("rewarding_ornament",false);
			}}),		
								  Actions.fadeOut(0.25f)));
			
			// The first burst waits 0.4 s, fades in over 3 s, holds 6 s and fades out over 1.5 s;
			// render spins and pulses it.
			starBurst.setColor(1,1,1,0);
			starBurst.addAction(Actions.sequence(Actions.delay(0.4f),Actions.fadeIn(3),Actions.delay(6),Actions.fadeOut(1.5f)));
			
			starBurst2.setColor(1,1,1,0f);
			starBurst2.addAction(Actions.sequence(Actions.delay(0.4f),Actions.fadeIn(3)));
			
			fswSound.playSoundStatic("collect_ornament", 0.75f);
			fswSound.playSoundStaticDelayed("swoosh3", 1,2.4f);
			ornamentTimeOut = 11;
			effectsView.add(ornamentImg2);
			
			
		}
	}


	/**
	 * Schedules a refill to maxTime*ratio, spread over 2 s of running time. With maxTime 63,
	 * ratio 0.24 and timeLeft 5, the target is 15.12 and the speed is 5.06 a second.
	 */
	public void rechargeTime(float ratio) {
		float timeToAdd = maxTime*ratio-timeLeft;
		rechargeToTime = maxTime*ratio;
		rechargeSpeed = timeToAdd/2.0f; //over 2 seconds
		
		if (popupMessage!=null){
			popupMessage.showMessage(cMain.iLauncherPtr.getString("time_recharged"),dialogStage,cMain.clientWidth/2,grid.getProjectedCenterY(), cMain.clientWidth/2,grid.getProjectedCenterY(), 1.0f);
		}
		fswSound.playSoundStatic("TimeBack",1);
		
		bRechargeTime=true;
	}


	/**
	 * Returns from rewarded_ad to play. A powerup ad gives one bomb, crossbomb and present, forces
	 * all powerup buttons unlocked and shows the result dialog; a time ad refills the clock to 24%
	 * of maxTime over 2 seconds.
	 */
	@Override
	public void onRewardGranted(int reward) {
		if (updateState == UpdateState.rewarded_ad){
			updateState = UpdateState.game_update;
		}
		
		if (bGivingPowerups){
			Label resultHeader = resultDlg.getContentTable().findActor("purchaseResultHeader");
			resultHeader.setFontScale(cMain.multFontScale(1));
			resultHeader.setText(cMain.iLauncherPtr.getString("success"));
			
			Label resultText = resultDlg.getContentTable().findActor("purchaseResultBody");
			resultText.setWrap(true);
			resultText.setFontScale(cMain.multFontScale(0.8f));
			resultText.setAlignment(Align.center);
			resultText.setText(cMain.iLauncherPtr.getString("powerups_added"));
			
			//give 1 of each			
			cPlayerData.addInteger(cPlayerData.BOMBS,1);
			cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
			cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
			
			fswSound.playSoundStatic("buy");
			
			cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);
			
			updatePowerupText();
			resultDlg.show(dialogStage);
			cMain.logEvent("rewarded_video_complete_level_end_powerups");
		}
		else{
			rechargeTime(0.24f);
			cMain.logEvent("rewarded_video_complete_time_recharge");
		}
		cMain.logEvent("rewarded_video_complete");
	}


	/**
	 * A declined time ad ends the level; a declined powerup ad only resumes play.
	 */
	@Override
	public void onRewardDeclined() {
		if (!bGivingPowerups){
			doGameOver();
		}
		else{
			if (updateState == UpdateState.rewarded_ad){
				updateState = UpdateState.game_update;
			}
		}
	}
	
	/**
	 * Handled like a decline: no ad for time ends the level, no ad for powerups resumes play.
	 */
	@Override
	public void onRewardUnavailable() {			
		if (!bGivingPowerups){
			doGameOver();
		}
		else{
			if (updateState == UpdateState.rewarded_ad){
				updateState = UpdateState.game_update;
			}
		}
	}
	
	/**
	 * Records the failed attempt with the task tracker, sends a level-failed popup from the grid's
	 * center off the bottom of the screen, and enters gameover_update, which opens the dialog once
	 * the popup finishes.
	 */
	private void doGameOver() {
		if (cOrnamentTaskData.thisPtr!=null)
			cOrnamentTaskData.thisPtr.advanceTask3(level,false);
		
		if (popupMessage!=null){
			popupMessage.showMessage(cMain.iLauncherPtr.getString("level_failed"),dialogStage,cMain.clientWidth/2,grid.getProjectedCenterY(), cMain.clientWidth/2,-popupMessage.getHeight()*2, 1.0f);
		}
		fswSound.playSoundStatic("Fail");
		updateState = UpdateState.gameover_update;
		
	}
	
	/**
	 * Plays star1, star2 and so on in turn; updateLevelUp sets swooshCount to 1 before the stars
	 * animate.
	 */
	public void playSwoosh(){		
		fswSound.playSoundStatic("star"+swooshCount,0.5f);
		swooshCount++;
	}
	
	/**
	 * Frames after the level is won: keeps the grid disabled and auto-completing, shows the
	 * level-complete popup once the grid is done, and when that popup finishes runs the end
	 * sequence a single time, since it sets popupMessage to null. After that it only steps the
	 * star particles.
	 */
	private void updateLevelUp(float delta) {
		// While rewardDlg is up it shakes every 2.5 to 6.5 seconds with snow, and its OK button
		// and three rewards pulse by 5% at slightly different rates.
		if (rewardDlg.hasParent()){
			shakeRewardDelay-=delta;
			if (shakeRewardDelay<=0){
				shakeRewardDelay = 2.5f + (float)Math.random()*4;
				baseRewardX=rewardDlg.getX();
				shakeAmplitude=(float)Math.PI*10;
				shakeAmplitudeMax = shakeAmplitude;
				fswSound.playSoundStatic("shake_dialog", 0.25f);
			}
			
			if (shakeAmplitude>0){
				rewardDlg.setPosition(baseRewardX+(float)Math.sin(shakeAmplitude)*(shakeAmplitude/shakeAmplitudeMax)*6, rewardDlg.getY());
				spawnRewardParticles(delta);
				shakeAmplitude-=delta*40;
				if (shakeAmplitude<=0){
					rewardDlg.setPosition(baseRewardX, rewardDlg.getY());	
				}
				
			}
			
			rewardDlg.toFront();
			rewardRads+=delta*3.0f;
			
			btnPulse.setScale(1+(float)Math.cos(rewardRads)*0.05f,1+(float)Math.sin(rewardRads)*0.05f);
			
			((Group)findCreatedObject("r1")).setScale(1.75f+(float)Math.cos(rewardRads)*0.05f,1.75f+(float)Math.sin(rewardRads)*0.05f);
			((Group)findCreatedObject("r2")).setScale(1.75f+(float)Math.cos(rewardRads*1.25f)*0.05f,1.75f+(float)Math.sin(rewardRads)*0.05f);
			((Group)findCreatedObject("r3")).setScale(1.75f+(float)Math.cos(rewardRads)*0.05f,1.75f+(float)Math.sin(rewardRads*1.5f)*0.05f);
		}
		  
		grid.disable();
		grid.autoComplete();
		
		if (grid.isDone()){
			// isFinished must be true first, so a popup already showing, such as "time recharged",
			// plays out before the level-complete one.
			if (!bShownLevelUp && popupMessage!=null && popupMessage.isFinished()){
				int lastLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);								
				
				// MAX_DONE_LEVEL is only ever raised, so replaying an earlier level leaves it
				// alone.
				if (level>lastLevel){					
					cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level, true);
				}
				
				fswSound.playSoundStatic("Win");
				popupMessage.showMessage(cMain.iLauncherPtr.getString("level_complete"),dialogStage,cMain.clientWidth/2,grid.getProjectedCenterY(), cMain.clientWidth/2,-popupMessage.getHeight()*2, 1.0f);
				
				bShownLevelUp=true;
								
				cMain.thisPtr.fbInstantGames.logLevelEnd("level_"+createLevelString());
				
				// Completion events go out for levels below 30 and for each hundredth level, plus
				// a general one every time.
				if (level<30){
					cMain.logEvent("level_complete_"+createLevelString());
				}
				if (level%100==0){
					cMain.logEvent("level_complete_"+createLevelString());
				}
				
				cMain.logEvent("level_complete");
			}
		}
		
		grid.update(delta,mouse);
				
		if (popupMessage!=null && popupMessage.isFinished() && grid.isDone()){
			
			if (bShownLevelUp){
				if (cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE)==false){
					if (canShowAd()){
						cMain.logEvent("interstitial_ad_shown");
						cMain.showInterstitialAd();
					}
					else{
						System.out.println("Not showing ad, not ready or invalidmobile device");
					}
				}
				else{
					System.out.println("Purchase was made, cannot show ad.");
				}			

				
				levelsInARow++;
				
				
				
				// Setting popupMessage to null is what stops this block from running again;
				// doGameOver and rechargeTime check it for null.
				popupMessage.clear();
				popupMessage=null;
				
				
				// The star count comes from the time bar. Each earned star swaps to the full
				// image, starts at scale 3 and settles to 1 with a swoosh, 0.2 s after the one
				// before.
				int stars = timeBar.getStarCount();
				
				swooshCount=1;
				for (int i=0;i<stars;++i){
					fswAtlasImage star = completeDlg.getContentTable().findActor("star"+i);
					star.init(gameAtlas, "level_complete_star");
					star.setOrigin(Align.center);
					star.setName("star"+i);
					star.setScale(3f,3f);
					
					star.particle.alpha=0;
					star.particle.fade(0,1,0.5f,i*0.2f);
					star.particle.start(2.0, 0);
					star.particle.update(0.0);
					
					star.addAction(Actions.sequence(Actions.delay(i*0.2f),Actions.run(new Runnable(){@Override
					public void run() {
						playSwoosh();
					}}),Actions.scaleTo(1,1,1,Interpolation.elasticOut)));

				}
				
				// Best stars per level are stored at index level-1 and only raised: earning 2
				// after a saved 3 leaves 3.
				int[] starCounts = cPlayerData.getIntArray(cPlayerData.STARS);
				if (starCounts[level-1]<stars){
					starCounts[level-1]=stars;
					cPlayerData.setIntArray(cPlayerData.STARS, starCounts,true);
				}
				
				completeDlg.show(dialogStage);
				reindeerAlpha=0;
				reindeerAlphaDir=1;
				
				int mdl = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
				
				// The reward offer needs ads allowed, MAX_DONE_LEVEL of at least 7, a valid mobile
				// device and a ready ad. It starts off the right edge and slides in after 0.5 s
				// over 0.3 s, with its first shake 1 second later.
				if (cMain.canShowAds() && mdl>=7 && cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isRewardedAdReady()){
					
					rewardDlg.setScale(cMain.clientHeight/768f*0.75f);
					rewardDlg.setModal(false);
					rewardDlg.allowInput();
					rewardDlg.show(dialogStage);
					rewardDlg.clearActions();
					rewardDlg.setPosition(cMain.clientWidth, cMain.clientHeight/2-rewardDlg.getDisplayHeight()/2);
					rewardDlg.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(cMain.clientWidth-rewardDlg.getDisplayWidth(), cMain.clientHeight/2-rewardDlg.getDisplayHeight()/2, 0.3f,Interpolation.swingOut)));
					shakeRewardDelay = 1;
				}	
				
				// From level 9, while the ornament intro is still pending, the intro replaces the
				// reward and complete dialogs once and the pending flag is cleared.
				if (level>=9 && !ornamentEnabledDlg.hasParent() && cPlayerData.getBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP,true)){
					rewardDlg.hide();
					completeDlg.hide();
					reindeerAlpha=0;
					reindeerAlphaDir=0;
					ornamentEnabledDlg.show(dialogStage);
					cPlayerData.setBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP,false,true);
					cMain.logEvent("ornament_tutorial_part1");
				}		
			}
		}
				
		//keep the star particles animating once the level complete dialog is up
		if (popupMessage==null && bShownLevelUp){				
			int stars = timeBar.getStarCount();
			for (int i=0;i<stars;++i){
				fswAtlasImage temp = completeDlg.getContentTable().findActor("star"+i);
				if (temp!=null){
					if (temp.particle!=null){
						temp.particle.update(delta);
					}					
				}
				
			}
		}
	}

	/**
	 * An interstitial needs ads allowed, a valid mobile device, MAX_DONE_LEVEL above 5 and a ready
	 * ad, and is never shown for levels 6, 8 and 10.
	 */
	private boolean canShowAd() {
		if (!cMain.canShowAds()){
			return false;
		}
		boolean v = (cMain.isValidMobile() && cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)>5 && cMain.isInterstitialReady());
		if (level==6 || level==8 || level==10){
			v=false;	
		}
		return v;
	}

	/**
	 * Waits until no popup is showing, then opens the game-over dialog and moves to game_nothing
	 * so this runs once; an interstitial follows unless a purchase was made.
	 */
	private void updateGameOver(float delta) {
		grid.disable();
		grid.update(delta,mouse);
		
		if (popupMessage==null || popupMessage.isFinished()){
			gameOverDlg.show(dialogStage);
			updateState = UpdateState.game_nothing;		
			
			if (cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE)==false){
				if (cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isInterstitialReady()){
					System.out.println("Showing ad.");
					cMain.logEvent("interstitial_ad_shown");
					cMain.showInterstitialAd();
				}
				else{
					System.out.println("Not showing ad, not ready or invalidmobile device");
				}
			}
			else{
				System.out.println("Purchase was made, cannot show ad.");
			}
		}
	}
	
	/**
	 * Keeps the grid updating but disabled behind the final dialogs.
	 */
	private void updateNothing(float delta) {
		grid.disable();
		grid.update(delta,mouse);
	}

	/**
	 * On app pause the pause dialog opens unless the level has already ended.
	 */
	@Override
	public void pause() {
		
		if (updateState==UpdateState.gameover_update||updateState==UpdateState.levelup_update||updateState==UpdateState.game_nothing){
			
		}
		else{
			pauseDlg.show(dialogStage);
			reindeerAlpha=0;
			reindeerAlphaDir=1;
		}
	}
		
	/**
	 * Drawn after the stages: the particle view for the current state, then the reindeer beside
	 * whichever of the tip, pause or complete dialog is up. Each reindeer draw has its own batch
	 * begin and end.
	 */
	@Override
	public void postStageRender(){
		batch.begin();
		if (updateState==UpdateState.levelup_update){
			rewardView.render();
		}
		if (updateState==UpdateState.game_update || updateState==UpdateState.ornament_reward || updateState==UpdateState.ornament_message){
			effectsView.render();
		}			
		
		batch.end();
		
		// While a tip is up and the pause dialog is not, a tip that pause hid is shown again at
		// its current index.
		if (tip!=null && tip.hasParent() && (pauseDlg==null || !pauseDlg.hasParent())	){
			if (!tip.isVisible()){
				tip.setVisible(true);
				
				tip.reShow(dialogStage, cMain.clientHeight - header.getHeight()*0.8f,tipData.tipText[tipData.tipIndex]);					
			}
			if (reindeer!=null){
				reindeer.setScale(((cMain.clientHeight*0.45f)/768)*2);
				reindeer.setAlpha(1);
			}
			batch.begin();
			if (reindeer!=null){
				reindeer.setPosition(tip.getX()+tip.getScaleX()*6, tip.getY() - reindeer.getHeight()/2 -8*cMain.clientHeight/768f);
				reindeer.draw();
			}
			batch.end();
		}	
		
		if (pauseDlg!=null && pauseDlg.hasParent()){
			if (tip!=null && tip.hasParent()){
				tip.setVisible(false);
			}
			
			if (reindeer!=null){
				reindeer.setScale(((cMain.clientHeight*0.7f)/768)*2);
				reindeer.setAlpha(reindeerAlpha);
			}
			
			
			// Alpha moves 2.5 a second in reindeerAlphaDir's direction, so a full fade takes 0.4
			// s, and it is clamped only in the direction of travel.
			reindeerAlpha+=Gdx.graphics.getRawDeltaTime()*2.5f*reindeerAlphaDir;
			
			if (reindeerAlpha>1 && reindeerAlphaDir>0){
				reindeerAlpha=1;
			}
			if (reindeerAlpha<0 && reindeerAlphaDir<0){
				reindeerAlpha=0;
			}
			
			batch.begin();
			if (reindeer!=null){
				reindeer.setPosition(pauseDlg.getX()-30*pauseDlg.getScaleX(),pauseDlg.getY() - reindeer.getHeight()/2 );
				reindeer.draw();
			}
			batch.end();
		}
		
		if (completeDlg!=null && completeDlg.hasParent()){
			
			if (reindeer!=null){
				reindeer.setScale(((cMain.clientHeight*0.7f)/768)*2);
				reindeer.setAlpha(reindeerAlpha);
			}
			
			
			reindeerAlpha+=Gdx.graphics.getRawDeltaTime()*2.5f*reindeerAlphaDir;
			
			if (reindeerAlpha>1 && reindeerAlphaDir>0){
				reindeerAlpha=1;
			}
			if (reindeerAlpha<0 && reindeerAlphaDir<0){
				reindeerAlpha=0;
			}
			
			batch.begin();
			if (reindeer!=null){
				reindeer.setPosition(completeDlg.getX()-50*completeDlg.getScaleX(),completeDlg.getY() - reindeer.getHeight()/2 );
				reindeer.draw();
			}
			batch.end();
		}
		
	}
	
	/**
	 * Draws the background and grid, ends the batch so the lower stage can draw, then begins it
	 * again for the globe and the overlay of the current state. Every ShapeRenderer overlay is
	 * drawn with the batch ended, and the batch is open again when this returns.
	 */
	@Override
	public void render() {
		background.render(batch);
		grid.render(batch);
		batch.end();		
		
		lowerStage.draw();
		
		batch.begin();
		
		updateSnowGlobe(Gdx.graphics.getRawDeltaTime());
		
		//render special effects
		switch(updateState){
			case levelup_update:
				if (grid.isDone()){
					darkenGame();
				}
				break;
			case gameover_update: case game_nothing:
				darkenGame();
				break;
			case hint_update:
				fadeTip+=Gdx.graphics.getRawDeltaTime()*2;
				if (fadeTip>1){
					fadeTip=1;
				}
				
				batch.end();
				Gdx.gl.glEnable(34964);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				hintBack.begin(ShapeType.Filled);
				hintBack.setColor(0,0,0,fadeTip*0.6f);
				// The four rectangles dim the screen above, below, left and right of the grid's
				// projected area; the grid then darkens its own blocks that the tip does not
				// highlight.
				hintBack.rect(0,grid.getProjectedOffsetY(),cMain.clientWidth,grid.getProjectedOffsetY());
				hintBack.rect(0,0,cMain.clientWidth,grid.getProjectedOffsetY()-grid.getProjectedHeight());
				hintBack.rect(0,grid.getProjectedOffsetY()-grid.getProjectedHeight(),grid.getProjectedOffsetX(),grid.getProjectedHeight());
				hintBack.rect(grid.getProjectedOffsetX()+grid.getProjectedWidth(), grid.getProjectedOffsetY()-grid.getProjectedHeight(), cMain.clientWidth-(grid.getProjectedOffsetX()+grid.getProjectedWidth()), grid.getProjectedHeight());
				grid.darkenNonHintBlocks(hintBack,tipData.hilightData[tipData.tipIndex]);
				hintBack.end();
				Gdx.gl.glDisable(34964);
				Gdx.gl.glDisable(GL20.GL_BLEND);
				
				batch.begin();
				break;
			case ornament_reward:
				
				darkenGame();	
				
				// The first burst turns 8 degrees a second and its scale swings by 0.8 around its
				// base.
				starBurstRad+=Gdx.graphics.getDeltaTime();
				ornamentImg2.act(Gdx.graphics.getDeltaTime());
				starBurst.act(Gdx.graphics.getDeltaTime());
				starBurst2.act(Gdx.graphics.getDeltaTime());
				starBurst.setRotation(starBurstRad*8);
				starBurst.setScale((cMain.clientHeight*2f)/768f+(float)Math.sin(starBurstRad)*0.8f);
				starBurst2.setRotation(-starBurstRad*10);
				starBurst.render(batch);

				break;
		}		
		
		grid.renderAboveMenuItems(batch);
	}
	

	/**
	 * Redraws the grid, then covers the whole screen with black at 0.6 times fadeTip. fadeTip
	 * rises 2 a second from the 0 set by processGridFinishedPlaying, so full darkness comes after
	 * 0.5 s.
	 */
	private void darkenGame() {
		fadeTip+=Gdx.graphics.getRawDeltaTime()*2;
		if (fadeTip>1){
			fadeTip=1;
		}
		grid.render(batch);
		batch.end();
		Gdx.gl.glEnable(34964);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		hintBack.begin(ShapeType.Filled);
		hintBack.setColor(0,0,0,fadeTip*0.6f);
		hintBack.rect(0,0,cMain.clientWidth,cMain.clientHeight);
		hintBack.end();
		Gdx.gl.glDisable(34964);
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		batch.begin();
	}

	/**
	 * Called when grid.update returns false: records the completed level with the task tracker and
	 * enters levelup_update with the fade started over.
	 */
	private void processGridFinishedPlaying() {
		//player has completed level
				
		if (cOrnamentTaskData.thisPtr!=null)
			cOrnamentTaskData.thisPtr.advanceTask3(level,true);
		
		updateState = UpdateState.levelup_update;
		
		fadeTip=0;		
	}

	/**
	 * Named as a string in zoomOutLevelUp's tween callback; it returns the scene to play.
	 */
	public void finishLevelUp(Object... args) {		
		updateState = UpdateState.game_update;
	}
	
	public void finishGameOver(Object... args) {		
	}
	
	/**
	 * Sprays snow outward from the button's rim with impulses of 50 to 100. rpCount gains 15 a
	 * second; the loop runs once for each unit it has started, then whole units are removed and
	 * the fraction kept, so at 60 fps each frame adds 0.25 and one flake spawns every frame.
	 */
	private void spawnRewardButtonParticles(float delta) {
		rpCount+=delta*15.0f;
		fswAtlasImage img;
		
		//shoot out from the button's edge
				
		for (int i=0;i<rpCount;++i){
			img = obtainPooledImage("snow",effectsView);
			img.setScale((float)(Math.random()*0.5+0.1f));
			float towardRads = (float)(Math.random()*Math.PI*2);
						
			img.setPosition(btnRewarded.getX()+btnRewarded.getDisplayWidth()/2-img.getDisplayWidth()/2 +(float)(Math.cos(towardRads)*btnRewarded.getDisplayWidth()/2), btnRewarded.getY()+btnRewarded.getDisplayHeight()/2-img.getDisplayHeight()/2 +(float)(Math.sin(towardRads)*btnRewarded.getDisplayWidth()/2));
						
			img.particle.applyImpulse(towardRads,50+Math.random()*50.0f);
			img.particle.initRotation(80 * Math.random(), 0);
			img.particle.start(3.0,0);
			img.particle.fade(0.8f,0.0f,0.4f,1.2f);
			img.particle.userTimer = (float)(0.1f+0.2f*Math.random()); 
			
			img.setAlpha(1.0f);
		}
		
		while (rpCount>=1.0f){
			rpCount-=1.0f;
		}
	}
	
	/**
	 * Same counting as spawnRewardButtonParticles, but each count spawns two falling flakes, one
	 * drifting left from the dialog's left edge and one drifting right from 85% of its width.
	 */
	private void spawnRewardParticles(float delta) {
		rpCount+=delta*15.0f;
		fswAtlasImage img;
				
		for (int i=0;i<rpCount;++i){
			img = obtainPooledImage("snow",rewardView);
			img.setPosition(rewardDlg.getX()+10, rewardDlg.getDisplayHeight()*(float)Math.random()+rewardDlg.getY()-20);
			img.setScale((float)(Math.random()*0.5+0.1f));
			
			img.particle.initGravity(-140-Math.random()*60.0f);
			img.particle.applyImpulse(-Math.PI,20+Math.random()*40.0f);
			img.particle.initRotation(80 * Math.random(), 0);
			img.particle.start(3.0,0);
			img.particle.fade(0.8f,0.0f,0.4f,1.2f);
			img.particle.userTimer = (float)(0.1f+0.2f*Math.random()); 
			
			img.setAlpha(1.0f);
		}
		for (int i=0;i<rpCount;++i){
			img = obtainPooledImage("snow",rewardView);
			img.setPosition(rewardDlg.getX()+rewardDlg.getDisplayWidth()*0.85f, rewardDlg.getDisplayHeight()*(float)Math.random()+rewardDlg.getY()-20);
			img.setScale((float)(Math.random()*0.5+0.1f));
			
			img.particle.initGravity(-140-Math.random()*60.0f);
			img.particle.applyImpulse(0,20+Math.random()*40.0f);
			img.particle.initRotation(80 * Math.random(), 0);
			img.particle.start(3.0,0);
			img.particle.fade(0.8f,0.0f,0.4f,1.2f);
			img.particle.userTimer = (float)(0.1f+0.2f*Math.random()); 
			
			img.setAlpha(1.0f);
		}
		
		while (rpCount>=1.0f){
			rpCount-=1.0f;
		}
	}

	/**
	 * Full filler region and its original bounds, recorded in setupInterface.
	 */
	private TextureRegion fullGlobeRegion;
	private int origRegionX;
	private int origRegionY;
	private int origRegionW;
	private int origRegionH;
	
	private final Pool<fswAtlasImage> imagePool;
	private Array<fswAtlasImage> activeImages;
	public float imgTreeOriginalScale;
	
	/**
	 * This scene answers false to both the banner and the globe check.
	 */
	private boolean canShowBannerAd() {return false;}
	@Override
	public boolean canShowGlobe(){return false;	}
	


	public void doneReview() {
		
	}

	/**
	 * Takes an image from the pool, points it at the named region, centers its origin and
	 * registers it in activeImages, so update can step and free it, and in the render view that
	 * draws it.
	 */
	private fswAtlasImage obtainPooledImage(String regionName,fswRenderView renderView) {
        fswAtlasImage temp = imagePool.obtain();
        temp.init(gameAtlas, regionName);
        temp.setAlign(Align.center);
        temp.setOrigin(Align.center);
        
        activeImages.add(temp);		        
        renderView.add(temp);
        
        return temp;
	}



	/**
	 * Restores the filler region and image to their full bounds; called before each reload so the
	 * next scene records the full region as its original.
	 */
	private void fixSnowGlobeRegion() {
		if (fullGlobeRegion!=null){	
			fullGlobeRegion.setRegion(origRegionX, origRegionY, origRegionW, origRegionH);
			imgSGFull.setHeight(origRegionH);
		}
	}


	public Rectangle getTreePos() {
		return imgTree.getRealBounds();
	}
	
	/**
	 * Bursts 10 star particles from the tree's center, within 8 units either way; addTime goes to
	 * start and is added to the fade delay.
	 */
	public void pulseTree(float addTime){
		Rectangle pos = getTreePos();
		fswAtlasImage img;
		for (int i=0;i<10;++i){
			float rndx = (float)Math.random()*2-1;
			float rndy = (float)Math.random()*2-1;
			img = obtainPooledImage("star_full",effectsView);
			img.setPosition(pos.x+pos.width/2-img.getDisplayWidth()/2 +rndx*8, cMain.clientHeight-pos.y-pos.height/2 +rndy*8);
			img.setScale((float)(Math.random()*0.5+0.1f));
			
			img.setOrigin(Align.center);
			
			img.particle.initGravity(-100-Math.random()*40.0f);
			img.particle.applyImpulse(Math.random()*Math.PI*2,80+Math.random()*40.0f);
			img.particle.initRotation(60+180 * Math.random(), 0);
			img.particle.start(3.0,addTime);
			img.particle.fade(0.8f,0.0f,0.4f,1.2f+addTime);
			img.particle.userTimer = (float)(0.1f+0.2f*Math.random()); 
			
			img.setAlpha(1.0f);
		}
		
	}

	/**
	 * Tears down after super.dispose: listeners are removed so nothing fires into cleared objects,
	 * the pooled particles are returned and the pool is emptied, the dialogs are cleared and
	 * hidden, the game atlas is unloaded, and the grid, powerup buttons, reindeer and shape
	 * renderer are disposed.
	 */
	@Override
	public void dispose(){
		bDisposing=true;
		super.dispose();
		
		btnCloseRewardedAd.removeListener(rewardedListener);

		if (imgTree!=null){
			imgTree.removeListener(treeListener);
		}
		
		// Active images go back into the pool and then the pool's free objects are dropped, so
		// none of them carry over to the next scene.
		imagePool.freeAll(activeImages);
		
		activeImages.clear();
		imagePool.clear();
		disposeInterface();
		
		if (rateDlg!=null){
			rateDlg.clear();
			rateDlg=null;
		}
		header.remove();
		header = null;
		
		background = null;
		// The game atlas is unloaded only while loaded, matching the load queued in create.
		if (cMain.thisPtr.getAssetManager().isLoaded("game/game_textures.txt")){
			cMain.thisPtr.getAssetManager().unload("game/game_textures.txt");
		}
		gameAtlas = null;
		
		grid.dispose();
		
		powerupUseDlg.hide();
		powerupUseDlg.clear();
		powerupUseDlg=null;
		levelText.remove();
		levelText.clear();
		levelText = null;
		timeBar.remove();
		timeBar.clear();
		timeBar = null;
		
		pupBombs.dispose();
		pupHammer.dispose();
		pupTime.dispose();
		
		completeDlg.clear();
		completeDlg.hide();
		completeDlg=null;
		pauseDlg.clear();
		pauseDlg.hide();
		pauseDlg=null;
		gameOverDlg.clear();
		gameOverDlg.hide();
		gameOverDlg=null;
		rewardDlg.clear();
		rewardDlg.hide();
		rewardDlg=null;
		
		rewardDlgV2.clear();
		rewardDlgV2.hide();
		rewardDlgV2=null;
		
		if (reindeer!=null){
			reindeer.dispose();
		}
		reindeer = null;
		
		ornamentEnabledDlg.clear();
		ornamentEnabledDlg.hide();
		ornamentEnabledDlg=null;
				
		if (sgGroup!=null){
			sgGroup.removeListener(globeListener);
		}
		
		if (tip!=null){
			tip.remove();
			tip.clear();
			tip=null;
		}
		
		if (hintBack!=null){
			hintBack.dispose();
			hintBack = null;
		}
		
	}
}
