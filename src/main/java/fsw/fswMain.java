package fsw;

public class fswMain {

	// the "client" is the actual fsw code. It's the window size. or the user browser size.
	public static float clientWidth;
	public static float clientHeight;

	public static float clientSW = 1; // Screen Scalars for various resolutions
	public static float clientSH = 1; // Screen Scalars for various resolutions

	public static float getClientWidth(){
		// Zero means setClientSize has not run yet.
		if(clientWidth == 0) throw new Error("clientWidth not set in fswMain");
		return clientWidth;
	}
	public static float getClientHeight(){
		if(clientHeight == 0) throw new Error("clientHeight not set in fswMain");
		return clientHeight;
	}
	public static void setClientSize(float w, float h){
		fswMain.clientWidth = w;
		fswMain.clientHeight = h;
		// Scalars are relative to a 1024x768 base, so a 2048x1536 client gives clientSW = clientSH
		// = 2.
		clientSW = clientWidth / 1024f;
		clientSH = clientHeight / 768f;
	}
}
