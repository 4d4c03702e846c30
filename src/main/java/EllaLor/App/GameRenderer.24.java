package EllaLor.App;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the dungeon and loads saved state from the EllaLor directory on external storage.
 * The saved state comes in three parts: a global file, a player file and one file per level.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	
	// Monster Texture Indexes
	private int IMAGE_CREATURE_ZOMBIE_SORCERESS = -1;
	private int IMAGE_CREATURE_DREAD_KNIGHT = -1;

	/**
	 * Replaced with the saved list when a game loads.
	 */
	private List<Integer> dungeonSeeds = new ArrayList<Integer>(); // Dungeon Seeds
	private boolean isTexturesLoaded = false;
	/*******************************************
	 ** Dungeon Variables
	 *******************************************/
	private DungeonMap dungeonMap;
	GL10 gl0;
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Item> items = new ArrayList<Item>();
	private List<Door> doors = new ArrayList<Door>();

	private List<String> playerListing = new ArrayList<String>();
	private List<String> gameListing = new ArrayList<String>();
	
	private Random rand = StaticRandom.getRandom();  // Random Number Generator
	
	GlobalData globalData = new GlobalData();
	LevelData levelData = new LevelData();
	PlayerData playerData = new PlayerData();
	
	private float heading;
	private float xpos;
	private float zpos;
	private float yrot;
	private float dyrot;
	
	private int currentDungeonLevel;
	
	private int startLevel;
	private boolean speechZeboStart;
	private boolean speechCavernScoutAlert;
	private boolean speechCavernGrimloc;
	private boolean speechCavernCaveinInfo;
	private boolean speechZeboCavern;
	private boolean speechTempleEntranceInfo;
	private boolean speechTempleMarius;
	private boolean speechZeboTemple;
	private boolean speechCryptArchelaus;
	private boolean isGrimlocDead;
	private boolean isGatekeeperDead;
	private boolean isHereticDead;
	private boolean isMariusGaenDead;
	private boolean isEvangelinDead;
	private boolean isArchelausDead;
	
	private Player player;

	public void restoreLevel(int level)
	{		
		// Reset first so that a read failure leaves a fresh LevelData rather than data from the
		// previous level.
		levelData = new LevelData();

		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// Read-only media counts as available, since these methods only read save files.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// Save File Name
			String playerSav = player.getName() + "_level_" + Integer.toString(level) + ".sav";

			// Load Level Data
			try
			{
				File file = getExternalPublicDirectory("EllaLor");

	    		String fullpath = file.getPath() + File.separatorChar + playerSav;
	    		File path = new File(fullpath);

	    		// Check if file exists
	    		if(!path.exists())
	    			return;

				FileInputStream  fin = new FileInputStream(fullpath);
				ObjectInputStream in = openSaveStream(fin);
				levelData = (LevelData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// After a failed read, this tests the fresh LevelData created above.
			if(!levelData.isDeleted)
			{
				creatures = levelData.creatures;

				// Set Creature Images
				for(int i = 0; i < creatures.size(); i++)
				{
					Creature creature = creatures.get(i);
					
					// Named creatures use their own textures
					if("Lord Marius Gaen".equals(creature.getName()))
					{
						creature.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
					}
					else if("Lady Evangelin".equals(creature.getName()))
					{
						creature.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
					}
					else
					{
						creature.setImage(getCreatureTexture(creature.getCreatureType()));
					}
					
					creature.setIsSelected(false);
					creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
				}

				items = levelData.items;

				// Load Items and Set Position
				for(int i = 0; i < items.size(); i++)
				{
					Item item = items.get(i);

					// Each axis is offset by nextFloat()*3.5-1.75, a value in [-1.75, 1.75). For
					// example, 0.5 gives 0 and 0.0 gives -1.75. This scatters items so they do not
					// stack at one point.
					item.setMapPosition((dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f), (dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f));
					item.setImage(getItemTexture(item.getItemType()));
				}

				// Restore Door States
				for(int i = 0; i < levelData.doors.size(); i++)
				{
					Door door = levelData.doors.get(i);
					// Saved doors are matched to the current doors by list position. The saved
					// list must not be longer than doors, and its order must match.
					Door loadDoor = doors.get(i);
					
					// Only doors saved with state 0 are activated. Every other state leaves the
					// current door unchanged.
					if(door.getState() == 0)
					{
						loadDoor.activate();
					}
				}

				for(LevelCoord point : levelData.mappedTiles)
				{
					dungeonMap.mapTile(point.x, point.y);
				}

				maximizeIDs();
			}

			// Cleared after the tiles are applied to dungeonMap, so levelData no longer holds
			// them.
			levelData.mappedTiles = new ArrayList<LevelCoord>();
		}
		
		System.gc();
	}


	// Load Game
	public void loadGame(String playerName)
	{
		globalData = new GlobalData();
		playerData = new PlayerData();
		levelData = new LevelData();

		// Save File Names
		String globalSav = playerName + "_global.sav";
		String playerSav = playerName + "_player.sav";

		// Textures are loaded first because item and creature images are assigned from texture
		// indexes during the load.
		if(isTexturesLoaded == false)
			loadGameTextures(gl0);
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// ****** GLOBAL DATA
			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + globalSav);
				ObjectInputStream in = openSaveStream(fin);
				globalData = (GlobalData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// ****** PLAYER DATA
			// Load Player Data
			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + playerSav);
				ObjectInputStream in = openSaveStream(fin);
				playerData = (PlayerData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// ****** LEVEL DATA
			// Load Level Data
			String levelSav = playerName + "_level_" + Integer.toString(globalData.currentDungeonLevel) + ".sav";

			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + levelSav);
				ObjectInputStream in = openSaveStream(fin);
				levelData = (LevelData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// Only Load Saves Not Marked Deleted
			if(!globalData.isDeleted && !playerData.isDeleted && !levelData.isDeleted)
			{
				// Load Global Data
				currentDungeonLevel = globalData.currentDungeonLevel;
				dungeonSeeds = globalData.dungeonSeeds;
				startLevel = globalData.startLevel;
				speechCavernCaveinInfo = globalData.speechCavernCaveinInfo;
				speechCavernGrimloc = globalData.speechCavernGrimloc;
				speechCavernScoutAlert = globalData.speechCavernScoutAlert;
				speechCryptArchelaus = globalData.speechCryptArchelaus;
				speechTempleEntranceInfo = globalData.speechTempleEntranceInfo;
				speechTempleMarius = globalData.speechTempleMarius;
				speechZeboCavern = globalData.speechZeboCavern;
				speechZeboStart = globalData.speechZeboStart ;
				speechZeboTemple = globalData.speechZeboTemple;

				isGrimlocDead = globalData.isGrimlocDead;
				isGatekeeperDead = globalData.isGatekeeperDead;
				isHereticDead = globalData.isHereticDead;
				isMariusGaenDead = globalData.isMariusGaenDead;
				isEvangelinDead = globalData.isEvangelinDead;
				isArchelausDead = globalData.isArchelausDead;

				// Now Generate Dungeon Level
				generateDungeonLevel(gl0, globalData.currentDungeonLevel);

				// Load Player Data
				if(player == null)
					player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);

				// Load Player Items
				if(playerData.inventory != null)
				{
					// Empty slots are null and keep no image. Only filled slots get a texture
					// index.
					for(int i = 0; i < playerData.inventory.length; i++)
					{
						Item item = playerData.inventory[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.equipment != null)
				{
					for(int i = 0; i < playerData.equipment.length; i++)
					{
						Item item = playerData.equipment[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.quickslot != null)
				{
					for(int i = 0; i < playerData.quickslot.length; i++)
					{
						Item item = playerData.quickslot[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}

				player.load(playerData);
				
				// Load Creatures and Set Creature Images
				if(levelData.creatures != null)
				{
					creatures = levelData.creatures;

					for(int i = 0; i < creatures.size(); i++)
					{
						Creature creature = creatures.get(i);
						
						if("Lord Marius Gaen".equals(creature.getName()))
						{
							creature.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
						}
						else if("Lady Evangelin".equals(creature.getName()))
						{
							creature.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
						}
						else
						{
							creature.setImage(getCreatureTexture(creature.getCreatureType()));
						}

						creature.setIsSelected(false);
						creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
					}
				}

				// Load Items and Set Image Position
				if(levelData.items != null)
				{
					items = levelData.items;

					for(int i = 0; i < items.size(); i++)
					{
						Item item = items.get(i);

						item.setMapPosition((dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f), (dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f));
						item.setImage(getItemTexture(item.getItemType()));
					}
				}
				
				// Restore Door States
				if(levelData.doors != null)
				{
					for(int i = 0; i < levelData.doors.size(); i++)
					{
						Door door = levelData.doors.get(i);
						Door loadDoor = doors.get(i);
						
						if(door.getState() == 0)
						{
							loadDoor.activate();
						}
					}
				}

				// Restore Mapped Tiles
				if(levelData.mappedTiles != null)
				{
					for(LevelCoord point : levelData.mappedTiles)
					{
						dungeonMap.mapTile(point.x, point.y);
					}
				}

				levelData.mappedTiles = new ArrayList<LevelCoord>();

				// Converts the tile index to the centre of its 7-unit cell. For example, tile 4
				// gives 4*7+3.5 = 31.5.
				xpos = player.getX()*7.0f + 3.5f;
				zpos = player.getY()*7.0f + 3.5f;
				// The view rotation starts at the saved facing angle, with no rotation in
				// progress.
				heading = player.getFacingDirection().getAngle();

				dyrot = 0.0f;
				yrot = heading;

				// ID's Need Maximized
				maximizeIDs();

				// Generate VertexBuffer for Map
				dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
				// Build Dungeon Map
				buildDungeonMap(gl0);
			} // Level Loaded
		}
		
		System.gc();
	}
	
	// ****************************************************************************************
	// **************************** Load Player ***********************************************
	// ****************************************************************************************
	void loadPlayer(String playerName)
	{
		playerData = new PlayerData();

		// Save File Names
		String playerSav = playerName + "_player.sav";
				
		if(isTexturesLoaded == false)
			loadGameTextures(gl0);

		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// ****** PLAYER DATA
			// Load Player Data
			try
			{
				File dir = getExternalPublicDirectory("EllaLor");
				File file = new File(dir.getPath() + File.separatorChar + playerSav);

				// Check if file exists
				if(!file.exists())
				{
					Log.v("EllaLor", "File does not exist "+file.getPath());
					return;
				}

				FileInputStream  fin = new FileInputStream(dir.getPath() + File.separatorChar + playerSav);
				ObjectInputStream in = openSaveStream(fin);
				playerData = (PlayerData)in.readObject();

				// A save holding a null object is logged and returns before any access to its
				// fields.
				if(playerData == null)
				{
					in.close();
					fin.close();
					Log.v("EllaLor", "Player Data is Null");
					return;
				}

				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// Only Load Saves Not Marked Deleted
			if(!playerData.isDeleted)
			{
				// Load Player Data
				if(player == null)
					player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);

				// Load Player Items
				if(playerData.inventory != null)
				{
					for(int i = 0; i < playerData.inventory.length; i++)
					{
						Item item = playerData.inventory[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.equipment != null)
				{
					for(int i = 0; i < playerData.equipment.length; i++)
					{
						Item item = playerData.equipment[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.quickslot != null)
				{
					for(int i = 0; i < playerData.quickslot.length; i++)
					{
						Item item = playerData.quickslot[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}

				player.load(playerData);
	
				// ID's Need Maximized
				maximizeIDs();
			} // Player Loaded
		}
		
		System.gc();
	}
	
    // ****************************************************************************************
    // ************************************* Populate Player Listing ***************************
    // ****************************************************************************************
    void populatePlayerListing()
    {
    	playerData = new PlayerData();
		playerListing = new ArrayList<String>();
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			File file = getExternalPublicDirectory("EllaLor");
			String[] filenames = file.list();
			
			if(filenames != null)
			{
				for (String file1 : filenames)        
				{
					// Matches any file name containing "_player.sav", not only names ending with
					// it. A file that fails to read is skipped, and the listing carries on with
					// the rest.
					if(file1.indexOf("_player.sav") > -1)
					{
						try
						{
							FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + file1);
							ObjectInputStream in = openSaveStream(fin);
							// This overwrites the playerData field, so after the scan it holds the
							// last file read.
							playerData = (PlayerData)in.readObject();
							in.close();
							fin.close();
	
							if(!playerData.isDeleted)
							{
								// Store Data 
								String playerInfo = playerData.name + " Lvl "+Integer.toString(playerData.level);
								playerListing.add(playerInfo);
							}
						}
						catch (IOException | ClassNotFoundException e) {}
					}
				}
			}
		}
    }
    
    // ****************************************************************************************
    // ************************************* Populate Game Listing ***************************
    // ****************************************************************************************
    void populateGameListing()
    {
    	playerData = new PlayerData();
		gameListing = new ArrayList<String>();
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			File file = getExternalPublicDirectory("EllaLor");
			String[] filenames = file.list();
			
			if(filenames != null)
			{
				for (String file1 : filenames)        
				{
					if(file1.indexOf("_player.sav") > -1)
					{
						try
						{
							FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + file1);
							ObjectInputStream in = openSaveStream(fin);
							playerData = (PlayerData)in.readObject();
							in.close();
							fin.close();
	
							if(!playerData.isDeleted)
							{
								// Store Data 
								String playerInfo = playerData.name + " Lvl "+Integer.toString(playerData.level)+ " DLvl "+Integer.toString(playerData.dungeonLevel);
								gameListing.add(playerInfo);
							}
						}
						catch (IOException | ClassNotFoundException e) {}
					}
				}
			}
		}
    }
	// Opens a save file stream that only resolves the game's own classes and basic java types
	private static ObjectInputStream openSaveStream(InputStream input) throws IOException
	{
		// Every class named in the save stream passes through resolveClass before it is loaded. A
		// name outside the accepted set throws InvalidClassException, which the callers' catch
		// blocks absorb like any other read failure.
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				int dims = 0;
				// Array class names begin with one '[' per dimension, so "[[I" counts 2 and leaves
				// the element "I".
				while(dims < name.length() && name.charAt(dims) == '[')
					dims++;
				String element = name.substring(dims);
				if(dims > 0)
				{
					// A one-character element is a primitive array such as "[I", which is accepted
					// without the name check.
					if(element.length() == 1)
						return super.resolveClass(desc);
					// Object arrays are written as "[Lname;", so the "L" and ";" are stripped to
					// check the element class itself.
					if(element.startsWith("L") && element.endsWith(";"))
						element = element.substring(1, element.length() - 1);
				}
				if(!isSaveDataClass(element))
					throw new InvalidClassException(name, "Unexpected class in save data");
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts game classes, plus classes sitting directly in java.lang or java.util. A further dot
	 * after the prefix rejects subpackages, so "java.util.ArrayList" passes and
	 * "java.util.concurrent.X" does not. Nested names use '$', so "java.util.HashMap$Node" passes.
	 */
	private static boolean isSaveDataClass(String name)
	{
		if(name.startsWith("EllaLor."))
			return true;
		if(name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
			return true;
		return name.startsWith("java.util.") && name.indexOf('.', "java.util.".length()) < 0;
	}
} // GameRenderer
