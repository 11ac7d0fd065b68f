/*
 * Static SoundPool wrapper playing one stream at a time; initSounds must run before addSound or
 * playSound, and caller-chosen indexes map to the pool's load ids.
 */
package ch.milavo.hashi;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class HashiSound {
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	
	public static void initSounds() {
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();		
	}

	public static void addSound(Context mContext, int index, int SoundID) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public static void playSound(int index, float volume) {
		// Same volume on both channels, no loop, normal rate.
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
	}


}
