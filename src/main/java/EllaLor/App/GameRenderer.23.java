package EllaLor.App;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Game renderer. Holds the save, delete and cleanup routines for game files on
 * external storage, plus the fields they read and write.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    // *** member variables ============================================================================================

    // program state variables
    private int DUNGEON_LEVELS = 14; //value of 14

    // map data
    private DungeonMap dungeonMap;
    private List<Integer> dungeonSeeds = new ArrayList<>();

    // map entities
    private List<Creature> creatures = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    private List<Door> doors = new ArrayList<>();

    // save/load helper objects
    GlobalData globalData = new GlobalData();
    LevelData levelData = new LevelData();
    PlayerData playerData = new PlayerData();

    // global data
    private int currentDungeonLevel;
    private int startLevel;

    // global speech triggers
    private boolean speechZeboStart;
    private boolean speechCavernScoutAlert;
    private boolean speechCavernGrimloc;
    private boolean speechCavernCaveinInfo;
    private boolean speechZeboCavern;
    private boolean speechTempleEntranceInfo;
    private boolean speechTempleMarius;
    private boolean speechZeboTemple;
    private boolean speechCryptArchelaus;

    // unique creature states
    private boolean isGrimlocDead;          //Grimloc is dead
    private boolean isGatekeeperDead;       //Gatekeeper is dead
    private boolean isHereticDead;          //Heretic is dead
    private boolean isMariusGaenDead;       //Marius Gaen is dead
    private boolean isEvangelinDead;        //Evangelin is dead
    private boolean isArchelausDead;        //Archelaus is dead

    private Player player;


    /**
     * Replaces the player save with a record flagged isDeleted whose inventory, equipment,
     * quickslot, skill and affliction collections are all empty, so the old character no longer
     * loads from it. Nothing is written unless external storage is mounted read-write.
     */
    public void graveyardPlayerData(String playerFilename) {
        String pState = Environment.getExternalStorageState();
        boolean pExternalStorageAvailable = false;
        boolean pExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(pState)) {
            // We can read and write the media
            pExternalStorageAvailable = pExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(pState)) {
            // We can only read the media
            pExternalStorageAvailable = true;
            pExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            pExternalStorageAvailable = pExternalStorageWriteable = false;
        }
        // Only MEDIA_MOUNTED passes this check. A read-only mount sets the available flag but not
        // the writeable one, so it skips the write exactly like an unmounted card.
        if (pExternalStorageAvailable && pExternalStorageWriteable) {
            PlayerData temp = new PlayerData();
            temp.isDeleted = true;
            temp.inventory = new Item[0];
            temp.equipment = new Item[0];
            temp.quickslot = new Item[0];
            temp.skills = new PlayerSkill[0];
            temp.skillSlots = new int[0];
            temp.afflictions = new ArrayList<>();
            OutputStream out = null;
            ObjectOutput s = null;
            // overwrite the player file with an emptied record
            try {
                // playerFilename is used exactly as given, not joined to the save folder, so
                // callers pass a full path. Opening the stream truncates any existing contents
                // before the new record is written.
                out = new FileOutputStream(playerFilename);
                s = new ObjectOutputStream(out);
                s.writeObject(temp);
                s.flush();
                s.close();
                out.close();
            } catch (IOException e) {
                // A failed write is only logged. The file may be left truncated or partly written,
                // and the caller's delete step still runs afterwards.
                Log.v("EllaLor", e.getMessage());
            } finally {
                // The finally block covers the path where writeObject throws before the explicit
                // closes. On the normal path the streams are closed a second time here.
                try {
                    if (s != null)
                        s.close();
                    if (out != null)
                        out.close();
                } catch (IOException ex) {
                    Log.v("EllaLor", ex.getMessage());
                }
            }
        }
        System.gc();
    }

    /**
     * Same as graveyardPlayerData, but for a level save. It writes a LevelData flagged isDeleted
     * with empty creature, item, door and mapped-tile lists to the exact path given.
     */
    public void graveyardLevelData(String levelFilename) {
        String lState = Environment.getExternalStorageState();
        boolean lExternalStorageAvailable = false;
        boolean lExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(lState)) {
            // We can read and write the media
            lExternalStorageAvailable = lExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(lState)) {
            // We can only read the media
            lExternalStorageAvailable = true;
            lExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            lExternalStorageAvailable = lExternalStorageWriteable = false;
        }
        if (lExternalStorageAvailable && lExternalStorageWriteable) {
            LevelData temp = new LevelData();
            temp.isDeleted = true;
            temp.creatures = new ArrayList<>();
            temp.items = new ArrayList<>();
            temp.doors = new ArrayList<>();
            temp.mappedTiles = new ArrayList<>();
            OutputStream out = null;
            ObjectOutput s = null;
            // overwrite the level file with an emptied record
            try {
                out = new FileOutputStream(levelFilename);
                s = new ObjectOutputStream(out);
                s.writeObject(temp);
                s.flush();
                s.close();
                out.close();
            } catch (IOException e) {
                Log.v("EllaLor", e.getMessage());
            } finally {
                try {
                    if (s != null)
                        s.close();
                    if (out != null)
                        out.close();
                } catch (IOException ex) {
                    Log.v("EllaLor", ex.getMessage());
                }
            }
        }
        System.gc();
    }

    /**
     * Only builds the path under the external storage root. It never creates the folder; saveGame
     * calls mkdirs before writing.
     */
    public File getExternalPublicDirectory (String subDirectory) {
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path.getPath() + File.separatorChar + subDirectory);
        return file;
    }

    /**
     * Removes the global file and the level files for one player but keeps the player file. Each
     * file is overwritten first and then deleted, so a failed delete still leaves no old game data
     * in it.
     */
    public void deleteSaveGame(String playerName) {
        String globalFilename;
        List<String> levelFilenames;
        String dState = Environment.getExternalStorageState();
        boolean dExternalStorageAvailable = false;
        boolean dExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(dState)) {
            // We can read and write the media
            dExternalStorageAvailable = dExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(dState)) {
            // We can only read the media
            dExternalStorageAvailable = true;
            dExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            dExternalStorageAvailable = dExternalStorageWriteable = false;
        }
        if (dExternalStorageAvailable && dExternalStorageWriteable) {
            // build filenames
            int gIterator;
            globalFilename = new StringBuilder().append(playerName).append("_global.sav").toString();
            levelFilenames = new ArrayList<>();
            // Level numbers run from 1 to DUNGEON_LEVELS inclusive. For "Ana" that gives
            // Ana_level_1.sav through Ana_level_14.sav. Level files saved under any other number
            // are not removed here.
            for (gIterator = 1; gIterator <= this.DUNGEON_LEVELS; gIterator++)
                levelFilenames.add(new StringBuilder().append(playerName).append("_level_").append(Integer.toString(gIterator)).append(".sav").toString());
            // delete files...
            File dir = getExternalPublicDirectory("EllaLor");
            // global file
            File globalFile = new File(dir.getPath() + File.separatorChar + globalFilename);
            // Files that do not exist, such as levels never visited, are skipped without being
            // created.
            if (globalFile.exists()) {
                // graveyard global file
                try {
                    graveyardGlobalData(globalFile.getPath());
                    // A SecurityException from the check is swallowed, leaving the
                    // already-overwritten file on disk. The result of delete is ignored as well.
                    SecurityManager securityManager = new SecurityManager();
                    securityManager.checkDelete(globalFile.getPath());
                    boolean success = globalFile.delete();
                } catch (SecurityException ex) {}
            }
            // level files
            for (String filename : levelFilenames) {
                File levelFile = new File(dir.getPath() + File.separatorChar + filename);
                if (levelFile.exists()) {
                    // graveyard level file
                    try {
                        graveyardLevelData(levelFile.getPath());
                        SecurityManager securityManager = new SecurityManager();
                        securityManager.checkDelete(levelFile.getPath());
                        boolean success = levelFile.delete();
                    } catch (SecurityException ex) {}
                }
            }
        }

    }

    /**
     * Like deleteSaveGame, but also overwrites and removes the player file, which wipes the
     * character itself. Every file is graveyarded before its delete is attempted.
     */
    public void deleteCharacter(String playerName) {
        String globalFilename;
        String playerFilename;
        List<String> levelFilenames;

        // state variables for external storage
        String dState = Environment.getExternalStorageState();
        boolean dExternalStorageAvailable = false;
        boolean dExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(dState)) {
            // We can read and write the media
            dExternalStorageAvailable = dExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(dState)) {
            // We can only read the media
            dExternalStorageAvailable = true;
            dExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            dExternalStorageAvailable = dExternalStorageWriteable = false;
        }
        if (dExternalStorageAvailable && dExternalStorageWriteable) {
            // build filenames
            int gIterator;
            globalFilename = new StringBuilder().append(playerName).append("_global.sav").toString();
            playerFilename = new StringBuilder().append(playerName).append("_player.sav").toString();
            levelFilenames = new ArrayList<>();
            for (gIterator = 1; gIterator <= this.DUNGEON_LEVELS; gIterator++)
                levelFilenames.add(new StringBuilder().append(playerName).append("_level_").append(Integer.toString(gIterator)).append(".sav").toString());
            // delete files...
            File dir = getExternalPublicDirectory("EllaLor");
            // global file
            File globalFile = new File(dir.getPath() + File.separatorChar + globalFilename);
            if (globalFile.exists()) {
                // graveyard global file
                try {
                    graveyardGlobalData(globalFile.getPath());
                    SecurityManager securityManager = new SecurityManager();
                    securityManager.checkDelete(globalFile.getPath());
                    // Delete is attempted only when canWrite reports true. Otherwise the
                    // overwritten file stays in place.
                    if (globalFile.canWrite()) {
                        boolean success = globalFile.delete();
                    }
                } catch (SecurityException ex) {}
            }
            // player file
            File playerFile = new File(dir.getPath() + File.separatorChar + playerFilename);
            // The player file is handled after the global file and before the level files. Each
            // step's failure is swallowed, so later files are still processed.
            if (playerFile.exists()) {
                // graveyard player file
                try {
                    graveyardPlayerData(playerFile.getPath());
                    SecurityManager securityManager = new SecurityManager();
                    securityManager.checkDelete(playerFile.getPath());
                    if (playerFile.canWrite()) {
                        boolean success = playerFile.delete();
                    }
                } catch (SecurityException ex) {}
            }
            // level files
            for (String filename : levelFilenames) {
                File levelFile = new File(dir.getPath() + File.separatorChar + filename);
                if (levelFile.exists()) {
                    // graveyard level file
                    try {
                        graveyardLevelData(levelFile.getPath());
                        SecurityManager securityManager = new SecurityManager();
                        securityManager.checkDelete(levelFile.getPath());
                        if (levelFile.canWrite()) {
                            boolean success = levelFile.delete();
                        }
                    } catch (SecurityException ex) {}
                }
            }
        }
        System.gc();
    }

    /**
     * Writes three files for the current player: global progress, player state, and only the level
     * currently being played. Other levels keep whatever level file they already have. The three
     * writes are independent, so one can fail while the others succeed, leaving the files out of
     * step.
     */
    public void saveGame() {
        globalData = new GlobalData();
        playerData = new PlayerData();
        levelData = new LevelData();
        // player must be set before saving. It is dereferenced for serialize and for every
        // filename.
        Player currentPlayer = player;
        // we'll need these for walking tiles
        int iterator, pos;
        String globalFilename, playerFilename, levelFilename;
        // state variables for external storage
        String mState = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(mState)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mState)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // populate global variables
        globalData.speechCavernCaveinInfo = this.speechCavernCaveinInfo;
        globalData.speechCavernGrimloc = this.speechCavernGrimloc;
        globalData.speechCavernScoutAlert = this.speechCavernScoutAlert;
        globalData.speechCryptArchelaus = this.speechCryptArchelaus;
        globalData.speechTempleEntranceInfo = this.speechTempleEntranceInfo;
        globalData.speechTempleMarius = this.speechTempleMarius;
        globalData.speechZeboCavern = this.speechZeboCavern;
        globalData.speechZeboStart = this.speechZeboStart;
        globalData.speechZeboTemple = this.speechZeboTemple;
        globalData.currentDungeonLevel = this.currentDungeonLevel;
        // The seed list is assigned by reference, not copied, so its contents are captured only at
        // the moment writeObject runs.
        globalData.dungeonSeeds = this.dungeonSeeds;
        globalData.startLevel = this.startLevel;
        // unique creature states
        globalData.isGrimlocDead = this.isGrimlocDead;                  //Grimloc is dead
        globalData.isGatekeeperDead = this.isGatekeeperDead;            //Gatekeeper is dead
        globalData.isHereticDead = this.isHereticDead;                  //Heretic is dead
        globalData.isMariusGaenDead = this.isMariusGaenDead;            //Marius Gaen is dead
        globalData.isEvangelinDead = this.isEvangelinDead;              //Evangelin is dead
        globalData.isArchelausDead = this.isArchelausDead;              //Archelaus is dead
        // populate player data
        playerData = currentPlayer.serialize();
        // level file
        // copy level object references
        levelData.creatures = this.creatures;
        // Like creatures above, doors and items are the live lists, not copies. The levelData
        // field keeps pointing at them after the save returns.
        levelData.doors = this.doors;
        levelData.items = this.items;
        levelData.level = this.currentDungeonLevel;
        // Stays empty when dungeonMap is null. Otherwise the map is walked row by row with pos as
        // the column, so a mapped tile at column 5, row 2 is stored as LevelCoord(5, 2).
        levelData.mappedTiles = new ArrayList<>();
        // collect mapped tiles
        if (this.dungeonMap != null)
            for (iterator = 0; iterator < this.dungeonMap.getHeight(); iterator++)
                for (pos = 0; pos < this.dungeonMap.getWidth(); pos++) {
                    if (this.dungeonMap.isMapped (pos, iterator) == true)
                        levelData.mappedTiles.add(new LevelCoord(pos, iterator));
                }
        // save the game...
        globalFilename = new StringBuilder().append(currentPlayer.getName()).append("_global.sav").toString();
        playerFilename = new StringBuilder().append(currentPlayer.getName()).append("_player.sav").toString();
        // The level file takes its number from currentDungeonLevel; for "Ana" on level 3 this is
        // Ana_level_3.sav. The pattern must stay in step with the deletion loops, or old level
        // files will survive a delete.
        levelFilename = new StringBuilder().append(currentPlayer.getName()).append("_level_").append(Integer.toString(this.currentDungeonLevel)).append(".sav").toString();
        // save global game data...
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            // The global file is written first, then the player file, then the level file. Each
            // write opens and closes its own streams.
            OutputStream out = null;
            ObjectOutput s = null;
            // save
            try {
                File dir = getExternalPublicDirectory("EllaLor");
                // Creates the save folder on first use. Its result is ignored; if the folder
                // cannot be made, the failure shows up as an IOException from the stream, which is
                // only logged.
                dir.mkdirs();
                out = new FileOutputStream(dir.getPath() + File.separatorChar + globalFilename);
                s = new ObjectOutputStream(out);
                s.writeObject(globalData);
                s.flush();
                s.close();
                out.close();
            } catch (IOException e) {
                Log.v("EllaLor", e.getMessage());
            } finally {
                try {
                    if (s != null)
                        s.close();
                    if (out != null)
                        out.close();
                } catch (IOException ex) {
                    Log.v("EllaLor", ex.getMessage());
                }
            }
        }
        // save player data...
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            OutputStream out = null;
            ObjectOutput s = null;
            // save
            try {
                File dir = getExternalPublicDirectory("EllaLor");
                dir.mkdirs();
                out = new FileOutputStream(dir.getPath() + File.separatorChar + playerFilename);
                s = new ObjectOutputStream(out);
                s.writeObject(playerData);
                s.flush();
                s.close();
                out.close();
            } catch (IOException e) {
                Log.v("EllaLor", e.getMessage());
            } finally {
                try {
                    if (s != null)
                        s.close();
                    if (out != null)
                        out.close();
                } catch (IOException ex) {
                    Log.v("EllaLor", ex.getMessage());
                }
            }
        }
        // save level data...
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            OutputStream out = null;
            ObjectOutput s = null;
            // save
            try {
                File dir = getExternalPublicDirectory("EllaLor");
                dir.mkdirs();
                out = new FileOutputStream(dir.getPath() + File.separatorChar + levelFilename);
                s = new ObjectOutputStream(out);
                s.writeObject(levelData);
                s.flush();
                s.close();
                out.close();
            } catch (IOException e) {
                Log.v("EllaLor", e.getMessage());
            } finally {
                try {
                    if (s != null)
                        s.close();
                    if (out != null)
                        out.close();
                } catch (IOException ex) {
                    Log.v("EllaLor", ex.getMessage());
                }
            }
        }
        // release the collected mapped tiles
        levelData.mappedTiles = new ArrayList<>();
        // Only a request to the runtime; nothing here depends on a collection actually running.
        System.gc();
    }

}
