/*
 * Keeps a list of fswTweenData entries and drives them each frame. addTween fills %r placeholders
 * in a comma-separated key:value template and passes the parts to setupTweenValues, which reads
 * each property's start through a getter and builds the values; addTween then attaches trailing
 * callbacks. update advances every entry and removes finished ones. removeTween, finishTween and
 * isTweening find entries by identity of the target object, and one object may have several
 * entries.
 */
package fsw.tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.Method;

import fsw.utils.fswString;

public class fswTweener {
	
	private Array<fswTweenData> objects;
	private Field[] tempFields;

	public fswTweener() {
		objects = new Array<fswTweenData>();		
	}
	/**
	 * Example: addTween(sprite, "x:%r,time:1", 100f, cb) turns the template into "x:100.0,time:1"
	 * and uses cb as a callback. Each %r takes the next argument in order. Every argument left
	 * over must be a fswTweenerCallback, and a later one of the same type replaces an earlier one.
	 */
	public void addTween(Object object, String template, Object... callbacks) {
		
		int substitutionCount = 0;
		while(template.contains("%r")){
			
			template = fswString.replaceFirst(template, "%r", String.valueOf(callbacks[substitutionCount]));
			substitutionCount++;
		}
		
		fswTweenData data = setupTweenValues(object,template.split(","));
		
		for(int i = substitutionCount; i < callbacks.length; i++){
			
			fswTweenerCallback callback = (fswTweenerCallback)callbacks[i];
			if(callback.getType() == fswTweenerCallback.CallbackType.start){
				
				data.onStart = callback;
				
			}else if(callback.getType() == fswTweenerCallback.CallbackType.update){
				
				data.onUpdate = callback;				

			}else if(callback.getType() == fswTweenerCallback.CallbackType.complete){
				
				data.onComplete = callback;				
			}			
		}
	}
	public fswTweenData setupTweenValues(Object object, String[] params) {
		
		fswTweenData result = null;
		String[] setters = null;
		fswTweenValue val = null;
		Interpolation interp = Interpolation.linear;
		
		try {
			
			tempFields =  ClassReflection.getFields(object.getClass());
			result = new fswTweenData(object);
			
		} catch (Exception e) {
			
			Gdx.app.log("fswTweener.setupTweenValues", "Exception: " + e.getMessage());
			System.out.println("Exception: " + e.getMessage());
		}

		// Used as the duration of every property value when no time key is given; such a tween is
		// still invalid, since result.time stays null.
		float time = 1.0f;
		float endVal = 0;
		
		// check for time and transition first (time needs to be defined for later values)
		for(int i = 0; i < params.length; i++) {
			
			setters = params[i].split(":");
			String key = fswString.replaceAll(setters[0], " ", "");

			switch(key) {
			
				case "time":
					time = Float.valueOf(setters[1]);
					break;
					
				case "transition":
					// Rewritten so the second pass treats it as an ignore key.
					params[i] = "ignore:0";
					interp = getInterpolationType(setters[1]);
					break;
			}
		}
		
		// check rest of values
		for(int i = 0; i < params.length; i++) {				
			
			setters = params[i].split(":");
			String key = fswString.replaceAll(setters[0], " ", "");
			
			// check for + in string (just number add to current)
			boolean bAppendEndVal = false;
			if(fswString.indexOf(key, "+") != -1){				
				bAppendEndVal = true;
			}
			// remove sign to get key
			if(bAppendEndVal) {				
				key = fswString.replaceFirst(key, "+", "");				
			}

			float start = getMethodValue(object, key);
			// start is cast to int before the add, so "x+:10" on a target at x 3.7 ends at 13.0.
			endVal = (Float.valueOf(setters[1]) + (int)(bAppendEndVal?start:0));
			
			switch(key) {
			
				case "time":
					// Time counts from 0 to the given time in that many seconds, which sets the
					// tween's length.
					val = new fswTweenValue(start, endVal, time, Interpolation.linear);
					result.time = val;
					break;
					
				case "delay":
					// The delay's own length is its end value, so "delay:0.5" completes after 0.5
					// seconds and "delay:0" is complete at once.
					val = new fswTweenValue(start, endVal, endVal, Interpolation.linear);
					result.delay = val;
					break;
					
				case "x":
					val = new fswTweenValue(start, endVal, time, interp);
					result.x = val;
					break;
					
				case "y":
					val = new fswTweenValue(start, endVal, time, interp);
					result.y = val;
					break;
					
				case "sx":
					val = new fswTweenValue(start, endVal, time, interp);
					result.sx = val;
					break;
					
				case "sy":
					val = new fswTweenValue(start, endVal, time, interp);
					result.sy = val;
					break;
					
				case "rotation":
					val = new fswTweenValue(start, endVal, time, interp);
					result.rotation = val;
					break;
					
				case "alpha":
					val = new fswTweenValue(start, endVal, time, interp);
					result.alpha = val;
					break;
					
				case "ignore":
					
					break;
					
				default:
					System.out.println("Error key not found/allowed: " + key);
					break;
			}
			
			// Gives a zero delay, complete at once, unless a delay key has set one; a delay key
			// later in the list replaces it.
			if(result.delay == null){
				result.delay = new fswTweenValue(0.0f, 0.0f, 0.0f, Interpolation.linear);
			}
		}
			
		
		if(!result.isValid()){
			System.out.println("Error: the setup tween is invalid.");
		}
		
		// Added even when invalid; update then removes it on its first pass, since isComplete is
		// true for an invalid tween.
		objects.add(result);
		
		if(setters != null){			
			for(int i = 0; i < setters.length; i++){				
				setters[i] = "";
			}			
		}
		
		return result;
	}
	private boolean doesFieldExist(Class type, String fieldName){
		
		boolean result = true;
		
		try {
			
			ClassReflection.getField(type, fieldName);
			
		} catch (Exception e) {			
			result = false;		
		}
		
		return result;		
	}
	/**
	 * Names are looked up as public static fields, first on Interpolation, such as "pow2", then on
	 * cExtraInterpolation. An unknown name is logged and gives linear.
	 */
	public Interpolation getInterpolationType(String type) {
		
		if(type.equals("gravity")){
			return cGravity.gravity;
		}
		
		try {
			
			Field field;
			
			if(doesFieldExist(Interpolation.class, type)){
			
				field = ClassReflection.getField(Interpolation.class, type);
				return (Interpolation)field.get(null);
				
			}
			
			field = ClassReflection.getField(cExtraInterpolation.class, type);
			return (Interpolation)field.get(null);
			
		} catch (Exception e){
			
			Gdx.app.log("fswTweener.getInterpolationType", "Exception: " + e.getMessage());
			System.out.println("Exception: " + e.getMessage());			
		}		
		
		return Interpolation.linear;
	}
	/**
	 * Reads the start value through a no-argument getter named from the key, so "rotation" calls
	 * getRotation(), and "sx" and "sy" call getScaleX() and getScaleY(), the getters of the
	 * setters that update uses. Returns 0 for time, delay and ignore, and on failure.
	 */
	public float getMethodValue(Object object, String key) {
		
		if(key.equals("time") || key.equals("delay") || key.equals("ignore")){
			return 0.0f;
		}
		
		try {
			
			key = key.equals("sx") ? "scaleX" : key.equals("sy") ? "scaleY" : key;
			String method = "get" + String.valueOf(key.charAt(0)).toUpperCase() + key.substring(1);
			Method f = ClassReflection.getMethod(object.getClass(), method);
			return (Float) f.invoke(object);
		
		} catch (Exception e) {
			
			Gdx.app.log("fswTweener.getMethodValue", "Exception: " + e.getMessage());
			System.out.println("Exception: " + e.getMessage());
		}
		
		return 0.0f;		
	}
	public void update(float delta) {		
		
		// Size is read before the loops, so tweens added by callbacks during this pass are first
		// updated on the next call.
		int size = objects.size; 
		for(int i = 0; i < size; i++) {			
			objects.get(i).update(delta);			
		}
		
		for(int i = 0; i < size; i++) {
			if(objects.get(i).isComplete()) {
				// removeIndex shifts later entries down, so i and size step back to check the
				// entry that moved into place.
				objects.removeIndex(i);
				--size;
				--i;
			}			
		}
	}
	public boolean removeTween(Object object) {
		
		boolean result = false;
		
		int listID;		
		// Searches from the start after each removal until no entry for the object remains;
		// returns true if any were removed.
		do {
			listID = getObjectTweenDataIndex(object);
			
			if(listID != -1) {
				objects.removeIndex(listID);
				result = true;
			}			
		}while(listID != -1);
		
		
		return result;
	}
	public void finishTween(Object object){
		
		for(int i = 0, size = objects.size; i < size; i++) {
			if(objects.get(i).object == object) {

				while(!objects.get(i).isComplete()){ // force complete
					// Each step advances by one second and fires callbacks as a normal update
					// would. Entries stay in the list until the next update pass removes them.
					objects.get(i).update(1.0f);
				}
			}
		}		
	}
	/**
	 * Counts an entry from addTween until update removes it, including while its delay is running.
	 */
	public boolean isTweening(Object object){
		
		for(int i = 0, size = objects.size; i < size; i++) {
			if(objects.get(i).object == object){
				
				return true;				
			}
		}
		
		return false;
	}
	private int getObjectTweenDataIndex(Object object) {
		
		for(int i = 0, size = objects.size; i < size; i++) {
			if(objects.get(i).object == object) {
				
				return i;				
			}
		}
		
		return -1;		
	}
	public void dispose() {
		
		
	}
	public static class cGravity extends Interpolation{
					
		public static final Interpolation gravity = new cGravity();
						
		public float apply(float a){					
			// a + a², clamped: at 0.5 it gives 0.75, and it reaches 1 at about 0.618.
			a = a+a*a;
			return a > 1.0f ? 1.0f : a;
		}					
	}		
	public static class cExtraInterpolation extends Interpolation{
		
		public static final Interpolation.ElasticOut elasticOutSmall = new Interpolation.ElasticOut(2, 8, 6, 1.25f);
					
		/**
		 * Delegates to the elasticOut curve inherited from Interpolation.
		 */
		public float apply(float a){
			return elasticOut.apply(a);
		}				
	}
	
}
