/*
 * Drives the game end to end through a Host built on a temporary folder: each test creates a
 * character, moves to a level, clears or plants creatures, then simulates screen taps and checks
 * the game state, the player and the creatures. Setup that touches the player, creatures or
 * renderer is passed to host.gl or host.onGl, and renderer fields are read or written by name
 * through Host.read and Host.write. waitUntil and waitForState poll, with a time limit, for
 * results that arrive later. Every test stores its Host in the host field so that the @After
 * method can stop it.
 */
package EllaLor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Combat, skills, potions, level-up, death, the ending and the demo limit, driven through Host.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CombatJobsTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; each new Host is
     * given one with newFolder.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /**
     * Set by startOnLevel1 or at the start of a test, and null until then, which stopHost checks.
     */
    private Host host;

    @After
    public void stopHost() {
        // A test that fails before creating its Host leaves this null, so the stop is skipped.
        if (host != null) host.stop();
    }

    /** Main hand and off hand hit the creature ahead; a second main-hand hit within 1000 ms is refused. */
    @Test
    public void attackWithMainHandAndOffHand() throws Exception {
        // passiveRat places the rat at (4,3), on the tile straight ahead of a player at (4,4)
        // facing north, so the hand taps have a target.
        startOnLevel1();
        Creature rat = passiveRat();
        host.tap(272, 312);
        // The rat starts at 100 HP from passiveRat, so any lower value shows that the main-hand
        // tap landed.
        int afterMain = host.onGl(rat::getCurrentHitpoints);
        assertTrue("main hand hit: " + afterMain, afterMain < 100);
        assertTrue(host.player().getLastMainHandAttack() > 0);
        // A landed hit also makes the rat the selected creature, read back from the field named
        // selectedCreature.
        assertEquals(rat, host.get("selectedCreature"));
        // A second main-hand tap with no wait falls inside the cooldown, so the rat's hit points
        // must stay at afterMain.
        host.tap(272, 312);
        assertEquals("second hit within the cooldown", afterMain, (int) host.onGl(rat::getCurrentHitpoints));
        // The off hand is checked separately: tapped right after the refused main-hand tap, it
        // must still lower the hit points.
        host.tap(48, 312);
        assertTrue("off hand hit", host.onGl(rat::getCurrentHitpoints) < afterMain);
    }

    /** Killing Grimloc on level 5 gives XP and gold, sets isGrimlocDead, and the body is deselected. */
    @Test
    public void killingTheBossGivesRewards() throws Exception {
        host = new Host(tempFolder.newFolder());
        host.newCharacter("ELLA");
        host.gotoLevel(5);
        // In one onGl call the creature list is cut down to the boss alone, its speed is set to 0
        // so it never acts, and its hit points drop to 1, so a single hit kills it.
        Creature grimloc = host.onGl(() -> {
            List<Creature> creatures = (List<Creature>) Host.read(host.renderer, "creatures");
            Creature boss = creatures.stream().filter(Creature::isBoss).findFirst().get();
            creatures.clear();
            creatures.add(boss);
            Host.write(boss, "speed", 0);
            // Damage of current minus one always leaves exactly 1 HP; for example, 300 current
            // takes 299 damage.
            boss.damage(boss.getCurrentHitpoints() - 1);
            return boss;
        });
        assertEquals("Grimloc Blackfist", grimloc.getName());
        // Requires a boss level of at least 3, since level minus one must exceed 1.
        assertTrue(grimloc.getLevel() - 1 > 1);
        // Facing north from (14,9) must put the boss in front of the player, or the main-hand tap
        // below would not kill it.
        host.place(14, 9, Direction.NORTH);
        int gold = host.player().getGold();
        host.tap(272, 312);
        // The test treats state 2 as dead and state 3 as the later stage at which the selection
        // has been cleared.
        host.waitUntil(() -> grimloc.getState() == 2, 5000);
        assertTrue((Boolean) host.get("isGrimlocDead"));
        // The new character had no experience, so the whole amount is half the boss's maximum hit
        // points, rounded down by integer division: 301 maximum gives 150.
        assertEquals(grimloc.getHitpoints() / 2, host.player().getExperience());
        int reward = host.player().getGold() - gold;
        // The gold reward lies from level up to, but not including, three times the level; for a
        // level-4 boss that is 4 to 11.
        assertTrue("gold " + reward, reward >= grimloc.getLevel() && reward < 3 * grimloc.getLevel());
        host.waitUntil(() -> grimloc.getState() == 3, 5000);
        assertNull(host.get("selectedCreature"));
    }

    /** An adjacent creature attacks, one that senses the player walks toward him, one opens a closed door. */
    @Test
    public void creaturesAttackApproachAndOpenDoors() throws Exception {
        startOnLevel1();
        Player player = host.player();
        Door door = host.onGl(() -> {
            // 1000 HP keeps the player alive through the rats' attacks for the whole wait.
            Host.write(player, "hitpoints", 1000);
            Host.write(player, "currentHitpoints", 1000);
            List<Door> doors = (List<Door>) Host.read(host.renderer, "doors");
            // The door at (4,6) is found in the renderer's door list; state 1 is the closed state
            // that the assert below expects at the start.
            return doors.stream().filter(d -> d.getX() == 4 && d.getY() == 6).findFirst().orElse(null);
        });
        assertNotNull("door at (4,6)", door);
        assertEquals(1, door.getState());
        int hitpoints = player.getCurrentHitpoints();
        // One rat is adjacent, north of the player; one is three tiles east on row 4 and should
        // walk west toward him; one is at (4,7), next to the door at (4,6).
        Creature adjacent = host.addRat(4, 3);
        Creature walker = host.addRat(7, 4);
        Creature opener = host.addRat(4, 7);
        host.gl(() -> {
            for (Creature creature : new Creature[] {adjacent, walker, opener}) Host.write(creature, "actionCount", 0);
        });
        // All three outcomes are polled together: the player has lost hit points, the walker is
        // west of x 7, and the door has left state 1.
        host.waitUntil(() -> player.getCurrentHitpoints() < hitpoints && walker.getX() < 7 && door.getState() != 1, 5000);
        // The walker only moves along row 4, and the opener keeps row 7 while the door changes
        // state.
        assertEquals(1, adjacent.getState());
        assertEquals(4, walker.getY());
        assertEquals(7, opener.getY());
    }

    /** A kill five or more levels below the player gives no experience. */
    @Test
    public void killFarBelowGivesNoExperience() throws Exception {
        startOnLevel1();
        Creature rat = passiveRat();
        host.gl(() -> {
            // Writing leveled as the rat's level plus 5 puts the kill at exactly five levels
            // apart, the boundary at which experience stops.
            Host.write(host.player(), "leveled", rat.getLevel() + 5);
            rat.damage(rat.getCurrentHitpoints());
        });
        host.waitUntil(() -> rat.getState() == 2, 5000);
        assertEquals(0, host.player().getExperience());
    }

    /** The player dies, taps elsewhere are ignored, "Get up" costs XP and gives half HP back. */
    @Test
    public void deathAndGetUp() throws Exception {
        startOnLevel1();
        Player player = host.player();
        host.gl(() -> {
            // 60 XP first, so that the cost of getting up shows: the check below expects 48, a
            // loss of 12.
            player.addExperience(60);
            player.damage(player.getCurrentHitpoints());
        });
        host.waitForState(10, 3000);
        // The tap at (224,384) steps forward in other tests, but while in state 10 it must change
        // neither the state nor the player's y.
        host.tap(224, 384);
        assertEquals(10, host.state());
        assertEquals(4, player.getY());
        // The tap at (160,160) is taken as "Get up": it returns to state 0 with half the maximum
        // hit points, rounded down.
        host.tap(160, 160);
        assertEquals(0, host.state());
        assertEquals(48, player.getExperience());
        assertEquals(player.getHitpoints() / 2, player.getCurrentHitpoints());
    }

    /** A heal, a targeted spell, an area spell and a toggle from the four slots; too little mana is refused. */
    @Test
    public void useSkillsFromSlots() throws Exception {
        startOnLevel1();
        Creature rat = passiveRat();
        Player player = host.player();
        // Skill ids 17, 20, 23 and 8 go into slots 0 to 3; the assert messages below call them
        // Mend Wounds, Fire Arrow, Blast and Berserk.
        int[] skills = {17, 20, 23, 8};
        host.gl(() -> {
            for (int slot = 0; slot < 4; slot++) {
                player.setSkillLevel(skills[slot], 1);
                player.setSkillSlot(slot, skills[slot]);
            }
            // The player is left at 1 HP so that the heal has room to show.
            player.damage(player.getCurrentHitpoints() - 1);
        });
        assertEquals(4, player.getSkillSlotCount());
        // Expected heal: 1 HP plus level plus magic, capped at the maximum; for level 1 and magic
        // 5 that is 7.
        int heal = host.onGl(() -> Math.min(player.getHitpoints(), 1 + player.getLevel() + player.getMagic()));
        host.tap(296, 248);
        assertEquals("Mend Wounds", heal, player.getCurrentHitpoints());
        // The heal costs 4 mana.
        assertEquals(player.getMana() - 4, player.getCurrentMana());
        // A negative expendMana refills mana before the next cast, so cost alone cannot refuse it.
        host.gl(() -> player.expendMana(-100));
        host.tap(296, 196);
        // Fire Arrow takes exactly the player's magic from the 100 HP rat: magic 5 leaves 95.
        int afterArrow = 100 - player.getMagic();
        assertEquals("Fire Arrow", afterArrow, rat.getCurrentHitpoints());
        host.gl(() -> player.expendMana(-100));
        host.tap(24, 248);
        // Blast deals 35 percent of magic, rounded to the nearest integer by the +50: magic 5
        // gives (175+50)/100 = 2.
        int afterBlast = afterArrow - (35 * player.getMagic() + 50) / 100;
        assertEquals("Blast", afterBlast, rat.getCurrentHitpoints());
        host.gl(() -> player.expendMana(-100));
        // A second Blast right away is refused even with full mana, which leaves the cooldown as
        // the cause.
        host.tap(24, 248);
        assertEquals("Blast cooling down", afterBlast, (int) host.onGl(rat::getCurrentHitpoints));
        host.tap(24, 196);
        assertTrue("Berserk on", player.isSkillActive(8));
        // Mana is drained and the 1100 ms wait outlasts Blast's cooldown, so only the empty mana
        // can refuse the cast at (24,248).
        host.gl(() -> player.expendMana(player.getCurrentMana()));
        host.waitMs(1100);
        host.tap(24, 248);
        assertEquals("Blast without mana", afterBlast, (int) host.onGl(rat::getCurrentHitpoints));
    }

    /** Rotation needs more than four slot skills; right brings the unslotted one into slot 0, left shifts slot 2 to 3 and brings the next one into slot 2. */
    @Test
    public void rotateSkillSlots() throws Exception {
        startOnLevel1();
        Player player = host.player();
        host.gl(() -> {
            int[] slotted = {17, 20, 23, 8};
            for (int slot = 0; slot < 4; slot++) {
                player.setSkillLevel(slotted[slot], 1);
                player.setSkillSlot(slot, slotted[slot]);
            }
        });
        // With exactly four slot skills learned, the rotate tap at (296,144) must leave slot 0
        // holding 17.
        host.tap(296, 144);
        assertEquals("four slot skills: no rotation", 17, player.getSkillSlot(0));
        // Learning skill 16 gives five slot skills, which is what makes rotation possible.
        host.gl(() -> player.setSkillLevel(16, 1));
        host.waitMs(600);
        host.tap(296, 144);
        assertEquals(16, player.getSkillSlot(0));
        assertEquals(17, player.getSkillSlot(1));
        host.tap(24, 144);
        assertEquals(23, player.getSkillSlot(3));
        assertEquals(20, player.getSkillSlot(2));
    }

    /** A red and a blue potion in quick slots heal and restore mana; an empty slot does nothing. */
    @Test
    public void drinkPotionsFromQuickSlots() throws Exception {
        startOnLevel1();
        Player player = host.player();
        host.gl(() -> {
            // A red potion in quick slot 0 and a blue one in slot 1; HP is then cut to 1 and mana
            // to 0 so that both drinks show.
            player.addQuickSlot(Item.createRandomItem(Item.ITEM_POTION_RED, 1), 0);
            player.addQuickSlot(Item.createRandomItem(Item.ITEM_POTION_BLUE, 1), 1);
            player.damage(player.getCurrentHitpoints() - 1);
            player.expendMana(player.getCurrentMana());
        });
        host.tap(112, 320);
        int hitpoints = player.getCurrentHitpoints();
        // The potion comes from createRandomItem, so only a lower bound of 6, capped by maximum
        // HP, is checked.
        assertTrue("healed to " + hitpoints, hitpoints >= Math.min(6, player.getHitpoints()));
        assertFalse(player.isQuickSlot(0));
        host.tap(144, 320);
        assertTrue("mana " + player.getCurrentMana(), player.getCurrentMana() >= 5);
        assertFalse(player.isQuickSlot(1));
        // With slot 0 used up, a 1-point hit followed by another tap on that slot must leave HP
        // exactly 1 lower.
        host.gl(() -> player.damage(1));
        host.tap(112, 320);
        assertEquals(hitpoints - 1, player.getCurrentHitpoints());
    }

    /** The level-up icon, five stat points (OK refused until spent), then a slot skill. */
    @Test
    public void levelUpStatsThenSkill() throws Exception {
        startOnLevel1();
        Player player = host.player();
        // With no level-up pending, the icon tap leaves the state at 0.
        host.tap(296, 24);
        assertEquals("no level-up pending", 0, host.state());
        // 150 XP brings a pending level-up; the icon tap then opens state 7.
        host.gl(() -> player.addExperience(150));
        host.waitMs(600);
        host.tap(296, 24);
        assertEquals(7, host.state());
        // OK at (272,236) is refused while stat points remain, which keeps levelUpPage at 1.
        host.tap(272, 236);
        assertEquals("OK with points left", 1, (int) host.get("levelUpPage"));
        // Five taps at (288,70) spend all five points; the check below expects them in base
        // strength, which ends at 15.
        for (int i = 0; i < 5; i++) host.tap(288, 70);
        assertEquals(0, player.getStatPoints());
        host.tap(272, 236);
        assertEquals(2, (int) host.get("levelUpPage"));
        assertEquals(2, player.getLevel());
        assertEquals(15, player.getBaseStrength());
        assertEquals(player.getHitpoints(), player.getCurrentHitpoints());
        // The taps before OK choose skill 8, which must end up learned at level 1 as the only slot
        // skill, in slot 0.
        host.tap(80, 236);
        host.tap(80, 236);
        host.tap(160, 70);
        host.tap(272, 236);
        assertEquals(0, host.state());
        assertEquals(1, player.getSkillLevel(8));
        assertEquals(1, player.getSkillSlotCount());
        assertEquals(8, player.getSkillSlot(0));
    }

    /** After Archelaus, (16,8) does not end the game, a step to (15,8) does; the credits return to the menu. */
    @Test
    public void endingAndCredits() throws Exception {
        host = new Host(tempFolder.newFolder());
        host.newCharacter("ELLA");
        // isArchelausDead is set before level 14 is entered.
        host.set("isArchelausDead", true);
        host.gotoLevel(14);
        host.clearCreatures();
        // Being placed on (16,8) is not a step, so the state must stay 0 even though the boss is
        // dead.
        host.place(16, 8, Direction.WEST);
        host.waitMs(300);
        assertEquals(0, host.state());
        // The forward tap from (16,8) facing west steps onto (15,8), which must lead to state 11.
        host.tap(224, 384);
        host.waitForState(11, 3000);
        assertEquals(15, host.player().getX());
        host.waitUntil(() -> (Boolean) Host.read(host.renderer, "isRenderingEnding"), 5000);
        // Moving endingStartTime 60000 ms into the past lets the ending run out at once, after
        // which the game must reach state 9 and menu screen 0.
        host.gl(() -> Host.write(host.renderer, "endingStartTime",
                (Long) Host.read(host.renderer, "endingStartTime") - 60000));
        host.waitForState(9, 3000);
        assertEquals(0, host.menuScreen());
    }

    /** In a demo build the exit of level 5 is blocked with the demo speech. */
    @Test
    public void demoBuildBlocksExitOfLevel5() throws Exception {
        host = new Host(tempFolder.newFolder());
        host.newCharacter("ELLA");
        // The demo flag is set on the host before level 5 is built.
        host.set("IS_DEMO_BUILD", true);
        host.gotoLevel(5);
        host.clearCreatures();
        // (2,11) facing north is this test's exit on level 5, so the forward tap tries to leave
        // the level.
        host.place(2, 11, Direction.NORTH);
        host.tap(224, 384);
        // The blocked exit shows state 3 with speech 5; the level stays 5 and no transition
        // starts.
        assertEquals(3, host.state());
        assertEquals(5, (int) host.get("currentDungeonLevel"));
        assertFalse((Boolean) host.get("isLevelTransition"));
        Dialog dialog = host.get("dialog");
        assertEquals(5, dialog.getSpeechID());
        assertTrue(dialog.getCurrentStatement().startsWith("The stairs lead down"));
    }

    /** A new character on level 1 with the creatures removed, placed at (4,4) facing north. */
    private void startOnLevel1() throws Exception {
        host = new Host(tempFolder.newFolder());
        host.newCharacter("ELLA");
        host.clearCreatures();
        host.place(4, 4, Direction.NORTH);
    }

    /** A rat ahead of the player at (4,3) that never acts (speed 0) and has 100 HP. */
    private Creature passiveRat() {
        Creature rat = host.addRat(4, 3);
        host.gl(() -> {
            Host.write(rat, "speed", 0);
            rat.setHitpoints(100);
        });
        return rat;
    }
}
