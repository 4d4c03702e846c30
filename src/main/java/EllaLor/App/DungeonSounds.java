/*
 * Wraps an Android SoundPool holding game sound effects keyed by the SOUND_ constants. resources
 * maps each constant to a raw resource, and load stores the sample ID that SoundPool returns in
 * sounds at the same index, where play looks it up. allocate must run before load or play, and
 * again after clear, which releases the pool and nulls it. Index 0, SOUND_NONE, has no resource.
 */
package EllaLor.App;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class DungeonSounds 
{
	// Public static variables
	
	public static final int SOUND_NONE = 0;
	public static final int SOUND_DOOR = 1;
	public static final int SOUND_GOBLIN = 2;
	public static final int SOUND_HOBGOBLIN = 3;
	public static final int SOUND_LEVEL = 4;
	public static final int SOUND_LICH = 5;
	public static final int SOUND_MUSHROOMMAN = 6;
	public static final int SOUND_ORC = 7;
	public static final int SOUND_PUNCH = 8;
	public static final int SOUND_RAT = 9;
	public static final int SOUND_SKELETON = 10;
	public static final int SOUND_SPIDER = 11;
	public static final int SOUND_SWING = 12;
	public static final int SOUND_UNDEADMAGE = 13;
	public static final int SOUND_WORG = 14;
	public static final int SOUND_WRAITH = 15;
	public static final int SOUND_ZOMBIE = 16;
	
	public static final int SOUND_ARROW = 17;
	public static final int SOUND_BLAST = 18;
	public static final int SOUND_BLIZZARD = 19;
	public static final int SOUND_BOLT = 20;
	public static final int SOUND_BUFF = 21;
	public static final int SOUND_ELECTRIC = 22;
	public static final int SOUND_FIRE = 23;
	public static final int SOUND_GLUG = 24;
	public static final int SOUND_HEAL = 25;
	public static final int SOUND_STRIKE = 26;
	public static final int SOUND_YELL = 27;
	
	public static final int SOUND_SIZE = 28;
	
	
	
	// Private variables
	
	SoundPool soundPool = null;
	
	/**
	 * Sample IDs from SoundPool.load, 0 until that index is loaded; resources holds the raw
	 * resource IDs.
	 */
	int[] sounds = new int[SOUND_SIZE];
	int[] resources = new int[SOUND_SIZE];
	
	
	
	// Public functions
	
	public DungeonSounds()
	{
		resources[SOUND_DOOR] = R.raw.door;
		resources[SOUND_GOBLIN] = R.raw.goblin;
		resources[SOUND_HOBGOBLIN] = R.raw.hobgoblin;
		resources[SOUND_LEVEL] = R.raw.level;
		resources[SOUND_LICH] = R.raw.lich;
		resources[SOUND_MUSHROOMMAN] = R.raw.mushroomman;
		resources[SOUND_ORC] = R.raw.orc;
		resources[SOUND_PUNCH] = R.raw.punch;
		resources[SOUND_RAT] = R.raw.rat;
		resources[SOUND_SKELETON] = R.raw.skeleton;
		resources[SOUND_SPIDER] = R.raw.spider;
		resources[SOUND_SWING] = R.raw.swing;
		resources[SOUND_UNDEADMAGE] = R.raw.undeadmage;
		resources[SOUND_WORG] = R.raw.worg;
		resources[SOUND_WRAITH] = R.raw.wraith;
		resources[SOUND_ZOMBIE] = R.raw.zombie;
		
		resources[SOUND_ARROW] = R.raw.arrow;
		resources[SOUND_BLAST] = R.raw.blast;
		resources[SOUND_BLIZZARD] = R.raw.blizzard;
		resources[SOUND_BOLT] = R.raw.bolt;
		resources[SOUND_BUFF] = R.raw.buff;
		resources[SOUND_ELECTRIC] = R.raw.electric;
		resources[SOUND_FIRE] = R.raw.fire;
		resources[SOUND_GLUG] = R.raw.glug;
		resources[SOUND_HEAL] = R.raw.heal;
		resources[SOUND_STRIKE] = R.raw.strike;
		resources[SOUND_YELL] = R.raw.yell;
	}
	
	/**
	 * The argument is the most streams that can play at once, on the music stream with source
	 * quality 0.
	 */
	public void allocate(int in_AllocationSize)
	{
		soundPool = new SoundPool(in_AllocationSize, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void load(Context context, int index)
	{
		sounds[index] = soundPool.load(context, resources[index], 1);
	}
	
	/**
	 * Loads door, level, attack and spell sounds only; creature sounds are loaded only by separate
	 * load calls.
	 */
	public void loadDungeonSounds(Context context)
	{
		load(context,SOUND_DOOR);
		load(context,SOUND_LEVEL);
		
		load(context,SOUND_PUNCH);
		load(context,SOUND_SWING);
		
		load(context,SOUND_ARROW);
		load(context,SOUND_BLAST);
		load(context,SOUND_BLIZZARD);
		load(context,SOUND_BOLT);
		load(context,SOUND_BUFF);
		load(context,SOUND_ELECTRIC);
		load(context,SOUND_FIRE);
		load(context,SOUND_GLUG);
		load(context,SOUND_HEAL);
		load(context,SOUND_STRIKE);
		load(context,SOUND_YELL);
	}
	
	/**
	 * Takes a SoundPool sample ID, such as a value stored in sounds, not a SOUND_ index; sounds
	 * keeps the old ID afterwards.
	 */
	public void unload(int in_SoundID)
	{
		soundPool.unload(in_SoundID);
	}
	
	public int play(int in_SoundIndex, float volume)
	{
		// Priority 1, no looping, normal rate; returns the stream ID that stop accepts.
		return soundPool.play(sounds[in_SoundIndex], volume, volume, 1, 0, 1f);
	}
	
	public int play(int in_SoundIndex, int posX1, int posY1, int posX2, int posY2)
	{
		// Volume falls with Manhattan grid distance, 5 percentage points per step: from (1,1) to
		// (3,2) is 3 steps, so 15 points and a volume of 0.85. At 20 or more steps the volume is
		// clamped to 0.
		int distance = Math.abs(posX2 - posX1) + Math.abs(posY2 - posY1);
		
		// 0 = 100%, 5 = 95%, 10 = 90%, etc
		
		distance *= 5;
		
		float volume = ((100 - distance) / 100.0f);
		if (volume < 0.0f)
		{
			volume = 0.0f;
		}
		
		return soundPool.play(sounds[in_SoundIndex], volume, volume, 1, 0, 1f);
	}
	
	public void stop(int in_streamID)
	{
		soundPool.stop(in_streamID);
	}
	
	public void clear()
	{
		if (soundPool != null)
		{
			soundPool.release();
		}
		
		soundPool = null;
	}
}
