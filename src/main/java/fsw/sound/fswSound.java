/*
 * Runs one shared sound manager that queues named assets on a libGDX AssetManager, throttles and
 * batches sound effects, and plays one current music track. Effect requests made during a frame
 * are merged in playList, with volumes added for repeated names. They reach the audio device only
 * when doFinalFramePlay runs, so that call belongs once per frame after all playSound calls.
 * update must also run each frame, to advance replay timers and fire delayed requests. The static
 * wrappers do nothing until init has created the instance.
 */
package fsw.sound;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

public class fswSound  implements Music.OnCompletionListener {

	/**
	 * names and soundData are index-aligned and looked up by lower-cased name; originalNames keeps
	 * the file names only for unloading.
	 */
	private Array<String> names;
	private Array<String> originalNames;
	private Array<fswSoundData> soundData;

	private Array<String> playList;
	private Array<Number> playVolumes;
	/**
	 * Fixed pool of 50 delayed-play slots; a slot is free when its delay is not positive.
	 */
	private Array<delayData> delaySlots;
	private Music currentMusic = null;
	private float currentMusicBaseVolume = 1f;

	public static fswSound thisPtr;

	public static float musicVolumeMult;
	public static float sfxVolumeMult;
	private AssetManager assets;
	
	/**
	 * soundNames holds pairs: a file name under sfx/ without .mp3, then its base volume as a float
	 * string. A name containing Music is queued as streaming Music, any other as a Sound.
	 */
	public fswSound(String[] soundNames, AssetManager assets ) {
		musicVolumeMult = 1f;
		sfxVolumeMult = 1f;
		this.assets = assets;
		
		int num = soundNames.length;
		
		playList = new Array<String>(20);
		playVolumes = new Array<Number>(20);

		names = new Array<String>(num/2);
		originalNames = new Array<String>(num/2);
		soundData = new Array<fswSoundData>(num/2);
		delaySlots = new Array<delayData>(50);
		
		for(int i=0;i<50;++i) {
			delaySlots.add(new delayData());
		}

		for(int i=0;i<num;i+=2) {
			if(soundNames[i].indexOf("Music") == -1) {
				this.assets.load("sfx/"+soundNames[i]+".mp3", Sound.class);
			} else {
				this.assets.load("sfx/"+soundNames[i]+".mp3", Music.class);
			}
			
			names.add(soundNames[i].toLowerCase());
			originalNames.add(soundNames[i]);
			soundData.add(new fswSoundData("sfx/"+ soundNames[i] + ".mp3", Float.valueOf(soundNames[i+1]), this.assets));
		}
	}

	public static void init(String[] names, AssetManager assets) {
		if(thisPtr == null) {
			thisPtr = new fswSound(names, assets);
		}
	}

	
	public static void setupSteppedSoundStatic(String name, int start, int end) {
		if(thisPtr != null)
			thisPtr.setupSteppedSound(name, start, end);
	}
	
	/**
	 * Plays of this base name rotate through numbered variants, e.g. start 1, end 3 plays name1,
	 * name2, name3, name1. Each variant needs its own constructor entry; a missing one makes that
	 * play do nothing.
	 */
	public void setupSteppedSound(String name, int start, int end) {
		// we don't actually load anything here... just fill out the locations 
		fswSoundData data = new fswSoundData("", 1, assets);
		names.add(name.toLowerCase());
		soundData.add(data);
		data.initStepped(start, end);
	}

	public static void updateStatic(float dt) {
		if(thisPtr != null)
			thisPtr.update(dt);
	}
	
	public void update(float dt) {
		for(int i=0;i<soundData.size;++i) {
			soundData.get(i).update(dt);
		}
		
		for(int i=0;i<delaySlots.size;++i) {
			delayData d = delaySlots.get(i);
			if(d.delay > 0) {
				d.delay -= dt;
				if(d.delay <= 0) {
					// Fires once, on the frame the countdown crosses zero, with no minimum replay
					// gap.
					playSound(d.sound, d.volume);
				}
			}
		}
	}

	public static void playSoundStatic(String name, float volume, float minTime) {
		if(thisPtr != null)
			thisPtr.playSound(name, volume, minTime);
	}
	
	/**
	 * A request is dropped if the name is unknown, the sound is still inside its minTime gap, or
	 * its asset has not finished loading. The Sound is fetched from the asset manager on the first
	 * request after loading completes.
	 */
	public void playSound(String name, float volume, float minTime) {
		int i = names.indexOf(name.toLowerCase(), false);
		if(i != -1) {
			
			fswSoundData data = soundData.get(i);
			
			if(data != null) {
				// special case stepped sounds
				if(data.isStepped()) {
					name = name + data.step();
					i = names.indexOf(name.toLowerCase(), false);
					if(i == -1) return;
					
					data = soundData.get(i);
				}
				
				if(data.sound == null && assets.isLoaded(data.fullName)) {
					data.sound = assets.get(data.fullName, Sound.class);
					data.loaded = true;
				}
				
				if(data.canPlay() && data.loaded) {
					int j = playList.indexOf(name,false);
					if(j == -1) {
						playList.add(name);
						playVolumes.add(volume);
					} else {
						// A repeat of the same name within a frame adds its volume, except for
						// match1, whose first volume is kept.
						if(!name.equals("match1"))
						playVolumes.set(j, 
								playVolumes.get(j).floatValue() + volume);
					}
				
					data.setPlayAgainIn(minTime);
				}
			}
		}
	}
	
