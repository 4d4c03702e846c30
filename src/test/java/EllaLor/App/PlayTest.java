package EllaLor.App;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game and plays it from a text file of input lines (see README): after each line it
 * prints the line and what the screen shows. -Dplay.input names the file, -Dplay.storage the
 * folder that holds the saves between starts. Run on the README's example, it checks that the
 * game reached the main menu, made the character and walked on dungeon level 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    static final String EXAMPLE = "examples/first-steps.txt";

    @Test
    public void play() throws Exception {
        String input = System.getProperty("play.input", EXAMPLE);
        File storage = new File(System.getProperty("play.storage", "target/play-storage"));
        List<String> lines = Files.readAllLines(new File(input).toPath());
        Host host = new Host(storage);
        StringBuilder shown = new StringBuilder();
        try {
            System.out.println("start   | " + host.describe());
            for (String line : lines) {
                String[] word = line.trim().split("\\s+");
                if (word[0].isEmpty() || word[0].startsWith("#")) continue;
                switch (word[0]) {
                    case "tap": host.tap(number(word, 1), number(word, 2)); break;
                    case "down": host.touch(MotionEvent.ACTION_DOWN, number(word, 1), number(word, 2)); break;
                    case "move": host.touch(MotionEvent.ACTION_MOVE, number(word, 1), number(word, 2)); break;
                    case "up": host.touch(MotionEvent.ACTION_UP, number(word, 1), number(word, 2)); break;
                    case "key": host.key(KeyEvent.keyCodeFromString(
                            (word[1].equals("BACK") ? "KEYCODE_" : "KEYCODE_DPAD_") + word[1])); break;
                    case "menu": host.menu((int) number(word, 1)); break;
                    case "wait": host.waitMs((long) number(word, 1)); break;
                    default: throw new IllegalArgumentException("unknown input: " + line);
                }
                String screen = host.describe();
                shown.append(screen).append('\n');
                System.out.println(line.trim() + "\n        | " + screen);
            }
        } finally {
            host.stop();
        }
        if (input.equals(EXAMPLE)) {
            String played = shown.toString();
            assertTrue(played, played.contains("MAIN_MENU/MAIN"));
            assertTrue(played, played.contains("MAIN_MENU/NEW_CHARACTER_2 name \"ELLA\" STR+2 END+0 AGI+1"));
            assertTrue(played, played.contains("Caverns - Level 1 | ELLA at (6,6)"));
            assertTrue(played, played.contains("Caverns - Level 1 | ELLA at (6,4)"));
        }
    }

    private static float number(String[] word, int index) {
        return Float.parseFloat(word[index]);
    }
}
