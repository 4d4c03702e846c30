package EllaLor.App;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tile grid of one dungeon level. A tile is 7 world units wide, tile (x, y) is centred on world
 * (7x + 3.5, 7y + 3.5) and y grows southward. The sections hold GL texture ids for floor, ceiling
 * and walls, 0 meaning none. Every generator draws from the shared StaticRandom, so one seed always
 * gives the same level.
 */
public class DungeonMap {

    private static final float TILE_SIZE = 7.0f;
    private static final float CEILING_HEIGHT = 5.0f;

    private static final Direction[] CARDINALS = {
        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    // Texture coordinates of the four corners of a floor, a ceiling and a wall quad, in the order
    // the corners are given to addQuad. Walls have t = 0 at the ceiling.
    private static final float[] FLOOR_ST = { 0, 0, 0, 1, 1, 1, 1, 0 };
    private static final float[] CEILING_ST = { 0, 0, 1, 0, 1, 1, 0, 1 };
    private static final float[] WALL_ST = { 0, 1, 1, 1, 1, 0, 0, 0 };

    /**
     * The render geometry of one texture: 3 floats per vertex, 2 per texture coordinate and two
     * counter-clockwise triangles per quad, in direct native-order buffers whose limits mark the
     * data.
     */
    private static class Batch {
        FloatBuffer vertices;
        FloatBuffer coordinates;
        ShortBuffer indices;
        int capacity = 0;

        Batch() {
            reset(1);
            finish();
        }

        /**
         * Empties the buffers, growing them first if they cannot hold the given number of quads.
         */
        void reset(int quads) {
            if (quads > capacity) {
                capacity = quads;
                vertices = allocate(quads * 48).asFloatBuffer();
                coordinates = allocate(quads * 32).asFloatBuffer();
                indices = allocate(quads * 12).asShortBuffer();
            }
            vertices.clear();
            coordinates.clear();
            indices.clear();
        }

        private static ByteBuffer allocate(int bytes) {
            return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        }

        /**
         * Adds a quad given as four (x, y, z) corners in counter-clockwise order as seen from the
         * front.
         */
        void addQuad(float[] corners, float[] st) {
            short first = (short) (vertices.position() / 3);
            vertices.put(corners);
            coordinates.put(st);
            indices.put(first).put((short) (first + 1)).put((short) (first + 2));
            indices.put(first).put((short) (first + 2)).put((short) (first + 3));
        }

        /**
         * Sets each limit to the end of the data and rewinds to 0.
         */
        void finish() {
            vertices.flip();
            coordinates.flip();
            indices.flip();
        }
    }

    private final int width;
    private final int height;
    private final DungeonSection[][] sections;

    private final List<Integer> walls = new ArrayList<>();
    private final List<Integer> floors = new ArrayList<>();
    private final List<Integer> ceilings = new ArrayList<>();
    private final Map<Integer, Batch> batches = new HashMap<>();

    private int entranceX;
    private int entranceY;
    private Direction entranceDirection = Direction.NONE;
    private int exitX;
    private int exitY;
    private Direction exitDirection = Direction.NONE;

    private final List<Point> randomLocations = new ArrayList<>();
    private final List<Point> doorLocationsNS = new ArrayList<>();
    private final List<Point> doorLocationsEW = new ArrayList<>();
    private final List<Point> columnLocations = new ArrayList<>();
    private final List<Point> randomColumnLocations = new ArrayList<>();

    /**
     * Creates a map of solid rock; a generate method then lays out the level.
     */
    public DungeonMap(int width, int height) {
        this.width = width;
        this.height = height;
        sections = new DungeonSection[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                sections[x][y] = new DungeonSection();
            }
        }
    }

    /**
     * Registers a wall texture. The first is the stairs up, the second the stairs down and the
     * rest are the wall variants.
     */
    public void addWallTile(Integer texture) {
        register(walls, texture);
    }

    /**
     * Registers the floor texture. Only the first one is used.
     */
    public void addFloorTile(Integer texture) {
        register(floors, texture);
    }

    /**
     * Registers the ceiling texture. Only the first one is used.
     */
    public void addCeilingTile(Integer texture) {
        register(ceilings, texture);
    }

