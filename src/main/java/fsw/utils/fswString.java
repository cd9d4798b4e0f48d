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
	public static int indexOf( byte[] text, byte[] pattern )
	{
		boolean lookForWhiteSpace = false;

		if ( pattern.length == 2 )
		{
			if ( pattern[0] == '\\' && pattern[1] == 's' )
			{
				lookForWhiteSpace = true;
			}
		}

		// Returns the first byte index of a match, or -1. An empty pattern matches at 0 unless text
		// is empty.
		for ( int i = 0; i < text.length; i++ )
		{
			if ( lookForWhiteSpace )
			{
				if ( isWhiteSpace( text[i] ) )
				{
					return i;
				}
			} else
			{
				if ( i + pattern.length <= text.length )
				{
					boolean bGood = true;
					for ( int j = 0; j < pattern.length; j++ )
					{
						if ( text[i + j] != pattern[j] )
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

	public static int indexOf( String text, String pattern )
	{
		// Both strings are encoded with the default charset, so for non-ASCII text the result is a
		// byte index, not a char index.
		return indexOf( text.getBytes(), pattern.getBytes() );
	}

	public static String replaceAll( String s, String pattern, String replacement)
	{
		// pattern must be non-empty, and replacement must not contain a match of pattern; otherwise
		// this loop never ends.
		while ( indexOf( s, pattern ) != -1 )
		{
			s = replaceFirst( s, pattern, replacement );
		}

		return s;
	}

	public static String replaceFirst( String s, String pattern, String replacement)
	{
		byte[] sB = s.getBytes();
		byte[] patternBytes = pattern.getBytes();
		byte[] replacementBytes = replacement.getBytes();

		boolean bWhiteSpace = false;

		int afterMatch = 0;
		int matchLength = patternBytes.length;

		if ( patternBytes.length == 2 )
		{
			if ( patternBytes[0] == '\\' && patternBytes[1] == 's' )
			{
				// A whitespace pattern matches one byte of s, not the two bytes of the pattern.
				matchLength = 1;
				bWhiteSpace = true;
			}
		}

		int matchStart = indexOf( sB, patternBytes );
		afterMatch = matchStart + patternBytes.length;

		if ( bWhiteSpace )
		{
			afterMatch = matchStart + 1;
		}

		if ( matchStart != -1 )
		{
			// Example: "a b" with "\s" replaced by "__" needs 3 + 2 - 1 = 4 bytes, giving "a__b".
			byte[] bNew = new byte[sB.length + replacementBytes.length - matchLength];

			int ndx = 0;
			for ( int i = 0; i < matchStart; i++ )
			{
				bNew[ndx] = sB[i];
				ndx++;
			}

			for ( int i = 0; i < replacementBytes.length; i++ )
			{
				bNew[ndx] = replacementBytes[i];
				ndx++;
			}

			for ( int i = 0; i < (sB.length - afterMatch); i++ )
			{
				bNew[ndx] = sB[i + afterMatch];
				ndx++;
			}

			// Decoded with the default charset that encoded the bytes.
			return new String( bNew );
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
