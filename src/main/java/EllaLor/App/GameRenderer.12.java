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

public class GameRenderer implements GLSurfaceView.Renderer
{
  private Dialog dialog;
  private DungeonMap dungeonMap;

  private List<Integer> mapImages = new ArrayList<Integer>();
  private List<Integer> propImages = new ArrayList<Integer>();
  private List<Integer> doorImages = new ArrayList<Integer>();
  
  // -1 marks a texture that has not been loaded yet
  private int IMAGE_CREATURE_SKELETON = -1;
  private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
  private int IMAGE_CREATURE_WRAITH = -1;
  private int IMAGE_PROP_COLUMN = -1;
  
  private List<Creature> creatures = new ArrayList<Creature>();
  private List<Merchant> merchants = new ArrayList<Merchant>();
  private List<Item> items = new ArrayList<Item>();
  private List<Prop> props = new ArrayList<Prop>();
  private List<Prop> columns = new ArrayList<Prop>();
  private List<Door> doors = new ArrayList<Door>();
  
  private Random rand = StaticRandom.getRandom();
  
  private boolean speechTempleEntranceInfo;
  
  /**
   * Once set, the matching boss is skipped on every later call to generateTempleEntrance.
   */
  private boolean isGatekeeperDead = false;
  private boolean isHereticDead = false;
  private boolean isMusicPlaying = false;
  
  DungeonSounds sounds;

  MediaPlayer mediaPlayer;

  private Context context; // Context for loading resources

