/*
 * Checks the game rules by calling the game's own classes directly, without any screen or input.
 * Each test builds its own map, player, creatures or message list, and passes explicit millisecond
 * times to the timed methods, so every expiry and cooldown can be pinned to its exact boundary.
 * The random choices in the direction tests share the static generator from StaticRandom, which is
 * seeded before it is sampled. Results that depend on chance are checked as the set of outcomes
 * seen over 40 calls.
 */
package EllaLor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static EllaLor.App.Creature.*;
import static EllaLor.App.Direction.*;
import static EllaLor.App.Player.*;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game rules the jobs rest on, driven directly through the game's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The order north, east, south, west matches the rows of the steps table below, so reordering
     * one breaks the other.
     */
    private static final Direction[] CARDINALS = { NORTH, EAST, SOUTH, WEST };

    /** Turns, opposites, steps and the heading-to-facing mapping agree with each other. */
    @Test
    public void directionTurnsStepsAndAngles() {
        // Every value except NONE must obey the turn identities, so any value added to Direction
        // later must obey them too.
        for (Direction d : Direction.values()) {
            if (d == NONE) continue;
            // A left turn undone by a right turn gives the start back, and two quarter turns
            // either way give the opposite.
            assertEquals(d, d.getLeft90Degrees().getRight90Degrees());
            assertEquals(d.getOpposite(), d.getLeft90Degrees().getLeft90Degrees());
            assertEquals(d.getOpposite(), d.getRight90Degrees().getRight90Degrees());
        }
        assertEquals(WEST, NORTH.getLeft90Degrees());
        // The y axis grows downward: north steps to y-1 and south to y+1.
        int[][] steps = { {0, -1}, {1, 0}, {0, 1}, {-1, 0} };
        for (int i = 0; i < 4; i++) {
            Direction d = CARDINALS[i];
            assertEquals(steps[i][0], d.getFacingXOffset());
            assertEquals(steps[i][1], d.getFacingYOffset());
            // Subtracting 360 must give the same heading, so getBasicDirectionFromAngle has to
            // handle negative angles.
            assertEquals(d, getBasicDirectionFromAngle(d.getAngle()));
            assertEquals(d, getBasicDirectionFromAngle(d.getAngle() - 360.0f));
        }
        // The boundary between NORTH and WEST lies between 45.0 and 45.5 degrees, with 45.0 still
        // counted as north.
        assertEquals(NORTH, getBasicDirectionFromAngle(45.0f));
        assertEquals(WEST, getBasicDirectionFromAngle(45.5f));
    }

    /** A creature steps along the longer axis toward the player; the alternative changes axis. */
    @Test
    public void directionTowardAPointAndItsAlternative() {
        // From (5,5) to (6,8) dx is 1 and dy is 3, so the longer y axis wins and the step is
        // SOUTH.
        assertEquals(SOUTH, getBasicDirectionBetweenPoints(5, 5, 6, 8));
        assertEquals(NORTH, getBasicDirectionBetweenPoints(5, 5, 4, 1));
        assertEquals(EAST, getBasicDirectionBetweenPoints(5, 5, 9, 6));
        assertEquals(WEST, getBasicDirectionBetweenPoints(5, 5, 1, 4));
        // With a seed the loop is repeatable; (7,3) gives dx 2 and dy -2, an exact tie, and 40
        // draws are expected to pick both NORTH and EAST.
        StaticRandom.getRandom().setSeed(7);
        Set<Direction> tie = EnumSet.noneOf(Direction.class);
        for (int i = 0; i < 40; i++) tie.add(getBasicDirectionBetweenPoints(5, 5, 7, 3));
        assertEquals(EnumSet.of(NORTH, EAST), tie);

        // The primary SOUTH uses the y axis, so the alternative takes the x axis: dx is -1, giving
        // WEST.
        assertEquals(WEST, getAlternativeDirectionBetweenPoints(SOUTH, 5, 5, 4, 8));
        assertEquals(EAST, getAlternativeDirectionBetweenPoints(NORTH, 5, 5, 6, 1));
        assertEquals(NORTH, getAlternativeDirectionBetweenPoints(EAST, 5, 5, 9, 4));
        assertEquals(SOUTH, getAlternativeDirectionBetweenPoints(WEST, 5, 5, 1, 6));
        Set<Direction> sideways = EnumSet.noneOf(Direction.class);
        // Straight south gives dx 0, so the x axis has no sign to follow and either side may be
        // chosen.
        for (int i = 0; i < 40; i++) sideways.add(getAlternativeDirectionBetweenPoints(SOUTH, 5, 5, 5, 9));
        assertEquals(EnumSet.of(EAST, WEST), sideways);
        sideways.clear();
        for (int i = 0; i < 40; i++) sideways.add(getAlternativeDirectionBetweenPoints(EAST, 5, 5, 9, 5));
        assertEquals(EnumSet.of(NORTH, SOUTH), sideways);
        // On the diagonal tie at (7,3) each axis's alternative is the other, north for east and
        // east for north.
        assertEquals(NORTH, getAlternativeDirectionBetweenPoints(EAST, 5, 5, 7, 3));
        assertEquals(EAST, getAlternativeDirectionBetweenPoints(NORTH, 5, 5, 7, 3));
    }

    /** On level 1 a creature sees the player only in the open, senses him through rock, and attacks only orthogonal neighbours. */
    @Test
    public void creatureSensesAndReachesThePlayer() {
        // The positions below rely on the layout generateStart makes: row 1 open from x=3 to x=6,
        // and rock between (4,6) and (6,6).
        DungeonMap map = new DungeonMap(30, 30);
        for (int t = 1; t <= 5; t++) map.addWallTile(t);
        map.addFloorTile(6);
        map.addCeilingTile(7);
        map.generateStart();
        Player player = createPlayer("ELLA", 1, 10, 20, 10, 10);
        Creature spawnling = createCreature(CREATURE_CAVE_SPIDER, 1); // sight 2, sense 1
        Creature spider = createCreature(CREATURE_CAVE_SPIDER, 6);   // sight 2, sense 2

        // Two tiles apart in the open is within sight 2, so the spawnling finds the player EAST;
        // at three tiles it finds nothing.
        player.setPosition(5, 1);
        spawnling.setPosition(3, 1);
        assertEquals("seen in the open", EAST, Action.getSensoryPlayerDirection(map, spawnling, player));
        player.setPosition(6, 1);
        assertEquals("beyond sight and sense", NONE, Action.getSensoryPlayerDirection(map, spawnling, player));

        // Both creatures stand two tiles from the player behind rock; only the spider's sense of 2
        // reaches that far.
        player.setPosition(4, 6);
        spawnling.setPosition(6, 6);
        spider.setPosition(6, 6);
        assertEquals("rock hides him", NONE, Action.getSensoryPlayerDirection(map, spawnling, player));
        assertEquals("sensed through rock", WEST, Action.getSensoryPlayerDirection(map, spider, player));

        // Only an orthogonal neighbour counts; a diagonal neighbour and a shared tile both fail.
        player.setPosition(4, 1);
        spider.setPosition(4, 2);
        assertTrue(Action.isNextToPlayer(map, spider, player));
        spider.setPosition(5, 2);
        assertFalse("diagonal", Action.isNextToPlayer(map, spider, player));
        spider.setPosition(4, 1);
        assertFalse("same tile", Action.isNextToPlayer(map, spider, player));
    }

    /** Each creature type picks its species by level, with hit points and armor from that species. */
    @Test
    public void createCreaturePicksSpeciesByLevel() {
        // Each family's five species are taken as consecutive entries in creatureTable, starting
        // at the species listed here.
        int[][] families = { // creature type, its weakest species
            {CREATURE_CAVE_SPIDER, SPECIES_CAVE_SPAWNLING}, {CREATURE_FUNGAL_BALL, SPECIES_FUNGAL_SPORE},
            {CREATURE_GIANT_RAT, SPECIES_SCAVENGER_RAT}, {CREATURE_GOBLIN, SPECIES_GOBLIN_WHELP},
            {CREATURE_HOBGOBLIN, SPECIES_HOBGOBLIN_LABORER}, {CREATURE_MUSHROOM_MAN, SPECIES_SPORELING},
            {CREATURE_ORC, SPECIES_ORC}, {CREATURE_SKELETON, SPECIES_BRITTLE_BONES},
            {CREATURE_UNDEAD_MAGE, SPECIES_ROTTING_MAGE}, {CREATURE_WORG, SPECIES_WORG_PUP},
            {CREATURE_WRAITH, SPECIES_WHISPERER}, {CREATURE_ZOMBIE, SPECIES_ROTTING_CORPSE},
        };
        for (int[] family : families) {
            for (int i = 0; i < 5; i++) {
                int species = family[1] + i;
                CreatureStats stats = creatureTable[species].stats;
                String what = "species " + species;
                // Creating at exactly a species' level must give that species, and one level lower
                // must give the previous one.
                Creature c = createCreature(family[0], stats.level);
                assertEquals(what, species, c.getSpecies());
                int hp = c.getHitpoints();
                // Hit points lie in a half-open range scaled by level: with start 2, end 4 and
                // level 3 they would fall in 6 to 11.
                assertTrue(what, hp >= stats.startHitpoints * stats.level && hp < stats.endHitpoints * stats.level);
                assertEquals(what, stats.armor, c.getArmor());
                if (i > 0) assertEquals(what, species - 1, createCreature(family[0], stats.level - 1).getSpecies());
            }
            CreatureStats top = creatureTable[family[1] + 4].stats;
            // Past the strongest species armor keeps falling by one per level, so three levels
            // above the top gives its armor minus 3.
            assertEquals("armor falls with level", top.armor - 3, createCreature(family[0], top.level + 3).getArmor());
        }
        // The Lich has no species table of its own in these checks; at level 19 it maps to
        // SPECIES_UNDEAD_MAGE and keeps the name Lich at any level.
        assertEquals(SPECIES_UNDEAD_MAGE, createCreature(CREATURE_LICH, 19).getSpecies());
        assertEquals("Lich", createCreature(CREATURE_LICH, 1).getName());
    }

    /** A creature acts after spending its budget; slowed it takes longer, frozen or stunned never; effects wear off. */
    @Test
    public void creatureActionBudgetAndStatusEffects() {
        Creature c = createCreature(CREATURE_CAVE_SPIDER, 1); // speed 5
        int calls = 0;
        // The loop cap of 100 stops a test hang if the budget never fills; speed 5 needs 8 calls.
        while (!c.canPerformAction() && calls < 100) { c.expendAction(); calls++; }
        assertEquals(8, calls);
        // resetAction empties the budget, so the creature cannot act again at once.
        c.resetAction();
        assertFalse(c.canPerformAction());
        // Each effect's argument acts as its start time: the checks below show stun ending after
        // 4000, freeze after 6000 and slow after 11000, so they last 3000, 5000 and 10000 ms.
        c.slow(1000);
        calls = 0;
        while (!c.canPerformAction() && calls < 100) { c.expendAction(); calls++; }
        assertEquals("slowed", 14, calls);
        c.resetAction();
        c.freeze(1000);
        c.stun(1000);
        // Fifty calls far exceed the 14 a slowed spider needs, yet a frozen one still cannot act.
        for (int i = 0; i < 50; i++) c.expendAction();
        assertFalse("frozen", c.canPerformAction());

        // Effects end strictly after their end time: still stunned at 4000, no longer at 4001.
        c.updateStatus(4000);
        assertTrue(c.isStunned());
        c.updateStatus(4001);
        assertTrue(!c.isStunned() && c.isFrozen());
        c.updateStatus(6001);
        assertTrue(!c.isFrozen() && c.isSlowed());
        c.updateStatus(11001);
        assertFalse(c.isSlowed());
    }

    /** XP above the threshold earns one level at a time; levelUp raises HP and mana from the new stats. */
    @Test
    public void experienceEarnsLevelsAndLevelUpAppliesThem() {
        Player p = createPlayer("ELLA", 1, 10, 20, 10, 10);
        // The first threshold is 100 and must be passed, not met, so 100 XP is not enough but 101
        // is.
        p.addExperience(100);
        assertFalse("threshold is not enough", p.isLevelUp());
        p.addExperience(1);
        assertTrue(p.isLevelUp() && p.hasLeveled());
        assertEquals(2, p.getLeveled());
        // Each level doubles the threshold, from 100 to 200 and then 400, and one award grants at
        // most one level even when it would cover several.
        assertEquals(200, p.getNextLevel());
        p.addExperience(1000);
        assertEquals("one level per award", 3, p.getLeveled());
        assertEquals(400, p.getNextLevel());

        // The damage shows that levelUp also refills current hit points to the new maximum of 31,
        // with mana rising to 17.
        p.damage(15);
        p.levelUp(0, 2, 0, 4);
        assertEquals(2, p.getLevel());
        assertEquals(20 + 22 / 2, p.getHitpoints());
        assertEquals(p.getHitpoints(), p.getCurrentHitpoints());
        assertEquals(10 + 14 / 2, p.getMana());
        assertTrue("one level still pending", p.isLevelUp());
        // Every earned level needs its own levelUp call before isLevelUp turns false.
        p.levelUp(0, 0, 0, 0);
        assertFalse(p.isLevelUp());
    }

    /** An affliction ticks its damage (catching up on late frames), its effects end at their own times, and a cure clears them. */
    @Test
    public void afflictionsTickAndWearOff() {
        Player p = createPlayer("ELLA", 1, 10, 100, 10, 10);
        // Started at 0 with 3 ticks of 5 damage every 1000 ms; no tick falls at exactly 1000, the
        // first lands at 1001.
        p.addAffliction(0, 3, 5, 1000, true, true, true, true, true, true);
        p.expireAfflictions(1000);
        assertEquals(100, p.getCurrentHitpoints());
        assertEquals("infection halves strength", 5, p.getStrength());
        p.expireAfflictions(1001);
        assertEquals(95, p.getCurrentHitpoints());
        // A frame arriving late at 3001 applies both ticks it missed, taking hit points from 95 to
        // 85.
        p.expireAfflictions(3001);
        assertEquals("two ticks caught up", 85, p.getCurrentHitpoints());
        assertTrue(!p.isStunned() && p.isParalyzed());
        p.expireAfflictions(5001);
        assertTrue(!p.isParalyzed() && p.isSlowed() && p.isBlind() && p.isPossessed());
        p.expireAfflictions(10001);
        assertTrue(!p.isSlowed() && !p.isBlind() && !p.isPossessed() && p.isInfected());
        // After three ticks no more damage comes, and strength returns to 10 once infection ends
        // after 30000.
        p.expireAfflictions(30001);
        assertEquals("infection over", 10, p.getStrength());
        assertEquals("no ticks left", 85, p.getCurrentHitpoints());

        p.addAffliction(40000, 0, 0, 0, false, true, false, false, false, false);
        // With 0 the stun stays, while 100 removes it.
        p.removeAfflictions(0);
        assertTrue(p.isStunned());
        p.removeAfflictions(100);
        assertFalse(p.isStunned());
    }

    /** A slot skill is ready 1000 ms after its last use, whichever slot holds it; a toggle fires once per second without bursts. */
    @Test
    public void skillCooldownAndFiringCadence() {
        Player p = createPlayer("ELLA", 1, 10, 20, 10, 10);
        p.setSkillLevel(SKILL_FIREBALL, 1);
        p.setSkillSlot(0, SKILL_FIREBALL);
        // The cooldown is 1000 ms and ends strictly after it: blocked at 51000, ready at 51001.
        assertTrue(p.canPerformSlotAttack(0, 50000));
        p.setLastSlotAttack(0, 50000);
        assertFalse(p.canPerformSlotAttack(0, 51000));
        assertTrue(p.canPerformSlotAttack(0, 51001));
        p.setSkillSlot(0, SKILL_NONE);
        p.setSkillSlot(1, SKILL_FIREBALL);
        // The last use is kept per skill, not per slot, so moving the fireball to slot 1 keeps its
        // cooldown running.
        assertFalse("cooldown moves with the skill", p.canPerformSlotAttack(1, 50500));

        p.setSkillLevel(SKILL_BERSERK, 1);
        p.activateSkill(SKILL_BERSERK, 0);
        assertFalse(p.isSkillFired(SKILL_BERSERK, 1000));
        assertTrue(p.isSkillFired(SKILL_BERSERK, 1001));
        assertFalse(p.isSkillFired(SKILL_BERSERK, 1500));
        // The late fire at 5000 restarts the one-second count from 5000 rather than catching up
        // the missed fires, so 5500 does not fire and 6001 does.
        assertTrue(p.isSkillFired(SKILL_BERSERK, 5000));
        assertFalse("no burst after a late frame", p.isSkillFired(SKILL_BERSERK, 5500));
        assertTrue(p.isSkillFired(SKILL_BERSERK, 6001));
    }

    /** The messages of creature attacks stay on screen for 5000 ms each. */
    @Test
    public void messagesExpireAfterFiveSeconds() {
        Messages messages = new Messages();
        messages.addMessage("first", 0);
        messages.addMessage("second", 2000);
        // A message added at 0 still shows at 5000 and is gone at 5001, while the one from 2000
        // lasts until after 7000.
        messages.expireMessages(5000);
        assertEquals(2, messages.getSize());
        messages.expireMessages(5001);
        assertEquals(1, messages.getSize());
        assertEquals("second", messages.getMessages().get(0).getText());
        messages.expireMessages(7001);
        assertEquals(0, messages.getSize());
    }
}
