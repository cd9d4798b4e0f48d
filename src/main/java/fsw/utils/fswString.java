package fsw.utils;

public class fswString
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Convert an integer into a string with commas.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static String addCommas( int value )
	{
		// Inserts a comma after each digit that is followed by a multiple of three digits up to
		// the end. 1234567 gives "1,234,567" and -1234 gives "-1,234".
		return String.valueOf( value ).replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// indexOf()
	//
	// Same as Java's indexOf function - but utilizes byte arrays.
	// A pattern of "\s" matches any whitespace byte.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static int indexOf( byte[] s1, byte[] s2 )
	{
		boolean lookForWhiteSpace = false;

		if ( s2.length == 2 )
		{
			if ( s2[0] == '\\' && s2[1] == 's' )
			{
				lookForWhiteSpace = true;
			}
		}

		// Returns the first byte index of a match, or -1. An empty pattern matches at 0 unless s1
		// is empty.
		for ( int i = 0; i < s1.length; i++ )
		{
			if ( lookForWhiteSpace )
			{
				if ( isWhiteSpace( s1[i] ) )
				{
					return i;
				}
			} else
			{
				if ( i + s2.length <= s1.length )
				{
					boolean bGood = true;
					for ( int j = 0; j < s2.length; j++ )
					{
						if ( s1[i + j] != s2[j] )
						{
							bGood = false;
							break;
						}
					}

					if ( bGood )
					{
						return i;
					}
				} else
				{
					return -1;
				}
			}
		}
		return -1;
	}

	public static int indexOf( String s1, String s2 )
	{
		// Both strings are encoded with the default charset, so for non-ASCII text the result is a
		// byte index, not a char index.
		return indexOf( s1.getBytes(), s2.getBytes() );
	}

	public static String replaceAll( String s, String s1, String s2)
	{
		// s1 must be non-empty, and s2 must not contain a match of s1; otherwise this loop never
		// ends.
		while ( indexOf( s, s1 ) != -1 )
		{
			s = replaceFirst( s, s1, s2 );
		}

		return s;
	}

	public static String replaceFirst( String s, String s1, String s2)
	{
		byte[] sB = s.getBytes();
		byte[] s1B = s1.getBytes();
		byte[] s2B = s2.getBytes();

		boolean bWhiteSpace = false;

		int indexA = 0;
		int indexB = s1B.length;

		if ( s1B.length == 2 )
		{
			if ( s1B[0] == '\\' && s1B[1] == 's' )
			{
				// A whitespace pattern matches one byte of s, not the two bytes of the pattern.
				indexB = 1;
				bWhiteSpace = true;
			}
		}

		int matchStart = indexOf( sB, s1B );
		indexA = matchStart + s1B.length;

		if ( bWhiteSpace )
		{
			indexA = matchStart + 1;
		}

		if ( matchStart != -1 )
		{
			// Example: "a b" with "\s" replaced by "__" needs 3 + 2 - 1 = 4 bytes, giving "a__b".
			byte[] bNew = new byte[sB.length + s2B.length - indexB];

			int ndx = 0;
			for ( int i = 0; i < matchStart; i++ )
			{
				bNew[ndx] = sB[i];
				ndx++;
			}

			for ( int i = 0; i < s2B.length; i++ )
			{
				bNew[ndx] = s2B[i];
				ndx++;
			}

			for ( int i = 0; i < (sB.length - indexA); i++ )
			{
				bNew[ndx] = sB[i + indexA];
				ndx++;
			}

			// Decoded with the default charset that encoded the bytes.
			String s3 = new String( bNew );

			return s3;
		} else
		{
			return s;
		}
	}

	public static boolean isWhiteSpace( byte b )
	{
		if ( b == ' ' || b == '\t' || b == '\n' || b == '\f' || b == '\r' )
		{
			return true;
		} else
		{
			return false;
		}
	}
}
