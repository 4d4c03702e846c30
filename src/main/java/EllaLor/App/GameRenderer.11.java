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
 * Renderer that owns the per-level state: creatures, merchants, items, props, doors, dialog and
 * music.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private DungeonMap dungeonMap;
    /**
     * Stays -1 until the texture is first loaded, then is reused on every later level.
     */
    private int IMAGE_MERCHANT_ZEBO = -1;
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	private Dialog dialog;
	private Random rand = StaticRandom.getRandom();
	/**
	 * These fields persist across level rebuilds. A dead boss is not respawned, and only speeches
	 * whose flag is set are placed again.
	 */
	private boolean isGrimlocDead;
	private boolean speechCavernScoutAlert;
    private boolean speechCavernGrimloc;
    private boolean speechCavernCaveinInfo;
    private boolean speechZeboCavern;
    private boolean isMusicPlaying;
	DungeonSounds sounds;
	MediaPlayer mediaPlayer;
	private boolean IS_DEMO_BUILD;

    private Context context;
	
	/**
	 * Rebuilds every list for the boss cavern from scratch. It loads textures through the given
	 * GL10, so it must run while that GL context is current.
	 */
	private void generateCavernBoss(GL10 gl, int level) {
        // All dungeon map resources are cleared on a new dungeon level
        mapImages.clear();

		// Load bitmaps unscaled, if the platform supports the option
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reflection sets inScaled only where the field exists. Any failure is ignored, and
		// decoding then proceeds with the default options.
		try {
			Class<?> optionsClass = options.getClass();
			Field field = optionsClass.getField("inScaled");
			field.setBoolean(options, false);
		} catch (Throwable throwable) {
			
		}
		
		// Load all map image textures
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_up, options), true));
        // The get(n) indices below rely on clear() having emptied the list and on this exact add
        // order: 0-4 are walls, 5 is the floor and 6 is the ceiling.
        dungeonMap.addWallTile(mapImages.get(0));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, options), true));
        dungeonMap.addWallTile(mapImages.get(2));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(3));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(5));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

		// Generation runs after all tiles are registered. The location lists, map coordinates and
		// floor heights used below are read only after this call.
		dungeonMap.generateCavernBoss();

        // Load all props for dungeon level
        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, options)));

        // Load all door textures for dungeon level
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, options)));
		
		// The sound table is emptied and sized before any load call.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 2);
		sounds.load(context, 3);
		sounds.load(context, 14);
		sounds.load(context, 7);
		sounds.load(context, 16);
		
        // Guarded by the -1 check, so each creature and merchant texture is decoded once per
        // renderer, unlike the map, prop and door lists.
        if (IMAGE_MERCHANT_ZEBO < 0) IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zebo, options));

        if (IMAGE_CREATURE_GOBLIN < 0) IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin, options));
        if (IMAGE_CREATURE_HOBGOBLIN < 0) IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin, options));
        if (IMAGE_CREATURE_WORG < 0) IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.worg, options));
        if (IMAGE_CREATURE_ORC < 0) IMAGE_CREATURE_ORC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.orc, options));
        if (IMAGE_CREATURE_ZOMBIE < 0) IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, options));
		
		creatures.clear();
		// The boss is built five levels above the current one and then gets four times its
		// hitpoints. On level 3 it is created as level 8, and 20 hitpoints would become 80.
		if (!isGrimlocDead) {
			Creature grimloc = createCreatureAt(7, level + 5, 14-0, 8-0);
			grimloc.setHitpoints(grimloc.getHitpoints() * 4); // This creature should be the toughest!
			grimloc.setName("Grimloc Blackfist");
            grimloc.setIsBoss(true);
			creatures.add(grimloc);
		}
		
		// Add all creatures within this map
		creatures.add(createCreatureAt(4, level, 13-0, 6-0));
		creatures.add(createCreatureAt(4, level, 11-0, 7-0));
		creatures.add(createCreatureAt(4, level, 13-0, 8-0));
		creatures.add(createCreatureAt(4, level, 16-0, 9-0));
		creatures.add(createCreatureAt(4, level, 13-0, 10-0));
		
		creatures.add(createCreatureAt(4, level, 24-0, 13-0));
		creatures.add(createCreatureAt(4, level, 18-0, 14-0));
		
		creatures.add(createCreatureAt(4, level, 19-0, 19-0));
		creatures.add(createCreatureAt(4, level, 22-0, 21-0));

	 	creatures.add(createCreatureAt(3, level, 15-0, 6-0));
	 	creatures.add(createCreatureAt(3, level, 16-0, 7-0));
	 	creatures.add(createCreatureAt(3, level, 18-0, 8-0));
	 	creatures.add(createCreatureAt(3, level, 19-0, 9-0));
	 	creatures.add(createCreatureAt(3, level, 17-0, 10-0));

	 	creatures.add(createCreatureAt(3, level, 26-0, 4-0));
	 	creatures.add(createCreatureAt(3, level, 22-0, 12-0));
	 	creatures.add(createCreatureAt(3, level, 16-0, 13-0));	 	
	 	
	 	creatures.add(createCreatureAt(3, level, 17-0, 19-0));
	 	creatures.add(createCreatureAt(3, level, 16-0, 23-0));

	 	creatures.add(createCreatureAt(10, level, 9-0, 7-0));
	 	creatures.add(createCreatureAt(10, level, 11-0, 8-0));
	 	creatures.add(createCreatureAt(10, level, 9-0, 9-0));
	 	creatures.add(createCreatureAt(10, level, 11-0, 10-0));
	 	creatures.add(createCreatureAt(10, level, 15-0, 11-0));

	 	creatures.add(createCreatureAt(10, level, 25-0, 5-0));
	 	
	 	creatures.add(createCreatureAt(10, level, 18-0, 17-0));
	 	creatures.add(createCreatureAt(10, level, 17-0, 21-0));
	 	creatures.add(createCreatureAt(10, level, 23-0, 22-0));

        creatures.add(createCreatureAt(12, level, 8-0, 15-0));
        creatures.add(createCreatureAt(12, level, 9-0, 17-0));
	 	
		merchants.clear();
		Merchant zebo = Merchant.createMerchant("Zebo", level);
		zebo.setPosition(2, 15-0);
		// The map position is derived from getX()/getY(), so it must follow setPosition.
		zebo.setMapPosition(dungeonMap.getMapX(zebo.getX()), dungeonMap.getMapY(zebo.getY()));
		
		// Assign textures to the merchant's inventory items
		for (int i = 0; i < 40; i++)
			if (zebo.isInventoryItem(i)) {
				Item item = zebo.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		
		// Add merchants to map, complete with stock and inventory images
		merchants.add(zebo);
		
		items.clear();
		
		// Add special items
		items.add(createItemAt(level, 4-0, 3-0));	
		items.add(createItemAt(level, 12-0, 7-0));
		items.add(createItemAt(level, 19-0, 8-0));
		items.add(createItemAt(level, 10-0, 9-0));
		items.add(createItemAt(level, 16-0, 10-0));
		items.add(createItemAt(level, 17-0, 13-0));
		items.add(createItemAt(level, 19-0, 13-0));
		items.add(createItemAt(level, 19-0, 17-0));
		items.add(createItemAt(level, 19-0, 18-0));
		items.add(createItemAt(level, 22-0, 18-0));
		items.add(createItemAt(level, 24-0, 18-0));
		items.add(createItemAt(level, 16-0, 22-0));
		items.add(createItemAt(level, 22-0, 23-0));

        // Add props at random locations, slightly offset within their tile
        List<Point> range = dungeonMap.getRandomLocations();
        props.clear();
        // Caps props at 40, and at fewer when the map yields fewer locations. An empty list places
        // none.
        for (int i = 0; i < 40 && i < range.size(); i++) {
            Point spot = range.get(i);

            // propImages must not be empty, because nextInt(0) throws. With seven textures the
            // index is 0-6.
            int type = rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(type));
            prop.setPosition(spot.x, spot.y);
            // Each offset lies in [-1.75, 1.75). For example, nextFloat() = 0.5 gives 0.5 * 3.5 -
            // 1.75 = 0.
            prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                                dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Create all doors for dungeon level
        range = dungeonMap.getDoorLocationsNS();
        // Cleared once only: east-west doors are appended after the north-south ones. Each
        // orientation is capped at 100.
        doors.clear();
        for (int i = 0; i < 100 && i < range.size(); i++) {
            Point spot = range.get(i);
            Door door = Door.createDoor(0);
            // With one door texture loaded, this always picks index 0.
            int type = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(type));
            door.setPosition(spot.x, spot.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float d = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // The door spans from the floor height at its spot to 5 units above it.
            door.setDoorProperties(d, d + 5.0f, 1);
            doors.add(door);
        }

        range = dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < 100 && i < range.size(); i++) {
            Point spot = range.get(i);
            Door door = Door.createDoor(1);
            int type = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(type));
            door.setPosition(spot.x, spot.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float d = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            door.setDoorProperties(d, d + 5.0f, 1);
            doors.add(door);
        }

		// Create speech dialog at x, y, and direction and add to dialog
        dialog = new Dialog();
        List<String> grimloc = new ArrayList<String>();
        List<String> scoutAlert = new ArrayList<String>();
        List<String> cavernInfo = new ArrayList<String>();
        List<String> zeboCavern = new ArrayList<String>();
        List<String> grimlocExit = new ArrayList<String>();
        scoutAlert.add(context.getString(R.string.scout_alert_1));
        scoutAlert.add(context.getString(R.string.scout_alert_2));
        grimloc.add(context.getString(R.string.grimloc_1));
        grimloc.add(context.getString(R.string.grimloc_2));
        cavernInfo.add(context.getString(R.string.cavern_info_1));
        zeboCavern.add(context.getString(R.string.zebo_cavern_1));
        zeboCavern.add(context.getString(R.string.zebo_cavern_2));
        zeboCavern.add(context.getString(R.string.zebo_cavern_3));
        // Demo builds replace the exit lines with their own text.
        if (IS_DEMO_BUILD) {
            grimlocExit.add(context.getString(R.string.demo_exit_1));
            grimlocExit.add(context.getString(R.string.demo_exit_2));
        } else {
            grimlocExit.add(context.getString(R.string.grimloc_exit_1));
            grimlocExit.add(context.getString(R.string.grimloc_exit_2));
        }
        if (speechCavernScoutAlert) dialog.addSpeech(2, 24-0, 5-0, Direction.WEST, scoutAlert);
        if (speechCavernGrimloc) dialog.addSpeech(3, 19-0, 6-0, Direction.SOUTH, grimloc);
        if (speechCavernCaveinInfo) dialog.addSpeech(4, 14-0, 23-0, Direction.SOUTH, cavernInfo);
        if (speechZeboCavern) dialog.addSpeech(6, 2-0, 16-0, Direction.NORTH, zeboCavern);
        // The exit speech is always added, unlike the flagged ones above.
        dialog.addSpeech(5, 2-0, 11-0, Direction.NORTH, grimlocExit);
        // The exit speech starts out inactive
        dialog.deactivateSpeechAt(2-0, 11-0);
        columns.clear();
	    // A player that is still playing is stopped before the field is replaced.
	    if (mediaPlayer != null) {
		    if (mediaPlayer.isPlaying()) {
			    mediaPlayer.pause();
			    mediaPlayer.stop();
		    }
	    }
	    // A new looping player is created on every rebuild, but it starts only while music is
	    // enabled.
	    mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
	    mediaPlayer.setLooping(true);    
	    if (isMusicPlaying)
		    mediaPlayer.start();
	}

    // Texture ids of the resources for the current dungeon level
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();

    /**
     * Each of these is -1 until first loaded and is kept across levels.
     */
    private int IMAGE_CREATURE_GOBLIN = -1;
    private int IMAGE_CREATURE_HOBGOBLIN = -1;
    private int IMAGE_CREATURE_ORC = -1;
    private int IMAGE_CREATURE_WORG = -1;
    private int IMAGE_CREATURE_ZOMBIE = -1;
}
