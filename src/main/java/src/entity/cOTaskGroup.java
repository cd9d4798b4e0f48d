/*
 * Builds a fixed-width panel of labels, an image and a progress bar, and lays it out again
 * whenever the image or body text changes. layoutChildren stacks the rows upward from y=0, with
 * percent first and header last, so the header ends on top and the group's height is the stacked
 * total. setPercentComplete turns a count left into a bar value and a whole-number label. An image
 * comes from the given atlas, or from the current scene's ornament atlas if the given one lacks
 * it.
 */
package src.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswProgressBar;

import src.scenes.cScene;

/**
 * The panel of one ornament task: its header, icon, body header and text, and how much of it is
 * done. Children are stacked top-down and, when centred, centred on the group's x.
 */
public class cOTaskGroup extends Group
{
	private static final float PANEL_WIDTH = 360;
	private static final float GAP = 8;
	private TextureAtlas atlas;
	private Label header;
	private fswAtlasImage image;
	private Label bodyHeader;
	private Label body;
	private fswProgressBar progress;
	private Label percent;
	private String type;
	private boolean bCenter;
	private boolean bSimple;

	public cOTaskGroup(TextureAtlas atlas, Skin skin, String imageName, String headerText, String bodyText, String type, boolean bCenter)
	{
		this.atlas = atlas;
		this.type = type;
		this.bCenter = bCenter;
		header = new Label(headerText, skin, "LevelFont");
		bodyHeader = new Label("", skin, "LevelFont");
		body = new Label(bodyText, skin, "LevelFont");
		body.setWrap(true);
		body.setAlignment(Align.center);
		body.setWidth(PANEL_WIDTH);
		percent = new Label("0%", skin, "LevelFont");
		// findRegionAtlas reads the atlas field, so that field must be assigned before this call.
		image = new fswAtlasImage(findRegionAtlas(imageName).findRegion(imageName), imageName);
		progress = new fswProgressBar(0, 100, 1, false, skin, "task_progress");
		progress.setWidth(PANEL_WIDTH * 0.8f);
		addActor(header);
		addActor(image);
		addActor(bodyHeader);
		addActor(body);
		addActor(progress);
		addActor(percent);
		setTouchable(Touchable.disabled);
		layoutChildren();
	}

	public void setImage(String regionName)
	{
		TextureAtlas a = findRegionAtlas(regionName);
		// An unknown region name leaves the current image and layout unchanged.
		if(a.findRegion(regionName) == null) return;
		image.init(a, regionName);
		layoutChildren();
	}

	public void setBodyText(String text, String headerText)
	{
		body.setText(text);
		bodyHeader.setText(headerText);
		layoutChildren();
	}

	public void setPercentComplete(int countLeft, int total)
	{
		// A total of 0 or less counts as done, and a negative count left counts as 0. Example: 3
		// left of 12 gives (12-3)/12 = 0.75, a bar value of 75 and the label "75%".
		float done = total <= 0 ? 1 : (total - Math.max(countLeft, 0)) / (float)total;
		// If the count left exceeds the total, the result is held at 0 rather than going negative.
		done = Math.max(0, Math.min(1, done));
		progress.setValue(done * 100);
		percent.setText((int)(done * 100) + "%");
	}

	public void setSimple(boolean bSimple)
	{
		this.bSimple = bSimple;
	}

	public float getHeaderWidth()
	{
		// Multiplied by the group's x scale so that callers get the header's drawn width.
		return header.getPrefWidth() * getScaleX();
	}

	private TextureAtlas findRegionAtlas(String name)
	{
		// Without a scene, the given atlas is returned even if it lacks the region.
		if(atlas.findRegion(name) != null || cScene.thisPtr == null) return atlas;
		return cScene.thisPtr.findAtlasForOrnament(name);
	}

	private void layoutChildren()
	{
		// The body's height is refreshed first because its wrapped text height depends on the
		// panel width fixed in the constructor.
		body.setHeight(body.getPrefHeight());
		Actor[] rows = { percent, progress, body, bodyHeader, image, header };
		float y = 0;
		// Centred panels line their rows up on x=0; the others line them up on the middle of the
		// panel width.
		float centre = bCenter ? 0 : PANEL_WIDTH / 2;
		for(Actor a : rows)
		{
			// Labels other than body shrink to their text width, while body keeps the panel width
			// so its wrapping holds.
			float w = (a instanceof Label && a != body) ? ((Label)a).getPrefWidth() : a.getWidth();
			float h = (a instanceof Label) ? ((Label)a).getPrefHeight() : a.getHeight();
			a.setSize(w, h);
			a.setPosition(centre - w / 2, y);
			y += h + GAP;
		}
		setSize(PANEL_WIDTH, y);
	}
}