    private void register(List<Integer> list, Integer texture) {
        list.add(texture);
        batches.put(texture, new Batch());
    }

    /**
     * Level 1: a fixed cave with Zebo's room in the north-west.
     */
    public void generateStart() {
        build(START, Direction.SOUTH, Direction.EAST);
    }

    /**
     * Levels 2 to 4: a random cave.
     */
    public void generateCavern() {
        generateRandom(3, 6);
    }

    /**
     * Level 5: Grimloc's camp, with the exit at (2, 11) facing north.
     */
    public void generateCavernBoss() {
        build(CAVERN_BOSS, Direction.NORTH, Direction.NORTH);
    }

    /**
     * Levels 6, 8 and 9: a random temple with large halls.
     */
    public void generateTemple() {
        generateRandom(4, 8);
    }

    /**
     * Level 7: the temple entrance, with the sealed door at (15, 22) and the exit at (24, 9) facing
     * east.
     */
    public void generateTempleEntrance() {
        build(TEMPLE_ENTRANCE, Direction.WEST, Direction.EAST);
    }

    /**
     * Level 10: the throne hall, with the exit at (15, 2) facing east.
     */
    public void generateTempleBoss() {
        build(TEMPLE_BOSS, Direction.SOUTH, Direction.EAST);
    }

    /**
     * Levels 11 to 13: a random crypt of small chambers.
     */
    public void generateCrypt() {
        generateRandom(3, 5);
    }

    /**
     * Level 14: Archelaus' hall, with the gate at (14, 7) and (15, 7) left out of the door lists.
     */
    public void generateCryptBoss() {
        build(CRYPT_BOSS, Direction.SOUTH, Direction.EAST);
    }

