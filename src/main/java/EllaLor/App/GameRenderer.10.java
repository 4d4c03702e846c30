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
 * Renders the dungeon and keeps per-level state in fields so it can be carried across level
 * changes.
 */
public class GameRenderer implements GLSurfaceView.Renderer  {

    private Dialog dialog;
    private DungeonMap dungeonMap;

    private Player player;

    private int IMAGE_CREATURE_GIANT_RAT = -1;
    private int IMAGE_MERCHANT_ZEBO = -1;

    private List<Integer> mapImages = new ArrayList<>();
    private List<Integer> propImages = new ArrayList<>();
    private List<Integer> doorImages = new ArrayList<>();
    private List<Integer> dungeonSeeds = new ArrayList<>();

    // Preserve game state on level change.
    private String levelText = "";
    private Creature selectedCreature = null;
    private Merchant selectedMerchant = null;
    private Item selectedItem = null;
    private List<Creature> creatures = new ArrayList<>();
    private List<Merchant> merchants = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    private List<Prop> props = new ArrayList<>();
    private List<Prop> columns = new ArrayList<>();
    private List<Door> doors = new ArrayList<>();

    private Random rand = StaticRandom.getRandom();

    // Camera position and rotation.
    private float heading;
    private float xpos;
    private float zpos;
    private float yrot;
    private float dyrot;

    private int currentDungeonLevel;
    private int startLevel;

    private boolean speechZeboStart;
    private boolean isMusicPlaying;

    // Sounds and music.
    DungeonSounds sounds;
    MediaPlayer mediaPlayer;

    private Context context;

    /**
     * Each start item is paired with its equipment slot: sword 3, armor 1, helmet 0, shield 4.
     */
    private void generatePlayerStart(GL10 gl) {
        // Create start weapon, armor, helmet and shield.
        Item startSword = Item.createRandomItem(3, 1);
        startSword.setImage(getItemTexture(startSword.getItemType()));
        Item startArmor = Item.createRandomItem(16, 1);
        startArmor.setImage(getItemTexture(startArmor.getItemType()));
        Item startHelmet = Item.createRandomItem(11, 1);
        startHelmet.setImage(getItemTexture(startHelmet.getItemType()));
        Item startSheild = Item.createRandomItem(19, 1);
        startSheild.setImage(getItemTexture(startSheild.getItemType()));

        // Wield start items.
        player.addEquipment(startSword, 3);
        player.addEquipment(startArmor, 1);
        player.addEquipment(startHelmet, 0);
        player.addEquipment(startSheild, 4);
    }

    /**
     * Only levels 1 to 14 have a generator. Returns the level it was given.
     */
    private int generateDungeonLevel(GL10 gl, int level) {
        // Create all textures used in the game.
        loadGameTextures(gl);

        // Release selected objects.
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
            selectedCreature = null;
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
            selectedMerchant = null;
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
            selectedItem = null;
        }

