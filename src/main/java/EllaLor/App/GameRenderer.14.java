package EllaLor.App;

import android.content.Context;
import android.graphics.Bitmap;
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
 * OpenGL renderer that builds and holds the textures, creatures, items, props, doors, dialog and
 * music for the current dungeon level.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    /* Graphics */
    // Map textures, props and doors on the map
    private DungeonMap dungeonMap;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private int IMAGE_CREATURE_LICH = -1;
    private int IMAGE_CREATURE_SKELETON = -1;
    private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
    private int IMAGE_CREATURE_WRAITH = -1;
    private int IMAGE_CREATURE_ZOMBIE = -1;
    private int IMAGE_PROP_CANDLE2 = -1;
    private int IMAGE_DOOR_CRYPT_LARGE_LEFT = -1;
    private int IMAGE_DOOR_CRYPT_LARGE_RIGHT = -1;
    // A list of creatures currently walking the dungeon
    private List<Creature> creatures = new ArrayList<Creature>();
    // A list of merchants currently walking the dungeon
    private List<Merchant> merchants = new ArrayList<Merchant>();
    // A list of items in the dungeon
    private List<Item> items = new ArrayList<Item>();
    // A list of decorative objects in the dungeon
    private List<Prop> props = new ArrayList<Prop>();
    // A list of props placed at column locations
    private List<Prop> columns = new ArrayList<Prop>();
    // A list of doors in the dungeon
    private List<Door> doors = new ArrayList<Door>();
    // A Random object for random chance
    private Random rand = StaticRandom.getRandom();
    // Dialog speeches
    private Dialog dialog;

    /* Dungeon and level */
    // Boss
    private boolean speechCryptArchelaus;
    private boolean isArchelausDead;

    /* Sound */
    DungeonSounds sounds;
    private boolean isMusicPlaying;

    private Context context;

    MediaPlayer mediaPlayer;

    // Creates the crypt boss level
    private void generateCryptBoss(GL10 gl, int level) {

        // Cleared first so the fixed indices 0 to 6 used below refer to textures loaded by this
        // call, not a previous level.
        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Stop auto scaling
        try {
            // Reflection sets inScaled to false so bitmaps keep their pixel size instead of being
            // scaled for screen density. If the field cannot be found or set, the exception is
            // swallowed and decoding uses the default scaling.
            Field field = options.getClass().getField("inScaled");
            field.setBoolean(options, false);
        } catch (Throwable ignored) {
        }

        // Load wall, floor and ceiling textures
        Bitmap tempBitmap;

        // Create map image list
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        // The order of the addWallTile calls sets the order of wall tiles in the map, so new wall
        // textures go after index 4 or every later index shifts.
        dungeonMap.addWallTile(mapImages.get(0));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(1));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(2));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(3));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(4));

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addFloorTile(mapImages.get(5));

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Create dungeon
        dungeonMap.generateCryptBoss();

        // Add props
        propImages.clear();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));

        // Add doors
        doorImages.clear();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, options);
        doorImages.add(loadTextureFromBitmap(gl, tempBitmap));

        // Load sounds
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 5);
        sounds.load(context, 10);
        sounds.load(context, 16);
        sounds.load(context, 13);
        sounds.load(context, 15);
        // A value of -1 means not yet loaded. These textures are created once and kept for later
        // calls, while map, prop and door textures are reloaded every time.
        if (IMAGE_CREATURE_LICH < 0) {
            IMAGE_CREATURE_LICH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.lich, options));
        }
        if (IMAGE_CREATURE_SKELETON < 0) {
            IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, options));
        }
        if (IMAGE_CREATURE_ZOMBIE < 0) {
            IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, options));
        }
        if (IMAGE_CREATURE_UNDEAD_MAGE < 0) {
            IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, options));
        }
        if (IMAGE_CREATURE_WRAITH < 0) {
            IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, options));
        }
        if (IMAGE_PROP_CANDLE2 < 0) {
            IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, options));
        }
        if (IMAGE_DOOR_CRYPT_LARGE_LEFT < 0) {
            IMAGE_DOOR_CRYPT_LARGE_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_left, options));
        }
        if (IMAGE_DOOR_CRYPT_LARGE_RIGHT < 0) {
            IMAGE_DOOR_CRYPT_LARGE_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_right, options));
        }

        // Create creatures at defined locations
        creatures.clear();
        // The boss is recreated only while isArchelausDead is false. When present it is the first
        // creature in the list. It uses level + 5 and six times the usual hitpoints, so a base of
        // 20 becomes 120.
        if (!isArchelausDead) {
            Creature creature;
            creature = createCreatureAt(5, level + 5, 14, 13);
            creature.setHitpoints(creature.getHitpoints() * 6);
            creature.setName("Archelaus");
            creature.setIsBoss(true);
            creatures.add(creature);
        }
        // Fixed spawn points, so every rebuild of this level places the same creatures in the same
        // places.
        creatures.add(createCreatureAt(9, level, 13, 8));
        creatures.add(createCreatureAt(9, level, 16, 8));
        creatures.add(createCreatureAt(9, level, 13, 11));
        creatures.add(createCreatureAt(9, level, 16, 11));
        creatures.add(createCreatureAt(9, level, 9, 3));
        creatures.add(createCreatureAt(9, level, 20, 3));
        creatures.add(createCreatureAt(9, level, 20, 25));
        creatures.add(createCreatureAt(8, level, 13, 15));
        creatures.add(createCreatureAt(8, level, 13, 21));
        creatures.add(createCreatureAt(8, level, 16, 17));
        creatures.add(createCreatureAt(8, level, 16, 23));
        creatures.add(createCreatureAt(8, level, 8, 13));
        creatures.add(createCreatureAt(8, level, 19, 13));
        creatures.add(createCreatureAt(12, level, 13, 17));
        creatures.add(createCreatureAt(12, level, 13, 23));
        creatures.add(createCreatureAt(12, level, 16, 19));
        creatures.add(createCreatureAt(12, level, 10, 14));
        creatures.add(createCreatureAt(12, level, 21, 13));
        creatures.add(createCreatureAt(11, level, 13, 19));
        creatures.add(createCreatureAt(11, level, 16, 15));
        creatures.add(createCreatureAt(11, level, 16, 21));
        creatures.add(createCreatureAt(11, level, 8, 15));
        creatures.add(createCreatureAt(11, level, 20, 15));

        // Add merchants
        merchants.clear();

        // Place items at defined locations
        items.clear();
        // Items are also placed at fixed points rather than random ones.
        items.add(createItemAt(level, 9, 2));
        items.add(createItemAt(level, 20, 2));
        items.add(createItemAt(level, 20, 26));
        items.add(createItemAt(level, 12, 9));
        items.add(createItemAt(level, 12, 10));
        items.add(createItemAt(level, 17, 9));
        items.add(createItemAt(level, 17, 10));

        // Place props at random locations
        List<Point> locations = dungeonMap.getRandomLocations();
        props.clear();
        // At most 10 props, and fewer if the map returns fewer locations.
        for (int i = 0; i < 10 && i < locations.size(); i++) {
            Point location = locations.get(i);
            int propIndex = rand.nextInt(propImages.size());
            final Prop prop = new Prop();
            prop.setImage(propImages.get(propIndex));
            prop.setPosition(location.x, location.y);
            // nextFloat() is in [0, 1), so each axis gets a jitter in [-1.75, 1.75) around the
            // tile position. For example, 0.2 gives 0.7 - 1.75 = -1.05.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Place doors on north and south walls
        locations = dungeonMap.getDoorLocationsNS();
        // Cleared only here. The east and west loop below and the gate append to the same list.
        doors.clear();
        // At most 100 doors per wall direction.
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(0);
            // With a single door image the index is always 0, but the call still draws from the
            // shared Random.
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Ordinary doors are 5 units tall above the floor at their position.
            float ceilingHeight = floorHeight + 5f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place doors on east and west walls
        locations = dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(1);
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceilingHeight = floorHeight + 5f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place gate
        Door door;
        // The gate is two leaves on adjacent tiles (14, 7) and (15, 7). It uses the same door kind
        // as the north and south doors and is twice as tall as an ordinary door.
        door = Door.createDoor(0);
        door.setImage(IMAGE_DOOR_CRYPT_LARGE_RIGHT);
        door.setPosition(14, 7);
        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
        float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
        float ceilingHeight = floorHeight + 10f;
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
        doors.add(door);

        door = Door.createDoor(0);
        door.setImage(IMAGE_DOOR_CRYPT_LARGE_LEFT);
        door.setPosition(15, 7);
        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
        floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
        ceilingHeight = floorHeight + 10f;
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
        doors.add(door);

        // Setup dialog
        dialog = new Dialog();

        List<String> statements = new ArrayList<String>();
        statements.add(context.getString(R.string.archelaus_1));
        statements.add(context.getString(R.string.archelaus_2));
        statements.add(context.getString(R.string.archelaus_3));
        statements.add(context.getString(R.string.archelaus_4));
        statements.add(context.getString(R.string.archelaus_5));
        statements.add(context.getString(R.string.archelaus_6));
        statements.add(context.getString(R.string.archelaus_7));

        if (speechCryptArchelaus) {
            // Both speeches share the same list of seven statements.
            dialog.addSpeech(12, 14, 24, Direction.NORTH, statements);
            dialog.addSpeech(12, 15, 24, Direction.NORTH, statements);
        }

        // Place candles at half of the column locations
        columns.clear();
        locations = dungeonMap.getRandomColumnLocations();
        // Integer division, so 7 column locations give 3 candles and 1 location gives none.
        for (int i = 0; i < locations.size() / 2; i++) {
            Point location = locations.get(i);
            final Prop prop = new Prop();
            prop.setImage(IMAGE_PROP_CANDLE2);
            prop.setPosition(location.x, location.y);
            // Candles sit at a fixed offset of -3.5 on both axes from the column's map position,
            // with no random jitter.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
            columns.add(prop);
        }

        // The previous track is stopped only while it is playing, before the crypt track is
        // created, so two tracks never play at once.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
        mediaPlayer.setLooping(true);
        // The track is always created and set to loop, but it starts only when isMusicPlaying is
        // true.
        if (isMusicPlaying) mediaPlayer.start();

    }
}