    /**
     * Places rooms at random, each joined to the previous one by an L-shaped corridor, so all are
     * connected. The entrance is a random tile with rock on one side and floor on the other, the
     * exit the such tile farthest from it, and doors go into single-tile-wide passages.
     */
    private void generateRandom(int minSize, int maxSize) {
        Random rand = StaticRandom.getRandom();
        char[][] grid = new char[height][width];
        for (char[] row : grid) {
            Arrays.fill(row, '#');
        }

        int lastX = -1;
        int lastY = -1;
        for (int attempt = 0; attempt < 60; attempt++) {
            int w = minSize + rand.nextInt(maxSize - minSize + 1);
            int h = minSize + rand.nextInt(maxSize - minSize + 1);
            int left = 1 + rand.nextInt(width - w - 1);
            int top = 1 + rand.nextInt(height - h - 1);
            if (!isRock(grid, left - 1, top - 1, left + w, top + h)) {
                continue;
            }
            fill(grid, left, top, left + w - 1, top + h - 1);
            int x = left + rand.nextInt(w);
            int y = top + rand.nextInt(h);
            if (lastX >= 0) {
                fill(grid, Math.min(x, lastX), lastY, Math.max(x, lastX), lastY);
                fill(grid, x, Math.min(y, lastY), x, Math.max(y, lastY));
            }
            lastX = x;
            lastY = y;
        }

        // Stairs candidates as {x, y, direction index}: rock on the stairs side, floor opposite.
        List<int[]> stairs = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int i = 0; i < 4 && grid[y][x] == '.'; i++) {
                    int dx = CARDINALS[i].getFacingXOffset();
                    int dy = CARDINALS[i].getFacingYOffset();
                    if (grid[y + dy][x + dx] == '#' && grid[y - dy][x - dx] != '#') {
                        stairs.add(new int[] { x, y, i });
                    }
                }
            }
        }
        int[] in = stairs.get(rand.nextInt(stairs.size()));
        int[] out = in;
        for (int[] s : stairs) {
            if (distance(s, in) > distance(out, in)) {
                out = s;
            }
        }
        grid[in[1]][in[0]] = 'U';
        grid[out[1]][out[0]] = 'D';

        // Doors: passages with rock on both sides, shuffled, at least 5 steps apart.
        List<Point> passages = new ArrayList<>();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                boolean rockNorth = grid[y - 1][x] == '#';
                boolean rockSouth = grid[y + 1][x] == '#';
                boolean rockWest = grid[y][x - 1] == '#';
                boolean rockEast = grid[y][x + 1] == '#';
                boolean acrossNS = rockWest && rockEast && !rockNorth && !rockSouth;
                boolean acrossEW = rockNorth && rockSouth && !rockWest && !rockEast;
                if (grid[y][x] == '.' && (acrossNS || acrossEW)) {
                    passages.add(new Point(x, y));
                }
            }
        }
        Collections.shuffle(passages, rand);
        List<Point> doors = new ArrayList<>();
        for (Point p : passages) {
            boolean spaced = doors.size() < 16;
            for (Point door : doors) {
                spaced &= Math.abs(door.x - p.x) + Math.abs(door.y - p.y) > 4;
            }
            if (spaced) {
                doors.add(p);
                grid[p.y][p.x] = grid[p.y][p.x - 1] == '#' ? '-' : '|';
            }
        }

        String[] rows = new String[height];
        for (int y = 0; y < height; y++) {
            rows[y] = new String(grid[y]);
        }
        build(rows, CARDINALS[in[2]], CARDINALS[out[2]]);
    }

    private static int distance(int[] a, int[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]);
    }

    private static boolean isRock(char[][] grid, int x1, int y1, int x2, int y2) {
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                if (grid[y][x] != '#') {
                    return false;
                }
            }
        }
        return true;
    }

    private static void fill(char[][] grid, int x1, int y1, int x2, int y2) {
        for (int y = y1; y <= y2; y++) {
            Arrays.fill(grid[y], x1, x2 + 1, '.');
        }
    }

    /**
     * Turns a layout (see the legend above the fixed levels) into sections. The floor is flat at 0
     * under a ceiling at 5, every floor edge facing rock gets a wall, and the location lists are
     * filled in scan order.
     */
    private void build(String[] rows, Direction entrance, Direction exit) {
        entranceDirection = entrance;
        exitDirection = exit;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                char c = tile(rows, x, y);
                if (c == '#') {
                    continue;
                }
                DungeonSection section = sections[x][y];
                section.walkable = true;
                section.floor = floors.get(0);
                section.ceiling = ceilings.get(0);
                section.increaseCeilingHeight(CEILING_HEIGHT);
                section.northWall = wall(rows, x, y, Direction.NORTH);
                section.eastWall = wall(rows, x, y, Direction.EAST);
                section.southWall = wall(rows, x, y, Direction.SOUTH);
                section.westWall = wall(rows, x, y, Direction.WEST);

                if (c == '.') {
                    randomLocations.add(new Point(x, y));
                } else if (c == '-') {
                    doorLocationsNS.add(new Point(x, y));
                } else if (c == '|') {
                    doorLocationsEW.add(new Point(x, y));
                } else if (c == 'U') {
                    entranceX = x;
                    entranceY = y;
                } else if (c == 'D') {
                    exitX = x;
                    exitY = y;
                }

                // A column stands on the north-west corner of the tile, inside an open room.
                if (x % 2 == 0 && y % 2 == 0 && isRoom(c) && isRoom(tile(rows, x - 1, y))
                        && isRoom(tile(rows, x, y - 1)) && isRoom(tile(rows, x - 1, y - 1))) {
                    columnLocations.add(new Point(x, y));
                }
            }
        }
        randomColumnLocations.addAll(columnLocations);
        Collections.shuffle(randomColumnLocations, StaticRandom.getRandom());
    }

    private static char tile(String[] rows, int x, int y) {
        boolean inside = y >= 0 && y < rows.length && x >= 0 && x < rows[y].length();
        return inside ? rows[y].charAt(x) : '#';
    }

    private static boolean isRoom(char c) {
        return c == '.' || c == ',';
    }

    /**
     * The wall texture for one edge of a floor tile: 0 toward floor, the stairs on the entrance and
     * exit sides, otherwise a random wall variant.
     */
    private int wall(String[] rows, int x, int y, Direction d) {
        if (tile(rows, x + d.getFacingXOffset(), y + d.getFacingYOffset()) != '#') {
            return 0;
        }
        char c = tile(rows, x, y);
        if (c == 'U' && d == entranceDirection) {
            return walls.get(0);
        }
        if (c == 'D' && d == exitDirection) {
            return walls.get(1);
        }
        return walls.get(2 + StaticRandom.getRandom().nextInt(walls.size() - 2));
    }

    private static int getWall(DungeonSection section, Direction d) {
        switch (d) {
            case NORTH:
                return section.northWall;
            case EAST:
                return section.eastWall;
            case SOUTH:
                return section.southWall;
            case WEST:
                return section.westWall;
            default:
                return 0;
        }
    }

    private boolean isFloor(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height && sections[x][y].walkable;
    }

    /**
     * Whether something on tile (x, y) may step one tile in dir: both tiles walkable and no wall on
     * either side of the edge between them. NONE asks about the tile itself.
     */
    public boolean isWalkable(int x, int y, Direction dir) {
        int toX = x + dir.getFacingXOffset();
        int toY = y + dir.getFacingYOffset();
        if (!isFloor(x, y) || !isFloor(toX, toY)) {
            return false;
        }
        return getWall(sections[x][y], dir) == 0
                && getWall(sections[toX][toY], dir.getOpposite()) == 0;
    }

    /**
     * Whether the line between the two tile centres crosses no wall and no rock. Doors are not
     * checked. The answer is the same in both directions.
     */
    public boolean isLineOfSight(int x1, int y1, int x2, int y2) {
        return walk(x1, y1, x2, y2, new ArrayList<>());
    }

    /**
     * The tiles the line of sight between the two tiles passes, in order, both ends included.
     */
    public List<Point> lineOfSightWalk(int x1, int y1, int x2, int y2) {
        List<Point> points = new ArrayList<>();
        walk(x1, y1, x2, y2, points);
        return points;
    }

    /**
     * Steps tile by tile along the line between two tile centres, adding each tile to points, and
     * returns whether every step was walkable. Where the line passes exactly through a corner,
     * either way round it will do, which keeps the result the same in both directions.
     */
    private boolean walk(int x1, int y1, int x2, int y2, List<Point> points) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        Direction stepX = x2 > x1 ? Direction.EAST : Direction.WEST;
        Direction stepY = y2 > y1 ? Direction.SOUTH : Direction.NORTH;
        int x = x1;
        int y = y1;
        boolean clear = true;
        points.add(new Point(x, y));
        for (int i = 0, j = 0; i < dx || j < dy; ) {
            // Compares where the line next crosses a column border and a row border.
            long order = (long) (2 * i + 1) * dy - (long) (2 * j + 1) * dx;
            int nextX = x + stepX.getFacingXOffset();
            int nextY = y + stepY.getFacingYOffset();
            if (order < 0) {
                clear &= isWalkable(x, y, stepX);
                x = nextX;
                i++;
            } else if (order > 0) {
                clear &= isWalkable(x, y, stepY);
                y = nextY;
                j++;
            } else {
                boolean viaX = isWalkable(x, y, stepX) && isWalkable(nextX, y, stepY);
                boolean viaY = isWalkable(x, y, stepY) && isWalkable(x, nextY, stepX);
                points.add(viaX || !viaY ? new Point(nextX, y) : new Point(x, nextY));
                clear &= viaX || viaY;
                x = nextX;
                y = nextY;
                i++;
                j++;
            }
            points.add(new Point(x, y));
        }
        return clear;
    }

    /**
     * Marks the tile and its eight neighbours as explored, so the walls around show on the map.
     */
    public void mapSection(int x, int y) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                mapTile(x + dx, y + dy);
            }
        }
    }

    /**
     * Marks one tile as explored; tiles outside the map are ignored.
     */
    public void mapTile(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < height) {
            sections[x][y].visited = true;
        }
    }

    public boolean isMapped(int x, int y) {
        return sections[x][y].visited;
    }

    /**
     * The floor height at a world position, interpolated between the four corners of its tile.
     * Positions outside the map are clamped to the nearest tile.
     */
    public float getFloorHeight(float worldX, float worldZ) {
        int x = Math.max(0, Math.min(width - 1, (int) Math.floor(worldX / TILE_SIZE)));
        int y = Math.max(0, Math.min(height - 1, (int) Math.floor(worldZ / TILE_SIZE)));
        float u = Math.max(0.0f, Math.min(1.0f, worldX / TILE_SIZE - x));
        float v = Math.max(0.0f, Math.min(1.0f, worldZ / TILE_SIZE - y));
        DungeonSection s = sections[x][y];
        float north = s.floorHeightNW + (s.floorHeightNE - s.floorHeightNW) * u;
        float south = s.floorHeightSW + (s.floorHeightSE - s.floorHeightSW) * u;
        return north + (south - north) * v;
    }

    /**
     * The world x of the centre of tile column x.
     */
    public float getMapX(int x) {
        return x * TILE_SIZE + TILE_SIZE / 2.0f;
    }

    /**
     * The world z of the centre of tile row y.
     */
    public float getMapY(int y) {
        return y * TILE_SIZE + TILE_SIZE / 2.0f;
    }

    public DungeonSection getDungeonSection(int x, int y) {
        return sections[x][y];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getEntranceX() {
        return entranceX;
    }

    public int getEntranceY() {
        return entranceY;
    }

    /**
     * The side of the entrance tile that holds the stairs up.
     */
    public Direction getEntranceDirection() {
        return entranceDirection;
    }

    public int getExitX() {
        return exitX;
    }

    public int getExitY() {
        return exitY;
    }

    /**
     * The side of the exit tile that holds the stairs down.
     */
    public Direction getExitDirection() {
        return exitDirection;
    }

    /**
     * Whether a step from (x, y) in dir goes up the stairs.
     */
    public boolean isEntrance(int x, int y, Direction dir) {
        return x == entranceX && y == entranceY && dir == entranceDirection;
    }

    /**
     * Whether a step from (x, y) in dir goes down the stairs.
     */
    public boolean isExit(int x, int y, Direction dir) {
        return x == exitX && y == exitY && dir == exitDirection;
    }

    /**
     * The free floor tiles, in a new random order on every call. Stairs, doors and the tiles the
     * fixed levels keep for their own creatures, chests and speeches are left out.
     */
    public List<Point> getRandomLocations() {
        List<Point> locations = new ArrayList<>(randomLocations);
        Collections.shuffle(locations, StaticRandom.getRandom());
        return locations;
    }

    /**
     * Doors across north-south passages, in an order fixed by the level seed.
     */
    public List<Point> getDoorLocationsNS() {
        return new ArrayList<>(doorLocationsNS);
    }

    /**
     * Doors across east-west passages, in an order fixed by the level seed.
     */
    public List<Point> getDoorLocationsEW() {
        return new ArrayList<>(doorLocationsEW);
    }

    /**
     * Tiles whose north-west corner is inside an open room, on every other row and column.
     */
    public List<Point> getColumnLocations() {
        return new ArrayList<>(columnLocations);
    }

    /**
     * The column locations in an order shuffled once by the level seed.
     */
    public List<Point> getRandomColumnLocations() {
        return new ArrayList<>(randomColumnLocations);
    }

    /**
     * Rebuilds the floor, ceiling and walls of every floor tile within radius tiles of (x, y),
     * grouped by texture. All faces are counter-clockwise as seen from inside their tile.
     */
    public void buildVertexBuffers(int x, int y, int radius) {
        int side = 2 * radius + 1;
        for (Batch batch : batches.values()) {
            batch.reset(6 * side * side);
        }
        for (int tx = Math.max(0, x - radius); tx <= Math.min(width - 1, x + radius); tx++) {
            for (int ty = Math.max(0, y - radius); ty <= Math.min(height - 1, y + radius); ty++) {
                DungeonSection s = sections[tx][ty];
                if (s.floor == 0) {
                    continue;
                }
                float x0 = tx * TILE_SIZE;
                float x1 = x0 + TILE_SIZE;
                float z0 = ty * TILE_SIZE;
                float z1 = z0 + TILE_SIZE;
                addQuad(s.floor, FLOOR_ST, x0, s.floorHeightNW, z0, x0, s.floorHeightSW, z1,
                        x1, s.floorHeightSE, z1, x1, s.floorHeightNE, z0);
                addQuad(s.ceiling, CEILING_ST, x0, s.ceilingHeightNW, z0, x1, s.ceilingHeightNE, z0,
                        x1, s.ceilingHeightSE, z1, x0, s.ceilingHeightSW, z1);
                addQuad(s.northWall, WALL_ST, x0, s.floorHeightNW, z0, x1, s.floorHeightNE, z0,
                        x1, s.ceilingHeightNE, z0, x0, s.ceilingHeightNW, z0);
                addQuad(s.eastWall, WALL_ST, x1, s.floorHeightNE, z0, x1, s.floorHeightSE, z1,
                        x1, s.ceilingHeightSE, z1, x1, s.ceilingHeightNE, z0);
                addQuad(s.southWall, WALL_ST, x1, s.floorHeightSE, z1, x0, s.floorHeightSW, z1,
                        x0, s.ceilingHeightSW, z1, x1, s.ceilingHeightSE, z1);
                addQuad(s.westWall, WALL_ST, x0, s.floorHeightSW, z1, x0, s.floorHeightNW, z0,
                        x0, s.ceilingHeightNW, z0, x0, s.ceilingHeightSW, z1);
            }
        }
        for (Batch batch : batches.values()) {
            batch.finish();
        }
    }

    private void addQuad(int texture, float[] st, float... corners) {
        Batch batch = batches.get(texture);
        if (texture != 0 && batch != null) {
            batch.addQuad(corners, st);
        }
    }

    public FloatBuffer getVertexBuffer(int texture) {
        return batches.get(texture).vertices;
    }

    public FloatBuffer getTextureBuffer(int texture) {
        return batches.get(texture).coordinates;
    }

    public ShortBuffer getIndexBuffer(int texture) {
        return batches.get(texture).indices;
    }

    /**
     * The number of indices to draw for the texture, three per triangle.
     */
    public int getNumberIndices(int texture) {
        return batches.get(texture).indices.limit();
    }

    // Fixed levels, one string per row y and one character per column x:
    // '#' rock, '.' floor, ',' floor kept for the caller's creatures, chests, speeches, merchant
    // and crypt gate, '-' door across a north-south passage, '|' door across an east-west
    // passage, 'U' entrance and 'D' exit.

    private static final String[] START = {
        "##############################", // 0
        "###...,...#####......#########", // 1
        "###..,,,....|........#########", // 2
        "###...,...#####......#########", // 3
        "###.......#####......#########", // 4
        "####.#.########......#########", // 5
        "####-#U###########.###########", // 6
        "####.#############-###########", // 7
        "####.#############.###########", // 8
        "##.....###########.###########", // 9
        "##.....#######.........#######", // 10
        "##.....#######.........#######", // 11
        "##........|............#######", // 12
        "##.....#######.........#######", // 13
        "##.....#######.........#######", // 14
        "##.....###########.###########", // 15
        "####.#############.###########", // 16
        "####.#############-###########", // 17
        "####.#############.###########", // 18
        "####.#############.###########", // 19
        "####.#######.............#####", // 20
        "####.#######.............#####", // 21
        "####.#######..............D###", // 22
        "####....|................#####", // 23
        "############.............#####", // 24
        "############.............#####", // 25
        "##############################", // 26
        "##############################", // 27
        "##############################", // 28
        "##############################"  // 29
    };

    private static final String[] CAVERN_BOSS = {
        "##############################", // 0
        "#########################U####", // 1
        "###....################.....##", // 2
        "###.,..################.....##", // 3
        "###....################...,.##", // 4
        "###....##............|..,,..##", // 5
        "###....|.....,.,...,###.....##", // 6
        "####.####,.,,...,...####.#####", // 7
        "####.####..,.,,...,,####.#####", // 8
        "####-####,,.....,..,####-#####", // 9
        "####.####..,.,..,,..####.#####", // 10
        "##D#.#####.....,##-#####.#####", // 11
        "##....##########......,..#####", // 12
        "##....##########,,.,....,#####", // 13
        "##....#....#####..,......#####", // 14
        "##,...#.,..#########-#########", // 15
        "##,...|....#########.#########", // 16
        "##....#..,.#####..,,.....#####", // 17
        "#######....#####...,..,.,#####", // 18
        "#########.######.,.,.....#####", // 19
        "#########.########.###########", // 20
        "#########.####...,....,.######", // 21
        "#########...|...,......,######", // 22
        "##############,.,.....,.######", // 23
        "##############################", // 24
        "##############################", // 25
        "##############################", // 26
        "##############################", // 27
        "##############################", // 28
        "##############################"  // 29
    };

    private static final String[] TEMPLE_ENTRANCE = {
        "##############################", // 0
        "##############################", // 1
        "##############################", // 2
        "##############################", // 3
        "##############################", // 4
        "############.......###########", // 5
        "#######...##..,,,..##...######", // 6
        "#######...|....,....|...######", // 7
        "#######...##.......##...######", // 8
        "#######...#####-#####..,D#####", // 9
        "#######...###.....###...######", // 10
        "#############.,.,.############", // 11
        "#############.....############", // 12
        "###############-##############", // 13
        "##########...........#########", // 14
        "##########.,.......,.#########", // 15
        "##########...........#########", // 16
        "#####U..|............#########", // 17
        "##########.,..,.,..,.#########", // 18
        "##########...........#########", // 19
        "##########.....,.....#########", // 20
        "##########.....,.....#########", // 21
        "###############-##############", // 22
        "###############,##############", // 23
        "##############################", // 24
        "##############################", // 25
        "##############################", // 26
        "##############################", // 27
        "##############################", // 28
        "##############################"  // 29
    };

    private static final String[] TEMPLE_BOSS = {
        "##############################", // 0
        "##############################", // 1
        "#############..D##############", // 2
        "#############.,,.#############", // 3
        "#############..,.#############", // 4
        "##############-###############", // 5
        "#############....#############", // 6
        "###.,...#####.,,.#####.....###", // 7
        "###....,#######-######,....###", // 8
        "###...,.#....,..,....#...,.###", // 9
        "###.....#............#.....###", // 10
        "###.,...|............|.....###", // 11
        "###...,,#,..,....,..,#,.,..###", // 12
        "###.,...#.....,,.....#....,###", // 13
        "###.....#...,....,...#.....###", // 14
        "###...,.#,...,..,...,#.,..,###", // 15
        "###....,#............#,....###", // 16
        "###,....|............|..,..###", // 17
        "###.....#...,....,...#.....###", // 18
        "###.....#....,..,....#.,...###", // 19
        "###....,#####.##.#####,....###", // 20
        "###.,...#####-##-#####...,.###", // 21
        "############......############", // 22
        "############.,..,.############", // 23
        "############......############", // 24
        "############......############", // 25
        "############,.....############", // 26
        "############......############", // 27
        "##############U##,############", // 28
        "##############################"  // 29
    };

    private static final String[] CRYPT_BOSS = {
        "##############################", // 0
        "##############################", // 1
        "########.,.########.,.D#######", // 2
        "########.,.########.,.########", // 3
        "#########.##########.#########", // 4
        "#########............#########", // 5
        "#########.####################", // 6
        "#########.####,,##############", // 7
        "#########-###,..,#############", // 8
        "#########.##,....,############", // 9
        "#########.##,....,############", // 10
        "#########.###,..,#############", // 11
        "#########.###....#############", // 12
        "########,..##.,..##,.,########", // 13
        "########..,|......|...########", // 14
        "########,..##,..,##.,.########", // 15
        "#############....#############", // 16
        "#############,..,#############", // 17
        "#############....#############", // 18
        "#############,..,#############", // 19
        "#############....#############", // 20
        "#############,..,#############", // 21
        "#############....#############", // 22
        "#############,..,#############", // 23
        "#############.,,.#############", // 24
        "##############...|..,.########", // 25
        "##############U####.,.########", // 26
        "###################...########", // 27
        "##############################", // 28
        "##############################"  // 29
    };
}
