/*
 * Holds one tween on a target object: a time and a delay value, which it needs in order to run,
 * optional per-property values and up to three callbacks. Each update advances the delay first.
 * Once the delay is complete, it writes each set property into the target through a reflected
 * float setter, then advances time and fires callbacks. fswTweener builds these from a template,
 * calls update each frame and removes them once isComplete is true.
 */
package fsw.tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

public class fswTweenData {
	
	public Object object;
	/**
	 * Stays true until the first update after the delay, so onStart fires once.
	 */
	private boolean bSendOnStart;
	
	public fswTweenerCallback onComplete;
	public fswTweenerCallback onStart;
	public fswTweenerCallback onUpdate;
	
	public fswTweenValue time;
	public fswTweenValue delay;
	public fswTweenValue x;
	public fswTweenValue y;
	public fswTweenValue sx;
	public fswTweenValue sy;
	public fswTweenValue rotation;
	public fswTweenValue alpha;
	
	/**
	 * Setters are looked up with this single float parameter, so setX and the others must take one
	 * float.
	 */
	private Class[] setMethodArgs;
	
	public fswTweenData(Object object) {
		
		this.object = object;
		
		bSendOnStart = true;
		
		this.onComplete = null;
		this.onStart = null;
		this.onUpdate = null;
		
		this.time = null;
		this.delay = null;
		this.x = null;
		this.y = null;
		this.sx = null;
		this.sy = null;
		this.rotation = null;
		this.alpha = null;
		
		this.setMethodArgs = new Class[1];
		this.setMethodArgs[0] = float.class;
		
	}
	/**
	 * Returns true once time is complete, and at once for a tween without time or delay (see
	 * isValid).
	 * onStart fires only on the first call after the delay. onComplete fires on every call made
	 * after completion.
	 */
	public boolean update(float delta) {
		
		if(!isValid()) {
			return true;
		}
		delay.update(delta);
		if(!delay.isComplete()) {
			return false;
		}
		
		if(bSendOnStart){
			
			bSendOnStart = false;
			
			if(onStart != null){
				onStart.invoke();				
			}
		}
		
		// Properties share time's duration and advance before it, so they reach their end values
		// by the call in which time completes.
		updateValue(x,"setX",delta);
		updateValue(y,"setY",delta);
		updateValue(sx,"setScaleX",delta);
		updateValue(sy,"setScaleY",delta);
		updateValue(rotation,"setRotation",delta);
		updateValue(alpha,"setAlpha",delta);
		time.update(delta);
		
		if(onUpdate != null){
			onUpdate.invoke();						
		}
		
		if(time.isComplete()){
			
			if(onComplete != null){
				onComplete.invoke();				
			}			
		}
		
		return time.isComplete();
		
	}
	private void updateValue(fswTweenValue val, String setterName, float delta) {
		
		if(val != null) {
			
			try {
				
				// The setter is cached on the value after the first lookup. If the lookup throws,
				// the cache stays empty, the value does not advance and the lookup is retried on
				// the next call.
				Method method = val.setMethod;
				if(method == null) {
					
					method = ClassReflection.getMethod(object.getClass(), setterName,  setMethodArgs);
					val.setMethod = method;					
				}
				
				method.invoke(object, val.update(delta));				
				
			} catch (Exception e) {
				Gdx.app.log("fswTweenData.updateValue", "Exception: " + e.getMessage());
				System.out.println("Exception: " + e.getMessage());
			}
		}		
		
	}
	public boolean isComplete() {	

		if(!isValid()){
			return true;
		}		
		return time.isComplete();		
	}
	public boolean isValid() {
		
		return (time != null && delay != null);
	}	
	
}
