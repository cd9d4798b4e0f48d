/*
 * Gives the game localized strings from Android resources, plus the build flavor, through the
 * current activity.
 */
package air.com.fgl.charstudio.christmassweeper2;

import src.data.iLauncherFunctions;

class LauncherFunctions implements iLauncherFunctions
{
	@Override
	public void setupLanguageXML()
	{
	}

	@Override
	public String getString(String stringTag, Object... parms)
	{
		String packageName = AndroidLauncher.gameActivity.getPackageName();
		// getIdentifier returns 0 when no string has that name, and getString(0) then throws
		// Resources.NotFoundException. For example, "ok" resolves to R.string.ok; any parms fill
		// its format specifiers, and the result is upper-cased.
		int id = AndroidLauncher.gameActivity.getResources().getIdentifier(stringTag, "string", packageName);
		return AndroidLauncher.gameActivity.getResources().getString(id, parms).toUpperCase();
	}

	@Override
	public void share(final String text, final boolean bDoRestart)
	{
	}

	public static String currentOrnament;

	@Override
	public String getBuildFlavor()
	{
		// "playades" for this build.
		return BuildConfig.FLAVOR;
	}
}
