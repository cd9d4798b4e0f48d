/*
 * Base class for the game's scenes. It registers its own lower stage with the shared input
 * multiplexer, keeps a mouse tracker and tweener, and draws on a shared dialog stage that all
 * scenes use. On top of that it builds four features: an animated snow globe that fills over time
 * and opens a help or a reward dialog when pressed; a weekly ornament task carousel driven by a
 * stored week end time; a six-tab in-app store; and a purchase-result dialog. Most widgets are
 * made through the create* helpers, which record them in createdList so they can be found by name
 * and torn down in dispose. Subclasses set name and the atlases, then call continueCreate before
 * setupInterface, because the globe's click listener is made there.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.brashmonkey.spriter.Point;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswHeaderButton;
import fsw.gfx.fswStage;
import fsw.input.fswMouse;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.tween.fswTweener;

import java.util.concurrent.TimeUnit;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.entity.cOTaskGroup;

public class cScene extends InputAdapter{
    /**
     * Multiplexer shared with the rest of the app; the constructor adds lowerStage to it and
     * dispose takes it out again.
     */
    protected InputMultiplexer input;
    protected ifswMessageReceiver mainReceiver;
    protected Skin interfaceSkin;
    /**
     * Not owned by this scene: dispose clears it and drops the reference, so every actor any scene
     * placed on it is removed.
     */
    protected fswStage dialogStage; //stage used for all dialogs (regardless of scene), debug uses this also.

    /**
     * Countdown label drawn centred on the empty globe; its text is refreshed every frame in
     * updateSnowGlobe.
     */
    protected Label globeTime;
    protected fswAtlasImage snowGlobe;
    protected fswAtlasImage snowGlobeEmpty;
    protected fswDialog snowGlobeHelpDlg;
    /**
     * Resting position of the globe; updateSnowGlobe adds the bobbing and shaking offsets to it
     * each frame and never changes it.
     */
    protected Point globePos;
    /**
     * Phase accumulator for the idle bobbing motion, advanced by 1.25 per second of dt.
     */
    protected float globeRad;
    /**
     * Opacity of both globe images, 0 to 1; only the cEditor path with canShowGlobe false fades it
     * gradually.
     */
    private float globeFade = 0.0f;
    protected fswDialog snowGlobeRewardDlg;
    /**
     * Seconds until the next shake of a full globe; when it counts down to zero or below, a new
     * shake starts.
     */
    private float shakeRewardDelay = 0.0f;
    /**
     * Remaining phase of the current shake, starting at 10π and falling to zero; shakeAmplitudeMax
     * keeps the starting value so the offset can be scaled down linearly.
     */
    private float shakeAmplitude=0.0f;
    private float shakeAmplitudeMax=0.0f;

    /**
     * Compared against scene names such as "cMenu", "cGame" and "cEditor" to choose layout and
     * globe behaviour, so a subclass must set it before the setup methods run.
     */
    protected String name="notSet";

    /**
     * Static handle to the most recently constructed scene; the globe click listener calls through
     * it rather than through the scene that built the listener.
     */
    public static cScene thisPtr = null;
    public static boolean bSkipMenuTexturesDispose = false;

    protected fswAtlasImage ornamentCurrent;
    protected fswAtlasImage ornamentNext;
    /**
     * Set to 52 in continueCreate, matching the week cap used in setupTasks and
     * nextWeekProgressionCheck.
     */
    protected int maxOrnaments;
    protected fswDialog nextOrnDlg;
    protected Cell inappCell;
    /**
     * Four task cards, one per task category, laid out side by side in setupTasks.
     */
    protected cOTaskGroup taskGroups[];
    /**
     * Image region names for task category 1; updateTaskInfo picks one with (ornamentIndex-1)
     * modulo the length of its matching text array.
     */
    protected String c1Linkage[];
    protected String c2Linkage[];
    protected String c3Linkage[];
    protected String c4Linkage[];
    /**
     * Index of the task card shown centred and opaque; always kept in 0..3.
     */
    protected int taskIndex;
    /**
     * One-based ornament number, so ornament n uses task data slots (n-1)*4 to (n-1)*4+3.
     */
    protected int ornamentIndex;
    protected int prevOrnamentIndex;
    protected Label timeLabel;
    protected Label titleLabel;
    protected Label weekLabel;
    protected fswAtlasImage tgHelp[];
    protected TextureAtlas storeAtlas;
    protected fswDialog storeDlg;
    protected fswDialog resultDlg;
    protected TextureAtlas ornamentAtlas1;
    protected TextureAtlas ornamentAtlas2;
    /**
     * Purchase amount tag set by processInappPurchases and appended to the analytics event name
     * when purchaseResult reports success.
     */
    protected String spendString = "";

    /**
     * Looks the region up only in ornamentAtlas1 and returns ornamentAtlas2 otherwise without
     * checking it, so a name found in neither atlas still yields ornamentAtlas2. Both atlases must
     * be assigned before the first call.
     */
    public TextureAtlas findAtlasForOrnament(String name)
    {
        if(ornamentAtlas1.findRegion(name)!=null){
            return ornamentAtlas1;
        }

        return ornamentAtlas2;
    }


    protected boolean bReady;
    protected fswGameBatch batch;
    protected fswMouse mouse;
    protected fswTweener tweener;

    /**
     * Separate stage with a fixed clientWidth by clientHeight FitViewport, so the filled globe can
     * be drawn alone between clipBegin and clipEnd.
     */
    private fswStage globeStage;            //to properly cut the image with clipbegin/clipend
    protected ClickListener buttonListener; //for button presses

    /**
     * Registry filled by the create* helpers; findCreatedObject searches it and dispose clears and
     * removes every entry.
     */
    protected Array<Object> createdList;
    /**
     * Makes this instance the static thisPtr, creates the lower stage and registers it for input,
     * and creates the globe stage; widgets and dialogs are built later, in continueCreate and the
     * setup methods.
     */
    public cScene(fswStage dialogStage, fswGameBatch batch, Skin skin, ifswMessageReceiver receiver, InputMultiplexer input){
        spendString = "";
        thisPtr = this;
        bReady = false;

        this.input = input;
        this.mainReceiver = receiver;
        this.interfaceSkin = skin;
        this.dialogStage = dialogStage;
        // ScreenViewport keeps the main interface at one world unit per pixel, while globeStage
        // uses the fixed client size.
        lowerStage = new fswStage(new ScreenViewport());

        // Registered here and removed in dispose; if it were not registered, actors on lowerStage
        // would receive no touch events.
        this.input.addProcessor(lowerStage);
        this.batch = batch;

        mouse = new fswMouse(true);

        tweener = new fswTweener();

        //this keeps the actual snow globe visually in the right position
        globeStage = new fswStage(new FitViewport(cMain.clientWidth,cMain.clientHeight));

        createdList = new Array<>();


    }

    /**
     * Empty hook for subclasses.
     */
    public void create(){

    }

    /**
     * Second construction phase: it makes the globe click listener and the next-ornament dialog.
     * It must run before setupInterface, because setupSnowGlobe attaches buttonListener to the
     * empty globe image.
     */
    public void continueCreate(){
        // Records the scene state through cMain's string setter.
        cMain.thisPtr.fbInstantGames.setString("scene_state","continueCreate");
        // When this debug flag is on, a warning label is placed at the origin of the shared dialog
        // stage so the build is visibly marked.
        if(cMain.bDisableAppsFlyer){
            debugText = new Label("DO NOT RELEASE cMain.bDisableAppsFlyer is set to TRUE, set to FALSE before releasing.",interfaceSkin);
            debugText.setPosition(0,0);
            dialogStage.addActor(debugText);
        }

        //for handling globe press
        buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                cScene.thisPtr.snowGlobePressed();
            }
        };

        // Ornaments start at number 1, and updateTaskInfo uses ornamentIndex-1 for every array
        // index.
        ornamentIndex = 1;
        maxOrnaments = 52;

        // Builds the static ornament collections before any task data lookup runs.
        cOrnamentTaskData.setupOrnamentCollections();

        //next ornament dialog
        nextOrnDlg = new fswDialog("",interfaceSkin,"hint_back");

        // With keep-within-stage off, the dialog may be positioned partly outside the stage
        // bounds.
        nextOrnDlg.setPrefSize(540,365);
        nextOrnDlg.setKeepWithinStage(false);

        nextOrnDlg.getContentTable().row();
        // Named "nextOrnHeader" so the label is recorded in createdList for lookup.
        Label nextOrnText = createLabel(cMain.iLauncherPtr.getString("christmas_ornaments"), interfaceSkin,"LevelFont","nextOrnHeader");
        nextOrnDlg.getContentTable().add(nextOrnText).expandY().top().padTop(40);

        // Named "nextOrnBody"; update() finds it by this name each frame while the dialog is shown
        // and rewrites the countdown, so the name must not change.
        Label nextOrnBody = createLabel(cMain.iLauncherPtr.getString("next_ornament_time",getOrnamentTimeLeftString()), interfaceSkin,"LevelFont","nextOrnBody");
        nextOrnBody.setAlignment(Align.center);
        nextOrnBody.setWrap(true);
        nextOrnDlg.getContentTable().row();
        // Wrapped text is limited to 80% of the dialog's preferred width, which is 432 of 540.
        nextOrnDlg.getContentTable().add(nextOrnBody).expandY().align(Align.center).width(nextOrnDlg.getPrefWidth()*0.8f);

        // Receiver for the OK button: it ignores the message content and hides the dialog on any
        // message.
        ifswMessageReceiver rec = new ifswMessageReceiver() {
            @Override
            public Object message(String message, Object... data) {
                nextOrnDlg.hide();
                return null;
            }
        };

        //close button
        nextOrnDlg.getContentTable().row();
        // Uses storeAtlas as the subclass left it at this point, since setupInterface has not run
        // yet.
        fswButton button = createButton(rec,interfaceSkin,"btnCloseOrnDlg","default","",Align.center,cMain.iLauncherPtr.getString("ok"),0,0,1.0f,0.8f,storeAtlas);
        // Tags the button with a user object of "close"; the receiver above does not read it.
        button.setUserObject("close");
        nextOrnDlg.getContentTable().add(button).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);


    }

    /**
     * Simple accessor; dispose sets batch to null, so it returns null afterwards.
     */
    public fswGameBatch getBatch() {
        return batch;
    }

    /**
     * Empty per-frame draw hook for subclasses.
     */
    public void render(){

    }

    /**
     * Empty hook for subclasses, for the last step of construction.
     */
    public void finalizeCreate(){

    }

    private Label debugText;
    /**
     * Stage for the main game interface, created in the constructor and disposed in dispose.
     */
    protected fswStage lowerStage; //for main game interface stuff

    /**
     * Builds the four ornament task cards, lays them out as a horizontal strip, and centres the
     * card chosen from the saved progress for the current week. It needs ornamentAtlas1,
     * interfaceSkin and iLauncherPtr to be ready, and it ends with a week rollover check.
     */
    public void setupTasks(){

        // Array lengths must match the text arrays in updateTaskInfo (6, 3, 1 and 2), because both
        // are indexed with the same modulo.
        c1Linkage = new String[]{ //destroy real
                "block0",
                "block1",
                "block2",
                "block3",
                "block4",
                "block5"
        };
        c2Linkage = new String[]{ //form powerups
                "powerup1","powerup2","powerup3"
        };

        c3Linkage = new String[]{ //win levels
                "task_win"
        };

        c4Linkage = new String[]{ //break something else
                "chain2",
                "chocolate1"
        };

        // Fixed at four categories; every loop below runs over indexes 0 to 3.
        taskGroups = new cOTaskGroup[4];
        tgHelp = new fswAtlasImage[4];

        if(cOrnamentTaskData.thisPtr != null){
            // The return value is discarded here.
            cOrnamentTaskData.thisPtr.getMinLevelRequired(ornamentIndex);
        }

        // Cards start with each category's first image and a fixed English body; updateTaskInfo
        // replaces the body when task data exists.
        taskGroups[0] = new cOTaskGroup(ornamentAtlas1,interfaceSkin,c1Linkage[0],cMain.iLauncherPtr.getString("task_header",1),"Clear 50 Blue Bows\n\nSwipe To Left","simple",true);
        taskGroups[1] = new cOTaskGroup(ornamentAtlas1,interfaceSkin,c2Linkage[0],cMain.iLauncherPtr.getString("task_header",2),"Create 4 Powerups in Grid\n\nSwipe Left or Right","simple",true);
        taskGroups[2] = new cOTaskGroup(ornamentAtlas1,interfaceSkin,c3Linkage[0],cMain.iLauncherPtr.getString("task_header",3),"Complete 4 levels without losing\n\nSwipe Left or Right","simple",true);
        taskGroups[3] = new cOTaskGroup(ornamentAtlas1,interfaceSkin,c4Linkage[0],cMain.iLauncherPtr.getString("task_header",4),"Break 50 Chains\n\nSwipe To Right","simple",true);

        // First layout pass: each card is offset by c times 384 scaled units from centre and made
        // fully transparent; the loop further down repositions them around the selected card.
        for(int c=0; c<4; c++){
            taskGroups[c].setScale(cMain.heightScale*0.75f);
            // The y value is clientHeight minus 602 height-scaled units; the same value is used
            // again below.
            taskGroups[c].setPosition((cMain.clientWidth/2 - taskGroups[c].getWidth()/2) + (c*384 * cMain.widthScale),cMain.clientHeight-cMain.heightScale*602);
            // All cards start invisible, and only the selected card is made opaque later.
            taskGroups[c].setColor(1.0f, 1.0f, 1.0f, 0.0f);
        }

        //updateTaskInfo has no effect if there is no ornament manager.
        updateTaskInfo();

        // Defaults to the first card when task data is missing or no task is complete.
        taskIndex = 0;
        // The stored week is clamped to 52 but not raised, so a stored week of 0 with task data
        // present would give a negative array index; the week is expected to be at least 1.
        int currentWeek = cPlayerData.getInteger(cPlayerData.ORNAMENT_CURRENT_WEEK);
        if(currentWeek > 52){
            currentWeek = 52;
        }

        // Lands one past the last completed task (a remaining count of 0 or less), capped at 3.
        // Example: tasks 0 and 1 complete and 2 and 3 open gives ppos 2; all four complete gives
        // 4, capped to 3.
        int ppos=0;
        for(int i=0; i<4; i++){
            // The slot index is (currentWeek-1)*4+i, so week 3 reads slots 8 to 11.
            if(cOrnamentTaskData.thisPtr!=null && cOrnamentTaskData.thisPtr.ornamentTaskData[((currentWeek-1) * 4 + i)] <= 0){
                ppos = i+1;
                taskIndex = i+1;
                if(taskIndex > 3){
                    taskIndex = 3;
                    ppos=3;
                }
            }
        }

        // Second layout pass: card i sits at (i-ppos)*384 scaled units from centre. With ppos 2,
        // cards 0 to 3 sit at -768, -384, 0 and +384, so the chosen card is centred.
        for(int i=0; i<4; i++) {
            taskGroups[i].setPosition((cMain.clientWidth/2 - taskGroups[i].getWidth()/2) + ((i-ppos) * 384 * cMain.widthScale),cMain.clientHeight-cMain.heightScale*602);
            if(i==ppos){
                taskGroups[i].setColor(1.0f,1.0f,1.0f,1.0f);
            }
        }

        String timeLeftString = getOrnamentTimeLeftString();

        // The time label is created and positioned here, but this method does not add it to any
        // stage.
        timeLabel = createLabel(cMain.iLauncherPtr.getString("time_ornament",timeLeftString),interfaceSkin,"LevelFont","collection_help");
        timeLabel.setAlignment(Align.center);
        timeLabel.setFontScale(cMain.multFontScale(cMain.heightScale*0.75f));
        timeLabel.setPosition((cMain.clientWidth/2f) -timeLabel.getWidth()/2,cMain.clientHeight-cMain.heightScale*502);
        // taskIndex always equals ppos after the loop above, so this marks the same card opaque
        // again.
        taskGroups[taskIndex].setColor(1.0f,1.0f,1.0f,1.0f);


        // If the stored week has ended, this advances the week and refreshes the card texts.
        nextWeekProgressionCheck();
    }

    /**
     * Fills the four task cards with the images, count texts and progress of ornamentIndex, then
     * overrides each body text by status. It returns early until both the cards and the task data
     * exist, so it is safe to call from the week check before setupTasks runs.
     */
    protected void updateTaskInfo(){
        if(taskGroups == null){
            return;
        }

        if(cOrnamentTaskData.thisPtr == null) {
            return;
        }

        // Array lengths (6, 3, 1, 2) are the modulo bases used to pick texts and images. Example:
        // ornamentIndex 8 gives 7 mod 6 = 1, 7 mod 3 = 1 and 7 mod 2 = 1, so it picks "block1",
        // "powerup2" and "chocolate1".
        String orn[] = {cMain.iLauncherPtr.getString("orn1"),cMain.iLauncherPtr.getString("orn2"),cMain.iLauncherPtr.getString("orn3"),cMain.iLauncherPtr.getString("orn4"),cMain.iLauncherPtr.getString("orn5"),cMain.iLauncherPtr.getString("orn6")};
        String prw[] = {cMain.iLauncherPtr.getString("p1"),cMain.iLauncherPtr.getString("p2"),cMain.iLauncherPtr.getString("p3")};
        String win[] = {"in a row without losing"};
        String mns[] = {cMain.iLauncherPtr.getString("block1"),cMain.iLauncherPtr.getString("block2")};

        // Remaining counts per category; categories are numbered 1 to 4 here, while the card
        // indexes are 0 to 3.
        int c1 = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex,1);
        int c2 = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex,2);
        int c3 = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex,3);
        int c4 = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex,4);
        // Totals come from a static accessor, unlike the remaining counts, which come from the
        // live instance; each total is paired with its remaining count in setPercentComplete.
        int t1 = cOrnamentTaskData.getTotalTaskCount(ornamentIndex,1);
        int t2 = cOrnamentTaskData.getTotalTaskCount(ornamentIndex,2);
        int t3 = cOrnamentTaskData.getTotalTaskCount(ornamentIndex,3);
        int t4 = cOrnamentTaskData.getTotalTaskCount(ornamentIndex,4);
        // Offset of this ornament's four slots in the flat task data array; ornament 1 starts at 0
        // and ornament 2 at 4.
        int taskIndexOffsets = (ornamentIndex-1)*4;

        // Categories 1 and 4 share the "destroy_task" format and differ only in the noun list they
        // fill in.
        String s1 =  cMain.iLauncherPtr.getString("destroy_task",c1,orn[(ornamentIndex-1)%orn.length]);
        String s2 = cMain.iLauncherPtr.getString("form_task",c2,prw[(ornamentIndex-1)%prw.length]);
        String s3 = cMain.iLauncherPtr.getString("win_task",c3);
        String s4 = cMain.iLauncherPtr.getString("destroy_task",c4,mns[(ornamentIndex-1)%mns.length]);

        // Header per card; cards 0 and 3 both use the "destroy" header.
        String bodyHeaders[]={cMain.iLauncherPtr.getString("destroy"), cMain.iLauncherPtr.getString("form"),cMain.iLauncherPtr.getString("win"), cMain.iLauncherPtr.getString("destroy")};

        // The linkage index uses the length of the matching text array, so each image stays paired
        // with its text.
        taskGroups[0].setImage(c1Linkage[(ornamentIndex-1)%orn.length]);
        taskGroups[1].setImage(c2Linkage[(ornamentIndex-1)%prw.length]);
        taskGroups[2].setImage(c3Linkage[(ornamentIndex-1)%win.length]);
        taskGroups[3].setImage(c4Linkage[(ornamentIndex-1)%mns.length]);

        taskGroups[0].setBodyText(s1,bodyHeaders[0]);
        taskGroups[1].setBodyText(s2,bodyHeaders[1]);
        taskGroups[2].setBodyText(s3,bodyHeaders[2]);
        taskGroups[3].setBodyText(s4,bodyHeaders[3]);

        taskGroups[0].setPercentComplete(c1,t1);
        taskGroups[1].setPercentComplete(c2,t2);
        taskGroups[2].setPercentComplete(c3,t3);
        taskGroups[3].setPercentComplete(c4,t4);

        // Help images for categories 1 and 4 look in both ornament atlases, while categories 2 and
        // 3 look only in ornamentAtlas1. The images are rebuilt on every call, replacing the
        // previous tgHelp entries.
        tgHelp[0] = new fswAtlasImage(findAtlasForOrnament(c1Linkage[(ornamentIndex-1)%orn.length]).findRegion(c1Linkage[(ornamentIndex-1)%orn.length]),c1Linkage[(ornamentIndex-1)%orn.length]);
        tgHelp[1] = new fswAtlasImage(ornamentAtlas1.findRegion(c2Linkage[(ornamentIndex-1)%prw.length]),c2Linkage[(ornamentIndex-1)%prw.length]);
        tgHelp[2] = new fswAtlasImage(ornamentAtlas1.findRegion(c3Linkage[(ornamentIndex-1)%win.length]),c3Linkage[(ornamentIndex-1)%win.length]);
        tgHelp[3] = new fswAtlasImage(findAtlasForOrnament(c4Linkage[(ornamentIndex-1)%mns.length]).findRegion(c4Linkage[(ornamentIndex-1)%mns.length]),c4Linkage[(ornamentIndex-1)%mns.length]);

        // Help images are scaled to 60% of the height scale, while the cards use 75%.
        for(int i=0; i<4; i++){
            tgHelp[i].setScale(cMain.heightScale*0.6f);
        }

        // Flat array of remaining counts, four slots per week; a value of 0 or less means the task
        // is done.
        int data[] = cOrnamentTaskData.thisPtr.ornamentTaskData;

        // Body overrides are applied in order and the last one wins: "not_available" for a future
        // ornament, then "prev_first" when the previous task is unfinished, then "complete" or
        // "not_available_goto". So a finished task always reads "complete".
        for(int ith=0; ith < 4; ith++){
            if(ornamentIndex>cOrnamentTaskData.thisPtr.currentWeek){
                taskGroups[ith].setBodyText(cMain.iLauncherPtr.getString("not_available"),bodyHeaders[ith]);
            }
            // Card 0 has no previous task, so only cards 1 to 3 can be blocked by the one before
            // them.
            if(ith != 0){ //check previous
                if(data[(taskIndexOffsets+ith-1)] > 0){
                    taskGroups[ith].setBodyText(cMain.iLauncherPtr.getString("prev_first"),bodyHeaders[ith]);
                }
            }

            // A finished task shows "complete"; an unfinished task on a past ornament points the
            // player to the current week instead.
            if(data[taskIndexOffsets+ith] <= 0){
                taskGroups[ith].setBodyText(cMain.iLauncherPtr.getString("complete"),bodyHeaders[ith]);
            }else if(data[taskIndexOffsets+ith] > 0 && ornamentIndex < cOrnamentTaskData.thisPtr.currentWeek){
                taskGroups[ith].setBodyText(cMain.iLauncherPtr.getString("not_available_goto",cOrnamentTaskData.thisPtr.currentWeek),bodyHeaders[ith]);
            }

        }

    }

    /**
     * Returns the fraction of a week left before the stored end time. Example: 3.5 days left gives
     * 0.5. It is negative once the end time has passed and about 1.0 when no end time is stored,
     * because of the default.
     */
    protected float getOrnamentTimeLeftPercentage(){

        // With no saved end time, the default is now plus 604,800,000 ms, one full week; that
        // product still fits in int before it is widened to long.
        long endTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,System.currentTimeMillis()+(7*60*60*24*1000));
        long sysTime = System.currentTimeMillis();
        long result = endTime - sysTime;
        long weekTime = (7*60*60*24*1000);

        return (result/(float)weekTime);
    }

    /**
     * Formats the time left as days:hours:minutes:seconds, each padded to two digits. Example: 1
     * day 2 h 3 min 4 s left gives "01:02:03:04".
     */
    protected String getOrnamentTimeLeftString(){
        long endTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,System.currentTimeMillis()+(7*60*60*24*1000));
        long sysTime = System.currentTimeMillis();
        long result = endTime - sysTime;

        // Reading the time also advances the week when the end time has passed, so this getter can
        // change saved data and card texts.
        nextWeekProgressionCheck();

        // Each unit is taken off the remainder in turn, so each field holds only what the larger
        // units left over.
        long days = TimeUnit.MILLISECONDS.toDays(result);
        result -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(result);
        result -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(result);
        result -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(result);

        return String.format("%02d:%02d:%02d:%02d",days,hours,minutes,seconds);

    }

    /**
     * Counts elapsed days as 7 minus the whole days left, so 5.5 days left gives 2. With the
     * default end time and no saved value the result is 0.
     */
    protected int getDaysDone() {
        long endTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (7 * 60 * 60 * 24 * 1000));
        long sysTime = System.currentTimeMillis();
        long result = endTime - sysTime;
        return 7-(int)TimeUnit.MILLISECONDS.toDays(result);
    }

    /**
     * Returns a day count when at least one whole day is left, counting the current day; otherwise
     * it returns hours:minutes:seconds. Example: 1.5 days left makes days 1 and then 2, so the
     * plural string is used with 2.
     */
    protected String getOrnamentTimeLeftCondensedString(){
        long endTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,System.currentTimeMillis()+(7*60*60*24*1000));
        long sysTime = System.currentTimeMillis();
        long result = endTime - sysTime;

        nextWeekProgressionCheck();

        long days = TimeUnit.MILLISECONDS.toDays(result);
        // Only whole days count, so 23 h 59 min left skips this branch and falls through to the
        // clock format.
        if(days>=1){
            days++; //count the current day as well
            String str = cMain.iLauncherPtr.getString("days_string_plural",days);
            if(days==1){
                str = cMain.iLauncherPtr.getString("days_string",days);
            }
            return str;
        }



        // Days is 0 whenever this line runs, because the branch above returns otherwise, so the
        // remainder is unchanged.
        result -= days*24*60*60*1000;

        long hours = TimeUnit.MILLISECONDS.toHours(result);
        result -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(result);
        result -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(result);

        return String.format("%02d:%02d:%02d",hours,minutes,seconds);

    }

    /**
     * Rolls the ornament week over once the saved end time has passed: it increments the stored
     * week up to 52, starts a new seven-day window from now, saves, and refreshes the task texts.
     * Each call advances at most one week, however long ago the end time passed.
     */
    protected void nextWeekProgressionCheck(){
        long endTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,System.currentTimeMillis()+(7*60*60*24*1000));
        long sysTime = System.currentTimeMillis();
        long result = endTime - sysTime;

        // With no saved end time, the default lies a week ahead, so no rollover happens until an
        // end time has been written.
        if(result <= 0){
            //get next week info
            int nextWeek = cPlayerData.getInteger(cPlayerData.ORNAMENT_CURRENT_WEEK);
            nextWeek++;

            // Week 52 is the ceiling, so after it every rollover only restarts the timer.
            if(nextWeek > 52){
                nextWeek = 52;
            }

            // Records the new week through cMain's integer setter before the player data is
            // changed.
            cMain.thisPtr.fbInstantGames.setInt("progression_ornament_week",nextWeek);

            cPlayerData.setInteger(cPlayerData.ORNAMENT_CURRENT_WEEK,nextWeek);
            // The new window is measured from the current time, not from the old end time.
            long time = (7*60*60*24*1000); //add on 7 days of milliseconds
            // Debug builds shorten the week to four minutes so rollovers can be checked quickly.
            if(cMain.bDebugMode){
                time = 4*1000*60;
            }

            // The last argument is false here; the write is saved by the flush call below.
            cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,System.currentTimeMillis()+time,false);

            // Keeps the live task data's week in step with the saved value, which updateTaskInfo
            // compares against ornamentIndex.
            if(cOrnamentTaskData.thisPtr != null) {
                cOrnamentTaskData.thisPtr.currentWeek = nextWeek;
            }

            //commit to save
            cPlayerData.flush();

            // Card texts depend on currentWeek, so they are rebuilt after the change.
            updateTaskInfo();
        }

    }

    /**
     * Builds the globe's three actors and its help dialog, then the reward dialog. The empty globe
     * and the timer go on the given stage, and the filled globe goes on globeStage so it can be
     * clipped. In the "cMenu" scene it is anchored under one of the menu buttons; elsewhere it
     * sits at the origin.
     */
    private void setupSnowGlobe(TextureAtlas atlas, fswStage stage, ifswMessageReceiver rec){
        // Every size here is scaled by clientHeight/768; for example, a client height of 1536
        // gives a ratio of 2.
        float heightRatio = cMain.clientHeight/ 768.f; //fake anchoring


        // Placeholder text until updateSnowGlobe writes the real time left; the label stays hidden
        // until then.
        globeTime = new Label("30:00",interfaceSkin,"LevelFont");

        globeTime.setAlignment(Align.center);
        globeTime.setTouchable(Touchable.disabled);
        globeTime.setFontScale(cMain.multFontScale(heightRatio));
        // Touch is off so that presses on the timer reach the empty globe image underneath.
        globeTime.setVisible(false);

        // "globe" is the full image that gets clipped to show the fill level; "globe_empty" is
        // drawn with it and takes the clicks.
        snowGlobe = new fswAtlasImage(atlas.findRegion("globe"),"globe");
        snowGlobeEmpty = new fswAtlasImage(atlas.findRegion("globe_empty"),"globe_empty");

        snowGlobeEmpty.setScale(heightRatio);
        snowGlobe.setScale(heightRatio);

        // The anchor button is the rewarded-ad button when it exists and is visible, else the shop
        // button, else the sound toggle. One of them must have been created through createButton
        // beforehand, because b is used without a null check below.
        if(getName().equals("cMenu")){
            //get button for menu.
            fswButton b = findCreatedObject("btnRewardedAd");
            if(b==null || !b.isVisible()){
                b = findCreatedObject("btnShop");
            }
            if(b==null){
                b = findCreatedObject("btnSfxToggle");
            }

            //scale globe based on button scale
            float globeScale = 1.2f*(b.getDisplayWidth()/snowGlobeEmpty.getDisplayWidth());
            // Makes the globe 1.2 times the button's display width, corrected for the button's
            // scale. Example: a button display width of 100, a globe display width of 200 and
            // scaleX 1 give 0.6.
            globeScale *= b.getScaleX();

            globeTime.setFontScale(cMain.multFontScale(0.9f*globeScale));

            snowGlobeEmpty.setScale(globeScale);
            snowGlobe.setScale(globeScale);

            // Places the globe just below the anchor button, shifted 7 units left and 5 units
            // down, both scaled by the height ratio.
            globePos = new Point(b.getX()-(7.f*heightRatio),b.getY()-b.getDisplayHeight()- (heightRatio*5.f));
        }else{
            //centered, but still uses anchoring
            globePos = new Point(0,0);
            // The timer font is 90% of the globe scale in both branches.
            float globeScale = 0.6f * heightRatio;
            globeTime.setFontScale(cMain.multFontScale(0.9f*globeScale));
            snowGlobeEmpty.setScale(globeScale);
            snowGlobe.setScale(globeScale);
        }

        // Resets the bobbing phase so the animation starts from rest.
        globeRad = 0.0f;
        snowGlobe.setPosition(globePos.x,globePos.y);
        snowGlobeEmpty.setPosition(globePos.x,globePos.y);

        // The empty globe and the timer share the caller's stage, while the filled globe is added
        // to globeStage.
        stage.addActor(snowGlobeEmpty);

        stage.addActor(globeTime);
        // globeStage is drawn by hand in updateSnowGlobe between clip calls, not through the
        // caller's stage.
        globeStage.addActor(snowGlobe);

        // Only the empty globe listens for clicks; the filled globe lets them pass so the two
        // overlapping images act as one button.
        snowGlobe.setTouchable(Touchable.disabled);
        snowGlobeEmpty.setTouchable(Touchable.enabled);
        snowGlobeEmpty.addListener(buttonListener);

        // Help dialog shown when the globe is pressed before it is full.
        snowGlobeHelpDlg = new fswDialog("",interfaceSkin,"hint_back");

        Label snowGlobeHelpHeader = createLabel(cMain.iLauncherPtr.getString("snow_globe_bonus"), interfaceSkin,"LevelFont","snowGlobeHelpHeader");
        // Scales the header so it is 392 units wide. Example: a natural width of 490 gives 0.8.
        snowGlobeHelpHeader.setFontScale(392f/snowGlobeHelpHeader.getWidth());

        snowGlobeHelpDlg.setPrefSize(560,470);
        snowGlobeHelpDlg.getContentTable().add(snowGlobeHelpHeader).expandY().align(Align.top).padTop(40);

        snowGlobeHelpDlg.getContentTable().row();
        Label body = createLabel(cMain.iLauncherPtr.getString("snow_globe_help"), interfaceSkin,"LevelFont","snowGlobeHelpBody");
        body.setFontScale(cMain.multFontScale(0.7f));
        body.setWrap(true);
        body.setAlignment(Align.center);
        snowGlobeHelpDlg.getContentTable().add(body).expandY().width(snowGlobeHelpDlg.getPrefWidth()*0.8f);

        // Three powerup icons with "x3" labels, placed 70 units apart.
        fswGroup globeBonusGroup = createGroup("globeBonusGroup");

        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_bomb",3,0,atlas));
        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_crossbomb",3,70,atlas));
        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_present",3,140,atlas));


        snowGlobeHelpDlg.getContentTable().row();
        snowGlobeHelpDlg.getContentTable().add(globeBonusGroup).align(Align.center);

        // The close button's press reaches rec by its name, "btnCloseSnowGlobeHelp".
        fswButton closeBtn = fswButton.create(rec,interfaceSkin,"btnCloseSnowGlobeHelp","smallButton", "",Align.center,cMain.iLauncherPtr.getString("ok"),0,0,1.0f,1.0f,atlas);
        snowGlobeHelpDlg.getContentTable().row();
        snowGlobeHelpDlg.getContentTable().add(closeBtn).expandY().growX().padLeft(120).padRight(120).padBottom(30);

        // The reward dialog is built from the same atlas and receiver.
        setupSnowGlobeDialog(atlas,rec);

    }

    /**
     * Builds the reward dialog shown when a full globe is pressed. Its collect button reaches rec
     * as "btnCollectSnowGlobeReward", and the handler is expected to call collectSnowGlobeRewards.
     */
    protected void setupSnowGlobeDialog(TextureAtlas atlas, ifswMessageReceiver rec){
        snowGlobeRewardDlg = new fswDialog("",interfaceSkin,"hint_back");

        Label snowGlobeHelpHeader = createLabel(cMain.iLauncherPtr.getString("snow_globe_bonus"), interfaceSkin,"LevelFont","snowGlobeHelpHeader");
        // Same fit-to-width scaling as in the help dialog, but to 378 units.
        snowGlobeHelpHeader.setFontScale(378f/snowGlobeHelpHeader.getWidth());

        snowGlobeRewardDlg.setPrefSize(540,450);
        snowGlobeRewardDlg.getContentTable().add(snowGlobeHelpHeader).expandY().align(Align.top).padTop(40);

        snowGlobeRewardDlg.getContentTable().row();
        Label body = createLabel(cMain.iLauncherPtr.getString("tap_collect"), interfaceSkin,"LevelFont","snowGlobeHelpBody");
        body.setFontScale(cMain.multFontScale(1));
        body.setAlignment(Align.center);
        body.setWrap(true);
        // Text width is 80% of the 540 preferred width, which is 432.
        snowGlobeRewardDlg.getContentTable().add(body).expandY().width(0.8f*540f);


        fswGroup globeBonusGroup = createGroup("globeBonusGroup");

        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_bomb",3,0,atlas));
        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_crossbomb",3,70,atlas));
        globeBonusGroup.addActor(createPowerupGroupText("powerup_icon_present",3,140,atlas));

        snowGlobeRewardDlg.getContentTable().row();
        snowGlobeRewardDlg.getContentTable().add(globeBonusGroup).align(Align.center);

        // The icons above show x3 each, matching the three of each powerup that
        // collectSnowGlobeRewards grants.
        fswButton closeBtn = fswButton.create(rec,interfaceSkin,"btnCollectSnowGlobeReward","smallButton","",Align.center,cMain.iLauncherPtr.getString("collect"),0,0,1.0f,1.0f,atlas);
        snowGlobeRewardDlg.getContentTable().row();
        snowGlobeRewardDlg.getContentTable().add(closeBtn).expandY().growX().padLeft(120).padRight(120).padBottom(30);

    }

    /**
     * Grants three bombs, three cross bombs and three presents, plays the buy sound, saves a flag
     * that forces powerups on, and calls cMain to reset the session time. Then it hides the dialog
     * and lets the subclass refresh its powerup counts.
     */
    protected void collectSnowGlobeRewards(){
        cMain.logEvent("collect_snow_globe_rewards");
        // Each addInteger adds to the stored total rather than replacing it.
        cPlayerData.addInteger(cPlayerData.BOMBS,3);

        cPlayerData.addInteger(cPlayerData.CROSSBOMBS,3);

        cPlayerData.addInteger(cPlayerData.PRESENTS,3);

        fswSound.playSoundStatic("buy");

        //force game into powerup mode
        cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS,true,true);

        // Resets the session time through cMain.
        cMain.thisPtr.resetSessionTime();

        // Hidden before the subclass hook runs, so updatePowerupText sees the dialog already
        // closed.
        snowGlobeRewardDlg.hide();
        updatePowerupText();
    }

    /**
     * Empty hook; subclasses redraw their powerup counts here after a reward or a successful
     * purchase.
     */
    protected void updatePowerupText(){

    }

    /**
     * Called from the globe's click listener through thisPtr. It does nothing while the static
     * GDPR block on cMenu is set; otherwise it shows the reward dialog for a full globe and the
     * help dialog for any other fill level.
     */
    public void snowGlobePressed(){
        if(cMenu.bGDPRBlock){
            return;
        }

        if(!cMain.thisPtr.isSnowGlobeFull()){
            //player has not collected a full globe, show the hint

            if(snowGlobeHelpDlg != null && dialogStage != null)
                snowGlobeHelpDlg.show(dialogStage);

        }else{
            //show the collect globe bonus reward
            if(snowGlobeRewardDlg != null && dialogStage != null)
                snowGlobeRewardDlg.show(dialogStage);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void pause(){

    }

    /**
     * Per-frame globe update and draw. It sets visibility and fade, applies the shake and bobbing
     * offsets, and draws the filled globe clipped to the current fill level between flushes of the
     * shared batch. It also refreshes the timer text. It must run while batch is between begin and
     * end, because it ends and restarts the batch twice.
     */
    protected void updateSnowGlobe(float dt){
        // Returns before any drawing in the "cGame" scene.
        if(getName().equals("cGame")){
            return;
        }

        // Fill level from 0 to 1; it sets both the fade test below and the height of the clip.
        float snowGlobeAlpha = cMain.thisPtr.getSnowGlobeFillPercent();
        boolean isGlobeFull = cMain.thisPtr.isSnowGlobeFull();

        // The clip height is 150 units at scale 1, multiplied by the globe scale.
        float snowGlobeHeight = 150;
        snowGlobeHeight *= snowGlobe.getScaleX();

        // In the editor, when canShowGlobe is false, the globe only appears once it is full and
        // then fades in. The fill is treated as full at 0.9999 or more to absorb float error.
        if(getName().equals("cEditor") && !canShowGlobe()){
            if(snowGlobeAlpha >= (1-0.0001f)){
                // Fade-in takes one second of summed frame time, capped at fully opaque.
                globeFade += dt;
                if(globeFade >= 1.0f){
                    globeFade = 1;
                }
                snowGlobeEmpty.setTouchable(Touchable.enabled);
                snowGlobeEmpty.setVisible(true);
                globeTime.setVisible(true);
            }else{
                // Below full, the fade drops straight to 0 and the globe is hidden and
                // untouchable, so it cannot be pressed.
                globeFade = 0.0f;
                snowGlobeEmpty.setTouchable(Touchable.disabled);
                snowGlobeEmpty.setVisible(false);
                globeTime.setVisible(false);
            }
        }else{
            // Every other case shows the globe and timer at full opacity.
            globeTime.setVisible(true);
            snowGlobeEmpty.setVisible(true);
            globeFade = 1.0f;
        }

        snowGlobe.setAlpha(globeFade);
        snowGlobeEmpty.setAlpha(globeFade);


        // Horizontal offset added by the shake; it stays 0 unless the globe is full.
        float extraX = 0; //x offset for oscilation and rotating
        if(isGlobeFull){
            // The shake timer runs only while the globe is full, so it resumes from its last value
            // when the globe fills again.
            shakeRewardDelay -= dt;

            if(shakeRewardDelay <= 0){
                // The next shake follows 3.5 to 8.5 seconds later, chosen at random.
                shakeRewardDelay = (float)Math.random() * 5.0f + 3.5f;
                // A shake starts at 10π and falls by 40 per second, so it lasts about 0.79 s and
                // covers five sine cycles.
                shakeAmplitude = (float)(Math.PI*10f);
                shakeAmplitudeMax = shakeAmplitude;
                fswSound.playSoundStatic("shake_dialog",0.25f);
            }

            if(shakeAmplitude > 0){
                // The offset is at most 6 units and shrinks linearly with the remaining phase.
                // Example: at half phase, with a sine of 1, it is 3 units.
                extraX = (float)Math.sin(shakeAmplitude) * ((shakeAmplitude/shakeAmplitudeMax))*6;
                shakeAmplitude -= 40*dt;
            }
        }

        // Idle bobbing keeps running whether the globe is full or not; the x wobble stays within
        // ±2 units and the y wobble within ±10.
        globeRad += dt * 1.25f;
        float globeX = globePos.x + (float)Math.sin(globeRad*1.1f)*(float)Math.cos(globeRad*0.8f)*2f + extraX;
        float globeY = globePos.y + (float)Math.sin(globeRad)*(float)Math.cos(globeRad*1.25f)*10.f;
        snowGlobe.setPosition(globeX,globeY);

        snowGlobeEmpty.setPosition(snowGlobe.getX(),snowGlobe.getY());

        //draw global bg
        batch.end();
        // Ending and restarting the batch sends everything queued so far to the screen before the
        // globe stage draws with its own camera and clip.
        batch.begin();

        // Starts from the subclass hook; in the editor with the hook false, the globe is drawn
        // only when full and no scene fade is running.
        boolean canShow = canShowGlobe();

        if((getName().equals("cGame") || getName().equals("cEditor")) && !canShowGlobe() && cMain.thisPtr.getTransitionState() == cMain.FadeState.FadeNone){
            canShow = cMain.thisPtr.isSnowGlobeFull();
        }

        if(canShow)
        {
            // The clip starts 36 scaled units above the image's bottom edge and rises by the fill
            // fraction. Example: scale 0.6 and fill 0.5 give a clip height of 150 × 0.6 × 0.5 =
            // 45, starting 21.6 units up.
            boolean bCut = snowGlobe.clipBegin(snowGlobe.getX(),snowGlobe.getY()+(36*snowGlobe.getScaleX()),snowGlobe.getDisplayWidth(),snowGlobeHeight*snowGlobeAlpha);
            // When no clip area is set, the filled image is hidden for this frame, and clipEnd is
            // paired only with a clipBegin that succeeded.
            snowGlobe.setVisible(bCut);
            globeStage.draw();
            if(bCut){
                snowGlobe.clipEnd();
            }
        }


        // The text is set before the position is worked out, so centring uses the label's current
        // width.
        globeTime.setText(cMain.thisPtr.getSnowGlobeTimeLeft());
        // Centres the timer over the empty globe, which follows the moving filled globe.
        globeTime.setPosition(snowGlobeEmpty.getX()+(snowGlobeEmpty.getDisplayWidth()/2)-(globeTime.getWidth()/2),snowGlobeEmpty.getY()+(snowGlobeEmpty.getDisplayHeight()/2)-(globeTime.getHeight()/2));
        //end global bg
        batch.end();
        // Flushes again so the globe drawing is not batched with what the caller draws next.
        batch.begin();



    }

    /**
     * Builds the globe and then the store dialog with six tabs and the purchase-result dialog. The
     * dialogStage parameter, not the field, receives the globe actors. storeAtlas must be assigned
     * beforehand for the tab backgrounds, and the buttonListener parameter is not read.
     */
    protected void setupInterface(final TextureAtlas atlas, ifswMessageReceiver rec, fswStage dialogStage, ClickListener buttonListener){
        setupSnowGlobe(atlas, dialogStage, rec);
        // These scenes start with the empty globe hidden; updateSnowGlobe decides its visibility
        // from then on.
        if (getName().equals("cGame") || getName().equals("cEditor") || getName().equals("cMenu")) {
            this.snowGlobeEmpty.setVisible(false);
        }


        //store
        Label title = new Label(cMain.iLauncherPtr.getString("get_powerups"),interfaceSkin,"LevelFont");
        // Title of the store dialog; it has no name and is not recorded in createdList.
        title.setAlignment(Align.center);

        storeDlg = new fswDialog("",interfaceSkin,"hint_back");

        // The dialog is 60 units taller when bInappSpecial is set, which is also the only case
        // that adds the two extra labels below.
        if (cMain.bInappSpecial) {
            storeDlg.setSize(810, 690);
            storeDlg.setPrefSize(810,690);
        }else{
            storeDlg.setSize(810, 630);
            storeDlg.setPrefSize(810, 630);
        }
        // The store dialog may extend past the stage edges.
        storeDlg.setKeepWithinStage(false);
        title.setFontScale(cMain.multFontScale(1.25f));

        // Round close button marked "x"; pressing it reaches buttonPressed as "btnCloseStore".
        fswButton closeBtn = fswButton.create(rec, interfaceSkin, "btnCloseStore", "roundMenuButton", "x", Align.center, "", 0, 0, 1.0f, 1.0f, atlas);


        // Header row of three expanding cells: an empty spacer, the title, and the close button on
        // the right, so the title sits between them.
        Table rowTable = createTable("top", interfaceSkin);
        rowTable.align(Align.top);
        // The empty cell balances the close button's cell.
        rowTable.add().expandX().align(Align.top);
        rowTable.add(title).align(Align.top).pad(10).expandX().padTop(50);
        rowTable.add(closeBtn).align(Align.right | Align.top).right().padRight(10).padTop(10).expandX();

        // The header row grows to the dialog width and takes spare vertical space.
        storeDlg.getContentTable().add(rowTable).growX().align(Align.top).expandY();

        // Special mode adds two labels under the title and, below, doubles every pack size.
        if(cMain.bInappSpecial){
            Label specTitle = createLabel(cMain.iLauncherPtr.getString("christmas_special"), interfaceSkin,"LevelFont","bonusLabel");
            specTitle.setAlignment(Align.center);
            storeDlg.getContentTable().row();
            storeDlg.getContentTable().add(specTitle).align(Align.top).align(Align.center);

            Label band = createLabel(cMain.iLauncherPtr.getString("updated_values"), interfaceSkin,"LevelFont","bonusLabel");
            band.setAlignment(Align.center);
            band.setFontScale(cMain.multFontScale(0.75f));
            storeDlg.getContentTable().row();
            storeDlg.getContentTable().add(band).align(Align.top).align(Align.center);
        }

        // Holds all six tab pages and their tab buttons; draw and hit order follow the order in
        // which actors were added.
        fswGroup tabsGroup = new fswGroup();
        // Six tab pages, one per product kind; processStorePress brings one to the front when its
        // button is pressed.
        tabs = new Array<>();
        // Icons in tab order: bomb, cross bomb, present, hammer, time, and the combo pack.
        Array<String> tabImages = new Array<>();
        tabImages.add("powerup_icon_bomb","powerup_icon_crossbomb","powerup_icon_present","powerup_icon_hammer");
        tabImages.add("powerup_icon_time","powerup_icon_bombs");

        // For each tab: a background image, a tab button, an icon centred on the button, then the
        // tab's contents.
        for (int i = 0; i < 6; i++) {

            tabs.add(new fswGroup());
            // Tab backgrounds come from storeAtlas, named "tab1" to "tab6", while buttons and
            // icons come from the atlas parameter.
            fswAtlasImage bg = new fswAtlasImage(storeAtlas.findRegion("tab" + (i+1)),"tab" + (i+1));
            bg.setName("Tab" + (i+1));
            bg.setTouchable(Touchable.disabled);
            tabs.get(i).addActor(bg);
            // Only the children take touches, so the page itself does not block presses on what
            // lies under it.
            tabs.get(i).setTouchable(Touchable.childrenOnly);
            tabsGroup.addActor(tabs.get(i));
            // Named "btnTab1" to "btnTab6"; processStorePress reads the number back out of the
            // name.
            fswButton tabButton = createButton(rec,interfaceSkin,"btnTab" + (i+1),"newTab","",Align.center,"",0,0,1,1,atlas);
            // Buttons sit 112 units apart, top-aligned with the tab background. Example: tab 3
            // sits at x = 224.
            tabButton.setPosition(i*112,(tabs.get(i).getHeight())-tabButton.getHeight());
            tabsGroup.addActor(tabButton);

            // The same index picks the tab image name, so tabImages must keep six entries in tab
            // order.
            fswAtlasImage tabIcon = new fswAtlasImage(atlas.findRegion(tabImages.get(i)),tabImages.get(i));
            // Centres the icon on its tab button in both directions.
            tabIcon.setPosition((i*112)+(tabButton.getWidth()/2f)-(tabIcon.getWidth()/2f),(tabs.get(i).getHeight()-(tabButton.getHeight()/2f))-(tabIcon.getHeight()/2f));
            tabIcon.setTouchable(Touchable.disabled);
            tabs.get(i).addActor(tabIcon);

            // Pack sizes double in special mode. Example: the bomb packs go from 8/24/100 to
            // 16/48/200.
            int mult = 1;
            if (cMain.bInappSpecial) { //double it for christmas special
                mult = 2;
            }
            // Tabs 0 to 4 each get three buy buttons with their quantities and a product family
            // name. The family name forms both the product ids "cs2_<name>1..3" and the button
            // names "btnBuy<name>1..3".
            if (i == 0) {
                createInappsInterface(tabs.get(i),atlas,"bombInapps","bomb","powerup1",8*mult,24*mult,100*mult,rec);
            } else if (i == 1) {
                createInappsInterface(tabs.get(i),atlas,"crossbombInapps","crossbomb","powerup2",4*mult,12*mult,50*mult,rec);
            } else if (i == 2) {
                createInappsInterface(tabs.get(i),atlas,"colorbombInapps","colorbomb","powerup3",4*mult,12*mult,50*mult,rec);
            } else if (i == 3) {
                createInappsInterface(tabs.get(i),atlas,"hammerInApps","hammer","powerup_hammer",5*mult,18*mult,80*mult,rec);
            } else if (i == 4) {
                createInappsInterface(tabs.get(i),atlas,"timeInapps","time","powerup_time",5*mult,15*mult,40*mult,rec);
            } else if (i == 5) {
                // The combo tab shows three fixed counts: 80, 60 and 40 normally, and 160, 120 and
                // 80 in special mode.
                Label ammount1 = createLabel(String.valueOf(8*(mult*10)), interfaceSkin, "LevelFont", "bombCount");
                Label ammount2 = createLabel(String.valueOf(4*(mult*15)), interfaceSkin, "LevelFont", "crossBombCount");
                Label ammount3 = createLabel(String.valueOf(4*(mult*10)), interfaceSkin, "LevelFont", "presentCount");

                // Labels are centred on hand-placed points, with the second raised by 24 units.
                float startX = 46+98;
                float startY = 226;
                float gapX = 204;

                centerOn(ammount1,startX,startY);
                centerOn(ammount2,startX+gapX,startY+24);
                centerOn(ammount3,562,startY);

                ammount1.setAlignment(Align.center);
                ammount2.setAlignment(Align.center);
                ammount3.setAlignment(Align.center);

                ammount1.setTouchable(Touchable.disabled);
                ammount2.setTouchable(Touchable.disabled);
                ammount3.setTouchable(Touchable.disabled);

                tabs.get(i).addActor(ammount1);
                tabs.get(i).addActor(ammount2);
                tabs.get(i).addActor(ammount3);

                String strCombo;

                // Store prices are only read on a valid mobile platform; elsewhere the button has
                // no text.
                if(cMain.isValidMobile()) {
                    strCombo = PurchaseSystem.getInformation("cs2_superproposal").getLocalPricing();
                }else{
                    strCombo = "";
                }

                // Named "btnBuyCombo", the name matched in processInappPurchases.
                fswButton buyCombo = createButton(rec,interfaceSkin,"btnBuyCombo","small_gold_button","",Align.center,strCombo,0,0,1.0f,0.75f,atlas);
                buyCombo.setSize(180,50);

                // The buy button is centred at (343, 56) inside the tab page.
                centerOn(buyCombo,343,56);

                tabs.get(i).addActor(buyCombo);
            }
        }

        // The tab area is fixed at 680 by 371 by giving it equal minimum and maximum sizes.
        storeDlg.getContentTable().row().expandY();
        storeDlg.getContentTable().add(tabsGroup).minSize(680,371).maxSize(680,371);

        // Empty label named "adLabel", recorded so other code can look it up and fill it.
        Label rewardLabel = createLabel("", interfaceSkin,"LevelFont","adLabel");
        rewardLabel.setAlignment(Align.center);
        storeDlg.getContentTable().row().padBottom(60);
        storeDlg.getContentTable().add(rewardLabel).align(Align.center);

        // Clipping is off so tab pages drawn past the dialog bounds stay visible.
        storeDlg.setClip(false);



        //create result dialog
        resultDlg = new fswDialog("",interfaceSkin,"hint_back");
        // Result dialog shown by purchaseResult; its header and body labels are found through
        // createdList by name.
        resultDlg.setPrefSize(420,340);
        Label header = createLabel(cMain.iLauncherPtr.getString("purchase_result"), interfaceSkin,"LevelFont","purchaseResultHeader");
        resultDlg.getContentTable().add(header).expandY().align(Align.top).padTop(40);

        Label body = createLabel("Result Text Here", interfaceSkin,"LevelFont","purchaseResultBody");
        body.setAlignment(Align.center);
        resultDlg.getContentTable().row();
        resultDlg.getContentTable().add(body).width(289).expandY().align(Align.center);

        resultDlg.getContentTable().row();
        fswButton closeDialogBtn = createButton(rec,interfaceSkin,"btnClosePurchase","smallButton","",Align.center,cMain.iLauncherPtr.getString("close"),0,0,1.0f,1.0f,atlas);
        resultDlg.getContentTable().add(closeDialogBtn).growX().padLeft(60).padRight(60).expandY().align(Align.bottom).padBottom(50);


    }

    /**
     * Moves an actor so its centre lies at (x, y), using its current unscaled width and height.
     */
    private void centerOn(Actor a, float x, float y) {
        a.setPosition(x - (a.getWidth() / 2), y - (a.getHeight() / 2));
    }

    /**
     * Adds three buy offers to a tab page at x = 49, 245 and 438, with 1, 2 and 3 stacked icons
     * and the given quantities. It reads localized prices from PurchaseSystem on a valid mobile
     * platform and uses placeholder text elsewhere.
     */
    private void createInappsInterface(fswGroup cellTable, final TextureAtlas atlas,String inapp,String inappName,String texRegion,int one, int two, int three, ifswMessageReceiver rec) {

        String priceOne;
        String priceTwo;
        String priceThree;

        // Product ids are "cs2_" plus the family name plus 1 to 3. Example: "hammer" gives
        // "cs2_hammer1" to "cs2_hammer3".
        if(cMain.isValidMobile()) {
              priceOne = PurchaseSystem.getInformation("cs2_" + inappName + "1").getLocalPricing();
              priceTwo = PurchaseSystem.getInformation("cs2_" + inappName + "2").getLocalPricing();
              priceThree = PurchaseSystem.getInformation("cs2_" + inappName + "3").getLocalPricing();
        }else{
            priceOne = "Not Android";
            priceTwo = "Not Android";
            priceThree = "Not Android";
        }

        // The button name is "btnBuy" plus the family name plus the number, the form the purchase
        // switch expects, for example "btnBuybomb2".
        createInappsInterfaceImage(cellTable, 49, 43, atlas, "btnBuy" + inappName + "" + 1, inappName + "1", texRegion, 1, one, priceOne, rec);
        createInappsInterfaceImage(cellTable, 245, 43, atlas, "btnBuy" + inappName + "" + 2, inappName + "2", texRegion, 2, two, priceTwo, rec);
        createInappsInterfaceImage(cellTable, 438, 43, atlas, "btnBuy" + inappName + "" + 3, inappName + "3", texRegion, 3, three, priceThree, rec);
    }

    /**
     * Builds one offer: a count label, a small stack of 1 to 3 product icons, and a gold buy
     * button, all placed relative to (x, y) inside the page. An items value outside 1 to 3 gives
     * no icons.
     */
    private void createInappsInterfaceImage(fswGroup cellTable, float x, float y, final TextureAtlas atlas, String buttonName, String nameText, String texRegion, int items, int ammount, String buttonText, ifswMessageReceiver rec) {
        Label countLabel = createLabel(ammount + "", interfaceSkin, "LevelFont", "item_count_" + nameText);
        // The count sits 194 units above the offer's origin, centred on x+29.
        countLabel.setPosition(x + 29 - (countLabel.getWidth() / 2), y + 194);
        countLabel.setAlignment(Align.center);
        countLabel.setTouchable(Touchable.disabled);
        cellTable.addActor(countLabel);

        // More items means more overlapping copies of the icon at a smaller group scale: 0.8 for
        // one, 0.55 for two and 0.5 for three.
        switch(items){
            case 3: {
                fswGroup counter3 = createGroup("group3");
                fswAtlasImage image2 = new fswAtlasImage(atlas.findRegion(texRegion), texRegion);
                fswAtlasImage image1 = new fswAtlasImage(atlas.findRegion(texRegion), texRegion);
                fswAtlasImage image3 = new fswAtlasImage(atlas.findRegion(texRegion), texRegion);

                // The three copies form a triangle: the third is shifted two thirds of an icon
                // width right, and the second half a height up and a third of a width right.
                image3.moveBy(image1.getWidth()/1.5f,0);
                image2.moveBy(image1.getWidth()/3f,image1.getHeight()/2);
                counter3.addActor(image1);
                counter3.addActor(image2);
                counter3.addActor(image3);
                counter3.setScale(0.5f);
                // Centred on (x+86, y+126) using the group's own width and height.
                counter3.setPosition((x+86)-(counter3.getWidth()/2),(y+126)-(counter3.getHeight()/2));
                counter3.setTouchable(Touchable.disabled);
                cellTable.addActor(counter3);

                break;
            }
            case 2:{

                fswGroup counter2 = createGroup("group2");
                fswAtlasImage image1 = new fswAtlasImage(atlas.findRegion(texRegion), texRegion);
                fswAtlasImage image2 = new fswAtlasImage(atlas.findRegion(texRegion), texRegion);
                // The second copy is shifted half a width right and 40% of a height up.
                image2.moveBy(image1.getWidth()/2f,image1.getHeight()/2.5f);
                counter2.addActor(image1);
                counter2.addActor(image2);
                counter2.setScale(0.55f);
                counter2.setPosition((x+86)-(counter2.getWidth()/2),(y+126)-(counter2.getHeight()/2));
                counter2.setTouchable(Touchable.disabled);
                cellTable.addActor(counter2);
                break;
            }
            case 1:{
                fswGroup counter1 = createGroup("group1");
                counter1.addActor(new fswAtlasImage(atlas.findRegion(texRegion),texRegion));
                counter1.setScale(0.8f);
                counter1.setPosition((x+86)-(counter1.getWidth()/2),(y+126)-(counter1.getHeight()/2));
                counter1.setTouchable(Touchable.disabled);
                cellTable.addActor(counter1);
                break;
            }
        }

        // Buy buttons are resized to 160 by 40 and sit 4 units right and 2 up from the offer
        // origin.
        fswButton buyButton = createButton(rec,interfaceSkin,buttonName,"small_gold_button","",Align.center,buttonText,0,0,1.0f,0.75f,atlas);
        buyButton.setPosition(x+4,y+2);
        buyButton.setSize(160,40);
        cellTable.addActor(buyButton);
    }

    /**
     * Enlarges the button image by 1.3 about its centre, lowers it 6 units, sets its checked
     * state, and stores the table to show as its user object for processStoreDialogPressed.
     */
    private void setupTabButton(fswButton button, boolean checked, Table table) {
        button.getButtonImage().setOrigin(Align.center);
        button.getButtonImage().setScale(1.3f);
        button.getButtonImage().moveBy(0, -6);
        button.setChecked(checked);
        button.setUserObject(table);
    }

    /**
     * Count badge: the number is centred over the "item_count_back" image.
     */
    private fswGroup createCountHolderGroup(final TextureAtlas atlas, int inappAmmount, String labelName) {
        fswGroup group = new fswGroup();
        fswAtlasImage image = new fswAtlasImage(atlas.findRegion("item_count_back"),"item_count_back");

        group.addActor(image);

        Label countLabel = createLabel("" + inappAmmount, interfaceSkin, "LevelFont", labelName);
        countLabel.setAlignment(Align.center);

        countLabel.setPosition((image.getWidth()/2) - (countLabel.getWidth()/2),(image.getHeight()/2)-(countLabel.getHeight()/2));

        group.addActor(countLabel);
        return group;
    }


    /**
     * Table form of an offer: a badge at the top left, icons centred in the middle, and a buy
     * button along the bottom on the "cell_back" background. The table is named "table_" plus
     * nameText.
     */
    private Table createItemTable(final TextureAtlas atlas, String buttonName, String nameText, String texRegion, int items, int ammount, String buttonText, ifswMessageReceiver rec) {
        Table cellTable = createTable("table_" + nameText,interfaceSkin);
        cellTable.setBackground(new TextureRegionDrawable(atlas.findRegion("cell_back")));
        cellTable.setClip(false);
        // The padding pulls the badge 8 units left, past the cell edge; clipping is off above so
        // it is still drawn.
        cellTable.add(createCountHolderGroup(atlas, ammount, "item_count_" + nameText)).expandX().expandY().align(Align.topLeft).padLeft(-8).padTop(4);
        cellTable.row();

        fswAtlasImage image;

        // Same stacking as createInappsInterfaceImage, with slightly larger group scales: 0.9,
        // 0.65 and 0.6.
        switch(items){
            case 3: {
                fswGroup counter3 = createGroup("group3");
                image = new fswAtlasImage(atlas.findRegion(texRegion),texRegion);
                fswAtlasImage image1 = new fswAtlasImage(atlas.findRegion(texRegion),texRegion);
                fswAtlasImage image2 = new fswAtlasImage(atlas.findRegion(texRegion),texRegion);
                image1.moveBy(image.getWidth()/3,image.getHeight()/2);
                image2.moveBy(image.getWidth()/1.5f,0);
                counter3.addActor(image);
                counter3.addActor(image1);
                counter3.addActor(image2);
                counter3.setScale(0.6f);
                cellTable.add(counter3).expandX().expandY().center();
                break;
            }
            case 2:{
                fswGroup counter2 = createGroup("group2");
                image = new fswAtlasImage(atlas.findRegion(texRegion),texRegion);
                fswAtlasImage image2 = new fswAtlasImage(atlas.findRegion(texRegion),texRegion);
                image2.moveBy(image.getWidth()/2f,image.getHeight()/2.5f);
                counter2.addActor(image);
                counter2.addActor(image2);
                counter2.setScale(0.65f);
                cellTable.add(counter2).expandX().expandY().center();
                break;
            }
            case 1:{
                fswGroup counter1 = createGroup("group1");
                counter1.addActor(new fswAtlasImage(atlas.findRegion(texRegion),texRegion));
                counter1.setScale(0.9f);
                cellTable.add(counter1).expandX().expandY().center();
                break;
            }

        }

        fswButton buyButton = createButton(rec,interfaceSkin,buttonName,"small_gold_button","",Align.center,buttonText,0,0,1.0f,0.75f,atlas);
        cellTable.row();
        cellTable.add(buyButton).growX().expandY().align(Align.bottom).padBottom(10).padLeft(4).padRight(4).padTop(10).maxHeight(46);

        return cellTable;
    }

    /**
     * Left-aligned form of the overload below.
     */
    protected Group createPowerupGroupText(String image, int count, int xOffset, TextureAtlas atlas){
        return createPowerupGroupText(image,count,xOffset,atlas,false);
    }

    //set center true to center based on width of objects, otherwise aligns left
    protected Group createPowerupGroupText(String image, int count, int xOffset, TextureAtlas atlas, boolean center){
        // Named from the image and count, for example "powerup_icon_bomb3", and recorded in
        // createdList.
        Group group = createGroup(image+count);
        fswAtlasImage pwr = new fswAtlasImage(atlas.findRegion(image),image);
        Label text = createLabel("x"+count,interfaceSkin,"LevelFont","puptext");
        text.setFontScale(cMain.multFontScale(0.75f));

        group.addActor(pwr);
        // The "x" label starts right after the icon's display width.
        text.setPosition(pwr.getDisplayWidth(),0);
        group.addActor(text);

        // In the group, xOffset is the only horizontal placement; callers space groups 70 units
        // apart this way.
        group.setPosition(xOffset,0);

        if(center){
            // Total width of icon plus text. Example: w = 100 puts the icon at -50 and the group
            // at xOffset+100.
            int w = (int)(text.getWidth()+pwr.getDisplayWidth());
            pwr.setPosition(-w/2,0);
            text.setPosition(pwr.getX()+pwr.getDisplayWidth(),0);
            group.setPosition(xOffset+w,0);
        }

        return group;
    }

    /**
     * Like the other create* helpers: it makes the widget, names it, and records it so
     * findCreatedObject can look it up and dispose can remove it.
     */
    public Label createLabel(String text, Skin skin, String style, String name){
        Label ret = new Label(text,skin,style);
        ret.setName(name);
        createdList.add(ret);
        return ret;
    }

    /**
     * Wraps fswButton.create and records the result; buttonPressed and findCreatedObject rely on
     * the name passed here.
     */
    public fswButton createButton(ifswMessageReceiver receiver, Skin skin, String name, String style, String image, int alignment, String text, int offsetX, int offsetY, float imageScale, float textScale, TextureAtlas atlas)
    {
        fswButton ret = fswButton.create(receiver,skin,name,style,image,alignment,text,offsetX,offsetY,imageScale,textScale,atlas);
        createdList.add(ret);
        return ret;
    }

    /**
     * Returns an fswHeaderButton typed as fswButton, so findCreatedObject matches it in its
     * fswButton branch.
     */
    public fswButton createHeaderButton(ifswMessageReceiver receiver, Skin skin, String name, String style, String image, int alignment, String text, int offsetX, int offsetY, float imageScale, float textScale, TextureAtlas atlas)
    {
        fswHeaderButton ret = fswHeaderButton.create(receiver,skin,name,style,image,alignment,text,offsetX,offsetY,imageScale,textScale,atlas);
        createdList.add(ret);
        return ret;
    }

    /**
     * The table is built with the skin so its cells can use skin styles; it is named and recorded.
     */
    public Table createTable(String name, Skin skin){
        Table ret = new Table(skin);
        ret.setName(name);
        createdList.add(ret);
        return ret;
    }

    /**
     * Image from the named atlas region, recorded under a separate actor name.
     */
    public fswAtlasImage createImage(String name, String regionName, TextureAtlas atlas){
        fswAtlasImage ret = new fswAtlasImage(atlas.findRegion(regionName),regionName);
        ret.setName(name);
        createdList.add(ret);
        return ret;
    }

    /**
     * Empty named group, recorded like the other widgets.
     */
    public fswGroup createGroup(String name){
        fswGroup ret = new fswGroup();
        ret.setName(name);
        createdList.add(ret);
        return ret;
    }

    /**
     * Linear search of createdList that returns the first widget of the five known kinds whose
     * name matches, or null. The result is cast to the caller's type without a check, so a name
     * used by a widget of a different type fails at the caller's assignment. With duplicate names,
     * the widget registered first wins.
     */
    public <T>  T findCreatedObject(String name){
        for(int k=0; k<createdList.size; k++){
            if(createdList.get(k) instanceof fswButton){
                if(((fswButton)createdList.get(k)).getName().equals(name)){
                  return (T)createdList.get(k);
                }
            }else if(createdList.get(k) instanceof Table){
                if(((Table)createdList.get(k)).getName().equals(name)){
                    return (T)createdList.get(k);
                }
            }else if(createdList.get(k) instanceof fswGroup){
                if(((fswGroup)createdList.get(k)).getName().equals(name)){
                    return (T)createdList.get(k);
                }
            }else if(createdList.get(k) instanceof Label){
                if(((Label)createdList.get(k)).getName().equals(name)){
                    return (T)createdList.get(k);
                }
            }else if(createdList.get(k) instanceof fswAtlasImage){
                if(((fswAtlasImage)createdList.get(k)).getName().equals(name)){
                    return (T)createdList.get(k);
                }
            }
        }
        return null;
    }


    /**
     * Scene name, compared as a string in several places to choose behaviour.
     */
    public String getName()
    {
        return name;
    }

    /**
     * bReady starts false in the constructor and is never set true in this class.
     */
    public boolean isReady(){
        return bReady;
    }

    public fswTweener getTweener(){
        return tweener;
    }

    public fswMouse getMouse(){
        return mouse;
    }

    /**
     * Shows the result dialog with a success or failure message. On success it logs the amount tag
     * stored by the last buy press and refreshes the subclass's powerup text. Nothing happens
     * before setupInterface has created resultDlg.
     */
    public void purchaseResult(boolean success){
        if(resultDlg != null){
            // The header label is used without a null check, unlike the body below.
            Label target = findCreatedObject("purchaseResultHeader");
            target.setText(cMain.iLauncherPtr.getString("purchase_result"));
            target.setFontScale(cMain.multFontScale(1.f));

            // The dialog is shown only when the body label is found.
            target = findCreatedObject("purchaseResultBody");
            if(target != null) {
                target.setFontScale(cMain.multFontScale(1.f));
                // spendString still holds the value from the most recent buy press, "0" when that
                // product was not recognized.
                if(success){
                    cMain.logEvent("purchase_amount_" + spendString);
                    target.setText(cMain.iLauncherPtr.getString("success"));
                    updatePowerupText();
                }else{
                    target.setText(cMain.iLauncherPtr.getString("purchase_failed"));
                }
                // Shown on the shared dialog stage, so it appears on top of whichever scene is
                // active.
                resultDlg.show(dialogStage);
            }
        }
    }

    /**
     * Shared handler for buttons built by this class. Every press first goes through purchase
     * handling and tab switching, which each check the name themselves, then through the switch
     * for dialog buttons. Subclasses are expected to forward their button presses here.
     */
    protected void buttonPressed(fswButton button){
        // Starts a purchase for any name containing "btnBuy"; other names pass through unchanged.
        processInappPurchases(button.getName());
        processStorePress(button.getName());

        // Names that match no case are ignored here.
        switch(button.getName()){
            case "btnClosePurchase" :
                resultDlg.hide();
                break;

            // These six names go to processStoreDialogPressed.
            case "btnBombTab":
            case "btnCrossbombTab":
            case "btnPresentTab":
            case "btnHammerTab":
            case "btnTimeTab":
            case "btnSpecialTab":

                processStoreDialogPressed(button);
                break;
            case "btnCloseStore":
                storeDlg.hide();
                break;
        }
    }

    /**
     * Brings a store tab to the front: "btnTab3" parses to 3, index 2, and that page is removed
     * and re-added to its parent so it is drawn last and gets touches first.
     */
    private void processStorePress(String name){
        if(name.indexOf("btnTab") != -1){
            // The text left after "btnTab" must be a whole number, or parseInt throws
            // NumberFormatException.
            int ith = Integer.parseInt(name.replaceFirst("btnTab",""));

            int newTableIndex = ith-1;
            // The parent is read before remove(), since remove() detaches the page from it.
            Group parent = tabs.get(newTableIndex).getParent();
            tabs.get(newTableIndex).remove();
            parent.addActor(tabs.get(newTableIndex));
        }
    }

    /**
     * Maps each buy button name to its product id and starts the purchase; the result arrives
     * later through purchaseResult. spendString is reset to "0" first, so presses on other
     * platforms or with unknown names leave it at "0".
     */
    private void processInappPurchases(String name) {
        // Only names containing "btnBuy" are handled; everything else returns at once.
        if(!name.contains("btnBuy")){
            return;
        }


        spendString = "0";

        // Purchases are only attempted on a valid mobile platform.
        if(cMain.isValidMobile()) {
            switch (name) {
                case "btnBuybomb1":
                    cPlayerData.attemptPurchase("cs2_bomb1");
                    spendString = "199";
                    break;
                case "btnBuybomb2":
                    cPlayerData.attemptPurchase("cs2_bomb2");
                    spendString = "499";
                    break;
                case "btnBuybomb3":
                    cPlayerData.attemptPurchase("cs2_bomb3");
                    spendString = "1499";
                    break;
                case "btnBuycrossbomb1":
                    cPlayerData.attemptPurchase("cs2_crossbomb1");
                    spendString = "199";
                    break;
                case "btnBuycrossbomb2":
                    cPlayerData.attemptPurchase("cs2_crossbomb2");
                    spendString = "499";
                    break;
                case "btnBuycrossbomb3":
                    cPlayerData.attemptPurchase("cs2_crossbomb3");
                    spendString = "1499";
                    break;
                case "btnBuycolorbomb1":
                    cPlayerData.attemptPurchase("cs2_colorbomb1");
                    spendString = "199";
                    break;
                case "btnBuycolorbomb2":
                    cPlayerData.attemptPurchase("cs2_colorbomb2");
                    spendString = "499";
                    break;
                case "btnBuycolorbomb3":
                    cPlayerData.attemptPurchase("cs2_colorbomb3");
                    spendString = "1499";
                    break;

                case "btnBuyhammer1":
                    cPlayerData.attemptPurchase("cs2_hammer1");
                    spendString = "99";
                    break;
                case "btnBuyhammer2":
                    cPlayerData.attemptPurchase("cs2_hammer2");
                    spendString = "299";
                    break;
                case "btnBuyhammer3":
                    cPlayerData.attemptPurchase("cs2_hammer3");
                    spendString = "999";
                    break;

                case "btnBuytime1":
                    cPlayerData.attemptPurchase("cs2_time1");
                    spendString = "199";
                    break;
                case "btnBuytime2":
                    cPlayerData.attemptPurchase("cs2_time2");
                    spendString = "499";
                    break;
                case "btnBuytime3":
                    cPlayerData.attemptPurchase("cs2_time3");
                    spendString = "999";
                    break;

                case "btnBuyCombo":
                    cPlayerData.attemptPurchase("cs2_superproposal");
                    spendString = "3999";
                    break;
            }
        }
    }

    /**
     * Filled in setupInterface with the six tab pages, in tab order.
     */
    private Array<fswGroup> tabs;

    /**
     * Opens the store after running the same button handling as a normal press, so the given
     * button can, for example, select a tab first. For the two flavors checked on the first line
     * it returns without opening the store.
     */
    protected void showStoreDialog(fswButton button){
        if(cMain.getFlavor().equals(cMain.PLAYADES) || cMain.getFlavor().equals(cMain.PEBBLEPLAY)){
            return;
        }
        buttonPressed(button);

        storeDlg.show(dialogStage);
    }

    /**
     * Unchecks the six named tab buttons and checks the pressed one, detaches the five named offer
     * tables, then puts the table stored in the button's user object into inappCell. Every lookup
     * assumes the named actor exists.
     */
    private void processStoreDialogPressed(fswButton button) {
        ((fswButton) storeDlg.getContentTable().findActor("btnBombTab")).setChecked(false);
        ((fswButton) storeDlg.getContentTable().findActor("btnCrossbombTab")).setChecked(false);
        ((fswButton) storeDlg.getContentTable().findActor("btnPresentTab")).setChecked(false);
        ((fswButton) storeDlg.getContentTable().findActor("btnHammerTab")).setChecked(false);
        ((fswButton) storeDlg.getContentTable().findActor("btnTimeTab")).setChecked(false);
        ((fswButton) storeDlg.getContentTable().findActor("btnSpecialTab")).setChecked(false);

        // Checked after the other tabs are cleared, so exactly one tab ends up checked.
        button.setChecked(true);
        ((Table) findCreatedObject("bombInapps")).remove();
        ((Table) findCreatedObject("crossbombInapps")).remove();
        ((Table) findCreatedObject("colorbombInapps")).remove();
        ((Table) findCreatedObject("hammerInApps")).remove();
        ((Table) findCreatedObject("timeInapps")).remove();




        // The user object must be a Table, as set by setupTabButton.
        Table table = (Table) (button.getUserObject());
        inappCell.setActor(table);
    }


    /**
     * Both labels, "quitHeader" and "quitBody", must exist in yesNoDlg's content table; the
     * subclass creates yesNoDlg. Both get the same font scale.
     */
    protected void setYesNoText(String header, String body, float fontScale){
        Label target = yesNoDlg.getContentTable().findActor("quitHeader");
        target.setFontScale(cMain.multFontScale(fontScale));
        target.setText(header);
        target = yesNoDlg.getContentTable().findActor("quitBody");
        target.setFontScale(cMain.multFontScale(fontScale));
        target.setText(body);
    }

    //game dialogs
    protected fswDialog yesNoDlg;

    /**
     * Each touch or mouse handler updates the mouse tracker from Gdx.input's current position
     * through the batch viewport rather than from the event arguments. Each returns false so the
     * multiplexer passes the event on to the other processors.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The fourth argument is true while a touch is down or a drag is in progress, and false on
        // release or hover.
        mouse.update(Gdx.input.getX(),Gdx.input.getY(),batch.viewport,true,button);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // During a drag, the button is found by polling Gdx.input, because this callback gets no
        // button argument.
        mouse.update(Gdx.input.getX(),Gdx.input.getY(),batch.viewport,true,getButtonPressed());
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        mouse.update(Gdx.input.getX(),Gdx.input.getY(),batch.viewport,false,button);

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        mouse.update(Gdx.input.getX(),Gdx.input.getY(),batch.viewport,false,getButtonPressed());
        return false;
    }

    //returns either left mouse button or right mouse button
    //otherwise returns -1 for other possible mouse buttons
    private int getButtonPressed(){
        // Left is checked first, so when both buttons are held the result is LEFT.
        if(Gdx.input.isButtonPressed(Input.Buttons.LEFT)){
            return Input.Buttons.LEFT;
        }
        else if(Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
        {
            return Input.Buttons.RIGHT;
        }
        return -1;
    }

    /**
     * Advances tweens and the lower stage by dt, and while the next-ornament dialog is shown
     * rewrites its countdown text each frame. That rewrite also runs the week rollover check each
     * frame, through getOrnamentTimeLeftString.
     */
    public void update(float dt){
        tweener.update(dt);
        lowerStage.update(dt);

        if(nextOrnDlg != null){
            // hasParent is true only while the dialog is on a stage, so the text is not rebuilt
            // while it is hidden.
            if(nextOrnDlg.hasParent()) {
                Label target = findCreatedObject("nextOrnBody");
                if (target != null) {
                    target.setText(cMain.iLauncherPtr.getString("next_ornament_time", getOrnamentTimeLeftString()));
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses that show a GDPR prompt, draw after the stage, or handle rewarded
     * ads.
     */
    public void showGDPR(boolean show){

    }

    public void postStageRender(){

    }

    public void onRewardUnavailable(){}
    public void onRewardGranted(int reward){}
    public void onRewardDeclined(){}

    /**
     * Only lowerStage is resized here; globeStage and dialogStage are not touched by this method.
     */
    public void resize(int width, int height){
        lowerStage.resize(width,height);
    }

    /**
     * Tears the scene down. It clears the shared dialog stage, unregisters and disposes the lower
     * and globe stages, clears and removes every recorded widget and dialog, and strips the
     * globe's listeners. It records the start and end through cMain's string setter, and after it
     * returns the scene's references are null.
     */
    public void dispose(){
        // Recorded before any teardown, with a matching marker after the last step.
        cMain.thisPtr.fbInstantGames.setString("disposing_scene",name);

        if(tweener!= null) {
            tweener.dispose();
        }

        // Only the reference is dropped; the skin belongs to the caller.
        interfaceSkin = null;
        // Clearing the shared stage removes every scene's dialogs from it.
        if(dialogStage != null) {
            dialogStage.clear();
            dialogStage = null;
        }

        // The stage is removed from the multiplexer before it is disposed, so the input system
        // does not keep a disposed stage.
        if(input != null){
            input.removeProcessor(lowerStage);
        }

        if(lowerStage != null){
            lowerStage.clear();
        }

        if(lowerStage != null){
            lowerStage.dispose();
            lowerStage = null;
        }

        batch = null;

        // Mouse is disposed without a null check, so it must still exist when dispose runs.
        mouse.dispose();
        mouse = null;

        // For each recorded actor, clear() removes its actions and listeners (and children for
        // groups), and remove() detaches it from its parent.
        if(createdList != null)
        {
            for(int k=0; k<createdList.size; k++){
                Object o = createdList.get(k);
                if(o instanceof Label){
                    ((Label)o).clear();
                    ((Label)o).remove();
                }else if(o instanceof fswAtlasImage){
                    ((fswAtlasImage)o).clear();
                    ((fswAtlasImage)o).remove();
                }else if(o instanceof fswButton){
                    ((fswButton)o).clear();
                    ((fswButton)o).remove();
                }else if(o instanceof Table){
                    ((Table)o).clear();
                    ((Table)o).remove();
                }else if(o instanceof fswGroup){
                    ((fswGroup)o).clear();
                    ((fswGroup)o).remove();
                }

            }
            createdList.clear();
        }
        createdList = null;

        // Each dialog is cleared, detached and dropped in turn.
        if(yesNoDlg != null){
            yesNoDlg.clear();
            yesNoDlg.remove();
            yesNoDlg = null;
        }

        if(nextOrnDlg != null){
            nextOrnDlg.clear();
            nextOrnDlg.remove();
            nextOrnDlg = null;
        }

        if(resultDlg != null){
            resultDlg.clear();
            resultDlg.remove();
            resultDlg = null;
        }

        if(storeDlg != null){
            storeDlg.clear();
            storeDlg.remove();
            storeDlg = null;
        }

        // Removes globeStage from the multiplexer before disposing it.
        input.removeProcessor(globeStage);


        if(globeStage != null){
            globeStage.clear();
            globeStage.dispose();
        }

        globeStage = null;


        if(snowGlobeRewardDlg!=null){
            snowGlobeRewardDlg.clear();
            snowGlobeRewardDlg.remove(); //well need to unparent
            snowGlobeRewardDlg = null;
        }


        if(snowGlobeHelpDlg!=null){
            snowGlobeHelpDlg.clear();
            snowGlobeHelpDlg.remove(); //well need to unparent
            snowGlobeHelpDlg = null;
        }

        // The empty globe is detached, the click listener made in continueCreate is removed, and
        // then its listener list is walked, removing entries.
        if(snowGlobeEmpty != null){
            snowGlobeEmpty.remove();
            snowGlobeEmpty.removeListener(buttonListener); //just to be sure
            Array<EventListener> listeners = snowGlobeEmpty.getListeners();
            for(int k=0; k<listeners.size; k++){
                snowGlobeEmpty.removeListener(listeners.get(k));
            }
        }

        // Removed before clearing, and the reference is dropped afterwards.
        if(globeTime != null){
            globeTime.remove();
            globeTime.clear();
            globeTime = null;
        }

        // Final marker, matching "disposing_scene" above, carrying the scene name.
        cMain.thisPtr.fbInstantGames.setString("done_disposing_scene",name);
    }

    /**
     * Hook that defaults to true. Scenes that override it to false get the fill-based fade-in in
     * the "cEditor" path of updateSnowGlobe.
     */
    public boolean canShowGlobe(){
        return true;
    }

}
