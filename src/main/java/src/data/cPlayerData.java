/*
 * Keeps player progress, power-up counts, settings and ornament state in one libGDX Preferences
 * store, reached through static getters and setters. It also acts as the in-app purchase observer
 * that turns completed purchases into power-ups. init must run first: it opens the store, writes
 * defaults on first run, may import values from old .sol files, optionally repairs damaged values,
 * then registers the store offers. Arrays are kept as comma-joined strings, and setters default to
 * not flushing. Purchases go from attemptPurchase to the platform, back through handlePurchase to
 * onPurchaseSuccess, which adds stock, logs the sale and reports to the current scene; errors and
 * cancels report failure.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import fsw.sound.fswSound;
import fsw.utils.fswSOLParser;

import java.util.Calendar;
import java.util.Map;

import src.scenes.cScene;

public class cPlayerData implements PurchaseObserver
{


	/**
	 * Shared store behind every static accessor; it stays null until the constructor runs, so all
	 * get and set calls need init (or a true isReady) first.
	 */
	private static Preferences data;
	/**
	 * Single instance; it is also the observer handed to the purchase system, and while it is set
	 * the constructor skips reopening the store.
	 */
	private static cPlayerData thisPtr = null;
	
	/**
	 * Preference key names. The stored strings, not the constant names, are what saved data and
	 * the .sol import match on, so changing a value leaves existing saved entries unreachable;
	 * several differ from their constant, e.g. PRESENTS is stored as "bomb3Count".
	 */
	public static String

	    ASK_FOR_REVIEW = "ask_for_review",
	    BOMBS = "bomb1Count",
	    BONUS_DAY = "bonus_day",
	    CROSSBOMBS = "bomb2Count",
	    ENABLED_RESCUE_ADS = "enableRescueAds",
	    FORCE_POWERUPS = "force_powerups",
	    HAMMERS = "hammerCount",
	    HINT_TIME = "hintTime",
	    HOURGLASSES = "hourglasses",
	    LAST_BONUS_DAY = "last_bonus_day",
	    MAX_DONE_LEVEL = "maxDoneLevel",
	    MUSIC_ENABLED = "music_enabled",
	    NEED_CONSENT = "need_consent",
	    NEED_TO_START_ORNAMENT_HELP = "need_to_start_ornament_help",
	    NEED_TO_SETUP_ORNAMENTS = "need_to_setup_ornaments",
	    ORNAMENTS_COLLECTED = "ornaments_collected",
	    ORNAMENTS_SETUP = "ornaments_setup",
	    ORNAMENTS_TIP_TREE = "ornaments_tip_tree",
	    ORNAMENTS_WEEKLY_PROGRESS = "ornaments_weekly_progress",
	    ORNAMENT_FORCE_HELP = "ornament_force_help",
	    ORNAMENT_WEEK_ENDTIME = "ornament_week_endtime",
	    ORNAMENT_CURRENT_WEEK = "ornament_current_week",
		PAUSE_TIME = "pause_time",
	    PRESENTS = "bomb3Count",
	    PURCHASE_MADE = "wasAnyPurchase",
	    REWARDED_ADS_WATCHED = "rewarded_ads_watched",
	    SFX_ENABLED = "sfx_enabled",
	    SHOW_DAILY_HELPER = "show_daily_helper",
	    STARS = "stars",
	    TIME_TIP = "wasHelperTip";

	

	/**
	 * Power-up amounts per purchase tier, indexed by the digit at the end of a SKU minus one, so
	 * suffixes 1 to 3 map to indices 0 to 2; e.g. "cs2_hammer3" grants careerHammers[2] = 80.
	 */
	private final static int[] 
		careerHammers = { 5, 18, 80 }, 
		careerBombs = { 8, 24, 100 }, 
		careerCrossBombs = { 4, 12, 50 }, 
		careerPresents = { 4, 12, 50 },
		careerHourglasses = { 5, 15, 40 };

	/**
	 * Keys that integrityCheck found damaged and reset; created in init, it is never cleared, so
	 * it keeps growing across later integrityCheck calls and decides that method's result.
	 */
	public static Array<String> corruptList;
	/**
	 * Comma-terminated list of labels for damaged entries, rebuilt from empty by each
	 * integrityCheckOnlyNoFixing call.
	 */
	public static String integrityString = "";

	/**
	 * Opens the named store only when no instance exists yet; init assigns thisPtr right after
	 * this returns, so a second init keeps the store already opened.
	 */
	public cPlayerData() {
		if (thisPtr != null) return;
		
		data = Gdx.app.getPreferences("ChristmasMatch3Preferences");


	}

	/**
	 * Must run before any accessor. The steps are ordered: defaults and checks read the level
	 * count and push the ornament week through cMain.thisPtr, which must already be set up, and
	 * offers are registered only after the data exists, since purchase callbacks write to the
	 * store.
	 */
	public static void init(boolean forceIntegrityCheck)
	{
		thisPtr = new cPlayerData();
		
		corruptList = new Array<String>();

		// data_setup is written by setDefaults in the same flush as all the defaults, so a store
		// without it gets the full first-run set.
		if( !data.getBoolean("data_setup", false) )
		{
			setDefaults();
			
		}
		
		// load_old_sol defaults to true and is cleared only after a .sol file parses, so the scan
		// repeats on each start until one succeeds; forcing the integrity check also forces a
		// rescan.
		if( data.getBoolean("load_old_sol", true) || forceIntegrityCheck)
			locateAdobeAirSOL("../");
		
		// Repairs run after the import, so values brought over from old files are checked too.
		if( forceIntegrityCheck )
			integrityCheck();
		
		
		// Offers are registered only on platforms that supply a purchase manager.
		if( PurchaseSystem.hasManager() )
		{
			int a;
			PurchaseManagerConfig config = new PurchaseManagerConfig();
			
			Array<String> skulist = new Array<String>();
			
			skulist.add("cs2_bomb", "cs2_colorbomb", "cs2_crossbomb", "cs2_hammer");
			skulist.add("cs2_time");
			
			// Each base id gets tiers 1 to 3, giving 15 consumables from "cs2_bomb1" to
			// "cs2_time3"; onPurchaseSuccess parses that trailing digit back into a tier.
			for( a = 0; a < skulist.size; a++ ){
				for( int b = 1; b < 4; b++ )
				{
					Offer purchaseOffer = new Offer();
					purchaseOffer.setType(OfferType.CONSUMABLE);
					purchaseOffer.setIdentifier(skulist.get(a) + b);
					config.addOffer(purchaseOffer);
				}
			}
			
			Offer purchaseOffer = new Offer();
			purchaseOffer.setType(OfferType.CONSUMABLE);
			purchaseOffer.setIdentifier("cs2_superproposal");
			config.addOffer(purchaseOffer);
			

			// The one entitlement offer; no branch of onPurchaseSuccess matches its id, so buying
			// it grants no items but is still logged and marks a purchase as made.
			Offer offer2 = new Offer();
			offer2.setType(OfferType.ENTITLEMENT);
			offer2.setIdentifier("unlock");
			config.addOffer(offer2);
			
			
			PurchaseSystem.install(thisPtr, config);
			
			thisPtr.doConsumes();
		}
	}

	/**
	 * Returns null before init and after dispose.
	 */
	public static cPlayerData instance()
	{
		return thisPtr;
	}

	
	/**
	 * Writes the first-run values and flushes once at the end; it needs the level parser for the
	 * star array length and, through setupOrnaments, the fbInstantGames bridge.
	 */
	public static void setDefaults()
	{
		// Eight tip flags, tip1 to tip8; both integrity checks scan the same range.
		for( int a = 1; a < 9; a++ )
			data.putBoolean("tip" + a, false);

	    data.putBoolean(TIME_TIP, false);

	    data.putInteger(HAMMERS, 3);
	    data.putInteger(BOMBS, 2);
	    data.putInteger(CROSSBOMBS, 2);
	    data.putInteger(PRESENTS, 2);
	    data.putInteger(HOURGLASSES, 2);
	    data.putInteger(MAX_DONE_LEVEL, 0);
	    data.putInteger(HINT_TIME, 3);

	    data.putBoolean(PURCHASE_MADE, false);
	    data.putBoolean(ENABLED_RESCUE_ADS, true);
	    data.putBoolean(MUSIC_ENABLED, true);
	    data.putBoolean(SFX_ENABLED, true);
	    data.putBoolean(ASK_FOR_REVIEW, true);
	    data.putBoolean(FORCE_POWERUPS, false);
	    
	    // Seeds the last bonus day with today's day of year (1 to 366), or 0 if no calendar is
	    // returned.
	    Calendar calendar = Calendar.getInstance();
	    
	    int day_of_year = 0;
	    
	    if( calendar != null )
	    {
	    	day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
	    }
	    
	    data.putInteger(LAST_BONUS_DAY, day_of_year);
	    data.putBoolean(SHOW_DAILY_HELPER, true);
	    data.putBoolean(ORNAMENTS_TIP_TREE, true);
	    data.putBoolean(NEED_TO_START_ORNAMENT_HELP, true);
	    data.putBoolean(NEED_CONSENT, true);
	    data.putInteger(REWARDED_ADS_WATCHED, 0);
	    
	    
	    // One star slot per level, all zero, stored as a comma string such as "0,0,0".
	    int num_levels = cMain.thisPtr.getLevelParser().getMaxLevel();
	    
	    int []init_stars = new int [num_levels];
	    
	    for( int a = 0; a < num_levels; a++ ){
	    	init_stars[a] = 0;
	    }
	    
	    setIntArray(STARS, init_stars);
	    
	    // Ornaments 

	    setupOrnaments();
	
		    
	    data.putBoolean("data_setup", true);
    	
		data.flush();
	}

	/**
	 * Creates ornament state once, guarded by ORNAMENTS_SETUP, and on every call pushes the
	 * current week, capped at 52, to fbInstantGames.
	 */
	public static void setupOrnaments()
	{
		boolean ornaments_setup = getBoolean(ORNAMENTS_SETUP, false);
		
		if( !ornaments_setup )
		{
		    // 52 ornaments, none collected, stored as "false,false,...".
		    Boolean []ornaments_collected = new Boolean[52];
		    for( int a = 0; a < 52; a++ )
		    	ornaments_collected[a] = false;
		    
		    setBooleanArray(ORNAMENTS_COLLECTED, ornaments_collected);

		    
		    // 208 progress counters, all zero.
		    int []orn_progress = new int[208];
		    for( int a = 0; a < 208; a++ )
		    	orn_progress[a] = 0;
		    
		    setIntArray(ORNAMENTS_WEEKLY_PROGRESS, orn_progress);
		    
	    	setBoolean(NEED_TO_SETUP_ORNAMENTS, true);
		    setInteger(ORNAMENT_CURRENT_WEEK, 1);
		    
		    // 1000*60*60*24*7 = 604,800,000 ms, small enough for int arithmetic before it is added
		    // to the long time.
		    long cTime = System.currentTimeMillis();
		    
		    // one week from now
		    cTime += (1000 * 60 * 60 * 24 * 7);
		    
		    setLong(ORNAMENT_WEEK_ENDTIME, cTime, false);
		    
		    setBoolean(ORNAMENT_FORCE_HELP, true, false);
		    // Only this last write flushes, saving every ornament value set above in one go.
		    setBoolean(ORNAMENTS_SETUP, true, true);
		}
		
		int cWeek = cPlayerData.getInteger(ORNAMENT_CURRENT_WEEK);
		
		// e.g. a stored week of 60 is sent as 52.
		cWeek = cWeek > 52? 52 : cWeek;
		
		cMain.thisPtr.fbInstantGames.setInt("current_ornament_week", cWeek);
	}
	
	/**
	 * Compares the stored value's text with each allowed value, ignoring case; only the exact
	 * texts "0" and "1" are first mapped to "false" and "true". A missing key is invalid.
	 */
	public static boolean isValidBooleanObject(Map obj, String key, Object... values)
	{
    	Object keyValue = obj.get(key);
    	
    	if( keyValue == null ){
    		return false;
    	}
    	
    	String val = keyValue.toString();
    	int a;
    	
    	if( val.equals("0") )
    		val = "false";
    	
    	if( val.equals("1") )
    		val = "true";
    	
    	for( a = 0; a < values.length; a++ )
    	{
    		// String.valueOf lets non-string allowed values be compared too; e.g. stored "TRUE"
    		// matches "true".
    		if( String.valueOf(values[a]).toLowerCase().equals(val.toLowerCase()) ){
    			return true;
    		}
    	}
    	
    	return false;

	}
	
	/**
	 * Valid means the text is true or false in any case, or exactly 0 or 1.
	 */
	public static boolean isValidBoolean(Map obj, String key)
	{
    	return isValidBooleanObject(obj, key, "true", "false");
	}
	
	/**
	 * Valid means the text parses as a long. A negative value still counts as valid, but when
	 * negatives are not allowed it is overwritten with 0 in the shared store and flushed, so
	 * checking has a side effect.
	 */
	public static boolean isValidLong(Map obj, String key, boolean allowNegative)
	{
    	Object keyValue = obj.get(key);
    	
    	if( keyValue == null ){
    		return false;
    	}
    	
    	long iVal = 0;
    	
    	
    	try
    	{
    		
    		// e.g. "12.5" or an empty text throws and returns false; "-4" parses and is then
    		// zeroed.
    		iVal = Long.valueOf(keyValue.toString());
    		
    		// negative values are reset to 0 unless they are allowed
    		if( !allowNegative )
    		{
        		if( iVal < 0 ){
        			setLong(key, 0, true);
        		}
    		}
    		
    		
    	}
    	catch( Exception ex )
    	{
    		return false;
    	}
    	
    	return true;

	}
	
	
	/**
	 * Same rules as isValidLong for int, also tracing parse failures; a value beyond int range,
	 * such as "3000000000", fails to parse and counts as invalid.
	 */
	public static boolean isValidInteger(Map obj, String key, boolean allowNegative)
	{
    	Object keyValue = obj.get(key);
    	
    	if( keyValue == null ){
    		return false;
    	}
    	
    	
    	int iVal = 0;
    	
    	
    	try
    	{
    		
    		iVal = Integer.valueOf(keyValue.toString());
    		
    		// negative values are reset to 0 unless they are allowed
    		if( !allowNegative )
    		{
        		if( iVal < 0 ){
        			setInteger(key, 0, true);
        		}
    		}
    		
    		
    	}
    	catch( Exception ex )
    	{
       		cMain.trace("Exception: " + ex.toString());
    		return false;
    	}
    	
    	return true;

	}
	
	/**
	 * Runs the same checks as integrityCheck but only records labels in integrityString, returning
	 * false when any were found; it writes no repairs of its own, though the shared isValidInteger
	 * and isValidLong helpers still zero negative values.
	 */
	public static boolean integrityCheckOnlyNoFixing()
	{
		integrityString = "";
		
		// Map of all stored entries that the validity helpers read.
		Map data = cPlayerData.data.get();
	    
		boolean is_ok = true;

		int a;
	    for( a = 1; a < 9; a++ )
	    	if( !isValidBoolean(data, "tip" + a) )
	    		integrityString += "tip" + a + ",";
	    
	    if( !isValidBoolean(data, TIME_TIP) )
	    	integrityString += "time_tip,";

	    if( !isValidInteger(data, HAMMERS, false) )
	    	integrityString += "hammers,";
	    
	    if( !isValidInteger(data, BOMBS, false) )
	    	integrityString += "bombs,";
	    
	    if( !isValidInteger(data, CROSSBOMBS, false) )
	    	integrityString += "crossbombs,";

	    if( !isValidInteger(data, PRESENTS, false) )
	    	integrityString += "presents,";

	    if( !isValidInteger(data, HOURGLASSES, false) )
	    	integrityString += "hourglasses,";

	    if( !isValidInteger(data, MAX_DONE_LEVEL, false) )
	    	integrityString += "max_done_level,";

	    if( !isValidInteger(data, HINT_TIME, false) )
	    	integrityString += "hint_time,";

	    
	    if( !isValidBoolean(data, PURCHASE_MADE) )
	    	integrityString += "purchase_made,";
	    
	    if( !isValidBoolean(data, ENABLED_RESCUE_ADS) )
	    	integrityString += "rescue_ads,";

	    if( !isValidBoolean(data, MUSIC_ENABLED) )
	    	integrityString += "music_enabled,";

	    if( !isValidBoolean(data, SFX_ENABLED) )
	    	integrityString += "sfx_enabled,";
	    
	    if( !isValidBoolean(data, ASK_FOR_REVIEW) )
	    	integrityString += "ask_for_review,";

	    if( !isValidBoolean(data, FORCE_POWERUPS) )
	    	integrityString += "force_powerups,";

	    if( !isValidInteger(data, LAST_BONUS_DAY, true) )
	    	integrityString += "last_bonus_day,";
	    
	    if( !isValidBoolean(data, SHOW_DAILY_HELPER) )
	    	integrityString += "show_daily_helper,";
	    
	    if( !isValidBoolean(data, ORNAMENTS_TIP_TREE) )
	    	integrityString += "ornaments_tip_tree,";

	    int num_levels = cMain.thisPtr.getLevelParser().getMaxLevel();


	    try
	    {
		    // A missing STARS entry splits into one empty string whose parse throws, and an array
		    // shorter than the level count overruns its end; both land in the catch below.
		    int []stars = cPlayerData.getIntArray(STARS);
		    
		    boolean star_error = false;
		    
		    for( a = 0; a < num_levels; a++ ){
		    	if( stars[a] < 0 || stars[a] > 3 )
		    	{
		    		// Only this local copy changes; nothing is written back.
		    		stars[a] = 0;
		    		star_error = true;
		    	}
		    }
		    
		    if( star_error )
		    	integrityString += "stars out of range,";
	    	
	    }
	    catch( Exception ex )
	    {
	    	integrityString += "exception accessing stars,";
	    }
	    
	    
	    if( !isValidBoolean(data, ORNAMENTS_SETUP) )
	    	integrityString += "ornaments_setup,";

	    
	    try
	    {
		    Boolean[] ornaments = getBooleanArray(ORNAMENTS_COLLECTED);
	    }
	    catch( Exception ex )
	    {
	    	integrityString += "exception_ornaments_collected,";
	    }
	   

	    
	    
	    if( !isValidBoolean(data, NEED_TO_SETUP_ORNAMENTS) )
	    	integrityString += "need_to_setup_ornaments,";

	    if( !isValidInteger(data, ORNAMENT_CURRENT_WEEK, false) )
	    	integrityString += "ornament_current_week,";
	    

	    if( !isValidLong(data, ORNAMENT_WEEK_ENDTIME, false) )
	    	integrityString += "ornament_week_endtime,";
	    
	    if( !isValidBoolean(data, ORNAMENT_FORCE_HELP) )
	    	integrityString += "ornament_force_help,";

	    if( !isValidBoolean(data, ORNAMENTS_SETUP) )
	    	integrityString += "ornaments_setup,";
	    
	    
	    try
	    {
		    // Parsed only to see whether it throws, as with STARS.
		    int[] weekly_progress = getIntArray(ORNAMENTS_WEEKLY_PROGRESS);
	    }
	    catch( Exception ex )
	    {
	    	integrityString += "ornaments_weekly_progress,";
	    }
	    
	    if( !isValidBoolean(data, "data_setup") )
	    	integrityString += "data_setup,";

	    
	    // is_ok turns false once any label has been appended.
	    if( integrityString != "" )
	    {
	    	// there was a problem
	    	is_ok = false;
	    }
	    

		
		return is_ok;
			
	}
	
	/**
	 * Checks the same entries, rewrites each damaged one with a fixed value and flushes once.
	 * Repair values differ from first-run defaults, e.g. counts become 3 and MAX_DONE_LEVEL 10.
	 * Only power-up counts and MAX_DONE_LEVEL are added to corruptList, and since it is not
	 * cleared here, entries from earlier calls also make this return false.
	 */
	public static boolean integrityCheck()
	{
		
		Map data = cPlayerData.data.get();
	    
		boolean is_ok = true;

		int a;
	    for( a = 1; a < 9; a++ )
	    	if( !isValidBoolean(data, "tip" + a) )
	    		cPlayerData.data.putBoolean("tip" + a, false);

	    if( !isValidBoolean(data, TIME_TIP) )
	    	cPlayerData.data.putBoolean(TIME_TIP, false);

	    if( !isValidInteger(data, HAMMERS, false) ){
	    	corruptList.add(HAMMERS);
	    	setInteger(HAMMERS, 3);
	    }
	    
	    if( !isValidInteger(data, BOMBS, false) ){
	    	corruptList.add(BOMBS);
	    	setInteger(BOMBS, 3);
	    }
	    
	    if( !isValidInteger(data, CROSSBOMBS, false) ){
	    	corruptList.add(CROSSBOMBS);
	    	setInteger(CROSSBOMBS, 3);
	    }

	    if( !isValidInteger(data, PRESENTS, false) ){
	    	corruptList.add(PRESENTS);
	    	setInteger(PRESENTS, 3);
	    }

	    if( !isValidInteger(data, HOURGLASSES, false) ){
	    	corruptList.add(HOURGLASSES);
	    	setInteger(HOURGLASSES, 3);
	    }
	    
	    if( !isValidInteger(data, MAX_DONE_LEVEL, false) ){
	    	corruptList.add(MAX_DONE_LEVEL);
	    	setInteger(MAX_DONE_LEVEL, 10);
	    }
	    
	    if( !isValidInteger(data, HINT_TIME, false) ){
	    	setInteger(HINT_TIME, 3);
	    }
	    
	    if( !isValidBoolean(data, PURCHASE_MADE) ){
	    	cPlayerData.data.putBoolean(PURCHASE_MADE, false);
	    }
	    
	    if( !isValidBoolean(data, ENABLED_RESCUE_ADS) )
	    	cPlayerData.data.putBoolean(ENABLED_RESCUE_ADS, true);

	    if( !isValidBoolean(data, MUSIC_ENABLED) )
	    	setBoolean(MUSIC_ENABLED, true);

	    if( !isValidBoolean(data, SFX_ENABLED) )
	    	setBoolean(SFX_ENABLED, true);

	    if( !isValidBoolean(data, ASK_FOR_REVIEW) )
	    	setBoolean(ASK_FOR_REVIEW, true);

	    if( !isValidBoolean(data, FORCE_POWERUPS) )
	    	setBoolean(FORCE_POWERUPS, true);

	    // Reset to -1, which this key's allowNegative check accepts as valid on later runs.
	    if( !isValidInteger(data, LAST_BONUS_DAY, true) )
	    	setInteger(LAST_BONUS_DAY, -1);
	    
	    if( !isValidBoolean(data, SHOW_DAILY_HELPER) )
	    	setBoolean(SHOW_DAILY_HELPER, true);
	    
	    if( !isValidBoolean(data, ORNAMENTS_TIP_TREE) )
	    	setBoolean(ORNAMENTS_TIP_TREE, true);

	    int num_levels = cMain.thisPtr.getLevelParser().getMaxLevel();

	    int max = 0;
	    
	    // Detection as in the report-only check; out-of-range entries are set to 0 and the array
	    // is stored only when one changed.
	    try
	    {
		    int []stars = cPlayerData.getIntArray(STARS);
		    
		    boolean star_error = false;
		    
		    for( a = 0; a < num_levels; a++ )
		    {
		    	if( stars[a] < 0 || stars[a] > 3 )
		    	{
		    		stars[a] = 0;
		    		star_error = true;
		    	}
		    }
		    
		    if( star_error )
		    	setIntArray(STARS, stars);
	    	
	    }
	    catch( Exception ex )
	    {
	    	// rebuild the stars from the highest finished level
	    	if( isValidInteger(data, MAX_DONE_LEVEL, false) ){
	    		max = cPlayerData.getInteger(MAX_DONE_LEVEL);
	    		
	    		// e.g. MAX_DONE_LEVEL 4 with 10 levels gives 3,3,3,3,0,0,0,0,0,0. If
	    		// MAX_DONE_LEVEL is itself invalid in the map, the stars are left untouched.
	    		int []stars = new int [num_levels];
	    		
	    		for( a = 0; a < num_levels; a++ ){
	    			if( a < max )
	    				stars[a] = 3;
	    			else stars[a] = 0;
	    		}
	    		
	    		setIntArray(STARS, stars);
	    	}
	    }
	    
	    
	    if( !isValidBoolean(data, ORNAMENTS_SETUP) )
	    	setBoolean(ORNAMENTS_SETUP, true);

	    
	    // getBooleanArray never throws, so the ornament values below are checked every time; each
	    // one is only rewritten when it is missing or damaged.
	    try
	    {
		    Boolean[] ornaments = getBooleanArray(ORNAMENTS_COLLECTED);
	    }
	    finally
	    {
	    	
	    	// The raw text is inspected directly, because reading through getBooleanArray would
	    	// quietly turn bad entries into false.
	    	String collectedCsv = cPlayerData.data.getString(ORNAMENTS_COLLECTED);
	    	
	    	boolean isReplaced = false;
	    	
	    	if( collectedCsv == null )
	    		isReplaced = true;
	    	else
	    	{
	    		// Exactly 52 entries are required; any other count replaces the whole list with 52
	    		// false values.
	    		String []entries = collectedCsv.split(",");
	    		
	    		if( entries.length != 52 )
	    			isReplaced = true;
	    		else {
	    			
	    			if( entries.length == 52 )
	    			{
	    				boolean bInvalidFound = false;
	    				for( a = 0; a < 52; a++ )
	    				{
	    					// Entries other than true or false in any case become "false", keeping
	    					// all 52 positions so collected ornaments elsewhere survive.
	    					if( entries[a].toLowerCase().equals("false") )
	    						continue;
	    					else if( entries[a].toLowerCase().equals("true") )
	    						continue;
	    					else
	    					{
	    						bInvalidFound = true;
	    						entries[a] = "false";
	    					}
	    				}
	    				if( bInvalidFound )
	    				{
	    					// Rejoined in the same comma form that setBooleanArray writes.
	    					String joined = "";
	    					
	    					for( a = 0; a < entries.length; a++ ){
	    						if( a != 0 ) joined += ",";
	    						joined += entries[a];
	    					}
	    					
	    					cPlayerData.data.putString(ORNAMENTS_COLLECTED, joined);
	    				}
	    			}
	    		}
	    	}
	    	
	    	if( isReplaced )
	    	{
			    Boolean []ornaments_collected = new Boolean[52];
			    for( a = 0; a < 52; a++ )
			    	ornaments_collected[a] = false;
			    
			    setBooleanArray(ORNAMENTS_COLLECTED, ornaments_collected);
	    	}
	    	
		    if( !isValidBoolean(data, NEED_TO_SETUP_ORNAMENTS) )
		    	setBoolean(NEED_TO_SETUP_ORNAMENTS, false);

		    if( !isValidInteger(data, ORNAMENT_CURRENT_WEEK, false) )
		    {
		    	// the current week follows the last collected ornament
		    	Boolean[] orn_collected = getBooleanArray(ORNAMENTS_COLLECTED);
		    	// e.g. ornaments at indices 0 and 3 collected gives week 5; none collected leaves
		    	// week 1.
		    	int week = 1;
		    	for( a = 0; a < 52; a++ ){
		    		if( orn_collected[a] )
		    			week = a+2;
		    	}
		    	
		    	// Flushed, as the week is read back below.
		    	setInteger(ORNAMENT_CURRENT_WEEK, week, true);
		    }
		    	
		    
		    if( !isValidLong(data, ORNAMENT_WEEK_ENDTIME, false) )
		    {
		    	long cTime = System.currentTimeMillis();

		    	// Again 604,800,000 ms, one week.
		    	cTime += (1000 * 60 * 60 * 24 * 7); 

		    	setLong(ORNAMENT_WEEK_ENDTIME, cTime, false);
		    }
		    
		    if( !isValidBoolean(data, ORNAMENT_FORCE_HELP) )
		    	setBoolean(ORNAMENT_FORCE_HELP, true);

		    if( !isValidBoolean(data, ORNAMENTS_SETUP) )
		    	setBoolean(ORNAMENTS_SETUP, true);
		    
		    // Parsing throws when the entry is missing or holds non-numbers, and then all 208
		    // counters are reset to zero.
		    try{ 
			    int []weekly_progress = getIntArray(ORNAMENTS_WEEKLY_PROGRESS);
		    }catch( Exception ex2 )
		    {
			    int []orn_progress = new int[208];
			    for( a = 0; a < 208; a++ )
			    	orn_progress[a] = 0;
			    
			    setIntArray(ORNAMENTS_WEEKLY_PROGRESS, orn_progress);
		    }
	    		
		    // Read after the flushed write above, capped at 52 and passed on as in setupOrnaments.
		    int cWeek = cPlayerData.getInteger(ORNAMENT_CURRENT_WEEK);
		    
			cWeek = cWeek > 52? 52 : cWeek;
	    	
			cMain.thisPtr.fbInstantGames.setInt("current_ornament_week", cWeek);
	    }
	    
	    if( !isValidBoolean(data, "data_setup") )
	    	setBoolean("data_setup", true);

	    // One flush covers all repairs above, most of which were written without flushing.
	    cPlayerData.data.flush();
	    
	    if( corruptList.size != 0 )
	    {
	    	// there was a problem
	    	is_ok = false;
	    }
	    

		
		return is_ok;
		
		
	}
	/**
	 * True once init has opened the store; dispose clears only the instance, so this turns false
	 * afterwards.
	 */
	public static boolean isReady() {
		if( thisPtr != null && data != null )
			return true;
		else return false;
	}
	
	
	public static void setLong(String key, long val, boolean doFlush) {
		data.putLong(key, val);
		if(doFlush) data.flush();
	}

	public static long getLong(String key, long defaultVal) {
		return data.getLong(key, defaultVal);
	}

	public static int getInteger(String key) {
		return getInteger(key, 0);
	}
	
	public static int getInteger(String key, int defaultVal) {
		return data.getInteger(key, defaultVal);
	}

	public static void setInteger(String key, int val) {
		setInteger(key, val, false);
	}
	
	public static void setInteger(String key, int val, boolean doFlush) {
		data.putInteger(key, val);
		if( doFlush )
			data.flush();
	}

	/**
	 * Reads with default 0, adds and flushes at once; e.g. 5 stored plus 24 gives 29, and a
	 * missing key plus 24 gives 24.
	 */
	public static void addInteger(String key, int val)
	{
		int k = getInteger(key) + val;
		
		data.putInteger(key, k);
		data.flush();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultVal) {
		return data.getBoolean(key, defaultVal);
	}

	public static void setBoolean(String key, boolean val) {
		setBoolean(key, val, false);
	}

	public static void setBoolean(String key, boolean val, boolean flushData) {
		data.putBoolean(key, val);
		if( flushData )
			data.flush();
	}
	
	public static void setIntArray(String name, int[] val) {
		setIntArray(name, val, false);
	}

	/**
	 * Joins values with commas and no trailing separator, e.g. {0,3,2} becomes "0,3,2"; an empty
	 * array stores an empty string.
	 */
	public static void setIntArray(String name, int[] val, boolean flushData) {
		String str = "";
		
		for( int a = 0; a < val.length; a++ )
		{
			if( a != 0 ) str += ",";
			
			str += String.valueOf(val[a]);

		}

		data.putString(name, str);
		
		if( flushData )
			data.flush();
	}
	
	/**
	 * Inverse of setIntArray. A missing or empty entry splits into one empty part whose parse
	 * throws NumberFormatException, which the integrity checks treat as a damaged entry.
	 */
	public static int[] getIntArray(String name)
	{
		String[] parts = data.getString(name, "").split(",");
		
		int []retVal = new int[parts.length];
		
		for( int n = 0; n < parts.length; n++ ){
			retVal[n] = Integer.valueOf(parts[n]);
		}
		
		return retVal;
	}


	public static void setBooleanArray(String name, Boolean[] val) {
		setBooleanArray(name, val, false);
	}

	/**
	 * Writes each element's text, "true" or "false"; a null element would be written as "null".
	 */
	public static void setBooleanArray(String name, Boolean[] val, boolean flushData) {
		String str = "";
		
		for( int a = 0; a < val.length; a++ )
		{
			if( a != 0 ) str += ",";
			
			str += String.valueOf(val[a]);

		}

		data.putString(name, str);
		
		if( flushData )
			data.flush();
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any case, so any other text, including an empty
	 * entry, reads as false and this never throws; a missing key gives a one-element array.
	 */
	public static Boolean[] getBooleanArray(String name)
	{
		String[] parts = data.getString(name, "").split(",");
		
		Boolean []retVal = new Boolean[parts.length];
		
		for( int n = 0; n < parts.length; n++ ){
			retVal[n] = Boolean.valueOf(parts[n]);
		}
		
		return retVal;
	}

	public static void flush()
	{
		data.flush();
	}
	
    /**
     * Grants items for activeSku, which handlePurchase sets. Amounts are doubled when
     * cMain.bInappSpecial is set. The branches are tried in order on the SKU text, and an id
     * matching none grants nothing but is still logged and marks a purchase.
     */
    public void onPurchaseSuccess()
    {
        int multiplier = 1;
        if(cMain.bInappSpecial) multiplier = 2;

        if(activeSku.contains("cs2_bomb"))
        {
            // e.g. "cs2_bomb2" leaves "2", tier index 1, so 24 bombs are added, or 48 when
            // doubled; the suffix must be 1 to 3 as registered in init.
            int tier = Integer.valueOf(activeSku.replaceFirst("cs2_bomb", "")) - 1;
            cPlayerData.addInteger(cPlayerData.BOMBS, careerBombs[tier] * multiplier);
        }
        else if(activeSku.contains("cs2_crossbomb"))
        {
            int tier = Integer.valueOf(activeSku.replaceFirst("cs2_crossbomb", ""))-1;
            cPlayerData.addInteger(cPlayerData.CROSSBOMBS, careerCrossBombs[tier] * multiplier);
        }
        else if(activeSku.contains("cs2_colorbomb"))
        {
            int tier = Integer.valueOf(activeSku.replaceFirst("cs2_colorbomb", ""))-1;
            cPlayerData.addInteger(cPlayerData.PRESENTS, careerPresents[tier] * multiplier);
        }
        else if(activeSku.contains("cs2_hammer"))
        {
            int tier = Integer.valueOf(activeSku.replaceFirst("cs2_hammer", ""))-1;
            cPlayerData.addInteger(cPlayerData.HAMMERS, careerHammers[tier] * multiplier);
        }
        else if(activeSku.contains("cs2_time"))
        {
            int tier = Integer.valueOf(activeSku.replaceFirst("cs2_time", ""))-1;
            cPlayerData.addInteger(cPlayerData.HOURGLASSES, careerHourglasses[tier] * multiplier);
        }
        else if(activeSku.contains("cs2_superproposal")) {
            addInteger(BOMBS, 80*multiplier);
            addInteger(CROSSBOMBS, 60*multiplier);
            addInteger(PRESENTS, 40*multiplier);
        }

    	// activeCost is in cents, so 199 is logged as 1.99.
    	cMain.thisPtr.fbInstantGames.logPurchase(activeSku, (float)activeCost / 100f, activeCurrency);

        // The flushed FORCE_POWERUPS write also saves this unflushed flag; the counts were already
        // flushed by addInteger.
        cPlayerData.setBoolean(cPlayerData.PURCHASE_MADE, true);
        cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);
        
        fswSound.playSoundStatic("buy");
        
        activeSku = "";
        
    	cScene.thisPtr.purchaseResult(true);
    }
    
    
    public void doConsumes()
    {
    }
    
    public void doSkuConsume(String sku)
    {
    	cMain.isValidMobile();
    }

	@Override
	public void handleInstall()
	{
	}

	@Override
	public void handleInstallError(Throwable e)
	{
		Gdx.app.log("event", "Install Error");
	}

	/**
	 * Purchase in progress, shared by attemptPurchase, handlePurchase, onPurchaseSuccess and the
	 * error handlers.
	 */
	private static String activeSku = "";
	private static String activeCurrency = "";
	private static int activeCost = 0;
	
	/**
	 * Takes the SKU from the transaction, then price data for logging; missing price information
	 * leaves cost 0 and currency empty.
	 */
	@Override
	public void handlePurchase(Transaction trans)
	{
		activeSku = trans.getIdentifier();
		
		Information info = PurchaseSystem.getManager().getInformation(trans.getIdentifier());
		
	
		
		if( info != null )
		{

	
			activeCurrency = info.getPriceCurrencyCode();
			
			// The price arrives as an Integer object, and assigning a null one to the int field
			// would throw on unboxing, hence the check.
			if( info.getPriceInCents() != null ){
				activeCost = info.getPriceInCents();
			}
			else activeCost = 0;
		
			
			if( PurchaseSystem.hasManager() )
			{
				// For one store name the currency code is dropped before logging.
				String manStr = PurchaseSystem.getManager().storeName();
				
				if( manStr.equals("Amazon") )
					activeCurrency = "";
			}
		
		}		
		else
		{
			activeCurrency = "";
			activeCost = 0;
		}
		
		onPurchaseSuccess();
	}

	/**
	 * Errors and cancels both clear the pending SKU and report failure to the current scene.
	 */
	@Override
	public void handlePurchaseError(Throwable e)
	{
		activeSku = "";

		cScene.thisPtr.purchaseResult(false);
	}

	@Override
	public void handlePurchaseCanceled()
	{
		activeSku = "";
		
		cScene.thisPtr.purchaseResult(false);
	}

	@Override
	public void handleRestore(Transaction[] trans) {
	}

	@Override
	public void handleRestoreError(Throwable e) {
		Gdx.app.log("event", "Restore Error");
	}

	// Imports saved values from old Adobe AIR shared object (.sol) files
	private static void locateAdobeAirSOL(String directory)
	{
		// Lists a directory relative to local storage; init starts one level above the local root,
		// and subdirectories recurse with "/" and their name appended.
		FileHandle [] localFiles = Gdx.files.local(directory).list();
		
		int a;
		
		String []keyNames = { HAMMERS, BOMBS, CROSSBOMBS, PRESENTS, HOURGLASSES, TIME_TIP, MAX_DONE_LEVEL, HINT_TIME, PURCHASE_MADE, STARS, ENABLED_RESCUE_ADS };
		
		for( a = 0; a < localFiles.length; a++ )
		{
			if( localFiles[a].extension().equals("sol") )
			{
				try
				{
					byte[] solByteArray = localFiles[a].readBytes();
					
				    fswSOLParser parser = new fswSOLParser();
				    
				    Array solValues = parser.parseData(solByteArray);
				    
				    for( int b = 0; b < keyNames.length; b++ )
				    {
				    	// The parser returns a flat list in which each key name is followed by its
				    	// value; passing false makes indexOf compare with equals rather than
				    	// identity.
				    	int indexVal = solValues.indexOf(keyNames[b], false);
				    	
				    	// the value follows its key
				    	if( indexVal != -1 )
				    	{
				    		indexVal++;
				    		Object cObj = solValues.get(indexVal);
				    		
				    		// Only Integer, Boolean and Array values are copied; values of other
				    		// types are skipped.
				    		if( cObj instanceof Integer )
				    		{
				    			Gdx.app.log("Setting "+keyNames[b], "" + ((Integer)cObj).intValue());
								cPlayerData.setInteger(keyNames[b], ((Integer)cObj).intValue());
				    		}
				    		else if( cObj instanceof Boolean )
				    		{
				    			Gdx.app.log("Setting "+keyNames[b], "" + ((Boolean)cObj).booleanValue());
				    			cPlayerData.setBoolean(keyNames[b], ((Boolean)cObj).booleanValue());
				    		}
				    		else if( cObj instanceof Array )
				    		{
				    			@SuppressWarnings("unchecked")
								Array<Integer> cArr = (Array<Integer>)cObj;
				    			
				    			int []intArr = new int[cArr.size];
				    			
				    			for( int c = 0; c < cArr.size; c++ ){
				    				intArr[c] = cArr.get(c);
				    			}
				    			
				    			Gdx.app.log("Setting "+keyNames[b], "");

				    			// Stored in the comma form that getIntArray reads.
				    			cPlayerData.setIntArray(keyNames[b], intArr);
				    		}
				    	}
				    }
				    
					// Set after each parsed file, so later starts skip the scan unless an
					// integrity check forces it; this flush also saves the unflushed values
					// written above.
					cPlayerData.setBoolean("load_old_sol", false, true);
				    
				} catch (GdxRuntimeException ex)
				{
					// Only GdxRuntimeException is caught here, e.g. a failed read, and the loop
					// then goes on to the next entry.
					Gdx.app.log("CM2", ex.getMessage());
				}
			}
			
			// Any directory is searched, so .sol files are found at any depth below the start.
			if( localFiles[a].isDirectory() )
				locateAdobeAirSOL(directory+"/" + localFiles[a].name());
		}
		
	}

	/**
	 * Clears only the instance; the static store stays open.
	 */
	public void dispose() {
		thisPtr = null;
	}

	public static void simulatePurchase(String sku) {
	}

	/**
	 * Records the SKU before starting the purchase; handlePurchase later replaces it with the
	 * transaction's identifier.
	 */
	public static void attemptPurchase(String sku)
	{
		cMain.bKeepSessionTime = true;
		activeSku = sku;
		PurchaseSystem.purchase(sku);
	}
}
