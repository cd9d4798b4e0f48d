/*
 * Runs the main menu scene: a horizontally scrolling map of level buttons over a three-layer
 * parallax winter backdrop, plus the settings, shop, rewarded-ad, daily-bonus, coupon, consent and
 * data-repair dialogs. The lifecycle is fixed. create queues the menu and store atlases,
 * continueCreate fetches them (blocking if needed) and builds every actor, finalizeCreate shows
 * pending dialogs and the ornament-tree tutorial, and render and update then run each frame until
 * dispose tears everything down. Button presses arrive as "mouse_click" messages, go to
 * buttonPressed, and are routed by button name to helpers that change cPlayerData. The static
 * flags bCompletedMaxLevel, bDoTreeActivation and bGDPRBlock are read when the scene is built and
 * cleared by it.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.FitViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswAtlasSprite;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.utils.fswCV;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTextInput;
import src.entity.cAnimation;
import src.entity.cLevelButton;
import src.entity.cTree;

public class cMenu extends cScene implements ifswMessageReceiver {

    /**
     * When true at continueCreate, the all-levels-complete dialog is built and the flag is reset
     * there, so the dialog appears for one menu entry only.
     */
    public static boolean bCompletedMaxLevel;
    /**
     * When true, finalizeCreate shows the tree enlarged over a dark overlay as a tutorial step,
     * and buttonPressed skips everything after the yes/no handling. treePressed clears it.
     */
    public static boolean bDoTreeActivation;
    /**
     * True while a consent dialog is pending or buffered. Tree clicks and most button handling are
     * ignored until btnAccept clears it; the constructor also resets it on each scene entry.
     */
    public static boolean bGDPRBlock;
    /**
     * Running trace of menu atlas load, fetch and unload decisions. It is appended to across scene
     * instances and posted to the server if fetching the atlas fails.
     */
    public static String menu_textures_debug_string = "";
    /**
     * Sends a log message to the remote endpoint as a fire-and-forget form POST. The "log" field
     * is a Base64 string of a fixed app header plus the text, and "r" is a random value, so two
     * identical logs still produce different request bodies.
     */
    public static void postErrorToServer(String log) {
        Map parameters = new HashMap();
        // The caller's text and a second Base64-encoded constant are joined and then encoded again
        // as a whole, so the constant reaches the server Base64-encoded twice.
        parameters.put("log", Base64Coder.encodeString("App Version: 1.0\nApp Name: air.com.dg.solitaire.quest.ChristmasCrush\n" + (log + "\nAPI: " + Base64Coder.encodeString("API_SECRET_PLACEHOLDER"))));
        parameters.put("r", "" + (Math.random() * 9999999));
        Gdx.app.log("Error", "" + log);
        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl("http://www.studio.example/solitaire/logs/log.php");

        request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
        // All three callbacks are empty: a failed or cancelled post is neither retried nor
        // reported, and the response body is ignored.
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void cancelled() {
            }
        });
    }
    /**
     * Main scene stage passed in by the constructor; the tutorial overlay, enlarged tree, info
     * label and continue button are added here rather than to buttonStage.
     */
    protected fswStage stage;
    private cTree tree;

    /**
     * Attached to the tree in continueCreate; forwards clicks to treePressed.
     */
    private ClickListener treeListener;
    /**
     * Ends as the x of the last level button minus half the screen width. render clamps scrollX to
     * no less than -maxScrollX, so the last button can be scrolled to the screen centre but no
     * further.
     */
    private float maxScrollX;
    /**
     * Current x offset of buttonsView; it is also the value the group is positioned to each frame.
     */
    private float scrollX;
    /**
     * Fling velocity in pixels per second. render adds the gesture fling to it, zeroes it while
     * dragging and otherwise multiplies it by 0.95 each frame.
     */
    private float speedX;
    /**
     * Fractional count of snowflakes owed. spawnSnow adds to it each frame and spawns one flake
     * per whole unit.
     */
    private float snowCount;

    /**
     * Pooled snow images currently falling; update returns each finished one to imagePool and
     * removes it from this list.
     */
    private Array<fswAtlasImage> activeImages;

    /**
     * Seconds left on a countdown with two uses: delaying a buffered consent dialog until the
     * scene is ready, and scheduling a layout check of a consent dialog already on screen.
     */
    private float gdprDelay = 0.0f;
    private fswDialog gdpr;

    /**
     * Obtained from Pools.get, which hands back the library-wide pool for fswAtlasImage rather
     * than one private to this scene.
     */
    private final Pool<fswAtlasImage> imagePool;
    private fswRenderView snowView1;
    private fswRenderView snowView2;
    private fswRenderView snowView3;
    private fswStage buttonStage;
    private Group buttonsView;
    /**
     * Index i holds the button for level i + 1; imgHighlight stores an index into this array as
     * its user object.
     */
    private Array<cLevelButton> btnLevels;
    private TextureAtlas gameAtlas;

    /**
     * Non-null while the coupon text prompt is open. update and enterCouponCode use it to avoid
     * opening a second prompt, and message clears it when the prompt returns.
     */
    cTextInput couponListener;
    /**
     * saleBaseX and saleBaseY are the rest position of the sale tag, and saleRad is the phase of
     * its sideways wobble in render.
     */
    private float saleBaseX;

    private float saleBaseY;

    private float saleRad;

    /**
     * The collectable day button in the daily dialog; updateBonuses makes it pulse every frame
     * while it is set.
     */
    private fswButton btnPulse;
    private Array<fswButton> editButtons;

    /**
     * Phase in radians advanced at 3 per second in update. It drives the title's scale wobble, the
     * burst rotation and the highlight's rotation.
     */
    private float titleRad;

    /**
     * Phase for the scale pulse of the next playable level button and its highlight.
     */
    private float buttonRad;

    private fswButton btnInfoContinue;

    private Label treeInfo;
    private fswAtlasImage darkenImg;
    private fswDialog corruptDlg;

    private fswDialog allCompleteDlg;

    /**
     * Rotating glow drawn behind the next playable level button; its scale and rotation are
     * derived from burst each frame.
     */
    private fswAtlasImage buttonBurst;

    /**
     * Rotating glow drawn behind the title.
     */
    private fswAtlasImage burst;

    private fswAtlasSprite title;

    private fswAtlasImage background;

    private fswDialog rewardDlg;

    /**
     * Each parallax layer has three copies; scrollBackImage keeps copies 1 and 2 on either side of
     * copy 0 so the band wraps without a gap.
     */
    private fswAtlasImage[] layer1;

    private fswAtlasImage[] layer2;
    private fswAtlasImage[] layer3;
    private fswDialog dailyDlgHelper;
    private fswDialog dailyDlg;
    private fswButton btnDaily;
    private Label versionLabel;
    private fswButton btnShareGameFB;
    private fswAtlasImage imgSale;
    private cAnimation tree1;
    private cAnimation house1;
    private cAnimation reindeer;

    private cAnimation snowman;
    private fswAtlasImage underAnim;
    /**
     * False on iOS. The animation objects are created and disposed only when this is true, and
     * render skips drawing them otherwise.
     */
    private boolean bDoAnimations;
    private fswAtlasImage imgTree;
    /**
     * True while the rewarded-ad offer is open. The reward dialog and the quit dialog both use
     * buttons named btnYes and btnNo, so buttonPressed uses this flag to tell which dialog was
     * answered.
     */
    private boolean bDoingReward;
    /**
     * Set when playMusic fails during setup; render keeps retrying until it succeeds.
     */
    private boolean bNeedToStartMusic;
    private float tapCountTime = 1.0f;
    private int tapCount = 0;
    /**
     * Passed with the "get_scores" message; level, edit and solo play set it, and group play
     * clears it.
     */
    private boolean bPlayingSolo;
    private fswAtlasImage imgHighlight;

    private EventListener infoListener;
    private fswAtlasImage bonusBurst;

    /**
     * Title bounds captured at the base scale, before any wobble, so the reindeer and snowman
     * anchored to it keep still while the title pulses.
     */
    private Rectangle titleStartBounds;
    private float baseTitleScale;
    private float imgTreeXStart;
    private float imgTreeRads;
    /**
     * Set when showGDPR is called before the scene is ready; update then counts gdprDelay down and
     * calls showGDPR again.
     */
    private boolean bShowGDPRWhenReady = false;
    /**
     * Set at the start of dispose so a late tree click does not start a scene change on a scene
     * being torn down.
     */
    private boolean bDisposing = false;

    public cMenu(final fswStage stage, final fswGameBatch batch, final Skin interfaceSkin, final ifswMessageReceiver mainReceiver, InputMultiplexer input) {
        // The base scene receives the stage, batch, skin, main receiver and input multiplexer;
        // this constructor only resets flags, since assets are not loaded yet.
        super(stage, batch, interfaceSkin, mainReceiver, input);

        // Each new menu starts unblocked; showGDPR sets the flag again if consent is still needed.
        bGDPRBlock = false;
        this.imagePool = Pools.get(fswAtlasImage.class);

        this.stage = stage;
        this.name = "cMenu";
        // Records the active scene name in the fbInstantGames string store under "current_scene".
        cMain.thisPtr.fbInstantGames.setString("current_scene", "cMenu");
        gdpr = null;
        couponListener = null;
        btnPulse = null;
        titleRad = 0.0f;
        buttonRad = 0.0f;
    }

    /**
     * Call anything that needs to happen when the class is created here!
     */
    @Override
    public void create() {

       // Loading is only queued here and finishes asynchronously; continueCreate later forces
       // completion if the atlas is still pending. Queuing an atlas that is already resident is
       // skipped, and the choice is logged to the debug trail.
       if( !cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt") ) {
           menu_textures_debug_string += "loading menu_textures.txt\n";
           cMain.thisPtr.getAssetManager().load("menu/menu_textures.txt", TextureAtlas.class);
       }
       else {
           menu_textures_debug_string += "skipping load of menu_textures.txt because it's already loaded.\n";
       }

       if( !cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt") ) {
           cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
       }
    }

    @Override
    public void finalizeCreate() {
        // Runs after continueCreate has built the dialogs, so allCompleteDlg and dailyDlg may
        // already exist here.
        super.finalizeCreate();

        // Shown once the old scene is gone: its dispose clears the shared dialog stage.
        if (allCompleteDlg != null) allCompleteDlg.show(dialogStage);
        if (dailyDlg != null) dailyDlg.show(dialogStage);

        // Tutorial layout: the tree is scaled to 1.2 and centred, a dark square stretched by the
        // client size divided by 24 is centred behind it at 80% opacity, and the tree's normal
        // placement in buttonStage is skipped.
        if(bDoTreeActivation) {

            tree.updateScale(1.2f);
            tree.setPosition(cMain.clientWidth/2, cMain.clientHeight/2);
            darkenImg = new fswAtlasImage(gameAtlas.findRegion("dark_square"), "dark_square");
            darkenImg.setScale(cMain.clientWidth/24f, cMain.clientHeight/24f);
            darkenImg.setPosition(cMain.clientWidth/2 - darkenImg.getDisplayWidth()/2f, cMain.clientHeight/2 - darkenImg.getDisplayHeight()/2f);
            darkenImg.setAlpha( 0.8f);

            // The overlay is made touchable so touches on it hit the overlay instead of actors
            // drawn under it on the same stage.
            darkenImg.setTouchable(Touchable.enabled);
            stage.addActor(darkenImg);
            stage.addActor(tree);
            tree.update(0.0f);

            treeInfo = createLabel(cMain.iLauncherPtr.getString("tree_info_1"), interfaceSkin, "LevelFont", "treeHelp");
            treeInfo.setFontScale(cMain.multFontScale(cMain.heightScale));
            treeInfo.setAlignment(Align.center);
            // Centres the label under the tree, with a gap of 10 scaled pixels below the tree's
            // lower edge.
            treeInfo.setPosition(tree.getX() - treeInfo.getWidth() / 2f, tree.getY() - tree.getDisplayHeight() / 2f - (10.0f * cMain.heightScale) - treeInfo.getHeight());

            stage.addActor(treeInfo);

            btnInfoContinue = createButton(this, interfaceSkin, "btnTreeInfoContinue", "default", "", Align.center, cMain.iLauncherPtr.getString("tap_to_continue"), 0, 0, cMain.heightScale, 1.0f, gameAtlas);

            // InputEvent's string form is its event type, so this advances the tutorial on the
            // press of the continue button rather than on its release. Returning false leaves the
            // event unhandled for other listeners.
            infoListener = new EventListener() {
                @Override
                public boolean handle(Event event) {

                    if(event.toString().equals("touchDown"))
                        doNextTreeStep();
                    return false;
                }
            };

            // Added as a capture listener so it runs before the button's own listeners;
            // doNextTreeStep removes it again.
            btnInfoContinue.addCaptureListener(infoListener);

            btnInfoContinue.setPosition(tree.getX() - btnInfoContinue.getDisplayWidth() / 2f, 0);
            btnInfoContinue.setTouchable(Touchable.enabled);
            stage.addActor(btnInfoContinue);

            // The tree ignores taps until doNextTreeStep re-enables it, so the player must tap
            // continue before the tree can open the collection.
            tree.setTouchable(Touchable.disabled);
            cMain.logEvent("ornament_tutorial_part2");
        }
    }

    @Override
    public void continueCreate() {

        super.continueCreate();

        treeListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Clicks are ignored while consent is pending or while the scene is being
                // disposed.
                if(bGDPRBlock)
                    return;
                if(!bDisposing)
                    treePressed();
            }
        };

        // Per-entry state is reset here because continueCreate runs again for each new menu
        // instance.
        activeImages = new Array<fswAtlasImage>();
        snowCount = 0;
        bDoingReward = false;


        snowView1 = new fswRenderView(batch);
        snowView2 = new fswRenderView(batch);
        snowView3 = new fswRenderView(batch);

        menu_textures_debug_string += "About to get menu_textures from asset manager.\n";
        if(cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt")) {
            menu_textures_debug_string += "Asset manager isLoaded returned true for menu_textures.txt.\n";
        }
        else {
            menu_textures_debug_string += "Asset manager isLoaded returned false for menu_textures.txt.\n";
        }
        // If the atlas is not finished, get throws. The trace is then posted, loading is forced
        // synchronously with finishLoadingAsset, and get is called again; a second failure
        // propagates to the caller.
        try {
            gameAtlas = cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt");
        }
        catch(GdxRuntimeException ex) {
            cMain.thisPtr.fbInstantGames.logException(ex);
            postErrorToServer(menu_textures_debug_string);
            cMain.thisPtr.getAssetManager().finishLoadingAsset("menu/menu_textures.txt");
            gameAtlas = cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt");
        }

        // The store atlas is forced to finish synchronously, since storeAtlas is read right after.
        if( !cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt") ) {
            cMain.thisPtr.getAssetManager().finishLoadingAsset("menu/store_textures.txt");
        }
        storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt");
        cScene.thisPtr.getMouse().setUnprojectionUse(false, fswMain.getClientHeight());
        // Drag distance and fling left over from the previous scene are cleared so the level map
        // does not jump on entry; render adds both to the scroll.
        mouse.clearDragDistance();

        fswGestureListener.thisPtr.clearFling();

        boolean musicEnabled = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
        boolean sfxEnabled = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);

        // Applies the saved audio toggles: a volume of 1 when enabled, 0 when disabled.
        fswSound.updateMusicVolumeStatic(musicEnabled ? 1.0f : 0.0f);
        fswSound.sfxVolumeMult = sfxEnabled ? 1.0f : 0.0f;

        // playMusic returning false means the track did not start; render retries it, at 0.5
        // volume rather than 0.35.
        bNeedToStartMusic = !cMain.playMusic("MusicMenu", 0.35f);
        fswSound.stopMusicStatic("MusicGamePlay");

        // Amazon-specific sound workaround.
        if(PurchaseSystem.getManager() != null) {
            if(PurchaseSystem.getManager().storeName().equals("Amazon")) {
                fswSound.doAmazonSoundFix("Match1", 0.01f);
            }
        }

        // Level buttons and menu icons live on their own stage with a FitViewport of the client
        // size. It is registered with the input multiplexer here, and dispose unregisters it
        // before disposing it.
        buttonStage = new fswStage(new FitViewport(cMain.clientWidth, cMain.clientHeight));
        input.addProcessor(buttonStage);

        bPlayingSolo = false;

        // Built at 0.7 of the height scale. Outside the tutorial it sits in the top-left corner of
        // buttonStage; during the tutorial finalizeCreate adds it to the main stage instead.
        tree = new cTree(gameAtlas, treeListener, cMain.heightScale * 0.7f, true, false);

        if(!bDoTreeActivation) {
            tree.setPosition(tree.getDisplayWidth() / 2f, cMain.clientHeight - tree.getDisplayHeight() / 2f);
            buttonStage.addActor(tree);
        }

        // Backdrop art is scaled by width against a 1024-pixel reference; most other sizes use
        // clientHeight against a 768-pixel reference.
        float widthScale = cMain.clientWidth / 1024.0f;
        buttonBurst = new fswAtlasImage(gameAtlas.findRegion("button_burst"), "button_burst");
        buttonBurst.setOrigin(Align.center);
        buttonBurst.setScale(cMain.clientHeight / 768.0f);
        buttonBurst.setAlpha(0.7f);

        //region Title Animation

        burst = new fswAtlasImage(gameAtlas.findRegion("burst"), "burst");
        burst.setScale(cMain.clientHeight / 768.0f);
        burst.setAlpha(0.4f);
        // This replaces the height-based scale set two lines earlier, so the burst ends at a fixed
        // scale of 2. render derives buttonBurst's scale from this: 2 / 2 × clientHeight / 768.
        burst.setScale(2.0f);

        title = new fswAtlasSprite(gameAtlas.findRegion("title"), "title");
        baseTitleScale = cMain.clientHeight / 768.0f;
        title.setScale(baseTitleScale);
        title.setOriginCenter();
        // Centres the title horizontally and drops it below the top edge by half its unscaled
        // height plus half its displayed height.
        title.setPosition(cMain.clientWidth / 2 - title.getWidth() / 2, cMain.clientHeight - title.getHeight() / 2f - title.getDisplayHeight() / 2f);

        // Copies the bounds rather than keeping a reference, so later scale wobble does not move
        // the anchor.
        titleStartBounds = new Rectangle(title.getBoundingRectangle());

        //endregion

        background = new fswAtlasImage(gameAtlas.findRegion("back_background"), "back_background");
        background.setScale(widthScale);
        // Aligns the top of the background with the top of the screen.
        background.setPosition(0, cMain.clientHeight - background.getDisplayHeight());
        burst.setPosition(cMain.clientWidth / 2 - burst.getWidth() / 2, title.getY() + title.getHeight() / 2f - burst.getHeight() / 2f);
        burst.setOrigin(Align.center);

        layer1 = new fswAtlasImage[3];
        layer2 = new fswAtlasImage[3];
        layer3 = new fswAtlasImage[3];

        // Builds the three copies of each layer with identical scale and base position;
        // scrollBackImage spreads them horizontally on the first frame.
        for (int i = 0; i < 3; i++) {
            layer1[i] = new fswAtlasImage(gameAtlas.findRegion("back_layer1"), "back_layer1");
            layer2[i] = new fswAtlasImage(gameAtlas.findRegion("back_layer2"), "back_layer2");
            // Farther layers are tinted darker, layer2 to 85% and the mountains to 70%.
            layer2[i].setColor(0.85f, 0.85f, 0.85f, 1.0f);

            layer3[i] = new fswAtlasImage(gameAtlas.findRegion("back_mountains"), "back_mountains");
            layer3[i].setColor(0.7f, 0.7f, 0.7f, 1.0f);
            layer1[i].setScale(widthScale);
            layer2[i].setScale(widthScale);
            layer3[i].setScale(widthScale);

            // Vertical offsets are in 768-reference pixels: the near layer sits 20 below the
            // bottom edge, the middle 44 above it and the mountains 162 above it.
            layer1[i].setPosition(0, (cMain.clientHeight / 768.0f) * -20.0f);
            layer2[i].setPosition(0, (cMain.clientHeight / 768.0f) * 44.0f);
            layer3[i].setPosition(0, (cMain.clientHeight / 768.0f) * 162.0f);
        }

        scrollX = 0;
        speedX = 0;

        // Button scrolling group
        buttonsView = new Group();
        btnLevels = new Array<cLevelButton>();
        editButtons = new Array<fswButton>();

        // The level count comes from the main receiver and is converted through its string form; a
        // non-numeric reply throws here.
        int count = Integer.valueOf(String.valueOf(cMain.thisPtr.message("get_max_level")));

        // Levels up to MAX_DONE_LEVEL + 1 are unlocked; the loop below relies on this for
        // enabling, highlighting and initial centring.
        int maxLvl = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
        int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);

        // Pads the saved stars array to the level count, keeping existing entries and filling the
        // rest with zero. For example, 30 saved entries and 40 levels give 40 entries whose last
        // 10 are 0. The padded array is saved and read back.
        if (stars.length < count) {
            int[] starsNew = new int[count];

            for (int i = 0; i < count; i++)
                starsNew[i] = 0;

            for (int i = 0; i < stars.length; i++)
                starsNew[i] = stars[i];

            cPlayerData.setIntArray(cPlayerData.STARS, starsNew, true);
            stars = cPlayerData.getIntArray(cPlayerData.STARS);
        }

        cLevelButton newButton;
        imgHighlight = null;
        float startRad = 0.0f;
        int levelNum = 1;

        Label finalText;

        // Each button is placed at i × (width + 25) plus 0–10 pixels of random jitter. Its height
        // follows a sine wave whose phase grows by 0.6 per button, with an amplitude of 100
        // reference pixels. For example, the third button has phase 1.2, and sin 1.2 ≈ 0.93 lifts
        // it about 93 reference pixels.
        for (int i = 0; i < count; i++) {

            newButton = cLevelButton.createLevelButton(this, interfaceSkin, "btnPlay", "level_button", "", Align.center, fswCV.is(levelNum), 0, 0, (cMain.clientHeight / 768.0f) * 0.7f, 1.4f, gameAtlas);
            newButton.setOrigin(Align.center);
            newButton.setStars(stars[levelNum - 1], gameAtlas);
            newButton.setX(i * (newButton.getDisplayWidth() + 25f) + (float) Math.random() * 10.0f);
            // Overwritten on each pass, so after the loop it holds the last button's x.
            maxScrollX = newButton.getX();

            newButton.setY(cMain.clientHeight * 0.35f - newButton.getDisplayHeight() + (float) Math.sin(startRad) * ((cMain.clientHeight / 768.0f) * 100.0f));
            startRad += 0.6f;

            btnLevels.add(newButton);

            // Debug-only edit buttons named "btnEdit_N" sit on top of each level button;
            // processEditButtons parses N back out of the name.
            if (cMain.bDebugMode) {
                fswButton editButton = fswButton.create(this, interfaceSkin, "btnEdit_" + levelNum, "smallButton", "", Align.center, "Edit", 0, 0, (cMain.clientHeight / 768.0f) * 0.7f, 1.0f, gameAtlas);
                editButton.setPosition(newButton.getX(), newButton.getY() + newButton.getDisplayHeight());
                editButtons.add(editButton);
                buttonsView.addActor(editButton);
            }

            // An end label is added under the last level button only for the PLAYADES flavour.
            if(i == count - 1 && cMain.getFlavor() == cMain.PLAYADES) {
                finalText = createLabel(cMain.iLauncherPtr.getString("the_end"), interfaceSkin, "LevelFont", "puptext");
                finalText.setPosition(newButton.getX(), newButton.getY() - newButton.getDisplayHeight() / 2f + 5f);
                finalText.setWrap(false);
                finalText.setAlignment(Align.center);
                finalText.setFontScale(cMain.multFontScale(1.0f));
                buttonsView.addActor(finalText);
            }

            // Level maxLvl + 1 gets the highlight. Its user object is its index in btnLevels, so
            // with maxLvl = 4, levels 1–5 are enabled, level 5 is highlighted, and the stored
            // index is "4". When every level is done, no button matches and imgHighlight stays
            // null.
            if (levelNum <= maxLvl + 1) {
                newButton.setDisabled(false);

                if (levelNum == (maxLvl + 1)) {
                    imgHighlight = new fswAtlasImage(gameAtlas.findRegion("tap_to_play"), "tap_to_play");
                    imgHighlight.setOrigin(64f, 61f);
                    imgHighlight.setScale(cMain.clientHeight / 768.0f);
                    imgHighlight.setUserObject(String.valueOf(levelNum - 1));

                    // Hidden in these flavours but still assigned, so render keeps its per-frame
                    // logic for the highlighted button.
                    if(cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY))
                        imgHighlight.setVisible(false);
                }
            }
            else {
                // Locked levels are disabled and tinted to 50% grey.
                newButton.setDisabled(true);
                newButton.setColor(0.5f, 0.5f, 0.5f, 1.0f);
            }

            levelNum++;
            buttonsView.addActor(newButton);

            // levelNum has already been incremented, so this matches the button for level maxLvl +
            // 1 and shifts the group to put it at the screen centre. For example, with maxLvl = 4
            // it fires when levelNum becomes 6, on the level-5 button.
            if (maxLvl + 2 == levelNum) {
                buttonsView.setX(-newButton.getX() + cMain.clientWidth / 2f);
                scrollX = buttonsView.getX();
            }
        }

        // Shifting the limit by half a screen lets the last button reach the screen centre.
        maxScrollX -= cMain.clientWidth / 2;

        buttonStage.addActor(buttonsView);

        //region Prep Corrupt Dialog
        corruptDlg = null;
        // The data-repair dialog is built only after a failed integrity check. It has one row per
        // corrupt key with +/- buttons, is shown at once, and the flag is cleared so it appears a
        // single time.
        if(cMain.bPlayerDataIntegrityFailed) {
            corruptDlg = new fswDialog("", interfaceSkin, "hint_back");

            Label header = new Label(cMain.iLauncherPtr.getString("error_detected_header"), interfaceSkin, "LevelFont");
            header.setFontScale(cMain.multFontScale(1.2f));

            corruptDlg.setPrefSize(cMain.clientWidth, cMain.clientHeight);
            corruptDlg.getContentTable().add(header).align(Align.top).padTop(40f).colspan(4).top().expandY();
            corruptDlg.getContentTable().row();

            Label body = new Label(cMain.iLauncherPtr.getString("error_detected"), interfaceSkin, "LevelFont");
            body.setFontScale(cMain.multFontScale(0.7f));
            body.setAlignment(Align.center);
            corruptDlg.getContentTable().add(body).colspan(4).expandY();

            // Only the six listed keys get editable rows; any other entry in corruptList adds just
            // a padded empty row.
            for(int i=0; i < cPlayerData.corruptList.size; i++) {
                corruptDlg.getContentTable().row().padTop(5);

                if (cPlayerData.corruptList.get(i).equals(cPlayerData.HAMMERS)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.HAMMERS, "Hammers", "Hammer");

                } else if (cPlayerData.corruptList.get(i).equals(cPlayerData.BOMBS)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.BOMBS, "Bombs", "Bomb");

                } else if (cPlayerData.corruptList.get(i).equals(cPlayerData.CROSSBOMBS)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.CROSSBOMBS, "CrossBombs", "CrossBomb");

                } else if (cPlayerData.corruptList.get(i).equals(cPlayerData.PRESENTS)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.PRESENTS, "Presents", "Present");

                } else if (cPlayerData.corruptList.get(i).equals(cPlayerData.HOURGLASSES)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.HOURGLASSES, "HourGlasses", "HourGlass");

                } else if (cPlayerData.corruptList.get(i).equals(cPlayerData.MAX_DONE_LEVEL)) {
                    newCorruptDialogEntry(corruptDlg, cPlayerData.MAX_DONE_LEVEL, "Current Level", "MaxLevel");

                }
            }

            corruptDlg.getContentTable().row();
            fswButton doneButton = fswButton.create(this, interfaceSkin, "btnDoneCorruptData", "default", "", Align.center, "Done", 0,0, 1.0f,1.0f,gameAtlas);
            corruptDlg.getContentTable().add(doneButton).colspan(4).padBottom(40f).expandY();

            cMain.bPlayerDataIntegrityFailed = false;
            corruptDlg.show(dialogStage);
        }
        //endregion

        if (bCompletedMaxLevel) {
            allCompleteDlg = new fswDialog("", interfaceSkin, "hint_back");
            Label titleLabel = new Label(cMain.iLauncherPtr.getString("levels_complete_header"), interfaceSkin, "LevelFont");
            titleLabel.setFontScale(cMain.multFontScale(1.2f));

            allCompleteDlg.setPrefSize(420f, 320f);

            allCompleteDlg.getContentTable().add(titleLabel).expandY().align(Align.top).padTop(40f);
            allCompleteDlg.getContentTable().row();
            Label body = new Label(cMain.iLauncherPtr.getString("levels_complete_body"), interfaceSkin, "LevelFont");
            body.setFontScale(cMain.multFontScale(0.7f));
            body.setAlignment(Align.center);
            allCompleteDlg.getContentTable().add(body).expandY();

            fswButton closeButton = fswButton.create(this, interfaceSkin, "btnCloseAllComplete", "smallButton", "", Align.center, "OK", 0, 0, 1.0f, 1.0f, gameAtlas);
            allCompleteDlg.getContentTable().row();
            allCompleteDlg.getContentTable().add(closeButton).expandY().growX().padLeft(60f).padRight(60f).padBottom(30f);
            bCompletedMaxLevel = false;
        }

        //region Prep reward dlg
        rewardDlg = new fswDialog("", interfaceSkin, "powerup_bonus");
        rewardDlg.setPrefSize(500f,475f);

        rewardDlg.setKeepWithinStage(false);
        rewardDlg.getContentTable().row().colspan(4);
        rewardDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("watch_ad_for"), interfaceSkin, "LevelFont", "rewardHeader")).expandY().top().padTop(40f);

        Label countLabel1 = createLabel("x1", interfaceSkin, "LevelFont", "rewardBody1"); countLabel1.setAlignment(Align.center);
        rewardDlg.getContentTable().row(); rewardDlg.getContentTable().add().expandX();
        fswAtlasImage powerupImg1 = new fswAtlasImage(gameAtlas.findRegion("powerup1"), "powerup1");
        // The negative right padding pulls each count label in against its icon.
        rewardDlg.getContentTable().add(powerupImg1).expandY().align(Align.center).maxSize(90f).align(Align.right).padRight(-20);
        rewardDlg.getContentTable().add(countLabel1).expandY().align(Align.center).align(Align.left).padLeft(8f);
        rewardDlg.getContentTable().add().expandX();

        Label countLabel2 = createLabel("x1", interfaceSkin, "LevelFont", "rewardBody1"); countLabel2.setAlignment(Align.center);
        rewardDlg.getContentTable().row(); rewardDlg.getContentTable().add();
        fswAtlasImage powerupImg2 = new fswAtlasImage(gameAtlas.findRegion("powerup2"), "powerup2");
        rewardDlg.getContentTable().add(powerupImg2).expandY().align(Align.center).maxSize(90f).align(Align.right).padRight(-20);
        rewardDlg.getContentTable().add(countLabel2).expandY().align(Align.center).align(Align.left).padLeft(8f);
        rewardDlg.getContentTable().add();

        Label countLabel3 = createLabel("x1", interfaceSkin, "LevelFont", "rewardBody1"); countLabel3.setAlignment(Align.center);
        rewardDlg.getContentTable().row(); rewardDlg.getContentTable().add();
        fswAtlasImage powerupImg3 = new fswAtlasImage(gameAtlas.findRegion("powerup3"), "powerup3");
        rewardDlg.getContentTable().add(powerupImg3).expandY().align(Align.center).maxSize(90f).align(Align.right).padRight(-20);
        rewardDlg.getContentTable().add(countLabel3).expandY().align(Align.center).align(Align.left).padLeft(8f);
        rewardDlg.getContentTable().add();

        rewardDlg.getContentTable().row();rewardDlg.getContentTable().add();
        fswButton noButton = createButton(this,interfaceSkin, "btnNo", "default", "", Align.center, cMain.iLauncherPtr.getString("no"), 0,0,1.0f,0.8f,gameAtlas);
        rewardDlg.getContentTable().add(noButton).width(160f).height(60f).pad(10f).expand().fillX().padBottom(40f).padLeft(40f);

        fswButton yesButton = createButton(this,interfaceSkin, "btnYes", "default", "", Align.center, cMain.iLauncherPtr.getString("yes"), 0,0,1.0f,0.8f,gameAtlas);
        rewardDlg.getContentTable().add(yesButton).width(160f).height(60f).pad(10f).expand().fillX().padBottom(40f).padRight(40f);
        rewardDlg.getContentTable().add();

        //endregion

        //region YesNo Dialog

        yesNoDlg = new fswDialog("", interfaceSkin, "hint_back");
        yesNoDlg.setPrefSize(460f, 375f);

        yesNoDlg.getContentTable().row().colspan(2);
        yesNoDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("quit_header"), interfaceSkin, "LevelFont", "quitHeader")).expandY().top().padTop(40f);

        Label body = createLabel(cMain.iLauncherPtr.getString("quit_body"), interfaceSkin, "LevelFont", "quitBody");
        body.setAlignment(Align.center); body.setWrap(true);
        yesNoDlg.getContentTable().row().colspan(2);
        yesNoDlg.getContentTable().add(body).expandY().align(Align.center).width(345f);

        yesNoDlg.getContentTable().row();

        fswButton yesButton2 = fswButton.create(this, interfaceSkin, "btnYes", "default", "", Align.center, cMain.iLauncherPtr.getString("yes"),0,0,1.0f,0.8f,gameAtlas);
        yesNoDlg.getContentTable().add(yesButton2).width(160f).height(60f).pad(10f).expand().fillX().padBottom(30f).padLeft(50f);
        yesButton2.setUserObject("close");

        fswButton noButton2 = fswButton.create(this, interfaceSkin, "btnNo", "default","",Align.center,cMain.iLauncherPtr.getString("no"),0,0,1.0f,0.8f,gameAtlas);
        noButton2.setUserObject("close");
        yesNoDlg.getContentTable().add(noButton2).width(160f).height(60f).pad(10f).expand().fillX().padBottom(30f).padRight(50f);

        //endregion

        //region Settings
        fswButton musicButton = createButton(this, interfaceSkin, "btnMusicToggle", "roundMenuButton",musicEnabled ? "music_on" : "music_off", Align.center, "", 0, 0, cMain.clientHeight / 768.0f, 1.0f, gameAtlas);
        musicButton.setPosition(cMain.clientWidth - musicButton.getDisplayWidth(), cMain.clientHeight - musicButton.getDisplayHeight());
        buttonStage.addActor(musicButton);

        fswButton sfxButton = createButton(this, interfaceSkin, "btnSfxToggle", "roundMenuButton",sfxEnabled ? "sfx_on" : "sfx_off", Align.center, "", 0, 0, cMain.clientHeight / 768.0f, 1.0f, gameAtlas);
        sfxButton.setPosition(cMain.clientWidth - sfxButton.getDisplayWidth(), cMain.clientHeight - sfxButton.getDisplayHeight() * 2f - 4);
        buttonStage.addActor(sfxButton);

        // Shop and rewarded-ad buttons are not created in the PLAYADES and PEBBLEPLAY flavours.
        if(!(cMain.getFlavor().equals(cMain.PLAYADES) || cMain.getFlavor().equals(cMain.PEBBLEPLAY)))
        {
            fswButton shopButton = createButton(this, interfaceSkin, "btnShop", "roundMenuButton", "shopping_cart", Align.center, "", 0, 0, cMain.clientHeight / 768.0f, 1.0f, gameAtlas);
            shopButton.setPosition(cMain.clientWidth - shopButton.getDisplayWidth(), cMain.clientHeight - shopButton.getDisplayHeight() * 3f - 8);
            buttonStage.addActor(shopButton);

            fswButton rewardAdButton = createButton(this, interfaceSkin, "btnRewardedAd", "roundMenuButton", "powerup_icon_bombs", Align.center, "", 0, 0, cMain.clientHeight / 768.0f, 1.0f, gameAtlas);
            rewardAdButton.setPosition(cMain.clientWidth - rewardAdButton.getDisplayWidth(), cMain.clientHeight - rewardAdButton.getDisplayHeight() * 4f - 8);
            buttonStage.addActor(rewardAdButton);

            // Visibility is decided once at scene creation: the button needs at least 7 finished
            // levels, a valid mobile device and an ad ready at that moment.
            if(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) >= 7 && cMain.isValidMobile() && cMain.isRewardedAdReady())
            {
                rewardAdButton.setVisible(true);
                rewardAdButton.setDisabled(false);
            }
            else
            {
                rewardAdButton.setVisible(false);
                rewardAdButton.setDisabled(true);
            }
        }

        //endregion

        //region Daily Bonus
        setupDailyBonusButton();

        //endregion

        setupInterface(gameAtlas, this, buttonStage, buttonListener);

        imgSale = null;
        saleRad = 0;

        // The sale tag is placed just left of the shop button and centred on it vertically; the
        // base position is stored so render can wobble it around that point.
        if (cMain.bInappSpecial) {
            imgSale = new fswAtlasImage(gameAtlas.findRegion("sale_tag"), "sale_tag");
            imgSale.setScale(cMain.clientHeight / 768.0f * 0.75f);

            fswButton btnShop = findCreatedObject("btnShop");
            imgSale.setPosition( btnShop.getX() - imgSale.getDisplayWidth(), btnShop.getY() + btnShop.getDisplayHeight()/2f - imgSale.getDisplayHeight()/2f);

            saleBaseX = imgSale.getX();
            saleBaseY = imgSale.getY();
        }

        //region Facebook
        btnShareGameFB = fswButton.create(this, interfaceSkin, "btnShareGameFB", "FacebookButton", "", Align.center, "", 0, 0, 0.5f * cMain.heightScale, 1.0f, gameAtlas);
        btnShareGameFB.setPosition(4, 4);
        buttonStage.addActor(btnShareGameFB);
        btnShareGameFB.setVisible(!cMain.isOnIOS());

        if(PurchaseSystem.hasManager()) {
            if(PurchaseSystem.getManager().storeName().equals("Amazon")) {
                btnShareGameFB.setVisible(false);
            }
        }
        if(cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY)) {
            btnShareGameFB.setVisible(false);
        }
        //endregion

        Gdx.app.log("VERSION", cMain.versionText);
        versionLabel = new Label(cMain.versionText, interfaceSkin);
        versionLabel.setFontScale(0.5f);
        versionLabel.setAlignment(Align.bottomLeft);
        // The label is drawn at font scale 0.5, so half its layout width is used to put it against
        // the right edge with a 4-pixel margin.
        versionLabel.setPosition(cMain.clientWidth - (versionLabel.getWidth() * 0.5f) - 4f, 4f);
        lowerStage.addActor(versionLabel);

        if(cMain.isValidMobile()) {
            cMain.requiresDataConsentOptIn();
        }

        setupAnimations();

        cMain.thisPtr.fbInstantGames.setString("scene_state", "cMenu::continueCreateCompleted");
        // Set last, after every actor exists; showGDPR buffers any request that arrives while
        // isReady() is false.
        bReady = true;
    }

    /**
     * Appends four cells for one corrupt key: a name label, the current value, a minus button
     * "btnSub" + shortName and a plus button "btnAdd" + shortName. The value label is named
     * shortName + "_corrupt" so processCorruptDialog can find and refresh it.
     */
    private void newCorruptDialogEntry(fswDialog dialog, String key, String displayName, String shortName) {
        Label label = createLabel(displayName + " x ", interfaceSkin, "LevelFont", shortName + "_header_corrupt");
        label.setFontScale(cMain.multFontScale(0.7f)); label.setAlignment(Align.left);
        corruptDlg.getContentTable().add(label).expandY();

        label = createLabel(String.valueOf(cPlayerData.getInteger(key)), interfaceSkin, "LevelFont", shortName + "_corrupt");
        corruptDlg.getContentTable().add(label).expandY().maxWidth(75f).minWidth(75f);

        fswButton subButton = fswButton.create(this, interfaceSkin, "btnSub" + shortName, "small_gold_button", "", Align.center, "-", 0,0, 1.0f,1.0f,gameAtlas);
        corruptDlg.getContentTable().add(subButton).maxWidth(80f).maxHeight(40f);


        fswButton addButton = fswButton.create(this, interfaceSkin, "btnAdd" + shortName, "small_gold_button", "", Align.center, "+", 0,0, 1.0f,1.0f,gameAtlas);
        corruptDlg.getContentTable().add(addButton).maxWidth(80f).maxHeight(40f);
    }

    private void doNextTreeStep() {
        // Over 0.4 s, shrinks and moves the tree to the same top-left corner that continueCreate
        // uses outside the tutorial.
        tree.addAction(
                Actions.parallel(  Actions.scaleTo(cMain.heightScale * 0.7f, cMain.heightScale * 0.7f, 0.4f, Interpolation.exp5Out)
                        ,  Actions.moveTo((tree.getWidth() * 0.7f * cMain.heightScale) / 2f,  cMain.clientHeight - (tree.getHeight() * 0.7f * cMain.heightScale) / 2f, 0.4f, Interpolation.exp5Out)) );

        fswSound.playSoundStatic("swoosh2");

        // The label is made transparent before its text changes, then fades in after 0.35 s, so
        // the new text appears once the tree has nearly settled.
        treeInfo.setColor(1,1,1, 0);
        treeInfo.setText(cMain.iLauncherPtr.getString("tree_info_2"));
        treeInfo.addAction(Actions.sequence(Actions.delay(0.35f), Actions.fadeIn(0.05f)));

        treeInfo.setFontScale(cMain.multFontScale(cMain.heightScale * 0.6f));
        GlyphLayout layout = new GlyphLayout();
        // The text is measured at the font's base scale, and the label width is then set to 0.6 ×
        // heightScale of that measure to match the font scale set above.
        layout.setText(interfaceSkin.get("LevelFont", Label.LabelStyle.class).font, cMain.iLauncherPtr.getString("tree_info_2"));
        treeInfo.setWidth(layout.width * 0.6f * cMain.heightScale);
        Gdx.app.log("Width", "" + layout.width * 0.6f * cMain.heightScale);
        float treeInfoStartingX = (tree.getWidth() * 0.7f * cMain.heightScale) / 2f - layout.width / 2f;
        // Keeps the label at least 5 pixels from the left edge.
        treeInfoStartingX = treeInfoStartingX < 5.0f ? 5.0f : treeInfoStartingX;
        treeInfo.setPosition(treeInfoStartingX,  cMain.clientHeight - (tree.getHeight() * 0.7f * cMain.heightScale) / 2f - (tree.getHeight() * 0.7f * cMain.heightScale) / 2f - (10.0f * cMain.heightScale) - treeInfo.getHeight());

        //region Logic for moving imgTree
        imgTree = new fswAtlasImage(gameAtlas.findRegion("tree_hint_arrow"), "tree_hint_arrow");
        imgTree.setScale( 1.2f * cMain.heightScale);
        imgTreeXStart = 0.0f;
        imgTree.setScale( cMain.heightScale);
        stage.addActor(imgTree);
        imgTree.setPosition((tree.getWidth() * 0.7f * cMain.heightScale), cMain.clientHeight - (tree.getHeight() * 0.7f * cMain.heightScale) / 1.75f);
        imgTree.setOrigin(Align.center);
        imgTree.setRotation(90f);
        imgTreeRads = 0.0f;
        imgTreeXStart = imgTree.getX();
        //endregion

        btnInfoContinue.remove();
        btnInfoContinue.removeCaptureListener(infoListener);

        tree.setTouchable(Touchable.enabled);
        cMain.logEvent("ornament_tutorial_part3");
    }

    private void treePressed() {
        // Any tree tap ends the tutorial state.
        bDoTreeActivation = false;

        nextWeekProgressionCheck();

        // Below 9 finished levels the collection stays locked and the shared result dialog
        // explains why. From 9 levels on, the tree opens the collection scene.
        if (cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) < 9) {

            if(resultDlg != null) {
                Label txt = findCreatedObject("purchaseResultHeader");
                if (txt != null) {
                    GlyphLayout layout = new GlyphLayout();
                    layout.setText(interfaceSkin.get("LevelFont", Label.LabelStyle.class).font, cMain.iLauncherPtr.getString("christmas_ornaments"));
                    txt.setText(cMain.iLauncherPtr.getString("christmas_ornaments"));
                    // Sizes the header so the text spans 61% of the dialog's preferred width: with
                    // a width of 500 and text measuring 400 at base scale, the scale is 305 / 400
                    // ≈ 0.76.
                    txt.setFontScale(resultDlg.getPrefWidth() * 0.61f / layout.width);
                }

                txt = findCreatedObject("purchaseResultBody");
                if (txt != null) {
                    txt.setAlignment(Align.center);
                    txt.setFontScale(cMain.multFontScale(0.65f));
                    txt.setWrap(true);
                    txt.setText(cMain.iLauncherPtr.getString("co_level_10"));
                }

                resultDlg.show(dialogStage);
            }
        }
        else {
            tree.stopListening();
            // The collection scene keeps using the menu atlas, so dispose is told to skip
            // unloading it once.
            bSkipMenuTexturesDispose = true;
            mainReceiver.message("init_scene", cMain.GameState.Tree_Collection, true, "");
        }
    }

    //region Daily Bonus

    private void setupDailyBonusButton() {
        // The daily bonus runs only from 8 finished levels, or earlier once FORCE_POWERUPS has
        // been set by a rewarded ad.
        boolean bForce = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS, false);
        int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);

        if (bForce || maxLevel >= 8) {

            Calendar calendar = Calendar.getInstance();
            int currentDay = (calendar != null ? calendar.get(Calendar.DAY_OF_YEAR) : 0);
            // A missing LAST_BONUS_DAY defaults to today, so the first check gives a difference of
            // 0 and grants nothing. Today is stored before comparing, so a second menu entry on
            // the same day also gives 0.
            int lastBonusDay = cPlayerData.getInteger(cPlayerData.LAST_BONUS_DAY, currentDay);
            cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, currentDay);

            // Neither field is assigned again in the shown code, so updateBonuses only pulses
            // btnPulse.
            bonusBurst = null;
            dailyDlgHelper = null;
            int dayCheck = currentDay - lastBonusDay;
            // In a new year the days of the year before are counted too.
            if (dayCheck < 0) {
                Calendar lastYear = (Calendar) calendar.clone();
                lastYear.add(Calendar.YEAR, -1);
                // For example, a last day of 365 and a current day of 2 give -363, plus 365 days
                // in the previous year, which is 2: one day was missed, so the streak restarts.
                dayCheck += lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            if (dayCheck >= 1) {
                // A missed day restarts the streak; the streak wraps after day 7.
                int nextBonusDay = cPlayerData.getInteger(cPlayerData.BONUS_DAY, 0) + 1;
                nextBonusDay = dayCheck > 1 ? 1 : nextBonusDay;
                // For example, a stored BONUS_DAY of 7 and a gap of one day give 8, which wraps to
                // 1.
                nextBonusDay = (nextBonusDay == 8 ? 1 : nextBonusDay);
                cPlayerData.setInteger(cPlayerData.BONUS_DAY, nextBonusDay);
                setupDailyDialog(nextBonusDay);
            }
        }
    }

    /**
     * Builds a seven-row dialog with a separator above each row. Only the row for dayNum is
     * enabled, relabelled "collect" and stored in btnPulse; the others are disabled and greyed. It
     * is shown here and again in finalizeCreate.
     */
    private void setupDailyDialog(int dayNum) {
        Label titleLabel = createLabel(cMain.iLauncherPtr.getString("daily_bonus"), interfaceSkin, "LevelFont", "dailyBonusHeader");
        titleLabel.setFontScale(cMain.multFontScale(1.2f));

        dailyDlg = new fswDialog("", interfaceSkin, "hint_back");

        dailyDlg.setPrefSize(820f, 700f);

        dailyDlg.setKeepWithinStage(false);
        dailyDlg.getContentTable().row();
        dailyDlg.getContentTable().add(titleLabel).top().colspan(2).padTop(-42.0f).padBottom(12f);

        fswButton selectButton;
        Group reward;

        for (int i = 0; i < 7; i++) {
            dailyDlg.getContentTable().row().maxHeight(4.0f);
            dailyDlg.getContentTable().add(new fswAtlasImage(gameAtlas.findRegion("seperator"), "seperator")).colspan(2).center();
            dailyDlg.getContentTable().row();

            // Named "btnDay" + day, which processDailyRewardPress matches to grant that day's
            // reward.
            selectButton = createButton(this, interfaceSkin, "btnDay" + (i + 1), "default", "", Align.center, cMain.iLauncherPtr.getString("day_bonus_button", i + 1), 0, 0, 1.0f, 1.0f, gameAtlas);
            selectButton.setOrigin(Align.center);
            reward = createDayBonusGroup(i + 1);

            if ((i + 1) == dayNum) {
                selectButton.setText(cMain.iLauncherPtr.getString("collect"));
                btnPulse = selectButton;
            } else {
                selectButton.setDisabled(true);
                selectButton.setColor(0.5f, 0.5f, 0.5f, 1.0f);
            }

            dailyDlg.getContentTable().add(reward).expandX().center().minWidth(200f).padLeft(20f);
            dailyDlg.getContentTable().add(selectButton).expandX().center().minWidth(180f).maxWidth(180f).maxHeight(50f).padRight(24f);
        }

        dailyDlg.getContentTable().row().maxHeight(4.0f);
        dailyDlg.getContentTable().add(new fswAtlasImage(gameAtlas.findRegion("seperator"), "seperator")).colspan(2).center();

        Label info = createLabel(cMain.iLauncherPtr.getString("daily_bonus_info"), interfaceSkin, "LevelFont", "dailyTip");
        info.setWrap(true);
        info.setFontScale(0.7f);
        info.setAlignment(Align.center);
        dailyDlg.getContentTable().row();
        dailyDlg.getContentTable().add(info).colspan(2).center().width(dailyDlg.getPrefWidth() * 0.875f);

        dailyDlg.show(dialogStage);
    }

    /**
     * Icon and count pairs are laid out at x offsets 0, 70 and 140. The amounts mirror the grants
     * in processDailyRewardPress, so changing one table means changing the other. Any other day
     * number returns an empty group.
     */
    private Group createDayBonusGroup(int day) {
        Group group = createGroup("Day " + day + "Group");

        switch (day) {
            case 1: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 1, 0, gameAtlas));
                break;
            }
            case 2: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 1, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 1, 70, gameAtlas));
                break;
            }
            case 3: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 1, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 1, 70, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_present", 1, 140, gameAtlas));
                break;
            }
            case 4: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 2, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 2, 70, gameAtlas));
                break;
            }
            case 5: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 2, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 2, 70, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_present", 1, 140, gameAtlas));
                break;
            }
            case 6: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 2, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_present", 2, 70, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_time", 2, 140, gameAtlas));
                break;
            }
            case 7: {
                group.addActor(createPowerupGroupText("powerup_icon_bomb", 3, 0, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_present", 2, 70, gameAtlas));
                group.addActor(createPowerupGroupText("powerup_icon_hammer", 3, 140, gameAtlas));
                break;
            }
        }

        return group;
    }

    //endregion

    private void setupAnimations() {
        // Skeletal animations are not created on iOS, and render and dispose check the same flag.
        bDoAnimations = !cMain.isOnIOS();

        if (bDoAnimations) {
            // Reindeer scale is 0.9 × clientHeight / 768; the snowman and tree use clientHeight /
            // 768.
            reindeer = new cAnimation("animation/reindeer_small/reindeer.scml", "DoNothingReally", 15, (cMain.clientHeight * 0.45f) / 768f * 2.0f, batch);
            snowman = new cAnimation("animation/snowman/snowman.scml", "DoNothingReally", 15, cMain.clientHeight / 768f, batch);
            snowman.setSpecialLoops("Throw1", 4);
            snowman.setSpecialLoops("Throw2", 4);
            tree1 = new cAnimation("animation/tree/tree.scml", "NewAnimation", 10, cMain.clientHeight / 768f, batch);
            // The house takes layer1's scale so that the art offsets used in render line up with
            // the backdrop.
            house1 = new cAnimation("animation/house1/house1.scml", "NewAnimation", 15, layer1[0].getScaleX(), batch);

            snowman.setCanFlip(true);
        }

        // Created on every platform; render draws it under both title animations only when they
        // run.
        underAnim = new fswAtlasImage(gameAtlas.findRegion("under_anim"), "under_anim");
        underAnim.setScale(cMain.clientHeight / 768f);
    }

    @Override
    public void showGDPR(boolean b) {
        Gdx.app.log("GDPR", "showGDPR(" + b + ") enter.");

        // Builds the dialog only when a show is requested, the skin and dialog stage exist, and no
        // consent dialog has been created yet in this scene.
        if(b && interfaceSkin != null && this.dialogStage != null && gdpr == null) {

            // Before the scene is ready, the request is buffered. Input is blocked and a 1.5 s
            // delay is set, which update counts down once the app finishes loading.
            if(!isReady()) {
                Gdx.app.log("GDPR", "Scene is not ready to ShowGDPR, buffered for later.");
                bGDPRBlock = true;
                bShowGDPRWhenReady = true;
                gdprDelay = 1.5f;
                return;
            }

            gdpr = new fswDialog("", interfaceSkin, "hint_back");
            gdpr.setPrefSize(540f, 620f);
            Label header = createLabel(cMain.iLauncherPtr.getString("updated_terms"), interfaceSkin, "LevelFont", "termsHeader");
            gdpr.getContentTable().add(header).expandY().top().padTop(40f);

            gdpr.getContentTable().row();
            Label terms = createLabel(cMain.iLauncherPtr.getString("terms_body"), interfaceSkin, "LevelFont", "quitBody");
            terms.setAlignment(Align.center); terms.setFontScale(cMain.multFontScale(0.7f));
            gdpr.getContentTable().add(terms).expandY().align(Align.center);

            gdpr.getContentTable().row();
            fswButton readTerms = fswButton.create(this, interfaceSkin, "btnReadTOS", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("read_terms"), 0, 0, 1.0f, 0.7f, gameAtlas);
            gdpr.getContentTable().add(readTerms).width(300f).height(80f).pad(10f).expandX().fillX();

            gdpr.getContentTable().row();
            fswButton readPrivacy = fswButton.create(this, interfaceSkin, "btnReadPrivacy", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("read_privacy"), 0, 0, 1.0f, 0.7f, gameAtlas);
            gdpr.getContentTable().add(readPrivacy).width(300f).height(80f).pad(10f).expandX().fillX();

            gdpr.getContentTable().row();
            fswButton btnAccept = fswButton.create(this, interfaceSkin, "btnAccept", "smallButton", "", Align.center, cMain.iLauncherPtr.getString("accept"), 0, 0, 1.0f, 0.8f, gameAtlas);
            gdpr.getContentTable().add(btnAccept).width(160f).height(60f).pad(10f).expandX().fillX().padBottom(80f);
            btnAccept.setUserObject("close");

            // Forces the table layout before showing, so the first frame draws the dialog's final
            // arrangement.
            gdpr.invalidate();
            gdpr.layout();

            Gdx.app.log("GDPR", "About to display GDPR dialog");
            gdpr.show(dialogStage);

        }
        else {
            Gdx.app.log("GDPR", "Not Showing GDPR");
        }
        Gdx.app.log("GDPR", "showGDPR() exit.");
        // Set on every path except the buffered return; update uses it to check the dialog's
        // layout about one second after showing.
        gdprDelay = 1.0f;
    }

    @Override
    public Object message(String msg, Object... data) {
        switch (msg) {
            case "mouse_click": {
                // Every button's click arrives through this message.
                buttonPressed((fswButton) data[0]);
                break;
            }
            case "COUPON_CODE": {
                // Stored because the asynchronous response uses the code as its decryption key.
                couponCode = (String) data[0];
                submitCouponCode((String)data[0]);
                // Clearing the listener lets a later tap open the prompt again.
                couponListener = null;
                break;
            }
            case "COUPON_CODE_CANCELLED": {
                couponListener = null;

                break;
            }
        }

        // The last message name is recorded in the fbInstantGames string store.
        if(msg != null)
            cMain.thisPtr.fbInstantGames.setString("cMenu.message", msg);
        else
            cMain.thisPtr.fbInstantGames.setString("cMenu.message", "Message was null");

        return null;
    }

    /**
     * Key for decrypt in the response callback; a newer submission overwrites it before an older
     * response arrives.
     */
    private String couponCode;

    private void submitCouponCode(String code) {
        // Sends the code and a random "r" value as form content on a GET request to the coupon
        // endpoint.
        Map<String, String> parameters2 = new HashMap<String, String>();
        parameters2.put("code", code);
        parameters2.put("r", String.valueOf(java.lang.Math.random() * 999999999));

        Net.HttpRequest httpGet2 = new Net.HttpRequest("GET");
        httpGet2.setUrl("http://www.studio.example/christmascrush/get.php");

        httpGet2.setContent(HttpParametersUtils.convertHttpParameters(parameters2));
        Gdx.net.sendHttpRequest(httpGet2, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Three outcomes: a fixed marker string is passed to processCoupon unchanged,
                // "ERROR" is only logged, and anything else is decrypted with the submitted code
                // first.
                String result = httpResponse.getResultAsString();
                // processCoupon changes player data, so it runs on the render thread.
                if (result.equals("API_SECRET_PLACEHOLDER")) {
                    Gdx.app.postRunnable(() -> processCoupon(result));
                } else if (result.equals("ERROR")) {
                    Gdx.app.log("event", result);
                } else {
                    String parsed = decrypt(result, couponCode);
                    Gdx.app.postRunnable(() -> processCoupon(parsed));
                }

            }

            @Override
            public void failed(Throwable t) {
                String status = "failed: " + t.getMessage();
                // Network failures and cancellations are only logged; the player sees nothing.
                Gdx.app.log("event", status);
            }

            @Override
            public void cancelled() {
                Gdx.app.log("event", "cancelled");
            }
        });
    }

    private void processCoupon(String result) {
        String[] tokens;

        // The marker reply turns on debug mode and sets every weekly ornament progress entry to 1,
        // four at a time. It then sets the week to end one minute from now and flushes.
        if (result.equals("API_SECRET_PLACEHOLDER")) {
            if(cOrnamentTaskData.thisPtr != null)
                cOrnamentTaskData.thisPtr.ornamentTaskData = null;

            cMain.bDebugMode = true;
            int[] weeklyProgress;
            weeklyProgress = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            weeklyProgress = cMain.verifyOrnamentData(weeklyProgress, "cMenu.processCoupon(...)");
            for (int i = 0; i < weeklyProgress.length; i += 4) {
                weeklyProgress[i] = 1;
                weeklyProgress[i + 1] = 1;
                weeklyProgress[i + 2] = 1;
                weeklyProgress[i + 3] = 1;
            }
            cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, weeklyProgress);
            cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + 60000, false);
            cPlayerData.flush();
        }
        else {
            // Otherwise the reply is a "key=value&..." list. Unknown keys are ignored and missing
            // keys stay 0 or false. A known key with no value or a non-numeric value throws here,
            // outside the try below.
            tokens = result.split("&");

            int hammers = 0;
            int bombs = 0;
            int crossbombs = 0;
            int presents = 0;
            int hourglasses = 0;
            int level = 0;
            String md5 = "";
            int ornament = 0;
            boolean wasAnyPurchase = false;

            for (int i = 0; i < tokens.length; i++) {
                String[] vars = tokens[i].split("=");
                switch (vars[0]) {
                    case "hammers":
                        hammers = Integer.valueOf(vars[1]);
                        break;
                    case "bombs":
                        bombs = Integer.valueOf(vars[1]);
                        break;
                    case "crossbombs":
                        crossbombs = Integer.valueOf(vars[1]);
                        break;
                    case "presents":
                        presents = Integer.valueOf(vars[1]);
                        break;
                    case "hourglasses":
                        hourglasses = Integer.valueOf(vars[1]);
                        break;
                    case "level":
                        level = Integer.valueOf(vars[1]);
                        break;
                    case "md5":
                        md5 = vars[1];
                        break;
                    case "wasAnyPurchase":
                        wasAnyPurchase = vars[1].equals("1");
                        break;
                    case "ornament":
                        ornament = Integer.valueOf(vars[1]);
                        break;
                }
            }

            try {
                // The coupon is only applied when its md5 matches the rebuilt parameter string.
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Rebuilds the signed string in a fixed key order from the parsed values, so key
                // order in the reply does not matter but values are re-serialised: "hammers=007"
                // is hashed as "hammers=7".
                byte[] hashBytes = md.digest(("hammers=" + hammers + "&" +
                        "bombs=" + bombs + "&" +
                        "crossbombs=" + crossbombs + "&" +
                        "presents=" + presents + "&" +
                        "hourglasses=" + hourglasses + "&" +
                        "level=" + level + "&" +
                        "wasAnyPurchase=" + (wasAnyPurchase == false ? "0" : "1") + "&" +
                        "ornament=" + ornament).getBytes());

                String hash = toHexString(hashBytes);
                // Nothing is granted unless the lowercase hex digest equals the md5 field.
                if (hash.toLowerCase().equals(md5)) {
                    cPlayerData.addInteger(cPlayerData.HAMMERS, hammers);
                    cPlayerData.addInteger(cPlayerData.BOMBS, bombs);
                    cPlayerData.addInteger(cPlayerData.CROSSBOMBS, crossbombs);
                    cPlayerData.addInteger(cPlayerData.PRESENTS, presents);
                    cPlayerData.addInteger(cPlayerData.HOURGLASSES, hourglasses);
                    int currentMaxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
                    if (currentMaxLevel < level) {
                        int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
                        // Stars become 3 from the current max level up to the new one. With a
                        // current level of 5 and a coupon level of 8, indices 4–7 (levels 5–8) are
                        // set. A current level of 0 starts at level 1.
                        int startingLevel = (currentMaxLevel == 0 ? 1 : currentMaxLevel);
                        for (int i = startingLevel; i <= level; i++) {
                            stars[i - 1] = 3;
                        }
                        cPlayerData.setIntArray(cPlayerData.STARS, stars);
                        cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level);
                    }
                    // A purchase flag already set to true is never cleared by a coupon.
                    if (cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE) == false) {
                        cPlayerData.setBoolean(cPlayerData.PURCHASE_MADE, wasAnyPurchase);
                    }
                    if (ornament > 0) {
                        Boolean[] ornCollected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
                        // Ornament numbers are 1-based.
                        ornCollected[ornament - 1] = true;
                        cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, ornCollected,false);
                    }
                    cPlayerData.flush();
                    cMain.bReloadMain = true;
                } else {
                    Gdx.app.log("event", "Invalid coupon signature.");
                }
            } catch (Throwable t) {
                Gdx.app.log("event", "NoSuchAlgorithm: " + t.getMessage());
            }
        }
    }

    /**
     * Lowercase hex, two digits per byte: -1 masks to 0xFF and gives "ff", while 10 gives "a" and
     * is padded to "0a".
     */
    private String toHexString(byte[] data) {
        String ret = "";
        for (int i = 0; i < data.length; i++) {
            String h = Integer.toHexString(data[i] & 0xFF);
            if (h.length() == 1) {
                h = "0" + h;
            }
            ret += h;
        }
        return ret;
    }

    // Base64-decodes the source and subtracts the key character preceding each position (wrapping to the last one).
    public String decrypt(String source, String key) {
        byte[] raw = Base64Coder.decode(source);
        String result = "";
        String k;
        char c, cIn;
        // With a 3-character key, positions 0, 1, 2 and 3 use key characters 2, 0, 1 and 2. Each
        // decoded byte is treated as 0–255, so byte 200 minus a key character of value 65 gives a
        // character of value 135.
        for (int i = 0; i < raw.length; i++) {
            int ind = (i % key.length()) - 1;
            if (ind < 0)
                ind = key.length() - 1;
            k = key.substring(ind, ind + 1);
            cIn = (char) (((char) raw[i]) & 0xFF);
            c = (char) (cIn - k.charAt(0));
            result += String.valueOf(c);
        }
        return result;
    }

    private void processDailyRewardPress(String btnName) {
        // Every button press comes through here, so any name without "btnDay" returns immediately.
        if (!btnName.contains("btnDay")) return;

        cMain.logEvent("Daily Reward: " + btnName);

        // The amounts must match the icons drawn by createDayBonusGroup.
        switch (btnName) {
            case "btnDay1":
                cPlayerData.addInteger(cPlayerData.BOMBS, 1);
                break;
            case "btnDay2":
                cPlayerData.addInteger(cPlayerData.BOMBS, 1);
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
                break;
            case "btnDay3":
                cPlayerData.addInteger(cPlayerData.BOMBS, 1);
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
                cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
                break;
            case "btnDay4":
                cPlayerData.addInteger(cPlayerData.BOMBS, 2);
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 2);
                break;
            case "btnDay5":
                cPlayerData.addInteger(cPlayerData.BOMBS, 2);
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 2);
                cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
                break;
            case "btnDay6":
                cPlayerData.addInteger(cPlayerData.BOMBS, 2);
                cPlayerData.addInteger(cPlayerData.PRESENTS, 2);
                cPlayerData.addInteger(cPlayerData.HOURGLASSES, 2);
                break;
            case "btnDay7":
                cPlayerData.addInteger(cPlayerData.BOMBS, 3);
                cPlayerData.addInteger(cPlayerData.PRESENTS, 2);
                cPlayerData.addInteger(cPlayerData.HAMMERS, 3);
                break;
        }

        fswSound.playSoundStatic("buy");
        dailyDlg.hide();
    }

    private void processEditButtons(String btnName)
    {
        // Edit buttons are named "btnEdit_N"; any other name fails the first-part check and does
        // nothing.
        String[] parts = btnName.split("_");

        if(parts[0].equals("btnEdit"))
        {
            // Set level and edit
            cEditor.level = Integer.valueOf(parts[1]);
            bPlayingSolo = true;

            mainReceiver.message("init_scene", cMain.GameState.Edit_Level, true, "");
        }
    }

    @Override
    protected void buttonPressed(fswButton source) {

        // The yes/no answers are handled before the tutorial guard below, so the quit and reward
        // dialogs respond even during the tree tutorial.
        switch(source.getName()) {
            case "btnYes": {
                // On iOS, btnYes only starts the rewarded ad and never exits. Elsewhere it starts
                // the ad while the reward offer is open, and otherwise confirms the quit and
                // exits.
                if(cMain.isOnIOS()) {
                    if(rewardDlg != null) {
                        rewardDlg.hide();
                        cMain.showRewardedAd(cMain.thisPtr);
                    }
                }
                else {
                    if (bDoingReward) {
                        rewardDlg.hide();
                        cMain.showRewardedAd(cMain.thisPtr);
                    } else {
                        Gdx.app.exit();
                    }
                }
                break;
            }
            case "btnNo": {

                // On iOS the reward dialog is hidden whenever it exists, and the quit dialog only
                // when no reward offer is open. Elsewhere exactly one of the two is closed, chosen
                // by bDoingReward.
                if (cMain.isOnIOS()) {
                    if(rewardDlg != null)
                        rewardDlg.hide();
                    if (!bDoingReward)
                        yesNoDlg.hide();
                    bDoingReward = false;
                } else {
                    if (bDoingReward) {
                        rewardDlg.hide();
                        bDoingReward = false;
                    } else {
                        yesNoDlg.hide();
                    }
                }
                break;
            }
        }

        if(bDoTreeActivation)
            return;

            switch(source.getName())
            {
                // Accepting consent lifts the input block, opts in on mobile and persists
                // NEED_CONSENT as false.
                case "btnAccept": {
                    bGDPRBlock = false;
                    gdpr.hide();
                    if(cMain.isValidMobile()) {
                        cMain.serviceTermsOptIn();
                        cPlayerData.setBoolean(cPlayerData.NEED_CONSENT, false, true);
                    }
                    break;
                }
            }
            // While consent is pending, nothing past this point runs, including the base class's
            // handling.
            if(bGDPRBlock)
                return;

        super.buttonPressed(source);

        // Each helper checks the name itself, so every press passes through all three.
        processCorruptDialog(source.getName());

        processDailyRewardPress(source.getName());

        processEditButtons(source.getName());

        switch (source.getName()) {
            case "btnShareGameFB": {
                cMain.iLauncherPtr.share("game", true);
                break;
            }
            case "btnCloseSnowGlobeHelp": {
                snowGlobeHelpDlg.hide();
                break;
            }
            case "btnCollectSnowGlobeReward": {
                collectSnowGlobeRewards();
                break;
            }
            case "btnDaily": {
                if (dailyDlg != null) {
                    dailyDlg.show(dialogStage);
                }
                break;
            }
            case "btnOKDaily": {
                if (dailyDlgHelper != null)
                    dailyDlgHelper.hide();
                break;
            }
            case "btnReadTOS": {
                Gdx.net.openURI("https://www.publisher.example/tos.php");
                break;
            }
            case "btnReadPrivacy": {
                Gdx.net.openURI("https://www.publisher.example/pp.php");
                break;
            }
            case "btnCloseAllComplete": {
                allCompleteDlg.hide();
                break;
            }
            // The level number is read back from the button's text, so the label must stay the
            // plain number; presses during a scene transition are dropped.
            case "btnPlay": {
                if (cMain.thisPtr.isTransitioning())
                    return;
                cGame.level = Integer.valueOf(source.getText().toString());
                bPlayingSolo = true;

                mainReceiver.message("init_scene", cMain.GameState.Game, true, "");
                break;
            }
            case "btnPlayGroup": {
                bPlayingSolo = false;
                mainReceiver.message("invite_friend", false);
                break;
            }
            case "btnPlaySolo": {
                if (cMain.thisPtr.isTransitioning())
                    return;

                bPlayingSolo = true;
                mainReceiver.message("init_scene", cMain.GameState.Game, true, "");
                break;
            }
            case "btnScores": {
                mainReceiver.message("get_scores", bPlayingSolo);
                break;
            }
            case "btnInvite": {
                mainReceiver.message("invite_friend");
                break;
            }
            case "btnChallenge": {
                mainReceiver.message("challenge_friends");
                break;
            }
            case "btnMusicToggle": {
                // Each toggle flips the stored value, swaps the icon, persists the new value and
                // applies the volume at once.
                boolean enabled = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
                source.getButtonImage().init(gameAtlas, enabled ? "music_on" : "music_off");
                cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED, enabled, true);
                fswSound.updateMusicVolumeStatic(enabled ? 1.0f : 0.0f);

                break;
            }
            case "btnSfxToggle": {
                boolean enabled = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
                source.getButtonImage().init(gameAtlas, enabled ? "sfx_on" : "sfx_off");
                cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, enabled, true);
                fswSound.sfxVolumeMult = enabled ? 1.0f : 0.0f;

                break;
            }
            case "btnShop": {
                storeDlg.show(dialogStage);

                break;
            }
            case "btnRewardedAd": {

                // Ad readiness is checked again at press time, since the button's visibility was
                // decided only at scene creation.
                if(cMain.isValidMobile() && cMain.isRewardedAdReady()) {
                    rewardDlg.show(dialogStage);
                    bDoingReward = true;
                }
                break;
            }
        }
    }

    private void processCorruptDialog(String btnName) {

        // Hides the data-repair dialog, which exists only when the integrity check failed.
        if(btnName.equals("btnDoneCorruptData")) {
            corruptDlg.hide();
            return;
        }

        // "btnAddHammer" reduces to "Hammer" with step +1, and "btnSubHammer" reduces to "Hammer"
        // with step -1. Names without either prefix pass through unchanged and match no case.
        String shortName = btnName.replace("btnAdd", "");
        int step = 1;

        if(btnName.contains("btnSub")) {
            shortName = btnName.replace("btnSub","");
            step = -1;
        }

        // Each case changes the stored value by one, with no lower bound here, then refreshes the
        // value label built by newCorruptDialogEntry.
        switch(shortName) {
            case "Hammer": {
                cPlayerData.addInteger(cPlayerData.HAMMERS, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.HAMMERS)));
                break;
            }
            case "Bomb": {
                cPlayerData.addInteger(cPlayerData.BOMBS, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.BOMBS)));
                break;
            }
            case "CrossBomb": {
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.CROSSBOMBS)));
                break;
            }
            case "Present": {
                cPlayerData.addInteger(cPlayerData.PRESENTS, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.PRESENTS)));
                break;
            }
            case "HourGlass": {
                cPlayerData.addInteger(cPlayerData.HOURGLASSES, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.HOURGLASSES)));
                break;
            }
            case "MaxLevel": {
                cPlayerData.addInteger(cPlayerData.MAX_DONE_LEVEL, step);
                Label label = findCreatedObject(shortName + "_corrupt");
                if(label != null)
                    label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)));
                break;
            }
        }
    }

    @Override
    public void render() {

        // The back key closes the reward dialog if it is open, otherwise the quit dialog; if
        // neither is open, it opens the quit dialog.
        if (cMain.thisPtr.wasBackPressed()) {
            bDoingReward = false;

            if(rewardDlg.hasParent())
                rewardDlg.hide();
            else
            if(yesNoDlg.hasParent())
                yesNoDlg.hide();
            else {
                setYesNoText(cMain.iLauncherPtr.getString("quit_header"), cMain.iLauncherPtr.getString("quit_body"), 1.0f);
                yesNoDlg.show(dialogStage);
            }
        }


        if (bNeedToStartMusic) {
            bNeedToStartMusic = !cMain.playMusic("MusicMenu", 0.5f);
            if(PurchaseSystem.getManager() != null) {
                if(PurchaseSystem.getManager().storeName().equals("Amazon")) {
                    fswSound.doAmazonSoundFix("Match1", 0.01f);
                }
            }
        }

        spawnSnow(Gdx.graphics.getRawDeltaTime());

        // Level buttons are hidden once their left edge is more than 1.5 widths off the left side
        // or past the right edge, which cuts work for the off-screen buttons.
        for (int i = 0; i < btnLevels.size; i++) {
            fswButton btn = btnLevels.get(i);
            float btnX = btn.getX() + buttonsView.getX();

            btn.setVisible((btnX > -btn.getDisplayWidth() * 1.5f && btnX < cMain.clientWidth));
        }

        // The fling is doubled into the velocity. moveX records this frame's movement, which also
        // drives the parallax layers.
        speedX += (fswGestureListener.thisPtr.getRawFling().x * 2.0f);
        scrollX += speedX * Gdx.graphics.getRawDeltaTime();
        float moveX = speedX * Gdx.graphics.getRawDeltaTime();

        // Dragging stops momentum. Otherwise the 0.95 decay is per frame, so at 60 fps about 5% of
        // the speed remains after one second.
        if (mouse.getDragDistance().x != 0) {
            speedX = 0;
        } else {
            speedX *= 0.95;
        }

        // Hitting either limit snaps the scroll to it and reverses the velocity at 10%, which
        // gives a small bounce.
        if (scrollX > (cMain.clientWidth / 2)) {
            scrollX = (cMain.clientWidth / 2);
            speedX *= -0.1f;
        }

        if (scrollX < -maxScrollX) {
            scrollX = -maxScrollX;
            speedX *= -0.1f;
        }

        // The drag is added after the clamp, so a drag past a limit is only pulled back on the
        // next frame.
        scrollX += mouse.getDragDistance().x;
        moveX += mouse.getDragDistance().x;
        mouse.clearDragDistance();

        buttonsView.setPosition(scrollX, 0);

        background.render(batch);

        // For example, moveX = 100 moves the near layer 40 pixels, the middle layer 10 and the
        // mountains 4.
        scrollBackImage(layer1[0], layer1[1], layer1[2], moveX, 0.4f);
        scrollBackImage(layer2[0], layer2[1], layer2[2], moveX, 0.1f);
        scrollBackImage(layer3[0], layer3[1], layer3[2], moveX, 0.04f);

        // Back-to-front order: mountains, small snow, middle layer, medium snow, title burst, near
        // layer with its animations, then large snow. Flake size thus matches depth.
        for (int i = 0; i < 3; i++) {
            layer3[i].render(batch);
        }
        snowView1.render();
        for (int i = 0; i < 3; i++)
            layer2[i].render(batch);

        snowView2.render();

        burst.setRotation(titleRad);
        burst.render(batch);

        for (int i = 0; i < 3; i++) {
            layer1[i].render(batch);
            if (bDoAnimations) {
                // The house and the two trees are placed at fixed offsets in the layer art's
                // unscaled pixels, converted by the layer's scale, and are drawn once per layer
                // copy when on screen.
                house1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 1526.0f, layer1[i].getY() + layer1[i].getScaleY() * 246f);
                if(isVisible(house1))
                    house1.draw();
                tree1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 611.0f, layer1[i].getY() + layer1[i].getScaleY() * 112.0f);
                if(isVisible(tree1))
                    tree1.draw();
                tree1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 1951.0f, layer1[i].getY() + layer1[i].getScaleY() * 142.0f);
                if(isVisible(tree1))
                    tree1.draw();
            }
        }

        snowView3.render();

            // The batch is ended so lowerStage can draw with its own batch handling, then begun
            // again.
            batch.end();

            lowerStage.draw();

        batch.begin();

        if (imgHighlight != null) {
            // The stored user object is the index of the next playable level in btnLevels.
            int id = Integer.valueOf((String) imgHighlight.getUserObject());
            fswButton button = btnLevels.get(id);

            // With burst at scale 2 this gives clientHeight / 768. The glow turns the other way,
            // 1.25 times as fast as the title burst.
            buttonBurst.setScale( (burst.getScaleX() / 2f) * cMain.clientHeight / 768f);
            buttonBurst.setRotation(-burst.getRotation() * 1.25f);
            buttonBurst.setPosition(button.getX() + buttonsView.getX() + button.getWidth() / 2f - buttonBurst.getWidth() / 2f, button.getY() + buttonsView.getY() + button.getHeight() / 2f - buttonBurst.getHeight() / 2f);
            buttonBurst.draw(batch, 1.0f);
        }

        updateBonuses(Gdx.graphics.getRawDeltaTime());

        updateSnowGlobe(Gdx.graphics.getRawDeltaTime());

        tree.update(Gdx.graphics.getRawDeltaTime());

        // The batch is ended again so buttonStage can draw, then reopened for the sprites drawn
        // over the buttons.
        batch.end();

        buttonStage.update(0.0f);
        buttonStage.draw();

        batch.begin();

        if (cMain.bInappSpecial) {
            if (imgSale != null) {
                imgSale.draw(batch, 1);
                // The sale tag swings ±4 pixels around its base x at 6 radians per second.
                saleRad += 6.0f * Gdx.graphics.getRawDeltaTime();
                imgSale.setPosition(saleBaseX + (float) (Math.cos(saleRad) * 4.0f), saleBaseY);
            }
        }

        if (imgHighlight != null) {
            buttonRad += 3.0f * Gdx.graphics.getRawDeltaTime();
            int id = Integer.valueOf((String) imgHighlight.getUserObject());
            fswButton button = btnLevels.get(id);

            // The next-level button pulses around its base scale of 0.7 × clientHeight / 768, by
            // ±0.025.
            button.setScale(cMain.clientHeight * 0.7f / 768.0f + (float) -Math.cos(buttonRad) * 0.025f);

            imgHighlight.setRotation((float) Math.cos(titleRad * 0.65f) * 3.0f);
            imgHighlight.setPosition(button.getX() + buttonsView.getX() - 11f * cMain.clientHeight / 768.0f, button.getY() + buttonsView.getY() - 6f * cMain.clientHeight / 768.0f);
            imgHighlight.setScale(cMain.clientHeight / 768.0f + (float) Math.cos(buttonRad) * 0.05f);
            imgHighlight.draw(batch, 1);
        }

        if (imgTree != null) {
            imgTreeRads += Gdx.graphics.getDeltaTime() * 8.0f;
            imgTree.setX( (float) ( imgTreeXStart + (Math.cos( imgTreeRads ) * 14.0f * cMain.heightScale )) );
        }

        title.render(batch);

        if (bDoAnimations) {
            // Both animations are anchored to the title's starting bounds. One under-animation
            // image is moved and drawn twice, once under each figure.
            reindeer.setPosition(titleStartBounds.x + 4.0f, titleStartBounds.y + title.getScaleX() * 70.0f);
            underAnim.setPosition(reindeer.getX() - underAnim.getDisplayWidth() / 2f + 2f, reindeer.getY() - cMain.clientHeight * 118f / 768f);
            reindeer.draw();
            underAnim.render(batch);
            snowman.setPosition(titleStartBounds.x + title.getWidth() * baseTitleScale, titleStartBounds.y + title.getScaleX() * 70.0f);
            underAnim.setPosition(titleStartBounds.x + title.getWidth() * baseTitleScale - underAnim.getDisplayWidth() / 2f + 2f, snowman.getY() - cMain.clientHeight * 128f / 768f);
            snowman.draw();
            underAnim.render(batch);
        }


        // Keeps the version label above anything later added to lowerStage.
        if(versionLabel != null)
            versionLabel.toFront();

        mouse.processMouse();
    }

    private void updateBonuses(float delta) {
        if(btnPulse != null) {
            // The pulse phase comes from buttonBurst's rotation, which render derives from the
            // title burst, so the collect button pulses in step with the rotating glows.
            float rad = buttonBurst.getRotationAsRads() * 50f;
            btnPulse.setScale( 1.0f + (float)Math.cos(rad)*0.05f, 1.0f + (float)Math.sin(rad)*0.05f );
        }

        // This block runs only when bonusBurst is set. It also uses btnDaily, so both must be
        // assigned together.
        if(bonusBurst != null) {
            bonusBurst.rotateBy(5f * delta);
            bonusBurst.render(batch);
            float baseScale = cMain.clientHeight / 768.0f;

            float rad = bonusBurst.getRotationAsRads() * 50f;
            btnDaily.setScale( baseScale + (float)Math.cos(rad)*0.05f, baseScale + (float)Math.sin(rad)*0.05f );
        }
    }

    /**
     * Treats the animation's x as its centre and checks only horizontal overlap with the screen.
     * For example, with a width of 200, x = -99 counts as visible and x = -101 does not.
     */
    private boolean isVisible(cAnimation animation) {
        com.brashmonkey.spriter.Rectangle rect;
        rect = animation.getBounds();
        float w = (rect.right - rect.left);

        if(animation.getX() + w / 2f < 0.0f)
            return false;
        if(animation.getX() - w / 2f > cMain.clientWidth)
            return false;

        return true;
    }

    /**
     * Moves the main copy, wraps it by one display width when it leaves either side, then places
     * the other two copies on either side overlapping by 2 pixels. For example, with width 1024,
     * an x of 1030 wraps to 6.
     */
    private void scrollBackImage(fswAtlasImage layer, fswAtlasImage rightImage, fswAtlasImage leftImage, float speed, float scale) {
        layer.setX(layer.getX() + speed * scale);
        if (layer.getX() >= cMain.clientWidth)
            layer.setX(layer.getX() - layer.getDisplayWidth());
        if (layer.getX() + layer.getDisplayWidth() <= 0)
            layer.setX(layer.getX() + layer.getDisplayWidth());

        rightImage.setX(layer.getX() + layer.getDisplayWidth() - 2);
        leftImage.setX(layer.getX() - layer.getDisplayWidth() + 2);
    }

    @Override
    public void onRewardGranted(int reward) {
        cMain.logEvent("rewarded_video_complete_menu_screen_powerups");

        cMain.logEvent("rewarded_video_complete");
        // One bomb, one cross bomb and one present, matching the x1 rows in the offer dialog.
        cPlayerData.addInteger(cPlayerData.BOMBS, 1);
        cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
        cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
        fswSound.playSoundStatic("buy");
        // Persisting FORCE_POWERUPS lets setupDailyBonusButton grant daily bonuses on later
        // entries even below level 8.
        cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);
        bDoingReward = false;
    }

    @Override
    public void onRewardDeclined() {
        bDoingReward = false;
    }

    @Override
    public void onRewardUnavailable() {
        bDoingReward = false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if(activeImages != null) {
            for (int i = 0; i < activeImages.size; i++) {

                fswAtlasImage image = activeImages.get(i);

                image.update(delta);

                // A finished image has its user object cleared and goes back to the pool. The
                // index is stepped back because removeIndex shifts the next image into this slot.
                if (image.isDone(this.tweener)) {
                    image.setUserObject(null);
                    imagePool.free(image);
                    activeImages.removeIndex(i);
                    i--;
                }
            }
        }

        // The title's x and y scales wobble by ±0.0175 at slightly different rates, so the pulse
        // is not uniform.
        titleRad += 3f * delta;
        title.setScaleX(baseTitleScale + ((float)Math.cos(titleRad)*0.0175f));
        title.setScaleY(baseTitleScale + ((float)Math.cos(titleRad*1.2f)*0.0175f));

        // A tap in the small area at the top centre opens the coupon prompt.
        if(mouse.didTap()) {
            // The tap zone is 40 pixels wide around the horizontal centre and covers the top 75
            // pixels of the screen.
            if(mouse.position.x >= cMain.clientWidth/2 - 20 && mouse.position.x <= cMain.clientWidth/2 + 20) {
                if(mouse.position.y > cMain.clientHeight-75) {
                    if(couponListener == null) {
                        enterCouponCode();
                        tapCountTime = 0f;
                    }
                }
            }
        }

        if(gdprDelay > 0) {
            // Once the consent dialog is on screen and not buffered, this checks its content
            // positions every 2 s. Any child outside 0–10000 in x triggers a re-layout.
            if(gdpr != null && gdpr.hasParent() && !bShowGDPRWhenReady) {
                gdprDelay -= delta;
                if (gdprDelay <= 0.0f) {
                    SnapshotArray<Actor> actors = gdpr.getContentTable().getChildren();

                    boolean found = false;
                    for (int i = 0; i < actors.size; i++) {
                        if (actors.get(i).getX() > 10000.0f || actors.get(i).getX() < 0.0f)
                            found = true;

                        Gdx.app.log("GDPR", actors.get(i).getX() + "," + actors.get(i).getY());
                        Gdx.app.log("GDPR", actors.get(i).getName());
                    }
                    if (found) {
                        Gdx.app.log("GDPR", "GDPR box is messed up, fixing.");
                        gdpr.invalidate();
                        gdpr.layout();
                    }

                    gdprDelay = 2.0f;
                }
            }
        }

        // A buffered consent request waits for loading to finish, then counts down and calls
        // showGDPR again, which now builds the dialog.
        if(bShowGDPRWhenReady && !cMain.thisPtr.isLoading() && gdprDelay > 0.0f)
            gdprDelay -= delta;

        if(bShowGDPRWhenReady && !cMain.thisPtr.isLoading() && gdprDelay <= 0.0f) {
            showGDPR(true);
            bShowGDPRWhenReady = false;
        }
    }

    private void enterCouponCode() {
        // Opens the platform text prompt with this scene as the listener's receiver; message
        // clears couponListener when the prompt returns a code or is cancelled.
        if(couponListener == null) {
            couponListener = new cTextInput(this);
            Gdx.input.getTextInput(couponListener, "Enter Coupon Code", "", "");
        }
    }

    private void spawnSnow(float delta) {
        if(cMain.isOnIOS())
            return;

        // The time step is capped at 0.02 s, so at most 0.4 flakes are owed per frame. At 60 fps,
        // 0.0167 × 20 ≈ 0.33 per frame gives one flake every third frame.
        if (delta > 0.02f) {
            delta = 0.02f;
        }

        snowCount += delta * 20.0f;
        while (snowCount >= 1) {
            float scale = (float) (Math.random() * 0.5f + 0.1f);
            fswAtlasImage snow;

            // Scales 0.1–0.2 go to the rear view, 0.2–0.4 to the middle and 0.4–0.6 to the front,
            // so each flake is drawn at the depth that matches its size.
            if (scale < 0.2f)
                snow = obtainPooledImage("snow", snowView1);
            else if (scale < 0.4)
                snow = obtainPooledImage("snow", snowView2);
            else
                snow = obtainPooledImage("snow", snowView3);

            // Flakes start just above the top edge at a random x across the game width.
            snow.setPosition((float) (Math.random() * cMain.gameWidth), cMain.clientHeight + snow.getDisplayHeight());
            snow.setScale(scale);

            snow.particle.initGravity(-70);
            // The launch angle is drawn between -0.1π and -0.9π radians, with a magnitude of
            // 20–60; the spin is 20–80 in a random direction.
            snow.particle.applyImpulse(-(Math.random() * (Math.PI * 0.8f) + Math.PI * 0.1f), Math.random() * 40f + 20f);
            snow.particle.initRotation((Math.random() * 60f + 20f) * (Math.random() < 0.5f ? -1 : 1), 0);
            snow.particle.start(10, 0);
            snow.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
            snow.setAlpha(0.9f);
            snow.setUserObject("snow");
            snowCount -= 1;
        }
    }

    /**
     * Each image is recorded both in activeImages, so update can free it when done, and in the
     * render view that draws it.
     */
    private fswAtlasImage obtainPooledImage(String regionName, fswRenderView view) {
        fswAtlasImage snow;
        snow = imagePool.obtain();
        snow.init(gameAtlas, regionName);
        snow.setAlign(Align.center);
        snow.setOrigin(Align.center);
        activeImages.add(snow);
        view.add(snow);
        return snow;
    }

    @Override
    public void dispose() {
        // The base class is disposed first; then tree taps are disabled before any actor is
        // released.
        super.dispose();
        bDisposing = true;

        if (versionLabel != null) {
            versionLabel.clear();
            versionLabel.remove();
            versionLabel = null;
        }

        if(tree != null) {
            tree.destroy();
            tree = null;
        }

        if (rewardDlg != null) {
            rewardDlg.clear();
            rewardDlg.remove();
            rewardDlg = null;
        }

        // The stage is removed from the input multiplexer before it is disposed, so no input
        // reaches a disposed stage.
        if (input != null)
            input.removeProcessor(buttonStage);

        if (buttonStage != null) {
            buttonStage.clear();
            buttonStage.dispose();
        }

        buttonStage = null;

        if(buttonsView != null) {
            buttonsView.clearChildren();
        }

        buttonsView = null;

        background = null;

        // The menu atlas is unloaded unless treePressed asked to keep it for the collection scene.
        // The request is consumed here either way.
        if(!bSkipMenuTexturesDispose) {
            if (cMain.thisPtr != null) {
                if (cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt")) {
                    menu_textures_debug_string += "In cMenu.dispose unloading menu_textures.txt\n";
                    cMain.thisPtr.getAssetManager().unload("menu/menu_textures.txt");
                }
            }
        }
        bSkipMenuTexturesDispose = false;
        gameAtlas = null;

        if (gdpr != null) {
            gdpr.clear();
            gdpr.remove();
            gdpr = null;
        }

        if (allCompleteDlg != null) {
            allCompleteDlg.clear();
            allCompleteDlg.remove();
            allCompleteDlg = null;
        }

        if (btnLevels != null) {
            for (int i = 0; i < btnLevels.size; i++) {
                btnLevels.get(i).clear();
                btnLevels.get(i).remove();
            }

            btnLevels.clear();
            btnLevels = null;
        }

        // Animations are only disposed when setupAnimations created them; house1 is released
        // separately at the end.
        if(bDoAnimations)
        {
            if(reindeer != null)
                reindeer.dispose();
            reindeer = null;
            if(snowman != null)
                snowman.dispose();
            snowman = null;
            if(tree1 != null)
                tree1.dispose();
            tree1 = null;
        }

        if(btnDaily != null) {
            btnDaily.clear();
            btnDaily = null;
        }

        if(bonusBurst != null) {
            bonusBurst.clear();
            bonusBurst = null;
        }

        if (dailyDlgHelper != null) {
            dailyDlgHelper.clear();
            dailyDlgHelper.remove();
            dailyDlgHelper = null;
        }

        if (dailyDlg != null) {
            dailyDlg.clear();
            dailyDlg.remove();
            dailyDlg = null;
        }

        if(corruptDlg != null) {
            corruptDlg.clear();
            corruptDlg.remove();
            corruptDlg = null;
        }

        if (imgSale != null) {
            imgSale.clear();
            imgSale.remove();
            imgSale = null;
        }

        if(bDoAnimations) {
            if(house1 != null)
                house1.dispose();
            house1 = null;
        }
    }

}
