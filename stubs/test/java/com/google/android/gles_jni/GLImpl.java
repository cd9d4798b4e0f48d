// Stand-in for the device's GL binding: EGL10's static init builds one, and the real one is native.
package com.google.android.gles_jni;

public class GLImpl
{
}
