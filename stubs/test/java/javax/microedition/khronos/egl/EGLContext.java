// Stand-in for the device's EGL (android-all's EGLContext starts native EGL, which the JVM lacks).
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * getEGL() answers every EGL10 call with "nothing" except eglChooseConfig, which finds one
 * config, so that libGDX sees GLES 2.0.
 */
public abstract class EGLContext
{
	private static final EGL EGL_INSTANCE = (EGL)Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
		new Class<?>[] { EGL10.class }, (proxy, m, args) -> {
			if(m.getName().equals("eglChooseConfig"))
			{
				((int[])args[4])[0] = 1;
				return true;
			}
			Class<?> r = m.getReturnType();
			return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object)0 : null;
		});

	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
