/*
 * Declares, with no implementation, the calls a platform layer supplies for ads, scores,
 * notifications, login, event logging, key-value settings and consent. showRewardedAd and
 * requiresDataConsentOptIn are the only methods handed an ifswMessageReceiver.
 */
package fsw.utils;

import fsw.input.ifswMessageReceiver;

public interface ifswFBInstantGames
{
	void toggleDebug();
	boolean submitScore( int level, String signature, boolean bOverwrite );
	void showInterstitialAd();
	void showRewardedAd( ifswMessageReceiver receiver );
	void showBannerAd();
	boolean isInterstitialReady();
	boolean isRewardedAdReady();
	boolean isBannerAdReady();
	void shareScore( int level, String signature );
	void challengeFriends();
	/**
	 * The int id passed here is the same kind of value cancelNotification takes; seconds is an int
	 * count.
	 */
	void createNotification( int seconds, String title, String msgType, int id );
	void cancelNotification( int id );
	void getScores( boolean friends, float winMaxX, float winMaxY, float tableLeft, float lineHeight );
	String getPlayersScores();
	String getVersion();
	void logInOut();
	boolean isLoggedIn();
	void playSolo();
	void showReview();
	void inviteFriends();
	void checkLoginResult();
	void createShortcut();
	String getScoreSubmitStatusString();
	void logEvent( String eventType );
	void logCustom( String eventType );
	void logLevelStart( String level );
	void logLevelEnd( String level );
	void setInt( String key, int value );
	void setBool( String key, boolean value );
	void setString( String key, String value );
	void logPurchase( String productName, double cost, String currency );
	void setSdkConfiguration(String userID, String sdkKey, String sdkUrl);
	void requiresDataConsentOptIn(ifswMessageReceiver receiver);
	void serviceTermsOptIn();
	void serviceTermsOptOut();
	void logException(Exception e);
}
