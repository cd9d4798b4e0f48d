/*
 * Builds a header button with the given style and text and runs it through the shared setup path.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.input.ifswMessageReceiver;

/**
 * A header button, built and laid out as fswButton.create builds its buttons.
 */
public class fswHeaderButton extends fswButton {

	public fswHeaderButton(Skin skin, String styleName, String text, ifswMessageReceiver listener) {
		super(skin, styleName, text, listener);
	}

	public static fswHeaderButton create(ifswMessageReceiver listener, Skin skin, String name, String style, String imgName, int imgAlign, String text, int x, int y, float scale, float textScale, TextureAtlas atlas) {
		// The style and text go to the constructor, and setup gets the name, image, alignment,
		// position, scales and atlas; setup's result is what create returns.
		return setup(new fswHeaderButton(skin, style, text, listener), skin, name, imgName, imgAlign, text, x, y, scale, textScale, atlas);
	}
}
