package EllaLor.App;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android host's part for the game under Robolectric, as a device would: starts
 * AndroidActivity, runs the renderer's surface callbacks and a frame every 20 ms on the GameView's
 * GL thread with the stand-in GL, and delivers touches, keys and menu items the way Android does.
 * It reads the running game back for tests and the play command.
 */
public class Host {

    public static final String[] STATES = {"EXPLORE", "PICKUP", "MERCHANT", "TALK", "INTRO", "LOADING",
        "PAUSED", "LEVELUP", "STARTUP", "MAIN_MENU", "DEAD", "ENDING"};
    public static final String[] MENUS = {"MAIN", "NEW_CHARACTER_1", "NEW_CHARACTER_2", "NEW_GAME_1", "",
        "LOAD", "LOADING_GAME"};

    public final ActivityController<AndroidActivity> controller;
    public final AndroidActivity activity;
    public final GameView view;
    public final GameRenderer renderer;
    private final GL10 gl = StandInGL.create();
    private final AtomicReference<Throwable> failure = new AtomicReference<>();
    private final Set<Message> shownMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    private volatile boolean running = true;
    private volatile Thread glThread;
    private final Thread frames;

    /**
     * Starts the game with its saves in the given folder (external storage, mounted).
     */
    public Host(File storage) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        controller = Robolectric.buildActivity(AndroidActivity.class).setup();
        activity = controller.get();
        view = (GameView) read(activity, "gameView");
        renderer = view.renderer;
        shadowOf(Looper.getMainLooper()).idle();
        gl(() -> {
            glThread = Thread.currentThread();
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        });
        frames = new Thread(() -> {
            while (running && failure.get() == null) {
                try {
                    gl(() -> renderer.onDrawFrame(gl));
                    Thread.sleep(20);
                } catch (Throwable e) {
                    return;
                }
            }
        });
        frames.setDaemon(true);
        frames.start();
    }

    /**
     * Runs the code on the GL thread and waits for it, as every queued game event runs.
     */
    public void gl(Runnable code) {
        if (Thread.currentThread() == glThread) {
            code.run();
            return;
        }
        Throwable earlier = failure.get();
        if (earlier != null) throw new AssertionError("the GL thread has failed", earlier);
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                code.run();
            } catch (Throwable e) {
                failure.compareAndSet(null, e);
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("the GL thread no longer runs queued events");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Throwable now = failure.get();
        if (now != null) throw new AssertionError("the GL thread has failed", now);
    }

    public <T> T onGl(Supplier<T> code) {
        AtomicReference<T> result = new AtomicReference<>();
        gl(() -> result.set(code.get()));
        return result.get();
    }

    /** A renderer field, read on the GL thread. */
    @SuppressWarnings("unchecked")
    public <T> T get(String field) {
        return onGl(() -> (T) read(renderer, field));
    }

    /** Sets a renderer field on the GL thread. */
    public void set(String field, Object value) {
        gl(() -> write(renderer, field, value));
    }

    public int state() {
        return this.<Integer>get("currentGameState");
    }

    public int menuScreen() {
        return this.<Integer>get("menuScreen");
    }

    public Player player() {
        return get("player");
    }

    // Input, delivered as Android delivers it; each returns once the GL thread has handled it.

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Two taps on the same spot, close enough in time to count as a double tap. */
    public void doubleTap(float x, float y) {
        tap(x, y);
        tap(x, y);
    }

    /** Presses and holds the finger still for the given time, then reports a move on the spot; the finger stays down. */
    public void longPress(float x, float y, long ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitMs(ms);
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                x * view.getWidth() / 320.f, y * view.getHeight() / 480.f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        gl(() -> { });
    }

    public void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        gl(() -> { });
    }

    /** Options menu item 1..4. */
    public void menu(int item) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST + item - 1));
        gl(() -> { });
    }

    /** Lets the frames run for the given wall time. */
    public void waitMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        gl(() -> { });
    }

    /** Waits, in frames, until the condition (evaluated on the GL thread) holds; fails after the limit. */
    public void waitUntil(Supplier<Boolean> condition, long limitMs) {
        long end = System.currentTimeMillis() + limitMs;
        while (!onGl(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in " + limitMs + " ms; now " + describe());
            }
            waitMs(20);
        }
    }

    /** Waits, in frames, until the game is in the given state; fails after the limit. */
    public void waitForState(int state, long limitMs) {
        waitUntil(() -> state() == state, limitMs);
    }

    /**
     * Main menu, a new character with the given name (A-Z and spaces; the field is cleared first) and no stat points spent,
     * the intro skipped, and dungeon level 1 built.
     */
    public void newCharacter(String name) {
        menu(1);
        tap(160, 360);
        tap(40, 240);
        type(name);
        tap(290, 460);
        tap(290, 460);
        waitMs(100);
        tap(290, 460);
        waitForLevel();
    }

    /** Types the text (A-Z and spaces) on the name screen's keyboard. */
    public void type(String text) {
        for (char letter : text.toCharArray()) {
            int key = letter == ' ' ? 26 : letter - 'A';
            tap(32 + 32 * (key % 9), 272 + 32 * (key / 9));
        }
    }

    /** Takes the player to a level the way the stairs do, and waits until it is built. */
    public void gotoLevel(int level) {
        gl(() -> {
            write(renderer, "transitionLevel", level);
            write(renderer, "isLevelTransition", true);
            write(renderer, "currentGameState", 5);
        });
        waitForLevel();
    }

    /** Waits until a level transition has finished and the player explores. */
    public void waitForLevel() {
        waitUntil(() -> !(Boolean) read(renderer, "isLevelTransition") && read(renderer, "dungeonMap") != null
                && (Integer) read(renderer, "currentGameState") == 0, 30000);
    }

    /** Puts the player on a tile, facing the given way, as generateDungeonLevel places him. */
    public void place(int x, int y, Direction facing) {
        gl(() -> {
            Player player = (Player) read(renderer, "player");
            DungeonMap map = (DungeonMap) read(renderer, "dungeonMap");
            player.setPosition(x, y);
            player.setFacingDirection(facing);
            map.mapSection(x, y);
            write(renderer, "xpos", x * 7.0f + 3.5f);
            write(renderer, "zpos", y * 7.0f + 3.5f);
            write(renderer, "heading", facing.getAngle());
            write(renderer, "yrot", facing.getAngle());
            write(renderer, "dyrot", 0.0f);
            map.buildVertexBuffers(x, y, 3);
        });
    }

    /** Removes every creature from the level. */
    public void clearCreatures() {
        gl(() -> ((List<?>) read(renderer, "creatures")).clear());
    }

    /** A level-1 giant rat on the tile, made by the game's own createCreatureAt and added to the level's creatures. */
    @SuppressWarnings("unchecked")
    public Creature addRat(int x, int y) {
        return onGl(() -> {
            try {
                Method create = GameRenderer.class.getDeclaredMethod("createCreatureAt", int.class, int.class, int.class, int.class);
                create.setAccessible(true);
                Creature rat = (Creature) create.invoke(renderer, Creature.CREATURE_GIANT_RAT, 1, x, y);
                ((List<Creature>) read(renderer, "creatures")).add(rat);
                return rat;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Lays the item as a chest on the tile, as createItemAt does, and returns it. */
    @SuppressWarnings("unchecked")
    public Item putOnFloor(Item item, int x, int y) {
        gl(() -> {
            DungeonMap map = (DungeonMap) read(renderer, "dungeonMap");
            item.setPosition(x, y);
            item.setMapPosition(map.getMapX(x), map.getMapY(y));
            item.setIsChest(true);
            ((List<Item>) read(renderer, "items")).add(item);
        });
        return item;
    }

    public void stop() {
        running = false;
        try {
            frames.join(5000);
        } catch (InterruptedException e) {
            // The frame thread is a daemon.
        }
        controller.pause().stop().destroy();
    }

    /** One line of what the screen would show, read from the running game. */
    public String describe() {
        return onGl(() -> {
            StringBuilder line = new StringBuilder();
            int state = (Integer) read(renderer, "currentGameState");
            line.append(STATES[state]);
            if (state == 9) {
                int menu = (Integer) read(renderer, "menuScreen");
                line.append('/').append(MENUS[menu]);
                if (menu == 1 || menu == 2) line.append(" name \"").append(read(renderer, "menuPlayerName")).append('"');
                if (menu == 2) line.append(" STR+").append(read(renderer, "menuStrengthIncrease"))
                        .append(" END+").append(read(renderer, "menuEnduranceIncrease"))
                        .append(" AGI+").append(read(renderer, "menuAgilityIncrease"))
                        .append(" MAG+").append(read(renderer, "menuMagicIncrease"))
                        .append(" points ").append(read(renderer, "menuStatPoints"));
                return line.toString();
            }
            Player player = (Player) read(renderer, "player");
            if (read(renderer, "dungeonMap") != null && state != 4 && state != 8) {
                line.append(" | ").append(read(renderer, "levelText"));
                line.append(" | ").append(player.getName()).append(" at (").append(player.getX()).append(',')
                        .append(player.getY()).append(") facing ").append(player.getFacingDirection());
                line.append(" | HP ").append(player.getCurrentHitpoints()).append('/').append(player.getHitpoints())
                        .append(" MP ").append(player.getCurrentMana()).append('/').append(player.getMana())
                        .append(" $").append(player.getGold())
                        .append(" XP ").append(player.getExperience()).append('/').append(player.getNextLevel())
                        .append(" L").append(player.getLevel());
                Creature creature = (Creature) read(renderer, "selectedCreature");
                Merchant merchant = (Merchant) read(renderer, "selectedMerchant");
                Item item = (Item) read(renderer, "selectedItem");
                if (creature != null) line.append(" | target ").append(creature.getName()).append(' ')
                        .append(creature.getCurrentHitpoints()).append('/').append(creature.getHitpoints());
                if (merchant != null) line.append(" | merchant ").append(merchant.getName());
                if (item != null) line.append(" | item ").append(item.getName());
                if (state == 3) line.append(" | says \"")
                        .append(((Dialog) read(renderer, "dialog")).getCurrentStatement().replace('\n', ' ')).append('"');
                if ((Boolean) read(renderer, "isShowInventory")) line.append(" | inventory open");
                if ((Boolean) read(renderer, "isShowShop")) line.append(" | shop open");
                if ((Boolean) read(renderer, "isShowFullMap")) line.append(" | full map open");
                for (Message message : ((Messages) read(renderer, "messages")).getMessages()) {
                    if (shownMessages.add(message)) line.append(" | message \"").append(message.getText()).append('"');
                }
            }
            return line.toString();
        });
    }

    static Object read(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void write(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
