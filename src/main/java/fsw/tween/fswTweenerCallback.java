/*
 * Binds a named method on an object to a start, update or complete event; fswTweener assigns it by
 * type and fswTweenData calls invoke.
 */
package fsw.tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

public class fswTweenerCallback {	
	
	private Object object;
	private CallbackType type;
	private String methodName;
	private Object[] params;
	private Method callback;
	
	public enum CallbackType{start, complete, update};
	
	public fswTweenerCallback(Object object, String methodName, CallbackType type, Object... params){
		
		this.object = object;
		this.methodName = methodName;
		this.type = type;
		this.params = params;
		
		callback = null;
		
		try {
			
			// The target method must take a single Object[] or varargs Object parameter. If the
			// lookup fails, callback stays null and invoke only prints a message.
			callback = ClassReflection.getMethod(this.object.getClass(), this.methodName, Object[].class);
			
		} catch (Exception e) {
			Gdx.app.log("CubeCrash", "Exception: " + e.getMessage());
			System.out.println("Exception: " + e.getMessage());
		}		
	}
	public void invoke(){
		
		if(callback == null){
			System.out.println("Callback is null.");
			return;
		}
		
		try {
			
			// The stored params are wrapped so they arrive as that one array argument.
			callback.invoke(object, new Object[]{params});		
			
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}		
	}
	public CallbackType getType(){
		return type;
	}
	
}
