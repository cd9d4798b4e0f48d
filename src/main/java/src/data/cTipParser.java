package src.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

public class cTipParser
{
    private cTipData[] tips;

    private int tipCount;

    public cTipParser()
    {
        XmlReader xml = new XmlReader();

        XmlReader.Element root = xml.parse(Gdx.files.internal("data/tips.xml"));

        tipCount = root.getChildCount();
        tips = new cTipData[tipCount];

        for( int c = 0; c < tipCount;c++)
        {
            // setup new tip object
            tips[c] = new cTipData();
            // Tips keep document order, so getTip returns the first matching child.
            tips[c].parseTipXML(root.getChild(c));

        }
    }

    // returns the first tip matching the level, reset to its start
    public cTipData getTip(int level)
    {
        // each level's tip is only shown once
        if( level != -1 )
        {
            if( cPlayerData.getBoolean("tip" + level) )
                return null;
            else cPlayerData.setBoolean("tip" + level, true, true );
        }

        for( int c = 0; c < tips.length; c++ )
        {
            if( tips[c].level == level )
            {
							tips[c].tipIndex = tips[c].dropIndex = 0;
              return tips[c];
						}
        }
        return null;
    }
}