        // Create a new map.
        dungeonMap = new DungeonMap(30, 30);
        // Reseeding the shared Random with this level's stored seed makes the generator below draw
        // the same sequence each time the level is built, so a revisited level comes out the same.
        // The level must be between 1 and dungeonSeeds.size().
        long seed = dungeonSeeds.get(level - 1);
        rand.setSeed(seed);
        if (level == 1) {
            levelText = "Caverns - Level " + Integer.toString(level);
            generateStart(gl, startLevel + level);
        } else if (level >= 2 && level <= 4) {
            levelText = "Caverns - Level " + Integer.toString(level);
            // This passes level - 1 + startLevel, so with startLevel 0, levels 2 to 4 generate at
            // 1 to 3.
            generateCavern(gl, level - 1 + startLevel);
        } else if (level == 5) {
            levelText = "Caverns - Level " + Integer.toString(level);
            generateCavernBoss(gl, level - 1 + startLevel);
        } else if (level == 6) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTemple(gl, level - 1 + startLevel);
        } else if (level == 7) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTempleEntrance(gl, level - 1 + startLevel);
        } else if (level >= 8 && level <= 9) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTemple(gl, level - 1 + startLevel);
        } else if (level == 10) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTempleBoss(gl, level - 1 + startLevel);
        } else if (level >= 11 && level <= 13) {
            levelText = "Crypt - Level " + Integer.toString(level);
            generateCrypt(gl, level - 1 + startLevel);
        } else if (level == 14) {
            levelText = "Crypt - Level " + Integer.toString(level);
            generateCryptBoss(gl, level - 1 + startLevel);
        }

        // Restore level state.
        restoreLevel(level);

        // Place player.
        player.setDungeonLevel(level);
        // Arriving at the same or a deeper level puts the player at the entrance; going back up
        // puts the player at the exit. In both cases the player faces opposite the stair
        // direction.
        if(currentDungeonLevel <= level) {
            player.setPosistion(dungeonMap.getEntranceX(), dungeonMap.getEntranceY());
            player.setFacingDirection(dungeonMap.getEntranceDirection().getOpposite());
        } else {
            player.setPosistion(dungeonMap.getExitX(), dungeonMap.getExitY());
            player.setFacingDirection(dungeonMap.getExitDirection().getOpposite());
        }

        // Position player.
        dungeonMap.mapSection(player.getX(), player.getY());
        // Each map tile is 7 units wide and the camera sits at the tile centre. For example, tile
        // (2, 3) gives xpos 17.5 and zpos 24.5.
        xpos = player.getX() * 7.0f + 3.5f;
        zpos = player.getY() * 7.0f + 3.5f;
        heading = player.getFacingDirection().getAngle();
        // The camera snaps straight to the new heading, with no leftover turn from the previous
        // level.
        dyrot = 0.0f;
        yrot = heading;

        // Build your level.
        dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
        buildDungeonMap(gl);

        return level;
    }

    private void generateStart(GL10 gl, int level) {

        // Initialize images.
        mapImages.clear();

        // Use no scaling, return exact image size loaded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This turns off density scaling through reflection so textures load at their exact pixel
        // size. Any failure is ignored and the default options stay.
        try {
            Field fld = opts.getClass().getField("inScaled");
            fld.setBoolean(opts, false);
        } catch (Throwable t) {
        }

        // Stairs up.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_stairs_up, opts), true));
        // Each get(n) depends on the add order in this method, so inserting a texture shifts every
        // later index.
        dungeonMap.addWallTile(mapImages.get(0));

        // Stairs down.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_stairs_down, opts), true));
        dungeonMap.addWallTile(mapImages.get(1));

        // Walls, floor and ceiling.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall, opts), true));
        dungeonMap.addWallTile(mapImages.get(2));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall2, opts), true));
        dungeonMap.addWallTile(mapImages.get(3));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall3, opts), true));
        dungeonMap.addWallTile(mapImages.get(4));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_floor, opts), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_ceiling, opts), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Generate the starting map.
        dungeonMap.generateStart();

        // Initialize dungeon props such as rocks and shrooms.
        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_rock1, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_rock2, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom1, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom2, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom3, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom4, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_stalagmite, opts)));

        // Initialize door textures for dungeon doors.
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_door, opts)));

        // Initialize dungeon sounds.
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 9);

        // Merchant texture.
        if (this.IMAGE_MERCHANT_ZEBO < 0) {
            this.IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.zebo, opts));
        }

        // Creature texture.
        if (this.IMAGE_CREATURE_GIANT_RAT < 0) {
            this.IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.giant_rat, opts));
        }
        List<Point> locations = dungeonMap.getRandomLocations();

        // Place creatures in your dungeon, skipping the entrance and exit.
        creatures.clear();
        List<Integer> creatureTypes = new ArrayList<>();
        creatureTypes.add(2);
        int numberCreatures = 3;
        // i always advances, but hitting the entrance or exit raises the target by one. Three
        // creatures are still placed when enough locations exist. For example, if entry 1 is the
        // entrance, entries 0, 2 and 3 are used. A short list yields fewer.
        for (int i = 0; (i < numberCreatures && i < locations.size()); ) {
            Point location = locations.get(i);
            if (location.x == dungeonMap.getEntranceX() &&
                    location.y == dungeonMap.getEntranceY() ||
                    location.x == dungeonMap.getExitX() &&
                            location.y == dungeonMap.getExitY()) {
                numberCreatures += 1;
            } else {
                // creatureTypes holds one type, so nextInt always returns 0, but it still takes a
                // draw from the seeded Random. Removing it would shift every later draw and change
                // prop and door placement for the same seed.
                Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())), level);
                creature.setImage(getCreatureTexture(creature.getCreatureType()));
                creature.setPosition(location.x, location.y);
                creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                creatures.add(creature);
            }
            i++;
        }

        // Add Zebo
        merchants.clear();
        Merchant merchant = Merchant.createMerchant("Zebo", level);
        merchant.setPosition(6, 2);
        merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));
        // All 40 inventory slots are scanned; empty slots are skipped.
        for (int i = 0; i < 40; i++) {
            if (merchant.isInventoryItem(i)) {
                Item item = merchant.getInventoryItem(i);
                item.setImage(getItemTexture(item.getItemType()));
            }
        }
        merchants.add(merchant);

        items.clear();
        // Props take a fresh set of locations and, unlike creatures, do not skip the entrance or
        // exit.
        locations = dungeonMap.getRandomLocations();
        props.clear();
        for (int i = 0; i < 10 && i < locations.size(); i++) {
            Point location = locations.get(i);
            int propIndex = rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(propIndex));
            prop.setPosition(location.x, location.y);
            // The offset lies in [-1.75, 1.75), half the 7-unit tile width, so props stay within
            // the tile's middle half.
            prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Place NS doors in dungeon.
        locations = dungeonMap.getDoorLocationsNS();
        // The list is cleared only here, so up to three NS doors and then up to three EW doors
        // accumulate in one list.
        doors.clear();
        for (int i = 0; (i < 3 && i < locations.size()); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(0);
            // doorImages holds one texture, so the index is always 0, but the call still consumes
            // a draw from the seeded Random.
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors span 5 units above the floor height of their own tile.
            float ceilingHeight = floorHeight + 5.0f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place EW doors in dungeon.
        locations = dungeonMap.getDoorLocationsEW();
        for (int i = 0; (i < 3 && i < locations.size()); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(1);
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceilingHeight = floorHeight + 5.0f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Add dialog where appropriate.
        dialog = new Dialog();
        List<String> speech = new ArrayList<>();
        speech.add(context.getString(R.string.zebo_start_1));
        speech.add(context.getString(R.string.zebo_start_2));
        speech.add(context.getString(R.string.zebo_start_3));
        speech.add(context.getString(R.string.zebo_start_4));
        speech.add(context.getString(R.string.zebo_start_5));
        speech.add(context.getString(R.string.zebo_start_6));
        speech.add(context.getString(R.string.zebo_start_7));
        speech.add(context.getString(R.string.zebo_start_8));
        speech.add(context.getString(R.string.zebo_start_9));
        speech.add(context.getString(R.string.zebo_start_10));
        if (speechZeboStart) {
            // The four trigger tiles are the neighbours of Zebo's tile (6, 2), each facing toward
            // it. All four share the same speech list.
            dialog.addSpeech(1, 5, 2, Direction.EAST, speech);
            dialog.addSpeech(1, 7, 2, Direction.WEST, speech);
            dialog.addSpeech(1, 6, 3, Direction.NORTH, speech);
            dialog.addSpeech(1, 6, 1, Direction.SOUTH, speech);
        }

        // Columns used to support ceilings.
        columns.clear();

        // Setup music.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        // The track is created and set to loop either way, but it only starts when music is on.
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }

    private Creature createCreatureAt(int creatureType, int level, int x, int y) {
        Creature creature = Creature.createCreature(creatureType, level);
        creature.setImage(getCreatureTexture(creature.getCreatureType()));
        creature.setPosition(x, y);
        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
        return creature;
    }

    private Item createItemAt(int level, int x, int y) {

        // Create a chest.
        Item item = Item.createRandomItem(rand.nextInt(3) + level);
        item.setPosition(x, y);
        item.setMapPosition(dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f);

        item.setImage(getItemTexture(item.getItemType()));
        item.setIsChest(true);
        return item;
    }

}