  // Generates textures, creatures and items for the temple entrance level.
  private void generateTempleEntrance(GL10 gl, int level)
  {
    // Cleared first so that indexes 0 to 8 below refer to this call's textures. Each get(i) must
    // match the order of the add calls: 0 to 6 are walls, 7 is the floor and 8 is the ceiling.
    mapImages.clear();

    // Reflection sets inScaled to false so bitmaps decode at their stored pixel size instead of
    // being scaled for screen density. If the field cannot be found or set, the error is ignored
    // and decoding uses the default options.
    BitmapFactory.Options opts = new BitmapFactory.Options();
    try {
      // Code to disable scaled resources
      Class c; Field f;
      c = opts.getClass();
      f = c.getField("inScaled");
      f.setBoolean(opts, false); 
    } catch (Throwable t) {}
    
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, opts), true));
    dungeonMap.addWallTile(mapImages.get(0));
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, opts), true));
    dungeonMap.addWallTile(mapImages.get(1));
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, opts), true));
    dungeonMap.addWallTile(mapImages.get(2));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, opts), true));
    dungeonMap.addWallTile(mapImages.get(3));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, opts), true));
    dungeonMap.addWallTile(mapImages.get(4));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, opts), true));
    dungeonMap.addWallTile(mapImages.get(5));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, opts), true));
    dungeonMap.addWallTile(mapImages.get(6));
    mapImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, opts), true));
    dungeonMap.addFloorTile(mapImages.get(7));
    mapImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, opts), true));
    dungeonMap.addCeilingTile(mapImages.get(8));
    
    dungeonMap.generateTempleEntrance();
    
    // propImages and doorImages must not be empty, because rand.nextInt(size()) throws on a bound
    // of 0.
    propImages.clear();
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

    doorImages.clear();
    doorImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, opts)));
    
    sounds.clear();
    sounds.allocate(6);
    sounds.loadDungeonSounds(context);
    sounds.load(context, 10);
    sounds.load(context, 13);
    sounds.load(context, 15);
    
    // load the image for each creature, but only if it hasn't been defined yet
    if (IMAGE_CREATURE_SKELETON < 0)
      IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
    if (IMAGE_CREATURE_UNDEAD_MAGE < 0)
      IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, opts));
    if (IMAGE_CREATURE_WRAITH < 0)
      IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, opts));
    if (IMAGE_PROP_COLUMN < 0)
      IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, opts));

    creatures.clear();

    Creature boss;

    // A defeated boss is left out when the level is generated again. Bosses are passed level + 3
    // (level 2 gives 5) and get double hitpoints.
    if (!isHereticDead)
    {
      boss = createCreatureAt(9,level + 3,15,7);
      boss.setHitpoints(boss.getHitpoints() * 2);
      boss.setName("The Heretic");
      boss.setIsBoss(true);
      creatures.add(boss);
    }

    if (!isGatekeeperDead)
    {
      boss = createCreatureAt(11, level + 3, 15, 20);
      boss.setHitpoints(boss.getHitpoints() * 2);
      boss.setName("The Gatekeeper");
      boss.setIsBoss(true);
      creatures.add(boss);
    }

    creatures.add(createCreatureAt(9,level,14,11));
    creatures.add(createCreatureAt(9,level,16,11));

    creatures.add(createCreatureAt(8,level,11,15));
    creatures.add(createCreatureAt(8,level,11,18));
    creatures.add(createCreatureAt(8,level,19,15));
    creatures.add(createCreatureAt(8,level,19,18));
    creatures.add(createCreatureAt(8,level,14,18));
    creatures.add(createCreatureAt(8,level,16,18));
    creatures.add(createCreatureAt(8,level,23,9));
    
    merchants.clear();
    
    items.clear();
    items.add(createItemAt(level, 14, 6));
    items.add(createItemAt(level, 15, 6));
    items.add(createItemAt(level, 16, 6));
    
    Point point;

    // get a bunch of random points to place decorative props on the map
    List<Point> locations = dungeonMap.getRandomLocations();
  
    props.clear();
    // Places at most 10 props, or fewer if fewer locations come back. The offset nextFloat() * 3.5
    // - 1.75 lies in [-1.75, 1.75): 0.5 gives 0 and 0.9 gives 1.4.
    for (int i = 0; i < 10 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      int propIndex = rand.nextInt(propImages.size());
      Prop prop = new Prop();
      prop.setImage(propImages.get(propIndex));
      prop.setPosition(point.x, point.y);
      prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
          dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
      props.add(prop);
    }

    // get N/S doors
    locations = dungeonMap.getDoorLocationsNS();

    // Cleared only here; the E/W loop appends, so the list ends up holding both orientations.
    doors.clear();
    // At most 100 doors per orientation.
    for (int i = 0; i < 100 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      Door door = Door.createDoor(0);
      int doorIndex = rand.nextInt(doorImages.size());
      door.setImage(doorImages.get(doorIndex));
      door.setPosition(point.x, point.y);
      door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

      float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
      // The door's ceiling is fixed 5 units above the floor height at its own map position.
      float ceilingHeight = floorHeight + 5f;
      
      // set a special door property for the exit door
      if (point.x == 15 && point.y == 22)
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
      }
      else
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 1);
      }

      doors.add(door);
    }

    // get E/W doors
    locations = dungeonMap.getDoorLocationsEW();

    for (int i = 0; i < 100 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      Door door = Door.createDoor(1);
      int doorIndex = rand.nextInt(doorImages.size());
      door.setImage(doorImages.get(doorIndex));
      door.setPosition(point.x, point.y);
      door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

      float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
      float ceilingHeight = floorHeight + 5f;
      
      // set a special door property for the exit door
      if (point.x == 15 && point.y == 22)
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
      }
      else
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 1);
      }

      doors.add(door);
    }

    // A fresh Dialog replaces the previous level's speeches.
    dialog = new Dialog();
    
    List<String> infoStatements = new ArrayList<String>();
    List<String> exitStatements = new ArrayList<String>();

    infoStatements.add(context.getString(R.string.temple_info_1));
    exitStatements.add(context.getString(R.string.heretic_exit_1));
    exitStatements.add(context.getString(R.string.heretic_exit_2));

    // The entrance info speech is added only while speechTempleEntranceInfo is set.
    if (speechTempleEntranceInfo)
      dialog.addSpeech(7,15,21,Direction.SOUTH,infoStatements);
    // The coordinates here must match deactivateSpeechAt below. Otherwise the exit speech starts
    // active.
    dialog.addSpeech(8,24,9,Direction.EAST,exitStatements);
    
    // turn off the exit speech
    dialog.deactivateSpeechAt(24,9);
    
    // Columns use the texture cached above, so IMAGE_PROP_COLUMN is valid here.
    columns.clear();
    locations = dungeonMap.getColumnLocations();
    for (int i = 0; i < locations.size(); ++i)
    {
      point = locations.get(i);
      Prop prop = new Prop();
      prop.setImage(IMAGE_PROP_COLUMN);
      prop.setPosition(point.x,point.y);
      // Columns are shifted a fixed 3.5 on both axes with no random jitter, unlike the props.
      prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f,
          dungeonMap.getMapY(prop.getY()) - 3.5f);
      columns.add(prop);
    }
    
    // A player that is still playing is paused and stopped before the reference is replaced.
    if (mediaPlayer != null && mediaPlayer.isPlaying())
    {
      mediaPlayer.pause();
      mediaPlayer.stop();
    }
    
    mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
    mediaPlayer.setLooping(true);
    // The track is always created and set to loop, but it starts only if music is enabled.
    if (isMusicPlaying)
      mediaPlayer.start();
  }

}
