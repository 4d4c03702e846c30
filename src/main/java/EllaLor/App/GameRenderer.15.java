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

public class GameRenderer implements GLSurfaceView.Renderer {

	private Dialog dialog;

	private DungeonMap dungeonMap;

	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();

	private int IMAGE_CREATURE_CAVE_SPIDER = -1;
	private int IMAGE_CREATURE_FUNGAL_BALL = -1;
	private int IMAGE_CREATURE_GIANT_RAT = -1;
	private int IMAGE_CREATURE_GOBLIN = -1;
	private int IMAGE_CREATURE_HOBGOBLIN = -1;
	private int IMAGE_CREATURE_MUSHROOM_MAN = -1;
	private int IMAGE_CREATURE_WORG = -1;

	private List<Creature> creatures = new ArrayList<Creature>();

	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();

	private List<Door> doors = new ArrayList<Door>();

	private Random rand = StaticRandom.getRandom();

	private boolean isMusicPlaying;

	DungeonSounds sounds;

	MediaPlayer mediaPlayer;

	private Context context;

	/**
	 * Builds a cavern level: loads its textures and sounds, generates the map, then places
	 * creatures, items, props and doors on it and restarts the music. nextLevel is passed to
	 * creature and item creation.
	 */
	private void generateCavern(GL10 gl, int nextLevel) {

		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
        // Clears inScaled so bitmaps decode at their stored size rather than being scaled for
        // screen density. If the field cannot be found or set, decoding keeps the default scaling.
        try {
		Class cls = options.getClass();
		Field fld = cls.getField("inScaled");
		fld.setBoolean(options, false);
        } catch(Throwable ex) {
		// keep the default scaling
	}

		// mapImages is cleared first, so get(0) to get(6) below match the order of these add
		// calls. Reordering the adds changes which texture each tile gets.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_stairs_up, options), true));
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(6));

		// The random locations, door locations and floor heights used below all come from the map
		// generated here, so this call must stay before them.
		dungeonMap.generateCavern();

		// props

		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.prop_rock1, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.prop_rock2, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom1, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom2, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom3, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom4, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_stalagmite, options)));

		// doors

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_door, options)));

		// sounds

		sounds.clear();
		// The count passed to allocate equals the number of load calls that follow.
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 11);
		sounds.load(context, 9);
		sounds.load(context, 2);
		sounds.load(context, 3);
		sounds.load(context, 6);
		sounds.load(context, 14);

		// creatures

		if (IMAGE_CREATURE_CAVE_SPIDER < 0) {
			IMAGE_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.cave_spider, options));
		}
		if (IMAGE_CREATURE_FUNGAL_BALL < 0) {
			IMAGE_CREATURE_FUNGAL_BALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fungal_ball, options));
		}
		if (IMAGE_CREATURE_GIANT_RAT < 0) {
			IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.giant_rat, options));
		}
		if (IMAGE_CREATURE_GOBLIN < 0) {
			IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.goblin, options));
		}
		if (IMAGE_CREATURE_HOBGOBLIN < 0) {
			IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.hobgoblin, options));
		}
		if (IMAGE_CREATURE_MUSHROOM_MAN < 0) {
			IMAGE_CREATURE_MUSHROOM_MAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mushroom_man, options));
		}
		if (IMAGE_CREATURE_WORG < 0) {
			IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.worg, options));
		}

		List<Point> locations = dungeonMap.getRandomLocations();

		creatures.clear();
		// Duplicates weight the random pick. Types 0 to 3 each have a 2 in 11 chance, and types 4,
		// 6 and 10 each have 1 in 11.
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(0);
		creatureTypes.add(0);
		creatureTypes.add(1);
		creatureTypes.add(1);
		creatureTypes.add(2);
		creatureTypes.add(2);
		creatureTypes.add(3);
		creatureTypes.add(3);
		creatureTypes.add(4);
		creatureTypes.add(6);
		creatureTypes.add(10);
		int numberCreatures = 50;
		// At most 50 creatures, and never more than there are locations.
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			if ((location.x == dungeonMap.getEntranceX()) && (location.y == dungeonMap.getEntranceY())
					|| (location.x == dungeonMap.getExitX()) && (location.y == dungeonMap.getExitY())) {
				// A location on the entrance or exit is skipped. Raising the limit lets the next
				// location fill the slot, so 50 creatures are still placed when enough locations
				// remain.
				++numberCreatures;
			} else {
				Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),
						nextLevel);
				creature.setImage(getCreatureTexture(creature.getCreatureType()));
				creature.setPosition(location.x, location.y);
				creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
				creatures.add(creature);
			}
		}

		merchants.clear();

		// items

		locations = dungeonMap.getRandomLocations();

		items.clear();
		// At most 10 items and, below, 40 props, each capped by the number of locations.
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(nextLevel, location.x, location.y));
		}

		// props

		locations = dungeonMap.getRandomLocations();

		props.clear();
		for (int i = 0; i < 40 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// nextInt needs a non-empty list. propImages always holds the seven textures loaded
			// above.
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Offsets each prop by a random amount in [-1.75, 1.75) on both axes. For example,
			// nextFloat 0.2 gives 0.7 - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		locations = dungeonMap.getDoorLocationsNS();

		// doors

		doors.clear();
		// North-south doors use createDoor(0) and east-west doors use createDoor(1). Each group is
		// capped at 100.
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans from the floor height at its map position to 5 units above it.
			float height = floor + 5.0f;
			door.setDoorProperties(floor, height, 1);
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
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float height = floor + 5.0f;
			door.setDoorProperties(floor, height, 1);
			doors.add(door);
		}

		// dialog

		dialog = new Dialog();

		// columns

		columns.clear();

		// music

		if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
		mediaPlayer.setLooping(true);
		// The new track always loops, but it only starts if music is currently on.
		if (isMusicPlaying)
			mediaPlayer.start();
	}

}
