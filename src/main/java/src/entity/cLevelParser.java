/*
 * Reads the level list from data/game_data.xml once, at construction, with each child element
 * being one level. Each level's cLevelChunk is built on first request and cached by index.
 */
package src.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

public class cLevelParser
{
	private int levels;
	private int currentIndex;
	private cLevelChunk[] levelData;
	XmlReader.Element element;
	
	public cLevelParser() 
	{
		element = new XmlReader().parse( Gdx.files.internal( "data/game_data.xml") );
		levels = element.getChildCount();
		levelData = new cLevelChunk[ levels ];
		
		for ( int i = 0; i < levels; i++ ) levelData[i] = null;
	}

	public void parseLevel( int ind )
	{
		if ( levelData[ ind ] == null )
		{
			XmlReader.Element levelElement = element.getChild( ind );
			levelData[ ind ] = new cLevelChunk( ind + 1, Integer.parseInt( levelElement.getAttribute( "treeStarTime" ) ), levelElement.getAttribute( "matrix" ), Integer.parseInt( levelElement.getAttribute( "version" ) ) );
		}
	}
	
	public int getMaxLevel() { return( levels ); }
	/**
	 * Takes a 1-based level number, while parseLevel and the cache use 0-based indices, so level 1
	 * reads child 0 and its chunk gets level 1.
	 */
	public cLevelChunk getLevelChunk( int ind )
	{
		if( levelData[ind-1] == null ) parseLevel( ind - 1 );
		return( levelData[ ind-1 ] );
	}
	
}
