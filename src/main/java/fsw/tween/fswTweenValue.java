/*
 * Moves one float from a start to an end over a duration, shaped by a libGDX Interpolation; update
 * returns the new value, which fswTweenData passes to the target's setter.
 */
package fsw.tween;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.reflect.Method;

public class fswTweenValue {

	private float start, end, dist, curr, interpTime, speed;
	private boolean bComplete;
	
	private Interpolation interpolation;
	public Method setMethod;
	
	public fswTweenValue(float start, float end, float time, Interpolation interpolation) {
		
		init(start, end, time, interpolation);
		
	}
	
	public void init(float start, float end, float time, Interpolation interpolation) {
		
		this.interpolation = interpolation;
		interpTime = 0.0f;
		this.curr = start;
		this.start = start;
		this.end = end;
		this.dist = this.end - this.start;
		
		// Progress per second: with time 2, speed is 0.5, so progress reaches 1 after 2 seconds of
		// deltas.
		speed = 1 / time;
		if(this.start == this.end) {
			this.bComplete = true;
		}else {
			this.bComplete = false;			
		}		
	}

	public float update(float delta) {		
		
		if(bComplete) {
			return end;
		}
		
		interpTime += (delta * speed);
		if(interpTime >= 1.0f) {
			interpTime = 1.0f;
			bComplete = true;
		}		
		// Example: start 10, end 30, time 2, linear and delta 0.5 give progress 0.25 and value 15.
		// The final call returns end exactly, whatever the curve gives at 1.
		curr = interpolation.apply(interpTime);
		if(bComplete) {
			curr = end;
		}else {
			curr = start + (curr * dist);			
		}
		
		
		return curr;
	}
	
	/**
	 * Only sets progress; isComplete stays false until the next update, which clamps progress and
	 * returns end.
	 */
	public void forceComplete(){
		interpTime = 1.0f;
	}
	
	public float getValue() {
		
		return curr;		
	}
	
	public boolean isComplete() {
		
		return bComplete;		
	}
	
}
