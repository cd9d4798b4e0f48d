/*
 * A scene2d TextButton that can carry an atlas image, shrinks its label font to fit, and reports
 * clicks to an ifswMessageReceiver. create builds the button and setup lays it out: text, scales,
 * font fitting, then an optional image kept to 90% of the button height and aligned. One static
 * ClickListener is added to every button; it nudges the button 2 pixels down-right on press and
 * back on exit or click, plays the optional click sound, and sends MOUSE_CLICK to the button's
 * receiver. Preferred width comes from a static default shared by all buttons.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;

public class fswButton extends TextButton implements ifswRenderable {
	private float prefWidth;
	private boolean bSetPrefWidth = true;
	/**
	 * An empty string means clicks play no sound.
	 */
	private static String clickSfx = "";
	private static float defaultPrefWidth;
	protected static ClickListener buttonListener;
	/**
	 * Records whether the 2-pixel press offset is applied, so exit and clicked undo it at most
	 * once.
	 */
	private boolean bButtonDown = false;
	private fswAtlasImage img;
	private int alignImage;
	private fswRenderView parentFsw = null;
	private ifswMessageReceiver listener;
	
	public fswButton(Skin skin, String styleName, String text, ifswMessageReceiver listener) {
		super(text, skin, styleName);
		this.listener = listener;
	}

	public static void setClickSfx(String sfx){
		clickSfx = sfx;
	}
	
	public void setCenter(float x, float y){
		setPosition(x -getWidth()/2f, y -getHeight()/2f);
	}

  //return width and height, includes scaled image and label
	public float getDisplayWidth() { return super.getWidth() * this.getScaleX(); }
	public float getDisplayHeight() {	return super.getHeight() * this.getScaleY();	}
	public boolean isButtonDown() { return bButtonDown;	}
	public void setbButtonDown(boolean bButtonDown) { this.bButtonDown = bButtonDown;	}

	public ifswMessageReceiver getListener() { return listener;	}

	public void setImageAlignment(int align){
		setImageAlignment(align, -1, -1);
	}

	/**
	 * A width or height of -1 means the button's own size is used.
	 */
	public void setImageAlignment(int align, int width, int height){
		alignImage = align;
		float w = getWidth(); float h = getHeight();
		if(width != -1) w = width;
		if(height != -1) h = height;

		if(img != null){
			switch(alignImage){
				case Align.center: {
					img.setX(w/2f -img.getImageWidth()*img.getScaleX()/2f);
					img.setY(h/2f -img.getHeight()*img.getScaleY()/2f);
					break;
				}
				case Align.left: {
					img.setX(0);
					img.setY(h/2f -img.getHeight()*img.getScaleY()/2f);
					// Left alignment also moves the label past the scaled image and left-aligns
					// its text.
					getLabel().setX(img.getWidth()*img.getScaleX());
					getLabel().setAlignment(Align.left); 
					break;
				}
				case Align.right: {
					img.setX(w -img.getWidth()*img.getScaleX());
					img.setY(h/2f -img.getHeight()*img.getScaleY()/2f);
					break;
				}
			}
		}

	}

	public fswAtlasImage getButtonImage(){ return img; }
	public void setButtonImage(fswAtlasImage im){ img = im; }


	public static fswButton create(ifswMessageReceiver listener, Skin skin, String name, String style, String imgName, int imgAlign, String text, int x, int y, float scale, float textScale, TextureAtlas atlas){
		return setup(new fswButton(skin, style, text, listener), skin, name, imgName, imgAlign, text, x, y, scale, textScale, atlas);
	}

	/** Lays out a new button of any fswButton type the way create does. */
	protected static <T extends fswButton> T setup(T b, Skin skin, String name, String imgName, int imgAlign, String text, int x, int y, float scale, float textScale, TextureAtlas atlas){
		b.setText(text);
		b.getLabel().setFontScale(textScale);
		b.getLabel().setWrap(true);
		b.setName(name); // sets getName for obj
		b.setTransform(true); // allows scale
		b.setScale(scale);
		b.setPosition(x, y);

		// shrink the font if the text is wider than the button
		Label label = b.getLabel();
		float dw = b.getDisplayWidth();
		// Text is measured with the skin's "LevelFont" style whatever style the button uses.
		BitmapFont bf = skin.get("LevelFont", Label.LabelStyle.class).font;
		if(text != null && text.length() > 0){
			label.getGlyphLayout().setText(bf, text);
			if(label.getGlyphLayout().width > dw){
				// E.g. display width 200 and text 250 wide give font scale 0.8, replacing
				// textScale.
				label.setFontScale(dw / label.getGlyphLayout().width );
			}
		}	

		fswAtlasImage img = null;
		// imgName must not be null; an empty name means no image.
		if(!imgName.isEmpty()){
			img = new fswAtlasImage(atlas.findRegion(imgName), imgName);
			img.setScaleX(1);
			img.setScaleY(1);
			// E.g. button height 100 and image height 150 give scalar 0.6, so the image is 90
			// high.
			if (img.getHeight() > b.getHeight() * .9f) {
				float scalar = (b.getHeight() / img.getHeight()) * .9f;
				img.setScale(scalar, scalar);
			}
			img.setTouchable(Touchable.disabled);
			img.setName("buttonImage");
		}

		if(img != null) {
			b.addActor(img);
			b.setImageAlignment(imgAlign);
			b.setButtonImage(img);
		}
		b.addListener(buttonListener);
		b.getLabel().pack();
		// Packing last sizes the button to its preferred size after label, scale and image are
		// set.
		b.pack();
		return b;
	}


	public void resizeButtonImage(float bw, float bh, int imageAlignment, float imageScale) {
		if(this.img != null) {
			this.img.setScale(imageScale);

			// Realignment happens only when the image had to be shrunk to fit the given height.
			if (img.getDisplayHeight() * .9f > bh) {
				float scalingRatio = (bh / img.getHeight()) * .9f;
				img.setScale(scalingRatio, scalingRatio);
				setImageAlignment(imageAlignment, (int) bw, (int) bh);
			}
		}
	}

	@Override
	public float getPrefWidth() {
		// The first call also runs setPrefWidth once, which packs and realigns; each call then
		// returns defaultPrefWidth, or the superclass width when that default is 0.
		if(bSetPrefWidth) this.setPrefWidth(defaultPrefWidth);
		prefWidth = defaultPrefWidth;
		super.getPrefWidth();
		return (prefWidth == 0) ? super.getPrefWidth() : prefWidth;
	}

	@Override
	public float getMinWidth() {
		// Minimum width follows the last stored prefWidth.
		return prefWidth;
	}
	
	public void setPrefWidth(float w){ 
		this.bSetPrefWidth = false;
		prefWidth = w; 
		this.pack(); 
		this.setImageAlignment(alignImage);
	}
	
	public static void setDefaultPrefWidth(float w){ 
		defaultPrefWidth = w; 
	}


	static {
		buttonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				fswButton b = ((fswButton)event.getListenerActor());
				// A disabled button consumes the touch without the press effect.
				if(b.isDisabled()) return true;
				// ClickListener.touchDown returns false when it is already pressed, so a second
				// pointer is not handled.
				if (super.touchDown(event, x, y, pointer, button)) {//button wasn't already down
					if (!b.isButtonDown()){//moves the button
						event.getListenerActor().moveBy(2, -2);
						b.setbButtonDown(true);
					}
					return true;
				}
				return false;
			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				fswButton b = ((fswButton)event.getListenerActor());
				if(b.isDisabled()) return;
				super.exit(event, x, y, pointer, toActor);
				if (b.isButtonDown()) {
					// Pointer left the button, so the press offset is undone here and not again in
					// clicked.
					event.getListenerActor().moveBy(-2, 2);//moves the button back
					b.setbButtonDown(false);
				}
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				fswButton b = ((fswButton)event.getListenerActor());
				if(b.isDisabled()) return;
				if (b.isButtonDown()) {
					event.getListenerActor().moveBy(-2, 2);//moves the button back
					b.setbButtonDown(false);
				}
				if(!clickSfx.isEmpty()) fswSound.playSoundStatic(clickSfx, .4f);
				// The receiver passed at construction gets the message with the button as sender.
				b.getListener().message(ifswMessageReceiver.MOUSE_CLICK, event.getListenerActor());
			}
		};
	}

	@Override
	public void setParentFsw(fswRenderView fsw) {
		parentFsw = fsw;
	}

	@Override
	public fswRenderView getParentFsw() {
		return parentFsw;
	}

	@Override
	public void render(fswGameBatch batch) {
		// Draws with a parent alpha of 1.
		this.draw(batch, 1);
	}

}
