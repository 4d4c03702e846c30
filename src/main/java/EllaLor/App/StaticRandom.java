package EllaLor.App;

import java.util.Random;

/**
 * Hands out the one Random that the whole game draws from. GameRenderer reseeds it for each
 * dungeon level, so the map, creatures and items of a level come out the same on every visit.
 */
public class StaticRandom {

    private static final Random rand = new Random();

    /**
     * Returns the shared instance; it is never replaced.
     */
    public static Random getRandom() {
        return rand;
    }
}
