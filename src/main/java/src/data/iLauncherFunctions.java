/*
 * Platform hooks the game calls for localized strings, build flavor and sharing.
 */
package src.data;

public interface iLauncherFunctions
{
	void setupLanguageXML();
	String getString(String sID, Object... objs);
	String getBuildFlavor();
	void share( String link, boolean bForceBlack );
}
