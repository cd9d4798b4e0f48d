/*
 * A scene2d Image showing one texture-atlas region that can be pooled, keeps a hit-test rectangle
 * in step with its position and scale, and draws a particle's offset, rotation and alpha on top.
 * init loads a region and marks the instance in use, and reset removes it from its parent view and
 * restores defaults. Every position and scale setter ends in resetBounds, so bounds always hold
 * the latest x, y and scaled size. Drawing runs draw, then render(Batch), which shifts the actor
 * by the particle offset only while the superclass draws.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;

import fsw.fswMain;
import fsw.particle.fswParticle;
import fsw.tween.fswTweener;

public class fswAtlasImage extends Image implements ifswRenderable, Pool.Poolable {

	/**
	 * bounds has its corner at x,y and size width×scale; realBounds is rebuilt on each
	 * getRealBounds call and is shifted back by the origin.
	 */
	Rectangle bounds, realBounds;
	private float alpha, parentAlpha;
	fswRenderView parentFsw;
	int align;
	private boolean available; // false while in use after init, true again after reset
	public fswParticle particle;

	public fswAtlasImage() {
		super();
		defaultSetup();
	}

	public fswAtlasImage(TextureRegion img, String regionName) {
		super(img);
		defaultSetup();
	}

	private void defaultSetup(){
		available = true;
		alpha = 1;
		parentAlpha = 1;
		// Both rectangles are created once and then updated in place, so a reference returned by
		// getBounds keeps tracking the image.
		bounds = new Rectangle((int) this.getX(), (int) this.getY(), (int)this.getWidth(), (int)this.getHeight() );
		realBounds = new Rectangle((int) this.getX(), (int) this.getY(), (int)this.getWidth(), (int)this.getHeight() );
		parentFsw = null;
		particle = new fswParticle();
	}

	public void init(TextureAtlas atlas, String regionName){
		available = false;
		alpha = 1;
		setRotation(0);
		particle.reset();
		setDrawable(new TextureRegionDrawable(atlas.findRegion(regionName)));
		setScale(1);
		// This must follow setDrawable so the preferred size is that of the new region;
		// resetBounds then picks up the new scaled size.
		setSize(getPrefWidth(), getPrefHeight());
		resetBounds();
		setName(regionName);
	}

	public void update(float delta){
		this.act(delta);
		particle.update(delta);
	}

	public void scaleToClient(){
		// Scale is client size over unscaled size, e.g. a 1024-wide client and a 256-wide image
		// give scaleX 4; getClientWidth throws an Error until the client size has been set.
		setScale(fswMain.getClientWidth()/getWidth(), fswMain.getClientHeight()/getHeight());
	}

	public void scaleToClientWidth(){
		setScale(fswMain.getClientWidth()/getWidth(), 1);
	}
	
	/**
	 * Done only when the given tweener is not tweening this image, no actions are queued and the
	 * particle is done; a null tweener skips the tween check.
	 */
	public boolean isDone(fswTweener tweener){
		if(tweener != null) if(tweener.isTweening(this)) return false;
		if(this.hasActions()) return false;
		return particle.isDone();
	}
	
	public boolean contains(float x, float y){
		// Hit test uses bounds, which ignore origin and rotation.
		return bounds.contains(x, y);
	}

	public void centerOnPos(float x, float y){
		this.setX(x -this.getWidth()/2f);
		this.setY(y -this.getHeight()/2f);
	}

	@Override
	public void setAlign(int align){
		super.setAlign(align);
		this.align = align;
	}

	private void resetBounds(){
		bounds.setPosition(this.getX(), this.getY());
		bounds.setSize(getDisplayWidth(), getDisplayHeight());
	}

	public Rectangle getRealBounds() {
		// Unlike bounds, this corner is moved back by the origin, e.g. x 100 with origin 16 gives
		// 84.
		realBounds.setPosition(this.getX() - this.getOriginX(), this.getY() - this.getOriginY() );
		realBounds.setSize(getDisplayWidth(), getDisplayHeight());
		return realBounds;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public float getAlpha() { return alpha; }
	public void setAlpha(float alpha) { this.alpha = alpha;}

	@Override public void setX(float x){
		super.setX(x);
		resetBounds();
	}
	@Override  public void setY(float y){
		super.setY(y);
		resetBounds();
	}
	@Override public void setX(float x, int layoutAlignment){
		super.setX(x, layoutAlignment);
		resetBounds();
	}
	@Override  public void setY(float y, int layoutAlignment){
		super.setY(y, layoutAlignment);
		resetBounds();
	}
	
	public float getSx() { return this.getScaleX(); }
	public float getSy() { return this.getScaleY(); }
	public void setSx(float sx) { this.setScaleX(sx); }
	public void setSy(float sy) { this.setScaleY(sy); }

	@Override  public void setPosition(float x, float y) {
		super.setPosition(x, y);
		resetBounds();
	}
	@Override  public void setPosition (float x, float y, int layoutAlignment) {
		super.setPosition(x, y, layoutAlignment);
		resetBounds();
	}
	@Override public void moveBy (float x, float y) {
		super.moveBy(x, y);
		resetBounds();
	}
	@Override public void setScaleX (float scaleX) {
		super.setScaleX(scaleX);
		resetBounds();
	}
	@Override public void setScaleY (float scaleY) {
		super.setScaleY(scaleY);
		resetBounds();
	}
	@Override public void setScale (float scale) {
		super.setScale(scale);
		resetBounds();
	}
	@Override public void setScale (float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		resetBounds();
	}
	@Override public void scaleBy (float scale) {
		super.scaleBy(scale);
		resetBounds();
	}
	@Override public void scaleBy (float scaleX, float scaleY) {
		super.scaleBy(scaleX, scaleY);
		resetBounds();
	}

	public float getDisplayWidth(){ return super.getWidth() * this.getScaleX(); }
	public float getDisplayHeight(){ return super.getHeight() * this.getScaleY(); }

	@Override public void draw(Batch batch, float parentAlpha) {
		// parentAlpha is stored so that a direct render call reuses the last value drawn with,
		// which is 1 before any draw.
		this.parentAlpha = parentAlpha;
		render(batch);
	}

	@Override
	public void render(fswGameBatch batch){
		render((Batch) batch);
	}
	
	public void render(Batch batch){
		if(!isVisible()) return;
		if(!particle.isDone()){
			float ox = getX();
			float oy = getY();
			// super.setPosition skips resetBounds, so the particle offset never moves the hit-test
			// bounds; the saved position is put back after drawing.
			super.setPosition(particle.x + ox, particle.y + oy);
			this.setRotation(particle.rotation);
			// Final alpha is the product of the three, e.g. 1 × 0.5 × 0.5 = 0.25.
			super.draw(batch, parentAlpha*alpha*particle.alpha);
			super.setPosition(ox, oy);
		} else {
			super.draw(batch, parentAlpha*alpha);
		}
	}

	@Override
	public void setParentFsw(fswRenderView fsw){ parentFsw = fsw; }
	@Override
	public fswRenderView getParentFsw(){ return parentFsw; }

	public void setRotation(double rot) {
		this.setRotation((float) rot);
	}
	
	public float getRotationAsRads(){
		// Degrees to radians, e.g. 90 gives π/2.
		return this.getRotation()*(float)Math.PI/180f;
	}

	@Override
	public void reset() {
		// Removal from the parent view comes first so a pooled image is not still drawn there; the
		// drawable and position are kept until the next init.
		if(this.getParentFsw() != null) {
			this.getParentFsw().remove(this);
		}
		setAlpha(1);
		setScale(1);
		setVisible(true);
		setRotation(0);
		particle.reset();
		available = true;
	}
	
}
