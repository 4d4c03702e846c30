/*
 * Builds every level generator of DungeonMap under fixed seeds and checks the results only through
 * DungeonMap's public queries and buffers. generate repeats the set-up order of the game, describe
 * flattens a map into text so that two builds can be compared, and reachable does a breadth-first
 * walk from the entrance that the fixed-level and random-level tests use for connectivity.
 * checkStairs, checkDoors and checkCell test single features for every generator and seed, and the
 * last test reads back the render buffers to count faces and test their winding against the tile's
 * middle.
 */
package EllaLor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks the level generators against what GameRenderer and Action rely on: one seed gives one
 * level, the tiles the callers name are open floor, stairs and doors sit in walls, steps and sight
 * respect walls from both sides, and the render buffers hold every face, turned inward.
 */
@RunWith(RobolectricTestRunner.class)
public class DungeonMapTest {

    /**
     * Only these four are stepped; Direction.NONE is passed separately to isWalkable to ask about
     * the tile itself.
     */
    private static final Direction[] CARDINALS = {
        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /** Stairs up, stairs down, five wall variants, floor and ceiling, as on a temple level. */
    private static final int[] TEXTURES = { 11, 12, 13, 14, 15, 16, 17, 18, 19 };

    /**
     * A LinkedHashMap keeps insertion order, so every loop visits the generators, and names them
     * in failure messages, in the same sequence.
     */
    private static final Map<String, Consumer<DungeonMap>> GENERATORS = new LinkedHashMap<>();
    /**
     * Generators whose whole layout depends on the seed; the fixed levels are checked by named
     * tiles in their own test.
     */
    private static final List<String> RANDOM_LEVELS = Arrays.asList("cavern", "temple", "crypt");

    static {
        GENERATORS.put("start", DungeonMap::generateStart);
        GENERATORS.put("cavern", DungeonMap::generateCavern);
        GENERATORS.put("cavernBoss", DungeonMap::generateCavernBoss);
        GENERATORS.put("temple", DungeonMap::generateTemple);
        GENERATORS.put("templeEntrance", DungeonMap::generateTempleEntrance);
        GENERATORS.put("templeBoss", DungeonMap::generateTempleBoss);
        GENERATORS.put("crypt", DungeonMap::generateCrypt);
        GENERATORS.put("cryptBoss", DungeonMap::generateCryptBoss);
    }

    /**
     * Builds a level the way GameRenderer does: a new map, the shared Random reseeded, the
     * textures registered and then the generator.
     */
    private static DungeonMap generate(String name, long seed) {
        // 30 by 30 cells for every level built here.
        DungeonMap map = new DungeonMap(30, 30);
        // Reseeded first, so every draw the generator makes starts from the same state for the
        // same seed.
        StaticRandom.getRandom().setSeed(seed);
        // The first seven ids are walls, including both stairs textures, then floor and ceiling;
        // checkStairs and checkCell expect exactly these ids.
        for (int i = 0; i < 7; i++) {
            map.addWallTile(TEXTURES[i]);
        }
        map.addFloorTile(TEXTURES[7]);
        map.addCeilingTile(TEXTURES[8]);
        GENERATORS.get(name).accept(map);
        return map;
    }

    /**
     * Everything a rebuild must reproduce: the cells, the stairs and the door and column lists.
     */
    private static String describe(DungeonMap map) {
        // Each cell's walkable flag, textures and all eight corner heights in x-major order, then
        // stairs and the four location lists; equal strings mean an equal level.
        StringBuilder text = new StringBuilder();
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                DungeonSection s = map.getDungeonSection(x, y);
                text.append(Arrays.asList(s.walkable, s.floor, s.ceiling, s.northWall, s.eastWall,
                        s.southWall, s.westWall, s.floorHeightNW, s.floorHeightNE, s.floorHeightSW,
                        s.floorHeightSE, s.ceilingHeightNW, s.ceilingHeightNE, s.ceilingHeightSW,
                        s.ceilingHeightSE));
            }
        }
        text.append(Arrays.asList(map.getEntranceX(), map.getEntranceY()));
        text.append(map.getEntranceDirection());
        text.append(Arrays.asList(map.getExitX(), map.getExitY(), map.getExitDirection()));
        text.append(map.getDoorLocationsNS()).append(map.getDoorLocationsEW());
        text.append(map.getColumnLocations()).append(map.getRandomColumnLocations());
        return text.toString();
    }

    /**
     * Reads the values as x,y pairs; duplicates collapse into one Point because Point compares by
     * value.
     */
    private static Set<Point> points(int... coordinates) {
        Set<Point> points = new HashSet<>();
        for (int i = 0; i < coordinates.length; i += 2) {
            points.add(new Point(coordinates[i], coordinates[i + 1]));
        }
        return points;
    }

    /**
     * The neighbour one step in d, from Direction's x and y offsets.
     */
    private static Point next(Point p, Direction d) {
        return new Point(p.x + d.getFacingXOffset(), p.y + d.getFacingYOffset());
    }

    /**
     * Any direction other than NORTH, EAST or SOUTH, including NONE, yields the west wall.
     */
    private static int wall(DungeonSection s, Direction d) {
        switch (d) {
            case NORTH:
                return s.northWall;
            case EAST:
                return s.eastWall;
            case SOUTH:
                return s.southWall;
            default:
                return s.westWall;
        }
    }

    /**
     * The tiles reachable from the entrance in single steps without entering a blocked tile.
     */
    private static boolean[][] reachable(DungeonMap map, Set<Point> blocked) {
        // Indexed [x][y]. A neighbour is taken only when isWalkable allows the step out of p in d,
        // it is not blocked and it is not yet reached, so each tile is queued at most once; the
        // entrance is marked even if it is in the blocked set.
        boolean[][] reached = new boolean[map.getWidth()][map.getHeight()];
        ArrayDeque<Point> queue = new ArrayDeque<>();
        queue.add(new Point(map.getEntranceX(), map.getEntranceY()));
        reached[map.getEntranceX()][map.getEntranceY()] = true;
        while (!queue.isEmpty()) {
            Point p = queue.poll();
            for (Direction d : CARDINALS) {
                Point q = next(p, d);
                if (map.isWalkable(p.x, p.y, d) && !blocked.contains(q) && !reached[q.x][q.y]) {
                    reached[q.x][q.y] = true;
                    queue.add(q);
                }
            }
        }
        return reached;
    }

    /**
     * Generates a fixed level and asserts that the blocked tiles (merchants and stuck doors) and
     * the named tiles are floor, that the named tiles, the exit and every random location are
     * reachable without passing a blocked tile, and that no generated door stands on a named tile.
     */
    private static DungeonMap checkFixedLevel(String name, int[] blocked, int... named) {
        // Every fixed level is checked with seed 5.
        DungeonMap map = generate(name, 5);
        Set<Point> stops = points(blocked);
        // Blocked tiles are floor but never entered, so a tile reachable only through a merchant
        // or a stuck door counts as unreachable.
        boolean[][] reached = reachable(map, stops);
        List<Point> doors = new ArrayList<>(map.getDoorLocationsNS());
        doors.addAll(map.getDoorLocationsEW());
        for (Point p : stops) {
            assertTrue(name + " floor at " + p, map.isWalkable(p.x, p.y, Direction.NONE));
        }
        for (Point p : points(named)) {
            assertTrue(name + " floor at " + p, map.isWalkable(p.x, p.y, Direction.NONE));
            // A named tile that is also blocked passes without being reached, since the walk never
            // enters it.
            assertTrue(name + " reaches " + p, stops.contains(p) || reached[p.x][p.y]);
            assertFalse(name + " door at " + p, doors.contains(p));
        }
        // Each location returned must be reached and must not be a blocked tile.
        for (Point p : map.getRandomLocations()) {
            assertTrue(name + " reaches random " + p, reached[p.x][p.y] && !stops.contains(p));
        }
        assertTrue(name + " reaches the exit", reached[map.getExitX()][map.getExitY()]);
        return map;
    }

    @Test
    public void sameSeedGivesSameLevelAndDoorOrder() {
        for (String name : GENERATORS.keySet()) {
            String first = describe(generate(name, 42));
            DungeonMap again = generate(name, 42);
            // A living boss draws its hit points between generation and the door lists.
            for (int i = 0; i < 40; i++) {
                StaticRandom.getRandom().nextInt(100);
            }
            // describe runs after the 40 extra draws, so equal text shows that the door and column
            // lists do not depend on draws made after generation.
            assertEquals(name, first, describe(again));
            // Two fresh builds of one seed must also give the random locations in the same order.
            assertEquals(name, generate(name, 42).getRandomLocations(),
                    generate(name, 42).getRandomLocations());
        }
        for (String name : RANDOM_LEVELS) {
            // Seeds 1 and 2 must give different random levels, which shows the seed is used.
            assertNotEquals(name, describe(generate(name, 1)), describe(generate(name, 2)));
        }
    }

    @Test
    public void fixedLevelsOpenEveryTileTheCallersUse() {
        // start blocks (6,2), and each of its four neighbours must open toward it, so it can be
        // approached from every side.
        DungeonMap map = checkFixedLevel("start", new int[] { 6, 2 }, 6, 2, 5, 2, 7, 2, 6, 3, 6, 1);
        assertTrue(map.isWalkable(5, 2, Direction.EAST));
        assertTrue(map.isWalkable(7, 2, Direction.WEST));
        assertTrue(map.isWalkable(6, 3, Direction.NORTH));
        assertTrue(map.isWalkable(6, 1, Direction.SOUTH));

        // cavernBoss blocks (2,15); (2,16) must step north onto it, and the exit must be (2,11)
        // facing north.
        map = checkFixedLevel("cavernBoss", new int[] { 2, 15 }, 14, 8,
                13, 6, 11, 7, 13, 8, 16, 9, 13, 10, 24, 13, 18, 14, 19, 19, 22, 21,
                15, 6, 16, 7, 18, 8, 19, 9, 17, 10, 26, 4, 22, 12, 16, 13, 17, 19, 16, 23,
                9, 7, 11, 8, 9, 9, 11, 10, 15, 11, 25, 5, 18, 17, 17, 21, 23, 22, 8, 15, 9, 17,
                2, 15, 4, 3, 12, 7, 19, 8, 10, 9, 16, 10, 17, 13, 19, 13, 19, 17, 19, 18, 22, 18,
                24, 18, 16, 22, 22, 23, 24, 5, 19, 6, 14, 23, 2, 16, 2, 11);
        assertTrue(map.isWalkable(2, 16, Direction.NORTH));
        assertEquals(new Point(2, 11), new Point(map.getExitX(), map.getExitY()));
        assertEquals(Direction.NORTH, map.getExitDirection());

        // (15,22) must be in exactly one of the two door lists, (15,21) must step south onto it,
        // and the exit must be (24,9) facing east.
        map = checkFixedLevel("templeEntrance", new int[] { 15, 22 }, 15, 7, 15, 20, 14, 11, 16, 11,
                11, 15, 11, 18, 19, 15, 19, 18, 14, 18, 16, 18, 23, 9, 14, 6, 15, 6, 16, 6, 15, 21,
                24, 9);
        Point sealed = new Point(15, 22);
        assertEquals(1, (map.getDoorLocationsNS().contains(sealed) ? 1 : 0)
                + (map.getDoorLocationsEW().contains(sealed) ? 1 : 0));
        assertTrue(map.isWalkable(15, 21, Direction.SOUTH));
        assertEquals(new Point(24, 9), new Point(map.getExitX(), map.getExitY()));
        assertEquals(Direction.EAST, map.getExitDirection());

        // templeBoss blocks (15,3); (14,3) steps east and (15,4) steps north onto it, and the exit
        // must be (15,2) facing east.
        map = checkFixedLevel("templeBoss", new int[] { 15, 3 }, 14, 13, 15, 13, 12, 12, 17, 12,
                12, 14, 17, 14, 13, 15, 16, 15, 13, 9, 16, 9, 9, 12, 20, 12, 9, 15, 20, 15, 12, 18,
                17, 18, 13, 23, 16, 23, 6, 9, 6, 12, 6, 15, 4, 21, 17, 28, 24, 12, 23, 15, 24, 17,
                25, 21, 4, 7, 4, 11, 4, 13, 3, 17, 12, 26, 25, 9, 26, 13, 26, 15, 23, 19, 15, 3,
                7, 8, 7, 12, 7, 16, 7, 20, 22, 8, 22, 12, 22, 16, 22, 20, 14, 7, 15, 7, 13, 19,
                16, 19, 14, 3, 15, 4, 15, 2);
        assertTrue(map.isWalkable(14, 3, Direction.EAST));
        assertTrue(map.isWalkable(15, 4, Direction.NORTH));
        assertEquals(new Point(15, 2), new Point(map.getExitX(), map.getExitY()));
        assertEquals(Direction.EAST, map.getExitDirection());

        // cryptBoss blocks (14,7) and (15,7), which must hold no generated door; (14,7) opens east
        // to (15,7), and both open south.
        map = checkFixedLevel("cryptBoss", new int[] { 14, 7, 15, 7 }, 14, 13, 13, 8, 16, 8,
                13, 11, 16, 11, 9, 3, 20, 3, 20, 25, 13, 15, 13, 21, 16, 17, 16, 23, 8, 13, 19, 13,
                13, 17, 13, 23, 16, 19, 10, 14, 21, 13, 13, 19, 16, 15, 16, 21, 8, 15, 20, 15,
                9, 2, 20, 2, 20, 26, 12, 9, 12, 10, 17, 9, 17, 10, 14, 24, 15, 24, 14, 8, 15, 8);
        for (Point gate : points(14, 7, 15, 7)) {
            assertFalse(map.getDoorLocationsNS().contains(gate));
            assertFalse(map.getDoorLocationsEW().contains(gate));
        }
        assertTrue(map.isWalkable(14, 7, Direction.EAST));
        assertTrue(map.isWalkable(14, 7, Direction.SOUTH));
        assertTrue(map.isWalkable(15, 7, Direction.SOUTH));
        // After Archelaus dies, any step onto row 8 at x >= 14 ends the game.
        for (int x = 17; x < map.getWidth(); x++) {
            // With x 17 to the edge as rock, x 14 to 16 are the only candidates on row 8 at x >=
            // 14.
            assertFalse(map.isWalkable(x, 8, Direction.NONE));
        }
    }

    @Test
    public void stairsDoorsAndWallsAgreeOnEveryLevel() {
        // Eight generators times seeds 0 to 9, every cell of each map.
        for (String name : GENERATORS.keySet()) {
            for (long seed = 0; seed < 10; seed++) {
                String where = name + " seed " + seed;
                DungeonMap map = generate(name, seed);
                checkStairs(where, map, new Point(map.getEntranceX(), map.getEntranceY()),
                        map.getEntranceDirection(), TEXTURES[0]);
                checkStairs(where, map, new Point(map.getExitX(), map.getExitY()),
                        map.getExitDirection(), TEXTURES[1]);
                // Entrance and exit must be different tiles.
                assertFalse(where, map.getEntranceX() == map.getExitX()
                        && map.getEntranceY() == map.getExitY());
                checkDoors(where, map, map.getDoorLocationsNS(), true);
                checkDoors(where, map, map.getDoorLocationsEW(), false);
                for (int x = 0; x < map.getWidth(); x++) {
                    for (int y = 0; y < map.getHeight(); y++) {
                        checkCell(where + " cell " + x + "," + y, map, new Point(x, y));
                    }
                }
            }
        }
    }

    /**
     * Only a step into the stairs wall changes level, that wall shows the stairs texture and the
     * way off the stairs tile is open.
     */
    private static void checkStairs(String where, DungeonMap map, Point p, Direction stairs,
            int texture) {
        // The texture tells which stairs are checked: the stairs-up id means the entrance.
        boolean entrance = texture == TEXTURES[0];
        for (Direction d : CARDINALS) {
            // Of the four directions, exactly the stored stairs direction must change level.
            boolean changes = entrance ? map.isEntrance(p.x, p.y, d) : map.isExit(p.x, p.y, d);
            assertEquals(where + " stairs " + d, d == stairs, changes);
        }
        // The stairs wall itself is not walkable, while its opposite side is, so the stairs tile
        // can be left.
        assertFalse(where, map.isWalkable(p.x, p.y, stairs));
        assertTrue(where, map.isWalkable(p.x, p.y, stairs.getOpposite()));
        assertEquals(where, texture, wall(map.getDungeonSection(p.x, p.y), stairs));
    }

    /**
     * A door closes a one-tile passage: open along it, walled across it, and never on the stairs.
     */
    private static void checkDoors(String where, DungeonMap map, List<Point> doors, boolean ns) {
        for (Point p : doors) {
            String door = where + (ns ? " NS door " : " EW door ") + p;
            assertFalse(door, p.x == map.getEntranceX() && p.y == map.getEntranceY());
            assertFalse(door, p.x == map.getExitX() && p.y == map.getExitY());
            for (Direction d : CARDINALS) {
                // along is true for north or south steps at an NS door and for east or west steps
                // at an EW door; those must be open and the two across must be walled.
                boolean along = (d.getFacingYOffset() != 0) == ns;
                assertEquals(door + " " + d, along, map.isWalkable(p.x, p.y, d));
            }
        }
    }

    /**
     * Rock has no floor; floor has both textures, a ceiling 5 above and a wall on every edge
     * facing rock, and an edge between two floor cells has a wall on both sides or on neither.
     */
    private static void checkCell(String cell, DungeonMap map, Point p) {
        DungeonSection s = map.getDungeonSection(p.x, p.y);
        // Floor texture 0 marks rock, so a cell must be walkable exactly when it has a floor.
        assertEquals(cell, s.walkable, s.floor != 0);
        assertEquals(cell, s.walkable, map.isWalkable(p.x, p.y, Direction.NONE));
        if (!s.walkable) {
            return;
        }
        assertEquals(cell, TEXTURES[7], s.floor);
        assertEquals(cell, TEXTURES[8], s.ceiling);
        // Every corner's ceiling is exactly 5 above its floor, with zero tolerance.
        assertEquals(cell, 5.0f, s.ceilingHeightNW - s.floorHeightNW, 0.0f);
        assertEquals(cell, 5.0f, s.ceilingHeightNE - s.floorHeightNE, 0.0f);
        assertEquals(cell, 5.0f, s.ceilingHeightSW - s.floorHeightSW, 0.0f);
        assertEquals(cell, 5.0f, s.ceilingHeightSE - s.floorHeightSE, 0.0f);
        for (Direction d : CARDINALS) {
            Point q = next(p, d);
            if (map.isWalkable(q.x, q.y, Direction.NONE)) {
                DungeonSection t = map.getDungeonSection(q.x, q.y);
                // Both sides must agree, so a wall recorded on only one side of a shared edge
                // fails here.
                assertEquals(cell + " " + d, wall(s, d) == 0, wall(t, d.getOpposite()) == 0);
            } else {
                // Every edge toward a tile that is not walkable must carry a wall texture.
                assertNotEquals(cell + " " + d, 0, wall(s, d));
            }
        }
    }

    @Test
    public void randomLevelsHaveRoomAndConnectedStairs() {
        for (String name : RANDOM_LEVELS) {
            for (long seed = 0; seed < 20; seed++) {
                DungeonMap map = generate(name, seed);
                String where = name + " seed " + seed;
                // An empty blocked set gives plain connectivity from the entrance.
                boolean[][] reached = reachable(map, new HashSet<>());
                assertTrue(where, reached[map.getExitX()][map.getExitY()]);

                List<Point> locations = map.getRandomLocations();
                Set<Point> distinct = new HashSet<>(locations);
                // At least 52 distinct random locations per level, each reachable from the
                // entrance.
                assertTrue(where + " offers " + distinct.size(), distinct.size() >= 52);
                for (Point p : distinct) {
                    assertTrue(where + " " + p, reached[p.x][p.y]);
                }
                List<Point> again = map.getRandomLocations();
                assertEquals(where, distinct, new HashSet<>(again));
                // A second call gives the same set of locations but not the same list, so the
                // order or repeats change between calls.
                assertNotEquals(where, locations, again);
                // At least two random columns per level.
                assertTrue(where, map.getRandomColumnLocations().size() >= 2);
            }
        }
    }

    @Test
    public void wallsBlockStepsAndSightFromBothSides() {
        // Seed 1 on the start level; the coordinates below are tiles of that layout.
        DungeonMap map = generate("start", 1);
        assertTrue(map.isWalkable(3, 1, Direction.EAST));
        assertTrue(map.isLineOfSight(3, 1, 4, 1));
        // Walls recorded on one side of an edge only.
        map.getDungeonSection(3, 1).eastWall = TEXTURES[2];
        // The west wall of (8,4) is the edge shared with (7,4); set only there, it must still
        // block the step from (7,4) east.
        map.getDungeonSection(8, 4).westWall = TEXTURES[2];
        assertFalse(map.isWalkable(3, 1, Direction.EAST));
        assertFalse(map.isWalkable(4, 1, Direction.WEST));
        assertFalse(map.isWalkable(7, 4, Direction.EAST));
        assertFalse(map.isWalkable(8, 4, Direction.WEST));
        // Sight across the edge set at (3,1) now fails, and the line from (9,4) west to (5,4)
        // crosses the edge set at (8,4).
        assertFalse(map.isLineOfSight(3, 1, 4, 1));
        assertFalse(map.isLineOfSight(9, 4, 5, 4));
        // A creature that has not sensed the player stays on its own tile.
        assertTrue(map.isWalkable(6, 1, Direction.NONE));
        // (0,0) is rock; NONE asks about the tile itself.
        assertFalse(map.isWalkable(0, 0, Direction.NONE));
        assertFalse(map.isLineOfSight(3, 4, 3, 9));
        // Doors do not block sight: (4,6) is one.
        assertTrue(map.isLineOfSight(4, 1, 4, 7));

        List<Point> floor = new ArrayList<>();
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                if (map.isWalkable(x, y, Direction.NONE)) {
                    floor.add(new Point(x, y));
                }
            }
        }
        // Every ordered pair of floor tiles: sight must be symmetric, and lineOfSightWalk must run
        // from a to b in single cardinal steps.
        for (Point a : floor) {
            for (Point b : floor) {
                String pair = a + " to " + b;
                boolean sight = map.isLineOfSight(a.x, a.y, b.x, b.y);
                assertEquals(pair, sight, map.isLineOfSight(b.x, b.y, a.x, a.y));
                List<Point> walk = map.lineOfSightWalk(a.x, a.y, b.x, b.y);
                assertEquals(pair, a, walk.get(0));
                assertEquals(pair, b, walk.get(walk.size() - 1));
                for (int i = 1; i < walk.size(); i++) {
                    Point from = walk.get(i - 1);
                    // step stays null when the next tile is not a cardinal neighbour, and the
                    // assert below then fails, so diagonal moves are rejected.
                    Direction step = null;
                    for (Direction d : CARDINALS) {
                        step = next(from, d).equals(walk.get(i)) ? d : step;
                    }
                    assertTrue(pair + " steps from " + from, step != null);
                    boolean open = map.isWalkable(from.x, from.y, step);
                    // When sight holds, every step of the walk must be open; when it does not,
                    // some steps may still be open.
                    assertTrue(pair + " sees past " + from, !sight || open);
                    // For adjacent tiles, a two-tile walk, sight must equal the open edge; a walk
                    // from a tile to itself has one tile and checks nothing here.
                    if (walk.size() == 2) {
                        assertEquals(pair, open, sight);
                    }
                }
            }
        }
    }

    @Test
    public void vertexBuffersHoldEveryFaceTurnedInward() {
        // Around the crypt gate, where walls face all four ways.
        DungeonMap map = generate("cryptBoss", 3);
        // Radius 3 around (14,10) spans x 11 to 17 and y 7 to 13, the window counted below.
        map.buildVertexBuffers(14, 10, 3);
        int floors = 0;
        int walls = 0;
        for (int x = 11; x <= 17; x++) {
            for (int y = 7; y <= 13; y++) {
                DungeonSection s = map.getDungeonSection(x, y);
                if (s.walkable) {
                    floors++;
                    for (Direction d : CARDINALS) {
                        walls += wall(s, d) != 0 ? 1 : 0;
                    }
                }
            }
        }
        int quads = 0;
        for (int texture : TEXTURES) {
            FloatBuffer vertices = map.getVertexBuffer(texture);
            FloatBuffer coordinates = map.getTextureBuffer(texture);
            ShortBuffer indices = map.getIndexBuffer(texture);
            for (java.nio.Buffer buffer : Arrays.asList(vertices, coordinates, indices)) {
                // Each buffer must be a direct buffer with capacity, as OpenGL ES calls on Android
                // need.
                assertTrue(texture + " direct", buffer.isDirect() && buffer.capacity() > 0);
            }
            assertEquals(ByteOrder.nativeOrder(), vertices.order());
            assertEquals(ByteOrder.nativeOrder(), coordinates.order());
            assertEquals(ByteOrder.nativeOrder(), indices.order());
            int count = map.getNumberIndices(texture);
            // Whole triangles: the index count is a multiple of 3, vertices are xyz triples, and
            // each vertex has two texture coordinates.
            assertEquals(0, count % 3);
            assertEquals(0, vertices.limit() % 3);
            assertEquals(vertices.limit() / 3 * 2, coordinates.limit());
            assertTrue(indices.limit() >= count);
            for (int i = 0; i < count; i++) {
                // Every used index must point inside the vertex buffer.
                assertTrue(indices.get(i) >= 0 && indices.get(i) < vertices.limit() / 3);
            }
            // Six indices make one quad of two triangles.
            quads += count / 6;
        }
        // One floor quad per floor cell; with a ceiling quad each and one quad per wall, 20 floor
        // cells and 30 walls give 70 quads and 120 floor indices.
        assertEquals(6 * floors, map.getNumberIndices(TEXTURES[7]));
        assertEquals(2 * floors + walls, quads);

        // With radius 0 every face belongs to one tile and must face its middle.
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                if (!map.isWalkable(x, y, Direction.NONE)) {
                    continue;
                }
                map.buildVertexBuffers(x, y, 0);
                // Cells are 7 world units wide, so the middle of (x,y) is at 7x+3.5 and 7y+3.5;
                // height 2.5 is halfway up the 5-unit room.
                float[] middle = { 7 * x + 3.5f, 2.5f, 7 * y + 3.5f };
                for (int texture : TEXTURES) {
                    FloatBuffer v = map.getVertexBuffer(texture);
                    ShortBuffer indices = map.getIndexBuffer(texture);
                    for (int i = 0; i < map.getNumberIndices(texture); i += 3) {
                        float[][] t = new float[3][3];
                        for (int k = 0; k < 3; k++) {
                            for (int c = 0; c < 3; c++) {
                                t[k][c] = v.get(3 * indices.get(i + k) + c);
                            }
                        }
                        float[] e1 = { t[1][0] - t[0][0], t[1][1] - t[0][1], t[1][2] - t[0][2] };
                        float[] e2 = { t[2][0] - t[0][0], t[2][1] - t[0][1], t[2][2] - t[0][2] };
                        // Dot product of the normal e1 x e2 with the vector from the first corner
                        // to the middle; a positive value means the face points toward the middle,
                        // so it is seen from inside the tile.
                        float facing = (e1[1] * e2[2] - e1[2] * e2[1]) * (middle[0] - t[0][0])
                                + (e1[2] * e2[0] - e1[0] * e2[2]) * (middle[1] - t[0][1])
                                + (e1[0] * e2[1] - e1[1] * e2[0]) * (middle[2] - t[0][2]);
                        assertTrue("tile " + x + "," + y + " texture " + texture, facing > 0);
                    }
                }
            }
        }
    }
}
