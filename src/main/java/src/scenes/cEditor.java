/*
 * A level-editing scene built on the play screen. `create` logs level-start events and queues the
 * texture atlases. `continueCreate` fetches them, builds the grid from the level chunk, and builds
 * the header (level label, time bar, three powerup buttons, snow globe, shop and pause buttons)
 * plus the pause, complete, game-over, reward, rate and ad-offer dialogs. Each frame, `update`
 * reads the up/down/S keys that drive the brush preview and grid dump. It then runs the routine
 * chosen by `updateState`, recycles pooled snow particles and refreshes the snow-globe fill, while
 * `render` draws the board and then the overlay for that same state. Button clicks come in through
 * `message`, and the rewarded-ad callbacks either grant powerups or refill the timer depending on
 * `bGivingPowerups`.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import fsw.fswMain;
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
import fsw.utils.fswCV;

import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cAnimation;
import src.entity.cBlock;
import src.entity.cLevelChunk;
import src.entity.cPopupMessage;
import src.entity.cPowerupButton;
import src.entity.cTimeBar;
import src.entity.cTipBox;
import src.grid.cGrid;

public class cEditor extends cScene implements ifswMessageReceiver
{
	/**
	 * Message keys sent to the main receiver. The casts below show that `GET_LEVEL_DATA` with a
	 * level number answers a `cLevelChunk`, and `GET_TIP_DATA` answers a `cTipData`.
	 */
	public static final String GET_MAX_LEVEL = "get_max_level";
	public static final String GET_LEVEL_DATA = "get_level_data";
	public static final String GET_TIP_DATA = "get_tip_data";

	/**
	 * Static, so it outlives the scene. `btnNext` increments it before asking for a new Game
	 * scene, and the next `create` and `continueCreate` read the new value for analytics and level
	 * data.
	 */
	public static int level;
	/**
	 * Counts completed levels. It is incremented once per level-complete sequence and reset to 0
	 * whenever the rate dialog is shown.
	 */
	private static int levelsInARow = 0;

	/**
	 * Preview block drawn at the top-left corner. `setupBrush` re-initialises it for each
	 * `brushId`.
	 */
	private cBlock brush;
	/**
	 * Brush selector, kept in the range 1..10 by the wrap-around in `update`.
	 */
	public int brushId;
	private TextureAtlas gameAtlas;
	private cAnimation reindeer;
	/**
	 * Reindeer fade value and its direction. `postStageRender` moves the alpha by 2.5 per second
	 * times the direction and clamps it to 0..1.
	 */
	private float reindeerAlpha;
	private float reindeerAlphaDir;

	private int score;
	public fswDialog pauseDlg;
	private fswButton btnPulse;
	private fswDialog completeDlg;
	private fswDialog rateDlg;
	private fswDialog gameOverDlg;
	private fswDialog rewardDlg;
	private fswDialog powerupUseDlg;
	private fswDialog bombDlg;

	/**
	 * While true, `updateGamePlay` raises `timeLeft` at `rechargeSpeed` per second until it
	 * reaches `rechargeToTime`, instead of counting down.
	 */
	private boolean bRechargeTime;
	private float rechargeSpeed;
	private float rechargeToTime;
	/**
	 * Overlay image drawn over the brush for brush ids 2 to 7. `setupBrush` hides it first, so ids
	 * 1 and 8–10 show only the block.
	 */
	private fswAtlasImage brushChocolate;

	/**
	 * Guards the level-complete popup, the max-level save and the completion analytics so they run
	 * once per level.
	 */
	private boolean bShownLevelUp;

	/**
	 * Seconds added to the clock for each block broken during auto-complete.
	 */
	private float timePerBlock;
	/**
	 * Clock budget for the level, `chunk.time` × 2.1. `timeLeft` is clamped to it.
	 */
	private float maxTime;
	private float timeLeft;

	private cTimeBar timeBar;
	private fswDialog header;
	private Label levelText;
	private fswButton btnHome;
	/**
	 * Powerup armed for the next board tap, or `nothing`. The closing button refunds it by this
	 * value, and `usedPowerup` clears it without a refund.
	 */
	private PlacePowerup powerupId;
	private cPowerupButton pupHammer;
	private cPowerupButton pupBombs;
	private cPowerupButton pupTime;
	private cPopupMessage popupMessage;
	private fswGroup levelHolder;
	private fswGroup sgGroup;
	private Label sgLabel;

	/**
	 * Suffix appended to the "star" sound name. It is reset to 1 before the star effects, so three
	 * stars play `star1`, `star2` and `star3`.
	 */
	private int swooshCount;

	private cTipData tipData;
	private cTipBox tip;
	/**
	 * Ramp from 0 to 1 at 2 per second. It scales the 0.6 alpha of the dark overlays, so they fade
	 * in over half a second.
	 */
	private float fadeTip;

	/**
	 * One shape renderer shared by the hint mask in `render` and the full-screen dim in
	 * `darkenGame`.
	 */
	private ShapeRenderer hintBack;

	/**
	 * The atlas region behind the full snow-globe image. `updateSnowGlobeLocal` crops it every
	 * frame, so its original bounds are saved here to reset from.
	 */
	private TextureRegion fullGlobeRegion;
	private int origRegionX, origRegionY, origRegionW, origRegionH;

	/**
	 * Full-screen backdrop drawn first in `render`, beneath the grid.
	 */
	private fswAtlasImage background;
	private fswAtlasImage imgSGFull;
	private cGrid grid;
	/**
	 * Tells the rewarded-ad callbacks which offer was accepted: true for the post-level powerup
	 * offer, false for the bonus-time offer.
	 */
	private boolean bGivingPowerups;

	/**
	 * Set by the constructor, so it refers to the most recently constructed editor.
	 */
	public static cEditor thisPtr;

	/**
	 * Picks the per-frame routine in `update` and the overlay drawn in `render`.
	 */
	enum UpdateState
	{
		game_update, levelup_update, gameover_update, hint_update, hint_transition, game_nothing
	};

	/**
	 * Starts as `game_update` in `continueCreate`. It moves to `levelup_update` when the grid
	 * reports it is finished, and to `gameover_update` then `game_nothing` when time runs out.
	 */
	private UpdateState updateState;

	//reward image stuff
	private fswRenderView rewardView;
	/**
	 * Phase in radians for the pulsing of the reward dialog's button and icons. It advances at 3
	 * radians per second.
	 */
	private float rewardRads = 0;
	/**
	 * Fractional particle budget. `spawnRewardParticles` adds 15 per second to it and keeps only
	 * the part below 1 after spawning.
	 */
	private float rpCount;
	/**
	 * `Pools.get` returns the application-wide pool for this class, so `dispose` returns every
	 * live image to it before clearing it.
	 */
	private final Pool<fswAtlasImage> imagePool = Pools.get(fswAtlasImage.class);
	/**
	 * Particles currently alive. `update` ticks them and frees each one back to `imagePool` once
	 * its tween is done.
	 */
	private Array<fswAtlasImage> activeImages = new Array<fswAtlasImage>();
	/**
	 * Seconds until the next shake of the reward dialog, then the shake's decaying phase, its
	 * starting value, and the X position the dialog returns to.
	 */
	private float shakeRewardDelay;
	private float shakeAmplitude;
	private float shakeAmplitudeMax;
	private float baseRewardX;

	/**
	 * Powerup kinds a board tap can apply. `getPowerupId` exposes the armed one.
	 */
	public static enum PlacePowerup
	{
		nothing, hammer, bomb, crossbomb, present
	}

	/**
	 * Records the new instance in `thisPtr` so other code can reach the live scene.
	 */
	public cEditor(fswStage lowerStage, fswGameBatch batch, Skin skin, ifswMessageReceiver mainMessageReceiver, InputMultiplexer input)
	{
		super(lowerStage, batch, skin, mainMessageReceiver, input);
		name = "cEditor";

		thisPtr = this;
	}

	/**
	 * First stage of set-up. It logs level-start analytics and queues atlas loads.
	 * `continueCreate` reads those atlases back from the asset manager, so it must only run once
	 * loading has finished.
	 */
	public void create()
	{
		cMain.thisPtr.fbInstantGames.logLevelStart("level_" + createLevelString());
		// Per-level start events are sent only for levels below 10. For example, level 7 sends
		// `level_start_0007`.
		if (level < 10)
		{
			cMain.logEvent("level_start_" + createLevelString());
		}
		//if a new 100 level
		if (level % 100 == 0)
		{
			cMain.logEvent("level_start" + createLevelString());
		}

		cMain.thisPtr.getAssetManager().load("game/game_textures.txt", TextureAtlas.class);

		//load the store textures if they are not loaded yet
		if (!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt"))
		{
			cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
		}
	}

	/**
	 * Zero-pads the level to four digits for analytics names: 7 gives "0007", 42 gives "0042", 512
	 * gives "0512", and 1234 is returned as is. A negative level falls into the first branch, so
	 * -5 gives "000-5".
	 */
	public String createLevelString()
	{
		if (level < 10)
		{
			return "000" + level;
		}
		else if (level < 100)
		{
			return "00" + level;
		}
		else if (level < 1000)
		{
			return "0" + level;
		}
		return String.valueOf(level);
	}

	/**
	 * Second stage of set-up. The grid is built before `setupInterface`, because the pause
	 * dialog's hint button reads `grid.getHintTimeout()`. `bReady` is set only after the brush
	 * exists.
	 */
	public void continueCreate()
	{
		super.continueCreate();

		reindeerAlpha = 1;
		reindeerAlphaDir = 1;

		// Starts the gameplay music at 0.35 volume and stops the menu track.
		cMain.playMusic("MusicGamePlay", 0.35f);
		fswSound.stopMusicStatic("MusicMenu");

		//fix amazon sound issue
		if (PurchaseSystem.getManager() != null && PurchaseSystem.getManager().storeName().equals("Amazon"))
		{
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		}

		bShownLevelUp = false;
		score = 0;

		// The scene begins in normal play. `finalizeCreate` could switch to the hint state when
		// tip data exists.
		updateState = UpdateState.game_update;

		rpCount = 0;

		rewardView = new fswRenderView(batch);

		gameAtlas = cMain.thisPtr.getAssetManager().get("game/game_textures.txt");
		storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt");

		header = new fswDialog("", interfaceSkin, "top_header");
		header.setScale(1);

		fswAtlasImage levelBack = new fswAtlasImage(gameAtlas.findRegion("level_display_back"), "level_display_back");

		background = new fswAtlasImage(gameAtlas.findRegion("game_screen"), "game_screen");
		background.setPosition(0, 0);
		background.scaleToClient();

		header.setModal(false);

		// The header is 124 pixels of a 768-pixel-high design, scaled to the real height; at 1080
		// pixels high it is 174.375 pixels.
		header.setSize(cMain.clientWidth, cMain.clientHeight / 768.0f * 124.0f);
		header.setPrefSize(cMain.clientWidth, cMain.clientHeight / 768.0f * 124.0f);

		levelBack.setOrigin(Align.center);
		levelHolder = new fswGroup();
		levelHolder.addActor(levelBack);

		powerupId = PlacePowerup.nothing;

		//create 3 powerups buttons
		//hammer, bombs and time
		pupHammer = new cPowerupButton("powerup_icon_hammer", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.HAMMERS), cPlayerData.HAMMERS);
		// Dividing by 124 makes the button scale equal `clientHeight / 768`, matching the header.
		pupHammer.setScale(header.getHeight() / 124.0f);
		// The header bomb button counts all three bomb kinds together. The bomb dialog's three
		// buttons show them separately.
		pupBombs = new cPowerupButton("powerup_icon_bombs", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.BOMBS) + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + cPlayerData.getInteger(cPlayerData.PRESENTS), "");
		pupBombs.setScale(header.getHeight() / 124.0f);
		pupTime = new cPowerupButton("powerup_icon_time", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.HOURGLASSES), cPlayerData.HOURGLASSES);
		pupTime.setScale(header.getHeight() / 124.0f);

		// Must follow creation of the three buttons, since it locks or unlocks them.
		setPowerupHolderDisplay();

		// `chunk.time` sets the clock budget below.
		cLevelChunk chunk = (cLevelChunk) cMain.thisPtr.message(GET_LEVEL_DATA, level);

		// No level tutorial in the editor: a tip would hold every cell but its hint until a swipe
		// that the editor's clicks never make.
		tipData = null;

		grid = new cGrid(chunk, tipData, gameAtlas, tweener, interfaceSkin, lowerStage, null, null, batch, header.getHeight());
		header.pack();
		header.show(lowerStage, null);
		// Places the header flush with the top edge: y = `clientHeight` minus the header's
		// displayed height.
		header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());

		// For example, a chunk time of 30 gives a 63-second budget, and the clock starts full.
		maxTime = chunk.time * 2.1f;
		timeLeft = maxTime;

		timePerBlock = 2;

		setupAnimations();
		setupInterface();

		// Brush id 1 corresponds to the random-colour case of `setupBrush`. The brush is only
		// re-initialised when an arrow key is pressed.
		brush = new cBlock(0, 0, 0, gameAtlas, fswMain.getClientHeight());
		brush.setPosition(0, fswMain.getClientHeight() - brush.getDisplayHeight());
		brushId = 1;

		bReady = true;
	}

	/**
	 * The snow globe may show only while the pause dialog is on a stage.
	 */
	@Override
	public boolean canShowGlobe()
	{
		if (pauseDlg.hasParent())
			return true;

		return false;
	}

	private void setupAnimations()
	{
		// The reindeer is drawn at 0.45 scale for a 768-pixel-high screen. `postStageRender`
		// rescales it per dialog.
		reindeer = new cAnimation("animation/reindeer_small/reindeer.scml", "DoNothingReally", 15, 0.45f * cMain.clientHeight / 768.0f, batch);
	}

	//figures out if any powerups are locked, if they are lock them
	private void setPowerupHolderDisplay()
	{
		boolean bForcePowerups = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS, false);
		int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		if ((maxLevel < 6 && level < 6) && !bForcePowerups)
		{
			pupHammer.lock(gameAtlas);
		}
		if ((maxLevel < 7 && level < 7) && !bForcePowerups)
		{
			pupBombs.lock(gameAtlas);
		}
		if ((maxLevel < 8 && level < 8) && !bForcePowerups)
		{
			pupTime.lock(gameAtlas);
		}

		pupHammer.setVisible(true);
		pupBombs.setVisible(true);
		pupTime.setVisible(true);

		// `FORCE_POWERUPS` is set after the reward ad grants powerups. From then on every button
		// is unlocked whatever the level.
		if (bForcePowerups)
		{
			pupHammer.unlock(gameAtlas);
			pupBombs.unlock(gameAtlas);
			pupTime.unlock(gameAtlas);
		}
	}

	public TextureAtlas getGameAtlas()
	{
		return gameAtlas;
	}

	/**
	 * Builds every dialog and the header row but shows none of them. They are shown later by
	 * button handlers, state routines or `finalizeCreate`.
	 */
	protected void setupInterface()
	{
		popupMessage = new cPopupMessage(cMain.iLauncherPtr.getString("time_recharged"), interfaceSkin, "PopupFont");

		btnHome = fswButton.create(this, interfaceSkin, "btnHome", "roundMenuButtonSmall", "pause", Align.center, "", 0, 0, 1, 1, gameAtlas);

		bombDlg = new fswDialog("", interfaceSkin, "hint_back");
		bombDlg.setPrefSize(546, 420 * 0.8f);

		Label txt = new Label("Select Powerup", interfaceSkin, "LevelFont");
		txt.setAlignment(Align.center);
		// The title spans three columns so it sits above the three bomb buttons in the next row.
		bombDlg.getContentTable().add(txt).colspan(3).padTop(-20);

		// These buttons report clicks to this scene. `powerupPressed` switches on their icon
		// names, and `updatePowerupText` finds them by the same names.
		cPowerupButton btnBomb = new cPowerupButton("powerup_icon_bomb", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.BOMBS), cPlayerData.BOMBS);
		cPowerupButton btnCrossBomb = new cPowerupButton("powerup_icon_crossbomb", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.CROSSBOMBS), cPlayerData.CROSSBOMBS);
		cPowerupButton btnPresent = new cPowerupButton("powerup_icon_present", gameAtlas, interfaceSkin, this, cPlayerData.getInteger(cPlayerData.PRESENTS), cPlayerData.PRESENTS);

		bombDlg.getContentTable().row().padTop(10);
		bombDlg.getContentTable().add(btnBomb).align(Align.right);
		bombDlg.getContentTable().add(btnCrossBomb);
		bombDlg.getContentTable().add(btnPresent).align(Align.left);

		fswButton btnClose = fswButton.create(this, interfaceSkin, "btnCloseBombs", "smallButton", "", Align.center, "Cancel", 0, 0, 1, 1, gameAtlas);
		bombDlg.button(btnClose, "close");

		bombDlg.getContentTable().row().colspan(3).align(Align.bottom);
		bombDlg.getContentTable().add(btnClose).padLeft(100).padRight(100).expandX().fillX().align(Align.center).padTop(20);

		bombDlg.pack();

		//show the powerup you are using
		powerupUseDlg = new fswDialog("", interfaceSkin, "small_dialog");
		powerupUseDlg.setModal(false);
		powerupUseDlg.setPrefSize(320, 140);
		Label powerupUseText = new Label("Powerup Active\n\nand ready", interfaceSkin, "LevelFont");
		powerupUseText.setFontScale(cMain.multFontScale(0.6f));
		// `showPowerupUseDialog` looks this label up by the name "body" to change its text.
		powerupUseText.setName("body");
		powerupUseText.setAlignment(Align.center);

		//create temp image for symbol
		fswAtlasImage img = createImage("powerup_use_icon", "powerup_icon_hammer", gameAtlas);
		img.setOrigin(Align.bottomLeft);

		powerupUseDlg.getContentTable().left().add(img).padLeft(10);
		powerupUseDlg.getContentTable().add(powerupUseText).padLeft(10);
		fswButton btnClosePowerup = fswButton.create(this, interfaceSkin, "btnClosePowerup", "roundMenuButton", "x", Align.center, "", 0, 0, 1, 1, gameAtlas);
		btnClosePowerup.setOrigin(Align.center);
		// The "x" button arrives as `btnClosePowerup`, which disarms the powerup and refunds it.
		powerupUseDlg.getContentTable().add(btnClosePowerup).expandX().right().padRight(10);

		//the pause dialog
		pauseDlg = new fswDialog("", interfaceSkin, "hint_back");
		pauseDlg.setSize(520, 480);
		pauseDlg.setPrefSize(520, 480);

		Label title = new Label("Pause", interfaceSkin, "LevelFont");
		title.setFontScale(cMain.multFontScale(1.2f));
		title.setAlignment(Align.center);
		pauseDlg.getContentTable().add(title).colspan(3).expandY().align(Align.top).padTop(40);

		pauseDlg.getContentTable().row().colspan(3);
		Label hintTimeLabel = new Label("Hint Timeout:", interfaceSkin, "LevelFont");
		hintTimeLabel.setFontScale(cMain.multFontScale(0.8f));
		pauseDlg.getContentTable().add(hintTimeLabel);

		pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		// The label is built from the grid's current timeout. `btnHintTime` rewrites it as the
		// value cycles.
		fswButton btnHintTime = fswButton.create(this, interfaceSkin, "btnHintTime", "smallButton", "", Align.center, (int) grid.getHintTimeout() + " Sec", 0, 0, 1, 1, gameAtlas);
		pauseDlg.getContentTable().add(btnHintTime).padLeft(120).padRight(120).expandX().fillX().align(Align.center);

		pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		Table mSTable = new Table();
		mSTable.setWidth(pauseDlg.getPrefWidth());
		Label music = new Label("Music:", interfaceSkin, "LevelFont");
		music.setFontScale(cMain.multFontScale(0.8f));
		mSTable.add(music).expandX().padLeft(60);
		Label sfx = new Label("Sfx:", interfaceSkin, "LevelFont");
		sfx.setFontScale(cMain.multFontScale(0.8f));
		mSTable.add(sfx).expandX().padRight(60);
		mSTable.row();
		boolean bMTog = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
		// Each toggle's starting icon reflects the stored preference. The click handlers flip both
		// the icon and the preference.
		fswButton musicTog = createButton(this, interfaceSkin, "btnMusicToggle", "roundMenuButton", (bMTog) ? "music_on" : "music_off", Align.center, "", 0, 0, 1, 1, gameAtlas);
		mSTable.add(musicTog).padLeft(60);
		boolean bSTog = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		fswButton sfxTog = createButton(this, interfaceSkin, "btnSfxToggle", "roundMenuButton", (bSTog) ? "sfx_on" : "sfx_off", Align.center, "", 0, 0, 1, 1, gameAtlas);
		mSTable.add(sfxTog).padRight(60);
		pauseDlg.getContentTable().add(mSTable).expandX().fillX();

		pauseDlg.getContentTable().row().expandY().align(Align.bottom).padBottom(50);
		// The pause dialog and the complete dialog both use the name `btnInstantHome`, so one case
		// handles both.
		fswButton btnPauseHome = fswButton.create(this, interfaceSkin, "btnInstantHome", "roundMenuButton", "home", Align.center, "", 0, 0, 1, 1, gameAtlas);
		pauseDlg.getContentTable().add(btnPauseHome).padLeft(40);
		fswButton btnPauseAgain = fswButton.create(this, interfaceSkin, "btnAgain", "roundMenuButton", "reset", Align.center, "", 0, 0, 1, 1, gameAtlas);
		pauseDlg.getContentTable().add(btnPauseAgain);
		fswButton btnPauseContinue = fswButton.create(this, interfaceSkin, "btnContinue", "roundMenuButton", "play", Align.center, "", 0, 0, 1, 1, gameAtlas);
		pauseDlg.getContentTable().add(btnPauseContinue).padRight(40);

		//level complete dialog
		completeDlg = new fswDialog("", interfaceSkin, "hint_back");
		completeDlg.setPrefSize(460, 400);
		Label completeTitle = new Label("Level Complete", interfaceSkin, "LevelFont");
		completeTitle.setFontScale(cMain.multFontScale(1.24f));
		completeTitle.setAlignment(Align.center);
		completeDlg.getContentTable().add(completeTitle).colspan(3).expandY().align(Align.top).padTop(40);
		completeDlg.getContentTable().row().expandY();
		fswAtlasImage star = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		star.setName("star0");
		star.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(star);
		star = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		star.setName("star1");
		star.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(star);
		star = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		star.setName("star2");
		star.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(star);
		completeDlg.getContentTable().row().expandY().padBottom(20);
		fswButton btnCompleteMenu = fswButton.create(this, interfaceSkin, "btnInstantHome", "roundMenuButton", "home", Align.center, "", 0, 0, 1, 1, gameAtlas);
		completeDlg.getContentTable().add(btnCompleteMenu);
		fswButton btnCompleteAgain = fswButton.create(this, interfaceSkin, "btnAgain", "roundMenuButton", "reset", Align.center, "", 0, 0, 1, 1, gameAtlas);
		completeDlg.getContentTable().add(btnCompleteAgain);
		fswButton btnNext = fswButton.create(this, interfaceSkin, "btnNext", "roundMenuButton", "play", Align.center, "", 0, 0, 1, 1, gameAtlas);
		completeDlg.getContentTable().add(btnNext);

		//if we are on the last level disable next.
		if (level >= cMain.thisPtr.getLevelParser().getMaxLevel())
		{
			btnNext.setVisible(false);
			cMenu.bCompletedMaxLevel = true;
		}

		//game over dialog
		gameOverDlg = new fswDialog("", interfaceSkin, "hint_back");
		gameOverDlg.setPrefSize(520, 360);
		Label gameOverTitle = new Label("Level Failed", interfaceSkin, "LevelFont");
		gameOverTitle.setAlignment(Align.center);
		gameOverDlg.getContentTable().add(gameOverTitle).colspan(2).expandY().align(Align.top).padTop(50).expandX().fillX();
		// Shown by `updateGameOver` once the failure popup has finished.
		Label bodyText = new Label("You ran out of time!\n\nYou can try again or\n\nreturn to the Level Select screen.", interfaceSkin, "LevelFont");
		bodyText.setWrap(true);
		bodyText.setAlignment(Align.center);
		bodyText.setFontScale(cMain.multFontScale(0.75f));
		gameOverDlg.getContentTable().row();
		gameOverDlg.getContentTable().add(bodyText).colspan(2);
		gameOverDlg.getContentTable().row();
		fswButton btnGameOverMenu = fswButton.create(this, interfaceSkin, "btnHomeGameOver", "roundMenuButton", "home", Align.center, "", 0, 0, 1, 0.8f, gameAtlas);
		gameOverDlg.getContentTable().add(btnGameOverMenu).padBottom(40).align(Align.center).padLeft(60);
		fswButton btnGameOverAgain = fswButton.create(this, interfaceSkin, "btnTryAgain", "roundMenuButton", "reset", Align.center, "", 0, 0, 1, 0.8f, gameAtlas);
		gameOverDlg.getContentTable().add(btnGameOverAgain).padBottom(40).align(Align.center).padRight(60);

		//--------------------------------------------------------------------
		//Reward Dialog
		rewardDlg = new fswDialog("", interfaceSkin, "powerup_bonus");
		rewardDlg.setPrefSize(400, 450);
		rewardDlg.setKeepWithinStage(false);
		rewardDlg.getContentTable().row();
		Label reward = createLabel("Watch an Ad For:", interfaceSkin, "LevelFont", "rewardHeader");
		rewardDlg.getContentTable().add(reward).expandY().top().padTop(50);

		//reward 1 - 3
		rewardDlg.getContentTable().row();
		Group R1g = createPowerupGroupText("powerup_icon_bomb", 1, 0, gameAtlas, true);
		R1g.setName("r1");
		// Each reward icon is fixed to a 90×90 cell. `updateLevelUp` later finds the groups by the
		// names r1 to r3 to pulse their scale.
		rewardDlg.getContentTable().add(R1g).expandY().align(Align.center).maxSize(90, 90).minSize(90, 90).expandX().padLeft(R1g.getX() * 1.75f);
		rewardDlg.getContentTable().row();
		Group R2g = createPowerupGroupText("powerup_icon_crossbomb", 1, 0, gameAtlas, true);
		R2g.setName("r2");
		rewardDlg.getContentTable().add(R2g).expandY().align(Align.center).maxSize(90, 90).minSize(90, 90).expandX().padLeft(R2g.getX() * 1.75f);
		rewardDlg.getContentTable().row();
		Group R3g = createPowerupGroupText("powerup_icon_present", 1, 0, gameAtlas, true);
		R3g.setName("r3");
		rewardDlg.getContentTable().add(R3g).expandY().align(Align.center).maxSize(90, 90).minSize(90, 90).expandX().padLeft(R3g.getX() * 1.75f);

		shakeRewardDelay = 0;
		shakeAmplitude = 0;

		rewardDlg.getContentTable().row();
		fswButton btnRewardClose = createButton(this, interfaceSkin, "btnYesPowerups", "default", "", Align.center, "OK", 0, 0, 1, 0.8f, gameAtlas);
		btnRewardClose.setUserObject("close");
		btnRewardClose.setOrigin(Align.center);
		// Kept so `updateLevelUp` can oscillate its scale while the reward dialog is up.
		btnPulse = btnRewardClose;
		rewardDlg.getContentTable().add(btnRewardClose).width(160).height(60).pad(10).expand().fillX().padBottom(30);

		//--------------------------------------------------------------------
		//the yes no dialog
		yesNoDlg = new fswDialog("", interfaceSkin, "hint_back");
		yesNoDlg.setPrefSize(440, 365);
		yesNoDlg.setKeepWithinStage(false);
		yesNoDlg.getContentTable().row().colspan(2);
		Label quit = createLabel("Watch an Ad?", interfaceSkin, "LevelFont", "quitHeader");
		yesNoDlg.getContentTable().add(quit).expandY().top().padTop(40);
		Label quitText = createLabel("Get bonus time\n\nby watching an ad?", interfaceSkin, "LevelFont", "quitBody");
		quitText.setAlignment(Align.center);
		yesNoDlg.getContentTable().row().colspan(2);
		yesNoDlg.getContentTable().add(quitText).expandY().align(Align.center);
		yesNoDlg.getContentTable().row();
		fswButton btnQuitYes = createButton(this, interfaceSkin, "btnYesHelp", "default", "", Align.center, "Yes", 0, 0, 1, 0.8f, gameAtlas);
		btnQuitYes.setUserObject("close");
		yesNoDlg.getContentTable().add(btnQuitYes).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);
		fswButton btnQuitNo = createButton(this, interfaceSkin, "btnNoHelp", "default", "", Align.center, "No", 0, 0, 1, 0.8f, gameAtlas);
		btnQuitNo.setUserObject("close");
		yesNoDlg.getContentTable().add(btnQuitNo).width(160).height(60).pad(10).expand().fillX().padBottom(30).padRight(50);

		//create the timebar
		float barWidth = (int) (cMain.clientWidth * (500 / 1600.0f));
		timeBar = new cTimeBar(barWidth, interfaceSkin, gameAtlas);
		timeBar.setWidth(barWidth);
		// The bar starts full, matching `timeLeft == maxTime`.
		timeBar.setValue(barWidth);
		timeBar.setMinHeightScale(cMain.clientHeight / 768.0f * 0.6f);
		bRechargeTime = false;

		String words = "Level\n" + fswCV.is(level);
		levelText = new Label(words, interfaceSkin, "LevelFont");
		levelText.setOrigin(Align.center);
		levelText.setAlignment(Align.center);
		levelText.setFontScale(cMain.multFontScale(0.8f));

		levelHolder.addActor(levelText);

		levelHolder.setScale(cMain.clientHeight / 768.0f * 0.95f);

		// Header row, left to right: level badge, spacer, time bar, spacer, hammer, bombs and time
		// buttons with thin spacers, an expanding gap, the snow globe, shop and pause.
		header.getContentTable().padBottom(26);
		header.getContentTable().align(Align.left);
		header.getContentTable().add(levelHolder).padLeft(2);
		header.getContentTable().add().minWidth(cMain.clientWidth * 0.01f);
		header.getContentTable().add(timeBar).prefWidth(barWidth).minWidth(barWidth).width(barWidth);
		header.getContentTable().add().minWidth(cMain.clientWidth * 0.05f);
		header.getContentTable().add(pupHammer);
		header.getContentTable().add().minWidth(cMain.clientWidth * 0.003f);
		header.getContentTable().add(pupBombs);
		header.getContentTable().add().minWidth(cMain.clientWidth * 0.003f);
		header.getContentTable().add(pupTime);

		// Shared height ratio against the 768-pixel design.
		float scale = cMain.clientHeight / 768.0f;

		//snow globe creation
		fswAtlasImage imgEmpty = new fswAtlasImage(gameAtlas.findRegion("globe_empty_filler"), "globe_empty_filler");
		imgSGFull = new fswAtlasImage(gameAtlas.findRegion("globe_full_filler"), "globe_full_filler");

		sgLabel = createLabel(cMain.thisPtr.getSnowGlobeTimeLeft(), interfaceSkin, "LevelFont", "snowGlobeText");
		sgLabel.setFontScale(cMain.multFontScale(0.5f));
		sgLabel.setAlignment(Align.center);
		// 32 is half of the globe's 64-pixel design size, so the countdown text is centred on it.
		sgLabel.setPosition(32 - sgLabel.getWidth() / 2, 32 - sgLabel.getHeight() / 2);
		sgLabel.setTouchable(Touchable.disabled);
		sgGroup = createGroup("globeGroup");
		sgGroup.addActor(imgSGFull);
		sgGroup.addActor(imgEmpty);
		sgGroup.addActor(sgLabel);
		sgGroup.setScale(scale);
		sgGroup.setTouchable(Touchable.enabled);
		// The globe group uses the scene's button listener, so taps on it go through the same
		// click handling as the buttons.
		sgGroup.addListener(buttonListener);

		//fill the texture region for the snow globe solid icon
		fullGlobeRegion = gameAtlas.findRegion("globe_full_filler");
		origRegionX = fullGlobeRegion.getRegionX();
		origRegionY = fullGlobeRegion.getRegionY();
		origRegionW = fullGlobeRegion.getRegionWidth();
		origRegionH = fullGlobeRegion.getRegionHeight();

		fswButton btnShop = fswButton.create(this, interfaceSkin, "btnShop", "roundMenuButtonSmall", "shopping_cart", Align.center, "", 0, 0, btnHome.getScaleX(), 1, gameAtlas);
		btnShop.setOrigin(Align.right);

		header.getContentTable().add().expandX();

		Cell globeCell = header.getContentTable().add(sgGroup);

		// The globe cell is 64 design pixels scaled and truncated, so the cropped fill image
		// cannot change the cell size.
		float size = (int) (64 * scale);
		globeCell.width(size).height(size).align(Align.center).padTop(4);

		// Same ratio as `scale`. The shop and pause buttons are clamped to their scaled size in
		// both directions.
		float btnsize2 = cMain.clientHeight / 768.0f;
		float btnwid = btnShop.getWidth() * btnsize2;
		float btnhei = btnShop.getHeight() * btnsize2;
		header.getContentTable().add(btnShop).minSize(btnwid, btnhei).maxSize(btnwid, btnhei);

		btnHome.setOrigin(Align.right);
		header.getContentTable().add(btnHome).minSize(btnwid, btnhei).maxSize(btnwid, btnhei);

		btnHome.resizeButtonImage(btnwid, btnhei, 1, btnsize2);
		btnShop.resizeButtonImage(btnwid, btnhei, 1, btnsize2);

		//create graphic for tutorial box
		hintBack = new ShapeRenderer();
		// Auto shape type lets the overlays draw their rectangles inside one filled `begin`/`end`
		// block.
		hintBack.setAutoShapeType(true);

		setupSnowGlobeDialog(gameAtlas, this);

		setupInterface(gameAtlas, this, dialogStage, buttonListener);
	}

	/**
	 * Runs after creation. With tip data, it shows the first tip, enters `hint_update`, and pulses
	 * the hammer on level-6 tips or the bombs on level-7 tips. `continueCreate` leaves `tipData`
	 * null, so here only the rate prompt path runs: on levels 10 and 50, while `ASK_FOR_REVIEW`
	 * (default true) holds.
	 */
	public void finalizeCreate()
	{
		if (tipData != null)
		{
			fadeTip = 0;
			tipData.tipIndex = 0;
			tip = new cTipBox("", interfaceSkin);
			tip.setScale(cMain.clientHeight / 768.0f * 0.85f);
			tip.show(dialogStage, cMain.clientHeight - header.getHeight() * 0.8f, tipData.tipText[tipData.tipIndex]);
			//put tweening tip box in place. Setup hint system update
			boolean bFound = tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1;
			if (bFound)
			{
				tip.showButton(interfaceSkin, gameAtlas);
			}

			updateState = UpdateState.hint_update;

			//check if we need to pulse powerups
			if (tipData.level == 6)
			{
				// The header moves onto the dialog stage, the same stage as the tip, so the
				// pulsing button shows with it. `updateHintTransition` moves it back to the lower
				// stage.
				header.show(dialogStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());

				pupHammer.pulse();
			}
			if (tipData.level == 7)
			{
				header.show(dialogStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());

				pupBombs.pulse();
			}
		}
		else
		{
			if (cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW, true))
			{
				if (level == 10 || level == 50)
				{
					rateDlg = new fswDialog("", interfaceSkin, "hint_back");
					rateDlg.setPrefSize(560, 415);
					rateDlg.getContentTable().row().colspan(2);
					Label rate = createLabel("Rate Our Game?", interfaceSkin, "LevelFont", "rateHeader");
					rateDlg.getContentTable().add(rate).expandY().top().padTop(40);
					Label rateText = createLabel("Are you enjoying our game?\n\nIf so please rate it!", interfaceSkin, "LevelFont", "quitBody");
					rateText.setAlignment(Align.center);
					rateText.setFontScale(cMain.multFontScale(0.75f));
					rateDlg.getContentTable().row().colspan(2);
					rateDlg.getContentTable().add(rateText).expandY().align(Align.center);
					rateDlg.getContentTable().row();
					fswButton btnRateYes = fswButton.create(this, interfaceSkin, "btnYesRate", "default", "", Align.center, "Rate App", 0, 0, 1, 0.8f, gameAtlas);
					btnRateYes.setUserObject("close");
					rateDlg.getContentTable().add(btnRateYes).width(160).height(60).pad(10).expand().fillX().padLeft(50);
					fswButton btnRateNo = fswButton.create(this, interfaceSkin, "btnNoRate", "default", "", Align.center, "Not Now", 0, 0, 1, 0.8f, gameAtlas);
					btnRateNo.setUserObject("close");
					rateDlg.getContentTable().add(btnRateNo).width(160).height(60).pad(10).expand().fillX().padRight(50);

					// The dialog's buttons arrive as `btnYesRate` and `btnNoRate`. Only Yes stops
					// future prompts.
					rateDlg.show(dialogStage);

					levelsInARow = 0;
				}
			}
		}
	}

	/**
	 * Only "mouse_click" is handled. Plain buttons go to `buttonPressed` and powerup buttons to
	 * `powerupPressed`. Every call returns null.
	 */
	public Object message(final String msg, final Object... args)
	{
		switch (msg)
		{
			case "mouse_click":
				if (args[0] instanceof fswButton)
				{
					buttonPressed((fswButton) args[0]);
				}
				else if (args[0] instanceof cPowerupButton)
				{
					powerupPressed((cPowerupButton) args[0]);
				}
				break;
		}
		return null;
	}

	/**
	 * Works in two passes on the clicked button's name. First, the header buttons: time refills
	 * the clock fully, hammer arms a hammer, and bombs opens the bomb chooser; a failed
	 * `usePowerup` opens the store tab for that item. Then the bomb dialog's buttons: each checks
	 * its stored count, arms its powerup and takes one away, or opens the store, and closes the
	 * chooser either way.
	 */
	private void powerupPressed(cPowerupButton button)
	{
		//determine if the player has enough powerups to use
		String powerupIcon = button.getName();

		//check which powerup to use
		if (button.getName().equals(pupTime.getName()))
		{
			//add time to the clock
			if (pupTime.usePowerup())
			{
				rechargeTime(1);
			}
			else
			{
				showStoreDialog(this.<fswButton>findCreatedObject("btnTab5"));
			}
		}
		else if (button.getName().equals(pupHammer.getName()))
		{
			//set player to hammer the board
			if (pupHammer.usePowerup())
			{
				showPowerupUseDialog("Hammer Powerup\n\nActive!\n\nTap To Destroy!", PlacePowerup.hammer);
			}
			else
			{
				showStoreDialog(this.<fswButton>findCreatedObject("btnTab4"));
			}
		}
		else if (button.getName().equals(pupBombs.getName()))
		{
			//show a list of bomb types to choose from
			showBombDialog();
		}

		//determine if one of the bombs were used up
		switch (powerupIcon)
		{
			case "powerup_icon_bomb":
				// The count is spent as soon as the powerup is armed. `btnClosePowerup` adds it
				// back if the player cancels before placing it.
				if (cPlayerData.getInteger(cPlayerData.BOMBS) > 0)
				{
					showPowerupUseDialog("Bomb Powerup\n\nActive!\n\nTap To Place!", PlacePowerup.bomb);
					cPlayerData.addInteger(cPlayerData.BOMBS, -1);
				}
				else
				{
					showStoreDialog(this.<fswButton>findCreatedObject("btnTab1"));
				}
				bombDlg.hide();
				break;
			case "powerup_icon_crossbomb":
				if (cPlayerData.getInteger(cPlayerData.CROSSBOMBS) > 0)
				{
					showPowerupUseDialog("Cross Bomb\n\nPowerup Active!\n\nTap To Place!", PlacePowerup.crossbomb);
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, -1);
				}
				else
				{
					showStoreDialog(this.<fswButton>findCreatedObject("btnTab2"));
				}
				bombDlg.hide();
				break;
			case "powerup_icon_present":
				if (cPlayerData.getInteger(cPlayerData.PRESENTS) > 0)
				{
					showPowerupUseDialog("Present Powerup\n\nActive!\n\nTap To Place!", PlacePowerup.present);
					cPlayerData.addInteger(cPlayerData.PRESENTS, -1);
				}
				else
				{
					showStoreDialog(this.<fswButton>findCreatedObject("btnTab3"));
				}
				bombDlg.hide();
				break;
		}

		// Runs after every press, so the armed-powerup panel sits at the hammer button's X at the
		// top edge whenever it is shown.
		powerupUseDlg.setPosition(pupHammer.getX(), cMain.clientHeight - powerupUseDlg.getDisplayHeight());
	}

	/**
	 * Shows the panel before setting its text, records the armed powerup and swaps the icon frame.
	 * It hides all three header buttons after `setPowerupHolderDisplay`, because that call makes
	 * them visible again; the order matters.
	 */
	private void showPowerupUseDialog(String msg, PlacePowerup id)
	{
		Label txt = powerupUseDlg.getContentTable().findActor("body");
		powerupUseDlg.show(dialogStage);
		txt.setText(msg);
		powerupId = id;
		//set the image for the symbol
		fswAtlasImage img = this.<fswAtlasImage>findCreatedObject("powerup_use_icon");
		switch (id)
		{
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
		}
		// The icon's name is set again so later `findCreatedObject` lookups for `powerup_use_icon`
		// keep finding it.
		img.setName("powerup_use_icon");

		setPowerupHolderDisplay();

		pupHammer.setVisible(false);
		pupTime.setVisible(false);
		pupBombs.setVisible(false);
	}

	private void showBombDialog()
	{
		bombDlg.show(dialogStage);
	}

	/**
	 * Runs the base handling first, then dispatches on the button name. Names not listed here are
	 * ignored in this class.
	 */
	protected void buttonPressed(fswButton btn)
	{
		super.buttonPressed(btn);
		switch (btn.getName())
		{
			case "btnYesHelp":
				// With `bGivingPowerups` false, a granted reward goes to `rechargeTime(0.24)`. A
				// declined or unavailable ad ends the level.
				cMain.showRewardedAd(this);
				bGivingPowerups = false;
				//disable yes/no
				yesNoDlg.hide();
				break;
			case "btnNoHelp":
				doGameOver();
				yesNoDlg.hide();
				break;
			// Cycles the hint timeout 0 → 3 → 5 → 8 → 0 seconds and saves it to `HINT_TIME`. A
			// value outside that set, such as 4, matches no branch and stays as it is.
			case "btnHintTime":
				if (grid.getHintTimeout() == 0)
				{
					grid.setHintTimeout(3);
				}
				else if (grid.getHintTimeout() == 3)
				{
					grid.setHintTimeout(5);
				}
				else if (grid.getHintTimeout() == 5)
				{
					grid.setHintTimeout(8);
				}
				else if (grid.getHintTimeout() == 8)
				{
					grid.setHintTimeout(0);
				}

				if (grid.getHintTimeout() == 0)
				{
					btn.setText(cMain.iLauncherPtr.getString("off"));
				}
				else
				{
					btn.setText(cMain.iLauncherPtr.getString("seconds", (int) grid.getHintTimeout()));
				}

				cPlayerData.setInteger(cPlayerData.HINT_TIME, (int) grid.getHintTimeout(), true);

				break;
			case "btnInstantHome":
				//exit back to menu
				completeDlg.hide();
				pauseDlg.hide(null);
				// Setting the direction to -1 makes `postStageRender` fade the reindeer out while
				// the dialog closes.
				reindeerAlphaDir = -1;
				mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			case "btnAgain":
				completeDlg.hide();
				pauseDlg.hide();
				reindeerAlphaDir = -1;
				// The snow-globe region is restored before the scene is rebuilt, so the next scene
				// starts from the region's full, uncropped bounds.
				fixSnowGlobeRegion();
				mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
				break;
			case "btnNext":
				completeDlg.hide();
				pauseDlg.hide();
				reindeerAlphaDir = -1;
				// The level is incremented before `init_scene`, so the rebuilt Game scene loads
				// the next level.
				level++;
				fixSnowGlobeRegion();
				mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
				break;
			case "btnContinue":
				pauseDlg.hide();
				reindeerAlphaDir = -1;
				break;
			case "btnMusicToggle":
				boolean bToggle = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
				//change button image
				btn.getButtonImage().init(gameAtlas, (bToggle) ? "music_on" : "music_off");
				cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED, bToggle, true);
				// Music volume is set to 1 or 0 from the new state. Sound effects use a 1 or 0
				// multiplier.
				fswSound.updateMusicVolumeStatic(bToggle ? 1 : 0);
				break;
			case "btnSfxToggle":
				bToggle = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
				//change button image
				btn.getButtonImage().init(gameAtlas, (bToggle) ? "sfx_on" : "sfx_off");
				cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, bToggle, true);
				fswSound.sfxVolumeMult = (bToggle ? 1 : 0);
				break;
			case "btnGameOverOK":
				//return back to main menu
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			case "btnShareScore":
				mainReceiver.message("share_score", score);
				break;
			case "btnTryAgain":
				//try same level again
				fixSnowGlobeRegion();
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
				break;
			case "btnHomeGameOver":
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			case "btnShop":
				storeDlg.show(dialogStage);
				break;
			case "btnHome":
				// Opens the pause dialog with the reindeer starting invisible and fading in. The
				// back key reaches this same case through `update`.
				pauseDlg.show(dialogStage);
				reindeerAlpha = 0;
				reindeerAlphaDir = 1;
				break;
			case "btnYes":
				mainReceiver.message("create_shortcut");
				mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			// Refunds the armed powerup by its kind, refreshes the counts, then hides the panel
			// and shows the header buttons again before disarming. Cancelling therefore leaves
			// every count as it was before arming.
			case "btnClosePowerup":
				if (powerupId == PlacePowerup.hammer)
				{
					pupHammer.addPowerup(1);
				}
				else if (powerupId == PlacePowerup.bomb)
				{
					cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				}
				else if (powerupId == PlacePowerup.crossbomb)
				{
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				}
				else if (powerupId == PlacePowerup.present)
				{
					cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
				}
				updatePowerupText();
				powerupUseDlg.hide();
				setPowerupHolderDisplay();
				powerupId = PlacePowerup.nothing;
				break;
			case "btnCloseBombs":
				bombDlg.hide();
				break;
			case "btnYesRate":
				// The preference is saved first, so the prompt does not return whichever branch
				// below runs.
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
				if (Gdx.app.getType() == Application.ApplicationType.Android)
				{
					if (PurchaseSystem.getManager() != null && PurchaseSystem.getManager().storeName().equals("Amazon") == true)
					{
						Gdx.net.openURI("amzn://apps/android?p=YOUR_AMAZON_APP_ID");
					}
					else
					{
						Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID");
					}
				}
				else if (Gdx.app.getType() == Application.ApplicationType.iOS)
				{
					Gdx.net.openURI("https://itunes.apple.com/app/viewContentsUserReviews?id=YOUR_APPSTORE_APP_ID");
				}
				rateDlg.hide();
				break;
			case "btnNoRate":
				rateDlg.hide();
				break;
			case "btnNeverRate":
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
				rateDlg.hide();
				break;
			case "btnYesPowerups":
				//watch an ad to get the 3 powerups
				bGivingPowerups = true;
				rewardDlg.hide();
				reindeerAlphaDir = -1;
				cMain.showRewardedAd(this);
				break;
			case "btnCloseSnowGlobeHelp":
				snowGlobeHelpDlg.hide();
				break;
			case "btnCollectSnowGlobeReward":
				collectSnowGlobeRewards();
				break;
		}
	}

	/**
	 * Detaches the pause button. `dispose` handles the other widgets.
	 */
	private void disposeInterface()
	{
		btnHome.clear();
		btnHome.remove();
	}

	//sets up the brush based on what brushId is currently set
	private void setupBrush()
	{
		if (brushChocolate != null)
		{
			brushChocolate.setVisible(false);
		}

		switch (brushId)
		{
			case 1:
				// `Math.random() * 6` truncated gives a colour from 0 to 5.
				brush.init((int) (Math.random() * 6), 0, 0, false);
				break;
			case 2:
			case 3:
				//setup a special block
				//replace previous chocolate icon.
				if (brushChocolate != null)
				{
					brushChocolate.clear();
				}
				brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate" + (brushId - 1)), "");
				brushChocolate.setVisible(true);
				brushChocolate.setPosition(brush.getX(), brush.getY());
				brushChocolate.setScale(0.5f);
				break;
			case 4:
			case 5:
				//set the chocolate
				//replace previous chocolate icon.
				if (brushChocolate != null)
				{
					brushChocolate.clear();
				}
				brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate2"), "");
				brushChocolate.setVisible(true);
				brushChocolate.setPosition(brush.getX(), brush.getY());
				brushChocolate.setScale(0.5f);
				//set the brush
				brush.addCover(brushId - 3);
				break;
			case 6:
			case 7:
				//set the cover destroyed.
				brush.removeCover();
				//setup a chocolate type
				brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate" + (brushId - 5)), "");
				brushChocolate.setPosition(brush.getX(), brush.getY());
				brushChocolate.setName(String.valueOf(brushId - 5));
				brushChocolate.setScale(0.5f);

				brush.setState(cBlock.DEAD);
				break;
			case 8:
			case 9:
			case 10:
				//set the block type and remove the cover
				brush.init(brushId, 0, 0, false);
				brush.removeCover();
				break;
		}
	}

	/**
	 * The keys are read first, then the back key, then the routine for the current state. After
	 * that, particles are ticked, the globe is refreshed and the base update runs last.
	 */
	public void update(float delta)
	{
		//up and down keys cycle through the brushes
		if (Gdx.input.isKeyJustPressed(Keys.UP))
		{
			brushId++;
			// The brush wraps around: UP from 10 gives 1, and DOWN from 1 gives 10.
			if (brushId > 10)
			{
				brushId = 1;
			}
			setupBrush();
		}
		else if (Gdx.input.isKeyJustPressed(Keys.DOWN))
		{
			brushId--;
			if (brushId < 1)
			{
				brushId = 10;
			}
			setupBrush();
		}
		else if (Gdx.input.isKeyJustPressed(Keys.S))
		{
			//show the layout of the grid
			grid.printLayout();
		}

		// Back closes the pause dialog if it is open. Otherwise it opens it through the pause
		// button's handler.
		if (cMain.thisPtr.wasBackPressed())
		{
			if (pauseDlg.hasParent())
			{
				pauseDlg.hide();
				reindeerAlphaDir = -1;
			}
			else
			{
				buttonPressed(btnHome);
			}
		}

		switch (updateState)
		{
			case hint_update:
				updateHintSystem(delta);
				break;

			case hint_transition:
				updateHintTransition(delta);
				break;

			case game_update:
				updateGamePlay(delta);
				break;
			case levelup_update:
				updateLevelUp(delta);
				break;
			case gameover_update:
				updateGameOver(delta);
				break;
			case game_nothing:
				updateNothing(delta);
			break;
		}

		for (int i = 0; i < activeImages.size; i++)
		{
			fswAtlasImage img = activeImages.get(i);
			img.update(delta);
			if (img.isDone(tweener))
			{
				imagePool.free(img);
				// After removing an index, the counter steps back so the element that moved into
				// that slot is not skipped.
				activeImages.removeIndex(i);
				i--;
			}
		}

		updateSnowGlobeLocal();

		super.update(delta);
	}

	//update the snow globe
	private void updateSnowGlobeLocal()
	{
		float fillPercent = cMain.thisPtr.getSnowGlobeFillPercent();
		fillPercent *= origRegionH;

		sgLabel.setText(cMain.thisPtr.getSnowGlobeTimeLeft());

		fullGlobeRegion.setRegion(origRegionX, origRegionY, origRegionW, origRegionH);
		fullGlobeRegion.setRegion(origRegionX, (int) (origRegionY + 64 - fillPercent), origRegionW, (int) fillPercent);
		imgSGFull.setHeight((int) fillPercent);
	}

	//called by the grid to complete the game without any animation or anything
	public void autoCompleteBreakBlock()
	{
		timeLeft += timePerBlock;

		//adjust the time left based on the maxtime
		if (timeLeft >= maxTime)
		{
			timeLeft = maxTime;
		}

		//adjust the time bar
		if (timeBar != null)
		{
			timeBar.setValue(timeLeft / maxTime * timeBar.getMaxValue());
		}
	}

	public PlacePowerup getPowerupId()
	{
		return powerupId;
	}

	/**
	 * Called once an armed powerup has been placed. Unlike the close button, it refunds nothing,
	 * since the count was already spent when it was armed.
	 */
	public void usedPowerup()
	{
		powerupUseDlg.hide();
		setPowerupHolderDisplay();

		powerupId = PlacePowerup.nothing;
		updatePowerupText();
	}

	/**
	 * Reloads every displayed count from `cPlayerData`, with the header bomb button showing the
	 * sum of bombs, cross bombs and presents. The bomb-dialog buttons are found by their icon
	 * names.
	 */
	public void updatePowerupText()
	{
		setPowerupHolderDisplay();
		cPowerupButton btn = bombDlg.getContentTable().findActor("powerup_icon_bomb");
		btn.setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS));
		btn = bombDlg.getContentTable().findActor("powerup_icon_crossbomb");
		btn.setPowerupCount(cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		btn = bombDlg.getContentTable().findActor("powerup_icon_present");
		btn.setPowerupCount(cPlayerData.getInteger(cPlayerData.PRESENTS));
		pupHammer.setPowerupCount(cPlayerData.getInteger(cPlayerData.HAMMERS));
		pupBombs.setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS) + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + cPlayerData.getInteger(cPlayerData.PRESENTS));
		pupTime.setPowerupCount(cPlayerData.getInteger(cPlayerData.HOURGLASSES));
	}

	/**
	 * Advances the tutorial. `updateHintSystem` sees `bProcessNext` on the next frame and starts
	 * the transition, and the grid is re-enabled for play.
	 */
	public void forceProcessNext()
	{
		if (tipData != null)
		{
			tipData.bProcessNext = true;
			tipData.tipIndex++;
			grid.enable();
		}
	}
	/**
	 * Runs the grid as normal; `grid.update` returning false means the board is finished. When a
	 * tip advance is pending, the tip is hidden, and true is passed when the index has reached
	 * `maxTips`, meaning it was the last tip.
	 */
	private void updateHintSystem(float delta)
	{
		//do the update to the grid, like normal
		if (!grid.update(delta, mouse))
		{
			processGridFinishedPlaying();
		}

		//should we process next?
		if (tipData.bProcessNext)
		{
			fadeTip = 0;
			tipData.bProcessNext = false;
			updateState = UpdateState.hint_transition;
			tip.hide(tipData.tipIndex >= tipData.maxTips);
		}
	}

	//add transition between updateHintSystem back to normal update
	private void updateHintTransition(float delta)
	{
		if (!grid.update(delta, mouse))
		{
			processGridFinishedPlaying();
		}

		//hide/reposition tip and hint system
		if (!tip.isActing())
		{
			if (tipData.tipIndex < tipData.maxTips)
			{
				tip.show(dialogStage, cMain.clientHeight - header.getHeight() * 0.8f, tipData.tipText[tipData.tipIndex]);

				boolean bFound = tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1;
				if (bFound)
				{
					tip.showButton(interfaceSkin, gameAtlas);
				}

				updateState = UpdateState.hint_update;
			}
			else
			{
				//show the header again
				header.show(lowerStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
				pupHammer.stopPulse();
				pupTime.stopPulse();
				pupBombs.stopPulse();

				tipData.bDone = true;

				updateState = UpdateState.game_update;
			}
		}
	}

	//time only runs while no store, pause or bomb dialog is open
	private boolean shouldTimeAdvance()
	{
		return !storeDlg.hasParent() && !pauseDlg.hasParent() && !bombDlg.hasParent();
	}

	//do the normal update to the game
	private void updateGamePlay(float delta)
	{
		//update the grid
		if (!grid.update(delta, mouse))
		{
			processGridFinishedPlaying();
		}

		//update the timer
		if (shouldTimeAdvance())
		{
			if (bRechargeTime)
			{
				//refill the time bar
				timeLeft += rechargeSpeed * delta;
				//adjust the time left based on the maxtime
				if (timeLeft >= rechargeToTime)
				{
					timeLeft = rechargeToTime;
					bRechargeTime = false;
				}
			}
			else if (timeLeft > 0)
			{
				timeLeft -= delta;
				if (timeLeft <= 0)
				{
					timeLeft = 0;
					if (cMain.isValidMobile() && cMain.isRewardedAdReady())
					{
						yesNoDlg.setScale(1.0f * cMain.clientHeight / 768.0f);
						yesNoDlg.setModal(false);
						setYesNoText("Watch an Ad?","Get bonus time\n\nby watching an ad?",0.9f);
						yesNoDlg.show(dialogStage);
					}
					else
					{
						doGameOver();
					}
				}
			}
		}
		//adjust the time bar
		if (timeBar.setValue(timeLeft / maxTime * timeBar.getMaxValue()))
		{
			if (timeLeft > 0)
			{
				//spawn the tutorial code for clock
				//check if the time tutorial code already happened
				if (pupTime.isVisible() && !cPlayerData.getBoolean(cPlayerData.TIME_TIP))
				{
					tipData = (cTipData) cMain.thisPtr.message(GET_TIP_DATA, -1);
					if (tipData != null)
					{
						fadeTip = 0;
						tipData.tipIndex = 0;
						tip = new cTipBox("", interfaceSkin);
						tip.setScale(cMain.clientHeight / 768.0f * 0.85f);
						tip.show(dialogStage, cMain.clientHeight - header.getHeight() * 0.8f, tipData.tipText[tipData.tipIndex]);
						//put tweening tip box in place. Setup hint system update
						boolean bFound = tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1;
						if (bFound)
						{
							tip.showButton(interfaceSkin, gameAtlas);
						}

						updateState = UpdateState.hint_update;

						// A fresh shape renderer replaces the old one before the hint mask is
						// drawn.
						hintBack.dispose();
						hintBack = new ShapeRenderer();
						hintBack.setAutoShapeType(true);

						//store a preference that the time tutorial happened
						cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);

						//show the header again
						header.show(dialogStage, null);
						header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());

						pupTime.pulse();
					}
				}
			}
		}
	}

	//recharges the time
	public void rechargeTime(float ratio)
	{
		float inTime = maxTime * ratio;
		float fromTime = timeLeft;
		rechargeToTime = maxTime * ratio;
		rechargeSpeed = (inTime - fromTime) / 2.0f;

		if (popupMessage != null)
		{
			popupMessage.showMessage(cMain.iLauncherPtr.getString("time_recharged"), dialogStage, cMain.clientWidth / 2, grid.getProjectedCenterY(), cMain.clientWidth / 2, grid.getProjectedCenterY(), 1);
		}

		fswSound.playSoundStatic("TimeBack", 1.0f);
		bRechargeTime = true;
	}

	/**
	 * On the powerup offer, it fills the shared result dialog, adds one of each bomb kind, sets
	 * `FORCE_POWERUPS` so `updatePowerupText` unlocks every header button, and shows the result.
	 * On the time offer, it refills 24% of the clock. Both send the general completion event.
	 */
	public void onRewardGranted(int amount)
	{
		if (bGivingPowerups)
		{
			Label resultHeader = resultDlg.getContentTable().findActor("purchaseResultHeader");
			resultHeader.setFontScale(cMain.multFontScale(1));
			resultHeader.setText("Success");
			Label bodyText = resultDlg.getContentTable().findActor("purchaseResultBody");
			bodyText.setFontScale(cMain.multFontScale(0.8f));
			bodyText.setAlignment(Align.center);
			bodyText.setText("Your powerups\n\nhave been added!");

			cPlayerData.addInteger(cPlayerData.BOMBS, 1);
			cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
			cPlayerData.addInteger(cPlayerData.PRESENTS, 1);

			//play a sound for purchase complete
			fswSound.playSoundStatic("buy");

			cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);

			updatePowerupText();

			resultDlg.show(dialogStage);

			cMain.logEvent("rewarded_video_complete_level_end_powerups");
		}
		else
		{
			rechargeTime(0.24f);

			cMain.logEvent("rewarded_video_complete_time_recharge");
		}

		cMain.logEvent("rewarded_video_complete");
	}

	/**
	 * Only the bonus-time offer ends the level on decline. Declining the powerup offer changes
	 * nothing.
	 */
	public void onRewardDeclined()
	{
		if (!bGivingPowerups)
		{
			doGameOver();
		}
	}

	public void onRewardUnavailable()
	{
		if (!bGivingPowerups)
		{
			doGameOver();
		}
	}

	/**
	 * The failure popup slides from the grid centre to twice its height below the screen.
	 * `gameover_update` waits for it to finish before showing the dialog.
	 */
	private void doGameOver()
	{
		if (popupMessage != null)
		{
			popupMessage.showMessage(cMain.iLauncherPtr.getString("level_failed"), dialogStage, cMain.clientWidth / 2, grid.getProjectedCenterY(), cMain.clientWidth / 2, -popupMessage.getHeight() * 2.0f, 1);
		}

		fswSound.playSoundStatic("Fail");

		updateState = UpdateState.gameover_update;
	}

	public void playSwoosh()
	{
		fswSound.playSoundStatic("star" + swooshCount, 0.5f);
		swooshCount++;
	}

	//do the level up stuff here
	private void updateLevelUp(float delta)
	{
		if (rewardDlg.hasParent())
		{
			shakeRewardDelay -= delta;
			if (shakeRewardDelay <= 0)
			{
				// The next shake comes 2.5 to 6.5 seconds later. The phase starts near 10π and
				// drops 40 per second, so each shake lasts about 0.8 s. The offset is sin(phase) ×
				// 6 pixels, damped by phase/start toward zero.
				shakeRewardDelay = ((float) Math.random() * 4) + 2.5f;
				//setup for shaking
				baseRewardX = rewardDlg.getX();
				shakeAmplitude = 31.415926f;
				shakeAmplitudeMax = shakeAmplitude;
				fswSound.playSoundStatic("shake_dialog", 0.25f);
			}

			if (shakeAmplitude > 0)
			{
				rewardDlg.setPosition(baseRewardX + (float) Math.sin(shakeAmplitude) * (shakeAmplitude / shakeAmplitudeMax) * 6, rewardDlg.getY());
				spawnRewardParticles(delta);
				shakeAmplitude -= 40.0f * delta;
				if (shakeAmplitude <= 0)
				{
					rewardDlg.setPosition(baseRewardX, rewardDlg.getY());
				}
			}

			rewardDlg.toFront();

			rewardRads += delta * 3;

			// The button scale wobbles ±5% with cosine on X and sine on Y. The three reward icons
			// wobble around 1.75 with slightly different frequencies so they move out of step.
			btnPulse.setScale(1 + 0.05f * (float) Math.cos(rewardRads), 1 + 0.05f * (float) Math.sin(rewardRads));
			Group gR1 = this.<Group>findCreatedObject("r1");
			gR1.setScale(1.75f + ((float) Math.cos(rewardRads) * 0.05f), 1.75f + ((float) Math.sin(rewardRads) * 0.05f));
			Group gR2 = this.<Group>findCreatedObject("r2");
			gR2.setScale(1.75f + ((float) Math.cos(rewardRads * 1.25f) * 0.05f), 1.75f + ((float) Math.sin(rewardRads) * 0.05f));
			Group gR3 = this.<Group>findCreatedObject("r3");
			gR3.setScale(1.75f + ((float) Math.cos(rewardRads) * 0.05f), 1.75f + ((float) Math.sin(rewardRads * 1.5f) * 0.05f));
		}

		grid.disable();
		grid.autoComplete();
		if (grid.isDone() && !bShownLevelUp)
		{
			if (popupMessage != null && popupMessage.isFinished())
			{
				//store the new max level
				int iMaxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
				// The max completed level only ever rises, so replaying an earlier level leaves it
				// unchanged.
				if (level > iMaxLevel)
				{
					cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level, true);
				}

				fswSound.playSoundStatic("Win");

				popupMessage.showMessage(cMain.iLauncherPtr.getString("level_complete"), dialogStage, cMain.clientWidth / 2, grid.getProjectedCenterY(),
						cMain.clientWidth / 2, -popupMessage.getHeight() * 2.0f, 1);
				bShownLevelUp = true;

				cMain.thisPtr.fbInstantGames.logLevelEnd("level_" + createLevelString());

				// Levels below 30 and multiples of 100 send a per-level completion event. Every
				// level sends the plain `level_complete`.
				if (level < 30)
				{
					cMain.logEvent("level_complete_" + createLevelString());
				}
				//if a new 100 level
				if (level % 100 == 0)
				{
					cMain.logEvent("level_complete_" + createLevelString());
				}

				cMain.logEvent("level_complete");
			}
		}
		grid.update(delta, mouse);

		//show the correct popup
		if (popupMessage != null && popupMessage.isFinished() && grid.isDone() && bShownLevelUp)
		{
			if (cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE) == false && canShowAd())
			{
				cMain.logEvent("interstitial_ad_shown");
				cMain.showInterstitialAd();
			}

			levelsInARow++;

			//make sure the popup is removed and freed up
			popupMessage.clear();
			popupMessage = null;

			//this is where we grab the starcount from the timebar
			int starCount = timeBar.getStarCount();

			swooshCount = 1;
			//do the effects
			for (int i = 0; i < starCount; i++)
			{
				fswAtlasImage temp = completeDlg.getContentTable().findActor("star" + i);
				temp.init(gameAtlas, "level_complete_star");
				temp.setOrigin(Align.center);
				temp.setName("star" + i);
				temp.setScale(3, 3);
				temp.particle.alpha = 0;
				temp.particle.fade(0, 1, 0.5f, i * 0.2f);
				temp.particle.start(2, 0);
				temp.particle.update(0.0);

				temp.addAction(Actions.sequence(
						Actions.delay(i * 0.2f),
						Actions.run(new Runnable()
						{
							public void run()
							{
								playSwoosh();
							}
						}),
						Actions.scaleTo(1, 1, 1, Interpolation.elasticOut)));
			}

			//store the star count for the level
			int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
			// Best stars are stored per level at index `level - 1` (level 1 is index 0) and
			// written only when improved.
			if (stars[level - 1] < starCount)
			{
				stars[level - 1] = starCount;
				cPlayerData.setIntArray(cPlayerData.STARS, stars, true);
			}

			completeDlg.show(dialogStage);

			reindeerAlpha = 0;
			reindeerAlphaDir = 1;

			// The powerup reward offer needs a best level of at least 7, a valid mobile device and
			// a ready rewarded ad. It slides in from the right edge after 0.5 s, ending
			// right-aligned and vertically centred, and its first shake comes 1 s later.
			if (cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) >= 7 && cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isRewardedAdReady())
			{
				rewardDlg.setScale(cMain.clientHeight / 768.0f * 0.75f);
				rewardDlg.setModal(false);
				rewardDlg.allowInput();
				rewardDlg.show(dialogStage);
				rewardDlg.clearActions();

				rewardDlg.setPosition(cMain.clientWidth, cMain.clientHeight / 2 - (rewardDlg.getDisplayHeight() / 2));
				rewardDlg.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.moveTo(cMain.clientWidth - rewardDlg.getDisplayWidth(), cMain.clientHeight / 2 - (rewardDlg.getDisplayHeight() / 2), 0.3f, Interpolation.swingOut)));
				shakeRewardDelay = 1;
			}
		}
		// After the one-shot block, this keeps ticking the particles of each earned star image.
		if (popupMessage == null && bShownLevelUp)
		{
			//update star eff
			int starCount = timeBar.getStarCount();
			for (int i = 0; i < starCount; i++)
			{
				fswAtlasImage temp = completeDlg.getContentTable().findActor("star" + i);
				if (temp != null)
				{
					if (temp.particle != null)
					{
						temp.particle.update(delta);
					}
				}
			}
		}
	}

	/**
	 * Interstitials are never shown on levels 6, 8 or 10. Otherwise they need a valid mobile
	 * device, a best level above 5 and a ready interstitial.
	 */
	private boolean canShowAd()
	{
		boolean b = cMain.isValidMobile() && cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) > 5 && cMain.isInterstitialReady();
		//no interstitial ad on levels 6, 8 and 10
		if (cEditor.level == 6 || cEditor.level == 8 || cEditor.level == 10)
		{
			return false;
		}
		return b;
	}

	//gameover state update
	private void updateGameOver(float delta)
	{
		grid.disable();
		grid.update(delta, mouse);

		//wait for the popup message to be done
		if (popupMessage == null || popupMessage.isFinished())
		{
			gameOverDlg.show(dialogStage);
			updateState = UpdateState.game_nothing;

			//show an interstitial ad here, if purchases have not been made
			if (cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE) == false && cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isInterstitialReady())
			{
				cMain.logEvent("interstitial_ad_shown");
				cMain.showInterstitialAd();
			}
		}
	}

	//grid is done, do nothing with game
	private void updateNothing(float delta)
	{
		grid.disable();
		grid.update(delta, mouse);
	}

	/**
	 * Runs after the stages draw. It draws the reward particles only during level-up, then the
	 * reindeer at full alpha beside an open tip, or fading beside an open pause or complete
	 * dialog. Each block opens and closes its own batch.
	 */
	public void postStageRender()
	{
		//do the particle effects for the level end menu
		batch.begin();
		if (updateState == UpdateState.levelup_update)
		{
			rewardView.render();
		}
		batch.end();

		if (tip != null && tip.hasParent())
		{
			//do the reindeer
			reindeer.setScale(0.45f * cMain.clientHeight / 768.0f);
			reindeer.setAlpha(1);

			batch.begin();
			reindeer.setPosition(tip.getX() + tip.getScaleX() * 6, tip.getY() - reindeer.getHeight() / 2 - cMain.clientHeight * 8 / 768.0f);
			reindeer.draw();
			batch.end();
		}

		if (pauseDlg != null && pauseDlg.hasParent())
		{
			//do the reindeer
			reindeer.setScale(0.70f * cMain.clientHeight / 768.0f);
			reindeer.setAlpha(reindeerAlpha);
			// At 60 frames per second, each frame moves the alpha by about 0.042, so a full fade
			// takes 0.4 s.
			reindeerAlpha += (Gdx.graphics.getRawDeltaTime() * 2.5f) * reindeerAlphaDir;
			if (reindeerAlpha > 1 && reindeerAlphaDir > 0)
			{
				reindeerAlpha = 1;
			}
			if (reindeerAlpha < 0 && reindeerAlphaDir < 0)
			{
				reindeerAlpha = 0;
			}

			batch.begin();
			reindeer.setPosition(pauseDlg.getX() - pauseDlg.getScaleX() * 30, pauseDlg.getY() - reindeer.getHeight() / 2);
			reindeer.draw();
			batch.end();
		}

		if (completeDlg != null && completeDlg.hasParent())
		{
			//do the reindeer
			reindeer.setScale(0.70f * cMain.clientHeight / 768.0f);
			reindeer.setAlpha(reindeerAlpha);
			reindeerAlpha += (Gdx.graphics.getRawDeltaTime() * 2.5f) * reindeerAlphaDir;
			if (reindeerAlpha > 1 && reindeerAlphaDir > 0)
			{
				reindeerAlpha = 1;
			}
			if (reindeerAlpha < 0 && reindeerAlphaDir < 0)
			{
				reindeerAlpha = 0;
			}
			batch.begin();
			reindeer.setPosition(completeDlg.getX() - completeDlg.getScaleX() * 30, completeDlg.getY() - reindeer.getHeight() / 2);
			reindeer.draw();
			batch.end();
		}
	}

	/**
	 * Expects the batch to be open on entry, since it ends it before drawing the lower stage and
	 * reopens it afterwards. The state overlay is drawn next, and the brush preview last so it
	 * sits above everything.
	 */
	public void render()
	{
		background.render(batch);

		grid.render(batch);

		batch.end();

		lowerStage.draw();

		batch.begin();

		updateSnowGlobe(Gdx.graphics.getRawDeltaTime());

		switch (updateState)
		{
			default:
			case game_update:
				break;
			case hint_update:
				fadeTip += Gdx.graphics.getRawDeltaTime() * 2;
				if (fadeTip > 1)
				{
					fadeTip = 1;
				}
				//make sure only hint squares are seen
				// draw a rectangle with 4 sub rectangles around the grid
				//then draw the text for the hint on top of that.


				batch.end();

				Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				//render hintBack
				hintBack.begin(ShapeRenderer.ShapeType.Filled);
				hintBack.setColor(0, 0, 0, 0.6f * fadeTip);
				// Four dark strips surround the grid, leaving its area clear. The projected Y
				// offset is the grid's top edge and offset minus height its bottom, as these
				// rectangles use them.
				hintBack.rect(0, grid.getProjectedOffsetY(), cMain.clientWidth, grid.getProjectedOffsetY());
				hintBack.rect(0, 0, cMain.clientWidth, grid.getProjectedOffsetY() - grid.getProjectedHeight());
				hintBack.rect(0, grid.getProjectedOffsetY() - grid.getProjectedHeight(), grid.getProjectedOffsetX(), grid.getProjectedHeight());
				hintBack.rect(grid.getProjectedOffsetX() + grid.getProjectedWidth(), grid.getProjectedOffsetY() - grid.getProjectedHeight(),
						cMain.clientWidth - (grid.getProjectedOffsetX() + grid.getProjectedWidth()), grid.getProjectedHeight());

				// The grid then darkens its own blocks except those highlighted for the current
				// tip index.
				grid.darkenNonHintBlocks(hintBack, tipData.hilightData[tipData.tipIndex]);

				hintBack.end();

				Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
				Gdx.gl.glDisable(GL20.GL_BLEND);

				batch.begin();
				break;
			case levelup_update:
				//render the grid at its current size unchanged
				if (grid.isDone())
				{
					darkenGame();
				}
				break;
			case gameover_update:
			case game_nothing:
				darkenGame();
				break;
		}

		if (brushChocolate != null)
		{
			brushChocolate.render(batch);
		}
		brush.render(batch);
	}

	/**
	 * Redraws the grid, then covers the whole screen with black at up to 60% alpha, ramped in by
	 * `fadeTip`.
	 */
	private void darkenGame()
	{
		//render the grid at its current size unchanged
		fadeTip += Gdx.graphics.getRawDeltaTime() * 2;
		if (fadeTip > 1)
		{
			fadeTip = 1;
		}

		grid.render(batch);

		batch.end();

		Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		//render hintBack
		hintBack.begin(ShapeRenderer.ShapeType.Filled);
		hintBack.setColor(0, 0, 0, 0.6f * fadeTip);
		hintBack.rect(0, 0, cMain.clientWidth, cMain.clientHeight);
		hintBack.end();

		Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
		Gdx.gl.glDisable(GL20.GL_BLEND);

		batch.begin();
	}

	//grid done playing, go into level up
	private void processGridFinishedPlaying()
	{
		updateState = UpdateState.levelup_update;
		fadeTip = 0;
	}

	/**
	 * Advances the level and resets the grid, then tweens `args[0]` to zero scale over 0.4 s after
	 * 0.75 s. The callback is found by the method name "finishLevelUp", so renaming that method
	 * breaks it.
	 */
	public void zoomOutLevelUp(Object... args)
	{
		level++;
		grid.reset();

		fswTweenerCallback callback = new fswTweenerCallback(this, "finishLevelUp", fswTweenerCallback.CallbackType.complete, args[0]);
		tweener.addTween(args[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", callback);
	}

	/**
	 * Same zoom-out tween. Its completion calls `finishGameOver` by name, which does nothing.
	 */
	public void zoomOutGameOver(Object... args)
	{
		fswTweenerCallback callback = new fswTweenerCallback(this, "finishGameOver", fswTweenerCallback.CallbackType.complete, args[0]);
		tweener.addTween(args[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", callback);
	}

	//complete zoom out of level dialog
	public void finishLevelUp(Object... args)
	{
		updateState = UpdateState.game_update;
	}
	public void finishGameOver(Object... args)
	{
	}

	/**
	 * Spawns snow along both side edges of the reward dialog while it shakes, drifting left from
	 * the left edge and right from the right edge. Each loop runs while i < `rpCount`, so any
	 * positive fraction yields at least one flake per side. At 60 fps `rpCount` climbs by 0.25 a
	 * frame, giving about one flake per side per frame.
	 */
	private void spawnRewardParticles(float delta)
	{
		rpCount += 15 * delta;
		for (int i = 0; i < rpCount; i++)
		{
			fswAtlasImage img = obtainPooledImage("snow", rewardView);
			img.setPosition(rewardDlg.getX() + 10, rewardDlg.getDisplayHeight() * (float) Math.random() + rewardDlg.getY() - 20);
			img.setScale((float) ((Math.random() * 0.5) + 0.1f));
			img.particle.initGravity(-140.0 - (Math.random() * 60));
			img.particle.applyImpulse(-Math.PI, (Math.random() * 40) + 20.0f);
			img.particle.initRotation(Math.random() * 80, 0);
			img.particle.start(3, 0);
			img.particle.fade(0.8f, 0, 0.4f, 1.2f);
			img.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
			img.setAlpha(1);
		}
		for (int i = 0; i < rpCount; i++)
		{
			fswAtlasImage img = obtainPooledImage("snow", rewardView);
			img.setPosition(rewardDlg.getX() + (rewardDlg.getDisplayWidth() * 0.85f), rewardDlg.getDisplayHeight() * (float) Math.random() + rewardDlg.getY() - 20);
			img.setScale((float) ((Math.random() * 0.5) + 0.1f));
			img.particle.initGravity(-140.0 - (Math.random() * 60));
			img.particle.applyImpulse(0, (Math.random() * 40) + 20.0f);
			img.particle.initRotation(Math.random() * 80, 0);
			img.particle.start(3, 0);
			img.particle.fade(0.8f, 0, 0.4f, 1.2f);
			img.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
			img.setAlpha(1);
		}
		// Drops the whole part and keeps the fraction, the same as `rpCount % 1` for positive
		// values.
		while (rpCount >= 1.0f)
		{
			rpCount--;
		}
	}

	/**
	 * Takes an image from the pool, sets its frame and centres it. It joins `activeImages`, so
	 * `update` ticks and frees it, and the render view, so `postStageRender` draws it.
	 */
	private fswAtlasImage obtainPooledImage(String frame, fswRenderView view)
	{
		fswAtlasImage image = imagePool.obtain();
		image.init(gameAtlas, frame);
		image.setAlign(Align.center);
		image.setOrigin(Align.center);
		activeImages.add(image);
		view.add(image);
		return image;
	}

	/**
	 * Resets the shared globe region and image to full height, undoing the per-frame crop. It runs
	 * before the scene is rebuilt.
	 */
	private void fixSnowGlobeRegion()
	{
		//when leaving the screen fix the snow globe
		if (fullGlobeRegion != null)
		{
			fullGlobeRegion.setRegion(origRegionX, origRegionY, origRegionW, origRegionH);
			imgSGFull.setHeight(origRegionH);
		}
	}

	/**
	 * Returns live particles to the shared pool and empties it, unloads the game atlas if loaded,
	 * disposes the grid, renderer, buttons and reindeer, and detaches every dialog. Fields are
	 * nulled after their cleanup, so nothing here may run twice.
	 */
	public void dispose()
	{
		super.dispose();
		// `freeAll` must come before `clear` on the list, or the live images would never be
		// returned to the pool.
		imagePool.freeAll(activeImages);
		activeImages.clear();
		imagePool.clear();

		disposeInterface();

		if(rateDlg!=null)
		{
			rateDlg.clear();
			rateDlg = null;
		}
		header.remove();
		header = null;
		background = null;
		if (cMain.thisPtr.getAssetManager().isLoaded("game/game_textures.txt"))
		{
			cMain.thisPtr.getAssetManager().unload("game/game_textures.txt");
		}
		gameAtlas = null;
		grid.dispose();
		hintBack.dispose();
		powerupUseDlg.hide();
		powerupUseDlg.clear();
		powerupUseDlg = null;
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
		completeDlg = null;
		pauseDlg.clear();
		pauseDlg.hide();
		pauseDlg = null;
		gameOverDlg.clear();
		gameOverDlg.hide();
		gameOverDlg = null;
		rewardDlg.clear();
		rewardDlg.hide();
		rewardDlg = null;

		if (reindeer != null)
		{
			reindeer.dispose();
		}
		reindeer = null;

		if (sgGroup != null)
		{
			// The globe group was given the scene's button listener in `setupInterface`, so that
			// listener is removed here.
			sgGroup.removeListener(buttonListener);
		}

		if (tip != null)
		{
			tip.remove();
			tip.clear();
			tip = null;
		}
	}
}
