package fsw.sound;

/**
 * One delayed sound of fswSound; the slot is free while delay <= 0.
 */
class delayData {
	public String sound;
	public float volume;
	public float delay;
}
