/*
 * Shows the player's weekly ornaments hung on a large tree that can be dragged and pinch-zoomed,
 * over a snowy background, with buttons and dialogs for help and ornament details. The constructor
 * and create queue the two ornament atlases, and continueCreate fetches them and builds the tree
 * stage, the button stage, the ornament images and three dialogs, then sets bReady. Each frame,
 * update runs the forced-help countdown and frees finished snow images. render then draws
 * background, snow, a dark overlay, the tree (through updateTree, which also handles drag, zoom
 * and help stepping) and the buttons. The helpStep counter is shared by the ornament listener,
 * buttonPressed and updateTree, and while it is not -1 normal interaction is blocked.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.FitViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswProgressBar;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.entity.cOTaskGroup;

public class cTreeCollection extends cScene implements ifswMessageReceiver
{
	protected fswStage stage;
	private fswStage treeStage;
	/**
	 * Set once a return to the menu has been requested, so the back key and btnReturn send the
	 * "init_scene" message only once.
	 */
	private boolean bReturning;
	
	//Instance variables for rendering - pool is for the snow images that are currently animating
	private final Pool<fswAtlasImage> imagePool;
	/**
	 * Snow images currently animating; update walks this list and hands finished images back to
	 * imagePool.
	 */
	private Array<fswAtlasImage> activeImages;
	
	//Background graphics - these should always exist first
	private fswAtlasImage background;
	private fswAtlasImage darkenImg;
	
	//Particle system
	private fswRenderView snowView;
	/**
	 * Fractional snowflake budget: spawnSnow adds to it each frame and spawns one flake per whole
	 * unit.
	 */
	private float snowCount;
	
	private fswAtlasImage pinch;
	
	/**
	 * Every ornament image placed on the tree (collected ones and the current week's placeholder),
	 * kept so dispose can detach ornamentListener from each.
	 */
	private Array<fswAtlasImage> ornaments;
	private float defaultLineHeight;
	
	//UI handling (button stage lets us use the main dims and not worry about the stretching based on device)
	private fswStage buttonStage;
	
	//Instance variables for the events/handling of interactions with objects
	private fswButton btnReturn;
	private fswButton btnHelp;
	private fswButton btnShareOrnFB;
	private fswButton btnResetView;
	private EventListener ornamentListener;
	private ClickListener treeListener;
	
	//Dialogs for the help and the ornament details
	private fswDialog help;
	private fswDialog dlgOrn;
	
	private fswDialog dlgOrnCurrent;
	
	cOTaskGroup activeGroup;
	private OrthographicCamera camera;
	/**
	 * Tree scale (1/zoom) at the start of a pinch; refreshed from the camera on every frame
	 * without a pinch.
	 */
	private float lastTreeScale;
	private boolean bDown = false;
	private float dragStartX;
	private float dragStartY;
	private fswProgressBar timerBar;
	/**
	 * Becomes true only when the forced help dialog actually appears, so help stepping cannot
	 * begin during the delay before it.
	 */
	private boolean bAllowHelpStepping = false;
	/**
	 * Forced tutorial step: -1 means no tutorial. 0 shows the help dialog, 1 the pinch hint, 2 and
	 * 3 the ornament hints, and reaching 4 clears it all back to -1.
	 */
	private int helpStep;
	private Label helpBody;
	private fswAtlasImage helpOrnament;
	/**
	 * Seconds to wait before the forced help dialog is shown, counted down in update.
	 */
	private float helpDelay;
	
	private float startX;
	private float startY;
	/**
	 * Pinch centre captured once per pinch while bGetCenter is true; diffPoint holds the tree
	 * centre's offset from it.
	 */
	private Vector2 zoomCenter;
	private boolean bGetCenter;
	private Vector2 diffPoint;
	private Cell ornamentCell;
	/**
	 * Set by an ornament touchDown and cleared on touchUp, so updateTree keeps dragging the view
	 * while a touch that began on an ornament is held.
	 */
	private boolean bForceDown;
	private Label ornTitle;
	private fswAtlasImage imgTree;
	/**
	 * Screen position of the ornament touchDown, compared on touchUp to tell a tap from a drag.
	 */
	private float pressX;
	private float pressY;
	private ShapeRenderer backOverlay;
	Cell cell;

	/**
	 * True while the menu music has not yet started; render retries each frame until playMusic
	 * reports success.
	 */
	private boolean bNeedToStartMusic;
	/**
	 * Per-week collected flags read from player data; index n is ornament n+1.
	 */
	private Boolean[] ornamentsCollected;
	private int[] ornamentStatus;
	
	//Constructor initializes superclass data and any instance data needed for this scene.
	@SuppressWarnings("unchecked")
	public cTreeCollection(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver mainMessageReceiver, InputMultiplexer input)
	{
		// The superclass keeps the shared stage, batch, skin and input multiplexer that the rest
		// of the scene draws and listens with.
		super(stage, batch, skin, mainMessageReceiver, input);
		
		this.stage = stage;
		name = "cTreeCollection";
		// Records the current scene name in the key/value store of the fbInstantGames helper.
		cMain.thisPtr.fbInstantGames.setString("current_scene","cTreeCollection");
		//Pool data
		imagePool = Pools.get(fswAtlasImage.class);
		bReturning = false;
		diffPoint = new Vector2();
		bForceDown = false;
		helpDelay = 0.5f;
		
		// Read here, so the ornaments placed in continueCreate reflect the player data at
		// construction time.
		ornamentsCollected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
		ornamentStatus = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
		cMain.verifyOrnamentData(ornamentStatus, "cTreeCollection constructor");
		treeStage = new fswStage();
		// The tree stage joins the input multiplexer here, while buttonStage joins only in
		// continueCreate; dispose removes both.
		input.addProcessor(treeStage);
	}
	
	/**
	 * Queues both ornament atlases only if they are not already loaded; continueCreate later
	 * fetches them and waits for any load still pending.
	 */
	@Override
	public void create()
	{
		//Atlas for ornament assets
		if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures0.txt"))
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures0.txt", TextureAtlas.class);
		if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures1.txt"))
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures1.txt", TextureAtlas.class);
	}
	
	@Override
	public void continueCreate()
	{
		super.continueCreate();
		
		// Starts the forced tutorial at step 0 only when the player-data flag asks for it;
		// otherwise the tutorial stays off at -1.
		helpStep = -1;
		if(cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP)) helpStep = 0;
		
		bGetCenter = true;
		ornamentIndex = cPlayerData.getInteger(cPlayerData.ORNAMENT_CURRENT_WEEK);
		// The week index is capped at 52, the number of ornament slots; it names the shared image
		// in the share buttons.
		if(ornamentIndex>52) ornamentIndex = 52;
		
		treeListener = new ClickListener() {
			public void clicked(InputEvent event, float x, float y)
			{
				treePressed();
			}
		};
		
		// Handles touches on ornament images itself rather than through a ClickListener, so drags
		// that start on an ornament still move the tree. It returns true for every event, so the
		// event is always marked handled.
		ornamentListener = new EventListener() {
			public boolean handle(Event event)
			{
				//Ornaments ignore touches while the help is being stepped through
				if(helpStep != -1)
				{
					return true;
				}
				// InputEvent.toString returns the event type's name, so these string checks pick
				// out touch down and touch up.
				if(event.toString().equals("touchDown"))
				{
					pressX = Gdx.input.getX();
					pressY = Gdx.input.getY();
					bForceDown = true;
					// Only a listener holding the touch focus is sent the touchUp below.
					InputEvent ie = (InputEvent)event;
					// Without this touch focus the stage would not route the matching touchUp back
					// to this listener, and the tap test below would never run.
					ie.getStage().addTouchFocus(this, ie.getListenerActor(), ie.getTarget(), ie.getPointer(), ie.getButton());
				}
				else if(event.toString().equals("touchUp"))
				{
					// A tap is a release within 10*heightScale pixels of the press on both axes;
					// for example, with heightScale 1.5 a move of 14 px still opens the dialog,
					// while 16 px counts as a drag.
					if(Math.abs(pressX - Gdx.input.getX()) < 10 * cMain.heightScale &&
							Math.abs(pressY - Gdx.input.getY()) < 10 * cMain.heightScale)
					{
						Actor actor = event.getTarget();
						// The current week's placeholder is named "working"; every collected
						// ornament is named by its number, which is parsed for the title and
						// joined to "orn" to find its texture.
						if(actor.getName().equals("working"))
						{
							dlgOrnCurrent.show(dialogStage);
						}
						else
						{
							ornTitle.setText(cMain.iLauncherPtr.getString("orn_title", Integer.valueOf(event.getTarget().getName())));
								TextureAtlas atlas = findAtlasForOrnament("orn" + actor.getName());
								ornamentCurrent.init(atlas, "orn" + actor.getName());
							
							dlgOrn.show(dialogStage);
						}
					}
					bForceDown = false;
				}
				return true;
			}
		};
		
		activeImages = new Array<fswAtlasImage>();
		
		snowCount = 0;
		snowView = new fswRenderView(batch);
		
		// If get throws because the atlas is still loading, the exception is logged and
		// finishLoadingAsset blocks until it is ready before the second get.
		try
		{
			ornamentAtlas1 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt");
		}catch(GdxRuntimeException e)
		{
			cMain.thisPtr.fbInstantGames.logException(e);
			cMain.thisPtr.getAssetManager().finishLoadingAsset("ornaments/ornament_textures0.txt");
			ornamentAtlas1 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt");
		}
		
		try
		{
			ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt");
		}catch(GdxRuntimeException e)
		{
			cMain.thisPtr.fbInstantGames.logException(e);
			cMain.thisPtr.getAssetManager().finishLoadingAsset("ornaments/ornament_textures1.txt");
			ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt");
		}
		
		
		// Mouse unprojection is turned off here, since several cameras and viewports are in use;
		// render calls processMouse at the end of each frame.
		cScene.thisPtr.getMouse().setUnprojectionUse(false, fswMain.getClientHeight());
		mouse.clearDragDistance();
		fswGestureListener.thisPtr.clearFling();

		
		// playMusic's result is inverted into bNeedToStartMusic, so a failed start is retried from
		// render at volume 0.5.
		bNeedToStartMusic = !cMain.playMusic("MusicMenu", 0.35f);
		fswSound.stopMusicStatic("MusicGamePlay");
		// The sound workaround runs only when a purchase manager exists and its store name is
		// "Amazon".
		if(com.badlogic.gdx.pay.PurchaseSystem.getManager() != null && com.badlogic.gdx.pay.PurchaseSystem.getManager().storeName().equals("Amazon"))
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		
		//Set up camera and view for handling UI
		float w = cMain.clientWidth;
		float h = cMain.clientHeight;
		FitViewport viewport = new FitViewport(w, h);
		// A FitViewport in client dimensions keeps the buttons laid out in fixed client units
		// whatever the device's aspect ratio.
		buttonStage = new fswStage(viewport);
		
		input.addProcessor(buttonStage);
		
		lastTreeScale = cMain.heightScale;
		
		TextureAtlas.AtlasRegion reg = findAtlasForOrnament("large_tree").findRegion("large_tree");
		imgTree = new fswAtlasImage(reg, "large_tree");
		imgTree.setOrigin(Align.center);
		
		imgTree.centerOnPos(cMain.clientWidth/2, cMain.clientHeight/2);
		treeStage.addActor(imgTree);
		// The starting zoom is 1/heightScale, the same value btnResetView restores. lastTreeScale
		// is then set to 0 and is refreshed from the camera on the first frame without a pinch.
		camera = (OrthographicCamera)treeStage.getCamera();
		camera.zoom = 1.0f/lastTreeScale;
		lastTreeScale = 0;
		
		// Since f is 26/heightScale, the heightScale*f offset below always works out to 26; for
		// example, pair 16,72 puts the ornament at tree x + 34.128 - 26 and tree y + 153.576 - 26.
		float f = 26.0f/cMain.heightScale;
		//Ornament positions on the tree image, as x,y pairs (one pair per week)
		int[] ornamentPositions = new int[]
		{
			16,72,
			45,61,
			76,51,
			108,47,
			137,45,
			167,45,
			198,51,
			222,57,
			244,71,
			251,105,
			220,91,
			193,81,
			165,77,
			139,74,
			102,73,
			68,80,
			39,92,
			29,116,
			67,107,
			97,104,
			130,100,
			160,105,
			190,110,
			221,119,
			238,143,
			207,141,
			177,133,
			151,131,
			121,130,
			93,135,
			61,140,
			56,174,
			86,163,
			116,159,
			148,159,
			183,167,
			215,174,
			204,208,
			179,192,
			153,188,
			121,190,
			96,194,
			73,205,
			79,238,
			101,228,
			130,226,
			161,230,
			187,244,
			171,274,
			143,268,
			113,269,
			138,296
		};
		ornaments = new Array<>();
		// ornamentsCollected must hold at least 52 entries, because index n maps to ornament n+1
		// and to the nth pair of ornamentPositions.
		for(int n=0; n<52; n++)
		{
			// Collected weeks get their numbered ornament. Of the uncollected weeks, only the slot
			// for the current week minus one gets the placeholder; for example, in week 5 only n=4
			// gets it, at pair 137,45.
			if(ornamentsCollected[n])
			{
				int z = n+1;
				reg = findAtlasForOrnament("orn" + z).findRegion("orn" + z);
				fswAtlasImage img = new fswAtlasImage(reg, "orn" + z);
				img.setName("" + z);
				img.setScale(0.25f);
				img.setTouchable(Touchable.enabled);
				img.addListener(ornamentListener);
				img.setPosition(
						imgTree.getX() + ornamentPositions[n*2]*2.133f - cMain.heightScale*f,
						imgTree.getY() + ornamentPositions[n*2+1]*2.133f - cMain.heightScale*f);
				ornaments.add(img);
				treeStage.addActor(img);
			}else
			{
				int ornID = cOrnamentTaskData.thisPtr.getCurrentWeek()-1;
				if(n == ornID)
				{
					reg = findAtlasForOrnament("working_ornament").findRegion("working_ornament");
					fswAtlasImage img = new fswAtlasImage(reg, "working_ornament");
					img.setName("working");
					img.setScale(0.25f);
					img.setTouchable(Touchable.enabled);
					img.addListener(ornamentListener);
					img.setPosition(
							imgTree.getX() + ornamentPositions[n*2]*2.133f - cMain.heightScale*f,
							imgTree.getY() + ornamentPositions[n*2+1]*2.133f - cMain.heightScale*f);
					ornaments.add(img);
					treeStage.addActor(img);
				}
			}
			
		}
		
		// The background is scaled first so its width is measured against a 1024-wide basis. If it
		// then falls short of the client width, it is rescaled against a 768-high basis instead.
		float mult = cMain.clientWidth/1024.0f;
		reg = ornamentAtlas1.findRegion("background");
		background = new fswAtlasImage(reg, "background");
		background.setScale(mult);
		if(background.getDisplayWidth() < cMain.clientWidth)
		{
			mult = cMain.clientHeight/768.0f;
			background.setScale(mult);
		}
		
		//Set up the buttons
		btnReturn = fswButton.create(this, interfaceSkin, "btnReturn", "roundMenuButton", "x", 
				Align.center, "", 0, 0, cMain.clientHeight/768.0f, 1.0f, ornamentAtlas1);
		btnReturn.setPosition(cMain.clientWidth - btnReturn.getDisplayWidth(),cMain.clientHeight - btnReturn.getDisplayHeight());
		buttonStage.addActor(btnReturn);
		
		btnHelp = fswButton.create(this, interfaceSkin, "btnHelp", "roundMenuButton", "question_mark", 
				Align.center, "", 0, 0, cMain.clientHeight/768.0f, 1.0f, ornamentAtlas1);
		
		// The help button sits just to the left of the return button, both against the top-right
		// corner.
		btnHelp.setPosition(cMain.clientWidth - btnReturn.getDisplayWidth() - btnHelp.getDisplayWidth(),cMain.clientHeight - btnHelp.getDisplayHeight());
		
		buttonStage.addActor(btnHelp);
		
		btnResetView = fswButton.create(this, interfaceSkin, "btnResetView", "default", "", 
				Align.center, cMain.iLauncherPtr.getString("reset_view"), 0, 0, cMain.clientHeight/768.0f*0.75f, 1.0f, ornamentAtlas1);
		
		btnResetView.setPosition(4, 4);
		buttonStage.addActor(btnResetView);
		
		// setupTasks runs before the dialogs are built, because the working-ornament dialog below
		// reads taskGroups[index].
		setupTasks();
		
		String str = "";
		dlgOrn = new fswDialog(str, interfaceSkin, "hint_back");
		dlgOrn.setSize(640, 560);
		dlgOrn.setPrefSize(640, 560);
		dlgOrn.setKeepWithinStage(false);
		
		
		str = cMain.iLauncherPtr.getString("orn_title", 1);
		ornTitle = new Label(str, interfaceSkin, "LevelFont");
		ornTitle.setFontScale(cMain.multFontScale(1.2f));
		
		dlgOrn.getContentTable().add(ornTitle).align(Align.top).padTop(34).expandY();
		dlgOrn.getContentTable().row();
		
		// The detail dialog starts on ornament 1; the ornament listener swaps its title and image
		// before each show.
		reg = findAtlasForOrnament("orn1").findRegion("orn1");
		ornamentCurrent = new fswAtlasImage(reg, "orn1");
		ornamentCurrent.setOrigin(Align.center);
		ornamentCell = dlgOrn.getContentTable().add(ornamentCurrent).expandY();
		dlgOrn.getContentTable().row();

		fswButton btnCloseOrn = fswButton.create(this, interfaceSkin, "btnCloseOrn", 
				"smallButton", "", Align.center, cMain.iLauncherPtr.getString("close"), 0, 0, 1.0f, 1.0f, ornamentAtlas1);
		dlgOrn.getContentTable().add(btnCloseOrn).align(Align.bottom).padBottom(60);
		
		dlgOrnCurrent = new fswDialog("", interfaceSkin, "hint_back");
		dlgOrnCurrent.setSize(640, 560);
		dlgOrnCurrent.setPrefSize(640, 560);
		dlgOrnCurrent.setKeepWithinStage(false);
		
		
		str = cMain.iLauncherPtr.getString("curr_orn_title") ;
		Label currentOrnTitle = new Label(str, interfaceSkin, "LevelFont");
		currentOrnTitle.setFontScale(cMain.multFontScale(1.2f));
		
		dlgOrnCurrent.getContentTable().add(currentOrnTitle).align(Align.top).padTop(34).colspan(3);
		dlgOrnCurrent.getContentTable().row().padTop(40).colspan(3);
		
		int index = 0;
		// The task being worked on is 1-based, so 1 selects taskGroups[0]; with no task data the
		// first group is used.
		if(cOrnamentTaskData.thisPtr != null) index = cOrnamentTaskData.thisPtr.getTaskWorkingOn() - 1;
		activeGroup = taskGroups[index];
		activeGroup.setScale(0.7f);
		activeGroup.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// The left padding shifts the scaled group by half its header width plus half its own
		// width to line it up in the three-column row.
		cell = dlgOrnCurrent.getContentTable().add(activeGroup).expandY().padLeft(activeGroup.getHeaderWidth()/2 + activeGroup.getWidth()/2);
		dlgOrnCurrent.getContentTable().row();
		
		fswGroup group = new fswGroup();
		int maxProgress = 100;
		timerBar = new fswProgressBar(0, maxProgress, 1.0f, false, interfaceSkin, "task_progress");
		timerBar.setWidth(300.0f);
		timerBar.setHeight(40.0f);
		// The bar runs 0..100, so the time-left fraction is scaled to it; a fraction of 0.25 gives
		// a value of 25.
		timerBar.setValue(getOrnamentTimeLeftPercentage() * timerBar.getMaxValue());
		
		str = cMain.iLauncherPtr.getString("time_left");
		Label timeLeftTitle = new Label(str, interfaceSkin, "LevelFont");
		group.addActor(timeLeftTitle);
		group.addActor(timerBar);
		
		timerBar.setPosition(0, -timeLeftTitle.getHeight() - 12);
		
		timeLeftTitle.setFontScale(cMain.multFontScale(0.8f));
		timeLeftTitle.setAlignment(Align.center);
		timeLeftTitle.setPosition(timerBar.getWidth()/2-timeLeftTitle.getWidth()/2,-5);
		
		
		// The label is created through createLabel under the name "timeLeftOnBar", so update can
		// find it and refresh its text while this dialog is open.
		Label timeLeftText = createLabel(getOrnamentTimeLeftCondensedString(), this.interfaceSkin, "LevelFont", "timeLeftOnBar");
		timeLeftText.setWrap(true);
		timeLeftText.setFontScale(cMain.multFontScale(0.65f));
		timeLeftText.setAlignment(Align.center);
		timeLeftText.setPosition(timerBar.getWidth()/2 - timeLeftText.getWidth()/2, timerBar.getY());
		group.addActor(timeLeftText);
		
		dlgOrnCurrent.getContentTable().add(group).colspan(3).height(100).expandY().padBottom(40);
		dlgOrnCurrent.getContentTable().row().colspan(3);

		fswButton btnCloseWorking = fswButton.create(this, interfaceSkin, "btnCloseWorking", 
				"smallButton", "", Align.center, cMain.iLauncherPtr.getString("close"), 0, 0, 1.0f, 1.0f, ornamentAtlas1);
		dlgOrnCurrent.getContentTable().add(btnCloseWorking).align(Align.bottom).padBottom(60);
		
		help = new fswDialog("", interfaceSkin, "hint_back");
		help.setSize(810, 800);
		help.setPrefSize(810, 800);
		help.setKeepWithinStage(false);
		
		
		str = cMain.iLauncherPtr.getString("christmas_collections_help_header") ;
		Label helpBodyHeader = new Label(str, interfaceSkin, "LevelFont");
		helpBodyHeader.setFontScale(cMain.multFontScale(1.2f));
		

		// Header and text rows span all four columns so they sit above the four task columns built
		// below.
		help.getContentTable().row().colspan(4);
		help.getContentTable().add(helpBodyHeader).align(Align.top).padTop(34).expandY();
		
		
		
		help.getContentTable().row().colspan(4).expandY();
		str = cMain.iLauncherPtr.getString("calender_text");
		Label calendarText = new Label(str, interfaceSkin, "LevelFont");
		calendarText.setColor(0.34f, 0.75f, 0.0f, 1.0f);
		help.getContentTable().add(calendarText).align(Align.bottom);
		
		help.getContentTable().row().colspan(4);
		Label label;
		fswAtlasImage img;
		
		//Calendar of the week's days, the days already done are crossed out
		fswGroup group2 = new fswGroup();
		int daysDone = getDaysDone();
		float spaceBetweenDays = 10;
		for(int n=0; n<7; n++)
		{
			str = cMain.iLauncherPtr.getString("day", n+1);
			label = new Label(str, interfaceSkin, "default");
			TextureAtlas.AtlasRegion calendarl = ornamentAtlas1.findRegion("calendar");
			img = new fswAtlasImage(calendarl, "calendar");
			img.setX(n * (img.getWidth() + spaceBetweenDays));
			float x = img.getX();
			label.setAlignment(Align.center);
			label.setFontScale(cMain.multFontScale(0.5f));
			label.setPosition(img.getX() + img.getWidth()/2 - label.getWidth()/2, img.getY() + img.getHeight() - label.getHeight()*0.9f);
			group2.addActor(img);
			group2.addActor(label);
			// Day n+1 is crossed out only when it is less than daysDone; for example, with
			// daysDone 3 days 1 and 2 get a chalk X and day 3 does not.
			if(n+1<daysDone)
			{
				calendarl = ornamentAtlas1.findRegion("chalk_x");
				fswAtlasImage chalk = new fswAtlasImage(calendarl, "chalk_x");
				chalk.setPosition(x + img.getWidth()/2 - chalk.getWidth()/2, img.getY() + 10);
				group2.addActor(chalk);
			}
		}
		
		help.getContentTable().add(group2).align(Align.top);

		
		help.getContentTable().row().expandY().colspan(4);
		str = cMain.iLauncherPtr.getString("complete_4_tasks");
		Label textTasks = new Label(str, interfaceSkin, "LevelFont");
		textTasks.setColor(0.34f, 0.75f, 0.0f, 1.0f);
		help.getContentTable().add(textTasks).align(Align.bottom);
		
		help.getContentTable().row();
		Label nameLabel1;
		// Four task headers, then the four tgHelp groups, then four captions, build a four-column
		// table with one column per task.
		for(int n=0; n<4; n++)
		{
			str = cMain.iLauncherPtr.getString("task_header_no4", n+1);
			nameLabel1 = createLabel(str, interfaceSkin, "LevelFont", "task" + (n+1));
			nameLabel1.setFontScale(cMain.multFontScale(0.8f));
			help.getContentTable().add(nameLabel1).align(Align.center);
		}
		help.getContentTable().row().padTop(-40).padBottom(-40);
		
		for(int n=0; n<4; n++)
		{
			tgHelp[n].setScale(0.6f);
			tgHelp[n].setOrigin(Align.center);
			help.getContentTable().add(tgHelp[n]);
		}
		
		help.getContentTable().row();
		
		str = cMain.iLauncherPtr.getString("destroy");
		nameLabel1 = createLabel(str, interfaceSkin, "LevelFont", "d1");
		nameLabel1.setFontScale(cMain.multFontScale(0.8f));
		help.getContentTable().add(nameLabel1);
		
		str = cMain.iLauncherPtr.getString("form");
		nameLabel1 = createLabel(str, interfaceSkin, "LevelFont", "d2");
		nameLabel1.setFontScale(cMain.multFontScale(0.8f));
		help.getContentTable().add(nameLabel1);
		
		str = cMain.iLauncherPtr.getString("win");
		nameLabel1 = createLabel(str, interfaceSkin, "LevelFont", "d3");
		nameLabel1.setFontScale(cMain.multFontScale(0.8f));
		help.getContentTable().add(nameLabel1);
		
		str = cMain.iLauncherPtr.getString("destroy");
		nameLabel1 = createLabel(str, interfaceSkin, "LevelFont", "d4");
		nameLabel1.setFontScale(cMain.multFontScale(0.8f));
		help.getContentTable().add(nameLabel1);
		
		help.getContentTable().row().colspan(4).expandY();
		str = cMain.iLauncherPtr.getString("earn_1_ornament");
		textTasks = new Label(str, interfaceSkin, "LevelFont");
		textTasks.setColor(0.34f, 0.75f, 0.0f, 1.0f);
		help.getContentTable().add(textTasks).align(Align.bottom);
		
		help.getContentTable().row().colspan(4).expandY();
		fswButton btnCloseHelp = fswButton.create(this, interfaceSkin, "btnCloseHelp", 
				"smallButton", "", Align.center, cMain.iLauncherPtr.getString("ok"), 0, 0, 1.0f, 1.0f, ornamentAtlas1);
		help.getContentTable().add(btnCloseHelp).align(Align.bottom).padBottom(60);
		backOverlay = new ShapeRenderer();
		// setupAnimations is empty, so this call does nothing.
		setupAnimations();
		
		cMain.thisPtr.fbInstantGames.setString("scene_state", "cTreeCollection::continueCreateCompleted");
		
		// bReady is set last, once every field used by update and render exists.
		bReady = true;
	}
	
	@Override
	public void finalizeCreate() {}
	
	//Message handling
	@Override
	public Object message(String message, Object...params)
	{
		switch(message)
		{
		case "mouse_click": buttonPressed((fswButton)params[0]); break;
		default: break;
		}
		return null;
	}
	
	@Override
	protected void buttonPressed(fswButton btn)
	{
		// During the forced tutorial every button except btnCloseHelp is ignored, so the tutorial
		// can only move forward through that button.
		if(helpStep != -1 && !btn.getName().equals("btnCloseHelp")) return;
		
		super.buttonPressed(btn);
		
		switch(btn.getName())
		{
			case "btnNext": 
				fswGestureListener.thisPtr.fling(-1, 0, 0); 
				break;
			case "btnPrev": 
				fswGestureListener.thisPtr.fling(1, 0, 0); 
				break;
			// Both share actions pass the week index set in continueCreate, not the ornament last
			// shown in the detail dialog.
			case "btnShareOrn": cMain.iLauncherPtr.share("orn" + ornamentIndex,false); break;
			case "btnShareOrnFB": cMain.iLauncherPtr.share("orn" + ornamentIndex,true); break;
			case "btnMoreDetails": help.hide(); break;
			case "btnReturn":
				if(!bReturning)
				{
					bReturning = true;
					cScene.bSkipMenuTexturesDispose = true;
					mainReceiver.message("init_scene", cMain.GameState.Menu, true, "");
				}
				break;
			case "btnCloseOrn": dlgOrn.hide(); break;
			case "btnCloseWorking": dlgOrnCurrent.hide(); break;
			case "btnCloseHelp":
				// Closing help during the tutorial moves it from step 0 to 1 and puts up the pinch
				// hint; later steps advance on any screen touch in updateTree.
				if(helpStep != -1){
					helpStep++;
					setupPinchZoomHelp();
				}
				help.hide();
				// Help switched the task groups to their simple look when it opened; closing it
				// switches them back.
				for(int n=0; n<4; n++)
					taskGroups[n].setSimple(false);
				break;
			case "btnHelp":
				// Once all tasks are complete, the next-ornament dialog is shown instead of the
				// help dialog.
				if(cOrnamentTaskData.thisPtr.areTasksComplete())
					nextOrnDlg.show(dialogStage);
				else
				{
					help.show(dialogStage);
					for(int n=0; n<4; n++)
						taskGroups[n].setSimple(true);
				}
				break;
			case "btnResetView":
				// Restores the starting zoom and centres the camera on the client area, where the
				// tree was centred.
				camera.zoom = 1.0f/cMain.heightScale;
				camera.position.set(cMain.clientWidth/2, cMain.clientHeight/2, 0.0f);
				break;
		}
	}
	
	/**
	 * Builds tutorial step 1: a darkening layer over the whole client area on the scene stage, a
	 * pinch image and its instruction label centred on top.
	 */
	private void setupPinchZoomHelp()
	{
		pinch = new fswAtlasImage(ornamentAtlas1.findRegion("pinch_zoom"), "pinch_zoom");
		pinch.setScale(cMain.heightScale);
		
		darkenImg = new fswAtlasImage(ornamentAtlas1.findRegion("dark_square"), "dark_square");
		// The darkening image is scaled by clientWidth/24 and clientHeight/24, then centred. It is
		// touchable, so touches on that stage land on it rather than passing through.
		darkenImg.setScale(cMain.clientWidth/24.0f, cMain.clientHeight/24.0f);
		darkenImg.setPosition(
				cMain.clientWidth/2 - darkenImg.getDisplayWidth()/2, 
				cMain.clientHeight/2 - darkenImg.getDisplayHeight()/2);
		darkenImg.setAlpha(0.65f);
		darkenImg.setTouchable(Touchable.enabled);
		stage.addActor(darkenImg);
		
		pinch.centerOnPos(cMain.clientWidth/2, cMain.clientHeight/2);
		Label label = createOrnHelpLabel();
		stage.addActor(pinch);
		stage.addActor(label);
		label.setPosition(pinch.getX() + pinch.getDisplayWidth()/2 - label.getWidth()/2, 
				pinch.getY() - label.getHeight() - 14 * cMain.heightScale);
	}
	
	private Label createOrnHelpLabel()
	{
		// Created under the name "ornHelp" so later steps can find and reuse or remove the same
		// label.
		Label label = createLabel(cMain.iLauncherPtr.getString("gesture_instructions"), interfaceSkin, "LevelFont", "ornHelp");
		label.setAlignment(Align.center);
		label.setFontScale(cMain.multFontScale(cMain.heightScale));
		return label;
	}
	
	/**
	 * Step 2 swaps the pinch image for a placeholder ornament, keeps the darkening layer and
	 * rewrites the shared label.
	 */
	private void setupOrnamentHelp()
	{
		if(pinch != null) pinch.remove();
		helpOrnament = new fswAtlasImage(findAtlasForOrnament("working_ornament").findRegion("working_ornament"), "working_ornament");
		helpOrnament.setScale(cMain.heightScale);
		helpOrnament.setPosition(
				cMain.clientWidth/2 - helpOrnament.getDisplayWidth()/2, 
				cMain.clientHeight/2 - helpOrnament.getDisplayHeight()/2);
		helpOrnament.setTouchable(Touchable.disabled);
		
		
		Label label = findCreatedObject("ornHelp");
		if(label == null) label = createOrnHelpLabel();
		label.setText(cMain.iLauncherPtr.getString("ornament_instructions1"));
		label.setWrap(true);
		// A wrapping label's height depends on its width, so pack and setWidth are each done twice
		// to get the height for text wrapped at 80% of the client width.
		label.pack();
		label.setWidth(cMain.clientWidth * 0.80f);
		label.pack();
		label.setWidth(cMain.clientWidth * 0.80f);
		
		stage.addActor(helpOrnament);
		label.setPosition(helpOrnament.getX() + helpOrnament.getDisplayWidth()/2 - label.getWidth()/2, 
				helpOrnament.getY() - label.getHeight() - 24 * cMain.heightScale);
	}
	
	/**
	 * Step 3 only replaces the label text; the darkening layer and placeholder from step 2 stay on
	 * screen.
	 */
	private void setupOrnamentHelp2()
	{
		Label label = findCreatedObject("ornHelp");
		if(label == null) label = createOrnHelpLabel();
		label.setText(cMain.iLauncherPtr.getString("ornament_instructions2"));
		label.setWrap(true);
		label.pack();
		label.setWidth(cMain.clientWidth * 0.80f);
		label.pack();
		label.setWidth(cMain.clientWidth * 0.80f);
	}
	
	/**
	 * Expects the batch to be begun on entry and leaves it begun on exit. In between it ends and
	 * restarts the batch around the ShapeRenderer overlay and the stage draws.
	 */
	@Override
	public void render()
	{
		// The back key follows the same path as btnReturn and shares the bReturning guard.
		if(cMain.thisPtr.wasBackPressed()) 
		{
			if(!bReturning)
			{
				bReturning = true;
				cScene.bSkipMenuTexturesDispose = true;
				mainReceiver.message("init_scene", cMain.GameState.Menu, true, "");
			}
		}
		if(bNeedToStartMusic)
		{
			bNeedToStartMusic = !cMain.playMusic("MusicMenu", 0.5f);
			if(com.badlogic.gdx.pay.PurchaseSystem.getManager() != null && com.badlogic.gdx.pay.PurchaseSystem.getManager().storeName().equals("Amazon"))
				fswSound.doAmazonSoundFix("Match1", 0.01f);
		}
		
		spawnSnow(Gdx.graphics.getRawDeltaTime());
		background.render(batch);
		snowView.render();
		batch.end();
		// Blending is switched on only for the 50%-alpha black rectangle, which dims the
		// background and snow behind the tree.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		backOverlay.begin(ShapeRenderer.ShapeType.Filled);
		backOverlay.setColor(0.0f, 0.0f, 0.0f, 0.5f);
		backOverlay.rect(0, 0, cMain.clientWidth, cMain.clientHeight);
		backOverlay.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		batch.begin();
		batch.end();
		lowerStage.draw();
		batch.begin();
		
		// Uses the raw frame delta, as spawnSnow does.
		updateTree(Gdx.graphics.getRawDeltaTime());
		
		batch.end();
		
		//Process input and buttons handled on this scene
		buttonStage.update(0);
		buttonStage.draw();
		
		
		batch.begin();

		//Process mouse input UN project it (since we are using multiple cameras and views,
		//we do not want it to unproject until we need the data).
		mouse.processMouse();
		
		
	}
	
	/**
	 * Applies drag and pinch-zoom to the tree camera, steps the tutorial on screen touches, and
	 * draws treeStage.
	 */
	private void updateTree(float delta)
	{
		
		// While help or a dialog is up, or the help is being stepped through, the tree is only
		// drawn, with no drag or zoom. While the forced help waits to show, bAllowHelpStepping is
		// still false and the tree can be moved.
		if((bAllowHelpStepping || helpStep == -1) && (help.hasParent() || dlgOrn.hasParent() || 
				dlgOrnCurrent.hasParent() || helpStep != -1))
		{
			// Any new touch while the help dialog is closed advances the tutorial one step. Step 4
			// removes the darkening layer, the label and the placeholder, then ends it at -1.
			if(helpStep != -1 && Gdx.input.justTouched() && !help.hasParent()) 
			{
				helpStep++;
				if(helpStep == 2)
				{
					setupOrnamentHelp();
				}else if(helpStep == 3)
				{
					setupOrnamentHelp2();
				}else if(helpStep == 4)
				{
					darkenImg.remove();
					Label label = findCreatedObject("ornHelp");
					if(label != null) label.remove();
					helpOrnament.remove();
					helpStep = -1;
				}
			}
			treeStage.draw();
			return;
		}
		//Drag the tree view while touched and not zooming
		if((Gdx.input.isTouched() || bForceDown) && !fswGestureListener.thisPtr.isZooming())
		{
			// The first touched frame only records the start point; later frames move the camera
			// by the finger's movement since the previous frame.
			if(!bDown)
			{
				bDown = true;
				dragStartX = Gdx.input.getX();
				dragStartY = Gdx.input.getY();
			}else
			{
				float addx = Gdx.input.getX() - dragStartX;
				float addy = Gdx.input.getY() - dragStartY;
				// Movement is scaled by zoom so the tree follows the finger, and y is negated
				// because screen y grows downward. For example, a 10 px move right at zoom 0.5
				// moves the camera 5 units left.
				camera.translate(-addx * camera.zoom,addy * camera.zoom, 0);
				dragStartX = Gdx.input.getX();
				dragStartY = Gdx.input.getY();
			}
		}else bDown = false;
		
		if(fswGestureListener.thisPtr.isZooming())
		{
			// The pinch centre, camera start and offsets are captured only on the first frame of a
			// pinch. bGetCenter is re-armed once the pinch ends.
			if(bGetCenter)
			{
				bGetCenter = false;
				zoomCenter = fswGestureListener.thisPtr.getZoomCenter();
				float cx = imgTree.getX() + imgTree.getWidth()/2;
				float cy = imgTree.getY() + imgTree.getHeight()/2;
				startX = camera.position.x;
				startY = camera.position.y;
				diffPoint.x = cx - zoomCenter.x;
				diffPoint.y = zoomCenter.y - cy;
			}
			// The new scale is the scale when the pinch began times the gesture's ratio, clamped
			// to 0.5..7.5 times heightScale. For example, with heightScale 1, a starting scale of
			// 1 and a ratio of 2, newScale is 2 and the zoom becomes 0.5.
			float newScale = lastTreeScale * fswGestureListener.thisPtr.getZoomAdjustment();
			//The camera is only moved while the zoom is within its limits
			boolean bSkip = false;
			if(newScale < cMain.heightScale * 0.5f) 
			{
				newScale = cMain.heightScale * 0.5f;
				bSkip = true;
			}
			if(newScale > cMain.heightScale * 7.5f) 
			{
				newScale = cMain.heightScale * 7.5f;
				bSkip = true;
			}
			camera.zoom = 1.0f/newScale;
			
			
			
			if(!bSkip)
			{
				// The camera moves from its start by (1 - ratio) times the offset times the new
				// zoom; for example, ratio 2, diffPoint.x 100 and zoom 0.5 give newX = startX -
				// 50.
				float adjZoom = 1.0f - fswGestureListener.thisPtr.getZoomAdjustment();
				float newX = startX + adjZoom * diffPoint.x * camera.zoom;
				float newY = startY + adjZoom * diffPoint.y * camera.zoom;
				camera.position.set(newX, newY, 0);
			}
		}else
		{
			// Between pinches, the current zoom is stored as the base scale for the next pinch.
			lastTreeScale = 1.0f/camera.zoom;
			bGetCenter = true;
		}
		treeStage.draw();
		
	}
	
	@SuppressWarnings("unchecked")
	public void update(float delta)
	{
		super.update(delta);
		// The time-left text on the working-ornament dialog is refreshed every frame only while
		// that dialog is shown.
		if(dlgOrnCurrent.hasParent() && dlgOrnCurrent.isVisible())
		{
			Label labelTime = findCreatedObject("timeLeftOnBar");
			labelTime.setText(getOrnamentTimeLeftCondensedString());
		}
		
		if(cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP))
		{
			if(helpDelay > 0)
			{
				helpDelay -= delta;
				// When the delay runs out, the flag is cleared in player data, so the forced help
				// is shown only once.
				if(helpDelay <= 0)
				{
					cPlayerData.setBoolean(cPlayerData.ORNAMENT_FORCE_HELP, false, true);
					help.show(dialogStage);
					cMain.logEvent("ornament_tutorial_part3");
					bAllowHelpStepping = true;
				}
			}
		}
		
		if(activeImages != null)
		{
			// Finished snow images are returned to the pool; n is stepped back after each removal
			// so the element shifted into that index is not skipped.
			for(int n=0; n<activeImages.size; n++)
			{
				fswAtlasImage img = activeImages.get(n);
				img.update(delta);
				if(img.isDone(tweener))
				{
					img.setUserObject(null);
					imagePool.free(img);
					activeImages.removeIndex(n);
					n--;
				}
			}
		}
	}
	
	/**
	 * Spawns about 20 flakes per second, and none on iOS. With the delta capped at 0.02 at most
	 * 0.4 is added per frame; at 60 fps (delta 0.0167) about a third is added, giving a flake
	 * every third frame.
	 */
	private void spawnSnow(float delta)
	{
		if(cMain.isOnIOS()) return;
		if(delta > 0.02f) delta = 0.02f;
		snowCount += delta * 20;
		while(snowCount >= 1.0f)
		{
			// Flake scale falls in 0.10..0.60. Each flake starts above the top edge at a random x
			// across the game width.
			float scale = (float)(Math.random()*0.50f) + 0.10f;
			fswAtlasImage flake = obtainPooledImage("snow", snowView);
			float x = (float)(Math.random() * cMain.gameWidth);
			flake.setPosition(x, cMain.clientHeight + flake.getDisplayHeight());
			flake.setScale(scale);
			flake.particle.initGravity(-70);
			// The impulse angle lies between -0.9π and -0.1π and its strength between 20 and 60;
			// the spin is 20..80 in a random direction.
			flake.particle.applyImpulse(-(Math.random() * 0.8f*Math.PI + 0.1f*Math.PI), (Math.random() * 40.0f) + 20.0f);
			flake.particle.initRotation(((Math.random() * 60.0f)+20.0f)*(Math.random()<0.5f?-1f:1f), 0);
			flake.particle.start(10, 0);
			flake.particle.userTimer = (float)(Math.random() * 0.2f) + 0.1f;
			flake.setAlpha(0.9f);
			flake.setUserObject("snow");
			snowCount--;
		}
	}
	
	private void setupAnimations()
	{
	}
	
	private void treePressed()
	{
	}
	
	/**
	 * Each pooled image is re-initialised with a frame from ornamentAtlas1 and centred, then added
	 * both to activeImages for update to recycle and to the view that draws it.
	 */
	private fswAtlasImage obtainPooledImage(String frame, fswRenderView view)
	{
			final fswAtlasImage img = imagePool.obtain();
			img.init(ornamentAtlas1, frame);
			img.setAlign(Align.center);
			img.setOrigin(Align.center);
		activeImages.add(img);
		view.add(img);
		return img;
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// ornamentListener is attached to every ornament image, so each one must have it detached
		// here.
		for(int n=0; n<ornaments.size; n++)
		{
			ornaments.get(n).removeListener(ornamentListener);
		}
		if(input != null)
		{
			input.removeProcessor(buttonStage);
			input.removeProcessor(treeStage);
		}
		if(buttonStage != null)
		{
			buttonStage.clear();
			buttonStage.dispose();
		}
		buttonStage = null;
		treeStage.dispose();
		backOverlay.dispose();
		background = null;
		// This resets the menu-texture flag that btnReturn and the back key set before switching
		// to the menu.
		cScene.bSkipMenuTexturesDispose = false;
	}

	private void updateChallenges(float delta)
	{
		
	}
}
