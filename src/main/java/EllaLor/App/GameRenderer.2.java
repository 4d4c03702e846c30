package EllaLor.App;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer holding the whole game state; besides the GLSurfaceView.Renderer work it also owns
 * music playback and the pause, menu and save-and-quit transitions.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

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

    private String[] skillNames = new String[32];
    private String[] skillDescriptions = new String[32];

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
    private int shopSelectionType = 0;
    private int levelUpPage = 1;
    private int levelUpIndex = 0;
    /**
     * -1 lies outside every valid index and stands for no entry picked; reset returns it to -1.
     */
    private int levelUpSelected = -1;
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
        player.setPosistion(0, 0);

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
        shopSelectionType = 0;
        levelUpPage = 1;
        levelUpIndex = 0;
        levelUpSelected = -1;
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
        if(isMusicPlaying == true)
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
            }
            if(merchantPlayer != null) {
                merchantPlayer.pause();
                merchantPlayer.stop();
            }

            // Play the title theme
            mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
            mediaPlayer.setLooping(true);
            if(isMusicPlaying == true)
                mediaPlayer.start();
        }
    }

    /**
     * The flag flips, but mediaPlayer follows its own playing state rather than the flag.
     * merchantPlayer can only be paused here, never started.
     */
    public void onMusic() {
        if(isMusicPlaying == true)
            isMusicPlaying = false;
        else
            isMusicPlaying = true;

        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying() == true)
                mediaPlayer.pause();
            else
                mediaPlayer.start();
        }

        if(merchantPlayer != null) {
            if(merchantPlayer.isPlaying() == true)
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
        if(mediaPlayer != null && (isMusicPlaying == true))
            mediaPlayer.start();
    }
}
