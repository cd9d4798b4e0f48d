/*
 * Declares the string keys passed through a single message() entry point, with optional arguments
 * and a return value whose meaning depends on the key.
 */
package fsw.input;

public interface ifswMessageReceiver
{
    /**
     * These constants have distinct values, and the string value, not the Java name, is what gets
     * sent.
     */
    public final static String INIT_SCENE = "init_scene";
    public final static String TOGGLE_DEBUG = "toggle_debug";
    public final static String ENHANCE_MESSAGE = "enhance_message";
    public final static String LOG_IN_OUT = "log_in_out";
    public final static String LOG_IN_OUT_CHECK = "log_in_out_check";
    public final static String LOG_IN_OUT_RESULT = "log_in_out_result";
    public final static String LOG_IN_OUT_PENDING = "log_in_out_pending";
    public final static String MOUSE_CLICK = "mouse_click";
    public final static String CHALLENGE_FRIENDS = "challenge_friends";
    public final static String INVITE_FRIEND = "invite_friend";
    public final static String GET_SCORES = "get_scores";
    public final static String POST_SCORE = "post_score";
    public final static String SHARE_SCORE = "share_score";
    public final static String CREATE_SHORTCUT = "create_shortcut";
    public final static String GET_PLAYER_SCORES = "get_player_scores";
    public final static String ENHANCE_REWARD_SUCCESS = "enhance_reward_success";
    public final static String ENHANCE_REWARD_FAILURE = "enhance_reward_failure";
    public final static String IS_LOGGED_IN = "is_logged_in";
    public final static String GET_SCORE_SUBMIT_STATUS_STRING = "get_score_submit_status_string";
    /**
     * The value lacks the "enhance_" prefix its name suggests, so receivers must match
     * "show_interstitial".
     */
    public final static String ENHANCE_SHOW_INTERSTITIAL = "show_interstitial";
    public final static String ENHANCE_SHOW_GDPR_TRUE = "enhance_show_gdpr_true";
    public final static String ENHANCE_SHOW_GDPR_FALSE = "enhance_show_gdpr_false";


    /**
     * Extra arguments arrive as a varargs array, empty when none are given.
     */
    public Object message(String message, Object... data);
}
