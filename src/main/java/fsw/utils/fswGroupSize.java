/*
 * Measures the span of a group's children along one axis. The span runs from the lowest child
 * position to the farthest scaled far edge, so the group's own scale and the children's rotation
 * are ignored.
 */
package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * The extent of a group's children, for groups whose bounds follow their children.
 */
public class fswGroupSize
{
	public static float getWidth(Group group)
	{
		SnapshotArray<Actor> children = group.getChildren();
		// Without this check the two sentinels would subtract to negative infinity.
		if(children.size == 0) return 0;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for(int i = 0; i < children.size; ++i)
		{
			Actor a = children.get(i);
			min = Math.min(min, a.getX());
			// Example: a child at x=10 with width 20 and scale 2 gives 50, and a child at x=0 with
			// width 5 gives 5, so the width is 50-0 = 50.
			max = Math.max(max, a.getX() + a.getWidth() * a.getScaleX());
		}
		return max - min;
	}

	public static float getHeight(Group group)
	{
		SnapshotArray<Actor> children = group.getChildren();
		if(children.size == 0) return 0;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for(int i = 0; i < children.size; ++i)
		{
			Actor a = children.get(i);
			min = Math.min(min, a.getY());
			max = Math.max(max, a.getY() + a.getHeight() * a.getScaleY());
		}
		return max - min;
	}
}
