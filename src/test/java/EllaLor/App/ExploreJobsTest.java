/*
 * Runs the game's exploration input end to end under Robolectric through Host. Each test builds a
 * fresh character in a temporary save folder, moves the player with taps, drags and D-pad keys or
 * with Host.place, then reads renderer fields back on the GL thread. Game states are compared as
 * raw integers in Host.STATES order: 0 EXPLORE, 1 PICKUP, 2 MERCHANT, 3 TALK. Door states are
 * compared the same way: 1 is closed, 0 open, 3 closing and 4 stuck. Touch coordinates are in a
 * 320x480 space that Host scales to the view.
 */
package EllaLor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.util.List;
import java.util.function.IntBinaryOperator;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Exploring a level: building and entering it, steps, turns, strafes, free look, stairs, doors,
 * selecting targets, the full map, the compass and scripted speech, driven by touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {

    /**
     * A new folder per test keeps each test's save files apart; Host mounts it as external
     * storage.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /**
     * Stays null when a test fails before building a Host, which stopHost allows for.
     */
    private Host host;
    private File storage;

    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    /** A new character "ELLA" on level 1, with the three random rats taken away. */
    private void startOnLevelOne() throws Exception {
        storage = tempFolder.newFolder();
        host = new Host(storage);
        host.newCharacter("ELLA");
        // The creatures are removed after the level is built, so only creatures a test adds can
        // block steps or be selected.
        host.clearCreatures();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String field) {
        // Reads the renderer field directly, so callers must be on the GL thread; every use here
        // is inside onGl or gl.
        return (List<T>) Host.read(host.renderer, field);
    }

    /** The player's tile and facing, as "x,y FACING". */
    private String at() {
        // Reading on the GL thread keeps the position and facing consistent with the frame loop,
        // which also changes them.
        return host.onGl(() -> {
            Player p = (Player) Host.read(host.renderer, "player");
            return p.getX() + "," + p.getY() + " " + p.getFacingDirection();
        });
    }

    /** A giant rat on the tile, frozen so that it neither moves nor attacks. */
    private Creature ratAt(int x, int y) {
        return host.onGl(() -> {
            Creature rat = host.addRat(x, y);
            // The freeze stops the rat moving or attacking, so blocking and selection checks do
            // not depend on timing.
            rat.freeze(Long.MAX_VALUE / 2);
            return rat;
        });
    }

    /** After the intro level 1 is built with its rats, Zebo, doors, props and speech, and saved. */
    @Test
    public void levelOneIsBuiltAfterTheIntro() throws Exception {
        storage = tempFolder.newFolder();
        host = new Host(storage);
        host.newCharacter("ELLA");
        assertEquals(1, (int) host.<Integer>get("currentDungeonLevel"));
        assertEquals(1, (int) host.<Integer>get("maxDungeonLevel"));
        assertEquals("Caverns - Level 1", host.get("levelText"));
        String built = host.onGl(() -> {
            StringBuilder line = new StringBuilder();
            // Appends each creature's type code, so the expected "222" means three creatures of
            // type 2.
            for (Object c : list("creatures")) line.append(((Creature) c).getCreatureType());
            Merchant zebo = (Merchant) list("merchants").get(0);
            line.append(" ").append(zebo.getName()).append(" ").append(zebo.getX()).append(",").append(zebo.getY());
            int closed = 0;
            // Counts doors in state 1, the closed state.
            for (Object d : list("doors")) if (((Door) d).getState() == 1) closed++;
            line.append(" doors ").append(closed).append(" props ").append(list("props").size());
            Dialog dialog = (Dialog) Host.read(host.renderer, "dialog");
            // Zebo stands at 6,2, so his opening speech is bound to the tile in front of him, 6,3.
            line.append(" speech ").append(dialog.getActiveSpeechAt(6, 3) >= 0);
            Player p = (Player) Host.read(host.renderer, "player");
            line.append(" kit");
            // Checks equipment slots 0, 1, 3 and 4; slot 2 is not asserted.
            for (int slot : new int[] {0, 1, 3, 4}) line.append(p.isEquipment(slot) ? "+" : "-");
            return line.toString();
        });
        assertEquals("222 Zebo 6,2 doors 6 props 10 speech true kit++++", built);
        assertEquals("6,6 NORTH", at());
        File saves = new File(storage, "EllaLor");
        // Save files are named after the character, one global, one player and one per visited
        // level.
        for (String file : new String[] {"ELLA_global.sav", "ELLA_player.sav", "ELLA_level_1.sav"}) {
            assertTrue(file, new File(saves, file).isFile());
        }
    }

    /** Steps forward and back by the touch pad and the D-pad; walls, closed doors and creatures block. */
    @Test
    public void stepsForwardAndBack() throws Exception {
        startOnLevelOne();
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("6,5 NORTH", at());
        // (224,384) steps forward and (224,448) steps back, like D-pad up and down.
        host.tap(224, 384);
        assertEquals("6,4 NORTH", at());
        // The z position is the tile row times 7 plus 3.5: row 4 gives 31.5, which is the start
        // row 6 (45.5) less two tiles of 7.
        assertEquals(6 * 7 + 3.5f - 14, host.<Float>get("zpos"), 0.01f);
        host.tap(224, 448);
        assertEquals("6,5 NORTH", at());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("6,6 NORTH", at());
        // place sets the tile and facing directly; facing EAST from 6,5 there is a wall.
        host.place(6, 5, Direction.EAST);
        host.tap(224, 384);
        assertEquals("wall", "6,5 EAST", at());
        host.place(4, 5, Direction.SOUTH);
        host.tap(224, 384);
        assertEquals("closed door", "4,5 SOUTH", at());
        host.place(4, 12, Direction.NORTH);
        // The frozen rat on 4,11 fills the tile ahead, so the forward step is refused.
        ratAt(4, 11);
        host.tap(224, 384);
        assertEquals("creature", "4,12 NORTH", at());
        // Stepping back away from the rat is still allowed.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("4,13 NORTH", at());
    }

    /** Turns by pad and D-pad set facing, heading and the turn animation; strafes keep facing. */
    @Test
    public void turnsAndStrafes() throws Exception {
        startOnLevelOne();
        host.place(4, 4, Direction.NORTH);
        // (160,384) turns left: NORTH becomes WEST, and the heading goes from 0 to 90.
        host.tap(160, 384);
        assertEquals("4,4 WEST", at());
        assertEquals(90f, host.<Float>get("heading"), 0.01f);
        assertEquals(90f, host.<Float>get("yrot"), 0.01f);
        // A positive dyrot is the left-turn animation; the right turn below gives a negative one.
        assertTrue(host.<Float>get("dyrot") > 0);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("4,4 NORTH", at());
        assertTrue(host.<Float>get("dyrot") < 0);
        // (288,384) turns right: from NORTH to EAST, so the heading is 270.
        host.tap(288, 384);
        assertEquals("4,4 EAST", at());
        assertEquals(270f, host.<Float>get("heading"), 0.01f);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("4,4 NORTH", at());
        assertEquals(0f, host.<Float>get("heading"), 0.01f);

        // (160,448) and (288,448) strafe left and right by one tile and keep the heading at 0.
        host.tap(160, 448);
        assertEquals("3,4 NORTH", at());
        host.tap(160, 448);
        assertEquals("wall", "3,4 NORTH", at());
        host.tap(288, 448);
        host.tap(288, 448);
        assertEquals("5,4 NORTH", at());
        assertEquals(0f, host.<Float>get("heading"), 0.01f);
    }

    /** Dragging in the view turns the heading and facing and tilts the view; drags below it do not. */
    @Test
    public void dragLooksAround() throws Exception {
        startOnLevelOne();
        // A drag 60 units left and then 50 units down turns the heading by 48 and tilts the view
        // by 40. Both work out to 0.8 degree per unit, and a 48-degree heading already counts as
        // facing WEST.
        host.touch(MotionEvent.ACTION_DOWN, 160, 150);
        host.touch(MotionEvent.ACTION_MOVE, 100, 150);
        host.touch(MotionEvent.ACTION_MOVE, 100, 200);
        host.touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(48f, host.<Float>get("heading"), 0.01f);
        assertEquals(48f, host.<Float>get("yrot"), 0.01f);
        assertEquals(40f, host.<Float>get("lookupdown"), 0.01f);
        assertEquals("6,6 WEST", at());
        // A drag starting at y 300 lies below the view, so the heading stays at 48.
        host.touch(MotionEvent.ACTION_DOWN, 160, 300);
        host.touch(MotionEvent.ACTION_MOVE, 220, 300);
        host.touch(MotionEvent.ACTION_UP, 220, 300);
        assertEquals(48f, host.<Float>get("heading"), 0.01f);
    }

    /** Stairs down to level 2 at its entrance, up again to level 1's exit; no way up from level 1; Grimloc bars level 5's exit. */
    @Test
    public void stairsChangeLevel() throws Exception {
        startOnLevelOne();
        // Level 1 has no way up, so the back step leaves the tile, facing and state unchanged.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("6,6 NORTH", at());
        assertEquals(0, host.state());

        // 26,22 facing EAST is in front of level 1's stairs down.
        host.place(26, 22, Direction.EAST);
        // The level's player is kept so the test can check that the level change ends it.
        MediaPlayer levelOneMusic = host.get("mediaPlayer");
        host.tap(224, 384);
        host.waitForLevel();
        assertEquals(2, (int) host.<Integer>get("currentDungeonLevel"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelOneMusic).getState());
        assertEquals("Caverns - Level 2", host.get("levelText"));
        DungeonMap map = host.get("dungeonMap");
        // The player arrives on level 2's entrance facing away from it, the opposite of the
        // entrance direction.
        assertEquals(map.getEntranceX() + "," + map.getEntranceY() + " " + map.getEntranceDirection().getOpposite(), at());

        host.clearCreatures();
        // Facing the entrance's own direction, a forward step takes the stairs back up.
        host.place(map.getEntranceX(), map.getEntranceY(), map.getEntranceDirection());
        MediaPlayer levelTwoMusic = host.get("mediaPlayer");
        host.tap(224, 384);
        host.waitForLevel();
        assertEquals(1, (int) host.<Integer>get("currentDungeonLevel"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelTwoMusic).getState());
        // The player returns to level 1's stairs tile, facing WEST, the reverse of the EAST
        // approach.
        assertEquals("26,22 WEST", at());
        // Level 2 was saved when the player left it.
        assertTrue(new File(storage, "EllaLor/ELLA_level_2.sav").isFile());

        host.gotoLevel(5);
        // Every creature but the bosses is removed, so nothing else can be in the way at level 5's
        // exit.
        host.gl(() -> list("creatures").removeIf(c -> !((Creature) c).isBoss()));
        host.place(2, 11, Direction.NORTH);
        host.tap(224, 384);
        // The exit step is refused and speech 5 starts instead, in TALK, with the player still on
        // 2,11.
        assertEquals(3, host.state());
        assertEquals(5, (int) host.<Integer>get("currentDungeonLevel"));
        assertEquals("2,11 NORTH", at());
        Dialog dialog = host.get("dialog");
        assertEquals(5, host.onGl(dialog::getSpeechID).intValue());
        assertEquals(host.activity.getString(R.string.grimloc_exit_1), host.onGl(dialog::getCurrentStatement));
        // Two taps end the exit speech and return the game to EXPLORE.
        host.tap(160, 200);
        host.tap(160, 200);
        assertEquals(0, host.state());
        host.tap(224, 384);
        assertEquals("a second try shows the speech from its start", host.activity.getString(R.string.grimloc_exit_1),
                host.onGl(dialog::getCurrentStatement));
    }

    /** A double tap on the door ahead opens it and closes it again; one aimed aside does nothing; the stuck temple door never opens. */
    @Test
    public void doubleTapOpensAndClosesDoors() throws Exception {
        startOnLevelOne();
        // Returns -1 when no door lies on the tile.
        IntBinaryOperator doorState = (x, y) -> host.onGl(() -> {
            for (Object door : list("doors")) {
                if (((Door) door).getX() == x && ((Door) door).getY() == y) return ((Door) door).getState();
            }
            return -1;
        });
        host.place(4, 5, Direction.SOUTH);
        // A double tap at x 20 lies aside from the door ahead, so after 100 ms it is still closed.
        host.doubleTap(20, 150);
        host.waitMs(100);
        assertEquals(1, doorState.applyAsInt(4, 6));
        host.doubleTap(160, 150);
        // Opening is animated, so the test polls for state 0 for up to 5 s.
        host.waitUntil(() -> doorState.applyAsInt(4, 6) == 0, 5000);
        host.tap(224, 384);
        // The open doorway 4,6 can now be entered.
        assertEquals("4,6 SOUTH", at());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.doubleTap(160, 150);
        // Closing first reports state 3, then settles to 1.
        assertEquals(3, doorState.applyAsInt(4, 6));
        host.waitUntil(() -> doorState.applyAsInt(4, 6) == 1, 5000);

        host.gotoLevel(7);
        host.clearCreatures();
        host.place(15, 21, Direction.SOUTH);
        host.doubleTap(160, 150);
        host.waitMs(600);
        // The temple door on level 7 reports state 4, stays shut after 600 ms and blocks the step.
        assertEquals(4, doorState.applyAsInt(15, 22));
        host.tap(224, 384);
        assertEquals("15,21 SOUTH", at());
    }

    /** A long press selects a creature, a double tap selects Zebo (MERCHANT) or an item (PICKUP); a tap at empty floor selects nothing. */
    @Test
    public void selectsCreatureMerchantAndItem() throws Exception {
        startOnLevelOne();
        host.place(4, 12, Direction.NORTH);
        // With creatures cleared, a double tap on the empty floor ahead selects nothing and stays
        // in EXPLORE.
        host.doubleTap(160, 200);
        assertEquals(0, host.state());
        assertNull(host.get("selectedCreature"));
        assertNull(host.get("selectedItem"));

        Creature rat = ratAt(4, 11);
        // The finger is held for 400 ms and then lifted; a long press selects the creature but
        // keeps the state at EXPLORE.
        host.longPress(160, 200, 400);
        host.touch(MotionEvent.ACTION_UP, 160, 200);
        assertSame(rat, host.get("selectedCreature"));
        assertTrue(rat.isSelected());
        assertEquals(0, host.state());

        host.place(6, 3, Direction.NORTH);
        // A double tap on Zebo from 6,3 opens MERCHANT and clears the rat's selection.
        host.doubleTap(160, 200);
        assertEquals(2, host.state());
        assertEquals("Zebo", host.<Merchant>get("selectedMerchant").getName());
        assertNull(host.get("selectedCreature"));
        assertFalse(rat.isSelected());
        // This tap leaves the merchant and returns the game to EXPLORE.
        host.tap(210, 116);
        assertEquals(0, host.state());

        host.clearCreatures();
        // A random level-1 item lies as a chest on 4,11, the tile ahead of 4,12.
        Item item = host.putOnFloor(Item.createRandomItem(1), 4, 11);
        host.place(4, 12, Direction.NORTH);
        host.doubleTap(160, 200);
        assertEquals(1, host.state());
        assertSame(item, host.get("selectedItem"));
    }

    /** The map button shows the full map, closing the inventory, and hides it again. */
    @Test
    public void mapButtonTogglesFullMap() throws Exception {
        startOnLevelOne();
        // (32,384) opens the inventory and (32,448) is the map button.
        host.tap(32, 384);
        assertTrue(host.<Boolean>get("isShowInventory"));
        host.tap(32, 448);
        assertTrue(host.<Boolean>get("isShowFullMap"));
        assertFalse(host.<Boolean>get("isShowInventory"));
        host.tap(32, 448);
        assertFalse(host.<Boolean>get("isShowFullMap"));
        assertEquals(0, host.state());
    }

    /** Stepping next to Zebo starts his speech facing him; taps advance it, the last returns to EXPLORE, and it never fires again. */
    @Test
    public void speechPlaysOnce() throws Exception {
        startOnLevelOne();
        // Stepping back from 6,4 lands on 6,3, the tile bound to Zebo's speech. The player is then
        // turned NORTH toward him.
        host.place(6, 4, Direction.SOUTH);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, host.state());
        assertEquals("6,3 NORTH", at());
        Dialog dialog = host.get("dialog");
        assertEquals(1, host.onGl(dialog::getSpeechID).intValue());
        assertEquals(host.activity.getString(R.string.zebo_start_1), host.onGl(dialog::getCurrentStatement));
        // The tapping starts only after the step's movement has ended.
        host.waitUntil(() -> !host.renderer.isPlayerMoving(), 5000);
        host.tap(160, 420);
        assertEquals(host.activity.getString(R.string.zebo_start_2), host.onGl(dialog::getCurrentStatement));
        int taps = 1;
        // The cap of 20 taps ends the loop even if the speech never finishes; ten taps in all, the
        // first one included, get through it.
        while (host.state() == 3 && taps < 20) {
            host.tap(160, 420);
            taps++;
        }
        assertEquals(10, taps);
        assertEquals(0, host.state());
        assertFalse(host.<Boolean>get("speechZeboStart"));
        // The finished speech is no longer bound to any tile.
        assertEquals(-1, (int) host.onGl(() -> dialog.getActiveSpeechAt(5, 2)));

        // Leaving and returning to 6,3 no longer starts the speech.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("6,3 NORTH", at());
        assertEquals(0, host.state());
    }
}
