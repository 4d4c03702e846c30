package EllaLor.App;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    //Environment Variables
    private float xpos = 0;
    private float zpos = 0;
    private float heading = 0.0f;
    private float yrot = 0.0f;

    /**
     * Last step's camera change, kept after the move is applied.
     */
    private float dxpos = 0.0f;
    private float dzpos = 0.0f;
    private float dyrot = 0.0f;

    //Textures
    private int IMAGE_TITLE = -1;
    private int IMAGE_CODE_ZOMBIE = -1;
    private int IMAGE_CHAT_BOX = -1;
    private int IMAGE_QUICKSLOT = -1;
    private int IMAGE_PLUS = -1;
    private int IMAGE_MINUS = -1;
    private int IMAGE_FONT = -1;
    private int IMAGE_STORY_1 = -1;
    private int IMAGE_STORY_2 = -1;
    private int IMAGE_STORY_3 = -1;
    private int IMAGE_STORY_4 = -1;
    private int IMAGE_STORY_5 = -1;

    //Game States
    private int GAME_STATE_TALK = 3;
    private int GAME_STATE_PAUSED = 6;
    private int GAME_STATE_LOADING = 5;
    private int GAME_STATE_STARTUP = 8;
    private int GAME_STATE_MAIN_MENU = 9;
    private int GAME_STATE_DEAD = 10;
    private int GAME_STATE_ENDING = 11;

    /**
     * Deepest level; an exit on this level does not lead further down.
     */
    private int DUNGEON_LEVELS = 14;

    private int currentGameState;
    private int currentDungeonLevel;
    /**
     * Level to load next; only read while isLevelTransition is set.
     */
    private int transitionLevel;

    private boolean isRendering;
    private boolean isLevelTransition;
    private boolean isMusicPlaying;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<Door> doors = new ArrayList<Door>();

    private Context context;
    private Dialog dialog;
    private Player player;
    private DungeonMap dungeonMap;

    //Allows for easily changing from Demo to Full Game
    private boolean IS_DEMO_BUILD;
    private int MAX_DEMO_LEVEL;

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
                    if (speechID == 1 || speechID == 6 || speechID == 10) {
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
    /**
     * Null until the first merchant speech creates it.
     */
    MediaPlayer merchantPlayer;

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

                // 0.017453292 converts degrees to radians (pi / 180) and 7.0 is the world distance
                // of one step. Heading 0 gives dxpos = 0, dzpos = -7; heading 90 gives dxpos = -7,
                // dzpos about 0.
                dxpos = -(float) Math.sin(heading * 0.017453292f) * 7.0f;
                dzpos = -(float) Math.cos(heading * 0.017453292f) * 7.0f;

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
                    if (speechID == 1 || speechID == 6 || speechID == 10) {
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
                dxpos = (float) Math.sin(heading * 0.017453292f) * 7.0f;
                dzpos = (float) Math.cos(heading * 0.017453292f) * 7.0f;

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
                    if (speechID == 1 || speechID == 6 || speechID == 10) {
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
                dxpos = -(float) Math.sin((heading + 90.0f) * 0.017453292f) * 7.0f;
                dzpos = -(float) Math.cos((heading + 90.0f) * 0.017453292f) * 7.0f;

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
                    if (speechID == 1 || speechID == 6 || speechID == 10) {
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
                dxpos = -(float) Math.sin((heading - 90.0f) * 0.017453292f) * 7.0f;
                dzpos = -(float) Math.cos((heading - 90.0f) * 0.017453292f) * 7.0f;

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
                    if (speechID == 1 || speechID == 6 || speechID == 10) {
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
}
