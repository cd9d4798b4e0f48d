/*
 * Sprite for atlas regions packed with their blank edges stripped: it keeps its own copy of the
 * region plus the unscaled offsets, and its overrides convert between the caller's coordinates,
 * which refer to the full original image, and the Sprite's own, which refer to the packed pixels.
 * Setters add region.offsetX/Y and getters subtract them, while width and height are reported at
 * original size times the current size ratio. setBounds rescales the offsets with the size, and
 * flip and rotate90 recompute them and translate the sprite so the image stays where it was.
 * Visibility, z, name and alpha are held here for the render view.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class fswAtlasSprite extends Sprite implements ifswRenderable {

	private AtlasRegion region;
	public fswRenderView parent;
	private boolean visible = true;
	private String name;
	private float z, alpha, originalOffsetX, originalOffsetY;

	public fswAtlasSprite(AtlasRegion region, String name) {
		this.name = name;
		z = 0; alpha = 1;
		init(region);
	}

	public void init(AtlasRegion region){
		// A copy, so later offset changes do not alter the region shared by the atlas.
		this.region = new AtlasRegion(region);
		// Unscaled offsets are the base from which setBounds and flip derive the scaled ones.
		originalOffsetX = region.offsetX;
		originalOffsetY = region.offsetY;
		setRegion(region);
		setOrigin(region.originalWidth / 2f, region.originalHeight / 2f);
		int width = region.getRegionWidth();
		int height = region.getRegionHeight();
		if (region.rotate) {
			super.rotate90(true);
			// super.setBounds bypasses the override, so offsets are not rescaled during setup;
			// width and height are swapped for a region packed rotated.
			super.setBounds(region.offsetX, region.offsetY, height, width);
		} else
			super.setBounds(region.offsetX, region.offsetY, width, height);
		setColor(1, 1, 1, 1);
	}

	public void centerOnPos(float x, float y){
		this.setX(x -this.getWidth()/2f);
		this.setY(y -this.getHeight()/2f);
	}

	@Override public void setPosition (float x, float y) {
		super.setPosition(x + region.offsetX, y + region.offsetY);
	}

	@Override public void setX (float x) {
		super.setX(x + region.offsetX);
	}

	@Override public void setY (float y) {
		super.setY(y + region.offsetY);
	}

	@Override public void setBounds (float x, float y, float width, float height) {
		// E.g. original width 100 set to 200 gives ratio 2, so offsetX 10 becomes 20 and packed
		// width 80 becomes 160.
		float widthRatio = width / region.originalWidth;
		float heightRatio = height / region.originalHeight;
		region.offsetX = originalOffsetX * widthRatio;
		region.offsetY = originalOffsetY * heightRatio;
		// A rotated region stores its packed dimensions swapped relative to how it is displayed.
		int packedWidth = region.rotate ? region.packedHeight : region.packedWidth;
		int packedHeight = region.rotate ? region.packedWidth : region.packedHeight;
		super.setBounds(x + region.offsetX, y + region.offsetY, packedWidth * widthRatio, packedHeight * heightRatio);
	}

	@Override public void setSize (float width, float height) {
		setBounds(getX(), getY(), width, height);
	}

	@Override public void setOrigin (float originX, float originY) {
		// The origin is given relative to the original image and stored relative to the packed
		// pixels.
		super.setOrigin(originX - region.offsetX, originY - region.offsetY);
	}

	@Override public void setOriginCenter () {
		super.setOrigin(super.getWidth() / 2 - region.offsetX, super.getHeight() / 2 - region.offsetY);
	}
	
	public float getDisplayHeight(){
		return this.getScaleY() * this.getHeight();
	}
	
	public float getDisplayWidth(){
		return this.getScaleX() * this.getWidth();
	}

	@Override public void flip (boolean x, boolean y) {
		// Flip texture.
		if (region.rotate) {
			super.flip(y, x);
		} else {
			super.flip(x, y);
		}
		// Origin and offsets are saved first so the sprite can be translated by the change in
		// offset and the origin restored.
		float oldOriginX = getOriginX();
		float oldOriginY = getOriginY();
		float oldOffsetX = region.offsetX;
		float oldOffsetY = region.offsetY;
		float widthRatio = getWidthRatio();
		float heightRatio = getHeightRatio();
		region.offsetX = originalOffsetX;
		region.offsetY = originalOffsetY;
		// Offsets are flipped from the unscaled originals, stored as the new originals, then
		// rescaled by the current ratios.
		region.flip(x, y); // Updates x and y offsets.
		originalOffsetX = region.offsetX;
		originalOffsetY = region.offsetY;
		region.offsetX *= widthRatio;
		region.offsetY *= heightRatio;
		// Update position and origin with new offsets.
		translate(region.offsetX - oldOffsetX, region.offsetY - oldOffsetY);
		setOrigin(oldOriginX, oldOriginY);
	}

	@Override public void rotate90 (boolean clockwise) {
		super.rotate90(clockwise);
		float oldOriginX = getOriginX();
		float oldOriginY = getOriginY();
		float oldOffsetX = region.offsetX;
		float oldOffsetY = region.offsetY;
		float widthRatio = getWidthRatio();
		float heightRatio = getHeightRatio();
		// Clockwise: the old y offset becomes x, and y is measured from the top using the scaled
		// original height and packed width.
		if (clockwise) {
			region.offsetX = oldOffsetY;
			region.offsetY = region.originalHeight * heightRatio - oldOffsetX - region.packedWidth * widthRatio;
		} else {
			region.offsetX = region.originalWidth * widthRatio - oldOffsetY - region.packedHeight * heightRatio;
			region.offsetY = oldOffsetX;
		}
		// Update position and origin with new rotation.
		translate(region.offsetX - oldOffsetX, region.offsetY - oldOffsetY);
		setOrigin(oldOriginX, oldOriginY);
	}

	@Override public float getX () {
		return super.getX() - region.offsetX;
	}

	@Override public float getY () {
		return super.getY() - region.offsetY;
	}

	@Override
	public float getOriginX () {
		return super.getOriginX() + region.offsetX;
	}

	@Override
	public float getOriginY () {
		return super.getOriginY() + region.offsetY;
	}

	@Override
	public float getWidth () {
		// Internal width scaled back to original size, e.g. internal 160, packed 80, original 100
		// gives 200.
		return super.getWidth() / region.getRotatedPackedWidth() * region.originalWidth;
	}

	@Override
	public float getHeight () {
		return super.getHeight() / region.getRotatedPackedHeight() * region.originalHeight;
	}

	public float getWidthRatio () {
		return super.getWidth() / region.getRotatedPackedWidth();
	}

	public float getHeightRatio () {
		return super.getHeight() / region.getRotatedPackedHeight();
	}

	public AtlasRegion getAtlasRegion () {
		return region;
	}

	@Override
	public String toString () {
		return region.toString();
	}

	@Override
	public void setParentFsw(fswRenderView fsw) {
		parent = fsw;
	}

	@Override
	public fswRenderView getParentFsw() {
		return parent;
	}

	@Override
	public void render(fswGameBatch batch) {
		// Drawing uses the Sprite color, whose alpha setAlpha also sets.
		if(visible) this.draw(batch);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setZ(float z) {
		this.z = z;
	}
	public float getZ(){ return this.z; }
	
	public void setName(String s){
		name = s;
	}
	/**
	 * Routed through setScale so both axes change in one call.
	 */
	public void setScaleX(float sx) { this.setScale(sx, getScaleY());	}
	public void setScaleY(float sy) { this.setScale(getScaleX(), sy);	}
	public float getSx(){ return this.getScaleX(); }
	public float getSy(){ return this.getScaleY(); }
	public float getAlpha() { return alpha; }
	@Override
	public void setAlpha(float alpha) { this.alpha = alpha; super.setAlpha(alpha);	}
	public String getName() { return name;	}

}
