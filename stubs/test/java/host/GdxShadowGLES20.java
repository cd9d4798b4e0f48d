// Stand-in for the device's GPU: GL answers with which libGDX makes its shaders, textures and fonts.
package host;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 answers shader and program status only for int[]; libGDX asks with
 * IntBuffers, and reads the GL version and extensions.
 */
@Implements(GLES20.class)
public class GdxShadowGLES20 extends ShadowGLES20
{
	@Implementation
	protected static String glGetString(int name)
	{
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params)
	{
		if(pname == GLES20.GL_COMPILE_STATUS) params.put(params.position(), 1);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params)
	{
		if(pname == GLES20.GL_LINK_STATUS) params.put(params.position(), 1);
	}
}
