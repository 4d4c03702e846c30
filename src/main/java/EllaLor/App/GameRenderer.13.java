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
 * Renderer for 3D graphics.
 * 
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private Context context;
	
    private DungeonMap dungeonMap;
    
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private int IMAGE_CREATURE_SKELETON = -1;
    private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
    private int IMAGE_CREATURE_ZOMBIE = -1;
    private int IMAGE_CREATURE_ZOMBIE_SORCERESS = -1;
    private int IMAGE_CREATURE_DREAD_KNIGHT = -1;
    private int IMAGE_MERCHANT_ZEBO = -1;
    private int IMAGE_PROP_COLUMN = -1;
    
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();
    private Dialog dialog;
    private Random rand = StaticRandom.getRandom();
    
    private boolean speechZeboTemple;
    private boolean speechTempleMarius;
    private boolean isMariusGaenDead;
    private boolean isEvangelinDead;
    private boolean isMusicPlaying;
    
    MediaPlayer mediaPlayer;
	DungeonSounds sounds;
	
    /**
     * Rebuilds the whole temple boss level: tiles, map layout, sounds, creatures, merchant, items,
     * props, doors, speeches, columns and music. Every per-level list is cleared and refilled, so
     * calling it again replaces the previous level. It creates textures through gl, so it needs a
     * current GL context.
     */
    private void generateTempleBoss(GL10 gl, int level)
    {
		mapImages.clear();
		final BitmapFactory.Options opts = new BitmapFactory.Options();    
		try {
			// inScaled is set by reflection so decoded bitmaps keep their pixel size instead of
			// being density-scaled. If the field cannot be set, the empty catch leaves the default
			// options and decoding still goes on.
			final Class<?> cls = opts.getClass();
	        final Field fld = cls.getField("inScaled");
	        fld.setBoolean(opts, false);
		} catch (Throwable t) {
		}

		// The get(0)..get(8) calls depend on this exact add order after the clear. Indices 0-6 are
		// wall tiles, 7 is the floor and 8 is the ceiling; reordering the adds would register the
		// wrong textures.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_stairs_up, opts), true));
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_stairs_down, opts), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall, opts), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall2, opts), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall3, opts), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall4, opts), true));
		dungeonMap.addWallTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall5, opts), true));
		dungeonMap.addWallTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_floor, opts), true));
		dungeonMap.addFloorTile(mapImages.get(7));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_ceiling, opts), true));
		dungeonMap.addCeilingTile(mapImages.get(8));
		// The map layout is generated only after all wall, floor and ceiling tiles are registered.
		dungeonMap.generateTempleBoss();
		
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_barrel, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_pedestal, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_pedestal_orb, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_statue, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_sword, opts)));
		
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_door, opts)));
		
		// The sound set is reset before this level's sounds are allocated and loaded.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);

		// A value of -1 means the texture is not loaded yet. These textures are loaded once per
		// renderer and reused on later calls, unlike the tile, prop and door lists.
		if (IMAGE_MERCHANT_ZEBO < 0)
			IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zebo, opts));
		if (IMAGE_CREATURE_SKELETON < 0)
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.skeleton, opts));
		if (IMAGE_CREATURE_ZOMBIE < 0)
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zombie, opts));
		if (IMAGE_CREATURE_UNDEAD_MAGE < 0)
			IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.undead_mage, opts));
		if (IMAGE_CREATURE_ZOMBIE_SORCERESS < 0)
			IMAGE_CREATURE_ZOMBIE_SORCERESS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zombie_sorceress, opts));
		if (IMAGE_CREATURE_DREAD_KNIGHT < 0)
			IMAGE_CREATURE_DREAD_KNIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.dread_knight, opts));
		if (IMAGE_PROP_COLUMN < 0)
			IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_column, opts));
		
		creatures.clear();
		// Bosses flagged as dead are not spawned again when the level is rebuilt.
		if (!isMariusGaenDead)
		{
		    // The bosses get level + 5 and level + 4 and their hitpoints are multiplied after
		    // creation. The escorts below get level + 1 and the rest get plain level.
		    Creature marius = createCreatureAt(8, level + 5, 14, 13);
		    marius.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
		    marius.setHitpoints(marius.getHitpoints() * 4);
		    marius.setName("Lord Marius Gaen");
		    marius.setIsBoss(true);
		    creatures.add(marius);
		}
		if (!isEvangelinDead)
		{
		    Creature evangelin = createCreatureAt(9, level + 4, 15, 13);
		    evangelin.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
		    evangelin.setHitpoints(evangelin.getHitpoints() * 3);
		    evangelin.setName("Lady Evangelin");
		    evangelin.setIsBoss(true);
		    creatures.add(evangelin);
		}

	    Creature creature = createCreatureAt(9, level + 1, 12, 12);
	    creature.setName("Royal Mage");
		creatures.add(creature);
	    creature = createCreatureAt(9, level + 1, 17, 12);
	    creature.setName("Royal Mage");
		creatures.add(creature);

	    creature = createCreatureAt(8, level + 1, 12, 14);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 17, 14);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 13, 15);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 16, 15);
	    creature.setName("Royal Guard");
		creatures.add(creature);

		creature = createCreatureAt(12, level, 13, 9);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 16, 9);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 9, 12);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 20, 12);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 9, 15);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 20, 15);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 12, 18);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 17, 18);
		creature.setName("Nobleman");
		creatures.add(creature);

		creatures.add(createCreatureAt(8, level, 13, 23));
		creatures.add(createCreatureAt(8, level, 16, 23));

		creatures.add(createCreatureAt(8, level, 6, 9));
		creatures.add(createCreatureAt(8, level, 6, 12));
		creatures.add(createCreatureAt(8, level, 6, 15));

		creatures.add(createCreatureAt(8, level, 4, 21));
		creatures.add(createCreatureAt(8, level, 17, 28));
		creatures.add(createCreatureAt(8, level, 24, 12));
		creatures.add(createCreatureAt(8, level, 23, 15));
		creatures.add(createCreatureAt(8, level, 24, 17));
		creatures.add(createCreatureAt(8, level, 25, 21));

		creatures.add(createCreatureAt(12, level, 4, 7));
		creatures.add(createCreatureAt(12, level, 4, 11));
		creatures.add(createCreatureAt(12, level, 4, 13));
		creatures.add(createCreatureAt(12, level, 3, 17));
		creatures.add(createCreatureAt(12, level, 12, 26));
		creatures.add(createCreatureAt(12, level, 25, 9));
		creatures.add(createCreatureAt(12, level, 26, 13));
		creatures.add(createCreatureAt(12, level, 26, 15));
		creatures.add(createCreatureAt(12, level, 23, 19));

		merchants.clear();

		// Zebo
		Merchant merchant = Merchant.createMerchant("Zebo", level);
		merchant.setPosition(15,3);
		merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));
		// All 40 inventory slots are scanned and empty slots are skipped. Each stocked item gets
		// its texture from its item type.
		for (int i = 0; i < 40; i++) {
			if (merchant.isInventoryItem(i)) {
				Item item = merchant.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		}
		merchants.add(merchant);
		
		items.clear();
		items.add(createItemAt(level, 7, 8));
		items.add(createItemAt(level, 7, 12));
		items.add(createItemAt(level, 7, 16));
		items.add(createItemAt(level, 7, 20));
		items.add(createItemAt(level, 22, 8));
		items.add(createItemAt(level, 22, 12));
		items.add(createItemAt(level, 22, 16));
		items.add(createItemAt(level, 22, 20));
		items.add(createItemAt(level, 14, 7));
		items.add(createItemAt(level, 15, 7));
		
		List<Point> locations = this.dungeonMap.getRandomLocations();
		props.clear();
		// At most 10 props are placed, and fewer when the map returns fewer locations.
		for (int i = 0; i < 10 && i < locations.size(); i++) {
			Point location = locations.get(i);
			// propImages always holds the 5 textures added above, so this picks an index from 0 to
			// 4.
			int random = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(random));
			prop.setPosition(location.x, location.y);
			// Each axis is jittered within [-1.75, 1.75). For example, nextFloat() = 0.2 gives 0.7
			// - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + 3.5f * rand.nextFloat() - 1.75f, dungeonMap.getMapY(prop.getY()) + 3.5f * rand.nextFloat() - 1.75f);
			props.add(prop);
		}
		
		locations = this.dungeonMap.getDoorLocationsNS();
		// Doors are cleared only here, so the east-west doors below are appended to the
		// north-south ones. Each direction is capped at 100.
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			// doorImages holds a single texture, so this index is always 0.
			int random = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(random));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans 5 units above the floor height at its own map position.
			float ceiling = floor + 5.0f;
			door.setDoorProperties(floor, ceiling, 1);
			doors.add(door);
		}
		
		locations = this.dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int random = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(random));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceiling = floor + 5.0f;
			door.setDoorProperties(floor, ceiling, 1);
			doors.add(door);
		}
		
		// The dialog is recreated on each call, so only the speeches added below exist afterwards.
		dialog = new Dialog();
		List<String> speechMarius = new ArrayList<String>();
		List<String> speechZebo = new ArrayList<String>();
		List<String> speechExit = new ArrayList<String>();
		speechMarius.add(context.getString(R.string.marius_1));
		speechMarius.add(context.getString(R.string.marius_2));
		speechMarius.add(context.getString(R.string.marius_3));
		speechMarius.add(context.getString(R.string.marius_4));
		speechZebo.add(context.getString(R.string.zebo_temple_1));
		speechZebo.add(context.getString(R.string.zebo_temple_2));
		speechZebo.add(context.getString(R.string.zebo_temple_3));
		speechZebo.add(context.getString(R.string.zebo_temple_4));
		speechExit.add(context.getString(R.string.marius_exit_1));
		speechExit.add(context.getString(R.string.marius_exit_2));
		speechExit.add(context.getString(R.string.marius_exit_3));

		// The two Marius speeches and the two Zebo speeches are registered only while their flags
		// are set.
		if (speechTempleMarius) {
			dialog.addSpeech(9, 13, 19, Direction.NORTH, speechMarius);
			dialog.addSpeech(9, 16, 19, Direction.NORTH, speechMarius);
		}
		
		if (speechZeboTemple) {
			dialog.addSpeech(10, 14, 3, Direction.EAST, speechZebo);
			dialog.addSpeech(10, 15, 4, Direction.NORTH, speechZebo);
		}
		
		// The exit speech is registered at (15, 2) and immediately deactivated there, so it does
		// not trigger until it is activated elsewhere.
		dialog.addSpeech(11, 15, 2, Direction.EAST, speechExit);
		dialog.deactivateSpeechAt(15, 2);
		
		columns.clear();
		locations = this.dungeonMap.getColumnLocations();
		for (int i = 0; i < locations.size(); i++) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_COLUMN);
			prop.setPosition(location.x, location.y);
			// Columns get a fixed -3.5 shift on both axes instead of the random jitter used for
			// props.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
			columns.add(prop);
		}

		// A track that is still playing is stopped before the reference is replaced by the temple
		// track.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		// The new track always loops, but it starts only while music is enabled.
		mediaPlayer.setLooping(true);
		if (isMusicPlaying)
			mediaPlayer.start();
    }
	
}
