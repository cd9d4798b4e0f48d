/*
 * Turns a multi-line text grid into an int matrix indexed [x][y], after storing the level, time
 * and version. Width comes from the number of comma-separated entries on the first line, and
 * height from the number of lines.
 */
package src.entity;

import fsw.utils.fswString;

import java.lang.reflect.Array;

public class cLevelChunk
{
	public int level;
	public int time;
	public int[][] matrix; //<-[x][y]
	
	public int version;
	
	public int width;
	public int height;

	public cLevelChunk( int l, int t, String mat, int v )
	{
		level = l;
		time = t;
		version = v;
		width = 0;
		height = 0;

		parseMatrixString( mat );
	}
	
	private void parseMatrixString( String mat )
	{
		String[] lines;
		if ( mat.contains( "\r\n" ) )
		{
			lines = mat.split( "\r\n" );
		}
		else
		{
			lines = mat.split( "\n" );
		}

		int[] dimensions;
		String line;
		
		width = 0;
		height = 0;
		
		// Each line has its bracket characters and whitespace removed and is then split on commas;
		// e.g. the lines "1,2,3" and "4,5,6" give width 3, height 2 and matrix[2][1] = 6.
		for ( int i = 0; i < lines.length; i++ )
		{
			line = lines[i];
			line = fswString.replaceFirst( line, "\\[", "" );
			line = fswString.replaceFirst( line, "[", "" );
			line = fswString.replaceFirst( line, "]", "" );
			line = fswString.replaceFirst( line, "]", "" );
			line = fswString.replaceAll( line, "\\s", "" );
			
			String[] parts = line.split( "," );
			if ( width == 0 )
			{
				width = parts.length;

				dimensions = new int[2];
				dimensions[0] = width;
				dimensions[1] = lines.length;
				matrix = (int[][])Array.newInstance( int.class, dimensions );
			}
			// Every later line needs at least width entries or the index fails, and extra entries
			// are ignored; an empty line in the middle fails in parseInt.
			for ( int x = 0; x < width; x++ )
			{
				matrix[x][height] = Integer.parseInt( parts[x] );
			}
			height++;
		}
		
	}
}
