package EllaLor.App;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is the main OpenGL renderer for the game.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	// Map textures are used for walls, floors, and ceilings.
	private List<Integer> mapImages = new ArrayList<Integer>();
	// Prop images are static items in the dungeon.
	private List<Integer> propImages = new ArrayList<Integer>();
	// Images for doors that can be opened and closed.
	private List<Integer> doorImages = new ArrayList<Integer>();

	// Image handles for creatures. 
	private int IMAGE_CREATURE_CAVE_SPIDER = -1;
	/**
	 * -1 marks a texture that has not been loaded yet. The generate methods test for < 0 and load
	 * on demand.
	 */
	private int IMAGE_CREATURE_GIANT_RAT = -1;
	private int IMAGE_CREATURE_GOBLIN = -1;
	private int IMAGE_CREATURE_HOBGOBLIN = -1;
	private int IMAGE_CREATURE_ORC = -1;
	private int IMAGE_CREATURE_SKELETON=-1;
	private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
	private int IMAGE_CREATURE_WORG = -1;
	private int IMAGE_CREATURE_WRAITH = -1;
	private int IMAGE_CREATURE_ZOMBIE = -1;
	
	// Image handles for props.
	private int IMAGE_PROP_COLUMN = -1;
	private int IMAGE_PROP_CANDLE2 = -1;
	

	
	// Maps are divided into specific tiles for walls and floors.
	private DungeonMap dungeonMap;
	
	// Lists of game objects to display and manage during the game.
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	private Dialog dialog;

	// Randomization used for object creation and movement.
	private Random rand = StaticRandom.getRandom();
	
	// Music plays in the background and switches tracks based on the level.
	private boolean isMusicPlaying;
	DungeonSounds sounds;
	MediaPlayer mediaPlayer;
	
	private Context context;
	
	/**
	 * Rebuilds all level state for a temple level: textures, layout, sounds, creatures, items,
	 * props, doors, pillars and music. It creates GL textures through gl, so it has to run on the
	 * renderer's GL thread.
	 */
	private void generateTemple(GL10 gl, int level){
		// Set up textures and images for the temple dungeon.

		mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Disable density scaling of decoded bitmaps.
		try {
			// The field is set by reflection, and any failure is swallowed. If it cannot be set,
			// decoding goes on with the default options.
			Class<?> cls = opts.getClass();
			Field fld = cls.getField("inScaled");
			fld.setBoolean(opts, false);
		} catch (Throwable ex) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, opts),true));
		// Each get index must equal the number of textures added before it. Inserting or removing
		// a texture shifts every later index, including the floor at 7 and the ceiling at 8.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, opts),true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, opts),true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, opts),true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, opts),true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, opts),true));
		dungeonMap.addWallTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, opts),true));
		dungeonMap.addWallTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, opts),true));
		dungeonMap.addFloorTile(mapImages.get(7));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, opts),true));
		dungeonMap.addCeilingTile(mapImages.get(8));

		// Generate map layout.
		dungeonMap.generateTemple();
		
		propImages.clear();

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, opts)));
		
		// Create a list of sound effects used in the level.
		sounds.clear();
		// allocate(6) is followed by exactly six load calls. Keep the count and the calls in step
		// when editing.
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 3);
		sounds.load(context, 7);
		sounds.load(context, 14);
		sounds.load(context, 2);
		sounds.load(context, 10);
		sounds.load(context, 16);

		// Place enemies.
		List<Point> locations = dungeonMap.getRandomLocations();
		creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(4);
		creatureTypes.add(4);
		creatureTypes.add(7);
		creatureTypes.add(10);
		creatureTypes.add(3);
		creatureTypes.add(3);
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(12);
		creatureTypes.add(12);
		creatureTypes.add(12);
		
		// Load enemy images
		if (IMAGE_CREATURE_GOBLIN < 0) {
			// Handles start at -1 and are kept across levels, so each creature texture is loaded
			// at most once and reused later. Skeleton and zombie are used in both dungeon types,
			// so whichever level comes first loads them.
			IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin, opts));
		}
		if (IMAGE_CREATURE_HOBGOBLIN < 0) {
			IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin, opts));
		}
		if (IMAGE_CREATURE_ORC < 0) {
			IMAGE_CREATURE_ORC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.orc, opts));
		}
		if (IMAGE_CREATURE_SKELETON < 0) {
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
		}
		if (IMAGE_CREATURE_WORG < 0) {
			IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.worg, opts));
		}
		if (IMAGE_CREATURE_ZOMBIE < 0) {
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, opts));
		}
		if (IMAGE_PROP_COLUMN < 0) {
			IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, opts));
		}
		
		
		int numberCreatures = 50;
		// Each skip at the entrance or exit raises the limit by one, so up to 50 creatures are
		// still placed. If both tiles fall among the first 50 locations, the loop runs to index
		// 51. The locations.size() bound still ends the loop early on a small map, giving fewer
		// creatures.
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// Skip starting and ending locations
			if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) ||
					(location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
			{
				// Keep the correct enemy count by generating another one.
				numberCreatures++;
				continue;
			}
			// Duplicate entries in creatureTypes weight the draw. Of the 12 entries, types 8 and
			// 12 appear three times each (25% each), types 4 and 3 twice each (about 17%), and
			// types 7 and 10 once each (about 8%).
			Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),level);
			// The creature textures loaded above are looked up here, so the loading block has to
			// stay ahead of this loop.
			creature.setImage(getCreatureTexture(creature.getCreatureType()));
			creature.setPosition(location.x, location.y);
			creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
			creatures.add(creature);
		}
		
		// This list is cleared and left empty, so temple levels have no merchants.
		merchants.clear();
		locations = dungeonMap.getRandomLocations();
		items.clear();
		// Items come from a fresh random list and skip nothing, so they may land on the entrance,
		// the exit or a creature's tile.
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(level, location.x, location.y));
		}
		
		// Generate some random props in the dungeon.
		locations = dungeonMap.getRandomLocations();
		props.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// nextInt needs a positive bound, so propImages must not be empty here. Five images
			// are always added above.
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Randomize the position slightly in the tile.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		// Add doors.
		locations = dungeonMap.getDoorLocationsNS();
		// doors is cleared only once. The EW loop below appends to the NS doors, allowing up to
		// 100 of each orientation, 200 in total.
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			// Only one door image is loaded, so doorIndex is always 0.
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Doors span 5 units above the floor height of their own tile.
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		
		// Each level starts with a new Dialog, discarding the one from the previous level.
		dialog = new Dialog();
		
		// Add pillars to the level.
		columns.clear();
		locations = dungeonMap.getColumnLocations();
		// Every column location gets a pillar, with no cap.
		for (int i = 0; i < locations.size(); ++i) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_COLUMN);
			prop.setPosition(location.x, location.y);
			// Pillars are shifted by -3.5 on both axes from the tile's map position.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) -3.5f, dungeonMap.getMapY(prop.getY()) -3.5f);
			columns.add(prop);
		}

		// Start temple music.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) { // if media player is playing something
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		mediaPlayer.setLooping(true);
		
		// If music was started, then finish the switch.
		if (isMusicPlaying) {
			mediaPlayer.start();
		}
	}
	
	/**
	 * Rebuilds all level state for a crypt level. It differs from the temple in its textures,
	 * sounds and creature mix, and it places candles in place of pillars.
	 */
	private void generateCrypt(GL10 gl, int level) {
		// Set up textures and images for the crypt dungeon.

		mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Disable density scaling of decoded bitmaps.
		try {
			Class<?> cls = opts.getClass();
			Field fld = cls.getField("inScaled");
			fld.setBoolean(opts, false);
		} catch (Throwable ex) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, opts),true));
		// Same index rule as the temple, but here the floor is at 5 and the ceiling at 6.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, opts),true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, opts),true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, opts),true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, opts),true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, opts),true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, opts),true));
		dungeonMap.addCeilingTile(mapImages.get(6));
		
		// Generate map layout.
		dungeonMap.generateCrypt();
		
		propImages.clear();

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, opts)));

		// Create a list of sound effects used in the level.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 11);
		sounds.load(context, 9);
		sounds.load(context, 13);
		sounds.load(context, 15);

		// Place enemies.
		List<Point> locations = dungeonMap.getRandomLocations();
		creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(12);
		creatureTypes.add(12);
		creatureTypes.add(0);
		creatureTypes.add(2);
		creatureTypes.add(9);
		creatureTypes.add(11);
		
		// Load enemy images
		if (IMAGE_CREATURE_CAVE_SPIDER < 0) {
			IMAGE_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_spider, opts));
		}
		if (IMAGE_CREATURE_GIANT_RAT < 0) {
			IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.giant_rat, opts));
		}
		if (IMAGE_CREATURE_SKELETON < 0) {
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
		}
		if (IMAGE_CREATURE_UNDEAD_MAGE < 0) {
			IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, opts));
		}
		if (IMAGE_CREATURE_WRAITH < 0) {
			IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, opts));
		}
		if (IMAGE_CREATURE_ZOMBIE < 0) {
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, opts));
		}
		if (IMAGE_PROP_CANDLE2 < 0) {
			IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, opts));
		}
		
		int numberCreatures = 50;
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// Skip starting and ending locations
			if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) ||
					(location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
			{
				// Keep the correct enemy count by generating another one.
				numberCreatures++;
				continue;
			}
			// Of the 8 entries, types 8 and 12 appear twice each (25% each) and types 0, 2, 9 and
			// 11 once each (12.5% each).
			Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),level);
			creature.setImage(getCreatureTexture(creature.getCreatureType()));
			creature.setPosition(location.x, location.y);
			creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
			creatures.add(creature);
		}
		
		// No merchants in this level.
		merchants.clear();

		// Place items.
		locations = dungeonMap.getRandomLocations();
		items.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(level, location.x, location.y));
		}
		
		// Generate some random props in the dungeon.
		locations = dungeonMap.getRandomLocations();
		props.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Randomize the position slightly in the tile.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		// Add doors.
		locations = dungeonMap.getDoorLocationsNS();
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		
		dialog = new Dialog();
		
		// Add candles to the level.
		columns.clear();
		locations = dungeonMap.getRandomColumnLocations();
		// Only the first half of the shuffled column locations get candles. Integer division
		// rounds down, so 7 locations give 3 candles.
		for (int i = 0; i < locations.size()/2; ++i) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_CANDLE2);
			prop.setPosition(location.x, location.y);
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) -3.5f, dungeonMap.getMapY(prop.getY()) -3.5f);
			columns.add(prop);
		}

		// Start crypt music.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) { // if media player is playing something
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
		mediaPlayer.setLooping(true);
		
		// If music was started, then finish the switch.
		if (isMusicPlaying) {
			mediaPlayer.start();
		}
	}


}
