package EllaLor.App;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    
    private static int[] $SWITCH_TABLE$EllaLor$App$Direction;
    
    //====================
    // Texture constants
    //====================
    private int IMAGE_TITLE = -1;
    private int IMAGE_CODE_ZOMBIE = -1;
    
    //================================
    // Transient level items variables
    //================================
    private DungeonMap dungeonMap;
    /**
     * Filled with one seed per dungeon level by createNewCharacter.
     */
    private List<Integer> dungeonSeeds = new ArrayList<Integer>();
    
    //====================
    // Game state
    //====================
    private int GAME_STATE_INTRO = 4;
    private int GAME_STATE_STARTUP = 8;
    private int GAME_STATE_MAIN_MENU = 9;
    
    private int MENU_SCREEN_MAIN = 0;
    
    private int DUNGEON_LEVELS = 14;
    
    private boolean isNewPlayer = false;
    
    //====================
    // Player related lists
    //====================
    private Player player;
    
    // Creatures on the game map
    private List<Creature> creatures = new ArrayList<Creature>();
    
    // List of shops/inns/etc. on the map
    private List<Merchant> merchants = new ArrayList<Merchant>();
    
    private List<Door> doors = new ArrayList<Door>();
    
    // Generic list of messages on screen.
    private Messages messages = new Messages();
    
    // Generic particle effects.
    private ParticleAttacked particleAttacked = new ParticleAttacked();
    
    DungeonSounds sounds;
    
    private Random rand = StaticRandom.getRandom();
    
    
    private String menuPlayerName = "";
    
    /**
     * Points added on top of the base value 10 when a new character is created.
     */
    private int menuStrengthIncrease = 0;
    private int menuEnduranceIncrease = 0;
    private int menuAgilityIncrease = 0;
    private int menuMagicIncrease = 0;
    
    /**
     * Push-back offset set in advanceTurn, with magnitude 7/3 split across the x and z axes by the
     * push direction.
     */
    private float dxpos;
    private float dzpos;
    
    /** The time of the previous frame */
    private long previousTime;
    
    /** The time the game start screen began */
    private long gameStartTime;
    
    
    //====================
    // Rendering variables
    //====================
    
    private int currentGameState;
    private int menuScreen;
    
    private int maxDungeonLevel;    // Max levels player has visited so far
    
    private boolean isRenderingIntro;
    private boolean isStartIntro;
    private boolean isRenderingStartup;
    
    /**
     * Starts the particle effect and color that belong to the given attack type.
     * @param id attack type
     */
    public void visualizeCreatureAttack(int id) {
        // Several ids share an effect and differ only in colour. Ids not listed here (for example
        // 20, 27, 32, or any above 67) start no effect and change nothing.
        if (id == 0) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 1) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 2) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 3) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 2, 0);
        } else if (id == 4) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 5) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.5f, .5f, .5f);
        } else if (id == 6) {    // Sword attack
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 7) {    // Sword attack
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .4f, .4f);
        } else if (id == 8) {
            particleAttacked.StartMagic();    // Magic attack yellow
            particleAttacked.setColor(1, 1, .7f);
        } else if (id == 9) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.2f, 1f, .2f);
        } else if (id == 10) {    // Fire attack
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 11) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 12) {
            particleAttacked.StartIce();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 13) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 14) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.2f, .2f, 1.0f);
        } else if (id == 15) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1.0f, .2f, .2f);
        } else if (id == 16) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 17) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 18) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1.0f, .2f, .2f);
        } else if (id == 19) {
            particleAttacked.StartMagic();    // Magic attack blue
            particleAttacked.setColor(.2f, .2f, 1.0f);
        } else if (id == 21) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1f, 1f, 1f);
        } else if (id == 22) {    // Magic attack purple
            particleAttacked.StartMagic();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (id == 23) {    // Fire attack
            particleAttacked.StartFire();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (id == 24) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .1f, 1.0f);
        } else if (id == 25) {
            particleAttacked.StartShadow();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 26) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.9f, .9f, .9f);
        } else if (id == 28) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.2f, 1f, .2f);
        } else if (id == 29) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.9f, .9f, .6f);
        } else if (id == 30) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.6f, .0f, .8f);
        } else if (id == 31) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .5f, .0f);
        } else if (id == 33) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.7f, .5f, .0f);
        } else if (id == 34) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.6f, 0.6f);
        } else if (id == 36) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (id == 37) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.8f, 0.2f, 0.0f);
        } else if (id == 38) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1.0f, 1.0f, 0.6f);
        } else if (id == 39) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (id == 40) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 41) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (id == 42) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.8f, 0.2f, 0.0f);
        } else if (id == 44) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.1f, 0.1f, 0.1f);
        } else if (id == 45) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.5f, 0.2f, 0.1f);
        } else if (id == 46) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        } else if (id == 48) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (id == 49) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (id == 50) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.7f, 0.0f);
        } else if (id == 51) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1.0f, 1.0f, 0.7f);
        } else if (id == 52) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(9, 0.9f, 0.9f);
        } else if (id == 53) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 0.2f, 0.0f);
        } else if (id == 54) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (id == 55) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (id == 56) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.8f, 0.8f, 0.8f);
        } else if (id == 57) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1.0f, 0.4f, 0.4f);
        } else if (id == 58) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1.0f, 0.9f, 0.9f);
        } else if (id == 60) {
            particleAttacked.StartBite();
            particleAttacked.setColor(0.6f, 0.5f, 0.0f);
        } else if (id == 64) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1f, 0.1f, 0.1f);
        } else if (id == 65) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.5f, 0.5f, 1.0f);
        } else if (id == 67) {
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
                if (creature.getState() == 1) {    // Is creature really coming?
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
                            temp.setState(0);    // STRAIGHT!
                            temp = Action.getCreatureAt(creatures, 1, x, y);
                            temp.moveTo(dungeonMap.getMapX(x) + 1.5f, dungeonMap.getMapY(y) + 1.3f);
                            temp.setState(0);    // STRAIGHT!
                        } else if (count == 1) {
                            creature.moveTo(dungeonMap.getMapX(x), dungeonMap.getMapY(y));
                            creature.setState(0);
                            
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
                if (creature.canPerformAction() == true) {
                    // So, he can make an attack right?
                    if (isCreatureVisible(creature)) { // Even enemy has to see you
                        
                        // Test line of sight
                        if (dungeonMap.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY()) == true) {
                            boolean isLineOfSight = isDoorLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY());
                            if (isLineOfSight == true) {
                                int attackType = Action.creatureAttack(creature, player, creatures, doors, messages, dungeonMap, previousTime);
                                // -1 means no attack took place; only a real attack shows an
                                // effect, plays a sound and spends the creature's action.
                                if (attackType != -1) {
                                    visualizeCreatureAttack(attackType);
                                    playCreatureSound(creature);
                                    
                                    // Reset it creature can't act anymore
                                    creature.resetAction();
                                }
                                
                                // New creature created during attack?
                                if (Action.isCreatedCreature == true) {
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
                                    dxpos = 7/3.0f * (float) Math.sin(0.017453292f * angle);
                                    dzpos = 7/3.0f * (float) Math.cos(0.017453292f * angle);
                                    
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
            
            if (creature.getState() == 0) {
                
                if (creature.canPerformAction() == true) { // Can perform an action
                    
                    // Let's see where we want to go
                    Direction direction = Action.getSensoryPlayerDirection(dungeonMap, creature, player);
                    
                    // Might not be possible
                    if (dungeonMap.isWalkable(creature.getX(), creature.getY(), direction) == false) {
                        // If the preferred direction cannot be walked, an alternative towards the
                        // player is tried; NONE means no way was found and the creature stays put.
                        direction = Direction.getAlternativeDirectionBetweenPoints(direction, creature.getX(), creature.getY(), player.getX(), player.getY());
                    }
                    
                    if (direction != Direction.NONE) { // I can find some way
                        
                        int nx = creature.getX(direction);
                        int ny = creature.getY(direction);
                        
                        // Whether a door on the target square blocks the way
                        boolean ison = false;
                        
                        // Only the first door found on the target square counts. State 0 lets the
                        // creature through; any other state blocks it this turn. A state 1 door is
                        // also opened now with a sound, but still blocks until a later turn.
                        for (Door door : doors) {
                            if (door.getX() == nx && door.getY() == ny) { // Door found
                                if (door.getState() != 0) { // But is it open too?
                                    
                                    if (door.getState() == 1) { // Need to open that?
                                        
                                        sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                                        door.activate();
                                    }
                                    ison = true;
                                }
                                break;
                            } 
                        }                       
                        
                        // Only if not blocked by door
                        if (ison == false) {
                            // Not blocked by door -> see if something is in the way - go on then
                            
                            if (Action.isPlayerBlocking(creature, player, direction) == false) {
                                // Checked again because the direction may have been replaced by
                                // the alternative above.
                                if (dungeonMap.isWalkable(creature.getX(), creature.getY(), direction) == true) {
                                    // Merchant in the way?
                                    if (Action.isMerchantAt(merchants, nx, ny) == false) {
                                        // Here would be free, check if there is someone else here...
                                        int count = Action.getNumberCreaturesAt(creatures, nx, ny);
                                        
                                        // A square holds at most two creatures. When one is
                                        // already there, both are moved to the two offset spots so
                                        // they do not overlap.
                                        if (count < 2) {
                                            if (count == 1) {
                                                Creature temp = Action.getCreatureAt(creatures, 0, nx, ny);
                                                temp.setState(0); // STRAIGHT!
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
            if (creature.isDead() == false) {
                // Creatures already in state 1 have been placed at the player in an earlier turn
                // and are skipped.
                if (creature.getState() != 1) {
                    if (Action.isNextToPlayer(dungeonMap, creature, player) == true) {
                        // He is next to player -> attack him
                        
                        // First calculate its new destination
                        // We have to move him to be next to player
                        Direction direction = Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());
                        float yourCreatureX = dungeonMap.getMapX(player.getX());
                        float yourCreatureY = dungeonMap.getMapY(player.getY());
                        // Only the four case values handled here change the destination. Any other
                        // direction leaves the creature's destination as it was, though it still
                        // switches to state 1.
                        switch ($SWITCH_TABLE$EllaLor$App$Direction()[direction.ordinal()]) {
                        case 2: {
                            // Puts the creature 4.5 units (3.5 + 1) from the centre of the
                            // player's square on one axis; the other axis keeps its current
                            // destination.
                            creature.moveTo(creature.getDestinationX(), yourCreatureY + 3.5f + 1);
                            break;
                        }
                        case 4: {
                            creature.moveTo(yourCreatureX - 3.5f - 1, creature.getDestinationY());                           
                            break;
                        }
                        case 6: {
                            creature.moveTo(creature.getDestinationX(), yourCreatureY - 3.5f - 1);
                            break;
                        }
                        case 8: {
                            creature.moveTo(yourCreatureX + 3.5f + 1, creature.getDestinationY());
                            break;
                        }
                        default: {
                            break;
                        }
                        }
                        // Creature should behave as if coming now
                        creature.setState(1);    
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
            if (merchant.getState() != 1) { // Target not already selected
                if (Action.isNextToPlayer(dungeonMap, merchant, player) == true) {
                    // He is next to player
                    // First calculate its new destination
                    // We have to move him to be next to player
                    Direction direction = Direction.getBasicDirectionBetweenPoints(merchant.getX(), merchant.getY(), player.getX(), player.getY());
                    float yourMerchantX = dungeonMap.getMapX(player.getX());
                    float yourMerchantY = dungeonMap.getMapY(player.getY());
                    // As with creatures, only the four handled case values move the merchant;
                    // other directions still set state 1 without moving him.
                    switch ($SWITCH_TABLE$EllaLor$App$Direction()[direction.ordinal()]) {
                    case 2: {
                        merchant.moveTo(merchant.getDestinationX(), yourMerchantY + 3.5f + 1);
                        break;
                    }
                    case 4: {
                        merchant.moveTo(yourMerchantX - 3.5f - 1, merchant.getDestinationY());
                        break;
                    }
                    case 6: {
                        merchant.moveTo(merchant.getDestinationX(), yourMerchantY - 3.5f - 1);
                        break;
                    }
                    case 8: {
                        merchant.moveTo(yourMerchantX + 3.5f + 1, merchant.getDestinationY());
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                    
                    merchant.setState(1);
                }
            }
        }
        for (Merchant merchant : merchants) {
            if (merchant.getState() != 0) { // Now target selected
                if (Action.isNextToPlayer(dungeonMap, merchant, player) == false) {
                    // He is not next to player anymore
                    // Let's go to the middle of the square
                    float posX = dungeonMap.getMapX(merchant.getX());
                    float posY = dungeonMap.getMapY(merchant.getY());
                    merchant.moveTo(posX, posY);
                    merchant.setState(0);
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
        long startTime = currentTime - gameStartTime;
        
        // Fade the logo in, then out, then fade the title in
        float newValue = 1;
        if (startTime < 2000) {
            newValue = startTime / 2000f;
        }
        
        if (startTime > 6000 && startTime <= 8000) {
            newValue = ((int) startTime - 6000) / 2000f;
            newValue = 1 - newValue;
        } else if (startTime > 8000 && startTime <= 10000) {
            newValue = ((int) startTime - 8000) / 2000f;
        }
        
        if (startTime < 8000) {
            // The same value is passed for all three colour channels, so the image is simply
            // dimmed towards black.
            blit(gl, this.IMAGE_CODE_ZOMBIE, 32, 208, 256, 64, newValue, newValue, newValue);
        } else if (startTime < 10000) {
            blit(gl, this.IMAGE_TITLE, 0, 0, 320, 320, newValue, newValue, newValue);
        } else {
            blit(gl, this.IMAGE_TITLE, 0, 0, 320, 320, newValue, newValue, newValue);
            // Reached on every frame from 10 seconds on; switching state here is what ends this
            // screen.
            currentGameState = this.GAME_STATE_MAIN_MENU;
            menuScreen = this.MENU_SCREEN_MAIN;
        }
    }
}
