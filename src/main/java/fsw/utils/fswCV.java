package fsw.utils;

/**
 * Value conversions: is(int) gives the plain decimal text of an int.
 */
public class fswCV
{
	public static String is(int i)
	{
		return String.valueOf(i);
	}
}