	public void doFinalFramePlay() {
		for(int i=0;i<playList.size;++i) {
			int j = names.indexOf(playList.get(i).toLowerCase(), false);
			if(j != -1) {
				fswSoundData data = soundData.get(j);
				if(data.loaded) {
					// Final volume is the summed request volume times the sound's base volume
					// times the effects multiplier, capped at 0.9; e.g. two requests of 0.6 with
					// base 1 give 1.2, played at 0.9.
					float vol = playVolumes.get(i).floatValue();
					vol *= data.volume;
					vol *= sfxVolumeMult;
					if(vol > 0.9f) vol = 0.9f;
					data.sound.play(vol);
				}
			}
		}
		
		playVolumes.clear();
		playList.clear();
	}
	
	public static void doAmazonSoundFix(String name, float volume) {
		playSoundStatic(name, volume);
	}
	
	public static boolean playSfxAsMusicStatic(String name, float volume) {
		if(thisPtr != null) {
			return thisPtr.playSfxAsMusic(name, volume);
		}
		
		return false;
	}
	
	/**
	 * Plays the asset once without making it currentMusic, so updateMusicVolume does not rescale
	 * it.
	 */
	public boolean playSfxAsMusic(String name, float volume) {
		int i = names.indexOf(name.toLowerCase(), false);
		if(i != -1) {
			fswSoundData data = soundData.get(i);
			if(data.canPlay() && (data.loaded || assets.isLoaded(data.fullName))) {
				Music m = assets.get(data.fullName, Music.class);
				m.setLooping(false);
				m.play();
				m.setVolume(volume*musicVolumeMult);
				return true;
			}
		}
		return false;
	}
	
	public static boolean playMusicStatic(String name, float volume) {
		if(thisPtr != null) {
			return thisPtr.playMusic(name, volume);
		}
		return false;
	}
	
	public boolean playMusic(String name, float volume) {
		int i = names.indexOf(name.toLowerCase(), false);
		if(i != -1) {
			fswSoundData data = soundData.get(i);
			if(data != null && data.canPlay() && (data.loaded || assets.isLoaded(data.fullName))) {
				Music m = assets.get(data.fullName, Music.class);
				// A different track, or the same one when stopped, is restarted from the
				// beginning; the same track already playing only gets its volume updated.
				if(!m.isPlaying() || m != currentMusic) {
					if(currentMusic != null) {
						currentMusic.stop();
					}
					currentMusic = assets.get(data.fullName, Music.class);
					if(currentMusic != null) {
						currentMusic.setOnCompletionListener(this);
						currentMusic.setVolume(musicVolumeMult*volume);
						currentMusic.play();
						currentMusic.setVolume(musicVolumeMult*volume);
					}
					currentMusicBaseVolume = volume;
				} else {
					currentMusic = m;
					if(currentMusic != null) {
						currentMusic.setVolume(musicVolumeMult*volume);
					}
					currentMusicBaseVolume = volume;
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onCompletion(Music music) {
		music.play();
	}
	
	public static void updateMusicVolumeStatic(float vol) {
		if(thisPtr != null) {
			thisPtr.updateMusicVolume(vol);
		}
	}
	
	public void updateMusicVolume(float vol) {
		musicVolumeMult = vol;
		if(currentMusic != null) {
			currentMusic.setVolume(vol*currentMusicBaseVolume);
		}
	}
	
	public static void stopMusicStatic(String name) {
		if(thisPtr != null) {
			thisPtr.stopMusic(name);
		}
	}
	public void stopMusic(String name) {
		int i = names.indexOf(name.toLowerCase(), false);
		if(i != -1) {
			fswSoundData data = soundData.get(i);
			if(data != null && data.canPlay() && (data.loaded || assets.isLoaded(data.fullName))) {
				Music m = assets.get(data.fullName, Music.class);
				if(m != null && m.isPlaying()) {
					m.stop();
				}
			}
		}
	}
	
	public static void playSoundStatic(String name) {
		if(thisPtr != null)
			thisPtr.playSound(name, 1f, 0f);
	}
	
	public static void playSoundStatic(String name, float volume) {
		if(thisPtr != null)
			thisPtr.playSound(name, volume, 0f);
	}
	
	public static void playSoundStaticDelayed(String name, float volume, float delay) {
		if(thisPtr == null) return;
		// If all 50 slots are busy, the request is silently dropped.
		for(int i=0;i<thisPtr.delaySlots.size;++i) {
			delayData dat = (thisPtr.delaySlots.get(i));
			if(dat.delay <= 0) {
				dat.sound = name;
				dat.volume = volume;
				dat.delay = delay;
				return;
			}
		}
	}
	
	public void playSound(String name) {
		playSound(name, 1f, 0);
	}
	
	public void playSound(String name, float volume) {
		playSound(name, volume, 0);
	}
	
	public void dispose() {
		thisPtr = null;
	}

	/**
	 * Stops music, empties the tables, unloads every constructor-registered file and clears the
	 * shared instance, so the static calls become no-ops until init runs again.
	 */
	public void cleanup() {
		if(currentMusic != null) currentMusic.stop();
		names.clear();
		soundData.clear();
		delaySlots.clear();
		for(int i=0;i<originalNames.size;++i) {
			assets.unload("sfx/" + originalNames.get(i) + ".mp3");
		}
		dispose();
	}
}
