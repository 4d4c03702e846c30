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

/**
 * GLSurfaceView calls a Renderer on its own GL thread, so any field here that the UI thread also
 * writes is shared between two threads.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	
	private Dialog dialog;
	private DungeonMap dungeonMap;
	private FloatBuffer fogColorBuffer;
	/**
	 * A GL10 handle is only usable on the thread that owns the GL context, so calls through it
	 * belong on the render thread.
	 */
	GL10 gl0;
	
	private float red = 0.0f, green = 0.0f, blue = 0.0f;
	/**
	 * Both stay 0 until the surface size is stored. Float division by either before then gives
	 * Infinity or NaN rather than an exception.
	 */
	private float screenWidth = 0.0f, screenHeight = 0.0f;
	
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();
	private List<Integer> dungeonSeeds = new ArrayList<Integer>();
	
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
	
		// Game states
	private int GAME_STATE_EXPLORE = 0;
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
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_STARTUP = 8;
	private int GAME_STATE_MAIN_MENU = 9;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	
		// Main screens
	private int MENU_SCREEN_MAIN = 0;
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
	
	/**
	 * Starts false, so texture-dependent drawing can be gated until loading has finished.
	 */
	private boolean isTexturesLoaded = false;
	
	// Player creation data
	private boolean isNewPlayer = false;
	
	// Strings
	private String levelText = "";
	
	/**
	 * All selections start null, so code that reads them has to handle the case where nothing is
	 * selected.
	 */
	private Creature selectedCreature = null;
	private Merchant selectedMerchant = null;
	private Item selectedItem = null;
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;
	
		// Object lists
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
	
	/**
	 * Both arrays have 32 slots, and each slot is null until filled. A skill's name and
	 * description share one index, so the two lengths must stay equal.
	 */
	private String[] skillNames = new String[32];
	private String[] skillDescriptions = new String[32];
	
	private Messages messages = new Messages();
	private ParticleHit particleHit = new ParticleHit();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	private ParticleAttacked particleAttacked = new ParticleAttacked();
	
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
	
	// Angle conversion factors
	private final float piover180;	// degree radian conversion factor
	/**
	 * These three and TOUCH_SCALE are blank finals, so every constructor must assign each exactly
	 * once. For example, 90 * DEG_TO_RAD ≈ 1.5708 and 1 * RAD_TO_DEG ≈ 57.296. piover180 holds the
	 * same factor as DEG_TO_RAD.
	 */
	private final float RAD_TO_DEG;	// 180/pi
	private final float DEG_TO_RAD;	// pi/180
	
	// Main player data
	private Player player;

	// Vectors
	private Vertex directionVector;
	
	private float heading;		// Heading
	
	// Main player position
	private float xpos,  zpos, ypos, yrot,
	// Delta player position
				 dxpos, dzpos, dyrot,
	
	// Movement delta
				 mdxpos, mdzpos;
	
	// Look up and down
	private float lookupdown;
	
	// Previous touch position
	private float oldX, oldY;				
	
	// Screen offsets
	private float targetScale, targetScaleChange,
				  inventoryOffsetVelocity, inventoryOffset,
				  shopOffsetVelocity, shopOffset,
				  pickedItemX, pickedItemY, scrollOffsetY;
	
	// Time variables
	private long previousTime, deadStartTime, endingStartTime, timeStep, steps, touchDownTime, lastTapTime, introStartTime, gameStartTime;
	
	private float lastTapX, lastTapY;
	
	// States
	private int currentGameState, pausedGameState, continueGameState, menuScreen,
				currentDungeonLevel, startLevel, maxDungeonLevel, transitionLevel,
				shopSelectionType,
				levelUpPage, levelUpIndex, levelUpSelected,
				strengthIncrease, enduranceIncrease, agilityIncrease, magicIncrease,
				selectedListIndex;
	
	// Boolean states
	private boolean speechZeboStart,
					speechCavernScoutAlert, speechCavernGrimloc, speechCavernCaveinInfo, speechZeboCavern,
					speechTempleEntranceInfo, speechTempleMarius, speechZeboTemple,
					speechCryptArchelaus,						
					isGrimlocDead, isGatekeeperDead, isHereticDead,	isMariusGaenDead,
					isEvangelinDead, isArchelausDead, isRendering, isTouchDown, isShowFullMap, isShowInventory, isShowShop,
					isLevelTransition, isLoadingScreen, isRenderingIntro, isRenderingEnding, isStartIntro, isStartLoading, isRenderingStartup, isRenderingLoadingScreen,
					isMusicPlaying;
	
	// Scale for touch movement
	private final float TOUCH_SCALE;
	
	// Audio
	DungeonSounds sounds;
	/**
	 * Two players let a second track sound alongside the first. Each MediaPlayer holds native
	 * resources until release() is called on it.
	 */
	MediaPlayer mediaPlayer;
	MediaPlayer merchantPlayer;
	
	// Demo build data
	private boolean IS_DEMO_BUILD;
	private int MAX_DEMO_LEVEL;
	
	/**
	 * fogMode is null until assigned, and fogFilter starts at 0.
	 */
	private int fogFilter;
	private int fogMode[];
	
	/**
	 * Fixed-function GL fog takes its colour as four RGBA floats. fogColorBuffer carries the same
	 * values in buffer form.
	 */
	private float fogColor[];	// Color to fade dungeon into
	
	/**
	 * All these coordinate arrays are null until assigned, so reading one before setup throws
	 * NullPointerException.
	 */
	float fontCoords[];
	float hFlip[];
	float vFlip[];
	float leftRotate[];
	float rightRotate[];	
	float compassCoords[];
	
	private Context context;
	
	// Buffers for 2D blitting
	FloatBuffer blitVertexBuffer;
	FloatBuffer blitTextureBuffer;
	/**
	 * OpenGL ES 1.x draws indices as unsigned bytes or shorts. With shorts, one indexed draw can
	 * address at most 65536 vertices.
	 */
	ShortBuffer blitIndexBuffer;

}
