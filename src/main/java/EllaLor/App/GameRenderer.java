package EllaLor.App;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.graphics.Point;
import java.util.Iterator;
import android.graphics.BitmapFactory;
import java.lang.reflect.Field;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLU;
import javax.microedition.khronos.egl.EGLConfig;
import android.os.Environment;
import android.util.Log;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.File;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;


/**
 * GLSurfaceView calls a Renderer on its own GL thread, so any field here that the UI thread also
 * writes is shared between two threads.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	
	private Dialog dialog;
	private FloatBuffer fogColorBuffer;
	/**
	 * A GL10 handle is only usable on the thread that owns the GL context, so calls through it
	 * belong on the render thread.
	 */
	GL10 gl0;
	
	private float red = 0.0f, green = 0.0f, blue = 0.0f;
	
		// Image indices
	private int IMAGE_DUNGEON_MAP = 0;
	/**
	 * Every index except the dungeon map starts at -1, which is never a valid list position, so it
	 * marks an image that has no slot yet.
	 */
	private int IMAGE_TITLE = -1;
	private int IMAGE_CODE_ZOMBIE = -1;
	private int IMAGE_CREATURE_CAVE_SPIDER = -1;
	private int IMAGE_CREATURE_FUNGAL_BALL = -1;
	private int IMAGE_CREATURE_GIANT_RAT = -1;
	private int IMAGE_CREATURE_GOBLIN = -1;
	private int IMAGE_CREATURE_HOBGOBLIN = -1;
	private int IMAGE_CREATURE_LICH = -1;
	private int IMAGE_CREATURE_MUSHROOM_MAN = -1;
	private int IMAGE_CREATURE_ORC = -1;
	private int IMAGE_CREATURE_SKELETON = -1;
	private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
	private int IMAGE_CREATURE_WORG = -1;
	private int IMAGE_CREATURE_WRAITH = -1;
	private int IMAGE_CREATURE_ZOMBIE = -1;
	private int IMAGE_CREATURE_ZOMBIE_SORCERESS = -1;
	private int IMAGE_CREATURE_DREAD_KNIGHT = -1;
	private int IMAGE_MERCHANT_ZEBO = -1;
	private int IMAGE_ARROW_UP = -1;
	private int IMAGE_ARROW_DOWN = -1;
	private int IMAGE_ARROW_LEFT = -1;
	private int IMAGE_ARROW_RIGHT = -1;
	private int IMAGE_ARROW_TURN_LEFT = -1;
	private int IMAGE_ARROW_TURN_RIGHT = -1;
	private int IMAGE_CYCLE_UP = -1;
	private int IMAGE_EXP_BAR = -1;
	private int IMAGE_TARGET = -1;
	private int IMAGE_TARGET_FRIENDLY = -1;
	private int IMAGE_TARGET_ITEM = -1;
	private int IMAGE_SHADOW = -1;
	private int IMAGE_DAMAGED = -1;
	private int IMAGE_CHAT_BOX = -1;
	private int IMAGE_ATTACK_BUTTON_1 = -1;
	private int IMAGE_ATTACK_BUTTON_2 = -1;
	private int IMAGE_BUTTON_TAKE = -1;
	private int IMAGE_BUTTON_LEAVE = -1;
	private int IMAGE_BUTTON_USE = -1;
	private int IMAGE_BUTTON_DROP = -1;
	private int IMAGE_BUTTON_BUY = -1;
	private int IMAGE_BUTTON_SELL = -1;
	private int IMAGE_BUTTON_SHOP = -1;
	private int IMAGE_BUTTON_OK = -1;
	private int IMAGE_BUTTON_GROUP_SORT = -1;
	private int IMAGE_SLOT = -1;
	private int IMAGE_QUICKSLOT = -1;
	private int IMAGE_PORTRAIT = -1;
	private int IMAGE_INTERFACE_FRAME = -1;
	private int IMAGE_HEALTH_MANA = -1;
	private int IMAGE_SLOT_HEAD = -1;
	private int IMAGE_SLOT_CHEST = -1;
	private int IMAGE_SLOT_NECK = -1;
	private int IMAGE_SLOT_MAIN_HAND = -1;
	private int IMAGE_SLOT_OFF_HAND = -1;
	private int IMAGE_SLOT_RING = -1;
	private int IMAGE_SKILL_EMPTY = -1;
	private int IMAGE_SKILL_AXE = -1;
	private int IMAGE_SKILL_BERSERK = -1;
	private int IMAGE_SKILL_BLAST = -1;
	private int IMAGE_SKILL_BLIZZARD = -1;
	private int IMAGE_SKILL_BOW = -1;
	private int IMAGE_SKILL_CHARGE = -1;
	private int IMAGE_SKILL_CIRCLE_OF_FIRE = -1;
	private int IMAGE_SKILL_CLOTH = -1;
	private int IMAGE_SKILL_ELECTROCUTE = -1;
	private int IMAGE_SKILL_FIRE_ARROW = -1;
	private int IMAGE_SKILL_FIREBALL = -1;
	private int IMAGE_SKILL_FROST = -1;
	private int IMAGE_SKILL_FROZEN_ARMOR = -1;
	private int IMAGE_SKILL_GROWTH = -1;
	private int IMAGE_SKILL_HEALTH_REGEN = -1;
	private int IMAGE_SKILL_HEALTH = -1;
	private int IMAGE_SKILL_HOLY_STRIKE = -1;
	private int IMAGE_SKILL_ICE_BOLT = -1;
	private int IMAGE_SKILL_LAY_HANDS = -1;
	private int IMAGE_SKILL_LEATHER = -1;
	private int IMAGE_SKILL_LIGHTNING_ARC = -1;
	private int IMAGE_SKILL_MANA_REGEN = -1;
	private int IMAGE_SKILL_MANA = -1;
	private int IMAGE_SKILL_MEND_WOUNDS = -1;
	private int IMAGE_SKILL_MIRACLE = -1;
	private int IMAGE_SKILL_MULTI_SHOT = -1;
	private int IMAGE_SKILL_OVERLOAD = -1;
	private int IMAGE_SKILL_PLATE = -1;
	private int IMAGE_SKILL_SCALE = -1;
	private int IMAGE_SKILL_SHIELD_WALL = -1;
	private int IMAGE_SKILL_STAFF = -1;
	private int IMAGE_SKILL_SWORD = -1;
	private int IMAGE_LEVELUP = -1;
	private int IMAGE_PLUS = -1;
	private int IMAGE_MINUS = -1;
	private int IMAGE_STATUS_BLIND = -1;
	private int IMAGE_STATUS_INFECTED = -1;
	private int IMAGE_STATUS_PARALYZED = -1;
	private int IMAGE_STATUS_POSSESSED = -1;
	private int IMAGE_STATUS_SLOW = -1;
	private int IMAGE_STATUS_STUNNED = -1;
	private int IMAGE_ITEM_ARMOR_LEATHER = -1;
	private int IMAGE_ITEM_ARMOR_PLATE = -1;
	private int IMAGE_ITEM_ARMOR_ROBE = -1;
	private int IMAGE_ITEM_ARMOR_SCALE = -1;
	private int IMAGE_ITEM_AXE_BATTLE = -1;
	private int IMAGE_ITEM_AXE_CRESCENT = -1;
	private int IMAGE_ITEM_AXE_HAND = -1;
	private int IMAGE_ITEM_BOW_LONG = -1;
	private int IMAGE_ITEM_BOW_SHORT = -1;
	private int IMAGE_ITEM_HELMET_BARBUTE = -1;
	private int IMAGE_ITEM_HELMET_CROWN = -1;
	private int IMAGE_ITEM_HELMET_LEATHER = -1;
	private int IMAGE_ITEM_HELMET_SKULLCAP = -1;
	private int IMAGE_ITEM_AMULET = -1;
	private int IMAGE_ITEM_RING = -1;
	private int IMAGE_ITEM_POTION_BLUE = -1;
	private int IMAGE_ITEM_POTION_RED = -1;
	private int IMAGE_ITEM_SHIELD_EDGED = -1;
	private int IMAGE_ITEM_SHIELD_ROUND = -1;
	private int IMAGE_ITEM_STAFF_MAGE = -1;
	private int IMAGE_ITEM_STAFF_WOOD = -1;
	private int IMAGE_ITEM_SWORD_GREAT = -1;
	private int IMAGE_ITEM_SWORD_LONG = -1;
	private int IMAGE_ITEM_SWORD_SHORT = -1;
	private int IMAGE_PROP_CHEST_SILVER = -1;
	private int IMAGE_PROP_CHEST_GOLD = -1;
	private int IMAGE_PROP_COLUMN = -1;
	private int IMAGE_PROP_CANDLE2 = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_LEFT = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_RIGHT = -1;
	private int IMAGE_FONT = -1;
	private int IMAGE_HIT = -1;
	private int IMAGE_ATTACKED_PUNCH = -1;
	private int IMAGE_ATTACKED_SLASH = -1;
	private int IMAGE_ATTACKED_BITE = -1;
	private int IMAGE_ATTACKED_ICE = -1;
	private int IMAGE_ATTACKED_FIRE = -1;
	private int IMAGE_ATTACKED_LIGHTNING = -1;
	private int IMAGE_ATTACKED_SHADOW = -1;
	private int IMAGE_ATTACKED_DEATH = -1;
	private int IMAGE_ATTACKED_MAGIC = -1;
	private int IMAGE_SELF_MAGIC = -1;
	private int IMAGE_EFFECT_CIRCLE = -1;
	private int IMAGE_COMPASS = -1;
	private int IMAGE_STORY_1 = -1;
	private int IMAGE_STORY_2 = -1;
	private int IMAGE_STORY_3 = -1;
	private int IMAGE_STORY_4 = -1;
	private int IMAGE_STORY_5 = -1;
	/**
	 * currentGameState and menuScreen also start at 0, which is GAME_STATE_EXPLORE and
	 * MENU_SCREEN_MAIN. Each state value must stay distinct because one int field holds the
	 * current state.
	 */
	private int GAME_STATE_PICKUP = 1;
	private int GAME_STATE_MERCHANT = 2;
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_INTRO = 4;
	private int GAME_STATE_LOADING = 5;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_MAIN_MENU = 9;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
	private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
	private int MENU_SCREEN_NEW_GAME_1 = 3;
	private int MENU_SCREEN_LOAD = 5;
	private int MENU_SCREEN_LOADING_GAME = 6;
	
	// Shop constants
	private int SHOP_NONE = 0;
	/**
	 * shopSelectionType is an int field with no initializer, so it starts at 0, which is
	 * SHOP_NONE.
	 */
	private int SHOP_BUY = 1;
	private int SHOP_SELL = 2;
	
	// Game data
	private int DUNGEON_LEVELS = 14;
	
	// Player creation data
	private boolean isNewPlayer = false;
	
	private Random rand = StaticRandom.getRandom();
		
	// Game data
	GlobalData globalData = new GlobalData();
	LevelData levelData = new LevelData();
	PlayerData playerData = new PlayerData();
	
	// Menu data
	private String menuPlayerName = "";
	private int menuStrengthIncrease = 0;
	private int menuEnduranceIncrease = 0;
	private int menuAgilityIncrease = 0;
	private int menuMagicIncrease = 0;
	/**
	 * The creation menu starts with 30 unspent points and every increase counter at 0.
	 */
	private int menuStatPoints = 30;

    private Context context;
    private float screenWidth = 0.0f;
    private float screenHeight = 0.0f;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private List<Integer> dungeonSeeds = new ArrayList<Integer>();
    /**
     * The state and menu codes are compared with ==, so each state must keep a value distinct from
     * the others.
     */
    private int GAME_STATE_EXPLORE = 0;
    private int GAME_STATE_PAUSED = 6;
    private int GAME_STATE_STARTUP = 8;
    private int MENU_SCREEN_MAIN = 0;

    private boolean isTexturesLoaded = false;
    private String levelText = "";

    private DungeonMap dungeonMap;

    private Player player;
    private Creature selectedCreature = null;
    private Merchant selectedMerchant = null;
    private Item selectedItem = null;
    private Item selectedInventoryItem = null;
    private Item pickedInventoryItem = null;
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();

    private List<String> stories = new ArrayList<String>();

    private List<String> playerListing = new ArrayList<String>();
    private List<String> gameListing = new ArrayList<String>();
    private List<String> endingText = new ArrayList<String>();

    private Messages messages = new Messages();

    private String[] skillNames = new String[Player.SKILL_SIZE];
    private String[] skillDescriptions = new String[Player.SKILL_SIZE];

    private ParticleHit particleHit = new ParticleHit();
    private SpellEffect spellEffect = new SpellEffect();
    private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
    private ParticleAttacked particleAttacked = new ParticleAttacked();

    // Conversion factors between degrees and radians
    private final float piover180 = 0.017453292f;
    /**
     * Both are 180/pi and pi/180, e.g. 90 degrees * 0.017453292 = 1.5708 radians and back *
     * 57.295776 = 90.
     */
    private final float RAD_TO_DEG = 57.295776f;
    private final float DEG_TO_RAD = 0.017453292f;

    private Vertex directionVector = new Vertex();
    private float heading = 0.5f;
    private float xpos = 3.5f;
    private float zpos = 3.5f;
    private float ypos = 0.0f;
    private float yrot = 0.0f;
    private float dxpos = 0.0f;
    private float dzpos = 0.0f;
    private float dyrot = 0.0f;
    private float mdxpos = 0.0f;
    private float mdzpos = 0.0f;
    private float lookupdown = 10.0f;
    private float oldX = 0.0f;
    private float oldY = 0.0f;
    private float targetScale = 3.0f;
    private float targetScaleChange = 0.05f;

    private float inventoryOffsetVelocity = 0.0f;
    private float inventoryOffset = 0.0f;
    private float shopOffsetVelocity = 0.0f;
    private float shopOffset = 0.0f;
    private float pickedItemX = 0.0f;
    private float pickedItemY = 0.0f;
    private float scrollOffsetY = 0.0f;

    private long previousTime = 0;
    private long deadStartTime = 0;
    private long endingStartTime = 0;
    private long timeStep = 20;
    private long steps = 0;
    private long touchDownTime = 0;
    private long lastTapTime = 0;
    private long introStartTime = 0;
    private long gameStartTime = 0;
    private float lastTapX = 0.0f;
    private float lastTapY = 0.0f;

    /**
     * The game begins in the startup state; pausedGameState starts as PAUSED until a real pause
     * records the state to return to.
     */
    private int currentGameState = GAME_STATE_STARTUP;
    private int pausedGameState = GAME_STATE_PAUSED;
    private int continueGameState = GAME_STATE_EXPLORE;
    private int menuScreen = MENU_SCREEN_MAIN;
    private int currentDungeonLevel = 0;
    private int startLevel = 1;
    private int maxDungeonLevel = 0;
    private int transitionLevel = 0;
    private int shopSelectionType = SHOP_NONE;
    private int levelUpPage = 1;
    private int levelUpIndex = 0;
    /**
     * -1 lies outside every valid index and stands for no entry picked; reset returns it to -1.
     */
    private int levelUpSelected = Player.SKILL_NONE;
    private int strengthIncrease = 0;
    private int enduranceIncrease = 0;
    private int agilityIncrease = 0;
    private int magicIncrease = 0;
    private int selectedListIndex = 0;

    private boolean speechZeboStart = true;
    private boolean speechCavernScoutAlert = true;
    private boolean speechCavernGrimloc = true;
    private boolean speechCavernCaveinInfo = true;
    private boolean speechZeboCavern = true;
    private boolean speechTempleEntranceInfo = true;
    private boolean speechTempleMarius = true;
    private boolean speechZeboTemple = true;
    private boolean speechCryptArchelaus = true;

    private boolean isGrimlocDead = false;
    private boolean isGatekeeperDead = false;
    private boolean isHereticDead = false;
    private boolean isMariusGaenDead = false;
    private boolean isEvangelinDead = false;
    private boolean isArchelausDead = false;

    private boolean isRendering = true;
    private boolean isTouchDown = false;
    private boolean isShowFullMap = false;
    private boolean isShowInventory = false;
    private boolean isShowShop = false;
    private boolean isLevelTransition = false;
    private boolean isLoadingScreen = false;
    private boolean isRenderingIntro = false;
    private boolean isRenderingEnding = false;
    private boolean isStartIntro = false;
    private boolean isStartLoading = false;
    private boolean isRenderingStartup = false;
    private boolean isRenderingLoadingScreen = false;
    private boolean isMusicPlaying = true;
    private final float TOUCH_SCALE = 0.8f;

    DungeonSounds sounds = null;
    MediaPlayer mediaPlayer = null;
    MediaPlayer merchantPlayer = null;

    private boolean IS_DEMO_BUILD = false;
    private int MAX_DEMO_LEVEL = 5;

    private int fogFilter = 0;
    /**
     * fogFilter indexes this array, so it must stay in 0..2; the default 0 picks GL_EXP.
     */
    private int[] fogMode = {GL10.GL_EXP, GL10.GL_EXP2, GL10.GL_LINEAR};
    /**
     * Opaque black in RGBA order.
     */
    private float[] fogColor = {0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Eight floats are four (u,v) pairs, the same size as blitTextureBuffer.
     */
    float[] fontCoords = new float[8];

    /**
     * Each array is four (u,v) corner pairs, so any of them fills the 8-float texture buffer
     * exactly; they differ only in the order the corners are listed.
     */
    float[] hFlip = {1.0f,0.0f, 1.0f,1.0f, 0.0f,1.0f, 0.0f,0.0f};
    float[] vFlip = {0.0f,1.0f, 0.0f,0.0f, 1.0f,0.0f, 1.0f,1.0f};
    float[] leftRotate = {1.0f,0.0f, 0.0f,0.0f, 0.0f,1.0f, 1.0f,1.0f};
    float[] rightRotate = {0.0f,1.0f, 1.0f,1.0f, 1.0f,0.0f, 0.0f,0.0f};
    float[] compassCoords = {0.0f,0.0f, 0.0f,0.0f, 0.0f,0.0f, 0.0f,0.0f};

    FloatBuffer blitVertexBuffer;
    FloatBuffer blitTextureBuffer;
    ShortBuffer blitIndexBuffer;

    public GameRenderer(Context ctx, float width, float height) {
        context = ctx;
        screenWidth = width;
        screenHeight = height;

        // Allocate space for the rectangle blit vertex buffer
        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(2*4*6); // short: 2 bytes - float: 4 bytes
        // Direct buffers handed to GL are read in the platform's byte order, so native order is
        // required here and below. This one holds 48 bytes, i.e. 12 floats.
        vertexBuffer.order(ByteOrder.nativeOrder());
        blitVertexBuffer = vertexBuffer.asFloatBuffer();

        // Allocate space for the rectangle blit texture buffer
        ByteBuffer textureBuffer = ByteBuffer.allocateDirect(4*2*4); // short: 2 bytes - float: 4 bytes
        // 32 bytes give 8 floats, one (u,v) pair for each of four corners.
        textureBuffer.order(ByteOrder.nativeOrder());
        blitTextureBuffer = textureBuffer.asFloatBuffer();

        // Allocate space for the rectangle blit index buffer
        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(2*1*4); // short: 2 bytes
        // 8 bytes give 4 shorts, one index per corner.
        indexBuffer.order(ByteOrder.nativeOrder());
        blitIndexBuffer = indexBuffer.asShortBuffer();

        player = Player.createPlayer("Alex", 1, 20, 20, 20, 20);
        player.setPosition(0, 0);

        // The order matters: later code reads stories by position, e.g. index 24 is story_25.
        stories.add(context.getString(R.string.story_1));
        stories.add(context.getString(R.string.story_2));
        stories.add(context.getString(R.string.story_3));
        stories.add(context.getString(R.string.story_4));
        stories.add(context.getString(R.string.story_5));
        stories.add(context.getString(R.string.story_6));
        stories.add(context.getString(R.string.story_7));
        stories.add(context.getString(R.string.story_8));
        stories.add(context.getString(R.string.story_9));
        stories.add(context.getString(R.string.story_10));
        stories.add(context.getString(R.string.story_11));
        stories.add(context.getString(R.string.story_12));
        stories.add(context.getString(R.string.story_13));
        stories.add(context.getString(R.string.story_14));
        stories.add(context.getString(R.string.story_15));
        stories.add(context.getString(R.string.story_16));
        stories.add(context.getString(R.string.story_17));
        stories.add(context.getString(R.string.story_18));
        stories.add(context.getString(R.string.story_19));
        stories.add(context.getString(R.string.story_20));
        stories.add(context.getString(R.string.story_21));
        stories.add(context.getString(R.string.story_22));
        stories.add(context.getString(R.string.story_23));
        stories.add(context.getString(R.string.story_24));
        stories.add(context.getString(R.string.story_25));
        stories.add(context.getString(R.string.story_26));
        stories.add(context.getString(R.string.story_27));

        // The ending text is the last three stories split into lines, with a blank line between
        // each block, followed by the credit lines.
        String[] lines = stories.get(24).split("\\n");
        for(String line : lines)
            endingText.add(line);

        lines = stories.get(25).split("\\n");
        endingText.add("");
        for(String line : lines)
            endingText.add(line);

        lines = stories.get(26).split("\\n");
        endingText.add("");
        for(String line : lines)
            endingText.add(line);

        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add("Programmer");
        endingText.add("Alex Carter");
        endingText.add("");
        endingText.add("Designer");
        endingText.add("Sam Porter");
        endingText.add("");
        endingText.add("Artist");
        endingText.add("Robin Hale");
        endingText.add("");
        endingText.add("Musician");
        endingText.add("Dana Reed");

        // Each skill's name and description share an index; all 32 slots, 0 to 31, are filled,
        // matching the array size.
        skillNames[0] = context.getString(R.string.skill_staff);
        skillDescriptions[0] = context.getString(R.string.skill_staff_info);

        skillNames[1] = context.getString(R.string.skill_sword);
        skillDescriptions[1] = context.getString(R.string.skill_sword_info);

        skillNames[2] = context.getString(R.string.skill_axe);
        skillDescriptions[2] = context.getString(R.string.skill_axe_info);

        skillNames[3] = context.getString(R.string.skill_bow);
        skillDescriptions[3] = context.getString(R.string.skill_bow_info);

        skillNames[4] = context.getString(R.string.skill_cloth);
        skillDescriptions[4] = context.getString(R.string.skill_cloth_info);

        skillNames[5] = context.getString(R.string.skill_leather);
        skillDescriptions[5] = context.getString(R.string.skill_leather_info);

        skillNames[6] = context.getString(R.string.skill_scale);
        skillDescriptions[6] = context.getString(R.string.skill_scale_info);

        skillNames[7] = context.getString(R.string.skill_plate);
        skillDescriptions[7] = context.getString(R.string.skill_plate_info);

        skillNames[8] = context.getString(R.string.skill_berserk);
        skillDescriptions[8] = context.getString(R.string.skill_berserk_info);

        skillNames[9] = context.getString(R.string.skill_holy_strike);
        skillDescriptions[9] = context.getString(R.string.skill_holy_strike_info);

        skillNames[10] = context.getString(R.string.skill_multi_shot);
        skillDescriptions[10] = context.getString(R.string.skill_multi_shot_info);

        skillNames[11] = context.getString(R.string.skill_shield_wall);
        skillDescriptions[11] = context.getString(R.string.skill_shield_wall_info);

        skillNames[12] = context.getString(R.string.skill_health_potion);
        skillDescriptions[12] = context.getString(R.string.skill_health_potion_info);

        skillNames[13] = context.getString(R.string.skill_mana_potion);
        skillDescriptions[13] = context.getString(R.string.skill_mana_potion_info);

        skillNames[14] = context.getString(R.string.skill_health_regen);
        skillDescriptions[14] = context.getString(R.string.skill_health_regen_info);

        skillNames[15] = context.getString(R.string.skill_mana_regen);
        skillDescriptions[15] = context.getString(R.string.skill_mana_regen_info);

        skillNames[16] = context.getString(R.string.skill_lay_hands);
        skillDescriptions[16] = context.getString(R.string.skill_lay_hands_info);

        skillNames[17] = context.getString(R.string.skill_mend_wounds);
        skillDescriptions[17] = context.getString(R.string.skill_mend_wounds_info);

        skillNames[18] = context.getString(R.string.skill_growth);
        skillDescriptions[18] = context.getString(R.string.skill_growth_info);

        skillNames[19] = context.getString(R.string.skill_miracle);
        skillDescriptions[19] = context.getString(R.string.skill_miracle_info);

        skillNames[20] = context.getString(R.string.skill_fire_arrow);
        skillDescriptions[20] = context.getString(R.string.skill_fire_arrow_info);

        skillNames[21] = context.getString(R.string.skill_fireball);
        skillDescriptions[21] = context.getString(R.string.skill_fireball_info);

        skillNames[22] = context.getString(R.string.skill_circle_of_flame);
        skillDescriptions[22] = context.getString(R.string.skill_circle_of_flame_info);

        skillNames[23] = context.getString(R.string.skill_blast);
        skillDescriptions[23] = context.getString(R.string.skill_blast_info);

        skillNames[24] = context.getString(R.string.skill_ice_bolt);
        skillDescriptions[24] = context.getString(R.string.skill_ice_bolt_info);

        skillNames[25] = context.getString(R.string.skill_blizzard);
        skillDescriptions[25] = context.getString(R.string.skill_blizzard_info);

        skillNames[26] = context.getString(R.string.skill_frozen_armor);
        skillDescriptions[26] = context.getString(R.string.skill_frozen_armor_info);

        skillNames[27] = context.getString(R.string.skill_frost);
        skillDescriptions[27] = context.getString(R.string.skill_frost_info);

        skillNames[28] = context.getString(R.string.skill_lightning_arc);
        skillDescriptions[28] = context.getString(R.string.skill_lightning_arc_info);

        skillNames[29] = context.getString(R.string.skill_electrocute);
        skillDescriptions[29] = context.getString(R.string.skill_electrocute_info);

        skillNames[30] = context.getString(R.string.skill_charge);
        skillDescriptions[30] = context.getString(R.string.skill_charge_info);

        skillNames[31] = context.getString(R.string.skill_overload);
        skillDescriptions[31] = context.getString(R.string.skill_overload_info);

        // The sound set is created once here; resetGlobalVariables does not replace it.
        sounds = new DungeonSounds();
    }

    // This method is used to set the dimensions of the GLSurfaceView when the view changes.
    public void adjustDimensions(float width, float height) {
        // Only stores the new size; nothing is rebuilt here.
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Returns per-game fields to the same values as their declarations, so a new field added above
     * needs a matching line here. Lists are replaced with new ones rather than cleared, so a list
     * still referenced elsewhere keeps its old contents. The player, game and menu state, music
     * flag, media players, sounds and loaded text are left as they are.
     */
    public void resetGlobalVariables() {

        mapImages = new ArrayList<Integer>();
        propImages = new ArrayList<Integer>();
        doorImages = new ArrayList<Integer>();
        dungeonSeeds = new ArrayList<Integer>();

        isTexturesLoaded = false;
        levelText = "";

        dungeonMap = null;
        selectedCreature = null;
        selectedMerchant = null;
        selectedItem = null;
        selectedInventoryItem = null;
        pickedInventoryItem = null;
        creatures = new ArrayList<Creature>();
        merchants = new ArrayList<Merchant>();
        items = new ArrayList<Item>();
        props = new ArrayList<Prop>();
        columns = new ArrayList<Prop>();
        doors = new ArrayList<Door>();

        playerListing = new ArrayList<String>();
        gameListing = new ArrayList<String>();

        messages = new Messages();

        particleHit = new ParticleHit();
        spellEffect = new SpellEffect();
        spellEffectSelf = new SpellEffectSelf();
        particleAttacked = new ParticleAttacked();

        heading = 0.5f;
        xpos = 3.5f;
        zpos = 3.5f;
        yrot = 0.0f;
        dxpos = 0.0f;
        dzpos = 0.0f;
        dyrot = 0.0f;
        mdxpos = 0.0f;
        mdzpos = 0.0f;
        lookupdown = 10.0f;
        oldX = 0.0f;
        oldY = 0.0f;
        targetScale = 3.0f;
        targetScaleChange = 0.05f;

        inventoryOffsetVelocity = 0.0f;
        inventoryOffset = 0.0f;
        shopOffsetVelocity = 0.0f;
        shopOffset = 0.0f;
        pickedItemX = 0.0f;
        pickedItemY = 0.0f;
        scrollOffsetY = 0.0f;

        previousTime = 0;
        timeStep = 20;
        steps = 0;
        touchDownTime = 0;
        lastTapTime = 0;
        introStartTime = 0;
        gameStartTime = 0;
        lastTapX = 0.0f;
        lastTapY = 0.0f;

        currentDungeonLevel = 0;
        startLevel = 1;
        maxDungeonLevel = 0;
        transitionLevel = 0;
        shopSelectionType = SHOP_NONE;
        levelUpPage = 1;
        levelUpIndex = 0;
        levelUpSelected = Player.SKILL_NONE;
        strengthIncrease = 0;
        enduranceIncrease = 0;
        agilityIncrease = 0;
        magicIncrease = 0;
        selectedListIndex = 0;

        // The speech flags go back to true and the boss flags to false, as at construction.
        speechZeboStart = true;
        speechCavernScoutAlert = true;
        speechCavernGrimloc = true;
        speechCavernCaveinInfo = true;
        speechZeboCavern = true;
        speechTempleEntranceInfo = true;
        speechTempleMarius = true;
        speechZeboTemple = true;
        speechCryptArchelaus = true;

        isGrimlocDead = false;
        isGatekeeperDead = false;
        isHereticDead = false;
        isMariusGaenDead = false;
        isEvangelinDead = false;
        isArchelausDead = false;

        isRendering = true;
        isTouchDown = false;
        isShowFullMap = false;
        isShowInventory = false;
        isShowShop = false;
    }

    public void onGotoMainMenu() {
        // Both players are stopped before mediaPlayer is replaced, so the old track and the
        // merchant track do not keep sounding under the title theme.
        currentGameState = GAME_STATE_MAIN_MENU;
        menuScreen = MENU_SCREEN_MAIN;

        // Stop any possible music playing
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if(merchantPlayer != null) {
            merchantPlayer.pause();
            merchantPlayer.stop();
        }

        // Play the title theme
        mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
        // The title theme loops. It is always created but only started when music is on, so a
        // later onMusic can start it.
        mediaPlayer.setLooping(true);
        if(isMusicPlaying)
            mediaPlayer.start();
    }

    public void onSaveAndQuit() {
        // Saving only happens from the explore state; calls in any other state do nothing.
        if(currentGameState == GAME_STATE_EXPLORE) {
            saveGame();
            currentGameState = GAME_STATE_MAIN_MENU;
            menuScreen = MENU_SCREEN_MAIN;

            // Stop any possible music playing
            if(mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if(merchantPlayer != null) {
                merchantPlayer.pause();
                merchantPlayer.stop();
            }

            // Play the title theme
            mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
            mediaPlayer.setLooping(true);
            if(isMusicPlaying)
                mediaPlayer.start();
        }
    }

    /**
     * The flag flips, but mediaPlayer follows its own playing state rather than the flag.
     * merchantPlayer can only be paused here, never started.
     */
    public void onMusic() {
        if(isMusicPlaying)
            isMusicPlaying = false;
        else
            isMusicPlaying = true;

        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.start();
        }

        if(merchantPlayer != null) {
            if(merchantPlayer.isPlaying())
                merchantPlayer.pause();
        }
    }

    public void onPause() {
        // Without this guard a second pause would overwrite the saved state with PAUSED, and
        // onResume would then stay paused.
        if(currentGameState != GAME_STATE_PAUSED)
            pausedGameState = currentGameState;
        currentGameState = GAME_STATE_PAUSED;
        if(mediaPlayer != null)
            mediaPlayer.pause();
        if(merchantPlayer != null)
            merchantPlayer.pause();
    }

    public void onResume() {
        // previousTime goes back to its initial 0, so no time measured from it spans the pause.
        // Only mediaPlayer is restarted; merchantPlayer stays paused.
        currentGameState = pausedGameState;
        previousTime = 0;
        if(mediaPlayer != null && isMusicPlaying)
            mediaPlayer.start();
    }

    public void backButtonPressed() {
        // In play states back also cancels any shop or pickup.
        if (this.currentGameState == this.GAME_STATE_EXPLORE || this.currentGameState == this.GAME_STATE_PICKUP || this.currentGameState == this.GAME_STATE_MERCHANT) {
            this.onLeaveButton();
            this.cancelShop();
            this.cancelPickup();
        }

        else if (this.currentGameState == this.GAME_STATE_MAIN_MENU) {
            if (this.menuScreen == this.MENU_SCREEN_MAIN) {
                // Back on the top menu ends the whole process, not just the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_CHARACTER_1) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_CHARACTER_2) {
                // The second character screen steps back to the first; the other menu screens
                // return to the main one.
                this.menuScreen = this.MENU_SCREEN_NEW_CHARACTER_1;
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_GAME_1) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
            else if (this.menuScreen == this.MENU_SCREEN_LOAD) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
        }
    }

    public void onTouchMove(float x, float y, float dx, float dy) {

        // State and drag fields change under this renderer's lock.
        synchronized (this) {
            if (this.currentGameState == this.GAME_STATE_LOADING || this.currentGameState == this.GAME_STATE_STARTUP || this.currentGameState == this.GAME_STATE_INTRO || this.currentGameState == this.GAME_STATE_TALK || this.currentGameState == this.GAME_STATE_DEAD || this.currentGameState == this.GAME_STATE_ENDING || this.currentGameState == this.GAME_STATE_PAUSED || this.currentGameState == this.GAME_STATE_LEVELUP) {
                // touch movement is ignored in these states
            }
            else if (this.currentGameState == this.GAME_STATE_MAIN_MENU) {
                if (this.menuScreen == this.MENU_SCREEN_NEW_GAME_1) {
                    // Only drags within the list band, y from 64 to 448, scroll the list.
                    if (y > 16.0f*4 && y < 16.0f*28) {
                        this.scrollOffsetY += dy;
                        if (this.scrollOffsetY > 0) {
                            this.scrollOffsetY = 0;
                        }
                        else if (this.scrollOffsetY < -this.playerListing.size()*32.0f) {
                            this.scrollOffsetY = -this.playerListing.size()*32.0f;
                        }
                    }
                }
                else if (this.menuScreen == this.MENU_SCREEN_LOAD) {
                    if (y > 16.0f*4 && y < 16.0f*28) {
                        this.scrollOffsetY += dy;
                        if (this.scrollOffsetY > 0) {
                            this.scrollOffsetY = 0;
                        }
                        else if (this.scrollOffsetY < -this.gameListing.size()*32.0f) {
                            this.scrollOffsetY = -this.gameListing.size()*32.0f;
                        }
                    }
                }
            }
            else {
                // Drags count for camera or inventory only above 352, and above 272 unless the
                // inventory is shown; pickup and merchant states take no drag at all.
                if ((!(y > 272f) || this.isShowInventory) && !(y > 352.0f) && this.currentGameState != this.GAME_STATE_PICKUP && this.currentGameState != this.GAME_STATE_MERCHANT) {
                    if (y < 352f && this.isShowInventory) {
                        float moveX = this.lastTapX - x;
                        float moveY = this.lastTapY - y;
                        // Straying more than 30 from the last tap point on either axis zeroes
                        // lastTapTime.
                        if (Math.abs(moveX) > 30f || Math.abs(moveY) > 30f) {
                            this.lastTapTime = 0;
                        }
                        if (this.pickedInventoryItem != null) {
                            this.pickedItemX = x;
                            this.pickedItemY = y;
                        }
                        else if (y > 224f && y < 288f) {
                            // Strip velocity is dx*1.6, so dx = 10 gives 16.
                            this.inventoryOffsetVelocity = dx * TOUCH_SCALE * 2.0f;
                        }
                    }
                    else if (y < 352f && this.isShowShop) {
                        float moveX = this.lastTapX - x;
                        float moveY = this.lastTapY - y;
                        if (Math.abs(moveX) > 30f || Math.abs(moveY) > 30f) {
                            this.lastTapTime = 0;
                        }
                        if (this.pickedInventoryItem != null) {
                            this.pickedItemX = x;
                            this.pickedItemY = y;
                        } else if (y > 224f && y < 288f) {
                            this.inventoryOffsetVelocity = dx * TOUCH_SCALE * 2.0f;
                        } else if (y > 64.0f && y < 128.0f) {
                            this.shopOffsetVelocity = dx * TOUCH_SCALE * 2.0f;
                        }
                    }
                    else {
                        // Pitch is clamped to plus or minus 40.
                        this.lookupdown += dy * TOUCH_SCALE;
                        if (this.lookupdown > 40.0f) this.lookupdown = 40.0f;
                        if (this.lookupdown < -40.0f) this.lookupdown = -40.0f;
                        this.heading -= dx * TOUCH_SCALE;
                        // One correction is enough only while a single step moves less than 360;
                        // heading 350 with dx = -20 becomes 366, then 6.
                        if (this.heading > 360.0f) this.heading -= 360.0f;
                        if (this.heading < 0f) this.heading += 360.0f;
                        this.player.setFacingDirection(Direction.getBasicDirectionFromAngle(this.heading));
                        // Yaw snaps to the heading and dyrot is cleared, so no leftover turn
                        // carries on.
                        this.yrot = this.heading;
                        this.dyrot = 0;
                    }
                }
            }
        }
    }

	/*
	 * Checks a tap against the screen areas of the current game state, such as
	 * menus, dialogs, inventory, shop, level-up and the on-screen controls, and
	 * runs the matching action.
	 */
	public void onTouchTap( float xTap, float yTap ) 
	{
		// Tap handling runs under this object's monitor, so it cannot interleave with other code
		// that synchronizes on the renderer.
		synchronized (this) {
			long tapTime = System.currentTimeMillis();
			isTouchDown = true;
            // These differences must be taken before lastTapX/lastTapY are overwritten, because
            // the double-tap test compares against the previous tap.
            float xDiff = lastTapX - xTap;
            float yDiff = lastTapY - yTap;
			// The slot count is read once, before any handler runs, and the skill-slot checks
			// below use this value.
			int skillSlots = player.getSkillSlotCount();
			lastTapX = xTap;
			lastTapY = yTap;

			// A tap that resumes is not consumed. It is then handled below under whatever state
			// onResume leaves.
			if ( currentGameState == GAME_STATE_PAUSED ) {
				onResume();
			}
			if ( currentGameState == GAME_STATE_LOADING || currentGameState == GAME_STATE_ENDING || currentGameState == GAME_STATE_STARTUP ) {
				// no input during these states
			} else if ( currentGameState == GAME_STATE_MAIN_MENU ) {
				if ( menuScreen == MENU_SCREEN_MAIN ) {
					// All hit boxes are in a 320-wide, 480-tall coordinate space.
					if ( xTap > 40 && xTap < 280 && yTap > 340 && yTap < 380 ) {
						// New Character
						menuScreen = MENU_SCREEN_NEW_CHARACTER_1;
					} else if ( xTap > 40 && xTap < 280 && yTap > 380 && yTap < 420 ) {
						// New Game
						populatePlayerListing();
						scrollOffsetY = 0;
						selectedListIndex = 0;
						menuScreen = MENU_SCREEN_NEW_GAME_1;
					} else if ( xTap > 40 && xTap < 280 && yTap > 420 && yTap < 460 ) {
						// Load Game
						populateGameListing();
						scrollOffsetY = 0;
						selectedListIndex = 0;
						menuScreen = MENU_SCREEN_LOAD;
					}
				} else if ( menuScreen == MENU_SCREEN_NEW_CHARACTER_1 ) {
					// Menu New Character Screen
					if ( xTap > 16 && xTap < 66 && yTap > 224 && yTap < 256 ) {
						menuPlayerName = "";
					} else if ( xTap > 242 && xTap < 302 && yTap > 224 && yTap < 256 ) {
						if ( menuPlayerName.length() > 0 ) {
							menuPlayerName = menuPlayerName.substring(0, menuPlayerName.length() - 1 );
						}
					} else if ( xTap > 16 && xTap < 304 && yTap > 256 && yTap < 352 ) {
						// The on-screen keyboard is 9 columns by 3 rows of 32 px cells starting at
						// (16,256). For example, i=10 gives column 1, row 1, a cell at (48,288),
						// and the letter 'K'. Index 26 is a space.
						String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
						for ( int i=0; i<27; ++i ) {
							float x0 = 16 + 32 * ( i % 9 );
							float y0 = 256 + 32 * ( i / 9 );
							if ( xTap > x0 && xTap < x0 + 32 && yTap > y0 && yTap < y0 + 32 ) {
								// Names are capped at 26 characters. Extra taps are ignored.
								if ( menuPlayerName.length() < 26 ) {
									menuPlayerName = menuPlayerName + alphabet.substring( i, i+1 );
								}
								break;
							}
						}
					} else if ( xTap > 0 && xTap < 60 && yTap > 440 ) {
						menuScreen = MENU_SCREEN_MAIN;
					} else if ( xTap > 260 && xTap < 320 && yTap > 440 ) {
						// Next is accepted only with a non-empty name. Each entry to screen 2
						// restarts the allocation from 30 free points.
						if ( menuPlayerName.length() > 0 ) {
							menuStrengthIncrease = 0;
							menuEnduranceIncrease = 0;
							menuAgilityIncrease = 0;
							menuMagicIncrease = 0;
							menuStatPoints = 30;
							menuScreen = MENU_SCREEN_NEW_CHARACTER_2;
						}
					}
				} else if ( menuScreen == MENU_SCREEN_NEW_CHARACTER_2 ) {
					// Menu New Character Screen 2
					if ( xTap > 224 && xTap < 256 && yTap > 154 && yTap < 186 ) {
						// A decrement is allowed only while that stat has points in it, so no
						// increase goes below zero and the total stays at 30.
						if ( menuStrengthIncrease > 0 ) {
							menuStrengthIncrease--;
							menuStatPoints++;
						}
					} else if ( xTap > 272 && xTap < 304 && yTap > 154 && yTap < 186 ) {
						if ( menuStatPoints > 0 ) {
							menuStrengthIncrease++;
							menuStatPoints--;
						}
					} else if ( xTap > 224 && xTap < 256 && yTap > 194 && yTap < 226 ) {
						if ( menuEnduranceIncrease > 0 ) {
							menuEnduranceIncrease--;
							menuStatPoints++;
						}
					} else if ( xTap > 272 && xTap < 304 && yTap > 194 && yTap < 226 ) {
						if ( menuStatPoints > 0 ) {
							menuEnduranceIncrease++;
							menuStatPoints--;
						}
					} else if ( xTap > 224 && xTap < 256 && yTap > 234 && yTap < 266 ) {
						if ( menuAgilityIncrease > 0 ) {
							menuAgilityIncrease--;
							menuStatPoints++;
						}
					} else if ( xTap > 272 && xTap < 304 && yTap > 234 && yTap < 266 ) {
						if ( menuStatPoints > 0 ) {
							menuAgilityIncrease++;
							menuStatPoints--;
						}
					} else if ( xTap > 224 && xTap < 256 && yTap > 274 && yTap < 306 ) {
						if ( menuMagicIncrease > 0 ) {
							menuMagicIncrease--;
							menuStatPoints++;
						}
					} else if ( xTap > 272 && xTap < 304 && yTap > 274 && yTap < 306 ) {
						if ( menuStatPoints > 0 ) {
							menuMagicIncrease++;
							menuStatPoints--;
						}
					} else if ( xTap > 0 && xTap < 60 && yTap > 440 ) {
						menuScreen = MENU_SCREEN_NEW_CHARACTER_1;
					} else if ( xTap > 260 && xTap < 320 && yTap > 440 ) {
						// resetGlobalVariables runs before the character is created, so the new
						// run starts from cleared state.
						resetGlobalVariables();
						createNewCharacter();
						startIntro();
					}
				} else if ( menuScreen == MENU_SCREEN_NEW_GAME_1 ) {
					// Menu New Game Screen
					if ( yTap > 64 && yTap < 448 ) {
						// Rows are 32 px tall and start at y=64, shifted by the scroll offset. For
						// example, yTap=150 with offset 0 gives 86/32 = row 2. The int cast
						// truncates toward zero, so a result between -1 and 0 selects row 0.
						int select = (int)( ( yTap - scrollOffsetY - 64 ) / 32 );
						if ( select > -1 && select < playerListing.size() ) {
							selectedListIndex = select;
						}
					} else if ( xTap > 8 && xTap < 48 && yTap > 450 ) {
						menuScreen = MENU_SCREEN_MAIN;
					} else if ( xTap > 270 && xTap < 310 && yTap > 450 && selectedListIndex > -1 && selectedListIndex < playerListing.size() ) {
						String fileName = playerListing.get(selectedListIndex);
						// Each listing entry is the name followed by " Lvl ". The file name is the
						// text before it.
						fileName = fileName.substring( 0, fileName.indexOf( " Lvl " ) );
						deleteSaveGame(fileName);
						resetGlobalVariables();
						// Fresh seeds are drawn for all levels, after the reset and before the
						// player is loaded.
						for ( int i=0; i<DUNGEON_LEVELS; ++i ) {
							dungeonSeeds.add( rand.nextInt() );
						}
						loadPlayer( fileName );
						player.damage( -player.getHitpoints() );
						player.expendMana( -player.getMana() );
						// The level to start from is taken from the loaded player's leveled value.
						startLevel = player.getLeveled();
						startIntro(false);
					}
				} else if ( menuScreen == MENU_SCREEN_LOAD ) {
					// Menu Load Game Screen
					if ( yTap > 64 && yTap < 448 ) {
						int select = (int)( ( yTap - scrollOffsetY - 64 ) / 32 );
						if ( select > -1 && select < gameListing.size() ) {
							selectedListIndex = select;
						}
					} else if ( xTap > 0 && xTap < 60 && yTap > 440 ) {
						menuScreen = MENU_SCREEN_MAIN;
					} else if ( xTap > 260 && xTap < 320 && yTap > 440 && selectedListIndex > -1 && selectedListIndex < gameListing.size() ) {
						String fileName = gameListing.get(selectedListIndex);
						fileName = fileName.substring( 0, fileName.indexOf( " Lvl " ) );
						resetGlobalVariables();
						menuPlayerName = fileName;
						// Nothing is read from disk here. Only the name and the start-loading flag
						// are set, and the menu switches to the loading screen.
						isStartLoading = true;
						menuScreen = MENU_SCREEN_LOADING_GAME;
					}
				}
			} else if ( currentGameState == GAME_STATE_INTRO ) {
				// The bottom-right corner skips the intro: music stops and a transition to level 1
				// begins.
				if ( xTap > 260 && yTap > 440 ) {
					mediaPlayer.pause();
					mediaPlayer.stop();
					isLevelTransition = true;
					isLoadingScreen = false;
					transitionLevel = 1;
					currentGameState = GAME_STATE_EXPLORE;
				}
			} else {
				if ( currentGameState == GAME_STATE_TALK ) {
					if ( dialog.hasNext() ) {
						// A tap while the player is moving does not advance the dialog.
						if ( !isPlayerMoving() ) dialog.next();
					} else {
						currentGameState = GAME_STATE_EXPLORE;
						// Each case clears the flag for a one-time speech, so it does not trigger
						// again. IDs without a case, such as 5, 8 and 11, leave all flags
						// unchanged.
						switch ( dialog.getSpeechID() ) {
							case 1: speechZeboStart = false; break;
							case 2: speechCavernScoutAlert = false; break;
							case 3: speechCavernGrimloc = false; break;
							case 4: speechCavernCaveinInfo = false; break;
							case 6: speechZeboCavern = false; break;
							case 7: speechTempleEntranceInfo = false; break;
							case 9: speechTempleMarius = false; break;
							case 10: speechZeboTemple = false; break;
							case 12: speechCryptArchelaus = false; break;
						}
						dialog.deactivate();
						if ( merchantPlayer != null && merchantPlayer.isPlaying() ) {
							merchantPlayer.pause();	
						}
					}
				} else if ( currentGameState == GAME_STATE_DEAD ) {
					if ( yTap > 140 && yTap < 182 ) {
						// The loss only takes experience above a floor, and at most one eighth of
						// the span from that floor to the next level. For example, with leveled 2,
						// nextLevel 1000 and experience 700: the floor is 500, the raw loss is
						// 200, the cap is 62, and 638 remains.
						int minimum = 0;
						if ( player.getLeveled() > 1 ) {
							minimum = player.getNextLevel() / 2;
						}
						int experienceLoss = player.getExperience() - minimum;
						int maxExperienceLoss = ( player.getNextLevel() - minimum ) / 8;
						if ( experienceLoss > maxExperienceLoss ) {
							experienceLoss = maxExperienceLoss;
						}
						player.addExperience( -experienceLoss );
						player.damage( -player.getHitpoints() / 2 );
						currentGameState = continueGameState;
					}
				} else if ( currentGameState == GAME_STATE_PICKUP ) {
					if ( xTap > 100 && xTap < 160 && yTap > 100 && yTap < 132 ) {
						pickupItem();
					}
					if ( xTap > 180 && xTap < 240 && yTap > 100 && yTap < 132 ) {
						cancelPickup();
					}
				} else if ( currentGameState == GAME_STATE_MERCHANT ) {
					if ( xTap > 100 && xTap < 160 && yTap > 100 && yTap < 132 ) {
						shopMerchant();
					}
					if ( xTap > 180 && xTap < 240 && yTap > 100 && yTap < 132 ) {
						cancelShop();
					}
				} else if ( currentGameState == GAME_STATE_LEVELUP ) {
					if ( levelUpPage == 1 ) {
						if ( xTap > 224 && xTap < 256 && yTap > 54 && yTap < 86 ) {
							if ( strengthIncrease > 0 ) {
								strengthIncrease--;
								player.setStatPoints( player.getStatPoints() + 1 );
							}
						} else if ( xTap > 272 && xTap < 304 && yTap > 54 && yTap < 86 ) {
							if ( player.getStatPoints() > 0 ) {
								strengthIncrease++;
								player.setStatPoints( player.getStatPoints() - 1 );
							}
						} else if ( xTap > 224 && xTap < 256 && yTap > 94 && yTap < 126 ) {
							if ( enduranceIncrease > 0 ) {
								enduranceIncrease--;
								player.setStatPoints( player.getStatPoints() + 1 );
							}
						} else if ( xTap > 272 && xTap < 304 && yTap > 94 && yTap < 126 ) {
							if ( player.getStatPoints() > 0 ) {
								enduranceIncrease++;
								player.setStatPoints( player.getStatPoints() - 1 );
							}
						} else if ( xTap > 224 && xTap < 256 && yTap > 134 && yTap < 166 ) {
							if ( agilityIncrease > 0 ) {
								agilityIncrease--;
								player.setStatPoints( player.getStatPoints() + 1 );
							}
						} else if ( xTap > 272 && xTap < 304 && yTap > 134 && yTap < 166 ) {
							if ( player.getStatPoints() > 0 ) {
								agilityIncrease++;
								player.setStatPoints( player.getStatPoints() - 1 );
							}
						} else if ( xTap > 224 && xTap < 256 && yTap > 174 && yTap < 206 ) {
							if ( magicIncrease > 0 ) {
								magicIncrease--;
								player.setStatPoints( player.getStatPoints() + 1 );
							}
						} else if ( xTap > 272 && xTap < 304 && yTap > 174 && yTap < 206 ) {
							if ( player.getStatPoints() > 0 ) {
								magicIncrease++;
								player.setStatPoints( player.getStatPoints() - 1 );
							}
						} else if ( xTap > 240 && xTap < 304 && yTap > 220 && yTap < 252 ) {
							// Confirm works only once every stat point is spent, and then switches
							// to the skill page.
							if ( player.getStatPoints() == 0 ) {
								player.levelUp( strengthIncrease, enduranceIncrease, agilityIncrease, magicIncrease );
								levelUpPage = 2;
							}
						}
					} else if ( levelUpPage == 2 ) {
						if ( yTap > 54 && yTap < 86 ) {
							// Each page shows four skills starting at levelUpIndex. Skills at
							// level 4 are maxed and cannot be chosen.
							if ( player.getSkillLevel( levelUpIndex ) < 4 ) levelUpSelected = levelUpIndex;
						} else if ( yTap > 94 && yTap < 126 ) {
							if ( player.getSkillLevel( levelUpIndex + 1 ) < 4 ) levelUpSelected = levelUpIndex + 1;
						} else if ( yTap > 134 && yTap < 166 ) {
							if ( player.getSkillLevel( levelUpIndex + 2 ) < 4 ) levelUpSelected = levelUpIndex + 2;
						} else if ( yTap > 174 && yTap < 206 ) {
							if ( player.getSkillLevel( levelUpIndex + 3 ) < 4 ) levelUpSelected = levelUpIndex + 3;
						} else if ( xTap > 16 && xTap < 48 && yTap > 220 && yTap < 252 ) {
							// Paging moves by four and is clamped to 0..28, so the pages cover
							// skill indices 0 to 31.
							levelUpIndex -= 4;
							if ( levelUpIndex < 0 ) {
								levelUpIndex = 0;
							}
						} else if ( xTap > 64 && xTap < 96 && yTap > 220 && yTap < 252 ) {
							levelUpIndex += 4;
							if ( levelUpIndex > 28 ) {
								levelUpIndex = 28;
							}
						} else if ( xTap > 240 && xTap < 304 && yTap > 220 && yTap < 252 ) {
							if ( levelUpSelected > -1 ) {
								if ( player.getSkillLevel( levelUpSelected ) < 4 ) {
									int slotCount = player.getSkillSlotCount();
									player.setSkillLevel( levelUpSelected, player.getSkillLevel( levelUpSelected ) + 1 );
									int newSlotCount = player.getSkillSlotCount();
									// When raising the skill added a slot and there were fewer
									// than 4 slots before, the skill goes into the new last slot.
									// For example, going from 2 to 3 slots places it in slot 2.
									// The state returns to explore only if a skill was actually
									// raised.
									if ( newSlotCount > slotCount && slotCount < Player.SKILL_SLOT_SIZE ) {
										player.setSkillSlot( newSlotCount - 1, levelUpSelected );
									}
									currentGameState = GAME_STATE_EXPLORE;
								}
							}					
						}
					}
				} else if ( yTap < 352 && isShowInventory ) {
					if ( yTap > 224 && yTap < 288 ) {
						// Inventory Item Bar
						int inventoryIndex = (int)( ( -inventoryOffset + xTap ) / 64 );
						if ( player.isInventoryItem( inventoryIndex ) ) {
							selectedInventoryItem = player.getInventoryItem( inventoryIndex );
						} else {
							selectedInventoryItem = null;
						}
					}
					// Each box maps to a fixed equipment index. The indices are not in screen
					// order.
					if ( xTap > 160 && xTap < 192 && yTap > 0 && yTap < 32 ) {
						if ( player.isEquipment(Player.SLOT_LEFT_RING) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_LEFT_RING);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 128 && xTap < 160 && yTap > 32 && yTap < 64 ) {
						if ( player.isEquipment(Player.SLOT_RIGHT_RING) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_RIGHT_RING);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 192 && xTap < 256 && yTap > 0 && yTap < 64 ) {
						if ( player.isEquipment(Player.SLOT_HEAD) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_HEAD);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 256 && xTap < 320 && yTap > 0 && yTap < 64 ) {
						if ( player.isEquipment(Player.SLOT_NECK) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_NECK);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 128 && xTap < 192 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(Player.SLOT_MAIN_HAND) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_MAIN_HAND);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 192 && xTap < 256 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(Player.SLOT_CHEST) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_CHEST);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 256 && xTap < 320 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(Player.SLOT_OFF_HAND) ) {
							selectedInventoryItem = player.getEquipment(Player.SLOT_OFF_HAND);
						} else {
							selectedInventoryItem = null;
						}
					}
					// The quick slot checks are separate ifs after the equipment chain. Their
					// areas lie below it, so at most one of them matches.
					if ( xTap > 96 && xTap < 128 && yTap > 304 && yTap < 336 ) {
						if ( player.isQuickSlot( 0 ) ) {
							selectedInventoryItem = player.getQuickSlotItem( 0 );
						} else {
							selectedInventoryItem = null;
						}
					}
					if ( xTap > 128 && xTap < 160 && yTap > 304 && yTap < 336 ) {
						if ( player.isQuickSlot( 1 ) ) {
							selectedInventoryItem = player.getQuickSlotItem( 1 );
						} else {
							selectedInventoryItem = null;
						}
					}
					if ( xTap > 160 && xTap < 192 && yTap > 304 && yTap < 336 ) {
						if ( player.isQuickSlot( 2 ) ) {
							selectedInventoryItem = player.getQuickSlotItem( 2 );
						} else {
							selectedInventoryItem = null;
						}
					}
					if ( xTap > 192 && xTap < 224 && yTap > 304 && yTap < 336 ) {
						if ( player.isQuickSlot( 3 ) ) {
							selectedInventoryItem = player.getQuickSlotItem( 3 );
						} else {
							selectedInventoryItem = null;
						}
					}
					if ( xTap > 288 && xTap < 320 && yTap > 192 && yTap < 224 ) {
						onSortInventoryButton();
					} else if ( xTap > 16 && xTap < 80 && yTap > 304 && yTap < 336 ) {
						onUseButton();
					} else if ( xTap > 240 && xTap < 304 && yTap > 304 && yTap < 336 ) {
						onDropButton();
					}
				} else if ( isShowShop ) {
					if ( yTap > 224 && yTap < 288 ) {
						// Player Inventory Item Bar
						int inventoryIndex = (int)( ( -inventoryOffset + xTap ) / 64 );
						if ( player.isInventoryItem( inventoryIndex ) ) {
							selectedInventoryItem = player.getInventoryItem( inventoryIndex );
							// shopSelectionType records whether the selected item came from the
							// player (sell) or the merchant (buy). The left button uses it.
							shopSelectionType = SHOP_SELL;
						} else {
							selectedInventoryItem = null;
							shopSelectionType = SHOP_NONE;
						}
					}
					if ( yTap > 64 && yTap < 128 ) {
						// Merchant Item Bar
						if ( selectedMerchant != null ) {
							int inventoryIndex = (int)( ( -shopOffset + xTap ) / 64 );
							if ( selectedMerchant.isInventoryItem( inventoryIndex ) ) {
								selectedInventoryItem = selectedMerchant.getInventoryItem( inventoryIndex );
								shopSelectionType = SHOP_BUY;
							} else {
								selectedInventoryItem = null;
								shopSelectionType = SHOP_NONE;
							}
						}
					}
					if ( xTap > 16 && xTap < 80 && yTap > 304 && yTap < 336 ) {
						if ( shopSelectionType == SHOP_BUY ) {
							onBuyButton();
						} else if ( shopSelectionType == SHOP_SELL ) {
							onSellButton();
						}
					} else if ( xTap > 240 && xTap < 304 && yTap > 304 && yTap < 336 ) {
						onLeaveButton();
					}
				} else if ( yTap > 352 ) {
					if ( xTap > 192 && xTap < 256 && yTap > 352 && yTap < 416 ) {
						// Up Button
						moveUp();
					} else if ( xTap > 192 && xTap < 256 && yTap > 416 && yTap < 480 ) {
						// Down Button
						moveDown();
					} else if ( xTap > 128 && xTap < 192 && yTap > 352 && yTap < 416 ) {
						// Left Button
						moveLeft();
					} else if ( xTap > 256 && xTap < 320 && yTap > 352 && yTap < 416 ) {
						// Right Button
						moveRight();
					} else if ( xTap > 128 && xTap < 192 && yTap > 416 && yTap < 480 ) {
						// Strafe Left Button
						strafeLeft();
					} else if ( xTap > 256 && xTap < 320 && yTap > 416 && yTap < 480 ) {
						// Strafe Right Button
						strafeRight();
					} else if ( xTap > 0 && xTap < 64 && yTap > 352 && yTap < 416 ) {
						// Inventory Button
						onShowInventory();
					} else if ( xTap > 0 && xTap < 64 && yTap > 416 && yTap < 480 ) {
						// Map Button
						onShowFullMap();
					}
				} else if ( skillSlots > 0 && xTap > 272 && xTap < 320  && yTap > 224 && yTap < 272 ) {
					// Skill Slot 0
					onSkillSlotActivate( 0 );
				} else if ( skillSlots > 1 && xTap > 272 && xTap < 320 && yTap > 172 && yTap < 220 ) {
					// Skill Slot 1
					onSkillSlotActivate( 1 );
				} else if ( skillSlots > 2 && xTap > 0 && xTap < 48 && yTap > 224 && yTap < 272 ) {
					// Skill Slot 2
					onSkillSlotActivate( 2 );
				} else if ( skillSlots > 3 && xTap > 0 && xTap < 48 && yTap > 172 && yTap < 220 ) {
					// Skill Slot 3
					onSkillSlotActivate( 3 );
				} else if ( skillSlots > Player.SKILL_SLOT_SIZE && xTap > 272 && xTap < 320 && yTap > 120 && yTap < 168 ) {
					// Slot Rotate Right
					onRotateSkillSlotRight();
				} else if ( skillSlots > Player.SKILL_SLOT_SIZE && xTap > 0 && xTap < 48 && yTap > 120 && yTap < 168 ) {
					// Slot Rotate Left
					onRotateSkillSlotLeft();
				} else if ( yTap > 280 && yTap < 344 ) {
					// Quick slots also need y > 304, which leaves the upper part of this row
					// without a quick-slot action.
					if ( xTap > 16 && xTap < 80 ) {
						// Left Attack Button
						onLeftAttackButton();
					} else if ( xTap > 240 && xTap < 304 ) {
						// Right Attack Button
						onRightAttackButton();
					} else if ( yTap > 304 && xTap > 96 && xTap < 128 ) {
						// Quick Slot 0
						onQuickSlotButton( 0 );
					} else if ( yTap > 304 && xTap > 128 && xTap < 160 ) {
						// Quick Slot 1
						onQuickSlotButton( 1 );
					} else if ( yTap > 304 && xTap > 160 && xTap < 192 ) {
						// Quick Slot 2
						onQuickSlotButton( 2 );
					} else if ( yTap > 304 && xTap > 192 && xTap < 224 ) {
						// Quick Slot 3
						onQuickSlotButton( 3 );
					}
				} else if ( !isShowFullMap && !isShowInventory && player.isLevelUp() && currentGameState == GAME_STATE_EXPLORE ) {
					// The level-up button responds only while exploring with no map or inventory
					// shown and a level-up pending.
					if ( xTap > 272 && xTap < 320 && yTap > 0 && yTap < 48 ) {
						onShowLevelUp();
					}
				}

				// A second tap close in time and place counts as a double tap
	            if ( tapTime - lastTapTime < 500 && Math.abs( xDiff ) < 30 && Math.abs( yDiff ) < 30 ) {
	        		onDoubleTap( xTap, yTap );
	            } else {
	                // The time is stored only for taps that are not double taps. After a double
	                // tap, lastTapTime keeps the first tap's time, so another close tap within 500
	                // ms of that first tap also counts.
	                lastTapTime = tapTime;
	            }
			}
		}
    }

	public void onDoubleTap(float x, float y) {
		if (currentGameState == GAME_STATE_ENDING ||
				currentGameState == GAME_STATE_DEAD || 
				currentGameState == GAME_STATE_TALK ||
				currentGameState == GAME_STATE_PAUSED ||
				currentGameState == GAME_STATE_LEVELUP) {
			// In these states a double tap is ignored apart from resetting the tap timer.
			lastTapTime = 0;
		} else if (currentGameState == GAME_STATE_PICKUP) {
			if (x > 100 && x < 160 && y > 100 && y < 132) {
				pickupItem();
			}
			if (x > 180 && x < 240 && y > 100 && y < 132) {
				cancelPickup();
			}
		} else if (currentGameState == GAME_STATE_MERCHANT) {
			if (x > 100 && x < 160 && y > 100 && y < 132) {
				shopMerchant();
			}
			if (x > 180 && x < 240 && y > 100 && y < 132) {
				cancelShop();
			}
		} else if (y < 352 && isShowInventory) {
			if (y > 224 && y < 288) {
				// The strip is 64 px per slot, shifted by the scroll offset. For example,
				// inventoryOffset -64 and x=100 give (64+100)/64 = slot 2.
				int itemIndex = (int) ((-inventoryOffset + x)/64);
				if (player.isInventoryItem(itemIndex)) {
					player.equipInventoryItem(itemIndex);
				}
			}
			// Each box unequips one fixed equipment slot. A tap on an empty slot does nothing
			// because isEquipment is checked first.
			if (x > 160 && x < 192 && y > 0 && y < 32 && player.isEquipment(Player.SLOT_LEFT_RING)) {
				player.unequipEquipment(Player.SLOT_LEFT_RING);
			}
			if (x > 128 && x < 160 && y > 32 && y < 64 && player.isEquipment(Player.SLOT_RIGHT_RING)) {
				player.unequipEquipment(Player.SLOT_RIGHT_RING);
			}
			if (x > 192 && x < 256 && y > 0 && y < 64 && player.isEquipment(Player.SLOT_HEAD)) {
				player.unequipEquipment(Player.SLOT_HEAD);
			}
			if (x > 256 && x < 320 && y > 0 && y < 64 && player.isEquipment(Player.SLOT_NECK)) {
				player.unequipEquipment(Player.SLOT_NECK);
			}
			if (x > 128 && x < 192 && y > 64 && y < 128 && player.isEquipment(Player.SLOT_MAIN_HAND)) {
				player.unequipEquipment(Player.SLOT_MAIN_HAND);
			}
			if (x > 192 && x < 256 && y > 64 && y < 128 && player.isEquipment(Player.SLOT_CHEST)) {
				player.unequipEquipment(Player.SLOT_CHEST);
			}
			if (x > 256 && x < 320 && y > 64 && y < 128 && player.isEquipment(Player.SLOT_OFF_HAND)) {
				player.unequipEquipment(Player.SLOT_OFF_HAND);
			}
			if (x > 96 && x < 128 && y > 304 && y < 336 && player.isQuickSlot(0)) {
				player.unequipQuickSlotItem(0);
			}
			if (x > 128 && x < 160 && y > 304 && y < 336 && player.isQuickSlot(1)) {
				player.unequipQuickSlotItem(1);
			}
			if (x > 160 && x < 192 && y > 304 && y < 336 && player.isQuickSlot(2)) {
				player.unequipQuickSlotItem(2);
			}
			if (x > 192 && x < 224 && y > 304 && y < 336 && player.isQuickSlot(3)) {
				player.unequipQuickSlotItem(3);
			}
			
			// After any inventory tap, pending selections and the shop selection type are reset.
			selectedInventoryItem = null;
			pickedInventoryItem = null;
			shopSelectionType = SHOP_NONE;
		} else if (isShowShop) {
			if (y > 224 && y < 288) {
				// Selling uses the inventory strip's offset, not shopOffset.
				int itemIndex = (int) ((-inventoryOffset + x)/64);
				if (player.isInventoryItem(itemIndex) && selectedMerchant != null) {
					Item sellItem = player.getInventoryItem(itemIndex);
					// The item goes to the merchant and the gold is paid before the item is taken
					// from the player, so the same Item object is briefly held by both.
					selectedMerchant.addInventoryItem(sellItem);
					player.addGold(sellItem.getSellPrice());
					player.removeInventoryItem(itemIndex);
				}
			}
			if (y > 64 && y < 128 && selectedMerchant != null) {
				int itemIndex = (int) ((-shopOffset + x)/64);
				if (selectedMerchant.isInventoryItem(itemIndex)) {
					Item buyItem = selectedMerchant.getInventoryItem(itemIndex);
					if (buyItem.getBuyPrice() <= player.getGold()) {
						// Gold is taken and the merchant's stock reduced only if the player could
						// take the item. A failed add leaves both sides unchanged.
						if (player.addInventoryItem(buyItem)) {
							player.removeGold(buyItem.getBuyPrice());
							selectedMerchant.removeInventoryItem(itemIndex);
						}
					}
				}
			}
			
			selectedInventoryItem = null;
			pickedInventoryItem = null;
			shopSelectionType = SHOP_NONE;
		} else if (y < 272) {
			if (!openDoor(x, y)) {
				if (!selectCreature(x, y)) {
					if (!selectMerchant(x, y)) {
						selectItem(x, y);
					}
				}
			}
		}
		lastTapTime = 0;
	}

	public boolean isInView(Creature creature) {
		float distanceX = (creature.getMapX() - dungeonMap.getMapX(player.getX()));
		float distanceY = (creature.getMapY() - dungeonMap.getMapY(player.getY()));
		float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		distanceX /= distance;
		distanceY /= distance;
		// The facing direction is rotated -90 degrees from -yrot, the same convention the
		// tap-selection code uses.
		float vectorX = (float) Math.cos((-yrot - 90f) * DEG_TO_RAD);
		float vectorY = (float) Math.sin((-yrot - 90f) * DEG_TO_RAD);
		// Both vectors are unit length, so the dot product is the cosine of the angle between
		// them. If rounding pushes it slightly past 1, acos returns NaN and the test fails.
		float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
		// The target counts as in view only if its direction is within this fixed angle, in
		// radians, of the facing direction. When the creature stands on the player's own map point
		// the distance is 0, so the division gives NaN; acos then yields NaN and this comparison
		// is false.
		return (angle < 1.07429f);
	}

	public boolean isDoorLineOfSight(int x1, int y1, int x2, int y2) {
		List<Point> points = dungeonMap.lineOfSightWalk(x1, y1, x2, y2);
		for (Point point : points) {
			Iterator<Door> iterator = doors.iterator();
			while (iterator.hasNext()) {
				Door door = iterator.next();
				// A door in state 1 on the path blocks the line of sight
				if (door.getX() == point.x && door.getY() == point.y && door.getState() == Door.DOOR_STATE_CLOSED) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean selectCreature(float x, float y) {
		float nearestDistance = 200.0f * 200.0f;
		boolean isFound = false;

		for (Creature creature : creatures) {
			if ( !creature.isDead() && isCreatureVisible(creature) &&
				dungeonMap.isLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY()) ) {
				float distanceX = (creature.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (creature.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if creature is in radius
				float tapX = x / 320f * 75f - 37.5f;
				// These lines map the tap to an angular offset: x from 0..320 becomes -37.5..37.5
				// degrees (x=160 gives 0), and y from 0..352 becomes -22.5..22.5 degrees (y=0
				// gives -22.5).
				float tapY = y / 352f * 45f - 22.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * DEG_TO_RAD);
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * DEG_TO_RAD);
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * DEG_TO_RAD;
				// The tolerance shrinks with distance. Distance 0 gives 0.4, clamped to 0.3;
				// distance 14 gives 0.2; distance 21 gives 0.1, and anything farther stays at the
				// 0.1 floor.
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.3f) {
					radius = 0.3f;
				}
				// A hit needs the horizontal angle within radius and the vertical angle between 0
				// and 2*radius. Each hit lowers nearestDistance, so the loop ends with the nearest hit
				// creature selected.
				if (angle < radius && angleY > 0.0f && angleY < 2*radius &&
					distance < nearestDistance) {
					// First remove selection from currently selected things
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					
					// Now set newly selected as selected
					creature.setIsSelected(true);
					// Only one of creature, merchant and item is selected at a time. The old
					// selection is cleared above before the new one is set.
					selectedCreature = creature;
					selectedMerchant = null;
					selectedItem = null;
					
					// nearestDistance starts at 200*200, so the first hit is accepted. Later candidates
					// must be strictly closer, and a tie keeps the earlier one.
					nearestDistance = distance;
					isFound = true;
				}
			}
		}

		return isFound;
	}

	public boolean selectMerchant(float x, float y) {
		float nearestDistance = 200.0f * 200.0f;
		boolean isFound = false;

		for (Merchant merchant : merchants) {
			if ( isMerchantInSelectRange(merchant) &&
				 dungeonMap.isLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY()) ) {
				float distanceX = (merchant.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (merchant.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if merchant is in radius
				float tapX = x / 320f * 75f - 37.5f;
				float tapY = y / 352f * 45f - 22.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * DEG_TO_RAD);
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * DEG_TO_RAD);
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * DEG_TO_RAD;
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.3f) {
					radius = 0.3f;
				}
				if (angle < radius && angleY > 0.0f && angleY < 2*radius &&
					distance < nearestDistance) {
					// First remove selection from currently selected things
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					
					// Now set newly selected as selected
					merchant.setIsSelected(true);
					selectedCreature = null;
					selectedMerchant = merchant;
					selectedItem = null;
					
					nearestDistance = distance;
					isFound = true;
				}
			}
		}
		if (isFound) {
			// Selecting a merchant switches to the merchant state, where the next double tap only
			// hits the shop or cancel buttons.
			currentGameState = GAME_STATE_MERCHANT;
		}

		return isFound;
	}

	public boolean selectItem(float x, float y) {
		// The starting limit is 4000, not 200*200. The vertical test below has only a lower bound
		// of radius/2.
		float nearestDistance = 4000.0f;
		boolean isFound = false;

		for (Item item : items) {
			if ( isItemInPickupRange(item) ) {
				float distanceX = (item.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (item.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if item is in radius
				float tapX = x / 320f * 75f - 37.5f;
				// Items use a wider vertical scale than creatures: y=0 gives -27.5 and y=352 gives
				// 37.5 degrees.
				float tapY = y / 352f * 65f - 27.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * DEG_TO_RAD);
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * DEG_TO_RAD);
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * DEG_TO_RAD;
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.2f) {
					radius = 0.2f;
				}
				if (angle < radius && angleY > radius / 2 &&
					distance < nearestDistance) {
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					
					// Now set new item as selected
					item.setIsSelected(true);
					selectedItem = item;
					selectedCreature = null;
					selectedMerchant = null;
					
					nearestDistance = distance;
					isFound = true;
				}
			}
		}
		if (isFound) {
			currentGameState = GAME_STATE_PICKUP;
		}

		return isFound;
	}

	/**
	 * Only the horizontal angle is tested, with the tolerance capped at 0.4. The first matching
	 * door in list order is activated, not the nearest.
	 */
	public boolean openDoor(float x, float y) {
		boolean isFound = false;

		for (Door door : doors) {
			if ( isDoorInOpenRange(door) ) {
				float distanceX = (door.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (door.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				// Check if door is in radius
				float tapX = x / 320f * 75f - 37.5f;				
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * DEG_TO_RAD);
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * DEG_TO_RAD);
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.4f) {
					radius = 0.4f;
				}
				if (angle < radius) {
					sounds.play(DungeonSounds.SOUND_DOOR, player.getX(), player.getY(), door.getX(), door.getY());
					door.activate();
					isFound = true;
					// Stopping here means one tap activates at most one door.
					break;
				}
			}
		}

		return isFound;
	}


	/**
	 * This walks tiles straight ahead, up to the off-hand range, and selects the first creature
	 * found. If nothing is found, the current selection is left as it was.
	 */
	public void autoTargetLeft() {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getOffHandRange()) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// When two creatures share the tile, the one with the smaller getLastMove value is
				// chosen. A third creature there is never considered.
				if (Action.getNumberCreaturesAt(creatures, x, y) == 2) {
					Creature testCreature = Action.getCreatureAt(creatures, 1, x, y);
					if (testCreature.getLastMove() < attackCreature.getLastMove()) {
						attackCreature = testCreature;
					}
				}
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	/**
	 * This is the same walk as autoTargetLeft but uses main-hand range, and always takes the first
	 * creature on the tile.
	 */
	public void autoTargetRight() {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getMainHandRange()) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	public void autoTargetSlot(int slot) {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getSlotRange(slot)) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	public void onLeftAttackButton() {
		if (player.canPerformOffHandAttack(previousTime) &&
			!player.isStunned() && !player.isParalyzed() && !player.isPossessed()) {
			// Auto-targeting runs only when there is no selection or it is out of view. If it
			// finds nothing, the existing selection is still used below.
			if (selectedCreature == null || !isInView(selectedCreature)) {
				autoTargetLeft();
			}
			if (selectedCreature != null && dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
				 if (isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
					int damage = Action.playerOffHandAttack(player, selectedCreature);
					// A zero-damage result plays no effect and does not record the attack time.
					if (damage != 0) {
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastOffHandAttack(previousTime);
						
						// Special effects
						Item item = player.getEquipment(Player.SLOT_OFF_HAND);
						if (item == null) {
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isShield()) {
							// nextInt(100) < 5 is true for 5 of the 100 values, giving a 5% stun
							// chance.
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isStaff()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isAxe()) {
							sounds.play(DungeonSounds.SOUND_SWING, 0.8f);
							particleHit.StartSlashOffHand();
						} else if (item.isSword()) {
							sounds.play(DungeonSounds.SOUND_SWING, 0.8f);
							particleHit.StartSlashOffHand();
						} else if (item.isBow()) {
							sounds.play(DungeonSounds.SOUND_ARROW, 0.8f);
							int skillLevel = player.getSkillLevel(Player.SKILL_MULTI_SHOT);
							if (skillLevel == 3) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									// Integer division rounds the splash damage. Damage 10 gives
									// 21/3 = 7 here, and (10+1)/3 = 3 at skill level 2. Damage 1
									// at level 2 gives 0.
									otherCreature.damage( (damage*2+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootQuad();
							} else if (skillLevel == 2) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootTriple();
							} else if (skillLevel == 1) {
								particleHit.StartShootDouble();
							} else {
								particleHit.StartShoot();
							}
						}
					}
				 }
			}
		}
	}

	public void onRightAttackButton() {
		if (player.canPerformMainHandAttack(previousTime) &&
			!player.isStunned() && !player.isParalyzed() && !player.isPossessed()) {
			if (selectedCreature == null || !isInView(selectedCreature)) {
				autoTargetRight();
			}
			if (selectedCreature != null && dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
				if (isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
					int damage = Action.playerMainHandAttack(player, selectedCreature);
					if (damage != 0) {
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastMainHandAttack(previousTime);

						// Special effects
						Item item = player.getEquipment(Player.SLOT_MAIN_HAND);
						if (item == null) {
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isShield()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isStaff()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
							particleHit.StartBash();
						} else if (item.isAxe()) {
							sounds.play(DungeonSounds.SOUND_SWING, 0.8f);
							particleHit.StartSlashMainHand();
						} else if (item.isSword()) {
							sounds.play(DungeonSounds.SOUND_SWING, 0.8f);
							particleHit.StartSlashMainHand();
						} else if (item.isBow()) {
							sounds.play(DungeonSounds.SOUND_ARROW, 0.8f);
							int skillLevel = player.getSkillLevel(Player.SKILL_MULTI_SHOT);
							if (skillLevel == 3) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage*2+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootQuad();
							} else if (skillLevel == 2) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootTriple();
							} else if (skillLevel == 1) {
								particleHit.StartShootDouble();
							} else {
								particleHit.StartShoot();
							}
						}
					}
				}
			}
		}
	}

	public void onRotateSkillSlotRight() {
		int skillInSlot = player.getSkillSlot(0);
		int nextSkill = player.getNextSkill(skillInSlot);
		// -1 means no next skill, and the slots are left unchanged. Otherwise the old skill moves
		// from slot 0 to slot 1.
		if (nextSkill != Player.SKILL_NONE) {
			player.setSkillSlot(1, skillInSlot);
			player.setSkillSlot(0, nextSkill);
		}
	}

	public void onRotateSkillSlotLeft() {
		int skillInSlot = player.getSkillSlot(2);
		int nextSkill = player.getNextSkill(skillInSlot);
		if (nextSkill != Player.SKILL_NONE) {
			// The left pair mirrors the right pair, using slots 2 and 3.
			player.setSkillSlot(3, skillInSlot);
			player.setSkillSlot(2, nextSkill);
		}
	}

/**
 * canPerformSlotAttack is checked against previousTime first. Skill ids with no case here do
 * nothing.
 */
public void onSkillSlotActivate(int slot) { // activate skill associated with a particular slot.
	if (player.canPerformSlotAttack(slot, previousTime)) {
		int skill = player.getSkillSlot(slot);
		switch(skill) {
		case 8: onBerserk(slot); break;
		case 9: onHolyStrike(slot); break;
		case 16: onLayHands(slot); break;
		case 17: onMendWounds(slot); break;
		case 18: onGrowth(slot); break;
		case 19: onMiracle(slot); break;
		case 20: onFireArrow(slot); break;
		case 21: onFireball(slot); break;
		case 22: onCircleOfFlame(slot); break;
		case 23: onBlast(slot); break;
		case 24: onIceBolt(slot); break;
		case 25: onBlizzard(slot); break;
		case 26: onFrozenArmor(slot); break;
		case 27: onFrost(slot); break;
		case 28: onLightningArc(slot); break;
		case 29: onElectrocute(slot); break;
		case 30: onCharge(slot); break;
		case 31: onOverload(slot); break;
		}
	}
}

/**
 * The sound plays only when switching on. Switching off is silent.
 */
public void onBerserk(int slot) { // toggles berserk skill
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(Player.SKILL_BERSERK)) {
			player.setSkillIsActive(Player.SKILL_BERSERK, false);
		} else {
			player.activateSkill(Player.SKILL_BERSERK, previousTime);
			sounds.play(DungeonSounds.SOUND_YELL, 0.8f);
		}
	}
}

public void onHolyStrike(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		// autoTargetSlot may leave selectedCreature null, which the next check handles.
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot); // find a target
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
			int skillLevel = player.getSkillLevel(Player.SKILL_HOLY_STRIKE);
			// Needs a completely full mana pool, and then spends all of it below.
			if ((skillLevel != 0)&&(player.getCurrentMana()==player.getMana())) {
				Item item = player.getEquipment(Player.SLOT_MAIN_HAND);
				// A null item means an empty main hand, which is allowed.
				if ((item==null)||(item.isAxe())||(item.isSword())||(item.isStaff())) { // only allowed with these weapons
					int damage = Action.playerMainHandAttack(player, selectedCreature);
				    // A zero result leaves mana, cooldown and the target untouched.
				    if (damage!=0) {
				        // Adds 50% of the hit per Holy Strike level, rounded to nearest: a
				        // 10-point hit at level 2 gives (1000+50)/100 = 10 extra, 20 in total.
				        damage += (50 * damage * skillLevel + 50) / 100;
					    player.expendMana(player.getCurrentMana());
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastSlotAttack(slot, previousTime);
						if (item==null) {
					        sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
					        sounds.play(DungeonSounds.SOUND_STRIKE, 0.8f);
							particleHit.setColor(1.0f, 1.0f, 0.5f);
							particleHit.StartBashMagic();
						} else {
						    if (item.isStaff()) {
						        sounds.play(DungeonSounds.SOUND_PUNCH, 0.8f);
						        sounds.play(DungeonSounds.SOUND_STRIKE, 0.8f);
								particleHit.setColor(1.0f, 1.0f, 0.5f);
								particleHit.StartBashMagic();
						    } else
							if ((item.isAxe())||(item.isSword())) {
						        sounds.play(DungeonSounds.SOUND_SWING, 0.8f);
						        sounds.play(DungeonSounds.SOUND_STRIKE, 0.8f);
								particleHit.setColor(1.0f, 1.0f, 0.5f);
								particleHit.StartSlashMagic();
							}
						}
				    }
				}
			}
		}
	}
}
	
public void onLayHands(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(Player.SKILL_LAY_HANDS);
		// Castable from half of maximum mana, but it drains whatever is left.
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getMana()/2)) {
			player.expendMana(player.getCurrentMana());
            // A negative damage heals; the heal is 33% of getHitpoints() per level, rounded, e.g.
            // 100 and level 1 give (3300+50)/100 = 33.
            player.damage(-((33*player.getHitpoints()*skillLevel+50)/100));
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(0.4f, 0.4f, 1.0f);
			spellEffectSelf.StartBuff();
	        sounds.play(DungeonSounds.SOUND_HEAL, 0.8f);
		}
	}
}

public void onMendWounds(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(Player.SKILL_MEND_WOUNDS);
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
			player.expendMana(player.getLevel()*4);
            // Negative damage heals by level plus magic times skill level.
            player.damage(-(player.getLevel()+player.getMagic()*skillLevel));
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(1.0f, 0.4f, 0.4f);
			spellEffectSelf.StartBuff();
	        sounds.play(DungeonSounds.SOUND_HEAL, 0.8f);
		}
	}
}

public void onGrowth(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(Player.SKILL_GROWTH);
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
			player.expendMana(player.getLevel()*4);
			// The minus applies to the whole sum before dividing, and Java division truncates
			// toward zero: level 10, magic 8, skill 2 give -(28)/5 = -5.
			int hp = -(player.getLevel()+player.getMagic()*skillLevel+2)/5;
            player.addAffliction(previousTime, 5, hp, 2000, false, false, false, false, false, false);
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(0.4f, 1.0f, 0.4f);
			spellEffectSelf.StartBuff();
	        sounds.play(DungeonSounds.SOUND_HEAL, 0.8f);
		}
	}
}

/**
 * Unlike the other handlers, this one has no stunned, paralyzed or possessed check.
 */
public void onMiracle(int slot) {
	int skillLevel = player.getSkillLevel(Player.SKILL_MIRACLE);
	if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		player.expendMana(player.getLevel()*4);
		// The argument grows by 10 per level, from 60 at level 1.
		player.removeAfflictions(50+10*skillLevel);
		player.setLastSlotAttack(slot, previousTime);
		spellEffectSelf.setColor(1.0f, 1.0f, 0.4f);
		spellEffectSelf.StartBuff();
        sounds.play(DungeonSounds.SOUND_BUFF, 0.8f);
	}
}

public void onFireArrow(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(Player.SKILL_FIRE_ARROW);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		        int damage = player.getMagic();
		        // The +1 is always dropped by the halving, so this adds the base (levels-1) times:
		        // magic 12 at level 3 gives 12 + 24 = 36.
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        // Charge adds 50% per level of skill 30, rounded. At skill level 0 the bonus
			        // is 0, yet the charge is still used up.
			        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
			        player.setIsCharged(false);
			    }
			    // Mana and the charge are only consumed once the target and cost checks have
			    // passed.
			    player.expendMana(player.getLevel()*4);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(1.0f, 0.3f, 0.1f);
				particleHit.StartShootMagic();
		        sounds.play(DungeonSounds.SOUND_FIRE, 0.8f);
		    }
		}
	}
}

public void onFireball(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(Player.SKILL_FIREBALL);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*6)) {
		        int damage = player.getMagic();
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
			        player.setIsCharged(false);
			    }
			    player.expendMana(player.getLevel()*6);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				// A tile holds at most two creatures, so the splash needs only one other. It takes
				// the full damage.
				if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY())>1) { // 2 creatures on same tile
					Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature); // damage other one too
					creature.damage(damage);
					creature.setLastDamage(previousTime);
				}
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(1.0f, 0.3f, 0.1f);
				particleHit.StartShootMagic();
				spellEffect.setColor(1.0f, 0.7f, 0.3f);
				// The explosion is drawn 2.5 above the floor at the target's map position.
				spellEffect.StartExplode(selectedCreature.getMapX(), 2.5f+dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()), selectedCreature.getMapY());
		        sounds.play(DungeonSounds.SOUND_FIRE, 0.8f);
		    }
		}
	}
}

public void onCircleOfFlame(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(Player.SKILL_CIRCLE_OF_FLAME)) {
			player.setSkillIsActive(Player.SKILL_CIRCLE_OF_FLAME, false);
		} else {
			player.activateSkill(Player.SKILL_CIRCLE_OF_FLAME, previousTime);
		}
	}
}

/**
 * Only counts of 1 or 2 are handled; any other count damages nobody.
 */
public void damageCreaturesAt(int damage, int x, int y) { // damage whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		// Index 0 and 1 select the first and second creature found on the tile.
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		creature1.damage(damage);
		creature1.setLastDamage(previousTime);
		creature2.damage(damage);
		creature2.setLastDamage(previousTime);
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		creature.damage(damage);
		creature.setLastDamage(previousTime);
	}
}

public void onBlast(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
	    int skillLevel = player.getSkillLevel(Player.SKILL_BLAST);
	    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
	        // 35% of magic per level, rounded: magic 20 at level 2 gives (1400+50)/100 = 14.
	        int damage = (35 * player.getMagic()*skillLevel + 50)/100;
		    if (player.isCharged()) {
		        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
		        player.setIsCharged(false);
		    }
		    player.expendMana(player.getLevel()*4);
			// Hits the 3x3 square around the player, including the player's own tile. No line of
			// sight is needed.
			int x = player.getX();
			int y = player.getY();
			damageCreaturesAt(damage, x-1, y-1);
			damageCreaturesAt(damage, x+0, y-1);
			damageCreaturesAt(damage, x+1, y-1);
			damageCreaturesAt(damage, x-1, y+0);
			damageCreaturesAt(damage, x+0, y+0);
			damageCreaturesAt(damage, x+1, y+0);
			damageCreaturesAt(damage, x-1, y+1);
			damageCreaturesAt(damage, x+0, y+1);
			damageCreaturesAt(damage, x+1, y+1);
			player.setLastSlotAttack(slot, previousTime);
			spellEffect.setColor(1.0f, 0.7f, 0.3f);
			spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), zpos-dzpos);
	        sounds.play(DungeonSounds.SOUND_BLAST, 0.8f);
	    }
	}
}

public void onIceBolt(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(Player.SKILL_ICE_BOLT);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		        // The base is half of magic, rounded up. Each level above 1 adds half of that
		        // base, rounded: magic 11 at level 3 gives 6 + (12+1)/2 = 12.
		        int damage = (player.getMagic()+1)/2;
		        if (skillLevel>1) damage += ((skillLevel-1)*damage+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
			        player.setIsCharged(false);
			    }
				// rand.nextInt(100) returns 0..99, so the slow chance is exactly 10% per level. At
				// level 10 or more it always slows.
				int chance = 10*skillLevel;
			    player.expendMana(player.getLevel()*4);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				// The slow is rolled after the damage, and only for the primary target.
				if (rand.nextInt(100)<chance) selectedCreature.slow(previousTime);
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(0.3f, 0.7f, 1.0f);
				particleHit.StartShootMagic();
		        sounds.play(DungeonSounds.SOUND_BOLT, 0.8f);
		    }
		}
	}
}

public void onBlizzard(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(Player.SKILL_BLIZZARD)) {
			player.setSkillIsActive(Player.SKILL_BLIZZARD, false);
		} else {
			player.activateSkill(Player.SKILL_BLIZZARD, previousTime);
		}
		// The effect plays both when switching on and when switching off.
		spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
		spellEffectSelf.StartBlizzard();
	}
}

public void onFrozenArmor(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(Player.SKILL_FROZEN_ARMOR)) {
			player.setSkillIsActive(Player.SKILL_FROZEN_ARMOR, false);
		} else {
			player.activateSkill(Player.SKILL_FROZEN_ARMOR, previousTime);
		}
		// As with Blizzard, the effect and sound play on either toggle.
		spellEffectSelf.setColor(0.3f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
        sounds.play(DungeonSounds.SOUND_BUFF, 0.8f);
	}
}

public void slowCreaturesAt(int chance, int x, int y) { // slow whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		// Each creature rolls separately, so one, both or neither may be slowed.
		if (rand.nextInt(100) <chance) {
			creature1.slow(previousTime);
			creature1.setLastDamage(previousTime);
		}
		if (rand.nextInt(100) <chance) {
			creature2.slow(previousTime);
			creature2.setLastDamage(previousTime);
		}
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		if (rand.nextInt(100) <chance) {
			creature.slow(previousTime);
			creature.setLastDamage(previousTime);
		}
	}
}

public void onFrost(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
	    int skillLevel = player.getSkillLevel(Player.SKILL_FROST);
	    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*5)) {
			// 25% per level; from level 4 every creature in range is slowed.
			int chance = 25*skillLevel;
		    player.expendMana(player.getLevel()*5);
			int x = player.getX();
			int y = player.getY();
			// Same 3x3 square as Blast, with no line-of-sight check.
			slowCreaturesAt(chance, x-1, y-1);
			slowCreaturesAt(chance, x+0, y-1);
			slowCreaturesAt(chance, x+1, y-1);
			slowCreaturesAt(chance, x-1, y+0);
			slowCreaturesAt(chance, x+0, y+0);
			slowCreaturesAt(chance, x+1, y+0);
			slowCreaturesAt(chance, x-1, y+1);
			slowCreaturesAt(chance, x+0, y+1);
			slowCreaturesAt(chance, x+1, y+1);
			player.setLastSlotAttack(slot, previousTime);
			spellEffect.setColor(0.3f, 0.7f, 1.0f);
			spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), zpos-dzpos);
	        sounds.play(DungeonSounds.SOUND_BLAST, 0.8f);
	    }
	}
}

public void onLightningArc(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(Player.SKILL_LIGHTNING_ARC);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*5)) {
		        int damage = player.getMagic();
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
			        player.setIsCharged(false);
			    }
		        // The second creature on the tile takes half, rounded up: 15 gives 8.
		        int damage2 = (damage+1)/2;
			    player.expendMana(player.getLevel()*5);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY())>1) { // 2 creatures on same tile
					Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature); // damage other one too
					creature.damage(damage2);
					creature.setLastDamage(previousTime);
				}
		        player.setLastSlotAttack(slot, previousTime);
		        particleHit.setColor(1.0f, 1.0f, 1.0f);
				particleHit.StartLightningArc();
				sounds.play(DungeonSounds.SOUND_ELECTRIC, 0.8f);
		    }
		}
	}
}

public void onElectrocute(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(Player.SKILL_ELECTROCUTE);
		    // The check needs eight mana per player level, but the cast drains all current mana.
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*8)) {
		        // Damage is a share of the target's getHitpoints(): 10%, 25% or 40% for levels 1
		        // to 3, and 50% at any higher level.
		        int damage = selectedCreature.getHitpoints();
			    if (skillLevel==1) {
			        damage = (10*damage + 50) / 100;
			    } else 
			    if (skillLevel==2) {
			        // Rounded to nearest: 200 hitpoints at level 2 give (5000+50)/100 = 50.
			        damage = (25*damage + 50) / 100;
			    } else 
			    if (skillLevel==3) {
			        damage = (40*damage + 50) / 100;
			    } else {
			        damage = (50*damage + 50) / 100;
			    }
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(Player.SKILL_CHARGE) + 50)/100;
			        player.setIsCharged(false);
			    }
			    player.expendMana(player.getCurrentMana());
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
		        player.setLastSlotAttack(slot, previousTime);
		        particleHit.setColor(1.0f, 1.0f, 1.0f);
				particleHit.StartElectrocute();
				sounds.play(DungeonSounds.SOUND_ELECTRIC, 0.8f);
		    }
		}
	}
}

public void onCharge(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		// The charge costs no mana and sets no slot time, and it needs no skill level. It stays
		// until the next Fire Arrow, Fireball, Blast, Ice Bolt, Lightning Arc or Electrocute.
		player.setIsCharged(true);
		spellEffectSelf.setColor(0.9f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(DungeonSounds.SOUND_BUFF, 0.8f);
	}
}

/**
 * Works like slowCreaturesAt, with an independent roll for each creature on the tile.
 */
public void stunCreaturesAt(int chance, int x, int y) { // stun whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		if (rand.nextInt(100) <chance) {
			creature1.stun(previousTime);
			creature1.setLastDamage(previousTime);
		}
		if (rand.nextInt(100) <chance) {
			creature2.stun(previousTime);
			creature2.setLastDamage(previousTime);
		}
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		if (rand.nextInt(100) <chance) {
			creature.stun(previousTime);
			creature.setLastDamage(previousTime);
		}
	}
}

	public void onOverload (int slot) {
		if(!player.isStunned() && !player.isParalyzed()
				 && !player.isPossessed()) {
			int skillLevel=player.getSkillLevel(Player.SKILL_OVERLOAD);
			if (skillLevel!=0) {
				// Costs four mana per character level; with too little mana the whole cast is
				// skipped, with no effect, sound or cooldown stamp.
				if (player.getCurrentMana()>=player.getLevel()*4) {
					// Damage is magic × 10 × skill level as a percentage, rounded to nearest; e.g.
					// magic 20, level 3 gives (600+50)/100 = 6.
					int damage=((player.getMagic()*10)*skillLevel+50)/100;
					if (player.isCharged()) {
						// A stored charge adds 50% per level of skill 30 and is used up by this
						// cast; e.g. damage 6, level 2 gives 6 + 650/100 = 12.
						damage=damage+((damage*50*player.getSkillLevel(Player.SKILL_CHARGE)+50)/100);
						player.setIsCharged(false);
					}
					// Stun chance grows by 20 per skill level.
					int chance=skillLevel*20;
					player.expendMana(player.getLevel()*4);
					// Damage closest 9 squares
					int x=player.getX();
					int y=player.getY();
					damageCreaturesAt(damage, x-1, y-1);
					stunCreaturesAt(chance, x-1, y-1);
					damageCreaturesAt(damage, x, y-1);
					stunCreaturesAt(chance, x, y-1);
					damageCreaturesAt(damage, x+1, y-1);
					stunCreaturesAt(chance, x+1, y-1);
					damageCreaturesAt(damage, x-1, y);
					stunCreaturesAt(chance, x-1, y);
					// The 3x3 block includes the player's own square.
					damageCreaturesAt(damage, x, y);
					stunCreaturesAt(chance, x, y);
					damageCreaturesAt(damage, x+1, y);
					stunCreaturesAt(chance, x+1, y);
					damageCreaturesAt(damage, x-1, y+1);
					stunCreaturesAt(chance, x-1, y+1);
					damageCreaturesAt(damage, x, y+1);
					stunCreaturesAt(chance, x, y+1);
					damageCreaturesAt(damage, x+1, y+1);
					stunCreaturesAt(chance, x+1, y+1);
					// Remember current time
					player.setLastSlotAttack(slot, previousTime);
					//Spell Effect
					spellEffect.setColor(0.9f, 0.7f, 1.0f);
					spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), 
							zpos-dzpos);
					sounds.play(DungeonSounds.SOUND_BLAST, 0.8f);
				}
			}
		}
	}
	
	public void onShowFullMap () {
		cancelPickup();
		isShowInventory=false;
		isShowShop=false;
		selectedInventoryItem=null;
		shopSelectionType=SHOP_NONE;
		pickedInventoryItem=null;
		// Toggles the map and closes the inventory and shop so only one panel shows.
		isShowFullMap=!isShowFullMap;
	}
	
	public void onShowInventory () {
		isShowFullMap=false;
		isShowShop=false;
		cancelPickup();
		isShowInventory=!isShowInventory;
		pickedInventoryItem=null;
		selectedInventoryItem=null;
		// Shop selection is cleared only when the inventory is being closed.
		if (!isShowInventory) {
			shopSelectionType=SHOP_NONE;
		}
	}
	
	public void onShowShop () {
		isShowFullMap = false;
		isShowInventory = false;
		cancelPickup();
		isShowShop = true;
		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;
		pickedInventoryItem = null;
		if (merchantPlayer == null) {
			// The player is created once and reused; leaving the shop only pauses it.
			merchantPlayer = MediaPlayer.create(this.context, R.raw.dcmerchant);
		}
		// Restarts the merchant tune from the beginning on every visit, and plays it only when
		// music is enabled.
		merchantPlayer.seekTo(0);
		merchantPlayer.setLooping(true);
		if (isMusicPlaying) {
			merchantPlayer.start();
		}
	}
	
	public void onShowLevelUp () {
		isShowFullMap=false;
		isShowInventory=false;
		cancelPickup();
		isShowShop=false;
		levelUpPage=1;
		levelUpIndex=0;
		// SKILL_NONE means no skill is selected yet.
		levelUpSelected=Player.SKILL_NONE;
		selectedInventoryItem=null;
		pickedInventoryItem=null;
		strengthIncrease=0;
		enduranceIncrease=0;
		agilityIncrease=0;
		magicIncrease=0;
		// Sets, rather than adds, the five points to spend on this level-up.
		player.setStatPoints(5);
		currentGameState=GAME_STATE_LEVELUP;
	}
	
	public void onSortInventoryButton () {
		player.sortInventory();
	}
	
	public void onUseButton () {
		if (selectedInventoryItem!=null) {
			if (selectedInventoryItem.getItemType()==Item.ITEM_POTION_RED) {
				// Roll falls in [start, end-1]; nextInt throws unless end is greater than start.
				int hp=rand.nextInt(selectedInventoryItem.getEndDamage()-
						selectedInventoryItem.getStartDamage())+selectedInventoryItem.getStartDamage();
				int level=player.getSkillLevel(Player.SKILL_HEALTH_POTION);
				// Each level of skill 12 adds 25% rounded; e.g. a roll of 40 at level 2 gives 40 +
				// 2050/100 = 60.
				if (level>0) hp=hp+((hp*level*25+50)/100);
				// A negative damage value heals.
				player.damage(-hp);
				sounds.play(DungeonSounds.SOUND_GLUG, 100.0f);
				
				// The potion is removed from both the inventory and a quick slot if it is found in
				// either.
				int inventoryIndex=player.getInventoryIndex(selectedInventoryItem);
				int quickSlotIndex=player.getQuickSlot(selectedInventoryItem);
				if (inventoryIndex!=-1) {
					player.removeInventoryItem(inventoryIndex);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
				if (quickSlotIndex!=-1) {
					player.removeQuickSlot(quickSlotIndex);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
			} else if (selectedInventoryItem.getItemType()==Item.ITEM_POTION_BLUE) {
				int mana=rand.nextInt(selectedInventoryItem.getEndDamage()-
						selectedInventoryItem.getStartDamage())+selectedInventoryItem.getStartDamage();
				int level=player.getSkillLevel(Player.SKILL_MANA_POTION);
				if (level>0) mana=mana+((mana*level*25+50)/100);
				// A negative expense restores mana.
				player.expendMana(-mana);
				sounds.play(DungeonSounds.SOUND_GLUG, 100.0f);
				
				int inventoryIndex=player.getInventoryIndex(selectedInventoryItem);
				int quickSlotIndex=player.getQuickSlot(selectedInventoryItem);
				if (inventoryIndex!=-1) {
					player.removeInventoryItem(inventoryIndex);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
				if (quickSlotIndex!=-1) {
					player.removeQuickSlot(quickSlotIndex);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
			}
		}
	}
	
	public void onDropButton () {
		if (selectedInventoryItem!=null) {
			int slot=player.getEquipmentSlot(selectedInventoryItem);
			int inventoryIndex=player.getInventoryIndex(selectedInventoryItem);
			int quickSlotIndex=player.getQuickSlot(selectedInventoryItem);
			// Only the first location found is emptied, checked in the order equipment, inventory,
			// quick slot.
			if (slot!=-1) {
				Item temp=player.removeEquipment(slot);
				temp.setPosition(player.getX(), player.getY());
				// Scatters the dropped item up to 0.875 map units from the tile position so drops
				// on one tile don't overlap.
				temp.setMapPosition(dungeonMap.getMapX(temp.getX())+((rand.nextFloat()*1.75f)-0.875f),
						dungeonMap.getMapY(temp.getY())+((rand.nextFloat()*1.75f)-0.875f));
				items.add(temp);
				selectedInventoryItem=null;
				shopSelectionType=SHOP_NONE;
			} else if (inventoryIndex!=-1) {
				Item temp=player.removeInventoryItem(inventoryIndex);
				temp.setPosition(player.getX(), player.getY());
				temp.setMapPosition(dungeonMap.getMapX(temp.getX())+((rand.nextFloat()*1.75f)-0.875f), 
						dungeonMap.getMapY(temp.getY())+((rand.nextFloat()*1.75f)-0.875f));
				items.add(temp);
				selectedInventoryItem=null;
				shopSelectionType=SHOP_NONE;
			} else if (quickSlotIndex!=-1) {
				Item temp=player.removeQuickSlot(quickSlotIndex);
				temp.setPosition(player.getX(), player.getY());
				temp.setMapPosition(dungeonMap.getMapX(temp.getX())+((rand.nextFloat()*1.75f)-0.875f), 
						dungeonMap.getMapY(temp.getY())+((rand.nextFloat()*1.75f)-0.875f));
				items.add(temp);
				selectedInventoryItem=null;
				shopSelectionType=SHOP_NONE;
			}
		}
	}
	
	public void onBuyButton () {
		if (selectedMerchant!=null && selectedInventoryItem!=null) {
			if (selectedInventoryItem.getBuyPrice()<=player.getGold()) {
				// Gold is taken and the merchant's stock reduced only if the item fit in the
				// player's inventory.
				if (player.addInventoryItem(selectedInventoryItem)) {
					player.removeGold(selectedInventoryItem.getBuyPrice());
					selectedMerchant.removeInventoryItem(selectedInventoryItem);
				}
			}
		}
		// The selection is cleared even when the purchase did not happen.
		selectedInventoryItem=null;
		pickedInventoryItem=null;
		shopSelectionType=SHOP_NONE;
	}
	
	public void onSellButton () {
		if (selectedMerchant!=null && selectedInventoryItem!=null) {
			selectedMerchant.addInventoryItem(selectedInventoryItem);
			player.addGold(selectedInventoryItem.getSellPrice());
			player.removeInventoryItem(selectedInventoryItem);
		}
		selectedInventoryItem=null;
		pickedInventoryItem=null;
		shopSelectionType=SHOP_NONE;
	}
	
	public void onLeaveButton () {
		isShowFullMap = false;
		isShowShop = false;
		isShowInventory = false;
		cancelPickup();
		pickedInventoryItem = null;
		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;
		if (selectedMerchant != null) {
			selectedMerchant.setIsSelected(false);
		}
		selectedMerchant = null;
		if (merchantPlayer != null) {
			if (merchantPlayer.isPlaying()) {
				merchantPlayer.pause();
			}
		}
	}
	
	public void onQuickSlotButton (int slot) {
		if (player.isQuickSlot(slot)) {
			// The item leaves the quick slot before its type is checked.
			Item item = player.removeQuickSlot(slot);
			if (item.getItemType() == Item.ITEM_POTION_RED) {
				int hp = rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
				int level = player.getSkillLevel(Player.SKILL_HEALTH_POTION);
				if (level>0) {
					hp = hp + ((hp * level * 25 + 50) / 100);
				}
				player.damage(-hp);
				// Red self-buff for health, blue for mana below.
				sounds.play(DungeonSounds.SOUND_GLUG, 100.0f); spellEffectSelf.setColor(1.0f, 0.0f, 0.0f);
				spellEffectSelf.StartBuff();
			} else if (item.getItemType() == Item.ITEM_POTION_BLUE) {
				int mana = rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
				int level = player.getSkillLevel(Player.SKILL_MANA_POTION);
				if (level>0) {
					mana = mana + ((mana * level * 25 + 50) / 100);
				}
				player.expendMana(-mana);
				sounds.play(DungeonSounds.SOUND_GLUG, 100.0f); spellEffectSelf.setColor(0.0f, 0.0f, 1.0f);
				spellEffectSelf.StartBuff();
			}
		}
	}

	public void onTouchUp(float x, float y) {
		// Shares the lock with onTouchDown so a drop and a pick never interleave.
		synchronized(this) {
			isTouchDown = false;
			touchDownTime = 0;
			if (isShowInventory && pickedInventoryItem != null) {
				// Swap Inventory
				if (y > 224 && y < 288) {
					// Inventory cells are 64 px wide and scroll by inventoryOffset; e.g. offset
					// -128 and x 100 give cell (128+100)/64 = 3.
					int i = (int)((-inventoryOffset + x)/64);
					player.swapInventoryItem(pickedInventoryItem,i);
				}
				// Swap equipment
				if (x > 160 && x < 192 && y > 0 && y < 32) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_LEFT_RING);
				}
				if (x > 128 && x < 160 && y > 32 && y < 64) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_RIGHT_RING);
				}
				if (x > 192 && x < 256 && y > 0 && y < 64) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_HEAD);
				}
				if (x > 256 && x < 320 && y > 0 && y < 64) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_NECK);
				}
				if (x > 128 && x < 192 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_MAIN_HAND);
				}
				if (x > 192 && x < 256 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_CHEST);
				}
				if (x > 256 && x < 320 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,Player.SLOT_OFF_HAND);
				}
				// Swap quickslots
				if (x > 96 && x < 128 && y > 304 && y < 336) {
					player.swapQuickSlot(pickedInventoryItem, 0);
				}
				if (x > 128 && x < 160 && y > 304 && y < 336) {
					player.swapQuickSlot(pickedInventoryItem, 1);
				}
				if (x > 160 && x < 192 && y > 304 && y < 336) {
					player.swapQuickSlot(pickedInventoryItem, 2);
				}
				if (x > 192 && x < 224 && y > 304 && y < 336) {
					player.swapQuickSlot(pickedInventoryItem, 3);
				}
				pickedInventoryItem = null;
				selectedInventoryItem = null;
				shopSelectionType = SHOP_NONE;
			}
			if (isShowShop && pickedInventoryItem != null) {
				// Dropped on player inventory
				if (y > 224 && y < 288) {					
					// Item is in player inventory
					if (player.getInventoryIndex(pickedInventoryItem) != -1) {
						int i = (int)((-inventoryOffset + x)/64);
						player.swapInventoryItem(pickedInventoryItem,i);
					// Item is from merchant inventory
					} else {
						// Player has enough for merchant
						if (pickedInventoryItem.getBuyPrice() <= player.getGold()) {
							if (player.addInventoryItem(pickedInventoryItem)) {
								player.removeGold(pickedInventoryItem.getBuyPrice());
								selectedMerchant.removeInventoryItem(pickedInventoryItem);
							}
						}
					}
				}
				// Merchant stuff
				if (y > 64 && y < 128) {
					if (selectedMerchant != null) {
						// Item is in merchant inventory
						if (selectedMerchant.getInventoryIndex(pickedInventoryItem) != -1) {
							int i = (int)((-shopOffset + x)/64);
							selectedMerchant.swapInventoryItem(pickedInventoryItem,i);
							// Item is from player inventory
						} else {
							selectedMerchant.addInventoryItem(pickedInventoryItem);
							player.addGold(pickedInventoryItem.getSellPrice());
							player.removeInventoryItem(pickedInventoryItem);
						}
					}
				}
				// The drag always ends here, whether or not the drop landed on a target.
				pickedInventoryItem = null;
				selectedInventoryItem = null;
				shopSelectionType = SHOP_NONE;
			}
		}
	}

	public void onTouchDown(float x, float y) {
		synchronized(this) {
			float dx = Math.abs(lastTapX-x);
			float dy = Math.abs(lastTapY-y);
			// Don't do anything if in certain menus
			if (currentGameState == GAME_STATE_ENDING || currentGameState == GAME_STATE_DEAD ||
					currentGameState == GAME_STATE_TALK || currentGameState == GAME_STATE_PAUSED ||
					currentGameState == GAME_STATE_LEVELUP) {
				touchDownTime = 0;
				isTouchDown = false;
			}
			// If the user moves their finger too much, restart the touch
			else if (dx > 20 || dy > 20) { 
				touchDownTime = 0;
				isTouchDown = false; 
			}
			// A press over 500 ms picks up an item to drag; y 352 and below is not pickable.
			if (isShowInventory && touchDownTime > 500 && y < 352) {
				// Inventory items
				if (y > 224 && y < 288) {
					int i = (int)((-inventoryOffset + x)/64);
					if (player.isInventoryItem(i)) {
						pickedInventoryItem = player.getInventoryItem(i);				
					} else {
						pickedInventoryItem = null;
					}
					pickedItemX = x;
					pickedItemY = y;
				}		
				// Player equipment
				if (x > 160 && x < 192 && y > 0 && y < 32) {
					if (player.isEquipment(Player.SLOT_LEFT_RING)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_LEFT_RING);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 128 && x < 160 && y > 32 && y < 64) {
					if (player.isEquipment(Player.SLOT_RIGHT_RING)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_RIGHT_RING);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 192 && x < 256 && y > 0 && y < 64) {
					if (player.isEquipment(Player.SLOT_HEAD)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_HEAD);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 256 && x < 320 && y > 0 && y < 64) {
					if (player.isEquipment(Player.SLOT_NECK)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_NECK);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 128 && x < 192 && y > 64 && y < 128) {
					if (player.isEquipment(Player.SLOT_MAIN_HAND)) {
						pickedInventoryItem  = player.getEquipment(Player.SLOT_MAIN_HAND);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 192 && x < 256 && y > 64 && y < 128) {
					if (player.isEquipment(Player.SLOT_CHEST)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_CHEST);
					} else {
						pickedInventoryItem = null;				
					}
				}
				if (x > 256 && x < 320 && y > 64 && y < 128) {
					if (player.isEquipment(Player.SLOT_OFF_HAND)) {
						pickedInventoryItem = player.getEquipment(Player.SLOT_OFF_HAND);
					} else {
						pickedInventoryItem = null;				
					}
				}
				// Quickslots
				if (x > 96 && x < 128 && y > 304 && y < 336) {
					if (player.isQuickSlot(0)) {
						pickedInventoryItem = player.getQuickSlotItem(0);
					} else {
						pickedInventoryItem = null;
					}
				}
				
				if (x > 128 && x < 160 && y > 304 && y < 336) {
					if (player.isQuickSlot(1)) {
						pickedInventoryItem = player.getQuickSlotItem(1);
					} else {
						pickedInventoryItem = null;
					}
				}
				
				if (x > 160 && x < 192 && y > 304 && y < 336) {
					if (player.isQuickSlot(2)) {
						pickedInventoryItem = player.getQuickSlotItem(2);
					} else {
						pickedInventoryItem = null;
					}
				}
				
				if (x > 192 && x < 224 && y > 304 && y < 336) {
					if (player.isQuickSlot(3)) {
						pickedInventoryItem = player.getQuickSlotItem(3);
					} else {
						pickedInventoryItem = null;
					}
				}
				
				// Resetting the press makes the pick happen once per hold rather than on every
				// call.
				isTouchDown = false;
				touchDownTime = 0;
			} else if (isShowShop && touchDownTime > 500 && y < 352) {
				// Inventory items
				if (y > 224 && y < 288) {
					int i = (int)((-inventoryOffset + x)/64);
					if (player.isInventoryItem(i)) {
						pickedInventoryItem = player.getInventoryItem(i);				
					} else {
						pickedInventoryItem = null;
					}
					pickedItemX = x;
					pickedItemY = y;
				}
				// Shop Inventory items
				if (y > 64 && y < 128) {
					int i = (int)((-shopOffset + x)/64);
					if (selectedMerchant != null) {
						if (selectedMerchant.isInventoryItem(i)) {
							pickedInventoryItem = selectedMerchant.getInventoryItem(i);
						} else {
							pickedInventoryItem = null;
						}
						pickedItemX = x;
						pickedItemY = y;
					}
				}
			}
			// Only do this if not in other menus
			if (!isShowInventory && !isShowShop && touchDownTime > 200 && y < 272) {
				// Select creature, merchant, or item
				if (!selectCreature(x,y)) {
					if (!selectMerchant(x, y)) {
						selectItem(x, y);
					}
				}
				isTouchDown = false;
				touchDownTime = 0;
			}
		}
	}
	
	public void pickupItem () {
		if (selectedItem == null) {
			cancelPickup();
			return;
		}
		// Put item in quickslot if slot open and it's a potion
		if (selectedItem.isPotion()) {
			for (int i=0;i<Player.QUICKSLOT_SIZE;i++) {
				if (!player.isQuickSlot(i)) {
					selectedItem.setIsChest(false);
					player.addQuickSlot(selectedItem,i);
					items.remove(selectedItem);
					cancelPickup();
					return;
				}
			}
		}
		// Put into player inventory if slot open
		for (int i=0;i<Player.INVENTORY_SIZE;i++) {
			if (!player.isInventoryItem(i)) {
				selectedItem.setIsChest(false);
				player.addInventoryItem(selectedItem,i);
				items.remove(selectedItem);
				break;
			}
		}					
		// Clear the selection
		cancelPickup();
	}
	
	public void cancelPickup () {
		if (selectedItem != null) {
			selectedItem.setIsSelected(false);
			selectedItem = null;
		}
		// Ending a pickup always returns to exploring and resets the press.
		currentGameState = GAME_STATE_EXPLORE;
		touchDownTime=0;
		isTouchDown=false;		
	}
	
	public void shopMerchant () {
		// Without a merchant this behaves like a cancel instead of opening an empty shop.
		if (selectedMerchant == null) {
			cancelShop();
		} else {
			onShowShop();
		}
	}
	
	public void cancelShop () {
		if (selectedMerchant != null) {
			selectedMerchant.setIsSelected(false);
			selectedMerchant = null;
		}
		currentGameState = GAME_STATE_EXPLORE;
		touchDownTime=0;
		isTouchDown=false;
	}

    public void moveLeft(){
        // Turn the player left by 90
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do nothing
        }else {
            player.turnLeft();
            // Heading and yrot follow the player's new facing; dyrot records the turn as +90 for
            // left and -90 for right.
            heading = player.getFacingDirection().getAngle();
            dyrot = 90;
            yrot = heading;
        }
    }

    public void moveRight(){
        //Turn the player right by 90
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do Nothing
        }else {
            player.turnRight();
            heading = player.getFacingDirection().getAngle();
            dyrot = -90;
            yrot = heading;
        }
    }

    /**
     * Sets the facing directly, skipping the game-state checks and leaving dyrot unchanged.
     */
    public void faceDirection(Direction direction){
        //Forces player direction
        player.setFacingDirection(direction);
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }

    /**
     * Returns false when the list is empty or every boss is dead.
     */
    public boolean isBossAlive(){
        for(Creature creature : creatures){
            if(creature.isBoss() && !creature.isDead()){
                return true;
            }
        }

        return false;
    }


    /**
     * Returns true when the step ends here, either because a level change has been queued or
     * because the stairs lead nowhere; false lets the caller go on with the move.
     */
    public boolean checkLevelTransition(int x, int y, Direction direction){
        if(dungeonMap.isEntrance(player.getX(), player.getY(), direction)) {
            //Up Stairs or Entrance to First Level
            if(currentDungeonLevel > 1){
                //Go up to the previous level
                transitionLevel = currentDungeonLevel - 1;
                isLevelTransition = true;
                currentGameState = GAME_STATE_LOADING;
            }
            // On level 1 the entrance still returns true with no transition, so the step is
            // cancelled rather than leaving the dungeon.
            return true;
        } else if (dungeonMap.isExit(player.getX(), player.getY(), direction)){
            // && binds tighter than ||, so this reads (demo build and at or past the demo cap) or
            // a boss still alive; either one keeps the exit shut and triggers the speech at the
            // player's tile instead.
            if(IS_DEMO_BUILD && currentDungeonLevel >= MAX_DEMO_LEVEL || isBossAlive()){
                dialog.activateSpeechAt(player.getX(), player.getY());
                // activateSpeechAt comes first so the lookup on the next line can find it; -1
                // means nothing became active.
                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if(index != -1){
                    dialog.setSpeechIndex(index);
                    //Face dialog
                    faceDirection(dialog.getFacingDirection());
                    //Play Merchant Music
                    int speechID = dialog.getSpeechID();
                    // Only these speech IDs start the merchant track.
                    if (speechID == Dialog.SPEECH_ZEBO_START || speechID == Dialog.SPEECH_ZEBO_CAVERN || speechID == Dialog.SPEECH_ZEBO_TEMPLE) {
                        // Created once on first use and reused for every later merchant speech.
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        // Rewinds so each conversation starts the track from the beginning.
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        // With music off the player is still prepared and set to loop, just not
                        // started.
                        if (isMusicPlaying) {
                            merchantPlayer.start();
                        }
                    }
                    // Switching to TALK after facing the speaker means the view is already turned
                    // when the conversation shows.
                    currentGameState = GAME_STATE_TALK;
                }
                // Returns false, not true, so the calling move goes on to its walkability and
                // blocking checks instead of stopping here.
                return false;
            }else if(currentDungeonLevel < DUNGEON_LEVELS){
                //Go down to the next level
                transitionLevel = currentDungeonLevel + 1;
                isLevelTransition = true;
                currentGameState = GAME_STATE_LOADING;
                return true;
            }
            // On the deepest level (currentDungeonLevel equal to DUNGEON_LEVELS) the exit also
            // returns true with no transition, which just cancels the step.
            return true;
        }

        return false;
    }

    public void moveUp(){

        // Cleared on every call, including when the current state ignores the move.
        isRendering = false;
        // Move forward in the direction we are facing
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do nothing
        }else {
            // The empty branches are deliberate: a stunned, paralyzed or possessed player ignores
            // the input.
            if(player.isStunned()){

            } else if(player.isParalyzed()){

            } else if(player.isPossessed()) {


            }else {
                //Player walks Forward
                Direction direction = player.getFacingDirection();

                //Check to see if the entrance or exit is on the same tile
                if (checkLevelTransition(player.getX(), player.getY(), direction)) {
                    return;
                }

                if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction)) {
                    return;
                }

                for (Creature creature : creatures) {
                    if (Action.isCreatureBlocking(player, creature, direction)) {
                        return;
                    }
                }

                for (Merchant merchant : merchants) {
                    if (Action.isMerchantBlocking(player, merchant, direction)) {
                        return;
                    }
                }

                for (Door door : doors) {
                    if (Action.isDoorBlocking(player, door, direction)) {
                        return;
                    }
                }

                //BELOW PLAYER MOVEMENT RELATED WORK

                heading = direction.getAngle();
                dyrot = 0.0f;
                yrot = heading;

                // DEG_TO_RAD converts degrees to radians (pi / 180) and 7.0 is the world distance
                // of one step. Heading 0 gives dxpos = 0, dzpos = -7; heading 90 gives dxpos = -7,
                // dzpos about 0.
                dxpos = -(float) Math.sin(heading * DEG_TO_RAD) * 7.0f;
                dzpos = -(float) Math.cos(heading * DEG_TO_RAD) * 7.0f;

                // xpos and zpos are the camera offset and player.move below is the grid position;
                // both must advance on the same step or the view and the map drift apart.
                xpos += dxpos;
                zpos += dzpos;

                player.move(direction);
                // Runs after player.move so it marks the tile the player has just entered.
                dungeonMap.mapSection(player.getX(), player.getY());

                // Looks up speech on the new tile; -1 means there is none here.
                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if(index != -1){
                    dialog.setSpeechIndex(index);
                    //Face dialog
                    faceDirection(dialog.getFacingDirection());
                    //Play Merchant Music
                    int speechID = dialog.getSpeechID();
                    if (speechID == Dialog.SPEECH_ZEBO_START || speechID == Dialog.SPEECH_ZEBO_CAVERN || speechID == Dialog.SPEECH_ZEBO_TEMPLE) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        if (isMusicPlaying) {
                            merchantPlayer.start();
                        }
                    }
                    currentGameState = GAME_STATE_TALK;
                }

                // Rebuilt from the new position, even when a conversation has just begun.
                dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
            }
        }
    }

    public void moveDown(){

        isRendering = false;
        // Move backwards in the direction we are facing
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do nothing
        }else {
            if(player.isStunned()){

            } else if(player.isParalyzed()){

            } else if(player.isPossessed()) {


            }else{
                //Player walks Backwards
                Direction direction = player.getFacingDirection();

                //Check to see if the entrance or exit is there
                if (checkLevelTransition(player.getX(), player.getY(), direction.getOpposite())) {
                    return;
                }

                if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getOpposite())) {
                    return;
                }

                for (Creature creature : creatures) {
                    if (Action.isCreatureBlocking(player, creature, direction.getOpposite())) {
                        return;
                    }
                }

                for (Merchant merchant : merchants) {
                    if (Action.isMerchantBlocking(player, merchant, direction.getOpposite())) {
                        return;
                    }
                }

                for (Door door : doors) {
                    if (Action.isDoorBlocking(player, door, direction.getOpposite())) {
                        return;
                    }
                }
                //BELOW PLAYER MOVEMENT RELATED WORK

                heading = direction.getAngle();

                yrot = heading;

                // Signs are the reverse of moveUp, so the camera moves the opposite way: heading 0
                // gives dzpos = +7.
                dxpos = (float) Math.sin(heading * DEG_TO_RAD) * 7.0f;
                dzpos = (float) Math.cos(heading * DEG_TO_RAD) * 7.0f;

                xpos += dxpos;
                zpos += dzpos;

                player.move(direction.getOpposite());
                dungeonMap.mapSection(player.getX(), player.getY());

                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if(index != -1){
                    dialog.setSpeechIndex(index);
                    //Face dialog
                    faceDirection(dialog.getFacingDirection());
                    //Play Merchant Music
                    int speechID = dialog.getSpeechID();
                    if (speechID == Dialog.SPEECH_ZEBO_START || speechID == Dialog.SPEECH_ZEBO_CAVERN || speechID == Dialog.SPEECH_ZEBO_TEMPLE) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        if (isMusicPlaying) {
                            merchantPlayer.start();
                        }
                    }
                    currentGameState = GAME_STATE_TALK;
                }

                dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
            }
        }
    }

    public void strafeLeft(){

        isRendering = false;
        // Strafe the player left
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do nothing
        }else {
            if(player.isStunned()){

            } else if(player.isParalyzed()){

            } else if(player.isPossessed()) {


            }else {
                //Player strafes left
                Direction direction = player.getFacingDirection();

                //Check to see if the entrance or exit is on the same tile
                if (checkLevelTransition(player.getX(), player.getY(), direction.getLeft90Degrees())) {
                    return;
                }

                if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getLeft90Degrees())) {
                    return;
                }

                for (Creature creature : creatures) {
                    if (Action.isCreatureBlocking(player, creature, direction.getLeft90Degrees())) {
                        return;
                    }
                }

                for (Merchant merchant : merchants) {
                    if (Action.isMerchantBlocking(player, merchant, direction.getLeft90Degrees())) {
                        return;
                    }
                }

                for (Door door : doors) {
                    if (Action.isDoorBlocking(player, door, direction.getLeft90Degrees())) {
                        return;
                    }
                }

                //BELOW PLAYER STRAFE RELATED WORK

                heading = direction.getAngle();
                dyrot = 0.0f;
                yrot = heading;

                // Adding 90 degrees turns the forward vector to the left: heading 0 gives dxpos =
                // -7, dzpos about 0.
                dxpos = -(float) Math.sin((heading + 90.0f) * DEG_TO_RAD) * 7.0f;
                dzpos = -(float) Math.cos((heading + 90.0f) * DEG_TO_RAD) * 7.0f;

                xpos += dxpos;
                zpos += dzpos;

                player.move(direction.getLeft90Degrees());
                dungeonMap.mapSection(player.getX(), player.getY());

                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if(index != -1){
                    dialog.setSpeechIndex(index);
                    //Face dialog
                    faceDirection(dialog.getFacingDirection());
                    //Play Merchant Music
                    int speechID = dialog.getSpeechID();
                    if (speechID == Dialog.SPEECH_ZEBO_START || speechID == Dialog.SPEECH_ZEBO_CAVERN || speechID == Dialog.SPEECH_ZEBO_TEMPLE) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        if (isMusicPlaying) {
                            merchantPlayer.start();
                        }
                    }
                    currentGameState = GAME_STATE_TALK;
                }

                dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
            }
        }
    }

    public void strafeRight(){

        isRendering = false;
        // Strafe the player right
        if(currentGameState == GAME_STATE_ENDING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_DEAD){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_PAUSED){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_LOADING){
            //Do Nothing
        }else if(currentGameState == GAME_STATE_STARTUP){
            //Do nothing
        }else if(currentGameState == GAME_STATE_MAIN_MENU){
            //Do nothing
        }else {
            if(player.isStunned()){

            } else if(player.isParalyzed()){

            } else if(player.isPossessed()) {


            }else {
                //Player strafes right
                Direction direction = player.getFacingDirection();

                //Check to see if the entrance or exit is on the same tile
                if (checkLevelTransition(player.getX(), player.getY(), direction.getRight90Degrees())) {
                    return;
                }

                if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getRight90Degrees())) {
                    return;
                }

                for (Creature creature : creatures) {
                    if (Action.isCreatureBlocking(player, creature, direction.getRight90Degrees())) {
                        return;
                    }
                }

                for (Merchant merchant : merchants) {
                    if (Action.isMerchantBlocking(player, merchant, direction.getRight90Degrees())) {
                        return;
                    }
                }

                for (Door door : doors) {
                    if (Action.isDoorBlocking(player, door, direction.getRight90Degrees())) {
                        return;
                    }
                }

                //BELOW PLAYER STRAFE RELATED WORK

                heading = direction.getAngle();
                dyrot = 0.0f;
                yrot = heading;

                // Subtracting 90 degrees turns the forward vector to the right: heading 0 gives
                // dxpos = +7, dzpos about 0.
                dxpos = -(float) Math.sin((heading - 90.0f) * DEG_TO_RAD) * 7.0f;
                dzpos = -(float) Math.cos((heading - 90.0f) * DEG_TO_RAD) * 7.0f;

                xpos += dxpos;
                zpos += dzpos;

                player.move(direction.getRight90Degrees());
                dungeonMap.mapSection(player.getX(), player.getY());

                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if(index != -1){
                    dialog.setSpeechIndex(index);
                    //Face dialog
                    faceDirection(dialog.getFacingDirection());
                    //Play Merchant Music
                    int speechID = dialog.getSpeechID();
                    if (speechID == Dialog.SPEECH_ZEBO_START || speechID == Dialog.SPEECH_ZEBO_CAVERN || speechID == Dialog.SPEECH_ZEBO_TEMPLE) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        if (isMusicPlaying) {
                            merchantPlayer.start();
                        }
                    }
                    currentGameState = GAME_STATE_TALK;
                }

                dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
            }
        }
    }

    public void setContext(Context context){
        this.context = context;
    }

    private void loadTitleTextures(GL10 gl){

        BitmapFactory.Options optsSamplerBitmap = new BitmapFactory.Options();
        try{
            // inScaled is set by reflection, and failures are ignored, so where the field is
            // missing the default density scaling applies; otherwise bitmaps keep their resource
            // pixel size as textures.
            Field f = BitmapFactory.Options.class.getField("inScaled");
            f.setBoolean(optsSamplerBitmap, false);
        }catch(Throwable t){
            //Do nothing
        }

        // Textures stay at -1 until loaded, so each is uploaded at most once however often this
        // runs.
        if (IMAGE_FONT < 0) {
            IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.font, optsSamplerBitmap));
        }

        if (IMAGE_TITLE < 0) {
            IMAGE_TITLE = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.title, optsSamplerBitmap));
        }

        if (IMAGE_CODE_ZOMBIE < 0) {
            IMAGE_CODE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.code_zombie, optsSamplerBitmap));
        }

        if (IMAGE_QUICKSLOT < 0) {
            IMAGE_QUICKSLOT = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.quick_slot, optsSamplerBitmap));
        }

        if (IMAGE_PLUS < 0) {
            IMAGE_PLUS = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.plus, optsSamplerBitmap));
        }

        if (IMAGE_MINUS < 0) {
            IMAGE_MINUS = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.minus, optsSamplerBitmap));
        }

        if (IMAGE_CHAT_BOX < 0) {
            IMAGE_CHAT_BOX = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.chat_box, optsSamplerBitmap));
        }
    }

    private void loadIntroTextures(GL10 gl){
        BitmapFactory.Options optsSamplerBitmap = new BitmapFactory.Options();
        try{
            Field f = BitmapFactory.Options.class.getField("inScaled");
            f.setBoolean(optsSamplerBitmap, false);
        }catch(Throwable t){
            //Do nothing
        }

        if (IMAGE_STORY_1 < 0) {
            IMAGE_STORY_1 = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.story_1, optsSamplerBitmap));
        }

        if (IMAGE_STORY_2 < 0) {
            IMAGE_STORY_2 = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.story_2, optsSamplerBitmap));
        }

        if (IMAGE_STORY_3 < 0) {
            IMAGE_STORY_3 = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.story_3, optsSamplerBitmap));
        }

        if (IMAGE_STORY_4 < 0) {
            IMAGE_STORY_4 = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.story_4, optsSamplerBitmap));
        }

        if (IMAGE_STORY_5 < 0) {
            IMAGE_STORY_5 = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.story_5, optsSamplerBitmap));
        }
    }

    private void loadEndingTextures(GL10 gl){

        BitmapFactory.Options optsSamplerBitmap = new BitmapFactory.Options();
        try{
            Field f = BitmapFactory.Options.class.getField("inScaled");
            f.setBoolean(optsSamplerBitmap, false);
        }catch(Throwable t){
            //Do nothing
        }

        // The font is shared with the title screen; the guard skips it if that screen already
        // loaded it.
        if (IMAGE_FONT < 0) {
            IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory
                    .decodeResource(context.getResources(),
                                    R.drawable.font, optsSamplerBitmap));
        }
    }

    //###########################################################
    // Game textures
    //###########################################################

    private void loadGameTextures(GL10 gl) {
        // Loads every game image as a texture, skipping any field that already holds a handle
        // (zero or above). Calling it again therefore only fills fields that are still negative
        // and leaves existing handles alone. To force an image to load again, its field must first
        // be set back below zero. One Options instance is shared by every decode below, so any
        // flag set on it applies to all images.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The field is set by reflection so this still runs where BitmapFactory.Options has no
        // inScaled field. With inScaled left at its default, decodeResource can scale a bitmap to
        // the screen density, so textures and any pixel layout based on them would change size
        // from device to device.
        try {
            // Turn off density scaling where the field exists
            options.getClass().getField("inScaled").setBoolean(options, false);
        } catch (Throwable ignored) {}

        // This is the only call that passes a fourth argument to loadTextureFromBitmap. Keep it if
        // the compass image is moved or copied. Every line below follows the same pattern:
        // decodeResource runs inside the guard, so an image whose field is already filled costs no
        // decode.
        if (IMAGE_COMPASS < 0) IMAGE_COMPASS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.compass, options), true);
        // The order of these loads is not otherwise tied together. Each line checks and writes
        // only its own field and its own drawable, so lines can be added, removed or reordered one
        // at a time.
        if (IMAGE_TITLE < 0) IMAGE_TITLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.title, options));
        if (IMAGE_TARGET < 0) IMAGE_TARGET = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target, options));
        if (IMAGE_TARGET_FRIENDLY < 0) IMAGE_TARGET_FRIENDLY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target_friendly, options));
        if (IMAGE_TARGET_ITEM < 0) IMAGE_TARGET_ITEM = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target_item, options));
        if (IMAGE_SHADOW < 0) IMAGE_SHADOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shadow, options));
        if (IMAGE_DAMAGED < 0) IMAGE_DAMAGED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.damaged, options));
        if (IMAGE_CHAT_BOX < 0) IMAGE_CHAT_BOX = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_box, options));
        if (IMAGE_BUTTON_TAKE < 0) IMAGE_BUTTON_TAKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_take, options));
        if (IMAGE_BUTTON_LEAVE < 0) IMAGE_BUTTON_LEAVE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_leave, options));
        if (IMAGE_BUTTON_USE < 0) IMAGE_BUTTON_USE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_use, options));
        if (IMAGE_BUTTON_DROP < 0) IMAGE_BUTTON_DROP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_drop, options));
        if (IMAGE_BUTTON_BUY < 0) IMAGE_BUTTON_BUY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_buy, options));
        if (IMAGE_BUTTON_SELL < 0) IMAGE_BUTTON_SELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_sell, options));
        if (IMAGE_BUTTON_SHOP < 0) IMAGE_BUTTON_SHOP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_shop, options));
        if (IMAGE_BUTTON_OK < 0) IMAGE_BUTTON_OK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_ok, options));
        if (IMAGE_BUTTON_GROUP_SORT < 0) IMAGE_BUTTON_GROUP_SORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_group_sort, options));
        if (IMAGE_ARROW_UP < 0) IMAGE_ARROW_UP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up, options));
        if (IMAGE_ARROW_DOWN < 0) IMAGE_ARROW_DOWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_down, options));
        if (IMAGE_ARROW_LEFT < 0) IMAGE_ARROW_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left, options));
        if (IMAGE_ARROW_RIGHT < 0) IMAGE_ARROW_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right, options));
        if (IMAGE_ARROW_TURN_LEFT < 0) IMAGE_ARROW_TURN_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_turn_left, options));
        if (IMAGE_ARROW_TURN_RIGHT < 0) IMAGE_ARROW_TURN_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_turn_right, options));
        if (IMAGE_CYCLE_UP < 0) IMAGE_CYCLE_UP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cycle_up, options));
        if (IMAGE_EXP_BAR < 0) IMAGE_EXP_BAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.exp_bar, options));
        if (IMAGE_ATTACK_BUTTON_1 < 0) IMAGE_ATTACK_BUTTON_1 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attack_button_1, options));
        if (IMAGE_ATTACK_BUTTON_2 < 0) IMAGE_ATTACK_BUTTON_2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attack_button_2, options));
        if (IMAGE_SLOT < 0) IMAGE_SLOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot, options));
        if (IMAGE_QUICKSLOT < 0) IMAGE_QUICKSLOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.quick_slot, options));
        if (IMAGE_PORTRAIT < 0) IMAGE_PORTRAIT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait, options));
        if (IMAGE_HEALTH_MANA < 0) IMAGE_HEALTH_MANA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.health_mana_bar, options));
        if (IMAGE_INTERFACE_FRAME < 0) IMAGE_INTERFACE_FRAME = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.interface_frame, options));
        if (IMAGE_SLOT_HEAD < 0) IMAGE_SLOT_HEAD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_head, options));
        if (IMAGE_SLOT_CHEST < 0) IMAGE_SLOT_CHEST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_chest, options));
        if (IMAGE_SLOT_NECK < 0) IMAGE_SLOT_NECK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_neck, options));
        if (IMAGE_SLOT_MAIN_HAND < 0) IMAGE_SLOT_MAIN_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_main_hand, options));
        if (IMAGE_SLOT_OFF_HAND < 0) IMAGE_SLOT_OFF_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_off_hand, options));
        if (IMAGE_SLOT_RING < 0) IMAGE_SLOT_RING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_ring, options));
        if (IMAGE_SKILL_EMPTY < 0) IMAGE_SKILL_EMPTY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_empty, options));
        if (IMAGE_SKILL_AXE < 0) IMAGE_SKILL_AXE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_axe, options));
        if (IMAGE_SKILL_BERSERK < 0) IMAGE_SKILL_BERSERK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_berserk, options));
        if (IMAGE_SKILL_BLAST < 0) IMAGE_SKILL_BLAST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_blast, options));
        if (IMAGE_SKILL_BLIZZARD < 0) IMAGE_SKILL_BLIZZARD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_blizzard, options));
        if (IMAGE_SKILL_BOW < 0) IMAGE_SKILL_BOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_bow, options));
        if (IMAGE_SKILL_CHARGE < 0) IMAGE_SKILL_CHARGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_charge, options));
        if (IMAGE_SKILL_CIRCLE_OF_FIRE < 0) IMAGE_SKILL_CIRCLE_OF_FIRE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_circle_of_fire, options));
        if (IMAGE_SKILL_CLOTH < 0) IMAGE_SKILL_CLOTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_cloth, options));
        if (IMAGE_SKILL_ELECTROCUTE < 0) IMAGE_SKILL_ELECTROCUTE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_electrocute, options));
        if (IMAGE_SKILL_FIRE_ARROW < 0) IMAGE_SKILL_FIRE_ARROW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_fire_arrow, options));
        if (IMAGE_SKILL_FIREBALL < 0) IMAGE_SKILL_FIREBALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_fireball, options));
        if (IMAGE_SKILL_FROST < 0) IMAGE_SKILL_FROST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_frost, options));
        if (IMAGE_SKILL_FROZEN_ARMOR < 0) IMAGE_SKILL_FROZEN_ARMOR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_frozen_armor, options));
        if (IMAGE_SKILL_GROWTH < 0) IMAGE_SKILL_GROWTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_growth, options));
        if (IMAGE_SKILL_HEALTH_REGEN < 0) IMAGE_SKILL_HEALTH_REGEN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_health_regen, options));
        if (IMAGE_SKILL_HEALTH < 0) IMAGE_SKILL_HEALTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_health, options));
        if (IMAGE_SKILL_HOLY_STRIKE < 0) IMAGE_SKILL_HOLY_STRIKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_holy_strike, options));
        if (IMAGE_SKILL_ICE_BOLT < 0) IMAGE_SKILL_ICE_BOLT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_ice_bolt, options));
        if (IMAGE_SKILL_LAY_HANDS < 0) IMAGE_SKILL_LAY_HANDS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_lay_hands, options));
        if (IMAGE_SKILL_LEATHER < 0) IMAGE_SKILL_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_leather, options));
        if (IMAGE_SKILL_LIGHTNING_ARC < 0) IMAGE_SKILL_LIGHTNING_ARC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_lightning_arc, options));
        if (IMAGE_SKILL_MANA_REGEN < 0) IMAGE_SKILL_MANA_REGEN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mana_regen, options));
        if (IMAGE_SKILL_MANA < 0) IMAGE_SKILL_MANA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mana, options));
        if (IMAGE_SKILL_MEND_WOUNDS < 0) IMAGE_SKILL_MEND_WOUNDS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mend_wounds, options));
        if (IMAGE_SKILL_MIRACLE < 0) IMAGE_SKILL_MIRACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_miracle, options));
        if (IMAGE_SKILL_MULTI_SHOT < 0) IMAGE_SKILL_MULTI_SHOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_multi_shot, options));
        if (IMAGE_SKILL_OVERLOAD < 0) IMAGE_SKILL_OVERLOAD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_overload, options));
        if (IMAGE_SKILL_PLATE < 0) IMAGE_SKILL_PLATE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_plate, options));
        if (IMAGE_SKILL_SCALE < 0) IMAGE_SKILL_SCALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_scale, options));
        if (IMAGE_SKILL_SHIELD_WALL < 0) IMAGE_SKILL_SHIELD_WALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_shield_wall, options));
        if (IMAGE_SKILL_STAFF < 0) IMAGE_SKILL_STAFF = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_staff, options));
        if (IMAGE_SKILL_SWORD < 0) IMAGE_SKILL_SWORD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_sword, options));
        if (IMAGE_LEVELUP < 0) IMAGE_LEVELUP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.levelup, options));
        if (IMAGE_PLUS < 0) IMAGE_PLUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.plus, options));
        if (IMAGE_MINUS < 0) IMAGE_MINUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.minus, options));
        if (IMAGE_STATUS_BLIND < 0) IMAGE_STATUS_BLIND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_blind, options));
        if (IMAGE_STATUS_INFECTED < 0) IMAGE_STATUS_INFECTED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_infected, options));
        if (IMAGE_STATUS_PARALYZED < 0) IMAGE_STATUS_PARALYZED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_paralyzed, options));
        if (IMAGE_STATUS_POSSESSED < 0) IMAGE_STATUS_POSSESSED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_possessed, options));
        if (IMAGE_STATUS_SLOW < 0) IMAGE_STATUS_SLOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_slow, options));
        if (IMAGE_STATUS_STUNNED < 0) IMAGE_STATUS_STUNNED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_stunned, options));
        // Item images start here. A drawable name does not always match the field name
        // (IMAGE_ITEM_AXE_HAND reads R.drawable.axe, and the amulet and ring read jewel_
        // drawables), so check the resource id when copying a line.
        if (IMAGE_ITEM_ARMOR_LEATHER < 0) IMAGE_ITEM_ARMOR_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_leather, options));
        if (IMAGE_ITEM_ARMOR_PLATE < 0) IMAGE_ITEM_ARMOR_PLATE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_plate, options));
        if (IMAGE_ITEM_ARMOR_ROBE < 0) IMAGE_ITEM_ARMOR_ROBE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_robe, options));
        if (IMAGE_ITEM_ARMOR_SCALE < 0) IMAGE_ITEM_ARMOR_SCALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_scale, options));
        if (IMAGE_ITEM_AXE_BATTLE < 0) IMAGE_ITEM_AXE_BATTLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe_battle, options));
        if (IMAGE_ITEM_AXE_CRESCENT < 0) IMAGE_ITEM_AXE_CRESCENT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe_crescent, options));
        if (IMAGE_ITEM_AXE_HAND < 0) IMAGE_ITEM_AXE_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe, options));
        if (IMAGE_ITEM_BOW_LONG < 0) IMAGE_ITEM_BOW_LONG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.bow_long, options));
        if (IMAGE_ITEM_BOW_SHORT < 0) IMAGE_ITEM_BOW_SHORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.bow_short, options));
        if (IMAGE_ITEM_HELMET_BARBUTE < 0) IMAGE_ITEM_HELMET_BARBUTE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_barbute, options));
        if (IMAGE_ITEM_HELMET_CROWN < 0) IMAGE_ITEM_HELMET_CROWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_crown, options));
        if (IMAGE_ITEM_HELMET_LEATHER < 0) IMAGE_ITEM_HELMET_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_leather, options));
        if (IMAGE_ITEM_HELMET_SKULLCAP < 0) IMAGE_ITEM_HELMET_SKULLCAP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_skullcap, options));
        if (IMAGE_ITEM_AMULET < 0) IMAGE_ITEM_AMULET = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.jewel_amulet, options));
        if (IMAGE_ITEM_RING < 0) IMAGE_ITEM_RING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.jewel_ring, options));
        if (IMAGE_ITEM_POTION_BLUE < 0) IMAGE_ITEM_POTION_BLUE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_blue, options));
        if (IMAGE_ITEM_POTION_RED < 0) IMAGE_ITEM_POTION_RED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_red, options));
        if (IMAGE_ITEM_SHIELD_EDGED < 0) IMAGE_ITEM_SHIELD_EDGED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shield_edged, options));
        if (IMAGE_ITEM_SHIELD_ROUND < 0) IMAGE_ITEM_SHIELD_ROUND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shield_round, options));
        if (IMAGE_ITEM_STAFF_MAGE < 0) IMAGE_ITEM_STAFF_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.staff_mage, options));
        if (IMAGE_ITEM_STAFF_WOOD < 0) IMAGE_ITEM_STAFF_WOOD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.staff_wood, options));
        if (IMAGE_ITEM_SWORD_GREAT < 0) IMAGE_ITEM_SWORD_GREAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_great, options));
        if (IMAGE_ITEM_SWORD_LONG < 0) IMAGE_ITEM_SWORD_LONG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_long, options));
        if (IMAGE_ITEM_SWORD_SHORT < 0) IMAGE_ITEM_SWORD_SHORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_short, options));
        if (IMAGE_PROP_CHEST_SILVER < 0) IMAGE_PROP_CHEST_SILVER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_chest_silver, options));
        if (IMAGE_PROP_CHEST_GOLD < 0) IMAGE_PROP_CHEST_GOLD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_chest_gold, options));
        // The font texture loads with the same shared options as the images above, so glyph
        // positions inside it rely on density scaling being off wherever the inScaled field
        // exists.
        if (IMAGE_FONT < 0) IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.font, options));
        if (IMAGE_HIT < 0) IMAGE_HIT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hit, options));
        if (IMAGE_ATTACKED_PUNCH < 0) IMAGE_ATTACKED_PUNCH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_punch, options));
        if (IMAGE_ATTACKED_SLASH < 0) IMAGE_ATTACKED_SLASH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_slash, options));
        if (IMAGE_ATTACKED_BITE < 0) IMAGE_ATTACKED_BITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_bite, options));
        if (IMAGE_ATTACKED_ICE < 0) IMAGE_ATTACKED_ICE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_ice, options));
        if (IMAGE_ATTACKED_FIRE < 0) IMAGE_ATTACKED_FIRE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_fire, options));
        if (IMAGE_ATTACKED_LIGHTNING < 0) IMAGE_ATTACKED_LIGHTNING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_lightning, options));
        if (IMAGE_ATTACKED_SHADOW < 0) IMAGE_ATTACKED_SHADOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_shadow, options));
        if (IMAGE_ATTACKED_DEATH < 0) IMAGE_ATTACKED_DEATH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_death, options));
        if (IMAGE_ATTACKED_MAGIC < 0) IMAGE_ATTACKED_MAGIC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_magic, options));
        if (IMAGE_SELF_MAGIC < 0) IMAGE_SELF_MAGIC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.self_magic, options));
        if (IMAGE_EFFECT_CIRCLE < 0) IMAGE_EFFECT_CIRCLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.effect_circle, options));
    }

    /**
     * Each start item is paired with its equipment slot: sword 3, armor 1, helmet 0, shield 4.
     */
    private void generatePlayerStart(GL10 gl) {
        // Create start weapon, armor, helmet and shield.
        Item startSword = Item.createRandomItem(Item.ITEM_SWORD_SHORT, 1);
        startSword.setImage(getItemTexture(startSword.getItemType()));
        Item startArmor = Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, 1);
        startArmor.setImage(getItemTexture(startArmor.getItemType()));
        Item startHelmet = Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, 1);
        startHelmet.setImage(getItemTexture(startHelmet.getItemType()));
        Item startShield = Item.createRandomItem(Item.ITEM_SHIELD_ROUND, 1);
        startShield.setImage(getItemTexture(startShield.getItemType()));

        // Wield start items.
        player.addEquipment(startSword, Player.SLOT_MAIN_HAND);
        player.addEquipment(startArmor, Player.SLOT_CHEST);
        player.addEquipment(startHelmet, Player.SLOT_HEAD);
        player.addEquipment(startShield, Player.SLOT_OFF_HAND);
    }

    /**
     * Only levels 1 to 14 have a generator. Returns the level it was given.
     */
    private int generateDungeonLevel(GL10 gl, int level) {
        // Create all textures used in the game.
        loadGameTextures(gl);

        // Release selected objects.
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
            selectedCreature = null;
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
            selectedMerchant = null;
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
            selectedItem = null;
        }

        // Create a new map.
        dungeonMap = new DungeonMap(30, 30);
        // Reseeding the shared Random with this level's stored seed makes the generator below draw
        // the same sequence each time the level is built, so a revisited level comes out the same.
        // The level must be between 1 and dungeonSeeds.size().
        long seed = dungeonSeeds.get(level - 1);
        rand.setSeed(seed);
        if (level == 1) {
            levelText = "Caverns - Level " + Integer.toString(level);
            generateStart(gl, startLevel + level);
        } else if (level >= 2 && level <= 4) {
            levelText = "Caverns - Level " + Integer.toString(level);
            // This passes level - 1 + startLevel, so with startLevel 0, levels 2 to 4 generate at
            // 1 to 3.
            generateCavern(gl, level - 1 + startLevel);
        } else if (level == 5) {
            levelText = "Caverns - Level " + Integer.toString(level);
            generateCavernBoss(gl, level - 1 + startLevel);
        } else if (level == 6) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTemple(gl, level - 1 + startLevel);
        } else if (level == 7) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTempleEntrance(gl, level - 1 + startLevel);
        } else if (level >= 8 && level <= 9) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTemple(gl, level - 1 + startLevel);
        } else if (level == 10) {
            levelText = "Temple - Level " + Integer.toString(level);
            generateTempleBoss(gl, level - 1 + startLevel);
        } else if (level >= 11 && level <= 13) {
            levelText = "Crypt - Level " + Integer.toString(level);
            generateCrypt(gl, level - 1 + startLevel);
        } else if (level == 14) {
            levelText = "Crypt - Level " + Integer.toString(level);
            generateCryptBoss(gl, level - 1 + startLevel);
        }

        // Restore level state.
        restoreLevel(level);

        // Place player.
        player.setDungeonLevel(level);
        // Arriving at the same or a deeper level puts the player at the entrance; going back up
        // puts the player at the exit. In both cases the player faces opposite the stair
        // direction.
        if(currentDungeonLevel <= level) {
            player.setPosition(dungeonMap.getEntranceX(), dungeonMap.getEntranceY());
            player.setFacingDirection(dungeonMap.getEntranceDirection().getOpposite());
        } else {
            player.setPosition(dungeonMap.getExitX(), dungeonMap.getExitY());
            player.setFacingDirection(dungeonMap.getExitDirection().getOpposite());
        }

        // Position player.
        dungeonMap.mapSection(player.getX(), player.getY());
        // Each map tile is 7 units wide and the camera sits at the tile centre. For example, tile
        // (2, 3) gives xpos 17.5 and zpos 24.5.
        xpos = player.getX() * 7.0f + 3.5f;
        zpos = player.getY() * 7.0f + 3.5f;
        heading = player.getFacingDirection().getAngle();
        // The camera snaps straight to the new heading, with no leftover turn from the previous
        // level.
        dyrot = 0.0f;
        yrot = heading;

        // Build your level.
        dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
        buildDungeonMap(gl);

        return level;
    }

    private void generateStart(GL10 gl, int level) {

        // Initialize images.
        mapImages.clear();

        // Use no scaling, return exact image size loaded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This turns off density scaling through reflection so textures load at their exact pixel
        // size. Any failure is ignored and the default options stay.
        try {
            Field fld = opts.getClass().getField("inScaled");
            fld.setBoolean(opts, false);
        } catch (Throwable t) {
        }

        // Stairs up.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_stairs_up, opts), true));
        // Each get(n) depends on the add order in this method, so inserting a texture shifts every
        // later index.
        dungeonMap.addWallTile(mapImages.get(0));

        // Stairs down.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_stairs_down, opts), true));
        dungeonMap.addWallTile(mapImages.get(1));

        // Walls, floor and ceiling.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall, opts), true));
        dungeonMap.addWallTile(mapImages.get(2));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall2, opts), true));
        dungeonMap.addWallTile(mapImages.get(3));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_wall3, opts), true));
        dungeonMap.addWallTile(mapImages.get(4));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_floor, opts), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_ceiling, opts), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Generate the starting map.
        dungeonMap.generateStart();

        // Initialize dungeon props such as rocks and shrooms.
        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_rock1, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_rock2, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom1, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom2, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom3, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_shroom4, opts)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.prop_stalagmite, opts)));

        // Initialize door textures for dungeon doors.
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cave_door, opts)));

        // Initialize dungeon sounds.
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 9);

        // Merchant texture.
        if (this.IMAGE_MERCHANT_ZEBO < 0) {
            this.IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.zebo, opts));
        }

        // Creature texture.
        if (this.IMAGE_CREATURE_GIANT_RAT < 0) {
            this.IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.giant_rat, opts));
        }
        List<Point> locations = dungeonMap.getRandomLocations();

        // Place creatures in your dungeon, skipping the entrance and exit.
        creatures.clear();
        List<Integer> creatureTypes = new ArrayList<>();
        creatureTypes.add(2);
        int numberCreatures = 3;
        // i always advances, but hitting the entrance or exit raises the target by one. Three
        // creatures are still placed when enough locations exist. For example, if entry 1 is the
        // entrance, entries 0, 2 and 3 are used. A short list yields fewer.
        for (int i = 0; (i < numberCreatures && i < locations.size()); ) {
            Point location = locations.get(i);
            if (location.x == dungeonMap.getEntranceX() &&
                    location.y == dungeonMap.getEntranceY() ||
                    location.x == dungeonMap.getExitX() &&
                            location.y == dungeonMap.getExitY()) {
                numberCreatures += 1;
            } else {
                // creatureTypes holds one type, so nextInt always returns 0, but it still takes a
                // draw from the seeded Random. Removing it would shift every later draw and change
                // prop and door placement for the same seed.
                Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())), level);
                creature.setImage(getCreatureTexture(creature.getCreatureType()));
                creature.setPosition(location.x, location.y);
                creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                creatures.add(creature);
            }
            i++;
        }

        // Add Zebo
        merchants.clear();
        Merchant merchant = Merchant.createMerchant("Zebo", level);
        merchant.setPosition(6, 2);
        merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));
        // All 40 inventory slots are scanned; empty slots are skipped.
        for (int i = 0; i < Merchant.INVENTORY_SIZE; i++) {
            if (merchant.isInventoryItem(i)) {
                Item item = merchant.getInventoryItem(i);
                item.setImage(getItemTexture(item.getItemType()));
            }
        }
        merchants.add(merchant);

        items.clear();
        // Props take a fresh set of locations and, unlike creatures, do not skip the entrance or
        // exit.
        locations = dungeonMap.getRandomLocations();
        props.clear();
        for (int i = 0; i < 10 && i < locations.size(); i++) {
            Point location = locations.get(i);
            int propIndex = rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(propIndex));
            prop.setPosition(location.x, location.y);
            // The offset lies in [-1.75, 1.75), half the 7-unit tile width, so props stay within
            // the tile's middle half.
            prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Place NS doors in dungeon.
        locations = dungeonMap.getDoorLocationsNS();
        // The list is cleared only here, so up to three NS doors and then up to three EW doors
        // accumulate in one list.
        doors.clear();
        for (int i = 0; (i < 3 && i < locations.size()); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(0);
            // doorImages holds one texture, so the index is always 0, but the call still consumes
            // a draw from the seeded Random.
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors span 5 units above the floor height of their own tile.
            float ceilingHeight = floorHeight + 5.0f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place EW doors in dungeon.
        locations = dungeonMap.getDoorLocationsEW();
        for (int i = 0; (i < 3 && i < locations.size()); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(1);
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceilingHeight = floorHeight + 5.0f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Add dialog where appropriate.
        dialog = new Dialog();
        List<String> speech = new ArrayList<>();
        speech.add(context.getString(R.string.zebo_start_1));
        speech.add(context.getString(R.string.zebo_start_2));
        speech.add(context.getString(R.string.zebo_start_3));
        speech.add(context.getString(R.string.zebo_start_4));
        speech.add(context.getString(R.string.zebo_start_5));
        speech.add(context.getString(R.string.zebo_start_6));
        speech.add(context.getString(R.string.zebo_start_7));
        speech.add(context.getString(R.string.zebo_start_8));
        speech.add(context.getString(R.string.zebo_start_9));
        speech.add(context.getString(R.string.zebo_start_10));
        if (speechZeboStart) {
            // The four trigger tiles are the neighbours of Zebo's tile (6, 2), each facing toward
            // it. All four share the same speech list.
            dialog.addSpeech(1, 5, 2, Direction.EAST, speech);
            dialog.addSpeech(1, 7, 2, Direction.WEST, speech);
            dialog.addSpeech(1, 6, 3, Direction.NORTH, speech);
            dialog.addSpeech(1, 6, 1, Direction.SOUTH, speech);
        }

        // Columns used to support ceilings.
        columns.clear();

        // Setup music.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        // The track is created and set to loop either way, but it only starts when music is on.
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }

    private Creature createCreatureAt(int creatureType, int level, int x, int y) {
        Creature creature = Creature.createCreature(creatureType, level);
        creature.setImage(getCreatureTexture(creature.getCreatureType()));
        creature.setPosition(x, y);
        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
        return creature;
    }

    private Item createItemAt(int level, int x, int y) {

        // Create a chest.
        Item item = Item.createRandomItem(rand.nextInt(3) + level);
        item.setPosition(x, y);
        item.setMapPosition(dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f);

        item.setImage(getItemTexture(item.getItemType()));
        item.setIsChest(true);
        return item;
    }

	/**
	 * Rebuilds every list for the boss cavern from scratch. It loads textures through the given
	 * GL10, so it must run while that GL context is current.
	 */
	private void generateCavernBoss(GL10 gl, int level) {
        // All dungeon map resources are cleared on a new dungeon level
        mapImages.clear();

		// Load bitmaps unscaled, if the platform supports the option
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reflection sets inScaled only where the field exists. Any failure is ignored, and
		// decoding then proceeds with the default options.
		try {
			Class<?> optionsClass = options.getClass();
			Field field = optionsClass.getField("inScaled");
			field.setBoolean(options, false);
		} catch (Throwable throwable) {
			
		}
		
		// Load all map image textures
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_up, options), true));
        // The get(n) indices below rely on clear() having emptied the list and on this exact add
        // order: 0-4 are walls, 5 is the floor and 6 is the ceiling.
        dungeonMap.addWallTile(mapImages.get(0));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, options), true));
        dungeonMap.addWallTile(mapImages.get(2));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(3));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(5));

        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

		// Generation runs after all tiles are registered. The location lists, map coordinates and
		// floor heights used below are read only after this call.
		dungeonMap.generateCavernBoss();

        // Load all props for dungeon level
        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, options)));
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, options)));

        // Load all door textures for dungeon level
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, options)));
		
		// The sound table is emptied and sized before any load call.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 2);
		sounds.load(context, 3);
		sounds.load(context, 14);
		sounds.load(context, 7);
		sounds.load(context, 16);
		
        // Guarded by the -1 check, so each creature and merchant texture is decoded once per
        // renderer, unlike the map, prop and door lists.
        if (IMAGE_MERCHANT_ZEBO < 0) IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zebo, options));

        if (IMAGE_CREATURE_GOBLIN < 0) IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin, options));
        if (IMAGE_CREATURE_HOBGOBLIN < 0) IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin, options));
        if (IMAGE_CREATURE_WORG < 0) IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.worg, options));
        if (IMAGE_CREATURE_ORC < 0) IMAGE_CREATURE_ORC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.orc, options));
        if (IMAGE_CREATURE_ZOMBIE < 0) IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, options));
		
		creatures.clear();
		// The boss is built five levels above the current one and then gets four times its
		// hitpoints. On level 3 it is created as level 8, and 20 hitpoints would become 80.
		if (!isGrimlocDead) {
			Creature grimloc = createCreatureAt(7, level + 5, 14, 8);
			grimloc.setHitpoints(grimloc.getHitpoints() * 4); // This creature should be the toughest!
			grimloc.setName("Grimloc Blackfist");
            grimloc.setIsBoss(true);
			creatures.add(grimloc);
		}
		
		// Add all creatures within this map
		creatures.add(createCreatureAt(4, level, 13, 6));
		creatures.add(createCreatureAt(4, level, 11, 7));
		creatures.add(createCreatureAt(4, level, 13, 8));
		creatures.add(createCreatureAt(4, level, 16, 9));
		creatures.add(createCreatureAt(4, level, 13, 10));
		
		creatures.add(createCreatureAt(4, level, 24, 13));
		creatures.add(createCreatureAt(4, level, 18, 14));
		
		creatures.add(createCreatureAt(4, level, 19, 19));
		creatures.add(createCreatureAt(4, level, 22, 21));

	 	creatures.add(createCreatureAt(3, level, 15, 6));
	 	creatures.add(createCreatureAt(3, level, 16, 7));
	 	creatures.add(createCreatureAt(3, level, 18, 8));
	 	creatures.add(createCreatureAt(3, level, 19, 9));
	 	creatures.add(createCreatureAt(3, level, 17, 10));

	 	creatures.add(createCreatureAt(3, level, 26, 4));
	 	creatures.add(createCreatureAt(3, level, 22, 12));
	 	creatures.add(createCreatureAt(3, level, 16, 13));	 	
	 	
	 	creatures.add(createCreatureAt(3, level, 17, 19));
	 	creatures.add(createCreatureAt(3, level, 16, 23));

	 	creatures.add(createCreatureAt(10, level, 9, 7));
	 	creatures.add(createCreatureAt(10, level, 11, 8));
	 	creatures.add(createCreatureAt(10, level, 9, 9));
	 	creatures.add(createCreatureAt(10, level, 11, 10));
	 	creatures.add(createCreatureAt(10, level, 15, 11));

	 	creatures.add(createCreatureAt(10, level, 25, 5));
	 	
	 	creatures.add(createCreatureAt(10, level, 18, 17));
	 	creatures.add(createCreatureAt(10, level, 17, 21));
	 	creatures.add(createCreatureAt(10, level, 23, 22));

        creatures.add(createCreatureAt(12, level, 8, 15));
        creatures.add(createCreatureAt(12, level, 9, 17));
	 	
		merchants.clear();
		Merchant zebo = Merchant.createMerchant("Zebo", level);
		zebo.setPosition(2, 15);
		// The map position is derived from getX()/getY(), so it must follow setPosition.
		zebo.setMapPosition(dungeonMap.getMapX(zebo.getX()), dungeonMap.getMapY(zebo.getY()));
		
		// Assign textures to the merchant's inventory items
		for (int i = 0; i < Merchant.INVENTORY_SIZE; i++)
			if (zebo.isInventoryItem(i)) {
				Item item = zebo.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		
		// Add merchants to map, complete with stock and inventory images
		merchants.add(zebo);
		
		items.clear();
		
		// Add special items
		items.add(createItemAt(level, 4, 3));	
		items.add(createItemAt(level, 12, 7));
		items.add(createItemAt(level, 19, 8));
		items.add(createItemAt(level, 10, 9));
		items.add(createItemAt(level, 16, 10));
		items.add(createItemAt(level, 17, 13));
		items.add(createItemAt(level, 19, 13));
		items.add(createItemAt(level, 19, 17));
		items.add(createItemAt(level, 19, 18));
		items.add(createItemAt(level, 22, 18));
		items.add(createItemAt(level, 24, 18));
		items.add(createItemAt(level, 16, 22));
		items.add(createItemAt(level, 22, 23));

        // Add props at random locations, slightly offset within their tile
        List<Point> locations = dungeonMap.getRandomLocations();
        props.clear();
        // Caps props at 40, and at fewer when the map yields fewer locations. An empty list places
        // none.
        for (int i = 0; i < 40 && i < locations.size(); i++) {
            Point spot = locations.get(i);

            // propImages must not be empty, because nextInt(0) throws. With seven textures the
            // index is 0-6.
            int propIndex = rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(propIndex));
            prop.setPosition(spot.x, spot.y);
            // Each offset lies in [-1.75, 1.75). For example, nextFloat() = 0.5 gives 0.5 * 3.5 -
            // 1.75 = 0.
            prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                                dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Create all doors for dungeon level
        locations = dungeonMap.getDoorLocationsNS();
        // Cleared once only: east-west doors are appended after the north-south ones. Each
        // orientation is capped at 100.
        doors.clear();
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point spot = locations.get(i);
            Door door = Door.createDoor(0);
            // With one door texture loaded, this always picks index 0.
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(spot.x, spot.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // The door spans from the floor height at its spot to 5 units above it.
            door.setDoorProperties(floorHeight, floorHeight + 5.0f, 1);
            doors.add(door);
        }

        locations = dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point spot = locations.get(i);
            Door door = Door.createDoor(1);
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(spot.x, spot.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            door.setDoorProperties(floorHeight, floorHeight + 5.0f, 1);
            doors.add(door);
        }

		// Create speech dialog at x, y, and direction and add to dialog
        dialog = new Dialog();
        List<String> grimloc = new ArrayList<String>();
        List<String> scoutAlert = new ArrayList<String>();
        List<String> cavernInfo = new ArrayList<String>();
        List<String> zeboCavern = new ArrayList<String>();
        List<String> grimlocExit = new ArrayList<String>();
        scoutAlert.add(context.getString(R.string.scout_alert_1));
        scoutAlert.add(context.getString(R.string.scout_alert_2));
        grimloc.add(context.getString(R.string.grimloc_1));
        grimloc.add(context.getString(R.string.grimloc_2));
        cavernInfo.add(context.getString(R.string.cavern_info_1));
        zeboCavern.add(context.getString(R.string.zebo_cavern_1));
        zeboCavern.add(context.getString(R.string.zebo_cavern_2));
        zeboCavern.add(context.getString(R.string.zebo_cavern_3));
        // Demo builds replace the exit lines with their own text.
        if (IS_DEMO_BUILD) {
            grimlocExit.add(context.getString(R.string.demo_exit_1));
            grimlocExit.add(context.getString(R.string.demo_exit_2));
        } else {
            grimlocExit.add(context.getString(R.string.grimloc_exit_1));
            grimlocExit.add(context.getString(R.string.grimloc_exit_2));
        }
        if (speechCavernScoutAlert) dialog.addSpeech(2, 24, 5, Direction.WEST, scoutAlert);
        if (speechCavernGrimloc) dialog.addSpeech(3, 19, 6, Direction.SOUTH, grimloc);
        if (speechCavernCaveinInfo) dialog.addSpeech(4, 14, 23, Direction.SOUTH, cavernInfo);
        if (speechZeboCavern) dialog.addSpeech(6, 2, 16, Direction.NORTH, zeboCavern);
        // The exit speech is always added, unlike the flagged ones above.
        dialog.addSpeech(5, 2, 11, Direction.NORTH, grimlocExit);
        // The exit speech starts out inactive
        dialog.deactivateSpeechAt(2, 11);
        columns.clear();
	    // A player that is still playing is stopped before the field is replaced.
	    if (mediaPlayer != null) {
		    if (mediaPlayer.isPlaying()) {
			    mediaPlayer.pause();
			    mediaPlayer.stop();
		    }
		    mediaPlayer.release();
	    }
	    // A new looping player is created on every rebuild, but it starts only while music is
	    // enabled.
	    mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
	    mediaPlayer.setLooping(true);    
	    if (isMusicPlaying)
		    mediaPlayer.start();
	}

  // Generates textures, creatures and items for the temple entrance level.
  private void generateTempleEntrance(GL10 gl, int level)
  {
    // Cleared first so that indexes 0 to 8 below refer to this call's textures. Each get(i) must
    // match the order of the add calls: 0 to 6 are walls, 7 is the floor and 8 is the ceiling.
    mapImages.clear();

    // Reflection sets inScaled to false so bitmaps decode at their stored pixel size instead of
    // being scaled for screen density. If the field cannot be found or set, the error is ignored
    // and decoding uses the default options.
    BitmapFactory.Options opts = new BitmapFactory.Options();
    try {
      // Code to disable scaled resources
      Class c; Field f;
      c = opts.getClass();
      f = c.getField("inScaled");
      f.setBoolean(opts, false); 
    } catch (Throwable t) {}
    
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, opts), true));
    dungeonMap.addWallTile(mapImages.get(0));
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, opts), true));
    dungeonMap.addWallTile(mapImages.get(1));
    mapImages.add(loadTextureFromBitmap(gl,
      BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, opts), true));
    dungeonMap.addWallTile(mapImages.get(2));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, opts), true));
    dungeonMap.addWallTile(mapImages.get(3));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, opts), true));
    dungeonMap.addWallTile(mapImages.get(4));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, opts), true));
    dungeonMap.addWallTile(mapImages.get(5));
    mapImages.add(loadTextureFromBitmap(gl,
    		BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, opts), true));
    dungeonMap.addWallTile(mapImages.get(6));
    mapImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, opts), true));
    dungeonMap.addFloorTile(mapImages.get(7));
    mapImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, opts), true));
    dungeonMap.addCeilingTile(mapImages.get(8));
    
    dungeonMap.generateTempleEntrance();
    
    // propImages and doorImages must not be empty, because rand.nextInt(size()) throws on a bound
    // of 0.
    propImages.clear();
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, opts)));
    propImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

    doorImages.clear();
    doorImages.add(loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, opts)));
    
    sounds.clear();
    sounds.allocate(6);
    sounds.loadDungeonSounds(context);
    sounds.load(context, 10);
    sounds.load(context, 13);
    sounds.load(context, 15);
    
    // load the image for each creature, but only if it hasn't been defined yet
    if (IMAGE_CREATURE_SKELETON < 0)
      IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
    if (IMAGE_CREATURE_UNDEAD_MAGE < 0)
      IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, opts));
    if (IMAGE_CREATURE_WRAITH < 0)
      IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl,
          BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, opts));
    if (IMAGE_PROP_COLUMN < 0)
      IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl,
        BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, opts));

    creatures.clear();

    Creature boss;

    // A defeated boss is left out when the level is generated again. Bosses are passed level + 3
    // (level 2 gives 5) and get double hitpoints.
    if (!isHereticDead)
    {
      boss = createCreatureAt(9,level + 3,15,7);
      boss.setHitpoints(boss.getHitpoints() * 2);
      boss.setName("The Heretic");
      boss.setIsBoss(true);
      creatures.add(boss);
    }

    if (!isGatekeeperDead)
    {
      boss = createCreatureAt(11, level + 3, 15, 20);
      boss.setHitpoints(boss.getHitpoints() * 2);
      boss.setName("The Gatekeeper");
      boss.setIsBoss(true);
      creatures.add(boss);
    }

    creatures.add(createCreatureAt(9,level,14,11));
    creatures.add(createCreatureAt(9,level,16,11));

    creatures.add(createCreatureAt(8,level,11,15));
    creatures.add(createCreatureAt(8,level,11,18));
    creatures.add(createCreatureAt(8,level,19,15));
    creatures.add(createCreatureAt(8,level,19,18));
    creatures.add(createCreatureAt(8,level,14,18));
    creatures.add(createCreatureAt(8,level,16,18));
    creatures.add(createCreatureAt(8,level,23,9));
    
    merchants.clear();
    
    items.clear();
    items.add(createItemAt(level, 14, 6));
    items.add(createItemAt(level, 15, 6));
    items.add(createItemAt(level, 16, 6));
    
    Point point;

    // get a bunch of random points to place decorative props on the map
    List<Point> locations = dungeonMap.getRandomLocations();
  
    props.clear();
    // Places at most 10 props, or fewer if fewer locations come back. The offset nextFloat() * 3.5
    // - 1.75 lies in [-1.75, 1.75): 0.5 gives 0 and 0.9 gives 1.4.
    for (int i = 0; i < 10 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      int propIndex = rand.nextInt(propImages.size());
      Prop prop = new Prop();
      prop.setImage(propImages.get(propIndex));
      prop.setPosition(point.x, point.y);
      prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
          dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
      props.add(prop);
    }

    // get N/S doors
    locations = dungeonMap.getDoorLocationsNS();

    // Cleared only here; the E/W loop appends, so the list ends up holding both orientations.
    doors.clear();
    // At most 100 doors per orientation.
    for (int i = 0; i < 100 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      Door door = Door.createDoor(0);
      int doorIndex = rand.nextInt(doorImages.size());
      door.setImage(doorImages.get(doorIndex));
      door.setPosition(point.x, point.y);
      door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

      float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
      // The door's ceiling is fixed 5 units above the floor height at its own map position.
      float ceilingHeight = floorHeight + 5f;
      
      // set a special door property for the exit door
      if (point.x == 15 && point.y == 22)
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
      }
      else
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 1);
      }

      doors.add(door);
    }

    // get E/W doors
    locations = dungeonMap.getDoorLocationsEW();

    for (int i = 0; i < 100 && i < locations.size(); ++i)
    {
      point = locations.get(i);

      Door door = Door.createDoor(1);
      int doorIndex = rand.nextInt(doorImages.size());
      door.setImage(doorImages.get(doorIndex));
      door.setPosition(point.x, point.y);
      door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

      float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
      float ceilingHeight = floorHeight + 5f;
      
      // set a special door property for the exit door
      if (point.x == 15 && point.y == 22)
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
      }
      else
      {
        door.setDoorProperties(floorHeight, ceilingHeight, 1);
      }

      doors.add(door);
    }

    // A fresh Dialog replaces the previous level's speeches.
    dialog = new Dialog();
    
    List<String> infoStatements = new ArrayList<String>();
    List<String> exitStatements = new ArrayList<String>();

    infoStatements.add(context.getString(R.string.temple_info_1));
    exitStatements.add(context.getString(R.string.heretic_exit_1));
    exitStatements.add(context.getString(R.string.heretic_exit_2));

    // The entrance info speech is added only while speechTempleEntranceInfo is set.
    if (speechTempleEntranceInfo)
      dialog.addSpeech(7,15,21,Direction.SOUTH,infoStatements);
    // The coordinates here must match deactivateSpeechAt below. Otherwise the exit speech starts
    // active.
    dialog.addSpeech(8,24,9,Direction.EAST,exitStatements);
    
    // turn off the exit speech
    dialog.deactivateSpeechAt(24,9);
    
    // Columns use the texture cached above, so IMAGE_PROP_COLUMN is valid here.
    columns.clear();
    locations = dungeonMap.getColumnLocations();
    for (int i = 0; i < locations.size(); ++i)
    {
      point = locations.get(i);
      Prop prop = new Prop();
      prop.setImage(IMAGE_PROP_COLUMN);
      prop.setPosition(point.x,point.y);
      // Columns are shifted a fixed 3.5 on both axes with no random jitter, unlike the props.
      prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f,
          dungeonMap.getMapY(prop.getY()) - 3.5f);
      columns.add(prop);
    }
    
    // A player that is still playing is paused and stopped before the reference is replaced.
    if (mediaPlayer != null && mediaPlayer.isPlaying())
    {
      mediaPlayer.pause();
      mediaPlayer.stop();
    }
    if (mediaPlayer != null)
      mediaPlayer.release();
    
    mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
    mediaPlayer.setLooping(true);
    // The track is always created and set to loop, but it starts only if music is enabled.
    if (isMusicPlaying)
      mediaPlayer.start();
  }

    /**
     * Rebuilds the whole temple boss level: tiles, map layout, sounds, creatures, merchant, items,
     * props, doors, speeches, columns and music. Every per-level list is cleared and refilled, so
     * calling it again replaces the previous level. It creates textures through gl, so it needs a
     * current GL context.
     */
    private void generateTempleBoss(GL10 gl, int level)
    {
		mapImages.clear();
		final BitmapFactory.Options opts = new BitmapFactory.Options();    
		try {
			// inScaled is set by reflection so decoded bitmaps keep their pixel size instead of
			// being density-scaled. If the field cannot be set, the empty catch leaves the default
			// options and decoding still goes on.
			final Class<?> cls = opts.getClass();
	        final Field fld = cls.getField("inScaled");
	        fld.setBoolean(opts, false);
		} catch (Throwable t) {
		}

		// The get(0)..get(8) calls depend on this exact add order after the clear. Indices 0-6 are
		// wall tiles, 7 is the floor and 8 is the ceiling; reordering the adds would register the
		// wrong textures.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_stairs_up, opts), true));
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_stairs_down, opts), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall, opts), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall2, opts), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall3, opts), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall4, opts), true));
		dungeonMap.addWallTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_wall5, opts), true));
		dungeonMap.addWallTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_floor, opts), true));
		dungeonMap.addFloorTile(mapImages.get(7));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_ceiling, opts), true));
		dungeonMap.addCeilingTile(mapImages.get(8));
		// The map layout is generated only after all wall, floor and ceiling tiles are registered.
		dungeonMap.generateTempleBoss();
		
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_barrel, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_pedestal, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_pedestal_orb, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_statue, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_sword, opts)));
		
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.temple_door, opts)));
		
		// The sound set is reset before this level's sounds are allocated and loaded.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);

		// A value of -1 means the texture is not loaded yet. These textures are loaded once per
		// renderer and reused on later calls, unlike the tile, prop and door lists.
		if (IMAGE_MERCHANT_ZEBO < 0)
			IMAGE_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zebo, opts));
		if (IMAGE_CREATURE_SKELETON < 0)
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.skeleton, opts));
		if (IMAGE_CREATURE_ZOMBIE < 0)
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zombie, opts));
		if (IMAGE_CREATURE_UNDEAD_MAGE < 0)
			IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.undead_mage, opts));
		if (IMAGE_CREATURE_ZOMBIE_SORCERESS < 0)
			IMAGE_CREATURE_ZOMBIE_SORCERESS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.zombie_sorceress, opts));
		if (IMAGE_CREATURE_DREAD_KNIGHT < 0)
			IMAGE_CREATURE_DREAD_KNIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.dread_knight, opts));
		if (IMAGE_PROP_COLUMN < 0)
			IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),R.drawable.prop_column, opts));
		
		creatures.clear();
		// Bosses flagged as dead are not spawned again when the level is rebuilt.
		if (!isMariusGaenDead)
		{
		    // The bosses get level + 5 and level + 4 and their hitpoints are multiplied after
		    // creation. The escorts below get level + 1 and the rest get plain level.
		    Creature marius = createCreatureAt(8, level + 5, 14, 13);
		    marius.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
		    marius.setHitpoints(marius.getHitpoints() * 4);
		    marius.setName("Lord Marius Gaen");
		    marius.setIsBoss(true);
		    creatures.add(marius);
		}
		if (!isEvangelinDead)
		{
		    Creature evangelin = createCreatureAt(9, level + 4, 15, 13);
		    evangelin.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
		    evangelin.setHitpoints(evangelin.getHitpoints() * 3);
		    evangelin.setName("Lady Evangelin");
		    evangelin.setIsBoss(true);
		    creatures.add(evangelin);
		}

	    Creature creature = createCreatureAt(9, level + 1, 12, 12);
	    creature.setName("Royal Mage");
		creatures.add(creature);
	    creature = createCreatureAt(9, level + 1, 17, 12);
	    creature.setName("Royal Mage");
		creatures.add(creature);

	    creature = createCreatureAt(8, level + 1, 12, 14);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 17, 14);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 13, 15);
	    creature.setName("Royal Guard");
		creatures.add(creature);
	    creature = createCreatureAt(8, level + 1, 16, 15);
	    creature.setName("Royal Guard");
		creatures.add(creature);

		creature = createCreatureAt(12, level, 13, 9);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 16, 9);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 9, 12);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 20, 12);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 9, 15);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 20, 15);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 12, 18);
		creature.setName("Nobleman");
		creatures.add(creature);
		creature = createCreatureAt(12, level, 17, 18);
		creature.setName("Nobleman");
		creatures.add(creature);

		creatures.add(createCreatureAt(8, level, 13, 23));
		creatures.add(createCreatureAt(8, level, 16, 23));

		creatures.add(createCreatureAt(8, level, 6, 9));
		creatures.add(createCreatureAt(8, level, 6, 12));
		creatures.add(createCreatureAt(8, level, 6, 15));

		creatures.add(createCreatureAt(8, level, 4, 21));
		creatures.add(createCreatureAt(8, level, 17, 28));
		creatures.add(createCreatureAt(8, level, 24, 12));
		creatures.add(createCreatureAt(8, level, 23, 15));
		creatures.add(createCreatureAt(8, level, 24, 17));
		creatures.add(createCreatureAt(8, level, 25, 21));

		creatures.add(createCreatureAt(12, level, 4, 7));
		creatures.add(createCreatureAt(12, level, 4, 11));
		creatures.add(createCreatureAt(12, level, 4, 13));
		creatures.add(createCreatureAt(12, level, 3, 17));
		creatures.add(createCreatureAt(12, level, 12, 26));
		creatures.add(createCreatureAt(12, level, 25, 9));
		creatures.add(createCreatureAt(12, level, 26, 13));
		creatures.add(createCreatureAt(12, level, 26, 15));
		creatures.add(createCreatureAt(12, level, 23, 19));

		merchants.clear();

		// Zebo
		Merchant merchant = Merchant.createMerchant("Zebo", level);
		merchant.setPosition(15,3);
		merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));
		// All 40 inventory slots are scanned and empty slots are skipped. Each stocked item gets
		// its texture from its item type.
		for (int i = 0; i < Merchant.INVENTORY_SIZE; i++) {
			if (merchant.isInventoryItem(i)) {
				Item item = merchant.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		}
		merchants.add(merchant);
		
		items.clear();
		items.add(createItemAt(level, 7, 8));
		items.add(createItemAt(level, 7, 12));
		items.add(createItemAt(level, 7, 16));
		items.add(createItemAt(level, 7, 20));
		items.add(createItemAt(level, 22, 8));
		items.add(createItemAt(level, 22, 12));
		items.add(createItemAt(level, 22, 16));
		items.add(createItemAt(level, 22, 20));
		items.add(createItemAt(level, 14, 7));
		items.add(createItemAt(level, 15, 7));
		
		List<Point> locations = this.dungeonMap.getRandomLocations();
		props.clear();
		// At most 10 props are placed, and fewer when the map returns fewer locations.
		for (int i = 0; i < 10 && i < locations.size(); i++) {
			Point location = locations.get(i);
			// propImages always holds the 5 textures added above, so this picks an index from 0 to
			// 4.
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Each axis is jittered within [-1.75, 1.75). For example, nextFloat() = 0.2 gives 0.7
			// - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + 3.5f * rand.nextFloat() - 1.75f, dungeonMap.getMapY(prop.getY()) + 3.5f * rand.nextFloat() - 1.75f);
			props.add(prop);
		}
		
		locations = this.dungeonMap.getDoorLocationsNS();
		// Doors are cleared only here, so the east-west doors below are appended to the
		// north-south ones. Each direction is capped at 100.
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			// doorImages holds a single texture, so this index is always 0.
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans 5 units above the floor height at its own map position.
			float ceiling = floor + 5.0f;
			door.setDoorProperties(floor, ceiling, 1);
			doors.add(door);
		}
		
		locations = this.dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceiling = floor + 5.0f;
			door.setDoorProperties(floor, ceiling, 1);
			doors.add(door);
		}
		
		// The dialog is recreated on each call, so only the speeches added below exist afterwards.
		dialog = new Dialog();
		List<String> speechMarius = new ArrayList<String>();
		List<String> speechZebo = new ArrayList<String>();
		List<String> speechExit = new ArrayList<String>();
		speechMarius.add(context.getString(R.string.marius_1));
		speechMarius.add(context.getString(R.string.marius_2));
		speechMarius.add(context.getString(R.string.marius_3));
		speechMarius.add(context.getString(R.string.marius_4));
		speechZebo.add(context.getString(R.string.zebo_temple_1));
		speechZebo.add(context.getString(R.string.zebo_temple_2));
		speechZebo.add(context.getString(R.string.zebo_temple_3));
		speechZebo.add(context.getString(R.string.zebo_temple_4));
		speechExit.add(context.getString(R.string.marius_exit_1));
		speechExit.add(context.getString(R.string.marius_exit_2));
		speechExit.add(context.getString(R.string.marius_exit_3));

		// The two Marius speeches and the two Zebo speeches are registered only while their flags
		// are set.
		if (speechTempleMarius) {
			dialog.addSpeech(9, 13, 19, Direction.NORTH, speechMarius);
			dialog.addSpeech(9, 16, 19, Direction.NORTH, speechMarius);
		}
		
		if (speechZeboTemple) {
			dialog.addSpeech(10, 14, 3, Direction.EAST, speechZebo);
			dialog.addSpeech(10, 15, 4, Direction.NORTH, speechZebo);
		}
		
		// The exit speech is registered at (15, 2) and immediately deactivated there, so it does
		// not trigger until it is activated elsewhere.
		dialog.addSpeech(11, 15, 2, Direction.EAST, speechExit);
		dialog.deactivateSpeechAt(15, 2);
		
		columns.clear();
		locations = this.dungeonMap.getColumnLocations();
		for (int i = 0; i < locations.size(); i++) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_COLUMN);
			prop.setPosition(location.x, location.y);
			// Columns get a fixed -3.5 shift on both axes instead of the random jitter used for
			// props.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
			columns.add(prop);
		}

		// A track that is still playing is stopped before the reference is replaced by the temple
		// track.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		// The new track always loops, but it starts only while music is enabled.
		mediaPlayer.setLooping(true);
		if (isMusicPlaying)
			mediaPlayer.start();
    }

    // Creates the crypt boss level
    private void generateCryptBoss(GL10 gl, int level) {

        // Cleared first so the fixed indices 0 to 6 used below refer to textures loaded by this
        // call, not a previous level.
        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Stop auto scaling
        try {
            // Reflection sets inScaled to false so bitmaps keep their pixel size instead of being
            // scaled for screen density. If the field cannot be found or set, the exception is
            // swallowed and decoding uses the default scaling.
            Field field = options.getClass().getField("inScaled");
            field.setBoolean(options, false);
        } catch (Throwable ignored) {
        }

        // Load wall, floor and ceiling textures
        Bitmap tempBitmap;

        // Create map image list
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        // The order of the addWallTile calls sets the order of wall tiles in the map, so new wall
        // textures go after index 4 or every later index shifts.
        dungeonMap.addWallTile(mapImages.get(0));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(1));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(2));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(3));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addWallTile(mapImages.get(4));

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addFloorTile(mapImages.get(5));

        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, options);
        mapImages.add(loadTextureFromBitmap(gl, tempBitmap, true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Create dungeon
        dungeonMap.generateCryptBoss();

        // Add props
        propImages.clear();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options);
        propImages.add(loadTextureFromBitmap(gl, tempBitmap));

        // Add doors
        doorImages.clear();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, options);
        doorImages.add(loadTextureFromBitmap(gl, tempBitmap));

        // Load sounds
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 5);
        sounds.load(context, 10);
        sounds.load(context, 16);
        sounds.load(context, 13);
        sounds.load(context, 15);
        // A value of -1 means not yet loaded. These textures are created once and kept for later
        // calls, while map, prop and door textures are reloaded every time.
        if (IMAGE_CREATURE_LICH < 0) {
            IMAGE_CREATURE_LICH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.lich, options));
        }
        if (IMAGE_CREATURE_SKELETON < 0) {
            IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, options));
        }
        if (IMAGE_CREATURE_ZOMBIE < 0) {
            IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, options));
        }
        if (IMAGE_CREATURE_UNDEAD_MAGE < 0) {
            IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, options));
        }
        if (IMAGE_CREATURE_WRAITH < 0) {
            IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, options));
        }
        if (IMAGE_PROP_CANDLE2 < 0) {
            IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, options));
        }
        if (IMAGE_DOOR_CRYPT_LARGE_LEFT < 0) {
            IMAGE_DOOR_CRYPT_LARGE_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_left, options));
        }
        if (IMAGE_DOOR_CRYPT_LARGE_RIGHT < 0) {
            IMAGE_DOOR_CRYPT_LARGE_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_right, options));
        }

        // Create creatures at defined locations
        creatures.clear();
        // The boss is recreated only while isArchelausDead is false. When present it is the first
        // creature in the list. It uses level + 5 and six times the usual hitpoints, so a base of
        // 20 becomes 120.
        if (!isArchelausDead) {
            Creature creature;
            creature = createCreatureAt(5, level + 5, 14, 13);
            creature.setHitpoints(creature.getHitpoints() * 6);
            creature.setName("Archelaus");
            creature.setIsBoss(true);
            creatures.add(creature);
        }
        // Fixed spawn points, so every rebuild of this level places the same creatures in the same
        // places.
        creatures.add(createCreatureAt(9, level, 13, 8));
        creatures.add(createCreatureAt(9, level, 16, 8));
        creatures.add(createCreatureAt(9, level, 13, 11));
        creatures.add(createCreatureAt(9, level, 16, 11));
        creatures.add(createCreatureAt(9, level, 9, 3));
        creatures.add(createCreatureAt(9, level, 20, 3));
        creatures.add(createCreatureAt(9, level, 20, 25));
        creatures.add(createCreatureAt(8, level, 13, 15));
        creatures.add(createCreatureAt(8, level, 13, 21));
        creatures.add(createCreatureAt(8, level, 16, 17));
        creatures.add(createCreatureAt(8, level, 16, 23));
        creatures.add(createCreatureAt(8, level, 8, 13));
        creatures.add(createCreatureAt(8, level, 19, 13));
        creatures.add(createCreatureAt(12, level, 13, 17));
        creatures.add(createCreatureAt(12, level, 13, 23));
        creatures.add(createCreatureAt(12, level, 16, 19));
        creatures.add(createCreatureAt(12, level, 10, 14));
        creatures.add(createCreatureAt(12, level, 21, 13));
        creatures.add(createCreatureAt(11, level, 13, 19));
        creatures.add(createCreatureAt(11, level, 16, 15));
        creatures.add(createCreatureAt(11, level, 16, 21));
        creatures.add(createCreatureAt(11, level, 8, 15));
        creatures.add(createCreatureAt(11, level, 20, 15));

        // Add merchants
        merchants.clear();

        // Place items at defined locations
        items.clear();
        // Items are also placed at fixed points rather than random ones.
        items.add(createItemAt(level, 9, 2));
        items.add(createItemAt(level, 20, 2));
        items.add(createItemAt(level, 20, 26));
        items.add(createItemAt(level, 12, 9));
        items.add(createItemAt(level, 12, 10));
        items.add(createItemAt(level, 17, 9));
        items.add(createItemAt(level, 17, 10));

        // Place props at random locations
        List<Point> locations = dungeonMap.getRandomLocations();
        props.clear();
        // At most 10 props, and fewer if the map returns fewer locations.
        for (int i = 0; i < 10 && i < locations.size(); i++) {
            Point location = locations.get(i);
            int propIndex = rand.nextInt(propImages.size());
            final Prop prop = new Prop();
            prop.setImage(propImages.get(propIndex));
            prop.setPosition(location.x, location.y);
            // nextFloat() is in [0, 1), so each axis gets a jitter in [-1.75, 1.75) around the
            // tile position. For example, 0.2 gives 0.7 - 1.75 = -1.05.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            props.add(prop);
        }

        // Place doors on north and south walls
        locations = dungeonMap.getDoorLocationsNS();
        // Cleared only here. The east and west loop below and the gate append to the same list.
        doors.clear();
        // At most 100 doors per wall direction.
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(0);
            // With a single door image the index is always 0, but the call still draws from the
            // shared Random.
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Ordinary doors are 5 units tall above the floor at their position.
            float ceilingHeight = floorHeight + 5f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place doors on east and west walls
        locations = dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < 100 && i < locations.size(); i++) {
            Point location = locations.get(i);
            Door door = Door.createDoor(1);
            int doorIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorIndex));
            door.setPosition(location.x, location.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceilingHeight = floorHeight + 5f;
            door.setDoorProperties(floorHeight, ceilingHeight, 1);
            doors.add(door);
        }

        // Place gate
        Door door;
        // The gate is two leaves on adjacent tiles (14, 7) and (15, 7). It uses the same door kind
        // as the north and south doors and is twice as tall as an ordinary door.
        door = Door.createDoor(0);
        door.setImage(IMAGE_DOOR_CRYPT_LARGE_RIGHT);
        door.setPosition(14, 7);
        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
        float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
        float ceilingHeight = floorHeight + 10f;
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
        doors.add(door);

        door = Door.createDoor(0);
        door.setImage(IMAGE_DOOR_CRYPT_LARGE_LEFT);
        door.setPosition(15, 7);
        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
        floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
        ceilingHeight = floorHeight + 10f;
        door.setDoorProperties(floorHeight, ceilingHeight, 4);
        doors.add(door);

        // Setup dialog
        dialog = new Dialog();

        List<String> statements = new ArrayList<String>();
        statements.add(context.getString(R.string.archelaus_1));
        statements.add(context.getString(R.string.archelaus_2));
        statements.add(context.getString(R.string.archelaus_3));
        statements.add(context.getString(R.string.archelaus_4));
        statements.add(context.getString(R.string.archelaus_5));
        statements.add(context.getString(R.string.archelaus_6));
        statements.add(context.getString(R.string.archelaus_7));

        if (speechCryptArchelaus) {
            // Both speeches share the same list of seven statements.
            dialog.addSpeech(12, 14, 24, Direction.NORTH, statements);
            dialog.addSpeech(12, 15, 24, Direction.NORTH, statements);
        }

        // Place candles at half of the column locations
        columns.clear();
        locations = dungeonMap.getRandomColumnLocations();
        // Integer division, so 7 column locations give 3 candles and 1 location gives none.
        for (int i = 0; i < locations.size() / 2; i++) {
            Point location = locations.get(i);
            final Prop prop = new Prop();
            prop.setImage(IMAGE_PROP_CANDLE2);
            prop.setPosition(location.x, location.y);
            // Candles sit at a fixed offset of -3.5 on both axes from the column's map position,
            // with no random jitter.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
            columns.add(prop);
        }

        // The previous track is stopped only while it is playing, before the crypt track is
        // created, so two tracks never play at once.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
        mediaPlayer.setLooping(true);
        // The track is always created and set to loop, but it starts only when isMusicPlaying is
        // true.
        if (isMusicPlaying) mediaPlayer.start();

    }

	/**
	 * Builds a cavern level: loads its textures and sounds, generates the map, then places
	 * creatures, items, props and doors on it and restarts the music. level is passed to
	 * creature and item creation.
	 */
	private void generateCavern(GL10 gl, int level) {

		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
        // Clears inScaled so bitmaps decode at their stored size rather than being scaled for
        // screen density. If the field cannot be found or set, decoding keeps the default scaling.
        try {
		Class cls = options.getClass();
		Field fld = cls.getField("inScaled");
		fld.setBoolean(options, false);
        } catch(Throwable ex) {
		// keep the default scaling
	}

		// mapImages is cleared first, so get(0) to get(6) below match the order of these add
		// calls. Reordering the adds changes which texture each tile gets.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_stairs_up, options), true));
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(6));

		// The random locations, door locations and floor heights used below all come from the map
		// generated here, so this call must stay before them.
		dungeonMap.generateCavern();

		// props

		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.prop_rock1, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.prop_rock2, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom1, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom2, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom3, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_shroom4, options)));
		propImages

				.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
						R.drawable.prop_stalagmite, options)));

		// doors

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cave_door, options)));

		// sounds

		sounds.clear();
		// The count passed to allocate equals the number of load calls that follow.
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 11);
		sounds.load(context, 9);
		sounds.load(context, 2);
		sounds.load(context, 3);
		sounds.load(context, 6);
		sounds.load(context, 14);

		// creatures

		if (IMAGE_CREATURE_CAVE_SPIDER < 0) {
			IMAGE_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.cave_spider, options));
		}
		if (IMAGE_CREATURE_FUNGAL_BALL < 0) {
			IMAGE_CREATURE_FUNGAL_BALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fungal_ball, options));
		}
		if (IMAGE_CREATURE_GIANT_RAT < 0) {
			IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.giant_rat, options));
		}
		if (IMAGE_CREATURE_GOBLIN < 0) {
			IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.goblin, options));
		}
		if (IMAGE_CREATURE_HOBGOBLIN < 0) {
			IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.hobgoblin, options));
		}
		if (IMAGE_CREATURE_MUSHROOM_MAN < 0) {
			IMAGE_CREATURE_MUSHROOM_MAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mushroom_man, options));
		}
		if (IMAGE_CREATURE_WORG < 0) {
			IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(
					context.getResources(), R.drawable.worg, options));
		}

		List<Point> locations = dungeonMap.getRandomLocations();

		creatures.clear();
		// Duplicates weight the random pick. Types 0 to 3 each have a 2 in 11 chance, and types 4,
		// 6 and 10 each have 1 in 11.
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(0);
		creatureTypes.add(0);
		creatureTypes.add(1);
		creatureTypes.add(1);
		creatureTypes.add(2);
		creatureTypes.add(2);
		creatureTypes.add(3);
		creatureTypes.add(3);
		creatureTypes.add(4);
		creatureTypes.add(6);
		creatureTypes.add(10);
		int numberCreatures = 50;
		// At most 50 creatures, and never more than there are locations.
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			if ((location.x == dungeonMap.getEntranceX()) && (location.y == dungeonMap.getEntranceY())
					|| (location.x == dungeonMap.getExitX()) && (location.y == dungeonMap.getExitY())) {
				// A location on the entrance or exit is skipped. Raising the limit lets the next
				// location fill the slot, so 50 creatures are still placed when enough locations
				// remain.
				++numberCreatures;
			} else {
				Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),
						level);
				creature.setImage(getCreatureTexture(creature.getCreatureType()));
				creature.setPosition(location.x, location.y);
				creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
				creatures.add(creature);
			}
		}

		merchants.clear();

		// items

		locations = dungeonMap.getRandomLocations();

		items.clear();
		// At most 10 items and, below, 40 props, each capped by the number of locations.
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(level, location.x, location.y));
		}

		// props

		locations = dungeonMap.getRandomLocations();

		props.clear();
		for (int i = 0; i < 40 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// nextInt needs a non-empty list. propImages always holds the seven textures loaded
			// above.
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Offsets each prop by a random amount in [-1.75, 1.75) on both axes. For example,
			// nextFloat 0.2 gives 0.7 - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		locations = dungeonMap.getDoorLocationsNS();

		// doors

		doors.clear();
		// North-south doors use createDoor(0) and east-west doors use createDoor(1). Each group is
		// capped at 100.
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans from the floor height at its map position to 5 units above it.
			float ceilingHeight = floor + 5.0f;
			door.setDoorProperties(floor, ceilingHeight, 1);
			doors.add(door);
		}
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floor + 5.0f;
			door.setDoorProperties(floor, ceilingHeight, 1);
			doors.add(door);
		}

		// dialog

		dialog = new Dialog();

		// columns

		columns.clear();

		// music

		if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
		mediaPlayer.setLooping(true);
		// The new track always loops, but it only starts if music is currently on.
		if (isMusicPlaying)
			mediaPlayer.start();
	}

	/**
	 * Rebuilds all level state for a temple level: textures, layout, sounds, creatures, items,
	 * props, doors, pillars and music. It creates GL textures through gl, so it has to run on the
	 * renderer's GL thread.
	 */
	private void generateTemple(GL10 gl, int level){
		// Set up textures and images for the temple dungeon.

		mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Disable density scaling of decoded bitmaps.
		try {
			// The field is set by reflection, and any failure is swallowed. If it cannot be set,
			// decoding goes on with the default options.
			Class<?> cls = opts.getClass();
			Field fld = cls.getField("inScaled");
			fld.setBoolean(opts, false);
		} catch (Throwable ex) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, opts),true));
		// Each get index must equal the number of textures added before it. Inserting or removing
		// a texture shifts every later index, including the floor at 7 and the ceiling at 8.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, opts),true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, opts),true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, opts),true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, opts),true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, opts),true));
		dungeonMap.addWallTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, opts),true));
		dungeonMap.addWallTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, opts),true));
		dungeonMap.addFloorTile(mapImages.get(7));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, opts),true));
		dungeonMap.addCeilingTile(mapImages.get(8));

		// Generate map layout.
		dungeonMap.generateTemple();
		
		propImages.clear();

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, opts)));
		
		// Create a list of sound effects used in the level.
		sounds.clear();
		// allocate(6) is followed by exactly six load calls. Keep the count and the calls in step
		// when editing.
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 3);
		sounds.load(context, 7);
		sounds.load(context, 14);
		sounds.load(context, 2);
		sounds.load(context, 10);
		sounds.load(context, 16);

		// Place enemies.
		List<Point> locations = dungeonMap.getRandomLocations();
		creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(4);
		creatureTypes.add(4);
		creatureTypes.add(7);
		creatureTypes.add(10);
		creatureTypes.add(3);
		creatureTypes.add(3);
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(12);
		creatureTypes.add(12);
		creatureTypes.add(12);
		
		// Load enemy images
		if (IMAGE_CREATURE_GOBLIN < 0) {
			// Handles start at -1 and are kept across levels, so each creature texture is loaded
			// at most once and reused later. Skeleton and zombie are used in both dungeon types,
			// so whichever level comes first loads them.
			IMAGE_CREATURE_GOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin, opts));
		}
		if (IMAGE_CREATURE_HOBGOBLIN < 0) {
			IMAGE_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin, opts));
		}
		if (IMAGE_CREATURE_ORC < 0) {
			IMAGE_CREATURE_ORC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.orc, opts));
		}
		if (IMAGE_CREATURE_SKELETON < 0) {
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
		}
		if (IMAGE_CREATURE_WORG < 0) {
			IMAGE_CREATURE_WORG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.worg, opts));
		}
		if (IMAGE_CREATURE_ZOMBIE < 0) {
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, opts));
		}
		if (IMAGE_PROP_COLUMN < 0) {
			IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, opts));
		}
		
		
		int numberCreatures = 50;
		// Each skip at the entrance or exit raises the limit by one, so up to 50 creatures are
		// still placed. If both tiles fall among the first 50 locations, the loop runs to index
		// 51. The locations.size() bound still ends the loop early on a small map, giving fewer
		// creatures.
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// Skip starting and ending locations
			if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) ||
					(location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
			{
				// Keep the correct enemy count by generating another one.
				numberCreatures++;
				continue;
			}
			// Duplicate entries in creatureTypes weight the draw. Of the 12 entries, types 8 and
			// 12 appear three times each (25% each), types 4 and 3 twice each (about 17%), and
			// types 7 and 10 once each (about 8%).
			Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),level);
			// The creature textures loaded above are looked up here, so the loading block has to
			// stay ahead of this loop.
			creature.setImage(getCreatureTexture(creature.getCreatureType()));
			creature.setPosition(location.x, location.y);
			creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
			creatures.add(creature);
		}
		
		// This list is cleared and left empty, so temple levels have no merchants.
		merchants.clear();
		locations = dungeonMap.getRandomLocations();
		items.clear();
		// Items come from a fresh random list and skip nothing, so they may land on the entrance,
		// the exit or a creature's tile.
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(level, location.x, location.y));
		}
		
		// Generate some random props in the dungeon.
		locations = dungeonMap.getRandomLocations();
		props.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// nextInt needs a positive bound, so propImages must not be empty here. Five images
			// are always added above.
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Randomize the position slightly in the tile.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		// Add doors.
		locations = dungeonMap.getDoorLocationsNS();
		// doors is cleared only once. The EW loop below appends to the NS doors, allowing up to
		// 100 of each orientation, 200 in total.
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			// Only one door image is loaded, so doorIndex is always 0.
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Doors span 5 units above the floor height of their own tile.
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		
		// Each level starts with a new Dialog, discarding the one from the previous level.
		dialog = new Dialog();
		
		// Add pillars to the level.
		columns.clear();
		locations = dungeonMap.getColumnLocations();
		// Every column location gets a pillar, with no cap.
		for (int i = 0; i < locations.size(); ++i) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_COLUMN);
			prop.setPosition(location.x, location.y);
			// Pillars are shifted by -3.5 on both axes from the tile's map position.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) -3.5f, dungeonMap.getMapY(prop.getY()) -3.5f);
			columns.add(prop);
		}

		// Start temple music.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) { // if media player is playing something
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		mediaPlayer.setLooping(true);
		
		// If music was started, then finish the switch.
		if (isMusicPlaying) {
			mediaPlayer.start();
		}
	}
	
	/**
	 * Rebuilds all level state for a crypt level. It differs from the temple in its textures,
	 * sounds and creature mix, and it places candles in place of pillars.
	 */
	private void generateCrypt(GL10 gl, int level) {
		// Set up textures and images for the crypt dungeon.

		mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Disable density scaling of decoded bitmaps.
		try {
			Class<?> cls = opts.getClass();
			Field fld = cls.getField("inScaled");
			fld.setBoolean(opts, false);
		} catch (Throwable ex) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, opts),true));
		// Same index rule as the temple, but here the floor is at 5 and the ceiling at 6.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, opts),true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, opts),true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, opts),true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, opts),true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, opts),true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, opts),true));
		dungeonMap.addCeilingTile(mapImages.get(6));
		
		// Generate map layout.
		dungeonMap.generateCrypt();
		
		propImages.clear();

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, opts)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts)));

		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, opts)));

		// Create a list of sound effects used in the level.
		sounds.clear();
		sounds.allocate(6);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 11);
		sounds.load(context, 9);
		sounds.load(context, 13);
		sounds.load(context, 15);

		// Place enemies.
		List<Point> locations = dungeonMap.getRandomLocations();
		creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		creatureTypes.add(8);
		creatureTypes.add(8);
		creatureTypes.add(12);
		creatureTypes.add(12);
		creatureTypes.add(0);
		creatureTypes.add(2);
		creatureTypes.add(9);
		creatureTypes.add(11);
		
		// Load enemy images
		if (IMAGE_CREATURE_CAVE_SPIDER < 0) {
			IMAGE_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_spider, opts));
		}
		if (IMAGE_CREATURE_GIANT_RAT < 0) {
			IMAGE_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.giant_rat, opts));
		}
		if (IMAGE_CREATURE_SKELETON < 0) {
			IMAGE_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton, opts));
		}
		if (IMAGE_CREATURE_UNDEAD_MAGE < 0) {
			IMAGE_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undead_mage, opts));
		}
		if (IMAGE_CREATURE_WRAITH < 0) {
			IMAGE_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith, opts));
		}
		if (IMAGE_CREATURE_ZOMBIE < 0) {
			IMAGE_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie, opts));
		}
		if (IMAGE_PROP_CANDLE2 < 0) {
			IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, opts));
		}
		
		int numberCreatures = 50;
		for (int i = 0; i < numberCreatures && i < locations.size(); ++i) {
			Point location = locations.get(i);
			// Skip starting and ending locations
			if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) ||
					(location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
			{
				// Keep the correct enemy count by generating another one.
				numberCreatures++;
				continue;
			}
			// Of the 8 entries, types 8 and 12 appear twice each (25% each) and types 0, 2, 9 and
			// 11 once each (12.5% each).
			Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())),level);
			creature.setImage(getCreatureTexture(creature.getCreatureType()));
			creature.setPosition(location.x, location.y);
			creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
			creatures.add(creature);
		}
		
		// No merchants in this level.
		merchants.clear();

		// Place items.
		locations = dungeonMap.getRandomLocations();
		items.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			items.add(createItemAt(level, location.x, location.y));
		}
		
		// Generate some random props in the dungeon.
		locations = dungeonMap.getRandomLocations();
		props.clear();
		for (int i = 0; i < 10 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			int propIndex = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(propIndex));
			prop.setPosition(location.x, location.y);
			// Randomize the position slightly in the tile.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		// Add doors.
		locations = dungeonMap.getDoorLocationsNS();
		doors.clear();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(0);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); ++i) {
			Point location = locations.get(i);
			Door door = Door.createDoor(1);
			int doorIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(doorIndex));
			door.setPosition(location.x, location.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
			// Set up the door to have the correct height and movement properties.
			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = floorHeight + 5.0f;
			door.setDoorProperties(floorHeight, ceilingHeight, 1);
			doors.add(door);
		}
		
		dialog = new Dialog();
		
		// Add candles to the level.
		columns.clear();
		locations = dungeonMap.getRandomColumnLocations();
		// Only the first half of the shuffled column locations get candles. Integer division
		// rounds down, so 7 locations give 3 candles.
		for (int i = 0; i < locations.size()/2; ++i) {
			Point location = locations.get(i);
			Prop prop = new Prop();
			prop.setImage(IMAGE_PROP_CANDLE2);
			prop.setPosition(location.x, location.y);
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) -3.5f, dungeonMap.getMapY(prop.getY()) -3.5f);
			columns.add(prop);
		}

		// Start crypt music.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) { // if media player is playing something
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
		mediaPlayer.setLooping(true);
		
		// If music was started, then finish the switch.
		if (isMusicPlaying) {
			mediaPlayer.start();
		}
	}

    /**
     * Maps a creature type to a sound id and passes both positions. Type 1 and any unknown type
     * make no sound.
     */
    private void playCreatureSound(Creature creature)
    {
        switch(creature.getCreatureType())
        {
            case Creature.CREATURE_CAVE_SPIDER:
                sounds.play(DungeonSounds.SOUND_SPIDER, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_GIANT_RAT:
                sounds.play(DungeonSounds.SOUND_RAT, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_GOBLIN:
                sounds.play(DungeonSounds.SOUND_GOBLIN, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_HOBGOBLIN:
                sounds.play(DungeonSounds.SOUND_HOBGOBLIN, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_LICH:
                sounds.play(DungeonSounds.SOUND_LICH, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_MUSHROOM_MAN:
                sounds.play(DungeonSounds.SOUND_MUSHROOMMAN, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_ORC:
                sounds.play(DungeonSounds.SOUND_ORC, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_SKELETON:
                sounds.play(DungeonSounds.SOUND_SKELETON, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_UNDEAD_MAGE:
                sounds.play(DungeonSounds.SOUND_UNDEADMAGE, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_WORG:
                sounds.play(DungeonSounds.SOUND_WORG, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_WRAITH:
                sounds.play(DungeonSounds.SOUND_WRAITH, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case Creature.CREATURE_ZOMBIE:
                sounds.play(DungeonSounds.SOUND_ZOMBIE, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            default:
                break;
        }
    }

	/**
	 * Kind -1 is the empty slot. An unknown kind also gives -1, which is the same value every
	 * handle holds until a texture is loaded into it.
	 */
	private int getSkillTexture(int kind)
	{
		switch(kind)
		{
		case -1:
			return IMAGE_SKILL_EMPTY;
		case 0:
			return IMAGE_SKILL_STAFF;
		case 1:
			return IMAGE_SKILL_SWORD;
		case 2:
			return IMAGE_SKILL_AXE;
		case 3:
			return IMAGE_SKILL_BOW;
		case 4:
			return IMAGE_SKILL_CLOTH;
		case 5:
			return IMAGE_SKILL_LEATHER;
		case 6:
			return IMAGE_SKILL_SCALE;
		case 7:
			return IMAGE_SKILL_PLATE;
		case 8:
			return IMAGE_SKILL_BERSERK;
		case 9:
			return IMAGE_SKILL_HOLY_STRIKE;
		case 10:
			return IMAGE_SKILL_MULTI_SHOT;
		case 11:
			return IMAGE_SKILL_SHIELD_WALL;
		case 12:
			return IMAGE_SKILL_HEALTH;
		case 13:
			return IMAGE_SKILL_MANA;
		case 14:
			return IMAGE_SKILL_HEALTH_REGEN;
		case 15:
			return IMAGE_SKILL_MANA_REGEN;
		case 16:
			return IMAGE_SKILL_LAY_HANDS;
		case 17:
			return IMAGE_SKILL_MEND_WOUNDS;
		case 18:
			return IMAGE_SKILL_GROWTH;
		case 19:
			return IMAGE_SKILL_MIRACLE;
		case 20:
			return IMAGE_SKILL_FIRE_ARROW;
		case 21:
			return IMAGE_SKILL_FIREBALL;
		case 22:
			return IMAGE_SKILL_CIRCLE_OF_FIRE;
		case 23:
			return IMAGE_SKILL_BLAST;
		case 24:
			return IMAGE_SKILL_ICE_BOLT;
		case 25:
			return IMAGE_SKILL_BLIZZARD;
		case 26:
			return IMAGE_SKILL_FROZEN_ARMOR;
		case 27:
			return IMAGE_SKILL_FROST;
		case 28:
			return IMAGE_SKILL_LIGHTNING_ARC;
		case 29:
			return IMAGE_SKILL_ELECTROCUTE;
		case 30:
			return IMAGE_SKILL_CHARGE;
		case 31:
			return IMAGE_SKILL_OVERLOAD;
		default:
			return -1;
		}
	}
	
	/**
	 * Kinds 0 to 12 match the ones used by the scale, height offset and shadow lookups. Any other
	 * kind gives -1.
	 */
	private int getCreatureTexture(int kind)
	{
		switch(kind)
		{
            case 0:
			return IMAGE_CREATURE_CAVE_SPIDER;
            case 1:
			return IMAGE_CREATURE_FUNGAL_BALL;
            case 2:
			return IMAGE_CREATURE_GIANT_RAT;
            case 3:
			return IMAGE_CREATURE_GOBLIN;
            case 4:
			return IMAGE_CREATURE_HOBGOBLIN;
            case 5:
			return IMAGE_CREATURE_LICH;
            case 6:
			return IMAGE_CREATURE_MUSHROOM_MAN;
            case 7:
			return IMAGE_CREATURE_ORC;
            case 8:
			return IMAGE_CREATURE_SKELETON;
            case 9:
			return IMAGE_CREATURE_UNDEAD_MAGE;
            case 10:
			return IMAGE_CREATURE_WORG;
            case 11:
			return IMAGE_CREATURE_WRAITH;
            case 12:
			return IMAGE_CREATURE_ZOMBIE;
		default:
			return -1;
		}
	}

	/**
	 * Kinds 0 and 5 to 9, and unknown kinds, fall back to 4.
	 */
	private float getCreatureScale(int kind)
	{
		switch(kind)
		{
            case 1:
            case 3:
            case 10:
            case 11:
			return 2.5f;
            case 2:
			return 2;
            case 4:
			return 3.6f;
            case 12:
			return 3.8f;
		default:
			return 4;
		}
	}

	/**
	 * Kinds 0 and 5 to 9, and unknown kinds, fall back to 2.
	 */
	private float getCreatureHeightOffset(int kind)
	{
		switch(kind)
		{
            case 1:
            case 11:
			return 2.4f;
            case 2:
			return 1;
            case 3:
            case 10:
			return 1.25f;
            case 4:
			return 1.8f;
            case 12:
			return 1.9f;
		default:
			return 2;
		}
	}

	/**
	 * Only kinds 1 and 11 get a shadow.
	 */
	private boolean hasShadow(int kind)
	{
		switch(kind)
		{
            case 1:
            case 11:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Item kinds run from 1 to 24. Zero and any other value give -1.
	 */
	private int getItemTexture(int kind)
	{
		switch(kind)
		{
		case 22:
			return IMAGE_ITEM_AMULET;
		case 8:
			return IMAGE_ITEM_AXE_BATTLE;
		case 7:
			return IMAGE_ITEM_AXE_CRESCENT;
		case 6:
			return IMAGE_ITEM_AXE_HAND;
		case 10:
			return IMAGE_ITEM_BOW_LONG;
		case 9:
			return IMAGE_ITEM_BOW_SHORT;
		case 14:
			return IMAGE_ITEM_HELMET_BARBUTE;
		case 13:
			return IMAGE_ITEM_HELMET_CROWN;
		case 12:
			return IMAGE_ITEM_HELMET_LEATHER;
		case 11:
			return IMAGE_ITEM_HELMET_SKULLCAP;
		case 16:
			return IMAGE_ITEM_ARMOR_LEATHER;
		case 18:
			return IMAGE_ITEM_ARMOR_PLATE;
		case 15:
			return IMAGE_ITEM_ARMOR_ROBE;
		case 17:
			return IMAGE_ITEM_ARMOR_SCALE;
		case 21:
			return IMAGE_ITEM_RING;
		case 23:
			return IMAGE_ITEM_POTION_RED;
		case 24:
			return IMAGE_ITEM_POTION_BLUE;
		case 20:
			return IMAGE_ITEM_SHIELD_EDGED;
		case 19:
			return IMAGE_ITEM_SHIELD_ROUND;
		case 2:
			return IMAGE_ITEM_STAFF_MAGE;
		case 1:
			return IMAGE_ITEM_STAFF_WOOD;
		case 5:
			return IMAGE_ITEM_SWORD_GREAT;
		case 4:
			return IMAGE_ITEM_SWORD_LONG;
		case 3:
			return IMAGE_ITEM_SWORD_SHORT;
		default:
			return -1;
			}
	}

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap)
    {
        return loadTextureFromBitmap(gl, bitmap, false);
    }

    /**
     * With tiled set, the texture repeats past 0..1. Otherwise the edge pixels are stretched, so
     * neighbouring texels do not bleed in at the borders.
     */
    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap, boolean tiled)
    {
        int texture[] = new int[1];

        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);

        // MODULATE multiplies texel colours by the current colour, so a tint or fade set before
        // drawing also applies to the texture.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if(tiled)
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }
        else
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }

        // Four bytes per pixel in R, G, B, A order, rows top to bottom, to match GL_RGBA with
        // GL_UNSIGNED_BYTE. A 256 x 256 map takes 262144 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
        buffer.order(ByteOrder.nativeOrder());
        byte[] pixel = new byte[4];
        for(int y = 0; y < bitmap.getHeight(); y++)
        {
            for(int x = 0; x < bitmap.getWidth(); x++)
            {
                // getPixel packs ARGB into an int, so each channel is split out to reach the RGBA
                // byte order GL expects.
                int pix = bitmap.getPixel(x, y);
                pixel[0] = (byte) Color.red(pix);
                pixel[1] = (byte) Color.green(pix);
                pixel[2] = (byte) Color.blue(pix);
                pixel[3] = (byte) Color.alpha(pix);
                buffer.put(pixel);
            }
        }
        // Rewind the buffer after the puts, or glTexImage2D would read from its end instead of the
        // first pixel.
        buffer.position(0);

        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        return texture[0];
    }

	private void buildDungeonMap(GL10 gl)
	{
		int[] textures = new int[1];
		textures[0] = IMAGE_DUNGEON_MAP;

		// Zero marks that no map texture exists yet, so the old one is freed only on a rebuild.
		if(IMAGE_DUNGEON_MAP != 0)
			gl.glDeleteTextures(1, textures, 0);
			
		Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		Canvas surface = new Canvas(bitmap);
		Paint brush = new Paint();
			
	    brush.setStyle(Paint.Style.FILL);
	    brush.setColor(Color.rgb(128, 64, 0));
	    surface.drawRGB(255, 192, 128);

	    int dy = 0;
	    // Each cell is 5 pixels. With y < 255 only rows 0 to 250 are visited, so at most 51 x 51
	    // cells are drawn and larger maps are cut off.
	    for(int y = 0; y < 255; y += 5)
	    {
	    	// dx and dy count cells, not pixels. Cells past the map's width or height are skipped
	    	// but still counted.
	    	if(dy >= 0 && dy <= dungeonMap.getHeight() - 1)
	    	{
	    		int dx = 0;
		    	for(int x = 0; x < 255; x += 5)
		    	{
		    		if(dx >= 0 && dx <= dungeonMap.getWidth() - 1)
		    		{
		    			DungeonSection section = dungeonMap.getDungeonSection(dx, dy);
		    			
		    			// Draw Glow.
		    	        brush.setColor(Color.rgb(224, 160, 96));
		    			// The top and left glow are drawn only on the first row and column, since
		    			// every other cell gets them from its neighbour's bottom and right glow.
		    			if(y == 0) surface.drawLine(x + 1, y, x + 6, y, brush);
	    	        	if(x == 0) surface.drawLine(x, y + 1, x, y + 6, brush);
		    			surface.drawLine(x + 5, y + 1, x + 5, y + 6, brush);
	    	        	surface.drawLine(x + 1, y + 5, x + 6, y + 5, brush);
	
		    			// Draw Section.
	    	        	brush.setColor(Color.rgb(128, 64, 0));
		    			if(section.floor == 0) surface.drawRect(x, y, x + 6, y + 6, brush);
	    	        	if(section.northWall != 0) surface.drawLine(x, y, x + 6, y, brush);
	    	        	if(section.westWall != 0) surface.drawLine(x, y, x, y + 6, brush);
	    	        	if(section.eastWall != 0) surface.drawLine(x + 5, y, x + 5, y + 6, brush);
	    	        	if(section.southWall != 0) surface.drawLine(x, y + 5, x + 6, y + 5, brush);
		    		}
		    		
		    		dx++;
		    	}
	    	}

	    	dy++;
	    }

		// Entrance and exit use the same 5 pixels per cell scale as the grid.
		float x = 5 * dungeonMap.getEntranceX();
		float y = 5 * dungeonMap.getEntranceY();
    	brush.setColor(Color.rgb(0, 0, 255));
    	surface.drawRect(x, y, x + 5, y + 5, brush);

		x = 5 * dungeonMap.getExitX();
		y = 5 * dungeonMap.getExitY();
    	brush.setColor(Color.rgb(0, 255, 0));
    	surface.drawRect(x, y, x + 5, y + 5, brush);

		IMAGE_DUNGEON_MAP = loadTextureFromBitmap(gl, bitmap);
	}

	private void renderDungeonMap(GL10 gl)
	{
		// Dividing by 7 turns the position into a map cell. Scaling by 5 / 256 then turns it into
		// a texture coordinate, so xpos 70 gives cell 10 and u = 50 / 256.
		float x = xpos / 7;
		float y = zpos / 7;
		// One map cell is 5 pixels of the 256 pixel map texture.
		float piw = (float) 5 / 256;
		float pih = (float) 5 / 256;
		
		x *= piw;
		y *= pih;
		// The window spans 4 cells each way, 8 cells in all. On the 64 pixel quad that is 8 pixels
		// per cell, the same factor used for the markers below.
		float x1 = (x - (piw * 4));
		float y1 = (y - (pih * 4));
		float x2 = (x + (piw * 4));
		float y2 = (y + (pih * 4));
		float[] textureCoords = new float[] { x1, y1, x1, y2, x2, y2, x2, y1 };
		blit(gl, IMAGE_DUNGEON_MAP, 0, 416, 64, 64, textureCoords);

		// The arrow and markers are flat colour, so texturing is off while they are drawn and must
		// be turned back on at the end.
		disable2dTexture(gl);

		Direction direction = player.getFacingDirection();
		switch(direction)
		{
		// The player arrow fills the 6 x 6 box at (30, 446), which is the marker spot for an
		// offset of zero.
		case NORTH: drawTriangle(gl, 33, 446, 30, 452, 36, 452, 0, 0, 1); break; 
		case EAST: drawTriangle(gl, 30, 446, 30, 452, 36, 449, 0, 0, 1); break; 
		case SOUTH: drawTriangle(gl, 30, 446, 33, 452, 36, 446, 0, 0, 1); break; 
		case WEST: drawTriangle(gl, 30, 449, 36, 452, 36, 446, 0, 0, 1); break;
		default: break;
		}

        for(Creature creature : creatures)
        {
            if(!creature.isDead())
            {
                if(isCreatureMapVisible(creature))
                {
                    // Offsets are in cells from the player, at 8 pixels per cell, drawn from the
                    // player's marker box.
                    x = 8 * (creature.getX() - player.getX());
                    y = 8 * (creature.getY() - player.getY());
                    drawRectangle(gl, 30 + x, 446 + y, 6, 6, 1, 0, 0);
                }
            }
        }

		for(Merchant merchant : merchants)
		{
			if(isMerchantMapVisible(merchant))
			{
				x = 8 * (merchant.getX() - player.getX());
				y = 8 * (merchant.getY() - player.getY());
				drawRectangle(gl, 30 + x, 446 + y, 6, 6, 0, 1, 0);
			}
		}

		enable2dTexture(gl);
	}

    /**
     * Gives the start that centres an item of this size in the given span, so a span of 64 and a
     * size of 6 give 29. If the size is larger than the span, the result is negative.
     */
    private float getCenteredOffset(float distance, float size)
    {
        return (distance - size) / 2;
    }

    /**
     * Draws the dungeon UI with a 320 x 480 top-left-origin 2D view over the whole screen and a
     * perspective view over the top 352 units. Each helper leaves texturing enabled, as it found it.
     */

	/**
	 * Order matters: border, map image, player marker, then dark cover rectangles, so unexplored
	 * cells hide the image beneath them.
	 */
	private void renderFullDungeonMap (GL10 gl) {

		float cellSize = 5;

		// Store scaled width and height of map.
		float width = dungeonMap.getWidth() * cellSize;
		float height = dungeonMap.getHeight() * cellSize;

		// Center the map on the screen.
		float xOffset = getCenteredOffset (320, width);
		float yOffset = getCenteredOffset (352, height);

		// Calculate texture coordinates of map image.
		float startX = 0;
		float startY = 0;

		// Texture coordinates are normalized to a 256-unit texture edge. For example, a
		// 40-cell-wide map gives 200 units, so endX = 201 / 256 ≈ 0.785.
		float endX = (width + 1) / 256;
		float endY = (height + 1) / 256;

		float texCoords[] = {
				startX, startY,
				startX, endY,
				endX, endY,
				endX, startY
		};

		// Render border.
		disable2dTexture (gl);

		// Five units of margin on each side around the width + 1 image gives width + 11.
		drawRectangle (gl, xOffset - 5, yOffset - 5, width + 11, height + 11, 1f, 0.75f, 0.5f);

		// Print formatted level name at top.
		enable2dTexture (gl);

		// Half of 8 units per character, at text scale 8, centers the name on x = 160, the middle
		// of the 320-wide view.
		float textOffset = levelText.length() * 4;

		drawText (gl, levelText, 160 - textOffset, yOffset - 20, 8);

		// Render map image.
		blit (gl, IMAGE_DUNGEON_MAP, xOffset, yOffset, width + 1, height + 1, texCoords);

		// Render icon indicating player location and direction.
		disable2dTexture (gl);

		Direction dir = player.getFacingDirection();
		// The 1-unit inset keeps the marker inside the cell's grid lines. With xOffset 100 and
		// player x 3, playerX = 116, midX = 118 and right = 120.
		float playerX = xOffset + 1 + player.getX () * cellSize;
		float playerY = yOffset + 1 + player.getY () * cellSize;

		float midX = playerX + (cellSize - 1) / 2;
		float midY = playerY + (cellSize - 1) / 2;

		float right = playerX + cellSize - 1;
		float bottom = playerY + cellSize - 1;

		// Any direction not listed here draws no marker.
		switch (dir) {

			case NORTH:
				drawTriangle (gl, midX, playerY, playerX, bottom, right, bottom, 0, 0, 1);
				break;

			case EAST:
				drawTriangle (gl, playerX, playerY, playerX, bottom, right, midY, 0, 0, 1);
				break;

			case SOUTH:
				// The shared corners sit on the cell's top edge, so this triangle points down.
				midY = playerY;
				drawTriangle (gl, playerX, playerY, midX, bottom, right, midY, 0, 0, 1);
				break;

			case WEST:
				drawTriangle (gl, playerX, midY, right, bottom, right, playerY, 0, 0, 1);
				break;

			default:
				break;
		}

		// Cover unmapped cells with dark rectangles.
		for (int y = 0; y < dungeonMap.getHeight(); y++) {

			// Counts consecutive unmapped cells before the current x. It restarts on every row.
			int runLength = 0;

			for (int x = 0; x < dungeonMap.getWidth(); x++) {

				if (dungeonMap.isMapped (x, y)) {

					if (runLength > 0) {

						// A mapped cell closes the run. If cells 2–4 are unmapped and cell 5 is
						// mapped, the run is 3, rectX = xOffset + 10 and the width is 16.
						float rectX = (x - runLength) * cellSize + xOffset;
						float rectY = y * cellSize + yOffset;

						drawRectangle (gl, rectX, rectY, 1 + cellSize * runLength, cellSize + 1, 0.3f, 0.15f, 0);
					}

					runLength = 0;
				}
				else if (x == dungeonMap.getWidth() - 1) {

					// An unmapped last column closes the run without a following mapped cell, so
					// the width includes this cell as well as the run.
					float rectX = (x - runLength) * cellSize + xOffset;
					float rectY = y * cellSize + yOffset;

					drawRectangle (gl, rectX, rectY, cellSize + 1 + cellSize * runLength, cellSize + 1, 0.3f, 0.15f, 0);
				}
				else {

					runLength++;
				}
			}
		}

		// Callers expect 2D texturing on when this returns.
		enable2dTexture (gl);

	}

	/**
	 * When s is already n characters or longer, it is returned unchanged and never truncated.
	 */
	public String padRight(String s, int n) {
		StringBuilder fillerSpace = new StringBuilder();
		int padding = n - s.length();
		fillerSpace.append(s);
		for (int count = 0; count < padding; count++) {
			fillerSpace.append(" ");
		}
		return fillerSpace.toString();
	}

	public String padLeft(String s, int n) {
		StringBuilder fillerSpace = new StringBuilder();
		int padding = n - s.length();
		for (int count = 0; count < padding; count++) {
			fillerSpace.append(" ");
		}
		fillerSpace.append(s);
		return fillerSpace.toString();
	}

	/**
	 * Green when the current value is above base, red when below, white otherwise. The value is
	 * padded to 4 characters so the columns line up.
	 */
	private void renderStat (GL10 gl, String label, float x, float y, int value, int baseValue) {

		// Compare base statistic to current statistic to determine if there are any bonuses or penalties.
		if (value > baseValue) {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8, 0.5f, 1.0f, 0.5f);
		}
		else if (value < baseValue) {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8, 1.0f, 0.5f, 0.5f);
		}
		else {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8);
		}

	}

	private void renderQuickSlot (GL10 gl) {

		if (player.isQuickSlot (0)) {

			// Slots are 32 units apart although each image is 64 wide.
			blit (gl, getItemTexture (player.getQuickSlotItem (0).getItemType ()), 80, 272, 64, 64);
		}

		if (player.isQuickSlot (1)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (1).getItemType ()), 112, 272, 64, 64);
		}

		if (player.isQuickSlot (2)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (2).getItemType ()), 144, 272, 64, 64);
		}

		if (player.isQuickSlot (3)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (3).getItemType ()), 176, 272, 64, 64);
		}

	}

	private void renderInventory (GL10 gl) {

		// Top text line.
		drawText (gl, "Level " + Integer.toString (player.getLevel ()), 10, 5, 8);

		drawText (gl, "$" + Integer.toString (player.getGold ()), 90, 5, 8);

		// Hitpoints.
		drawText (gl, "HP " + Integer.toString (player.getCurrentHitpoints ()) + "/" + Integer.toString (player.getHitpoints ()), 10, 20, 8);

		// Mana points.
		drawText (gl, "MP " + Integer.toString (player.getCurrentMana ()) + "/" + Integer.toString (player.getMana ()), 10, 35, 8);

		// Armor.
		drawText (gl, "AC " + Integer.toString (player.getArmor ()), 10, 50, 8);

		// Statistics.
		renderStat (gl, "STR", 10, 65, player.getStrength(), player.getBaseStrength());
		renderStat (gl, "END", 10, 80, player.getEndurance(), player.getBaseEndurance());
		renderStat (gl, "AGI", 10, 95, player.getAgility(), player.getBaseAgility());
		renderStat (gl, "MAG", 10, 110, player.getMagic(), player.getBaseMagic());

		// Experience text line.
		String xpText = "XP " + player.getExperience() + "/" + player.getNextLevel();

		// Half of 6 units per character, at scale 6, centers the line on x = 160.
		float textOffset = xpText.length() * 3;

		drawText (gl, xpText, 160 - textOffset, 336, 6);

		// Render slots.
		blit (gl, IMAGE_SLOT_RING, 160, 0, 32, 32);
		blit (gl, IMAGE_SLOT_RING, 128, 32, 32, 32);
		blit (gl, IMAGE_SLOT_HEAD, 192, 0, 64, 64);
		blit (gl, IMAGE_SLOT_NECK, 256, 0, 64, 64);
		blit (gl, IMAGE_SLOT_MAIN_HAND, 128, 64, 64, 64);
		blit (gl, IMAGE_SLOT_CHEST, 192, 64, 64, 64);
		blit (gl, IMAGE_SLOT_OFF_HAND, 256, 64, 64, 64);
		// Equipment indices map by position: 5 and 6 are rings, 0 head, 2 neck, 3 main hand, 1
		// chest, 4 off hand. Ring images are 64 wide, centered on the 32-wide ring slot and raised
		// 16 units, the same lift used for rings in inventory.
		if (player.isEquipment (Player.SLOT_LEFT_RING)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_LEFT_RING).getItemType ()), 144, -32, 64, 64);
		if (player.isEquipment (Player.SLOT_RIGHT_RING)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_RIGHT_RING).getItemType ()), 112, 0, 64, 64);
		if (player.isEquipment (Player.SLOT_HEAD)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_HEAD).getItemType ()), 192, 0, 64, 64);
		if (player.isEquipment (Player.SLOT_NECK)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_NECK).getItemType ()), 256, 0, 64, 64);
		if (player.isEquipment (Player.SLOT_MAIN_HAND)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_MAIN_HAND).getItemType ()), 128, 64, 64, 64);
		if (player.isEquipment (Player.SLOT_CHEST)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_CHEST).getItemType ()), 192, 64, 64, 64);
		if (player.isEquipment (Player.SLOT_OFF_HAND)) blit (gl, getItemTexture (player.getEquipment (Player.SLOT_OFF_HAND).getItemType ()), 256, 64, 64, 64);

		// Row offset for inventory.
		// Default to display first row of inventory.
		int offset = (int) (-inventoryOffset / 64);

		float xPosition = inventoryOffset % 64;

		// A positive scroll would give a negative index, so it is clamped to the first item.
		if (offset < 0) offset = 0;

		// Store selected item for rendering over top of all others.
		Item selectedItem = null;

		float selectedX = 0;

		// Render items in player inventory.
		for (int id = offset; id < offset + 6 && id < Player.INVENTORY_SIZE; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 224, 64, 64);

			Item item = player.getInventoryItem (id);

			if (item != null) {

				if (item.isPotion () || item.isRing ()) {

					// Render small version of item image near top of slot.
					blit (gl, item.getImage (), xPosition, 208, 64, 64);
				}
				else {

					// Render full item image in center of the slot.
					blit (gl, item.getImage (), xPosition, 224, 64, 64);
				}

				// If the current item is selected...
				if (selectedInventoryItem != null) {

					// Matched by ID. The enlarged copy is drawn after the loop so it sits over its
					// neighbours.
					if (selectedInventoryItem.getID () == item.getID ()) {

						// Store item reference and X component for selected item.
						selectedItem = item;
						selectedX = xPosition;
					}
				}
			}

			// Increase horizontal position.
			xPosition += 64;
		}

		// Render selected item.
		if (selectedItem != null) {

			// Keeps the enlarged square centered on its 64-unit slot. For targetScale 3.6, size =
			// 76.8 and xOffset = -6.4. The potion and ring lift of 16 grows with the scale.
			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize = size / 2.0f;
			float halfLift = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize;
			float yOffset = 8 - halfLift;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 224 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 208 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 224 + xOffset, size, size);
			}
		}
		else if (selectedInventoryItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;
			float sizeSlot = scale * 32;

			float halfSize = size / 2.0f;
			float halfSizeSlot = sizeSlot / 2.0f;
			float halfLift = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize;
			float xSlotOffset = 16 - halfSizeSlot;
			float yOffset = 8 - halfLift;

			// Check equipment rings for selected item.
			if (player.isEquipment (Player.SLOT_LEFT_RING)) {

				Item leftRingItem = player.getEquipment (Player.SLOT_LEFT_RING);

				if (selectedInventoryItem.getID () == leftRingItem.getID ()) {

					blit (gl, IMAGE_SLOT_RING, 160 + xSlotOffset, 0 + xSlotOffset, sizeSlot, sizeSlot);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_LEFT_RING).getItemType ()), 144 + xOffset, -32 + xOffset + yOffset, size, size);
				}
			}

			if (player.isEquipment (Player.SLOT_RIGHT_RING)) {

				Item rightRingItem = player.getEquipment (Player.SLOT_RIGHT_RING);

				if (selectedInventoryItem.getID () == rightRingItem.getID ()) {

					blit (gl, IMAGE_SLOT_RING, 128 + xSlotOffset, 32 + xSlotOffset, sizeSlot, sizeSlot);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_RIGHT_RING).getItemType ()), 112 + xOffset, 0 + xOffset + yOffset, size, size);
				}
			}

			// Check other equipment slots for selected item.
			if (player.isEquipment (Player.SLOT_HEAD)) {

				Item headItem = player.getEquipment (Player.SLOT_HEAD);

				if (selectedInventoryItem.getID () == headItem.getID ()) {

					blit (gl, IMAGE_SLOT_HEAD, 192 + xOffset, 0 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_HEAD).getItemType ()), 192 + xOffset, 0 + xOffset, size, size);
				}
			}

			if (player.isEquipment (Player.SLOT_NECK)) {

				Item neckItem = player.getEquipment (Player.SLOT_NECK);

				if (selectedInventoryItem.getID () == neckItem.getID ()) {

					blit (gl, IMAGE_SLOT_NECK, 256 + xOffset, 0 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_NECK).getItemType ()), 256 + xOffset, 0 + xOffset, size, size);
				}
			}

			if (player.isEquipment (Player.SLOT_MAIN_HAND)) {

				Item mainHandItem = player.getEquipment (Player.SLOT_MAIN_HAND);

				if (selectedInventoryItem.getID () == mainHandItem.getID ()) {

					blit (gl, IMAGE_SLOT_MAIN_HAND, 128 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_MAIN_HAND).getItemType ()), 128 + xOffset, 64 + xOffset, size, size);
				}
			}

			if (player.isEquipment (Player.SLOT_CHEST)) {

				Item chestItem = player.getEquipment (Player.SLOT_CHEST);

				if (selectedInventoryItem.getID () == chestItem.getID ()) {

					blit (gl, IMAGE_SLOT_CHEST, 192 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_CHEST).getItemType ()), 192 + xOffset, 64 + xOffset, size, size);
				}
			}

			if (player.isEquipment (Player.SLOT_OFF_HAND)) {

				Item offHandItem = player.getEquipment (Player.SLOT_OFF_HAND);

				if (selectedInventoryItem.getID () == offHandItem.getID ()) {

					blit (gl, IMAGE_SLOT_OFF_HAND, 256 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (Player.SLOT_OFF_HAND).getItemType ()), 256 + xOffset, 64 + xOffset, size, size);
				}
			}
		}

	}

	/**
	 * The merchant row at y 64 and the player row at y 224 each scroll on their own offset. Each
	 * row draws its own enlarged selection after its loop.
	 */
	private void renderShop (GL10 gl) {

		// Render current gold amount.
		drawText (gl, "$" + Integer.toString (player.getGold ()), 96, 308, 12);

		// Row offset for merchant inventory.
		// Default to display first row of inventory.
		int offset = (int) (-shopOffset / 64);

		float xPosition = shopOffset % 64;

		if (offset < 0) offset = 0;

		// Tracks selected item for rendering over top of all others.
		Item selectedItem = null;

		float selectedX = 0;

		// Render merchant items.
		for (int id = offset; id < offset + 6 && id < Merchant.INVENTORY_SIZE; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 64, 64, 64);

			if (selectedMerchant != null) {

				// Get item reference from merchant inventory.
				Item item = selectedMerchant.getInventoryItem (id);

				if (item != null) {

					if (item.isPotion () || item.isRing ()) {

						// Render small version of item image near top of slot.
						blit (gl, item.getImage (), xPosition, 48, 64, 64);
					}
					else {

						// Render full item image in center of the slot.
						blit (gl, item.getImage (), xPosition, 64, 64, 64);
					}

					// If the current item is selected...
					if (selectedInventoryItem != null) {

						if (selectedInventoryItem.getID () == item.getID ()) {

							// Store item reference and X component for selected item.
							selectedItem = item;
							selectedX = xPosition;
						}
					}
				}

				// Increase horizontal position.
				xPosition += 64;
			}
		}

		// Render selected item.
		if (selectedItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize = size / 2.0f;
			float halfLift = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize;
			float yOffset = 8 - halfLift;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 64 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 48 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 64 + xOffset, size, size);
			}
		}

		// Row offset for player inventory.
		// Default to display first row of inventory.
		offset = (int) (-inventoryOffset / 64);

		xPosition = inventoryOffset % 64;

		if (offset < 0) offset = 0;

		// Store selected item for rendering over top of all others.
		selectedItem = null;

		selectedX = 0;

		// Render items in player inventory.
		for (int id = offset; id < offset + 6 && id < Player.INVENTORY_SIZE; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 224, 64, 64);

			Item item = player.getInventoryItem (id);

			if (item != null) {

				if (item.isPotion () || item.isRing ()) {

					// Render small version of item image near top of slot.
					blit (gl, item.getImage (), xPosition, 208, 64, 64);
				}
				else {

					// Render full item image in center of the slot.
					blit (gl, item.getImage (), xPosition, 224, 64, 64);
				}

				// If the current item is selected...
				if (selectedInventoryItem != null) {

					if (selectedInventoryItem.getID () == item.getID ()) {

						// Store item reference and X component for selected item.
						selectedItem = item;
						selectedX = xPosition;
					}
				}
			}

			// Increase horizontal position.
			xPosition += 64;
		}

		// Render selected item.
		if (selectedItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize = size / 2.0f;
			float halfLift = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize;
			float yOffset = 8 - halfLift;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 224 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 208 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 224 + xOffset, size, size);
			}
		}

	}

	private void enable2d (GL10 gl) {

		// Use the full screen as viewport.
		gl.glViewport (0, 0, (int) screenWidth, (int) screenHeight);

		// Set orthographic projection.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		// Bottom 480 and top 0 make y grow downward. The 320 x 480 space stretches over the whole
		// viewport.
		gl.glOrthof (0, 320, 480, 0, -1, 1);

		// Load default model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		// Both pushes must be matched by disable2d, or the matrix stacks grow every frame.
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
	}

	private void disable2d (GL10 gl) {

		// Restore projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPopMatrix ();

		// Restore model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPopMatrix ();

	}

	private void enablePerspective (GL10 gl) {

		// Use the upper part of the screen as viewport.
		gl.glViewport (0, (int) (screenHeight * 0.26667f), (int) screenWidth, (int) (screenHeight * 0.73334f));

		// Set perspective projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		// 0.90909094 is 320 / 352, the aspect ratio of the viewport's 2D area.
		GLU.gluPerspective (gl, 75.0f, 0.90909094f, 0.1f, 45.0f);

		// Load default model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
	}

	private void disablePerspective (GL10 gl) {

		// Restore projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPopMatrix ();

		// Restore model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPopMatrix ();

	}

	private void enable2dTexture (GL10 gl) {

		gl.glEnable (GL10.GL_TEXTURE_2D);
	}

	private void disable2dTexture (GL10 gl) {

		gl.glDisable (GL10.GL_TEXTURE_2D);
	}

	private void enableAlphaKey (GL10 gl) {

		gl.glEnable (GL10.GL_ALPHA_TEST);
		// Discards nearly transparent texels (alpha ≤ 0.1), so sprite backgrounds draw nothing.
		gl.glAlphaFunc (GL10.GL_GREATER, 0.1f);
	}

	private void disableAlphaKey (GL10 gl) {

		gl.glDisable (GL10.GL_ALPHA_TEST);
		// GL_ALWAYS restores the default pass-everything test.
		gl.glAlphaFunc (GL10.GL_ALWAYS, 0.0f);
	}

	private void enableAlphaBlend (GL10 gl) {

		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	private void disableAlphaBlend (GL10 gl) {

		gl.glDisable (GL10.GL_BLEND);
		// GL_ONE, GL_ZERO is the default blend, which writes the source unchanged.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ZERO);
	}

	private void drawText (GL10 gl, String text, float x, float y, float scale) {

		// Default text colour is white.
		drawText (gl, text, x, y, scale, 1, 1, 1);
	}

    /**
     * Draws through fixed-function GL10 client arrays. The quad and line helpers all refill the same
     * three blit buffers, so their calls must not interleave.
     */  

        //Font methods================================================================
    	private void drawText(GL10 gl, String str, float x, float y, float charWidth, float r, float g, float b) {
		// The font atlas is a grid of cells 0.09375 wide and 0.1875 tall in texture space. Letters
		// fill rows 0 to 2 at nine per row, digits fill row 3, and punctuation fills row 4. For
		// example, 'K' maps to s = 1 * 0.09375 = 0.09375 and t = 0.1875.
		float dx = 0.09375f;
		float dy = 0.1875f;

		// s and t carry over between iterations, so a character that matches no branch reuses the
		// previous character's cell. Before any match, that cell is the one at 0,0.
		float s = 0.0f;
		float t = 0.0f;
                // Glyphs are drawn twice as tall as they are wide, and x advances by one charWidth
                // per character. An empty string draws nothing.
                float charHeight = 2*charWidth;
		
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// GET S AND T FOR THE CHARACTER
			if (c >= 'A' && c <= 'I') {
				s = ((float)(c-'A'))*dx;
				t = 0.0f;
			} else if (c >= 'a' && c <= 'i') {
				s = ((float)(c-'a'))*dx;
				t = 0.0f;
			} else if (c >= 'J' && c <= 'R') {
				s = ((float)(c-'J'))*dx;
				t = dy;
			} else if (c >= 'j' && c <= 'r') {
				s = ((float)(c-'j'))*dx;
				t = dy;
			} else if (c >= 'S' && c <= 'Z') {
				s = ((float)(c-'S'))*dx;
				t = 2.0f * dy;
			} else if (c >= 's' && c <= 'z') {
				s = ((float)(c-'s'))*dx;
				t = 2.0f * dy;
			} else if (c >= '0' && c <= '9') {
				s = ((float)(c-'0'))*dx;
				t = 3.0f * dy;
			} else if (c == ' ') {
				// Space uses the tenth cell of row 2, which is free because S to Z fill only eight
				// cells.
				s = 9.0f * dx;
				t = 2.0f * dy;
			} else if (c == '.') {
				s = 0.0f;
				t = 4.0f * dy;
			} else if (c == ',') {
				s = 1.0f * dx;
				t = 4.0f * dy;
			} else if (c == '!') {
				s = 2.0f * dx;
				t = 4.0f * dy;
			} else if (c == '?') {
				s = 3.0f * dx;
				t = 4.0f * dy;
			} else if (c == '-') {
				s = 4.0f * dx;
				t = 4.0f * dy;
			} else if (c == '+') {
				s = 5.0f * dx;
				t = 4.0f * dy;
			} else if (c == '(') {
				s = 6.0f * dx;
				t = 4.0f * dy;
			} else if (c == ')') {
				s = 7.0f * dx;
				t = 4.0f * dy;
			} else if (c == '$') {
				s = 8.0f * dx;
				t = 4.0f * dy;
			} else if (c == '/') {
				s = 9.0f * dx;
				t = 4.0f * dy;
			}			

			// The corner order must match the vertex order in blit: (x,y), (x,y+h), (x+w,y+h),
			// (x+w,y). fontCoords must hold at least eight floats.
			fontCoords[0] = s;
			fontCoords[1] = t;

			fontCoords[2] = s;
			fontCoords[3] = t + dy;

			fontCoords[4] = s + dx;
			fontCoords[5] = t + dy;

			fontCoords[6] = s + dx;
			fontCoords[7] = t;

			// DRAW THE CHARACTER
			blit(gl, IMAGE_FONT, x, y, charWidth, charHeight, fontCoords, r, g, b);//2D color font
			x += charWidth;
		}

	}

        //------------------------------------------------------------------------------
	// DRAWING METHODS: DRAWTRIANGLE, DRAWRECTANGLE, BLIT>>>>>>>>>>>

        private void drawTriangle(GL10 gl, float x0, float y0, float x1, float y1, float x2, float y2, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// These local buffers are separate from the shared blit fields, so drawing a triangle
		// leaves the shared buffers untouched. The sizes are 3 vertices * 3 floats * 4 bytes = 36,
		// and 3 shorts * 2 bytes = 6.
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer triangleVertexBuffer = vbb.asFloatBuffer();
		
		ByteBuffer ibb = ByteBuffer.allocateDirect(6);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer triangleIndexBuffer = ibb.asShortBuffer();
		
		short indices[] = { 0, 1, 2 };
		float coordinates[] = { x0, y0, 0.0f, x1, y1, 0.0f, x2, y2, 0.0f };
		triangleVertexBuffer.put(coordinates);
		
		triangleIndexBuffer.put(indices);

		triangleVertexBuffer.position(0);
		triangleIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangleVertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, triangleIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
        
        private void drawLine(GL10 gl, float x0, float y0, float x1, float y1, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		short indices[] = { 0, 1 };
		float coordinates[] = { x0, y0, 0.0f, x1, y1, 0.0f };

		// Positions are reset before put so writing starts at element 0. They are reset again
		// afterwards because GL reads a direct buffer from its current position. The shared
		// buffers must hold at least 12 floats, 8 texture floats and 4 indices.
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		blitVertexBuffer.put(coordinates);
		blitIndexBuffer.put(indices);
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private void drawRectangle(GL10 gl, float x0, float y0, float width, float height, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {   x0, y0, 0.0f, 
								x0, y0+height, 0.0f, 
								x0+width, y0+height, 0.0f, 
								x0+width, y0, 0.0f     };

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		blitVertexBuffer.put(coordinates);
		blitIndexBuffer.put(indices);
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

        private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x, 		dest_y, 		0.0f, 
								dest_x, 		dest_y+height, 	0.0f, 
								dest_x+width, 	dest_y+height, 	0.0f, 
								dest_x+width, 	dest_y, 		0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		// Each texture corner matches its vertex, so the whole texture stretches over the
		// rectangle without mirroring.
		blitTextureBuffer.put(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,	1.0f, 0.0f });   
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	
        private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float r, float g, float b) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x,           dest_y,         0.0f, 
				                        dest_x,           dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y,         0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(new float[] {   0.0f, 0.0f, 0.0f, 1.0f, 1.0f,	1.0f, 1.0f, 0.0f    });
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Untinted form of the texCoords blit. texCoords needs one s,t pair per corner, eight floats
	 * in vertex order.
	 */
	private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float[] texCoords) {
		blit(gl, texture_r, dest_x, dest_y, width, height, texCoords, 1.0f, 1.0f, 1.0f);
	}

	private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float[] texCoords, float r, float g, float b) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x,           dest_y,         0.0f, 
				                        dest_x,           dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y,         0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(texCoords);
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	void blitRotate(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float angle_r) {
		// The quad is built around the origin and then translated to the rectangle's centre, so it
		// rotates about its own centre. For example, dest 10,10 with size 4x2 gives centre 12,11
		// and corners at ±2, ±1.
		float x      = width / 2.0f;
		float y      = height / 2.0f;

		// The push/pop pair restores the modelview matrix, so later draws do not inherit the
		// rotation.
		gl.glPushMatrix();
		gl.glTranslatef(dest_x + x, dest_y + y, 0);
		gl.glRotatef(angle_r, 0, 0, 1.0f);

		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES

		float coordinates[] = {   -x,  	-y, 		0.0f, 
				                        -x, 	 y, 		0.0f, 
				                        x, 	 	 y, 		0.0f, 
				                        x,		-y, 		0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,	1.0f, 0.0f });   
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}
        
        // Billboard rendering===========================================================
       private void renderQuad(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, 
			    float width, float height, float angle_r, 
			    float x_r, float y_r, float z_r, 
				float r, float g, float b) {
		
		gl.glPushMatrix();
		gl.glTranslatef(dest_x, dest_y, dest_z);
		gl.glRotatef(angle_r, x_r, y_r, z_r);
		
		float x      = width * 0.5f;
		float y      = height * 0.5f;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {  -x,  -y, 0.0f, 
				                       -x,   y, 0.0f, 
				                        x,   y, 0.0f, 
				                        x,  -y, 0.0f    };

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		
		blitVertexBuffer.put(coordinates);
		// Here t is 1 at -y and 0 at +y, and s runs from 1 at -x to 0 at +x.
		blitTextureBuffer.put(new float[] {  1.0f, 1.0f ,
								   		           1.0f, 0.0f,
								   		           0.0f, 0.0f, 
								   		           0.0f, 1.0f 	});
		blitIndexBuffer.put(indices);

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}
	

	private void renderQuadFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, 
                        float width, float height, float angle_r,
						float x_r, float y_r, float z_r,
						float r, float g, float b) {
		
		gl.glPushMatrix();
		gl.glTranslatef(dest_x, dest_y, dest_z);
		gl.glRotatef(angle_r, x_r, y_r, z_r);
		
		float x      = width * 0.5f;
		float y      = height * 0.5f;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {  -x,  -y, 0.0f, 
				                       -x,   y, 0.0f, 
				                        x,   y, 0.0f, 
				                        x,  -y, 0.0f    };

		
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		
		blitVertexBuffer.put(coordinates);
		// This is the same as renderQuad except that s is reversed: 0 at -x and 1 at +x. The
		// texture appears mirrored left to right.
		blitTextureBuffer.put(new float[] {  0.0f, 1.0f ,
								   		           0.0f, 0.0f,
								   		           1.0f, 0.0f, 
								   		           1.0f, 1.0f 	});
		blitIndexBuffer.put(indices);

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}

        
        private void renderBillboard(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height) {
		// Rotates about the Y axis by 180 + yrot - dyrot, so every billboard drawn with the same
		// yrot and dyrot shares one facing.
		renderQuad(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, 1.0f, 1.0f, 1.0f);
	}
        
	private void renderBillboard(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height, float r, float g, float b) {
		renderQuad(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, r, g, b);
	}

	private void renderBillboardFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height) {
		renderQuadFlipped(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, 1.0f, 1.0f, 1.0f);
	}

	private void renderBillboardFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height, float r, float g, float b) {
		renderQuadFlipped(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, r, g, b);
	}
        
        //Dungeon rendering============================================================
         private void renderItem(GL10 gl, Item item) {	
		if(item.isChest()) {
			// A chest whose level is above currentDungeonLevel uses the gold image. All others,
			// including equal levels, use silver.
			if(item.getLevel() > currentDungeonLevel) {
				// A 2-unit-tall quad centred 1.0 above the floor height has its bottom on the
				// floor. Map Y becomes GL Z.
				renderBillboard(gl, IMAGE_PROP_CHEST_GOLD, item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);
			} else {
				renderBillboard(gl, IMAGE_PROP_CHEST_SILVER, item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);
			}
		} else {
			renderBillboard(gl, item.getImage(), item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);		
		}	
	}

	private void renderProp(GL10 gl, Prop prop) {	
		renderBillboard(gl, prop.getImage(), prop.getMapX(), 1.0F + dungeonMap.getFloorHeight(prop.getMapX(), prop.getMapY()), prop.getMapY(), 2.0f, 2.0f);	
	}

	private void renderColumn(GL10 gl, Prop prop) {	
		// A column is 5 units tall, so its centre sits 2.5 above the floor height to keep its base
		// on the floor.
		renderBillboard(gl, prop.getImage(), prop.getMapX(), 2.5F + dungeonMap.getFloorHeight(prop.getMapX(), prop.getMapY()), prop.getMapY(), 2.0f, 5.0f);	
	}		

	// METHOD FOR RENDERING A DOOR
	private void renderDoor(GL10 gl, Door door) {
		// Face culling is switched off so the door is visible from both sides. It is always
		// re-enabled afterwards, whatever state it had on entry.
		gl.glDisable(GL10.GL_CULL_FACE);
		if(door.getOrientation() == Door.DOOR_ORIENTATION_NS) {
			// Orientation 0 passes an angle of 0, so no rotation applies. Any other orientation
			// turns the 7-unit-wide door 90 degrees about Y.
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2() + door.getCurrentHeight(), door.getMapY(), 7.0f, door.getHeight(), 0, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
		} else {	
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2() + door.getCurrentHeight(), door.getMapY(), 7.0f, door.getHeight(), 90.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glEnable(GL10.GL_CULL_FACE);
	}
	
	// MAIN METHOD TO RENDER A DUNGEON MAP
	private void renderDungeon(GL10 gl) {
		int texture;
		int indexCount;
		
		// Makes one draw call per texture id in mapImages. That id is also the key for the map's
		// vertex, texture and index buffers. An empty list draws nothing.
		Iterator<Integer> itr = mapImages.iterator();
		
		while(itr.hasNext()) {
			texture = itr.next();
			indexCount = dungeonMap.getNumberIndices(texture);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			FloatBuffer vertexBuffer = dungeonMap.getVertexBuffer(texture);
			FloatBuffer textureBuffer = dungeonMap.getTextureBuffer(texture);
			ShortBuffer indexBuffer = dungeonMap.getIndexBuffer(texture);
			
			// The map buffers are rewound every frame because GL reads them from their current
			// position.
			vertexBuffer.position(0);
			textureBuffer.position(0);
			indexBuffer.position(0);
			
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			// getNumberIndices must give the count of index entries for this texture, which is
			// three per triangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}	
	}

    /**
    * This class implements our custom renderer.
    */
	
	private void renderPlayerHealthMana(GL10 gl,Player player)
	{
		float hp_per = (float)player.getCurrentHitpoints()/(float)player.getHitpoints();
		float mp_per = (float)player.getCurrentMana()/(float)player.getMana();
		// Bars are 111 units tall and shrink from the 360 end: at half hitpoints, height and
		// offset are both 55.5, so the far edge stays at 471.
		float hp_height = 111f*hp_per;
		float hp_pos = 111f - hp_height;
		float mp_height = 111f * mp_per;
		float mp_pos = 111f - mp_height;
		
		drawRectangle(gl,
				74.0f,360.0f+hp_pos,
				12.0f,hp_height,
				1.0f,0.0f,0.0f);
			drawRectangle(gl,
				105.0f,360.0f+mp_pos,
				12.0f,mp_height,
				0.0f,0.0f,1.0f);
	}
	
	private void renderExperience(GL10 gl, Player player)
	{
		int minreq = 0;
		// The previous level threshold is taken as half the next one. Next 1000 and XP 750 give
		// (250/500)*320 = 160 units of bar.
		if(player.getLeveled() > 1)
			minreq += (player.getNextLevel()/2);
		
		int xp = player.getExperience() - minreq;
		int nxt = player.getNextLevel() - minreq;
		
		float width = ((float)xp/(float)nxt)*320;
		
		drawRectangle(gl, 0,348,width,4,0.8f,0.8f,.0f);
	}
	
	private void renderItemInfo(GL10 gl, Item item, float y)
	{
		renderItemInfo(gl,item,y,false,false);
	}
	
	private void renderItemInfo(GL10 gl, Item item, float y, boolean merch,boolean sell)
	{
		if(item == null)
		{
			// A null item forces the game back to exploring instead of drawing an empty info
			// panel.
			currentGameState = GAME_STATE_EXPLORE;
		}
		else
		{
			float ystart = y;
			String tempStr = "";
			//Labelled items are drawn in green
			if(item.getItemLabel() != Item.LABEL_NONE)
			{
				drawText(gl,item.getName(),70,y,7.0f,.1f,1.0f,.1f);
			}
			else
			{
				drawText(gl,item.getName(),70,y,7.0f);
			}
			// Each info line advances 14 units.
			y+=14;
			if((item.getStartDamage()>0) && (item.getEndDamage()>0))
			{
				//Potions show what they restore instead of damage
				tempStr = "Damage " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				if(item.getItemType() == Item.ITEM_POTION_RED)
					tempStr = "Restore Hitpoints " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				if(item.getItemType() == Item.ITEM_POTION_BLUE)
					tempStr = "Restore Mana " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getArmor()>0)
			{
				tempStr = "Armor " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getArmor());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getHitpoints()>0)
			{
				tempStr = "Hitpoints " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getHitpoints());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getMana()>0)
			{
				tempStr = "Mana " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getMana());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getStrength()>0)
			{
				tempStr = "Strength " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getStrength());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getEndurance()>0)
			{
				tempStr = "Endurance " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getEndurance());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getAgility()>0)
			{
				tempStr = "Agility " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getAgility());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getMagic()>0)
			{
				tempStr = "Magic " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getMagic());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			// Potion and ring icons are drawn 16 units higher than other items.
			if(item.isPotion() || item.isRing())
				blit(gl,getItemTexture(item.getItemType()),2,ystart-16,64,64);
			else
				blit(gl,getItemTexture(item.getItemType()),2,ystart,64,64);
			// Merchant stock shows the buy price; items being sold show the sell price.
			if(merch)
			{
				drawText(gl,"$" + Integer.toString(item.getBuyPrice()),2,ystart+64,7.0f);
				
			}
			else if(sell)
			{
				drawText(gl,"$" + Integer.toString(item.getSellPrice()),2,ystart+64,7.0f);
			}
		}
	}
	
	/**
	 * Called when the surface is created or recreated.
	 * Called when the rendering thread starts and whenever the EGL context is lost.
	 * The EGL context will typically be lost when the Android device awakes after
	 * going to sleep. When the system makes a call to this method, all OpenGL ES
	 * textures that were previously set up need to be recreated. 
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {			
		
		// Assign our gl context
		this.gl0 = gl;
		
		// Create our titlescreen textures
		this.loadTitleTextures(gl);
		
		// set clear color
		gl.glClearColor(0.0f, 0.0f, 0.0f, .5f);
		// Enables smooth shading of color
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Sets up clearing of depth buffer
		gl.glClearDepthf(1.0f);
		// Enables depth testing
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// Testing type
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Best perspective correction
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		// We enable cull facing
		gl.glEnable(GL10.GL_CULL_FACE);
		// We cull back-facing primitives
		gl.glCullFace(GL10.GL_BACK);
        
		
		/* =========================== */
		/* Lines related to fog setup: */
		/* =========================== */
		
		/*
		 * Here we create a new direct (= native byte order) fog color byte
		 * buffer. Then we set the color we made at the beginning as the the fog
		 * color. Finally, we rewind the position of the buffer to position 0 and
		 * pass it to the "pointer".
		 */
		ByteBuffer byteBuffer = ByteBuffer
				.allocateDirect(this.fogColor.length * 4);
		// Byte order must be set before asFloatBuffer, because the float view takes the order at
		// creation time.
		byteBuffer.order(ByteOrder.nativeOrder());

		this.fogColorBuffer = byteBuffer.asFloatBuffer();
		this.fogColorBuffer.put(this.fogColor);
		// Rewind so GL reads the color from the first element.
		this.fogColorBuffer.position(0);
		
		// Fog mode
        gl.glFogf(GL10.GL_FOG_MODE, this.fogMode[this.fogFilter]);
		//Fog Color
        gl.glFogfv(GL10.GL_FOG_COLOR, this.fogColorBuffer);
        //Fog Density
        gl.glFogf(GL10.GL_FOG_DENSITY, 0.11f);
        //Fog Hint
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
        //Fog Start Depth
        gl.glFogf(GL10.GL_FOG_START, 1.0f);
        //Fog End Depth
        gl.glFogf(GL10.GL_FOG_END, 40.0f);
        //Enables GL_FOG
        gl.glEnable(GL10.GL_FOG);
	}

	/**
	 * Called when the surface changed size.
	 * Called after the surface is created and whenever the OpenGL ES surface size changes.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Sets the current view port to the new size.
		gl.glViewport(0, 0, width, height);
	}

	public void setClearColor(float r, float g, float b)
	{
		this.red = r;
		this.green = g;
		this.blue = b;
	}
	
	public boolean isPlayerMoving()
	{
		// The 0.4 threshold matches the per-tick movement step, so a leftover below one step does
		// not count as moving.
		if(dxpos > 0.4f)
			return true;
		else if(dxpos < -0.4f)
			return true;
		else if(dzpos > 0.4f)
			return true;
		else if(dzpos < -0.4f)
			return true;
		return false;
	}
	
	/**
	 * Advances the game state by one tick: animations, creature deaths,
	 * active skills and turns.
	 */
	public void incrementGameTime(long currTime)
	{
		// Lockout our processing
		synchronized(this)
		{
			//See if player is dead and change accordingly
			if(player.isDead() && currentGameState != GAME_STATE_DEAD)
			{
				// The state before death is kept in continueGameState; the death time uses
				// previousTime, not currTime.
				continueGameState = currentGameState;
				currentGameState = GAME_STATE_DEAD;
				deadStartTime = previousTime;
			}
			//Animate player's death
			if(currentGameState == GAME_STATE_DEAD)
			{
				// The death view rises 0.2 per tick to 2.0, about 10 ticks.
				if(ypos < 2.0f)
				{
					ypos += 0.2f;
				}
				else
				{
					ypos = 2.0f;
				}
			}
			else
			{
				// Otherwise height eases back to 0 in 0.2 steps and snaps inside the ±0.2 band so
				// it cannot oscillate.
				if(ypos > 0.2f)
				{
					ypos -= 0.2f;
				}
				else if(ypos < -0.2f)
				{
					ypos += 0.2f;
				}
				else
				{
					ypos = 0.0f;
				}
			}
			
			//Check to see if archelaus is dead and on tile then switch to ending state
			if(isArchelausDead && currentDungeonLevel == 14 && player.getY() == 8 && player.getX() >= 14 && player.getX() <= 15)
			{
				// The game is saved before entering the ending state.
				saveGame();
				endingStartTime = previousTime;
				isRenderingEnding = false;
				currentGameState = GAME_STATE_ENDING;
			}
			
			//Static move speed
			if(dxpos > 0.4f)
				dxpos -= 0.4f;
			else if(dxpos < -0.4f)
				dxpos += 0.4f;
			else
				dxpos = 0;
			
			//Static move speed
			if(dzpos > 0.4f)
				dzpos -= 0.4f;
			else if(dzpos < -0.4f)
				dzpos += 0.4f;
			else
				dzpos = 0;
			
			//Player turn speed
			if(dyrot > 4)
				dyrot -=4;
			else if(dyrot < -4)
				dyrot += 4;
			else
				dyrot = 0;
			
			//Pulse target effect
			this.targetScale+=this.targetScaleChange;
			// The target marker pulses between about 3.0 and 4.0 at 0.05 per tick, about 20 ticks
			// each way.
			if(this.targetScale>4.0f)
				this.targetScaleChange=-0.05f;
			if(this.targetScale<3.0f)
				this.targetScaleChange=0.05f;
			
			//Animate open and close of items list screen
			this.inventoryOffset += this.inventoryOffsetVelocity;
			// Panel offsets stay within [-2240, 0]. Velocity decays by 0.8 per tick, e.g. 100 to
			// 80 to 64, and snaps to 0 inside ±0.1.
			if(this.inventoryOffset>0)
				this.inventoryOffset = 0;
			else if(this.inventoryOffset<-2240)
				this.inventoryOffset = -2240;
			this.inventoryOffsetVelocity *= 0.8f;
			if(this.inventoryOffsetVelocity<=0.1f && this.inventoryOffsetVelocity>=-0.1f)
				this.inventoryOffsetVelocity=0.0f;
			
			//Animate open and close of shop screen
			this.shopOffset += this.shopOffsetVelocity;
			if(this.shopOffset>0)
				this.shopOffset = 0;
			else if(this.shopOffset<-2240)
				this.shopOffset = -2240;
			this.shopOffsetVelocity *= 0.8f;
			if(this.shopOffsetVelocity<=0.1f && this.shopOffsetVelocity>=-0.1f)
				this.shopOffsetVelocity=0.0f;
			
			//Animate all the creatures in the game
    		for (Creature creature : creatures)
    		{
    			creature.updateOffset(0.15f);
    		}
    		for (Merchant merchant : merchants)
    		{
    			merchant.updateOffset(0.15f);
    		}
    		
    		for (Door door : doors)
    		{
    			door.update();
    		}
			
			//Update creatures death states (animate death): 2 = dying, 3 = dead
    		for (Creature creature : creatures)
    		{
    			creature.updateStatus(previousTime);
    			if(creature.isDead())
    			{
    				// A dying creature becomes fully dead 1000 ms after its death time, and is
    				// deselected then so no dead target stays selected.
    				if(creature.getState() == Creature.STATE_DYING && (currTime-creature.getDeathTime() > 1000))
    				{
    					creature.setState(Creature.STATE_DEAD);
    					if(creature.isSelected())
    					{
    						creature.setIsSelected(false);
    						selectedCreature = null;
    					}
    				}
    				else if(creature.getState() != Creature.STATE_DYING && creature.getState() != Creature.STATE_DEAD)
    				{
    					creature.setState(Creature.STATE_DYING);
    					creature.setDeathTime(currTime);
    					//Give player experience
    					int leveldiff = (creature.getLevel() - player.getLeveled());
    					int experienceGain = creature.getHitpoints();
    					if(leveldiff > 1)
    					{
    						experienceGain = experienceGain / 2;
    					}
    					else if(leveldiff > -1)
    					{
    						experienceGain = experienceGain / 4;
    					}
    					else if(leveldiff > -2)
    					{
    						experienceGain = experienceGain / 8;
    					}
    					else if(leveldiff > -3)
    					{
    						experienceGain = experienceGain / 16;
    					}
    					else if(leveldiff > -4)
    					{
    						experienceGain = experienceGain / 32;
    					}
    					else
    					{
    						experienceGain = 0;
    					}
    					player.addExperience(experienceGain);
    					if(player.hasLeveled())
    					{
    						//Level up sound
    						this.sounds.play(DungeonSounds.SOUND_LEVEL, 100.0f);
    						player.setHasLeveled(false);
    					}
    					//Give player gold
    					player.addGold(creature.getLevel()+rand.nextInt(creature.getLevel()*2));
    					
    					//Randomize if an item drops
    					float dropRoll = rand.nextFloat();
    					int dropCount = 0;
    					if(dropRoll < 0.05f)
    						dropCount = 2;
    					else if(dropRoll < 0.35f)
    						dropCount = 1;
    					//See if we drop an item 
    					for(int a=0;a < dropCount;a++)
    					{
    						Item tempItem;
    						if(creature.isBoss())
    						{
    							tempItem = Item.createRandomBossItem(creature.getLevel());
    						}
    						else
    						{
    							tempItem = Item.createRandomItem((creature.getLevel()));
    						}
    						tempItem.setPosition(creature.getX(), creature.getY());
    						// Drops scatter up to 0.875 either way around the creature's tile
    						// center so they do not stack exactly.
    						tempItem.setMapPosition(this.dungeonMap.getMapX(tempItem.getX()) + (rand.nextFloat()*1.75f)-0.875f, this.dungeonMap.getMapY(tempItem.getY())+(rand.nextFloat()*1.75f)-0.875f);
    						tempItem.setImage(getItemTexture(tempItem.getItemType()));
    						items.add(tempItem);
    					}
    					
    					if(creature.isBoss())
    					{
    						if("Grimloc Blackfist".equals(creature.getName()))
    						{
    							isGrimlocDead = true;
    						}
    						if("The Gatekeeper".equals(creature.getName()))
    						{
    							isGatekeeperDead = true;
    						}
    						if("The Heretic".equals(creature.getName()))
    						{
    							isHereticDead = true;
    						}
    						if("Lord Marius Gaen".equals(creature.getName()))
    						{
    							isMariusGaenDead = true;
    						}
    						if("Lady Evangelin".equals(creature.getName()))
    						{
    							isEvangelinDead = true;
    						}
    						if("Archelaus".equals(creature.getName()))
    						{
    							isArchelausDead = true;
    						}
    					}
    				}
    			}
    		}
    		
    		//Update various particles
			this.particleHit.Update(1);
			this.particleAttacked.Update(1);
			this.spellEffect.Update(1);
			this.spellEffectSelf.Update(1);
    		
			//Update messages (scroll)
			messages.expireMessages(previousTime);
			
			// While dead, talking, paused or levelling up, afflictions, skills and regeneration
			// are frozen.
			if(currentGameState != GAME_STATE_ENDING && (currentGameState == GAME_STATE_DEAD || currentGameState == GAME_STATE_TALK 
					|| currentGameState == GAME_STATE_PAUSED || currentGameState == GAME_STATE_LEVELUP))
			{
				//Do not update anything below if the player is in certain states
			}
			else
			{
				//Remove afflictions 
				player.expireAfflictions(previousTime);
	    		
				//Skill 8 drains the player's hitpoints while active
				if(player.getSkillLevel(Player.SKILL_BERSERK) > 0 && player.isSkillActive(Player.SKILL_BERSERK))
				{
					if(player.isSkillFired(Player.SKILL_BERSERK, previousTime))
					{
						// Drains 5% of max hitpoints, rounded: 130 max gives (650+50)/100 = 7.
						player.damage(((player.getHitpoints()*5)+50)/100);
					}
					// The skill switches off once current hitpoints are at or below one drain
					// step.
					if(player.getCurrentHitpoints() <= ((player.getHitpoints()*5)+50)/100)
					{
						player.setSkillIsActive(Player.SKILL_BERSERK, false);
					}
				}
				
				//Skill 22 explodes around the player, costing mana
				if(player.getSkillLevel(Player.SKILL_CIRCLE_OF_FLAME) > 0 && player.isSkillActive(Player.SKILL_CIRCLE_OF_FLAME))
				{
					if(player.getCurrentMana() < player.getLevel())
					{
						player.setSkillIsActive(Player.SKILL_CIRCLE_OF_FLAME, false);
					}
					if(player.isSkillFired(Player.SKILL_CIRCLE_OF_FLAME, previousTime))
					{
						int skilllevel = player.getSkillLevel(Player.SKILL_CIRCLE_OF_FLAME);
			    		// Rounded percent: magic 20 at skill level 3 gives (900+50)/100 = 9. Each
			    		// firing costs mana equal to the player's level.
			    		int dmg = ((player.getMagic()*15*skilllevel)+50)/100;
			    		player.expendMana(player.getLevel());
			    		
			    		int x = player.getX();
			    		int y = player.getY();
			    		
			    		// Hits the 3x3 block of tiles centered on the player, the player's own
			    		// tile included.
			    		damageCreaturesAt(dmg,x-1,y-1);
			    		damageCreaturesAt(dmg,x,y-1);
			    		damageCreaturesAt(dmg,x+1,y-1);
			    		damageCreaturesAt(dmg,x-1,y);
			    		damageCreaturesAt(dmg,x,y);
			    		damageCreaturesAt(dmg,x+1,y);
			    		damageCreaturesAt(dmg,x-1,y+1);
			    		damageCreaturesAt(dmg,x,y+1);
			    		damageCreaturesAt(dmg,x+1,y+1);
			    		
			    		this.spellEffect.setColor(1.0f, 0.7f, 0.3f);
			    		// The effect is placed at the position minus pending movement, so it
			    		// appears where the player stands now.
			    		this.spellEffect.StartExplode(this.xpos-this.dxpos, 2.0f+this.dungeonMap.getFloorHeight(this.xpos-this.dxpos, this.zpos-this.dzpos), this.zpos-this.dzpos);
			    		
			    		this.sounds.play(DungeonSounds.SOUND_FIRE, 0.8f);
					}
				}
				
				//Skill 25: blizzard around the player, damaging and slowing creatures
				if(player.getSkillLevel(Player.SKILL_BLIZZARD) > 0 && player.isSkillActive(Player.SKILL_BLIZZARD))
				{
					if(player.getCurrentMana() < player.getLevel())
					{
						player.setSkillIsActive(Player.SKILL_BLIZZARD, false);
					}
					// The blizzard visual restarts whenever its previous run has ended, for as
					// long as the skill is active.
					if(!spellEffectSelf.isActive())
					{
						this.spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
						this.spellEffectSelf.StartBlizzard();
						this.sounds.play(DungeonSounds.SOUND_BLIZZARD, 0.8f);
					}
					if(player.isSkillFired(Player.SKILL_BLIZZARD, previousTime))
					{
						int skilllevel = player.getSkillLevel(Player.SKILL_BLIZZARD);
			    		// Magic 20 at skill level 3 gives (600+50)/100 = 6 damage and a slow of
			    		// 15.
			    		int dmg = ((player.getMagic()*10*skilllevel)+50)/100;
			    		int slow = (5*skilllevel);
			    		player.expendMana(player.getLevel());
			    		
			    		int x = player.getX();
			    		int y = player.getY();
			    		
			    		damageCreaturesAt(dmg,x-1,y-1);
			    		slowCreaturesAt(slow,x-1,y-1);
			    		damageCreaturesAt(dmg,x,y-1);
			    		slowCreaturesAt(slow,x,y-1);
			    		damageCreaturesAt(dmg,x+1,y-1);
			    		slowCreaturesAt(slow,x+1,y-1);
			    		
			    		damageCreaturesAt(dmg,x-1,y);
			    		slowCreaturesAt(slow,x-1,y);
			    		damageCreaturesAt(dmg,x,y);
			    		slowCreaturesAt(slow,x,y);
			    		damageCreaturesAt(dmg,x+1,y);
			    		slowCreaturesAt(slow,x+1,y);
			    		
			    		damageCreaturesAt(dmg,x-1,y+1);
			    		slowCreaturesAt(slow,x-1,y+1);
			    		damageCreaturesAt(dmg,x,y+1);
			    		slowCreaturesAt(slow,x,y+1);
			    		damageCreaturesAt(dmg,x+1,y+1);
			    		slowCreaturesAt(slow,x+1,y+1);
					}
				}
				
				//Fire Healthregen (skill 14)
				int level = player.getSkillLevel(Player.SKILL_HEALTH_REGEN);
	    		if(level > 0 && player.isSkillFired(Player.SKILL_HEALTH_REGEN, previousTime))
	    		{
	    			// Max hitpoints times skill level feed the regen pool. The negative damage
	    			// heals by getHealthRegen.
	    			int amount = player.getHitpoints()*level;
	    			player.addHealthRegenPoints(amount);
	    			player.damage(-player.getHealthRegen());
	    		}
	    		
	    		//Fire Manaregen (skill 15)
	    		level = player.getSkillLevel(Player.SKILL_MANA_REGEN);
	    		if(level > 0 && player.isSkillFired(Player.SKILL_MANA_REGEN, previousTime))
	    		{
	    			int amount = player.getMana()*level;
	    			player.addManaRegenPoints(amount);
	    			// The negative expenditure restores mana by getManaRegen.
	    			player.expendMana(-player.getManaRegen());
	    		}
			}
			// steps is post-incremented, so with speed 0 a turn passes every 22 ticks; speed 50
			// adds 50/5 = 10, giving every 32 ticks. Merchants refresh on this cadence even while
			// turns are frozen.
			if(steps++ > 20 + (player.getSpeed()/5))
			{
				if(currentGameState != GAME_STATE_ENDING && (currentGameState == GAME_STATE_DEAD || currentGameState == GAME_STATE_TALK 
						|| currentGameState == GAME_STATE_PAUSED || currentGameState == GAME_STATE_LEVELUP))
				{
					//No turns pass in these states
				}
				else
				{
					advanceTurn(1);
				}
				steps = 0;
				
				//Update shop items
				updateMerchant();
			}
		}
	}
    
    /**
     * Starts the particle effect and color that belong to the given attack type.
     * @param attackType attack type
     */
    public void visualizeCreatureAttack(int attackType) {
        // Several ids share an effect and differ only in colour. Ids not listed here (for example
        // 20, 27, 32, or any above 67) start no effect and change nothing.
        if (attackType == CreatureAttack.ATTACK_HIT) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_BITE) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_PUNCH) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_UPPERCUT) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 2, 0);
        } else if (attackType == CreatureAttack.ATTACK_KICK) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_BASH) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.5f, .5f, .5f);
        } else if (attackType == CreatureAttack.ATTACK_SLASH) {    // Sword attack
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CHOP) {    // Sword attack
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .4f, .4f);
        } else if (attackType == CreatureAttack.ATTACK_SUFFOCATE) {
            particleAttacked.StartMagic();    // Magic attack yellow
            particleAttacked.setColor(1, 1, .7f);
        } else if (attackType == CreatureAttack.ATTACK_POISON) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.2f, 1f, .2f);
        } else if (attackType == CreatureAttack.ATTACK_EXPLODE) {    // Fire attack
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_FIREBALL) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_FREEZE) {
            particleAttacked.StartIce();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_LIGHTNING) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_MAGIC_BOLT) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.2f, .2f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_DRAIN_LIFE) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1.0f, .2f, .2f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_SPARK) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_FIREBOLT) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_CAST_LIFE_DRAIN) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1.0f, .2f, .2f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_MANA_DRAIN) {
            particleAttacked.StartMagic();    // Magic attack blue
            particleAttacked.setColor(.2f, .2f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_TOUCH_OF_DEATH) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1f, 1f, 1f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_SOUL_DRAIN) {    // Magic attack purple
            particleAttacked.StartMagic();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_ELEMENTAL_BLAST) {    // Fire attack
            particleAttacked.StartFire();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_FRIGHT) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_CAST_DARKNESS) {
            particleAttacked.StartShadow();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_WEB) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.9f, .9f, .9f);
        } else if (attackType == CreatureAttack.ATTACK_POISON_GAS) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.2f, 1f, .2f);
        } else if (attackType == CreatureAttack.ATTACK_SUFFOCATION_POLLEN) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.9f, .9f, .6f);
        } else if (attackType == CreatureAttack.ATTACK_PARALYZING_POLLEN) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.6f, .0f, .8f);
        } else if (attackType == CreatureAttack.ATTACK_DISEASE) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .5f, .0f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_DIRT) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.7f, .5f, .0f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_ROCK) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.6f, 0.6f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_WEAPON) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (attackType == CreatureAttack.ATTACK_BUM_RUSH) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.8f, 0.2f, 0.0f);
        } else if (attackType == CreatureAttack.ATTACK_STEAL) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1.0f, 1.0f, 0.6f);
        } else if (attackType == CreatureAttack.ATTACK_DISARM) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (attackType == CreatureAttack.ATTACK_TIME_BOMB) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_SUICIDE_BOMB) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (attackType == CreatureAttack.ATTACK_LEAP_SLASH) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.8f, 0.2f, 0.0f);
        } else if (attackType == CreatureAttack.ATTACK_MOLD_SPORES) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.1f, 0.1f, 0.1f);
        } else if (attackType == CreatureAttack.ATTACK_SKIN_ROT) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.5f, 0.2f, 0.1f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_ARM) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        } else if (attackType == CreatureAttack.ATTACK_EYE_GOUGE) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (attackType == CreatureAttack.ATTACK_SKULL_SMASH) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (attackType == CreatureAttack.ATTACK_CORPSE_THROW) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.7f, 0.0f);
        } else if (attackType == CreatureAttack.ATTACK_POWER_SLASH) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1.0f, 1.0f, 0.7f);
        } else if (attackType == CreatureAttack.ATTACK_THROWING_AXE) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(9, 0.9f, 0.9f);
        } else if (attackType == CreatureAttack.ATTACK_HEART_RIP) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 0.2f, 0.0f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_BONES) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_SKULL) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (attackType == CreatureAttack.ATTACK_THROW_SKELETON) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (attackType == CreatureAttack.ATTACK_CLAW) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1.0f, 0.4f, 0.4f);
        } else if (attackType == CreatureAttack.ATTACK_MAUL) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1.0f, 0.9f, 0.9f);
        } else if (attackType == CreatureAttack.ATTACK_RABID_ASSUALT) {
            particleAttacked.StartBite();
            particleAttacked.setColor(0.6f, 0.5f, 0.0f);
        } else if (attackType == CreatureAttack.ATTACK_VORACIOUS_BITE) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1f, 0.1f, 0.1f);
        } else if (attackType == CreatureAttack.ATTACK_POSSESS) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.5f, 0.5f, 1.0f);
        } else if (attackType == CreatureAttack.ATTACK_SOUL_RUPTURE) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1.0f, 1.0f, 0.5f);
        }
    }
    
    /**
     * Advances the game by one turn:
     * 1. the creature actions are processed
     * 2. if there are monsters coming and we are not next to player, go there.
     * 3. if there is a monster next to the player, go to attack position
     * @param turns how many turns we advance
     */
    
    public void advanceTurn(int turns) {
        
        // When advancing turns, do this FIRST!
        for (Creature creature : creatures) {
            // Runs before every other step, because canPerformAction in the later loops depends on
            // the action spent here.
            creature.expendAction();
        }
        
        // Since creatures can "intersect" with eachother when moving,
        // we pull them apart before pounding them with damage.
        
        for (Creature creature : creatures) {
            if (!creature.isDead()) {
                // Only approaching creatures (state 1) whose stored target is no longer the
                // player's square are handled here; the player has moved, so they stop and drop
                // back to state 0.
                if (creature.getState() == Creature.STATE_ATTACK) {    // Is creature really coming?
                    if (!(creature.getTargetX() == player.getX() && creature.getTargetY() == player.getY())) {
                        int x = creature.getX();
                        int y = creature.getY();
                        int count = Action.getNumberCreaturesAt(creatures, x, y);
                        // Two creatures on one square are set apart diagonally, one at (-1.3,
                        // -1.5) and one at (+1.5, +1.3) from the square centre, so their figures
                        // do not overlap. Three or more on a square are left where they are.
                        if (count == 2) {
                            Creature temp = Action.getCreatureAt(creatures, 0, x, y);
                            temp.moveTo(dungeonMap.getMapX(x) - 1.3f, dungeonMap.getMapY(y) - 1.5f);
                            temp.setState(Creature.STATE_MOVE);    // STRAIGHT!
                            temp = Action.getCreatureAt(creatures, 1, x, y);
                            temp.moveTo(dungeonMap.getMapX(x) + 1.5f, dungeonMap.getMapY(y) + 1.3f);
                            temp.setState(Creature.STATE_MOVE);    // STRAIGHT!
                        } else if (count == 1) {
                            creature.moveTo(dungeonMap.getMapX(x), dungeonMap.getMapY(y));
                            creature.setState(Creature.STATE_MOVE);
                            
                        }
                    }
                }
            }
        }
        
        /* Do those creature actions that
         * are now possible.
         */
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = creatures.get(i);
            
            if (!creature.isDead()) {
                if (creature.canPerformAction()) {
                    // So, he can make an attack right?
                    if (isCreatureVisible(creature)) { // Even enemy has to see you
                        
                        // Test line of sight
                        if (dungeonMap.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
                            if (isDoorLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
                                int attackType = Action.creatureAttack(creature, player, creatures, doors, messages, dungeonMap, previousTime);
                                // -1 means no attack took place; only a real attack shows an
                                // effect, plays a sound and spends the creature's action.
                                if (attackType != CreatureAttack.ATTACK_NONE) {
                                    visualizeCreatureAttack(attackType);
                                    playCreatureSound(creature);
                                    
                                    // Reset it creature can't act anymore
                                    creature.resetAction();
                                }
                                
                                // New creature created during attack?
                                if (Action.isCreatedCreature) {
                                    Action.createdCreature.setImage(getCreatureTexture(Action.createdCreature.getCreatureType()));
                                    creatures.add(Action.createdCreature);
                                    // Clear the shared flag straight after adding, or the same
                                    // created creature would be added again on the next pass.
                                    Action.isCreatedCreature = false;
                                }
                                
                                // Backoff or not?
                                if (player.getPushBack() != Direction.NONE) {
                                    Direction direction = player.getPushBack();
                                    float angle =  direction.getAngle();
                                    // 0.017453292 is pi/180, turning the angle from degrees into
                                    // radians. 7/3.0f is float division (about 2.333); 7/3 alone
                                    // would be the integer 2. Example: angle 90 gives dxpos about
                                    // 2.333 and dzpos about 0.
                                    dxpos = 7/3.0f * (float) Math.sin(DEG_TO_RAD * angle);
                                    dzpos = 7/3.0f * (float) Math.cos(DEG_TO_RAD * angle);
                                    
                                    // The push-back is read once and cleared, so it moves the
                                    // player only for this attack.
                                    player.setPushBack(Direction.NONE);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /*
         * Those creatures that are now coming continue moving
         * to the player.
         * Here: Execute all those moves that are now possible.
         */
        for (Creature creature : creatures) {
            
            if (creature.getState() == Creature.STATE_MOVE) {
                
                if (creature.canPerformAction()) { // Can perform an action
                    
                    // Let's see where we want to go
                    Direction direction = Action.getSensoryPlayerDirection(dungeonMap, creature, player);
                    
                    // Might not be possible
                    if (!dungeonMap.isWalkable(creature.getX(), creature.getY(), direction)) {
                        // If the preferred direction cannot be walked, an alternative towards the
                        // player is tried; NONE means no way was found and the creature stays put.
                        direction = Direction.getAlternativeDirectionBetweenPoints(direction, creature.getX(), creature.getY(), player.getX(), player.getY());
                    }
                    
                    if (direction != Direction.NONE) { // I can find some way
                        
                        int nx = creature.getX(direction);
                        int ny = creature.getY(direction);
                        
                        // Whether a door on the target square blocks the way
                        boolean isBlockedByDoor = false;
                        
                        // Only the first door found on the target square counts. State 0 lets the
                        // creature through; any other state blocks it this turn. A state 1 door is
                        // also opened now with a sound, but still blocks until a later turn.
                        for (Door door : doors) {
                            if (door.getX() == nx && door.getY() == ny) { // Door found
                                if (door.getState() != Door.DOOR_STATE_OPENED) { // But is it open too?
                                    
                                    if (door.getState() == Door.DOOR_STATE_CLOSED) { // Need to open that?
                                        
                                        sounds.play(DungeonSounds.SOUND_DOOR, player.getX(), player.getY(), door.getX(), door.getY());
                                        door.activate();
                                    }
                                    isBlockedByDoor = true;
                                }
                                break;
                            } 
                        }                       
                        
                        // Only if not blocked by door
                        if (!isBlockedByDoor) {
                            // Not blocked by door -> see if something is in the way - go on then
                            
                            if (!Action.isPlayerBlocking(creature, player, direction)) {
                                // Checked again because the direction may have been replaced by
                                // the alternative above.
                                if (dungeonMap.isWalkable(creature.getX(), creature.getY(), direction)) {
                                    // Merchant in the way?
                                    if (!Action.isMerchantAt(merchants, nx, ny)) {
                                        // Here would be free, check if there is someone else here...
                                        int count = Action.getNumberCreaturesAt(creatures, nx, ny);
                                        
                                        // A square holds at most two creatures. When one is
                                        // already there, both are moved to the two offset spots so
                                        // they do not overlap.
                                        if (count < 2) {
                                            if (count == 1) {
                                                Creature temp = Action.getCreatureAt(creatures, 0, nx, ny);
                                                temp.setState(Creature.STATE_MOVE); // STRAIGHT!
                                                temp.moveTo(dungeonMap.getMapX(nx) - 1.3f, dungeonMap.getMapY(ny) - 1.5f);
                                                
                                                creature.move(direction, 7);
                                                creature.moveTo(dungeonMap.getMapX(nx) + 1.5f, dungeonMap.getMapY(ny) + 1.3f);
                                                creature.resetAction();
                                                // Records the move time from the previous frame's
                                                // clock rather than reading the clock again.
                                                creature.setLastMove(previousTime);
                                            } else {
                                                creature.move(direction, 7);
                                                creature.moveTo(dungeonMap.getMapX(nx), dungeonMap.getMapY(ny));
                                                creature.resetAction();
                                                creature.setLastMove(previousTime);
                                            }
                                        } 
                                    } 
                                } 
                            } 
                        }
                    }
                }
            }
        }
        
        //=====================================
        // On to those creatures who attack NOW
        //=====================================
        for (Creature creature : creatures) {
            if (!creature.isDead()) {
                // Creatures already in state 1 have been placed at the player in an earlier turn
                // and are skipped.
                if (creature.getState() != Creature.STATE_ATTACK) {
                    if (Action.isNextToPlayer(dungeonMap, creature, player)) {
                        // He is next to player -> attack him
                        
                        // First calculate its new destination
                        // We have to move him to be next to player
                        Direction direction = Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());
                        float playerMapX = dungeonMap.getMapX(player.getX());
                        float playerMapY = dungeonMap.getMapY(player.getY());
                        // Only the four directions handled here change the destination. Any other
                        // direction leaves the creature's destination as it was, though it still
                        // switches to state 1.
                        switch (direction) {
                        case NORTH: {
                            // Puts the creature 4.5 units (3.5 + 1) from the centre of the
                            // player's square on one axis; the other axis keeps its current
                            // destination.
                            creature.moveTo(creature.getDestinationX(), playerMapY + 3.5f + 1);
                            break;
                        }
                        case EAST: {
                            creature.moveTo(playerMapX - 3.5f - 1, creature.getDestinationY());                           
                            break;
                        }
                        case SOUTH: {
                            creature.moveTo(creature.getDestinationX(), playerMapY - 3.5f - 1);
                            break;
                        }
                        case WEST: {
                            creature.moveTo(playerMapX + 3.5f + 1, creature.getDestinationY());
                            break;
                        }
                        default: {
                            break;
                        }
                        }
                        // Creature should behave as if coming now
                        creature.setState(Creature.STATE_ATTACK);    
                        // Remember, this was you who chased me
                        creature.setTarget(player.getX(), player.getY());
                        
                    }
                }
            }
        }
        // Last added creatures etc. are not allowed to do a thing
        for (Creature creature : creatures) {
            // Every creature, including any added during this turn, ends the turn unable to act,
            // so none of them acts twice or acts on the turn it appeared.
            creature.resetAction();
        }
    }
    
    /**
     * Updates merchants. A merchant next to the player moves towards him,
     * and goes back to the middle of his square once the player has left.
     */
    
    public void updateMerchant() {
        // Two passes. The first walks adjacent merchants up to the player and marks them state 1.
        // The second sends state 1 merchants that are no longer adjacent back to the centre of
        // their square. A merchant marked in the first pass is adjacent, so the second pass never
        // undoes it in the same call.
        for (Merchant merchant : merchants) {
            if (merchant.getState() != Merchant.STATE_INTERACT) { // Target not already selected
                if (Action.isNextToPlayer(dungeonMap, merchant, player)) {
                    // He is next to player
                    // First calculate its new destination
                    // We have to move him to be next to player
                    Direction direction = Direction.getBasicDirectionBetweenPoints(merchant.getX(), merchant.getY(), player.getX(), player.getY());
                    float playerMapX = dungeonMap.getMapX(player.getX());
                    float playerMapY = dungeonMap.getMapY(player.getY());
                    // As with creatures, only the four handled directions move the merchant;
                    // other directions still set state 1 without moving him.
                    switch (direction) {
                    case NORTH: {
                        merchant.moveTo(merchant.getDestinationX(), playerMapY + 3.5f + 1);
                        break;
                    }
                    case EAST: {
                        merchant.moveTo(playerMapX - 3.5f - 1, merchant.getDestinationY());
                        break;
                    }
                    case SOUTH: {
                        merchant.moveTo(merchant.getDestinationX(), playerMapY - 3.5f - 1);
                        break;
                    }
                    case WEST: {
                        merchant.moveTo(playerMapX + 3.5f + 1, merchant.getDestinationY());
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                    
                    merchant.setState(Merchant.STATE_INTERACT);
                }
            }
        }
        for (Merchant merchant : merchants) {
            if (merchant.getState() != Merchant.STATE_STAND) { // Now target selected
                if (!Action.isNextToPlayer(dungeonMap, merchant, player)) {
                    // He is not next to player anymore
                    // Let's go to the middle of the square
                    float posX = dungeonMap.getMapX(merchant.getX());
                    float posY = dungeonMap.getMapY(merchant.getY());
                    merchant.moveTo(posX, posY);
                    merchant.setState(Merchant.STATE_STAND);
                }
            }
        }
    }
    
    /**
     * Find out whether this creature is currently visible to the player.
     * @param creature
     * @return Whether he is visible.
     */
    
    public boolean isCreatureVisible(Creature creature) {
        int deltaX = Math.abs(player.getX() - creature.getX());
        int deltaY = Math.abs(player.getY() - creature.getY());
        
        // Distances are counted per axis, so this is a 9 by 9 square of tiles around the player,
        // diagonals included.
        return deltaX < 5 && deltaY < 5;
    }
    
    /** Whether a creature is visible on the map.
    * @param creature creature that should be tested
    * @return If creature is visible on map
    */
    
    public boolean isCreatureMapVisible(Creature creature) {
        int deltaX = Math.abs(player.getX() - creature.getX());
        int deltaY = Math.abs(player.getY() - creature.getY());
        
        // Map display uses a smaller 5 by 5 square around the player.
        return deltaX < 3 && deltaY < 3;
    }
    
    /**
     * Test whether the merchant is visible
     * @param merchant Merchant to be tested
     * @return Is he visible?
     */
    
    public boolean isMerchantVisible(Merchant merchant) {
        int deltaX = Math.abs(player.getX() - merchant.getX());
        int deltaY = Math.abs(player.getY() - merchant.getY());
        
        return deltaX < 5 && deltaY < 5;
    }
    
    /**
     * Test whether the merchant is displayed on the map
     * @param merchant Merchant
     * @return Is he shown on the map?
     */
    
    public boolean isMerchantMapVisible(Merchant merchant) {
        int deltaX = Math.abs(player.getX() - merchant.getX());
        int deltaY = Math.abs(player.getY() - merchant.getY());
        
        return deltaX < 3 && deltaY < 3;
    }
    
    /**
     * Test whether the merchant is in a range we can talk to him
     * @param merchant
     * @return whether merchant selectable
     */
    
    public boolean isMerchantInSelectRange(Merchant merchant) {
        int deltaX = Math.abs(player.getX() - merchant.getX());
        int deltaY = Math.abs(player.getY() - merchant.getY());
        
        // A 3 by 3 square: the player's own tile and the eight tiles around it.
        return deltaX < 2 && deltaY < 2;
    }
    
    /**
     * Test whether the item is visible.
     * @param item
     * @return if the item is visible.
     */
    
    public boolean isItemVisible(Item item) {
        int deltaX = Math.abs(player.getX() - item.getX());
        int deltaY = Math.abs(player.getY() - item.getY());
        
        return deltaX < 5 && deltaY < 5;
    }
    
    /** Is this prop within range?
    *
    * @param prop
    * @return if the prop is visible.
    */
    
    public boolean isPropVisible(Prop prop) {
        int deltaX = Math.abs(player.getX() - prop.getX());
        int deltaY = Math.abs(player.getY() - prop.getY());
        
        return deltaX < 5 && deltaY < 5;
    }
    
    /** Is this door within range?
    *
    * @param door
    * @return if the door is visible.
    */
    
    public boolean isDoorVisible(Door door) {
        int deltaX = Math.abs(player.getX() - door.getX());
        int deltaY = Math.abs(player.getY() - door.getY());
        
        return deltaX < 5 && deltaY < 5;
    }
    
    /**
     * TEST whether the item can be picked up.
     * @param item
     * @return if the item can be picked up.
     */
    
    public boolean isItemInPickupRange(Item item) {
        int deltaX = Math.abs(player.getX() - item.getX());
        int deltaY = Math.abs(player.getY() - item.getY());
        
        // Same 3 by 3 square as merchant selection, so items on the player's own tile or any
        // neighbouring tile count.
        return deltaX < 2 && deltaY < 2;
    }
    
    public boolean isDoorInOpenRange(Door door) {
        int deltaX = Math.abs(player.getX() - door.getX());
        int deltaY = Math.abs(player.getY() - door.getY());
        
        return deltaX < 2 && deltaY < 2;
    }
    
    
    /**
     * Set default values to the new character.
     * We delete a character, if there is already one like it.
     */
    public void createNewCharacter() {
        // Delete character if already existing
        deleteCharacter(menuPlayerName);        
        
        // Create appropriate player
        player = Player.createPlayer(menuPlayerName, 1, menuStrengthIncrease + 10, menuEnduranceIncrease + 10, menuAgilityIncrease + 10, menuMagicIncrease + 10);
        
        // Now create seeds for levels.
        
        for (int i = 0; i < DUNGEON_LEVELS; i++) {
            dungeonSeeds.add(rand.nextInt());
        }
    }
    
    public void startIntro() {
        startIntro(true);
    }
    
    public void startIntro(boolean isNewCharacter) {
        // Rendering is off while the start flag is on, so the intro begins from its start state.
        isRenderingIntro = false;
        isStartIntro = true;
        isNewPlayer = isNewCharacter;
        // A new intro resets the deepest visited level to 0.
        maxDungeonLevel = 0;
        currentGameState = this.GAME_STATE_INTRO;
    }
    
    public void startGame() {
        // Startup rendering is cleared before the state changes, so the startup screen begins
        // afresh.
        isRenderingStartup = false;
        currentGameState = this.GAME_STATE_STARTUP;
    }
    
    public void renderStart(final GL10 gl, long currentTime) {
        // Timeline in milliseconds: 0–2000 the logo fades in, 2000–6000 it stays full, 6000–8000
        // it fades out, 8000–10000 the title fades in, and from 10000 on the title stays full and
        // the main menu starts. Example: at 7000 the value is 1 - 1000/2000 = 0.5.
        long elapsed = currentTime - gameStartTime;
        
        // Fade the logo in, then out, then fade the title in
        float brightness = 1;
        if (elapsed < 2000) {
            brightness = elapsed / 2000f;
        }
        
        if (elapsed > 6000 && elapsed <= 8000) {
            brightness = ((int) elapsed - 6000) / 2000f;
            brightness = 1 - brightness;
        } else if (elapsed > 8000 && elapsed <= 10000) {
            brightness = ((int) elapsed - 8000) / 2000f;
        }
        
        if (elapsed < 8000) {
            // The same value is passed for all three colour channels, so the image is simply
            // dimmed towards black.
            blit(gl, this.IMAGE_CODE_ZOMBIE, 32, 208, 256, 64, brightness, brightness, brightness);
        } else if (elapsed < 10000) {
            blit(gl, this.IMAGE_TITLE, 0, 0, 320, 320, brightness, brightness, brightness);
        } else {
            blit(gl, this.IMAGE_TITLE, 0, 0, 320, 320, brightness, brightness, brightness);
            // Reached on every frame from 10 seconds on; switching state here is what ends this
            // screen.
            currentGameState = this.GAME_STATE_MAIN_MENU;
            menuScreen = this.MENU_SCREEN_MAIN;
        }
    }

   /// Render the intro.
   ///@param gl A GL10 interface.
   public void renderIntro(GL10 gl, long currentTime)
   {
      long dt = currentTime - introStartTime;
      float alpha = 1.0f;
      int i, j;
      float y;
      String string;
      String[] tokens;

      // Each image change fades out over the 2000 ms before the switch and back in over the 2000
      // ms after it. Example: dt = 25000 gives alpha 0.5 while fading out.
      if (dt > 24000 && dt <= 26000)
      {
         int idt = (int)dt - 24000;

         alpha = idt / 2000.0f;
         alpha = 1.0f - alpha;
      }
      else if (dt > 26000 && dt < 28000)
      {
         int idt = (int)dt - 26000;

         alpha = idt / 2000.0f;
      }

      if (dt > 50000 && dt <= 52000)
      {
         int idt = (int)dt - 50000;

         alpha = idt / 2000.0f;
         alpha = 1.0f - alpha;
      }
      else if (dt > 52000 && dt < 54000)
      {
         int idt = (int)dt - 52000;

         alpha = idt / 2000.0f;
      }

      if (dt > 63000 && dt <= 65000)
      {
         int idt = (int)dt - 63000;

         alpha = idt / 2000.0f;
         alpha = 1.0f - alpha;
      }
      else if (dt > 65000 && dt < 67000)
      {
         int idt = (int)dt - 65000;

         alpha = idt / 2000.0f;
      }

      if (dt > 89000 && dt <= 91000)
      {
         int idt = (int)dt - 89000;

         alpha = idt / 2000.0f;
         alpha = 1.0f - alpha;
      }
      else if (dt > 91000 && dt < 93000)
      {
         int idt = (int)dt - 91000;

         alpha = idt / 2000.0f;
      }

      if (dt > 128000 && dt <= 130000)
      {
         int idt = (int)dt - 128000;

         alpha = idt / 2000.0f;
         alpha = 1.0f - alpha;
      }
      else if (dt > 130000)
      {
         alpha = 0.0f;
      }

      if (dt < 26000)
         blit(gl, IMAGE_STORY_1, 0.0f, 0.0f, 320.0f, 320.0f, alpha, alpha, alpha);
      else if (dt < 52000)
         blit(gl, IMAGE_STORY_2, 0.0f, 0.0f, 320.0f, 320.0f, alpha, alpha, alpha);
      else if (dt < 65000)
         blit(gl, IMAGE_STORY_3, 0.0f, 0.0f, 320.0f, 320.0f, alpha, alpha, alpha);
      else if (dt < 91000)
         blit(gl, IMAGE_STORY_4, 0.0f, 0.0f, 320.0f, 320.0f, alpha, alpha, alpha);
      else if (dt < 130000)
         blit(gl, IMAGE_STORY_5, 0.0f, 0.0f, 320.0f, 320.0f, alpha, alpha, alpha);
      else
      {
         // Leaving the intro starts a transition into level 1 in explore mode. The method returns
         // before any text is drawn, so stories is never read beyond the last slot.
         isLevelTransition = true;
         isLoadingScreen = false;

         transitionLevel = 1;

         currentGameState = GAME_STATE_EXPLORE;

         return;
      }

      // One story string per 13000 ms, so stories needs at least ten entries: the intro ends at
      // 130000 ms, where i would reach 10. Example: dt = 40000 gives i = 3, shown over
      // IMAGE_STORY_2.
      i = (int)(dt / 13000);
      // Reveals one character every 80 ms within the current 13000 ms slot, so at most 162
      // characters of a story are ever typed out. Example: dt = 40000 gives j = 12.
      j = (int)dt % 13000 / 80;

      string = stories.get(i);

      if (j < string.length())
         string = string.substring(0, j);
      
      tokens = string.split("\\n");

      // The text block is placed relative to a 160-unit band starting at y = 320, using its height
      // at 16 units per line.
      y = 320.0f + getCenteredOffset(160.0f, tokens.length * 16.0f);
      for (String token : tokens)
      {
         drawText(gl, token, 10.0f, y, 10.0f);

         y += 16.0f;
      }
      drawText(gl, "SKIP", 270.0f, 450.0f, 10.0f);
   }

   /// Render the ending.
   ///@param gl A GL10 interface.
   public void renderEnding(GL10 gl, long currentTime)
   {
      long dt = currentTime - endingStartTime;
      float x, y;

      if (dt < 60000)
      {
         // Scrolls up about one unit every 60 ms, starting at y = 500, so by 60000 ms the first
         // line has moved 1000 units to y = -500.
         y = 500.0f - dt * 0.016667f;
         for (String string : endingText)
         {
            x = getCenteredOffset(320.0f, string.length() * 10.0f);
            drawText(gl, string, x, y, 10.0f);

            y += 16.0f;
         }
      }
      else
      {
         // After 60 s the ending is not drawn again; control returns to the main menu.
         onGotoMainMenu();
      }
   }

   /// Render the messages.
   ///@param gl A GL10 interface.
   public void renderMessages(GL10 gl)
   {
      float x;
      float y = 200.0f - (messages.getSize() * 10.0f);
      String string;

      for (Message message : messages.getMessages())
      {
         string = message.getText();

         // Width is estimated as 8 units per character, matching the glyph size passed to
         // drawText.
         x = getCenteredOffset(320.0f, string.length() * 8.0f);
         drawText(gl, string, x, y, 8.0f);

         y += 12.0f;
      }
   }

   /// Render the compass.
   ///@param gl A GL10 interface.
   public void renderCompass(GL10 gl)
   {
      float offset, offsetMin, offsetMax;

      // The texture strip spans 360 degrees of heading. The window below is 90 degrees wide, from
      // 36.5 before the offset to 53.5 after it. Example: heading 90 and dyrot 0 give offset 270,
      // so u runs from about 0.649 to 0.899.
      offset = Math.abs(360.0f - heading + dyrot);
      offsetMin = (offset - 36.5f) / 360.0f;
      offsetMax = (offset + 53.5f) / 360.0f;

      // compassCoords must already hold at least eight floats, one (u, v) pair per corner of the
      // quad.
      compassCoords[0] = offsetMin;
      compassCoords[1] = 0.0f;
      compassCoords[2] = offsetMin;
      compassCoords[3] = 1.0f;
      compassCoords[4] = offsetMax;
      compassCoords[5] = 1.0f;
      compassCoords[6] = offsetMax;
      compassCoords[7] = 0.0f;

      blit(gl, IMAGE_COMPASS, 128.0f, 0.0f, 64.0f, 16.0f, compassCoords);
   }

   /// Render the statistics level-up page.
   ///@param gl A GL10 interface.
   public void renderStatsLevelUpPage(GL10 gl)
   {
      float x = getCenteredOffset(320.0f, 17.0f * 12.0f);
      drawText(gl, "CHOOSE YOUR STATS", x, 16.0f, 12.0f);

      // A stat with a pending increase is drawn in green and shows base plus increase; otherwise
      // the base value is shown. Rows are 40 units apart, and the minus and plus buttons below
      // share each row's y.
      if (strengthIncrease > 0)
      {
         drawText(gl, "STRENGTH  " + padLeft(Integer.toString(player.getBaseStrength() + strengthIncrease), 5), 16.0f, 54.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, "INCREASES PHYSICAL DAMAGE", 16.0f, 74.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, "STRENGTH  " + padLeft(Integer.toString(player.getBaseStrength()), 5), 16.0f, 54.0f, 10.0f);
         drawText(gl, "INCREASES PHYSICAL DAMAGE", 16.0f, 74.0f, 6.0f);
      }
      if (enduranceIncrease > 0)
      {
         drawText(gl, "ENDURANCE " + padLeft(Integer.toString(player.getBaseEndurance() + enduranceIncrease), 5), 16.0f, 94.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, "INCREASES HEALTH", 16.0f, 114.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, "ENDURANCE " + padLeft(Integer.toString(player.getBaseEndurance()), 5), 16.0f, 94.0f, 10.0f);
         drawText(gl, "INCREASES HEALTH", 16.0f, 114.0f, 6.0f);
      }
      if (agilityIncrease > 0)
      {
         drawText(gl, "AGILITY   " + padLeft(Integer.toString(player.getBaseAgility() + agilityIncrease), 5), 16.0f, 134.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, "INCREASES SPEED AND DEFENSE", 16.0f, 154.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, "AGILITY   " + padLeft(Integer.toString(player.getBaseAgility()), 5), 16.0f, 134.0f, 10.0f);
         drawText(gl, "INCREASES SPEED AND DEFENSE", 16.0f, 154.0f, 6.0f);
      }
      if (magicIncrease > 0)
      {
         drawText(gl, "MAGIC     " + padLeft(Integer.toString(player.getBaseMagic() + magicIncrease), 5), 16.0f, 174.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, "INCREASES MAGIC DAMAGE", 16.0f, 194.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, "MAGIC     " + padLeft(Integer.toString(player.getBaseMagic()), 5), 16.0f, 174.0f, 10.0f);
         drawText(gl, "INCREASES MAGIC DAMAGE", 16.0f, 194.0f, 6.0f);
      }
      drawText(gl, "POINTS " + Integer.toString(player.getStatPoints()), 16.0f, 220.0f, 10.0f);

      blit(gl, IMAGE_MINUS, 224.0f, 54.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_PLUS, 272.0f, 54.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_MINUS, 224.0f, 94.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_PLUS, 272.0f, 94.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_MINUS, 224.0f, 134.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_PLUS, 272.0f, 134.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_MINUS, 224.0f, 174.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_PLUS, 272.0f, 174.0f, 32.0f, 32.0f);

      blit(gl, IMAGE_BUTTON_OK, 240.0f, 220.0f, 64.0f, 32.0f);
   }

   /// Render the skills level-up page.
   ///@param gl A GL10 interface.
   public void renderSkillsLevelUpPage(GL10 gl)
   {
      float x = getCenteredOffset(320.0f, 21.0f * 12.0f);
      drawText(gl, "CHOOSE YOUR ABILITIES", x, 16.0f, 12.0f);

      // Shows four consecutive skills from levelUpIndex. levelUpIndex + 3 must stay below 32, the
      // length of the name and description arrays.
      blit(gl, getSkillTexture(levelUpIndex), 8.0f, 54.0f, 32.0f, 32.0f);
      blit(gl, getSkillTexture(levelUpIndex + 1), 8.0f, 94.0f, 32.0f, 32.0f);
      blit(gl, getSkillTexture(levelUpIndex + 2), 8.0f, 134.0f, 32.0f, 32.0f);
      blit(gl, getSkillTexture(levelUpIndex + 3), 8.0f, 174.0f, 32.0f, 32.0f);

      // The selected skill is drawn in green and previews its level after the upgrade, which is
      // the current level plus one.
      if (levelUpSelected == levelUpIndex)
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex) + 1), 12.0f, 72.0f, 6.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillNames[levelUpIndex], 48.0f, 54.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillDescriptions[levelUpIndex], 48.0f, 74.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex)), 12.0f, 72.0f, 6.0f);
         drawText(gl, skillNames[levelUpIndex], 48.0f, 54.0f, 10.0f);
         drawText(gl, skillDescriptions[levelUpIndex], 48.0f, 74.0f, 6.0f);
      }
      if (levelUpSelected == levelUpIndex + 1)
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1) + 1), 12.0f, 112.0f, 6.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillNames[levelUpIndex + 1], 48.0f, 94.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillDescriptions[levelUpIndex + 1], 48.0f, 114.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1)), 12.0f, 112.0f, 6.0f);
         drawText(gl, skillNames[levelUpIndex + 1], 48.0f, 94.0f, 10.0f);
         drawText(gl, skillDescriptions[levelUpIndex + 1], 48.0f, 114.0f, 6.0f);
      }
      if (levelUpSelected == levelUpIndex + 2)
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2) + 1), 12.0f, 152.0f, 6.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillNames[levelUpIndex + 2], 48.0f, 134.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillDescriptions[levelUpIndex + 2], 48.0f, 154.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2)), 12.0f, 152.0f, 6.0f);
         drawText(gl, skillNames[levelUpIndex + 2], 48.0f, 134.0f, 10.0f);
         drawText(gl, skillDescriptions[levelUpIndex + 2], 48.0f, 154.0f, 6.0f);
      }
      if (levelUpSelected == levelUpIndex + 3)
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3) + 1), 12.0f, 192.0f, 6.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillNames[levelUpIndex + 3], 48.0f, 174.0f, 10.0f, 0.5f, 1.0f, 0.5f);
         drawText(gl, skillDescriptions[levelUpIndex + 3], 48.0f, 194.0f, 6.0f, 0.5f, 1.0f, 0.5f);
      }
      else
      {
         drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3)), 12.0f, 192.0f, 6.0f);
         drawText(gl, skillNames[levelUpIndex + 3], 48.0f, 174.0f, 10.0f);
         drawText(gl, skillDescriptions[levelUpIndex + 3], 48.0f, 194.0f, 6.0f);
      }

      blit(gl, IMAGE_ARROW_LEFT, 16.0f, 220.0f, 32.0f, 32.0f);
      blit(gl, IMAGE_ARROW_RIGHT, 64.0f, 220.0f, 32.0f, 32.0f);

      blit(gl, IMAGE_BUTTON_OK, 240.0f, 220.0f, 64.0f, 32.0f);
   }

   /// Maximize the IDs.
   public void maximizeIDs()
   {
      maximizeCreatureID();
      maximizeItemID();
      maximizeDoorID();
   }

   /// Maximize the creature ID.
   public void maximizeCreatureID()
   {
      // The next ID becomes one past the highest ID in use. Starting from the current counter
      // minus one means the counter never goes down. Example: counter 5 and IDs {2, 9} give a next
      // ID of 10.
      int id, max = Creature.getCurrentID() - 1;

      for (Creature creature : creatures)
      {
         id = creature.getID();

         if (id > max) max = id;
      }

      Creature.setCurrentID(max + 1);
   }

   /// Maximize the item ID.
   public void maximizeItemID()
   {
      int id, max = Item.getCurrentID() - 1;

      for (Item item : items)
      {
         id = item.getID();

         if (id > max) max = id;
      }

      // Items held by the player and by creatures share the item ID space, so their highest IDs
      // count too.
      id = player.getMaxItemID();
      if (id > max) max = id;

      for (Creature creature : creatures)
      {
         id = creature.getMaxItemID();

         if (id > max) max = id;
      }

      Item.setCurrentID(max + 1);
   }

   /// Maximize the door ID.
   public void maximizeDoorID()
   {
      int id, max = Door.getCurrentID() - 1;

      for (Door door : doors)
      {
         id = door.getID();

         if (id > max) max = id;
      }

      Door.setCurrentID(max + 1);
   }

   /// Store the graveyard global data.
   ///@param globalFilename The global filename.
   public void graveyardGlobalData(String globalFilename)
   {
      boolean externalStorageAvailable = false;
      boolean externalStorageWriteable = false;
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         externalStorageAvailable = true;
         externalStorageWriteable = true;
      }
      else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
      {
         externalStorageAvailable = true;
         externalStorageWriteable = false;
      }
      else
      {
         externalStorageAvailable = false;
         externalStorageWriteable = false;
      }

      // A write is attempted only when storage is mounted read-write. If it is read-only or
      // absent, nothing is written and no error is reported.
      if (externalStorageAvailable && externalStorageWriteable)
      {
         FileOutputStream streamOut = null;
         ObjectOutputStream objectOut = null;
         GlobalData global = new GlobalData();

         // Writes a global record marked deleted, with an empty seed list.
         global.isDeleted = true;
         global.dungeonSeeds = new ArrayList<Integer>();

         try
         {
            streamOut = new FileOutputStream(globalFilename);
            objectOut = new ObjectOutputStream(streamOut);

            objectOut.writeObject(global);
            objectOut.flush();
            objectOut.close();

            streamOut.close();
         }
         catch (IOException e)
         {
            Log.v("EllaLor", e.getMessage());
         }
         finally
         {
            // The streams are closed again here so that they are released even when the write
            // fails part way.
            try
            {
               if (objectOut != null) objectOut.close();

               if (streamOut != null) streamOut.close();
            }
            catch (IOException e)
            {
               Log.v("EllaLor", e.getMessage());
            }
         }
      }

      // Runs whether or not the file was written.
      System.gc();
   }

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
        return new File(path.getPath() + File.separatorChar + subDirectory);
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
            int levelNumber;
            globalFilename = playerName + "_global.sav";
            levelFilenames = new ArrayList<>();
            // Level numbers run from 1 to DUNGEON_LEVELS inclusive. For "Ana" that gives
            // Ana_level_1.sav through Ana_level_14.sav. Level files saved under any other number
            // are not removed here.
            for (levelNumber = 1; levelNumber <= this.DUNGEON_LEVELS; levelNumber++)
                levelFilenames.add(playerName + "_level_" + Integer.toString(levelNumber) + ".sav");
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
                    globalFile.delete();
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
                        levelFile.delete();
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
            int levelNumber;
            globalFilename = playerName + "_global.sav";
            playerFilename = playerName + "_player.sav";
            levelFilenames = new ArrayList<>();
            for (levelNumber = 1; levelNumber <= this.DUNGEON_LEVELS; levelNumber++)
                levelFilenames.add(playerName + "_level_" + Integer.toString(levelNumber) + ".sav");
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
                        globalFile.delete();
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
                        playerFile.delete();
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
                            levelFile.delete();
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
        int row, column;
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
        // Stays empty when dungeonMap is null. Otherwise the map is walked row by row, so a mapped
        // tile at column 5, row 2 is stored as LevelCoord(5, 2).
        levelData.mappedTiles = new ArrayList<>();
        // collect mapped tiles
        if (this.dungeonMap != null)
            for (row = 0; row < this.dungeonMap.getHeight(); row++)
                for (column = 0; column < this.dungeonMap.getWidth(); column++) {
                    if (this.dungeonMap.isMapped (column, row))
                        levelData.mappedTiles.add(new LevelCoord(column, row));
                }
        // save the game...
        globalFilename = currentPlayer.getName() + "_global.sav";
        playerFilename = currentPlayer.getName() + "_player.sav";
        // The level file takes its number from currentDungeonLevel; for "Ana" on level 3 this is
        // Ana_level_3.sav. The pattern must stay in step with the deletion loops, or old level
        // files will survive a delete.
        levelFilename = currentPlayer.getName() + "_level_" + Integer.toString(this.currentDungeonLevel) + ".sav";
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

	public void restoreLevel(int level)
	{		
		// Reset first so that a read failure leaves a fresh LevelData rather than data from the
		// previous level.
		levelData = new LevelData();

		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// Read-only media counts as available, since these methods only read save files.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// Save File Name
			String playerSav = player.getName() + "_level_" + Integer.toString(level) + ".sav";

			// Load Level Data
			try
			{
				File file = getExternalPublicDirectory("EllaLor");

	    		String fullpath = file.getPath() + File.separatorChar + playerSav;
	    		File path = new File(fullpath);

	    		// Check if file exists
	    		if(!path.exists())
	    			return;

				FileInputStream  fin = new FileInputStream(fullpath);
				ObjectInputStream in = openSaveStream(fin);
				levelData = (LevelData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// After a failed read, this tests the fresh LevelData created above.
			if(!levelData.isDeleted)
			{
				creatures = levelData.creatures;

				// Set Creature Images
				for(int i = 0; i < creatures.size(); i++)
				{
					Creature creature = creatures.get(i);
					
					// Named creatures use their own textures
					if("Lord Marius Gaen".equals(creature.getName()))
					{
						creature.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
					}
					else if("Lady Evangelin".equals(creature.getName()))
					{
						creature.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
					}
					else
					{
						creature.setImage(getCreatureTexture(creature.getCreatureType()));
					}
					
					creature.setIsSelected(false);
					creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
				}

				items = levelData.items;

				// Load Items and Set Position
				for(int i = 0; i < items.size(); i++)
				{
					Item item = items.get(i);

					// Each axis is offset by nextFloat()*3.5-1.75, a value in [-1.75, 1.75). For
					// example, 0.5 gives 0 and 0.0 gives -1.75. This scatters items so they do not
					// stack at one point.
					item.setMapPosition((dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f), (dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f));
					item.setImage(getItemTexture(item.getItemType()));
				}

				// Restore Door States
				for(int i = 0; i < levelData.doors.size(); i++)
				{
					Door savedDoor = levelData.doors.get(i);
					// Saved doors are matched to the current doors by list position. The saved
					// list must not be longer than doors, and its order must match.
					Door currentDoor = doors.get(i);
					
					// Only doors saved with state 0 are activated. Every other state leaves the
					// current door unchanged.
					if(savedDoor.getState() == Door.DOOR_STATE_OPENED)
					{
						currentDoor.activate();
					}
				}

				for(LevelCoord point : levelData.mappedTiles)
				{
					dungeonMap.mapTile(point.x, point.y);
				}

				maximizeIDs();
			}

			// Cleared after the tiles are applied to dungeonMap, so levelData no longer holds
			// them.
			levelData.mappedTiles = new ArrayList<LevelCoord>();
		}
		
		System.gc();
	}


	// Load Game
	public void loadGame(String playerName)
	{
		globalData = new GlobalData();
		playerData = new PlayerData();
		levelData = new LevelData();

		// Save File Names
		String globalSav = playerName + "_global.sav";
		String playerSav = playerName + "_player.sav";

		// Textures are loaded first because item and creature images are assigned from texture
		// indexes during the load.
		if(!isTexturesLoaded)
			loadGameTextures(gl0);
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// ****** GLOBAL DATA
			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + globalSav);
				ObjectInputStream in = openSaveStream(fin);
				globalData = (GlobalData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// ****** PLAYER DATA
			// Load Player Data
			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + playerSav);
				ObjectInputStream in = openSaveStream(fin);
				playerData = (PlayerData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// ****** LEVEL DATA
			// Load Level Data
			String levelSav = playerName + "_level_" + Integer.toString(globalData.currentDungeonLevel) + ".sav";

			try
			{
				File file = getExternalPublicDirectory("EllaLor");
				FileInputStream  fin = new FileInputStream(file.getPath() + File.separatorChar + levelSav);
				ObjectInputStream in = openSaveStream(fin);
				levelData = (LevelData)in.readObject();
				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// Only Load Saves Not Marked Deleted
			if(!globalData.isDeleted && !playerData.isDeleted && !levelData.isDeleted)
			{
				// Load Global Data
				currentDungeonLevel = globalData.currentDungeonLevel;
				dungeonSeeds = globalData.dungeonSeeds;
				startLevel = globalData.startLevel;
				speechCavernCaveinInfo = globalData.speechCavernCaveinInfo;
				speechCavernGrimloc = globalData.speechCavernGrimloc;
				speechCavernScoutAlert = globalData.speechCavernScoutAlert;
				speechCryptArchelaus = globalData.speechCryptArchelaus;
				speechTempleEntranceInfo = globalData.speechTempleEntranceInfo;
				speechTempleMarius = globalData.speechTempleMarius;
				speechZeboCavern = globalData.speechZeboCavern;
				speechZeboStart = globalData.speechZeboStart ;
				speechZeboTemple = globalData.speechZeboTemple;

				isGrimlocDead = globalData.isGrimlocDead;
				isGatekeeperDead = globalData.isGatekeeperDead;
				isHereticDead = globalData.isHereticDead;
				isMariusGaenDead = globalData.isMariusGaenDead;
				isEvangelinDead = globalData.isEvangelinDead;
				isArchelausDead = globalData.isArchelausDead;

				// The player's name comes first: restoreLevel, inside generateDungeonLevel, reads
				// the level file under it.
				player.load(playerData);

				// Now Generate Dungeon Level
				generateDungeonLevel(gl0, globalData.currentDungeonLevel);

				// Load Player Data
				if(player == null)
					player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);

				// Load Player Items
				if(playerData.inventory != null)
				{
					// Empty slots are null and keep no image. Only filled slots get a texture
					// index.
					for(int i = 0; i < playerData.inventory.length; i++)
					{
						Item item = playerData.inventory[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.equipment != null)
				{
					for(int i = 0; i < playerData.equipment.length; i++)
					{
						Item item = playerData.equipment[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.quickslot != null)
				{
					for(int i = 0; i < playerData.quickslot.length; i++)
					{
						Item item = playerData.quickslot[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}

				player.load(playerData);
				// Levels seen before the save show no first-visit story again.
				maxDungeonLevel = player.getMaxDungeonLevel();
				
				// Load Creatures and Set Creature Images
				if(levelData.creatures != null)
				{
					creatures = levelData.creatures;

					for(int i = 0; i < creatures.size(); i++)
					{
						Creature creature = creatures.get(i);
						
						if("Lord Marius Gaen".equals(creature.getName()))
						{
							creature.setImage(IMAGE_CREATURE_DREAD_KNIGHT);
						}
						else if("Lady Evangelin".equals(creature.getName()))
						{
							creature.setImage(IMAGE_CREATURE_ZOMBIE_SORCERESS);
						}
						else
						{
							creature.setImage(getCreatureTexture(creature.getCreatureType()));
						}

						creature.setIsSelected(false);
						creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
					}
				}

				// Load Items and Set Image Position
				if(levelData.items != null)
				{
					items = levelData.items;

					for(int i = 0; i < items.size(); i++)
					{
						Item item = items.get(i);

						item.setMapPosition((dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f), (dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f));
						item.setImage(getItemTexture(item.getItemType()));
					}
				}
				
				// Restore Door States
				if(levelData.doors != null)
				{
					for(int i = 0; i < levelData.doors.size(); i++)
					{
						Door savedDoor = levelData.doors.get(i);
						Door currentDoor = doors.get(i);
						
						if(savedDoor.getState() == Door.DOOR_STATE_OPENED)
						{
							currentDoor.activate();
						}
					}
				}

				// Restore Mapped Tiles
				if(levelData.mappedTiles != null)
				{
					for(LevelCoord point : levelData.mappedTiles)
					{
						dungeonMap.mapTile(point.x, point.y);
					}
				}

				levelData.mappedTiles = new ArrayList<LevelCoord>();

				// Converts the tile index to the centre of its 7-unit cell. For example, tile 4
				// gives 4*7+3.5 = 31.5.
				xpos = player.getX()*7.0f + 3.5f;
				zpos = player.getY()*7.0f + 3.5f;
				// The view rotation starts at the saved facing angle, with no rotation in
				// progress.
				heading = player.getFacingDirection().getAngle();

				dyrot = 0.0f;
				yrot = heading;

				// ID's Need Maximized
				maximizeIDs();

				// Generate VertexBuffer for Map
				dungeonMap.buildVertexBuffers(player.getX(), player.getY(), 3);
				// Build Dungeon Map
				buildDungeonMap(gl0);
			} // Level Loaded
		}
		
		System.gc();
	}
	
	// ****************************************************************************************
	// **************************** Load Player ***********************************************
	// ****************************************************************************************
	void loadPlayer(String playerName)
	{
		playerData = new PlayerData();

		// Save File Names
		String playerSav = playerName + "_player.sav";
				
		if(!isTexturesLoaded)
			loadGameTextures(gl0);

		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			// ****** PLAYER DATA
			// Load Player Data
			try
			{
				File dir = getExternalPublicDirectory("EllaLor");
				File file = new File(dir.getPath() + File.separatorChar + playerSav);

				// Check if file exists
				if(!file.exists())
				{
					Log.v("EllaLor", "File does not exist "+file.getPath());
					return;
				}

				FileInputStream  fin = new FileInputStream(dir.getPath() + File.separatorChar + playerSav);
				ObjectInputStream in = openSaveStream(fin);
				playerData = (PlayerData)in.readObject();

				// A save holding a null object is logged and returns before any access to its
				// fields.
				if(playerData == null)
				{
					in.close();
					fin.close();
					Log.v("EllaLor", "Player Data is Null");
					return;
				}

				in.close();
				fin.close();
			}
			catch (IOException | ClassNotFoundException e) {}

			// Only Load Saves Not Marked Deleted
			if(!playerData.isDeleted)
			{
				// Load Player Data
				if(player == null)
					player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);

				// Load Player Items
				if(playerData.inventory != null)
				{
					for(int i = 0; i < playerData.inventory.length; i++)
					{
						Item item = playerData.inventory[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.equipment != null)
				{
					for(int i = 0; i < playerData.equipment.length; i++)
					{
						Item item = playerData.equipment[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}
				
				if(playerData.quickslot != null)
				{
					for(int i = 0; i < playerData.quickslot.length; i++)
					{
						Item item = playerData.quickslot[i];
						if(item != null)
						{
							item.setImage(getItemTexture(item.getItemType()));
						}
					}
				}

				player.load(playerData);
	
				// ID's Need Maximized
				maximizeIDs();
			} // Player Loaded
		}
		
		System.gc();
	}
	
    // ****************************************************************************************
    // ************************************* Populate Player Listing ***************************
    // ****************************************************************************************
    void populatePlayerListing()
    {
    	playerData = new PlayerData();
		playerListing = new ArrayList<String>();
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			File dir = getExternalPublicDirectory("EllaLor");
			String[] filenames = dir.list();
			
			if(filenames != null)
			{
				for (String filename : filenames)        
				{
					// Matches any file name containing "_player.sav", not only names ending with
					// it. A file that fails to read is skipped, and the listing carries on with
					// the rest.
					if(filename.indexOf("_player.sav") > -1)
					{
						try
						{
							FileInputStream  fin = new FileInputStream(dir.getPath() + File.separatorChar + filename);
							ObjectInputStream in = openSaveStream(fin);
							// This overwrites the playerData field, so after the scan it holds the
							// last file read.
							playerData = (PlayerData)in.readObject();
							in.close();
							fin.close();
	
							if(!playerData.isDeleted)
							{
								// Store Data 
								String playerInfo = playerData.name + " Lvl "+Integer.toString(playerData.level);
								playerListing.add(playerInfo);
							}
						}
						catch (IOException | ClassNotFoundException e) {}
					}
				}
			}
		}
    }
    
    // ****************************************************************************************
    // ************************************* Populate Game Listing ***************************
    // ****************************************************************************************
    void populateGameListing()
    {
    	playerData = new PlayerData();
		gameListing = new ArrayList<String>();
		
		// Check External Storage Availability
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		
		if(mExternalStorageAvailable)
		{
			File dir = getExternalPublicDirectory("EllaLor");
			String[] filenames = dir.list();
			
			if(filenames != null)
			{
				for (String filename : filenames)        
				{
					if(filename.indexOf("_player.sav") > -1)
					{
						try
						{
							FileInputStream  fin = new FileInputStream(dir.getPath() + File.separatorChar + filename);
							ObjectInputStream in = openSaveStream(fin);
							playerData = (PlayerData)in.readObject();
							in.close();
							fin.close();
	
							if(!playerData.isDeleted)
							{
								// Store Data 
								String playerInfo = playerData.name + " Lvl "+Integer.toString(playerData.level)+ " DLvl "+Integer.toString(playerData.dungeonLevel);
								gameListing.add(playerInfo);
							}
						}
						catch (IOException | ClassNotFoundException e) {}
					}
				}
			}
		}
    }
	// Opens a save file stream that only resolves the game's own classes and basic java types
	private static ObjectInputStream openSaveStream(InputStream input) throws IOException
	{
		// Every class named in the save stream passes through resolveClass before it is loaded. A
		// name outside the accepted set throws InvalidClassException, which the callers' catch
		// blocks absorb like any other read failure.
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				int dims = 0;
				// Array class names begin with one '[' per dimension, so "[[I" counts 2 and leaves
				// the element "I".
				while(dims < name.length() && name.charAt(dims) == '[')
					dims++;
				String element = name.substring(dims);
				if(dims > 0)
				{
					// A one-character element is a primitive array such as "[I", which is accepted
					// without the name check.
					if(element.length() == 1)
						return super.resolveClass(desc);
					// Object arrays are written as "[Lname;", so the "L" and ";" are stripped to
					// check the element class itself.
					if(element.startsWith("L") && element.endsWith(";"))
						element = element.substring(1, element.length() - 1);
				}
				if(!isSaveDataClass(element))
					throw new InvalidClassException(name, "Unexpected class in save data");
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts game classes, plus classes sitting directly in java.lang or java.util. A further dot
	 * after the prefix rejects subpackages, so "java.util.ArrayList" passes and
	 * "java.util.concurrent.X" does not. Nested names use '$', so "java.util.HashMap$Node" passes.
	 */
	private static boolean isSaveDataClass(String name)
	{
		if(name.startsWith("EllaLor."))
			return true;
		if(name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
			return true;
		return name.startsWith("java.util.") && name.indexOf('.', "java.util.".length()) < 0;
	}

    /**
     * Draws one frame per call, choosing what to draw from currentGameState. The overlay coordinates
     * follow a 320 by 480 layout.
     */

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// Only pauses that began in intro, loading, startup or the main menu get this resume
			// screen. A pause from any other state falls through to the in-game branch, which
			// keeps drawing the scene and stepping time.
			if (currentGameState == GAME_STATE_PAUSED
					&& (pausedGameState == GAME_STATE_INTRO
							|| pausedGameState == GAME_STATE_LOADING || pausedGameState == GAME_STATE_STARTUP || pausedGameState == GAME_STATE_MAIN_MENU)) {

				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				enable2d(gl);

				// Secondly enable the textures
				enable2dTexture(gl);

				enableAlphaKey(gl);

				String text = "Touch to Resume";
				// Text width is estimated as the glyph size times the character count, here 10
				// pixels each on the 320-wide screen.
				float offset = getCenteredOffset(320, 10 *text.length());

				drawText(gl, text, offset, 230, 10);

				disableAlphaKey(gl);

				// First disable use of two dimensionts
				disable2dTexture(gl);

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);

			} else if (currentGameState == GAME_STATE_STARTUP) {
				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				// Start music
				if (!isRenderingStartup) {
					// The flag makes music start and gameStartTime get set once per entry into
					// startup. Every later frame only renders. Startup music plays regardless of
					// isMusicPlaying, unlike the intro and ending.
					isRenderingStartup = true;

					// Only a player that is currently playing is stopped before being replaced by
					// a new one.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
						mediaPlayer.release();

					mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
					mediaPlayer.setLooping(true);
					mediaPlayer.start();

					gameStartTime = System.currentTimeMillis();
				}

				long currentTime = System.currentTimeMillis();

				enable2d(gl);

				enable2dTexture(gl);

				enableAlphaKey(gl);

				renderStart(gl, currentTime);

				disableAlphaKey(gl);

				// First disable use of two dimensionts
				disable2dTexture(gl);

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);
			} else if (currentGameState == GAME_STATE_MAIN_MENU) {
				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				enable2d(gl);

				// Secondly enable the textures
				enable2dTexture(gl);

				enableAlphaKey(gl);

				if (menuScreen == MENU_SCREEN_MAIN) {

					blit(gl, IMAGE_TITLE, 0, 0, 320, 320);

					String text1 = "New Character";
					String text2 = "New Game";
					String text3 = "Load Game";
					String text4 = "Copyright 2011 Sam Rivers";

					float offset1 = getCenteredOffset(320, 10 *text1.length());
					float offset2 = getCenteredOffset(320, 10 *text2.length());
					float offset3 = getCenteredOffset(320, 10 *text3.length());
					float offset4 = getCenteredOffset(320, 6 *text4.length());

					drawText(gl, text1, offset1, 350, 10);
					drawText(gl, text2, offset2, 390, 10);
					drawText(gl, text3, offset3, 430, 10);
					drawText(gl, text4, offset4, 470, 6, 0.5f, 0.5f, 0.5f);

				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_1) {
					String keyList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";

					disable2dTexture(gl);

					drawRectangle(gl, 16, 160, 288, 32, 0.2f, 0.2f, 0.2f);
					// Places the cursor just after the last character: 20 + 10 per character, so a
					// 5-letter name puts it at x = 70.
					drawRectangle(gl, 20 + 10f*menuPlayerName.length(), 184, 10, 2, 1f, 1f, 1f);

					enable2dTexture(gl);

					drawText(gl, menuPlayerName, 20, 167, 10);
					drawText(gl, "CLEAR", 16, 231, 10);
					drawText(gl, "DELETE", 242, 231, 10);

					// On-screen keyboard of 3 rows with 9 keys each
					for (int i = 0; i < 27; i++) {
						String key = keyList.substring(i, i + 1);
						float dx = 16 + 32 * (i % 9);
						float dy = 256 + 32 * (i / 9);

						blit(gl, IMAGE_QUICKSLOT, dx, dy, 32, 32);
						drawText(gl, key, dx + 11, dy + 7, 10);
					}

					String titleText = "ENTER YOUR NAME";
					float titleX = getCenteredOffset(320, 12 *titleText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, titleText, titleX, 20, 12);
					drawText(gl, "BACK", 8, 455, 10);
					drawText(gl, "NEXT", 270, 455, 10);
				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_2) {

					if (menuStrengthIncrease > 0) {
						// The shown value is the base of 10 plus the points added. It turns green
						// once any point has been spent on that stat.
						drawText(gl, "STRENGTH  " + padLeft(Integer.toString(10 + menuStrengthIncrease), 5), 16, 154, 10, 0.5f, 1f, 0.5f);
						drawText(gl, "INCREASES PHYSICAL DAMAGE", 16, 174, 6, 0.5f, 1f, 0.5f);
					} else {
						drawText(gl, "STRENGTH  " + padLeft(Integer.toString(10), 5), 16, 154, 10);
						drawText(gl, "INCREASES PHYSICAL DAMAGE", 16, 174, 6);
					}

					if (menuEnduranceIncrease > 0) {
						drawText(gl, "ENDURANCE " + padLeft(Integer.toString(10 + menuEnduranceIncrease), 5), 16, 194, 10, 0.5f, 1f, 0.5f);
						drawText(gl, "INCREASES HEALTH", 16, 214, 6, 0.5f, 1f, 0.5f);
					} else {
						drawText(gl, "ENDURANCE " + padLeft(Integer.toString(10), 5), 16, 194, 10);
						drawText(gl, "INCREASES HEALTH", 16, 214, 6);
					}

					if (menuAgilityIncrease > 0) {
						drawText(gl, "AGILITY   " + padLeft(Integer.toString(10 + menuAgilityIncrease), 5), 16, 234, 10, 0.5f, 1f, 0.5f);
						drawText(gl, "INCREASES SPEED AND DEFENSE", 16, 254, 6, 0.5f, 1f, 0.5f);
					} else {
						drawText(gl, "AGILITY   " + padLeft(Integer.toString(10), 5), 16, 234, 10);
						drawText(gl, "INCREASES SPEED AND DEFENSE", 16, 254, 6);
					}

					if (menuMagicIncrease > 0) {
						drawText(gl, "MAGIC     " + padLeft(Integer.toString(10 + menuMagicIncrease), 5), 16, 274, 10, 0.5f, 1f, 0.5f);
						drawText(gl, "INCREASES MAGIC DAMAGE", 16, 294, 6, 0.5f, 1f, 0.5f);
					} else {
						drawText(gl, "MAGIC     " + padLeft(Integer.toString(10), 5), 16, 274, 10);
						drawText(gl, "INCREASES MAGIC DAMAGE", 16, 294, 6);
					}

					drawText(gl, "POINTS " + Integer.toString(menuStatPoints), 16, 320, 10);

					blit(gl, IMAGE_MINUS, 224, 154, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 154, 32, 32);

					blit(gl, IMAGE_MINUS, 224, 194, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 194, 32, 32);

					blit(gl, IMAGE_MINUS, 224, 234, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 234, 32, 32);

					blit(gl, IMAGE_MINUS, 224, 274, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 274, 32, 32);

					String titleText = "CHOOSE YOUR STATS";
					float titleX = getCenteredOffset(320, 12 *titleText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, titleText, titleX, 20, 12);
					drawText(gl, "BACK", 8, 455, 10);
					drawText(gl, "NEXT", 270, 455, 10);

				} else if (menuScreen == MENU_SCREEN_NEW_GAME_1) {
					// Rows start below the 64-pixel header, each 32 high and shifted by
					// scrollOffsetY. Row 3 at no scroll sits at y = 160.
					float y0 = 64 + scrollOffsetY;

					for (int i = 0; i < playerListing.size(); i++) {
						String entry = playerListing.get(i);

						// Texturing is off only while the flat highlight bar is drawn.
						if (i == selectedListIndex) {
							disable2dTexture(gl);

							drawRectangle(gl, 0, y0, 320, 32, 0.3f, 0.3f, 0.3f);

							enable2dTexture(gl);
						}

						drawText(gl, entry, 16, y0 + 7, 10);

						y0 += 32;
					}

					// The header and footer bars are drawn after the rows so that scrolled rows
					// are hidden beneath them.
					disable2dTexture(gl);

					drawRectangle(gl, 0, 0, 320, 64, 0f, 0f, 0f);
					drawRectangle(gl, 0, 448, 320, 32, 0f, 0f, 0f);

					enable2dTexture(gl);
					String titleText = "NEW GAME";
					float titleX = getCenteredOffset(320, 12 *titleText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, titleText, titleX, 20, 12);
					drawText(gl, "BACK", 8, 455, 10);
					drawText(gl, "DONE", 270, 455, 10);

				} else if (menuScreen == MENU_SCREEN_LOAD) {

					// Handle listing touch scrolling
					float y0 = 64 + scrollOffsetY;

					for (int i = 0; i < gameListing.size(); i++) {
						String entry = gameListing.get(i);

						if (i == selectedListIndex) {
							disable2dTexture(gl);

							drawRectangle(gl, 0, y0, 320, 32, 0.3f, 0.3f, 0.3f);

							enable2dTexture(gl);
						}

						drawText(gl, entry, 16, y0 + 7, 10);

						y0 += 32;
					}

					disable2dTexture(gl);

					drawRectangle(gl, 0, 0, 320, 64, 0f, 0f, 0f);
					drawRectangle(gl, 0, 448, 320, 32, 0f, 0f, 0f);

					enable2dTexture(gl);

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					String titleText = "LOAD GAME";
					float titleX = getCenteredOffset(320, 12 *titleText.length());

					drawText(gl, titleText, titleX, 20, 12);
					drawText(gl, "BACK", 8, 455, 10);
					drawText(gl, "DONE", 270, 455, 10);

				} else if (menuScreen == MENU_SCREEN_LOADING_GAME) {
					
					// Show the loading text for one frame before loading
					if (isStartLoading) {
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						enable2d(gl);

						// Secondly enable the textures
						enable2dTexture(gl);

						enableAlphaKey(gl);

						// This centres vertically on the 480-high screen. The x position stays
						// fixed at 120.
						float textY = getCenteredOffset(480, 16);

						drawText(gl, "Loading...", 120, textY, 10);

						disableAlphaKey(gl);

						// First disable use of two dimensionts
						disable2dTexture(gl);

						// Finally disable the 2d and return to the ModelView matrix
						disable2d(gl);

						isStartLoading = false;
						
						// Returns so "Loading..." is presented first. The next frame, with
						// isStartLoading cleared, performs the load.
						return;
					}
					
					// There is no return after loading. This frame still falls through to the
					// shared disable calls below, and the next frame renders in explore mode.
					loadGame(menuPlayerName);
					
					currentGameState = GAME_STATE_EXPLORE;
				}

				disableAlphaKey(gl);

				// First disable use of two dimensionts
				disable2dTexture(gl);

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);

			} else if (currentGameState == GAME_STATE_INTRO) {
				
				// Show the loading text for one frame before the intro starts
				if (isStartIntro) {
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					enable2d(gl);

					// Secondly enable the textures
					enable2dTexture(gl);

					enableAlphaKey(gl);

					float textY = getCenteredOffset(480, 16);

					drawText(gl, "Loading...", 120, textY, 10);

					disableAlphaKey(gl);

					// First disable use of two dimensionts
					disable2dTexture(gl);

					// Finally disable the 2d and return to the ModelView matrix
					disable2d(gl);

					isStartIntro = false;
					
					// Same one-frame delay as the loading screen, so the texture load below
					// happens only after "Loading..." has been shown.
					return;
				}
				
				// Start music
				if (!isRenderingIntro) {
					// Intro textures load on the first rendered intro frame, inside the GL thread
					// that owns the context.
					loadIntroTextures(gl);
					isRenderingIntro = true;

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
						mediaPlayer.release();

					mediaPlayer = MediaPlayer.create(context, R.raw.dcintro);
					mediaPlayer.setLooping(false);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}

					// Intro timing is measured from here, after the textures have loaded, not from
					// when the state was entered.
					introStartTime = System.currentTimeMillis();
				}

				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				long currentTime = System.currentTimeMillis();

				enable2d(gl);

				enable2dTexture(gl);

				enableAlphaKey(gl);

				renderIntro(gl, currentTime);

				disableAlphaKey(gl);

				// First disable use of two dimensionts
				disable2dTexture(gl);

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);
			} else if (currentGameState == GAME_STATE_ENDING) {
				// Start music
				if (!isRenderingEnding) {
					loadEndingTextures(gl);
					isRenderingEnding = true;

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
						mediaPlayer.release();

					mediaPlayer = MediaPlayer.create(context, R.raw.dccredits);
					mediaPlayer.setLooping(false);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}

					// The credits clock starts with the first ending frame.
					endingStartTime = System.currentTimeMillis();
				}

				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				long currentTime = System.currentTimeMillis();

				enable2d(gl);

				enable2dTexture(gl);

				enableAlphaKey(gl);

				renderEnding(gl, currentTime);

				disableAlphaKey(gl);

				// First disable use of two dimensionts
				disable2dTexture(gl);

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);
			} else {

				// Advance the game time in fixed steps
				long currentTime = System.currentTimeMillis();

				// A zero previousTime means no step has been taken yet, so the first frame starts
				// from now instead of replaying time since the epoch.
				if (previousTime == 0) {
					previousTime = currentTime;
				}

				// Runs whole timeStep steps only. The remainder carries over in previousTime, so
				// game speed does not depend on frame rate. With a timeStep of 20 and 65 ms
				// elapsed, three steps run and 5 ms carry into the next frame. Because the test is
				// strictly greater, exactly one step's worth of time waits for the next frame.
				while (currentTime - previousTime > timeStep) {
					previousTime += timeStep;

					if (isRendering) {
						// Game time does not advance until a frame has reached the end of
						// onDrawFrame. Frames that return early after drawing a loading screen do
						// not set isRendering themselves.
						incrementGameTime(currentTime);
					}

					if (isTouchDown) {
						touchDownTime += timeStep;
					}
				}

				// Clear the screen and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				if (isLevelTransition) {
					// Show the loading screen for one frame before generating the level
					if (!isLoadingScreen) {

						enable2d(gl);

						enable2dTexture(gl);
						
						blit(gl, IMAGE_TITLE, 0, 0, 320, 320);	

						String storyText = null;

						// A story is shown only the first time a deeper level is reached. Revisits
						// show "Loading..." instead. maxDungeonLevel is raised here, before the
						// level is generated.
						if (transitionLevel > maxDungeonLevel) {
							maxDungeonLevel = transitionLevel;
							// Story text for a level sits at index 9 + level, so level 1 reads
							// stories.get(10). The list must hold at least 10 + transitionLevel
							// entries.
							storyText = stories.get(9 + transitionLevel);
							
							String[] paragraphs = storyText.split("\\n");
							
							// Centres the paragraph block in the 160-pixel band below the
							// 320-pixel title image, at 16 pixels per line.
							float textY = 320 + getCenteredOffset(160, paragraphs.length*16);
							
							for (String text : paragraphs) {

								drawText(gl, text, 10, textY, 10);
								textY += 16;
							}
						} else {
							float textY = 320 + getCenteredOffset(160, 16);
							
							drawText(gl, "Loading...", 120, textY, 10);
						}

						disable2dTexture(gl);

						disable2d(gl);

						isLoadingScreen = true;

						// Returning lets this frame show the loading screen before the blocking
						// generation runs on the next frame.
						return;
					}

					boolean isFirstLevel = false;

					// Saves the level being left before it is replaced. On the very first level
					// there is nothing to save yet, so the save happens after generation instead.
					if (currentDungeonLevel > 0) {
						// First save current dungeon level and player state
						saveGame();
					} else {
						isFirstLevel = true;
					}

					// Generate next dungeon level
					currentDungeonLevel = generateDungeonLevel(gl0, transitionLevel);

					// The player start needs the freshly generated level, so it must follow
					// generateDungeonLevel. Clearing the flag keeps later transitions from placing
					// the player again.
					if (isNewPlayer) {
						generatePlayerStart(gl);

						// Ensure that this will only happen once.
						isNewPlayer = false;
					}

					// Restarts the step clock after generation, so the time spent building the
					// level is not replayed as a burst of game steps on the next frame.
					previousTime = System.currentTimeMillis();

					isLevelTransition = false;
					isLoadingScreen = false;

					currentGameState = GAME_STATE_EXPLORE;

					if (isFirstLevel) {
						saveGame();
					}
				}

				enablePerspective(gl);
				// Enabling using 2d textures
				enable2dTexture(gl);

				// Builds the view by rotating first and then translating the world by the negated
				// camera position. The dx/dz/dyrot terms offset the camera from xpos/zpos/yrot.
				float xtrans = -xpos + dxpos;
				float ztrans = -zpos + dzpos;
				// The scene is lowered by the floor height under the offset position plus 3, so
				// the eye sits 3 units above the floor, adjusted by ypos.
				float ytrans = -dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) - 3.0f + ypos;

				float sceneroty = -yrot + dyrot;

				gl.glRotatef(lookupdown, 1.0f, 0, 0);
				gl.glRotatef(sceneroty, 0, 1.0f, 0);

				gl.glTranslatef(xtrans, ytrans, ztrans);

				// Render Dungeon
				if (!player.isBlind()) {
					renderDungeon(gl);
				}

				enableAlphaKey(gl);

				float rotateAngle;

				for (Creature creature : creatures) {
					// Creatures in state 3 are not drawn at all. State 2 is handled below as
					// dying.
					if (creature.getState() != Creature.STATE_DEAD && isCreatureVisible(creature)) {

						float height = getCreatureScale(creature.getCreatureType());
						float heightOffset = getCreatureHeightOffset(creature.getCreatureType());
						boolean isMirrored = false;

						// Flip the creature back and forth shortly after it attacks
						if (previousTime - creature.getLastAttack() < 1000) {
							long sinceAttack = previousTime - creature.getLastAttack();

							if (sinceAttack < 200) {
								isMirrored = true;
							} else if (sinceAttack < 400) {
								isMirrored = false;
							} else if (sinceAttack < 600) {
								isMirrored = true;
							} else if (sinceAttack < 800) {
								isMirrored = false;
							} else {
								isMirrored = true;
							}
						}

						if (hasShadow(creature.getCreatureType())) {

							// The shadow quad lies flat (rotated 90 degrees about x) just 0.01
							// above the floor, so it does not share the floor's depth.
							renderQuad(gl, IMAGE_SHADOW, creature.getMapX(), 0.01f + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()),
									creature.getMapY(), height / 2, height / 2, 90f, 1f, 0f, 0f, 1f, 1f, 1f);

						}

						if (creature.isSelected()) {
							renderQuad(gl, IMAGE_TARGET, creature.getMapX(), 0.2f + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), 
									creature.getMapY(), targetScale, targetScale, 90f, 1f, 0f, 0f, 1f, 1f, 1f);
						}

						if (!player.isBlind()) {
							if (creature.getState() == Creature.STATE_DYING) {
								// Dying creatures sink into the floor
								renderBillboard(gl, creature.getImage(), creature.getMapX(), dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()) + heightOffset
										- (previousTime - creature.getDeathTime()) / 180f, creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
							} else if (previousTime - creature.getLastDamage() < 300) {
								if (isMirrored) {
									renderBillboardFlipped(gl, creature.getImage(), creature.getMapX(),
										heightOffset + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
								} else {
									renderBillboard(gl, creature.getImage(), creature.getMapX(),
										heightOffset + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
								}
							} else {
								if (isMirrored) {
									renderBillboardFlipped(gl, creature.getImage(), creature.getMapX(),
										heightOffset + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height);
								} else {
									renderBillboard(gl, creature.getImage(), creature.getMapX(),
										heightOffset + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height);
								}
							}
						}

					}
				}

				for (Merchant merchant : merchants) {
					if (isMerchantVisible(merchant)) {

						if (merchant.isSelected()) {
							renderQuad(gl, IMAGE_TARGET_FRIENDLY, merchant.getMapX(), 0.2f + dungeonMap.getFloorHeight(merchant.getMapX(), merchant.getMapY()), 
									merchant.getMapY(), targetScale, targetScale, 90f, 1f, 0f, 0f, 1f, 1f, 1f);
						}

						if (!player.isBlind()) {
							renderBillboard(gl, IMAGE_MERCHANT_ZEBO, merchant.getMapX(), 1.8f + dungeonMap.getFloorHeight(merchant.getMapX(), merchant.getMapY()), 
									merchant.getMapY(), 3.6f, 3.6f);
						}
					}
				}

				for (Item item : items) {
					if (isItemVisible(item)) {

						if (item.isSelected()) {
							renderQuad(gl, IMAGE_TARGET_ITEM, item.getMapX(), 0.2f + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), targetScale,
									targetScale, 90f, 1f, 0f, 0f, 1f, 1f, 1f);
						}

						if (!player.isBlind()) {
							renderItem(gl, item);
						}
					}
				}

				if (!player.isBlind()) {
					for (Prop prop : props) {
						if (isPropVisible(prop)) {
							renderProp(gl, prop);
						}
					}

					for (Prop prop : columns) {
						if (isPropVisible(prop)) {
							renderColumn(gl, prop);
						}
					}

					for (Door door : doors) {
						if (isDoorVisible(door)) {
							renderDoor(gl, door);
						}
					}
				}

				if (particleHit.isActive() && selectedCreature != null) {

					// Push/pop confines the particle translation to this block, so later draws
					// keep the camera transform.
					gl.glPushMatrix();

					// The angle from player to creature rotates the particle offsets so the burst
					// stays centred on the line of sight.
					directionVector.setDirectional(xpos, 0, zpos, selectedCreature.getMapX(), 0, selectedCreature.getMapY());

					rotateAngle = directionVector.get2DRotateAngle(0, 1);

					float sine = (float) Math.sin(rotateAngle);
					float cosine = (float) Math.cos(rotateAngle);

					// Hit type 3 starts at the player, all others at the selected creature
					if (particleHit.getHitType() == ParticleHit.HIT_SHOOT) {
						gl.glTranslatef(xpos - directionVector.x, 3.2f + dungeonMap.getFloorHeight(xpos, zpos), zpos - directionVector.z);
					} else {
						gl.glTranslatef(selectedCreature.getMapX() - directionVector.x, 3.2f + dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()),
								selectedCreature.getMapY() - directionVector.z);
					}
					
					// Type 4 uses lightning sprites at their own scale. The others grow with
					// activeSteps: 0.4 * steps / 20, so 10 steps gives 0.2.
					if (particleHit.getHitType() == ParticleHit.HIT_ELECTROCUTE) {
						for (ParticleHit.Particle particle : particleHit.getParticles()) {
							if (particle.isActive) {
								//Rotate the render to ensure that the offset angle is centered on the creature
								renderBillboard(gl, IMAGE_ATTACKED_LIGHTNING, particle.position.getRotateXforXZ(sine, cosine), particle.position.y, 
										particle.position.getRotateZforXY(sine, cosine), particle.scale, particle.scale, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
							}
						}
					} else {
						for (ParticleHit.Particle particle : particleHit.getParticles()) {
							if (particle.isActive) {
								//Rotate the render to ensure that the offset angle is centered on the creature
								renderBillboard(gl, IMAGE_HIT, particle.position.getRotateXforXZ(sine, cosine), particle.position.y, 
										particle.position.getRotateZforXY(sine, cosine), 0.4f * particle.activeSteps / 20f, 0.4f * particle.activeSteps / 20f, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
							}
						}
					}

					// A hit carries up to four particle groups. Groups beyond getGroupCount are
					// not drawn.
					if (particleHit.getGroupCount() > 1) {
						for (ParticleHit.Particle particle : particleHit.getParticles2()) {
							if (particle.isActive) {
								//Rotate the render to ensure that the offset angle is centered on the creature
								renderBillboard(gl, IMAGE_HIT, particle.position.getRotateXforXZ(sine, cosine), particle.position.y, 
										particle.position.getRotateZforXY(sine, cosine), 0.4f * particle.activeSteps / 20f, 0.4f * particle.activeSteps / 20f, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
							}
						}
					}

					if (particleHit.getGroupCount() > 2) {
						for (ParticleHit.Particle particle : particleHit.getParticles3()) {
							if (particle.isActive) {
								//Rotate the render to ensure that the offset angle is centered on the creature
								renderBillboard(gl, IMAGE_HIT, particle.position.getRotateXforXZ(sine, cosine), particle.position.y, 
										particle.position.getRotateZforXY(sine, cosine), 0.4f * particle.activeSteps / 20f, 0.4f * particle.activeSteps / 20f, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
							}
						}
					}

					if (particleHit.getGroupCount() > 3) {
						for (ParticleHit.Particle particle : particleHit.getParticles4()) {
							if (particle.isActive) {
								//Rotate the render to ensure that the offset angle is centered on the creature
								renderBillboard(gl, IMAGE_HIT, particle.position.getRotateXforXZ(sine, cosine), particle.position.y, 
										particle.position.getRotateZforXY(sine, cosine), 0.4f * particle.activeSteps / 20f, 0.4f * particle.activeSteps / 20f, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
							}
						}
					}

					gl.glPopMatrix();
				}
				
				if (spellEffect.isActive()) {
					SpellEffect.Particle particle = spellEffect.getParticle();
					// The effect circle is drawn with alpha blending instead of the alpha key,
					// then the alpha key is restored for the remaining draws.
					disableAlphaKey(gl);
					enableAlphaBlend(gl);
					
					renderQuad(gl, IMAGE_EFFECT_CIRCLE, particle.position.x, particle.position.y, particle.position.z, particle.scale, particle.scale, 90f, 1f, 0f, 0f, 
							spellEffect.getRed(), spellEffect.getGreen(), spellEffect.getBlue());
					
					disableAlphaBlend(gl);
					enableAlphaKey(gl);
				}

				// Everything after this point is a 2D overlay drawn over the 3D scene.
				disablePerspective(gl);
				enable2d(gl);

				if (spellEffectSelf.isActive()) {
					for (SpellEffectSelf.Particle particle : spellEffectSelf.getParticles()) {
						if (particle.isActive) {
							blit(gl, IMAGE_SELF_MAGIC, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
									spellEffectSelf.getRed(), spellEffectSelf.getGreen(), spellEffectSelf.getBlue());
						}
					}
				}
				
				if (particleAttacked.isActive()) {
					int attackTextureType = particleAttacked.getAttackedType();
					
					for (ParticleAttacked.Particle particle : particleAttacked.getParticles()) {
						if (particle.isActive) {
							// Attacked types 1 to 9 each select a texture. Any other value draws
							// nothing.
							if (attackTextureType == ParticleAttacked.ATTACKED_PUNCH) {
								
								blit(gl, IMAGE_ATTACKED_PUNCH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_SLASH) {
								blit(gl, IMAGE_ATTACKED_SLASH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_BITE) {
								blit(gl, IMAGE_ATTACKED_BITE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_ICE) {
								blit(gl, IMAGE_ATTACKED_ICE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_FIRE) {
								blit(gl, IMAGE_ATTACKED_FIRE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_LIGHTNING) {
								blit(gl, IMAGE_ATTACKED_LIGHTNING, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_SHADOW) {
								blit(gl, IMAGE_ATTACKED_SHADOW, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_DEATH) {
								blit(gl, IMAGE_ATTACKED_DEATH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == ParticleAttacked.ATTACKED_MAGIC) {
								blit(gl, IMAGE_ATTACKED_MAGIC, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							}
						}
					}
				}

				disableAlphaKey(gl);
				enableAlphaBlend(gl);

				// Damage indicators for the side the player was hit from
				if (previousTime - player.getLastDamageLeft() < 500) {
					blit(gl, IMAGE_DAMAGED, 0, 0, 64, 352, rightRotate);
				}

				if (previousTime - player.getLastDamageRight() < 500) {
					blit(gl, IMAGE_DAMAGED, 256, 0, 64, 352, leftRotate);
				}

				if (previousTime - player.getLastDamageBack() < 500) {
					blit(gl, IMAGE_DAMAGED, 0, 288, 320, 64);
				}

				disableAlphaBlend(gl);
				enableAlphaKey(gl);

				if (currentGameState == GAME_STATE_TALK) {

					blit(gl, IMAGE_CHAT_BOX, 0, 352, 320, 128);

					String statementString = dialog.getCurrentStatement();

					// A statement may start with a speaker name followed by ':'
					String[] statementList = statementString.split(":");

					if (statementList.length == 1) {

						String[] paragraphs = dialog.getCurrentStatement().split("\\n");
						
						float offset = 352 + getCenteredOffset(128, paragraphs.length*16);
						
						for (String text : paragraphs) {

							drawText(gl, text, 10, offset, 10);
							offset += 16;
						}
					} else {
						String title = statementList[0];
						String statementText = statementList[1];
						String[] statementParagraphs = statementText.split("\\n");

						drawText(gl, title, 10, 352 + 10, 10);
						
						// The title takes the top 10 pixels, so the text is centred in the
						// remaining 118.
						float offset = 352 + 10 + getCenteredOffset(128-10, statementParagraphs.length*16);

						for (String text : statementParagraphs) {

							drawText(gl, text, 10, offset, 10);
							offset += 16;
						}
					}
				} else {
					if (!isShowShop) {
						blit(gl, IMAGE_QUICKSLOT, 96, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 128, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 160, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 192, 304, 32, 32);
					}

					// Attack buttons are drawn at half brightness while the corresponding hand
					// cannot attack yet.
					if (!isShowInventory && !isShowShop) {
						if (player.canPerformOffHandAttack(previousTime)) {
							blit(gl, IMAGE_ATTACK_BUTTON_1, 16, 280, 64, 64);
						} else {
							blit(gl, IMAGE_ATTACK_BUTTON_1, 16, 280, 64, 64, 0.5f, 0.5f, 0.5f);
						}

						if (player.canPerformMainHandAttack(previousTime)) {
							blit(gl, IMAGE_ATTACK_BUTTON_2, 240, 280, 64, 64);
						} else {
							blit(gl, IMAGE_ATTACK_BUTTON_2, 240, 280, 64, 64, 0.5f, 0.5f, 0.5f);
						}

						// Equipment slot 4 shows on the left button, tied to the off-hand check.
						// Slot 3 shows on the right button, tied to the main-hand check.
						if (player.isEquipment(Player.SLOT_OFF_HAND)) {
							Item item = player.getEquipment(Player.SLOT_OFF_HAND);

							if (player.canPerformOffHandAttack(previousTime)) {
								blit(gl, item.getImage(), 24, 288, 48, 48);
							} else {
								blit(gl, item.getImage(), 24, 288, 48, 48, 0.5f, 0.5f, 0.5f);
							}
						}

						if (player.isEquipment(Player.SLOT_MAIN_HAND)) {
							Item item = player.getEquipment(Player.SLOT_MAIN_HAND);

							if (player.canPerformMainHandAttack(previousTime)) {
								blit(gl, item.getImage(), 248, 288, 48, 48);
							} else {
								blit(gl, item.getImage(), 248, 288, 48, 48, 0.5f, 0.5f, 0.5f);
							}
						}

						int skillSlotCount = player.getSkillSlotCount();

						if (skillSlotCount > 0) {
							if (player.isSkillSlotActive(0)) {
								// Active slots pulse with targetScale. At a targetScale of 3 the
								// icon is the full 32 pixels. At 2.4 it is 25.6 wide with dx 3.2,
								// which keeps it centred on the same 32-pixel cell.
								float width = (targetScale / 3f * 32f);
								float dx = (16f - width / 2);
								blit(gl, getSkillTexture(player.getSkillSlot(0)), 280f + dx, 232f + dx, width, width);
							} else if (player.canPerformSlotAttack(0, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(0)), 280, 232, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(0)), 280, 232, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}

						if (skillSlotCount > 1) {
							if (player.isSkillSlotActive(1)) {
								float width = (targetScale / 3f * 32f);
								float dx = (16f - width / 2);
								blit(gl, getSkillTexture(player.getSkillSlot(1)), 280f + dx, 184f + dx, width, width);
							} else if (player.canPerformSlotAttack(1, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(1)), 280, 184, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(1)), 280, 184, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}

						if (skillSlotCount > 2) {
							if (player.isSkillSlotActive(2)) {
								float width = (targetScale / 3f * 32f);
								float dx = (16f - width / 2);
								blit(gl, getSkillTexture(player.getSkillSlot(2)), 8f + dx, 232f + dx, width, width);
							} else if (player.canPerformSlotAttack(2, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(2)), 8, 232, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(2)), 8, 232, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}

						if (skillSlotCount > 3) {
							if (player.isSkillSlotActive(3)) {
								float width = (targetScale / 3f * 32f);
								float dx = (16f - width / 2);
								blit(gl, getSkillTexture(player.getSkillSlot(3)), 8f + dx, 184f + dx, width, width);
							} else if (player.canPerformSlotAttack(3, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(3)), 8, 184, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(3)), 8, 184, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}

						// More than four skills adds the cycle arrows above both slot columns.
						if (skillSlotCount > 4) {
							blit(gl, IMAGE_CYCLE_UP, 284, 140, 24, 24);
							blit(gl, IMAGE_CYCLE_UP, 12, 140, 24, 24);
						}

						renderMessages(gl);

						renderCompass(gl);
					} else if (isShowInventory) {
						blit(gl, IMAGE_BUTTON_GROUP_SORT, 288, 192, 32, 32);
						blit(gl, IMAGE_BUTTON_USE, 16, 304, 64, 32);
						blit(gl, IMAGE_BUTTON_DROP, 240, 304, 64, 32);
					} else if (isShowShop) {
						if (shopSelectionType == SHOP_BUY) {
							blit(gl, IMAGE_BUTTON_BUY, 16, 304, 64, 32);
						} else if (shopSelectionType == SHOP_SELL) {
							blit(gl, IMAGE_BUTTON_SELL, 16, 304, 64, 32);
						}

						blit(gl, IMAGE_BUTTON_LEAVE, 240, 304, 64, 32);
					}

					// The portrait goes first so the interface frame overlays it.
					blit(gl, IMAGE_PORTRAIT, 0, 352, 64, 64);
					blit(gl, IMAGE_INTERFACE_FRAME, 0, 352, 64, 64);
					blit(gl, IMAGE_HEALTH_MANA, 64, 352, 64, 128);

					blit(gl, IMAGE_ARROW_UP, 192, 352, 64, 64);
					blit(gl, IMAGE_ARROW_RIGHT, 256, 416, 64, 64);
					blit(gl, IMAGE_ARROW_DOWN, 192, 416, 64, 64);
					blit(gl, IMAGE_ARROW_LEFT, 128, 416, 64, 64);
					blit(gl, IMAGE_ARROW_TURN_LEFT, 128, 352, 64, 64);
					blit(gl, IMAGE_ARROW_TURN_RIGHT, 256, 352, 64, 64);

					if (!isShowFullMap && !isShowInventory) {
						// The level-up icon appears only while exploring, with neither the map nor
						// the inventory open.
						if (player.isLevelUp() && currentGameState == GAME_STATE_EXPLORE) {
							blit(gl, IMAGE_LEVELUP, 280, 8, 32, 32);
						}
					}
					
					if (currentGameState == GAME_STATE_LEVELUP) {
						if (levelUpPage == 1) {
							renderStatsLevelUpPage(gl);
						} else if (levelUpPage == 2) {
							renderSkillsLevelUpPage(gl);
						}
					}

					if (selectedCreature != null) {
						
						// Centres the name on x = 160 assuming 10 pixels per character, so the
						// half-width is 5 pixels per character.
						float offset = ((float) selectedCreature.getName().length()) * 5;
						
						// Name color reflects the creature's remaining health
						if (player.isBlind()) {
							drawText(gl, "?????", 135, 20, 10);
						} else if (selectedCreature.getCurrentHitpoints() > (selectedCreature.getHitpoints() * 3) / 4) {
							drawText(gl, selectedCreature.getName(), 160 - offset, 20, 10);
						} else if (selectedCreature.getCurrentHitpoints() > selectedCreature.getHitpoints() / 2) {
							drawText(gl, selectedCreature.getName(), 160 - offset, 20, 10, 1f, 1f, 0.25f);
						} else if (selectedCreature.getCurrentHitpoints() > selectedCreature.getHitpoints() / 4) {
							drawText(gl, selectedCreature.getName(), 160 - offset, 20, 10, 1f, 0.75f, 0.25f);
						} else {
							drawText(gl, selectedCreature.getName(), 160 - offset, 20, 10, 0.75f, 0.25f, 0.25f);
						}
					}

					renderDungeonMap(gl);

					if (isShowFullMap) {
						renderFullDungeonMap(gl);
					}

					if (isShowInventory) {
						renderInventory(gl);

						if (pickedInventoryItem != null) {
							// Potions and rings are drawn 16 pixels higher under the finger than
							// other dragged items.
							if (pickedInventoryItem.isPotion() || pickedInventoryItem.isRing()) {
								blit(gl, getItemTexture(pickedInventoryItem.getItemType()), pickedItemX - 32, pickedItemY - (32 + 16), 64, 64);
							} else {
								blit(gl, getItemTexture(pickedInventoryItem.getItemType()), pickedItemX - 32, pickedItemY - 32, 64, 64);
							}
						}
					}

					if (isShowShop) {
						renderShop(gl);

						if (pickedInventoryItem != null) {
							if (pickedInventoryItem.isPotion() || pickedInventoryItem.isRing()) {
								blit(gl, getItemTexture(pickedInventoryItem.getItemType()), pickedItemX - 32, pickedItemY - (32 + 16), 64, 64);
							} else {
								blit(gl, getItemTexture(pickedInventoryItem.getItemType()), pickedItemX - 32, pickedItemY - 32, 64, 64);
							}
						}

					} else {
						renderQuickSlot(gl);
					}

					// This frame is drawn after the inventory, shop or quick slots so it stays on
					// top of them.
					blit(gl, IMAGE_INTERFACE_FRAME, 0, 416, 64, 64);

					if (currentGameState == GAME_STATE_PICKUP) {
						renderItemInfo(gl, selectedItem, 40);
					}

					if (selectedInventoryItem != null) {
						if (isShowShop) {
							// Which renderItemInfo flag is set depends on whether the item sits in
							// the player's or the merchant's inventory.
							if (player.getInventoryIndex(selectedInventoryItem) != -1) {
								renderItemInfo(gl, selectedInventoryItem, 140, false, true);
							} else if (selectedMerchant != null && selectedMerchant.getInventoryIndex(selectedInventoryItem) != -1) {
								renderItemInfo(gl, selectedInventoryItem, 140, true, false);
							}
						} else {
							renderItemInfo(gl, selectedInventoryItem, 140);
						}
					}

					if (currentGameState == GAME_STATE_PICKUP) {
						blit(gl, IMAGE_BUTTON_TAKE, 100, 100, 64, 32);
						blit(gl, IMAGE_BUTTON_LEAVE, 180, 100, 64, 32);
					}

					if (currentGameState == GAME_STATE_MERCHANT) {
						blit(gl, IMAGE_BUTTON_SHOP, 100, 100, 64, 32);
						blit(gl, IMAGE_BUTTON_LEAVE, 180, 100, 64, 32);
					}

					if (currentGameState == GAME_STATE_DEAD) {

						String text1 = "You have been knocked down";
						String text2 = "Get up!";

						float xoffset1 = getCenteredOffset(320, 10 *text1.length());
						float xoffset2 = getCenteredOffset(320, 12 *text2.length());

						drawText(gl, text1, xoffset1, 100, 10, 1f, 1f, 1f);
						drawText(gl, text2, xoffset2, 150, 12, 1f, 1f, 1f);

					}

					// Texturing is switched off before the health, mana and experience bars are
					// drawn.
					disableAlphaKey(gl);

					// Tell the renderer to disable using 2d textures
					disable2dTexture(gl);
					
					renderPlayerHealthMana(gl, player);
					renderExperience(gl, player);
				}

				// Finally disable the 2d and return to the ModelView matrix
				disable2d(gl);
			}
		} catch (Exception e) {
			// An exception abandons the rest of the frame, including the disable calls that were
			// still pending.
			Log.e("RenderLoop", "" + e.getMessage());
		}

		// At least one frame has been rendered
		isRendering = true;
	}
}
