/*
 * Holds one tutorial tip parsed from an XML element: its level, the numbered texts with swipe
 * directions, highlighted block lists, buttons, and gem color and drop lists. parseTipXML fills
 * every array, and tipIndex and dropIndex start at 0 and are reset by cTipParser when it hands a
 * tip out.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class cTipData
{
    /**
     * One int array per hlBlocks attribute, in attribute order.
     */
    public int[][] hilightData;
    public Array<String> buttonData;
    public String[] tipText;
    public String[] swipeDir;
    public int[] colors;
    public int[] drop;
    public int dropIndex, level, tipIndex, maxTips;
    public boolean bProcessNext;
    public boolean bDone;

    public cTipData()
    {
			level = 1; tipIndex = 0; maxTips = 0; dropIndex = 0;
			bProcessNext = false; bDone = false;
		}

    public void parseTipXML(XmlReader.Element ele)
    {
        int curTips = 0, dropCount = 0;

        level = ele.getInt("level");
        // Counts which of text1 to text9 exist and then reads text1 to textN by number, so the
        // numbering must start at 1 with no gaps.
        for( int ti = 1; ti < 10; ti++ )
            if( ele.hasAttribute("text" + ti) )
                curTips++;
        // read in the tips
        tipText = new String[curTips];
        swipeDir = new String[curTips];
        maxTips = curTips;
        for( int ti = 0; ti < curTips; ti++ )
        {
            String s = ele.get("text" + (ti + 1) );
            // The attribute value is a string ID resolved through the launcher, with line breaks
            // flattened to spaces.
            tipText[ti] = cMain.iLauncherPtr.getString(s);
            tipText[ti] = tipText[ti].replace("\n", " ");
            if( ele.hasAttribute("swipedir" + (ti + 1) ) )
                swipeDir[ti] = ele.get("swipedir" + (ti + 1) );
            else swipeDir[ti] = "any";
        }

        for( int ti = 1; ti < 10; ti++ )
            if( ele.hasAttribute("hlBlocks" + ti) )
                dropCount++;
        // read in the highlighted blocks
        hilightData = new int[dropCount][];
        for( int di = 0; di < dropCount;di++)
        {
            String blockData = ele.get("hlBlocks" + (di + 1) );
            if(!blockData.isEmpty())
            {
                String[] blocks = blockData.split(",");
                hilightData[di] = new int[blocks.length];

                // read in the block indexes
                for (int bi = 0; bi< blocks.length; bi++)
                    hilightData[di][bi]=Integer.valueOf(blocks[bi]);
            }
            else hilightData[di] = new int[]{-1,-1};
        }

			buttonData = new Array<String>();
			// The buttons, colors and drop lists are required and comma-separated, and colors and
			// drop entries must be integers or Integer.valueOf throws.
			String[] buttonList = ele.get("buttons" ).split(",");
			for( int c = 0; c < buttonList.length; c++ )
				buttonData.add( buttonList[c] );

        // setup the gem colors to drop
        String[] gems = ele.get("colors").split(",");
        colors = new int[gems.length];
        for( int gi = 0; gi < colors.length; gi++ )
            colors[gi] = Integer.valueOf(gems[gi]);

        // read in which gems drop when matched

        gems = ele.get("drop").split(",");
        drop = new int[gems.length];
        for( int gi = 0; gi < drop.length; gi++ )
            drop[gi] = Integer.valueOf(gems[gi]);
    }
}
