/*
 * Per-sound record of asset path, base volume, a lazily fetched Sound and a replay timer; stepped
 * entries also cycle an index through an inclusive range.
 */
package fsw.sound;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

public class fswSoundData {
	public Sound sound;
	private float playAgainIn = 0;
	public String fullName;
	public boolean loaded;
	public float volume;
	private int startIndex = 0;
	private int endIndex = 0;
	private int stepIndex = startIndex;
	private boolean bSteppedSound = false;
	
	public fswSoundData(String fullName, 
			float volume, AssetManager assets) {
		this.fullName = fullName;
		this.volume = volume;
		this.loaded = false;
		sound = null;
	}
	
	public void initStepped(int start, int end) {
		startIndex = start;
		endIndex = end;
		stepIndex = start;
		bSteppedSound = true;
	}
	
	public boolean isStepped() { return bSteppedSound; }
	
	/**
	 * playAgainIn keeps falling below zero between plays; canPlay only tests its sign.
	 */
	public void update(float dt) {
		playAgainIn -= dt;
	}
	
	public boolean canPlay() {
		return playAgainIn <= 0;
	}
	public void setPlayAgainIn(float minTime) {
		playAgainIn = minTime;
	}
	
	/**
	 * Returns the current index and then advances it, wrapping after endIndex; e.g. range 2..3
	 * yields 2, 3, 2.
	 */
	public String step() {
		int index = stepIndex;
		stepIndex++;
		if(stepIndex > endIndex) stepIndex = startIndex;
		return String.valueOf(index);
	}
}
