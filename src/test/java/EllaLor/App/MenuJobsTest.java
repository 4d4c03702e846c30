/*
 * Runs the menu flow end to end on a fresh Host per test, built over a new storage folder. Input
 * goes in as taps at fixed coordinates, back keys and options-menu items by index. Results are
 * read as game state numbers, menu screen numbers and renderer fields. Save files are checked on
 * disk through save(), and timed steps are forced by rewriting gameStartTime or introStartTime
 * instead of waiting them out. Process exit is seen through Robolectric's ShadowProcess.
 */
package EllaLor.App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Startup, the main menu screens, character and game management, and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Game state numbers as host.state() returns them; only those the tests check are named.
     */
    static final int EXPLORE = 0, MERCHANT = 2, INTRO = 4, PAUSED = 6, STARTUP = 8, MAIN_MENU = 9;
    static final int BACK = KeyEvent.KEYCODE_BACK;

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();
    private File storage;
    private Host host;

    @Before
    public void start() throws Exception {
        // storage is a field so saveAndQuitThenLoadInNewStart can start a second Host on the same
        // folder.
        storage = tempFolder.newFolder();
        host = new Host(storage);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logo and title ignore input, then the main menu shows after 10 s with the title music. */
    @Test
    public void startupShowsLogoAndTitleThenMainMenu() {
        assertEquals(STARTUP, host.state());
        // The test waits for the start time to be stamped and then moves it back by hand. At 9 s
        // ago the startup screen still holds, and at 10 s it gives way to the main menu.
        host.waitUntil(() -> host.<Long>get("gameStartTime") != 0, 10000);
        MediaPlayer title = host.get("mediaPlayer");
        // This tap and back key fall during startup and must be ignored, with no screen change and
        // no process kill.
        host.tap(160, 360);
        host.key(BACK);
        host.set("gameStartTime", System.currentTimeMillis() - 9000);
        host.waitMs(100);
        assertEquals(STARTUP, host.state());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        host.set("gameStartTime", System.currentTimeMillis() - 10000);
        host.waitForState(MAIN_MENU, 5000);
        assertEquals(0, host.menuScreen());
        // The MediaPlayer from startup is still the current one and still playing, so the title
        // music carries on into the menu.
        assertTrue(host.onGl(() -> host.renderer.mediaPlayer == title && title.isPlaying()));
    }

    /** Open New Character, type with CLEAR/DELETE and the length cap, BACK, NEXT. */
    @Test
    public void nameScreen() {
        // menu(1) is the Main Menu item, and (160,360) opens New Character, screen 1.
        host.menu(1);
        host.tap(160, 360);
        assertEquals(1, host.menuScreen());
        // (290,460) is NEXT, refused while the name is empty.
        host.tap(290, 460);
        assertEquals("NEXT is refused with an empty name", 1, host.menuScreen());
        host.type("AZ ");
        assertEquals("AZ ", host.get("menuPlayerName"));
        // (270,240) deletes one character, turning "AZ " into "AZ". (40,240) clears the name, and
        // a delete on the empty name leaves it empty.
        host.tap(270, 240);
        assertEquals("AZ", host.get("menuPlayerName"));
        host.tap(40, 240);
        host.tap(270, 240);
        assertEquals("", host.get("menuPlayerName"));
        // 27 letters are typed, but the name stops at 26.
        host.type("ABCDEFGHIJKLMNOPQRSTUVWXYZA");
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", host.get("menuPlayerName"));
        host.tap(30, 460);
        assertEquals(0, host.menuScreen());
        host.tap(160, 360);
        host.tap(290, 460);
        assertEquals(2, host.menuScreen());
        // The stat screen opens with all four bonuses at 0 and 30 points to spend.
        assertTrue(host.describe(), host.describe().endsWith("STR+0 END+0 AGI+0 MAG+0 points 30"));
    }

    /** Plus and minus per stat, minus refused at 0, plus refused with no points left, BACK. */
    @Test
    public void statScreen() {
        host.menu(1);
        host.tap(160, 360);
        host.type("EVE");
        host.tap(290, 460);
        // x=288 is plus and x=240 is minus; rows y=170, 210, 250, 290 are STR, END, AGI, MAG.
        // Trace: STR+2, END+1 and MAG+1 leave 26 points. Minus on MAG gives one back (27), and the
        // second MAG minus and the AGI minus are refused at 0. The 27 AGI pluses then spend every
        // point.
        host.tap(288, 170);
        host.tap(288, 170);
        host.tap(288, 210);
        host.tap(288, 290);
        host.tap(240, 290);
        host.tap(240, 290);
        host.tap(240, 250);
        for (int i = 0; i < 27; i++) host.tap(288, 250);
        assertTrue(host.describe(), host.describe().endsWith("name \"EVE\" STR+2 END+1 AGI+27 MAG+0 points 0"));
        // Minus on STR and END returns 2 points, giving STR+1 END+0 points 2.
        host.tap(240, 170);
        host.tap(240, 210);
        assertTrue(host.describe(), host.describe().endsWith("STR+1 END+0 AGI+27 MAG+0 points 2"));
        // (30,460) is BACK to the name screen.
        host.tap(30, 460);
        assertEquals(1, host.menuScreen());
    }

    /** The back key steps back a screen, and on the main menu ends the process. */
    @Test
    public void backKeyInMenusAndQuit() {
        host.menu(1);
        host.tap(160, 360);
        host.type("AL");
        host.tap(290, 460);
        // Back steps from the stat screen to the name screen, then to the main menu.
        host.key(BACK);
        assertEquals(1, host.menuScreen());
        host.key(BACK);
        assertEquals(0, host.menuScreen());
        // (160,400) opens screen 3, the character list, and (160,440) opens screen 5, the
        // saved-game list; back returns from each to screen 0.
        host.tap(160, 400);
        assertEquals(3, host.menuScreen());
        host.key(BACK);
        assertEquals(0, host.menuScreen());
        host.tap(160, 440);
        assertEquals(5, host.menuScreen());
        host.key(BACK);
        assertEquals(0, host.menuScreen());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Only back on the main menu kills the process.
        host.key(BACK);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The old files go, the new character starts the intro, SKIP builds level 1. */
    @Test
    public void createCharacterReplacesOldOneAndSkipsIntro() {
        // A first ANA with saved files, so that creating ANA again shows the old files being
        // deleted.
        host.newCharacter("ANA");
        assertTrue(save("ANA_player.sav").exists() && save("ANA_global.sav").exists() && save("ANA_level_1.sav").exists());
        host.menu(1);
        host.tap(160, 360);
        host.tap(40, 240);
        host.type("ANA");
        host.tap(290, 460);
        // Three STR pluses and one MAG plus give base stats 13, 10, 10, 11, with 100 gold.
        for (int i = 0; i < 3; i++) host.tap(288, 170);
        host.tap(288, 290);
        host.tap(290, 460);
        assertEquals(INTRO, host.state());
        assertFalse(save("ANA_player.sav").exists() || save("ANA_global.sav").exists() || save("ANA_level_1.sav").exists());
        Player player = host.player();
        assertEquals("ANA", player.getName());
        assertEquals(List.of(13, 10, 10, 11, 100, 1, 0), List.of(player.getBaseStrength(), player.getBaseEndurance(),
                player.getBaseAgility(), player.getBaseMagic(), player.getGold(), player.getLevel(), player.getExperience()));
        // During the intro there is no equipment and no dungeon map yet.
        assertNull(player.getEquipment(3));
        assertNull(host.get("dungeonMap"));
        host.waitUntil(() -> host.<Boolean>get("isRenderingIntro"), 10000);
        // (200,460) changes nothing. (290,460) skips the intro, which builds level 1 and hands out
        // the kit.
        host.tap(200, 460);
        assertEquals(INTRO, host.state());
        host.tap(290, 460);
        host.waitForLevel();
        assertEquals(1, (int) host.get("currentDungeonLevel"));
        // kit is indexed by equipment slot; slot 2 is skipped, so its -1 is never compared.
        int[] kit = {Item.ITEM_HELMET_SKULLCAP, Item.ITEM_ARMOR_LEATHER, -1, Item.ITEM_SWORD_SHORT, Item.ITEM_SHIELD_ROUND};
        for (int slot : new int[] {0, 1, 3, 4}) assertEquals(kit[slot], player.getEquipment(slot).getItemType());
        // Entering level 1 writes all three save files again.
        assertTrue(save("ANA_player.sav").exists() && save("ANA_global.sav").exists() && save("ANA_level_1.sav").exists());
    }

    /** Pick a listed character, its game files go but the player stays; the intro runs out. */
    @Test
    public void newGameWithExistingCharacterRunsIntro() {
        // BO B, whose name contains a space, gets 50 more gold and 5 damage, then AL is created
        // after going back to the main menu.
        host.newCharacter("BO B");
        Player bob = host.player();
        host.gl(() -> {
            bob.addGold(50);
            bob.damage(5);
        });
        int sword = host.player().getEquipment(3).getID();
        host.menu(2);
        host.newCharacter("AL");
        host.menu(1);
        host.tap(160, 400);
        assertEquals(3, host.menuScreen());
        List<String> listing = host.get("playerListing");
        int row = listing.indexOf("BO B Lvl 1");
        assertTrue(listing.toString(), listing.size() == 2 && row >= 0);
        // List rows start at y=80 and are 32 px apart, so row r is tapped at 80 + 32r.
        host.tap(160, 80 + 32 * row);
        assertEquals(row, (int) host.get("selectedListIndex"));
        // (290,465) starts a new game for the selected character. BO B's global and level files
        // are deleted, its player file stays, and AL's files are untouched.
        host.tap(290, 465);
        assertEquals(INTRO, host.state());
        assertFalse(save("BO B_global.sav").exists() || save("BO B_level_1.sav").exists());
        assertTrue(save("BO B_player.sav").exists() && save("AL_global.sav").exists() && save("AL_level_1.sav").exists());
        assertEquals("BO B", host.player().getName());
        // 150 is the 100 starting gold plus the 50 added, so gold carries over while hitpoints are
        // back to full.
        assertEquals(150, host.player().getGold());
        assertEquals(host.player().getHitpoints(), host.player().getCurrentHitpoints());
        host.waitUntil(() -> host.<Boolean>get("isRenderingIntro"), 10000);
        // At 129 s the intro is still running; at 130 s it ends by itself and level 1 loads.
        host.set("introStartTime", System.currentTimeMillis() - 129000);
        host.waitMs(100);
        assertEquals(INTRO, host.state());
        host.set("introStartTime", System.currentTimeMillis() - 130000);
        host.waitForLevel();
        assertEquals(1, (int) host.get("currentDungeonLevel"));
        // The same sword ID shows the starting kit was not handed out again.
        assertEquals("no new starting kit", sword, host.player().getEquipment(3).getID());
        assertTrue(save("BO B_global.sav").exists() && save("BO B_level_1.sav").exists());
    }

    /** Save and Quit is refused while paused, saves in EXPLORE; a new start loads that game. */
    @Test
    public void saveAndQuitThenLoadInNewStart() {
        // The leading space in " DAN" is kept in the save file names and in the listing.
        host.newCharacter(" DAN");
        host.gotoLevel(2);
        host.clearCreatures();
        Player dan = host.player();
        // 23 on top of the 100 starting gold gives the 123 expected after loading.
        host.gl(() -> dan.addGold(23));
        host.tap(288, 384);
        Player before = host.player();
        Direction facing = before.getFacingDirection();
        int x = before.getX(), y = before.getY(), sword = before.getEquipment(3).getID();
        // menu(3) pauses. menu(2), Save and Quit, is then refused and no level file is written.
        host.menu(3);
        host.menu(2);
        assertEquals("Save and Quit is refused outside EXPLORE", PAUSED, host.state());
        assertFalse(save(" DAN_level_2.sav").exists());
        // (160,290) resumes to EXPLORE, and there Save and Quit writes the level 2 file and goes
        // to the main menu.
        host.tap(160, 290);
        host.menu(2);
        assertEquals(MAIN_MENU, host.state());
        assertEquals(0, host.menuScreen());
        assertTrue(save(" DAN_level_2.sav").exists());
        host.stop();
        // A second Host on the same storage folder plays the part of a fresh start that finds the
        // save.
        host = new Host(storage);
        host.menu(1);
        // Screen 5 lists saved games with character level and dungeon level; after BACK and
        // reopening, (290,460) loads the listed game.
        host.tap(160, 440);
        assertEquals(List.of(" DAN Lvl 1 DLvl 2"), host.get("gameListing"));
        host.tap(30, 460);
        assertEquals(0, host.menuScreen());
        host.tap(160, 440);
        host.tap(290, 460);
        host.waitForState(EXPLORE, 10000);
        assertEquals(2, (int) host.get("currentDungeonLevel"));
        Player after = host.player();
        // Name, gold, position, facing and sword ID all survive. Creatures stay at 0 as they were
        // saved, and maxDungeonLevel is 2.
        assertEquals(List.of(" DAN", 123, x, y, facing, sword), List.of(after.getName(), after.getGold(), after.getX(),
                after.getY(), after.getFacingDirection(), after.getEquipment(3).getID()));
        assertEquals("the saved creatures, not new ones", 0, host.<List<?>>get("creatures").size());
        assertEquals("levels seen before the save", 2, (int) host.<Integer>get("maxDungeonLevel"));
    }

    /** Pause from the menu item (twice) or the activity's pause; any tap resumes. */
    @Test
    public void pauseAndResume() {
        host.newCharacter("EVA");
        host.clearCreatures();
        MediaPlayer music = host.get("mediaPlayer");
        assertTrue(host.onGl(music::isPlaying));
        // Pressing the pause item twice still leaves PAUSED, with EXPLORE kept in pausedGameState
        // and the music stopped.
        host.menu(3);
        host.menu(3);
        assertEquals(PAUSED, host.state());
        assertEquals(EXPLORE, (int) host.get("pausedGameState"));
        assertFalse(host.onGl(music::isPlaying));
        // 100 ms later the game is still paused, so nothing resumes by itself.
        host.waitMs(100);
        assertEquals(PAUSED, host.state());
        host.tap(160, 290);
        assertEquals(EXPLORE, host.state());
        assertTrue(host.onGl(music::isPlaying));
        // From the main menu the activity's pause also leads to PAUSED, and a tap returns to the
        // state that was saved, MAIN_MENU.
        host.menu(1);
        host.controller.pause();
        assertEquals(PAUSED, host.state());
        host.controller.resume();
        host.tap(160, 290);
        assertEquals(MAIN_MENU, host.state());
        assertEquals(0, host.menuScreen());
    }

    /** The music item flips its title, the flag and the playing track; a new track follows the flag. */
    @Test
    public void musicOnOff() {
        host.menu(1);
        // Menu.FIRST + 3 is the item that menu(4) presses; its title names the action it will take
        // next.
        android.view.MenuItem item = shadowOf(host.activity).getOptionsMenu().findItem(Menu.FIRST + 3);
        assertEquals("Music Off", item.getTitle().toString());
        assertTrue(host.onGl(() -> host.renderer.mediaPlayer.isPlaying()));
        host.menu(4);
        assertEquals("Music On", item.getTitle().toString());
        assertFalse(host.<Boolean>get("isMusicPlaying"));
        assertFalse(host.onGl(() -> host.renderer.mediaPlayer.isPlaying()));
        // With the flag off, the new track started by menu(1) stays silent until music is turned
        // back on.
        host.menu(1);
        assertFalse("a new track stays silent", host.onGl(() -> host.renderer.mediaPlayer.isPlaying()));
        host.menu(4);
        assertEquals("Music Off", item.getTitle().toString());
        assertTrue(host.<Boolean>get("isMusicPlaying"));
        assertTrue(host.onGl(() -> host.renderer.mediaPlayer.isPlaying()));
    }

    /** Back closes the inventory, map, merchant and shop; Main Menu leaves without a save. */
    @Test
    public void backKeyInDungeonAndMainMenuItem() throws Exception {
        host.newCharacter("FAY");
        host.clearCreatures();
        host.tap(32, 384);
        assertTrue(host.<Boolean>get("isShowInventory"));
        host.key(BACK);
        assertFalse(host.<Boolean>get("isShowInventory"));
        // (32,448) opens the full map.
        host.tap(32, 448);
        assertTrue(host.<Boolean>get("isShowFullMap"));
        host.key(BACK);
        assertFalse(host.<Boolean>get("isShowFullMap"));
        // From (6,3) facing north the merchant is ahead, as in the shop test, and the tap at
        // (130,116) opens the shop.
        host.place(6, 3, Direction.NORTH);
        host.doubleTap(160, 200);
        assertEquals(MERCHANT, host.state());
        host.key(BACK);
        assertEquals(EXPLORE, host.state());
        assertNull(host.get("selectedMerchant"));
        host.doubleTap(160, 200);
        host.tap(130, 116);
        assertTrue(host.<Boolean>get("isShowShop"));
        host.key(BACK);
        assertFalse(host.<Boolean>get("isShowShop"));
        assertEquals(EXPLORE, host.state());

        // The player file's bytes are compared before and after, so leaving through Main Menu must
        // not write the 500 gold. The music moves to a new MediaPlayer that plays while the old
        // one stops.
        byte[] saved = Files.readAllBytes(save("FAY_player.sav").toPath());
        MediaPlayer music = host.get("mediaPlayer");
        Player fay = host.player();
        host.gl(() -> fay.addGold(500));
        host.menu(1);
        assertEquals(MAIN_MENU, host.state());
        assertEquals(0, host.menuScreen());
        assertArrayEquals(saved, Files.readAllBytes(save("FAY_player.sav").toPath()));
        assertNotSame(music, host.get("mediaPlayer"));
        assertTrue(host.onGl(() -> host.renderer.mediaPlayer.isPlaying() && !music.isPlaying()));
    }

    /**
     * Files sit under EllaLor/ in storage, named <name>_player.sav, <name>_global.sav and
     * <name>_level_N.sav.
     */
    private File save(String name) {
        return new File(storage, "EllaLor/" + name);
    }
}
