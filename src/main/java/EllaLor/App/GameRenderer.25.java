package EllaLor.App;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one frame per call, choosing what to draw from currentGameState. The overlay coordinates
 * follow a 320 by 480 layout.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private Dialog dialog;
	private DungeonMap dungeonMap;

	// GL reference used when generating dungeon levels
	GL10 gl0;

	// Textures
	private int IMAGE_TITLE = -1;
	private int IMAGE_MERCHANT_ZEBO = -1;
	private int IMAGE_ARROW_UP = -1;
	private int IMAGE_ARROW_DOWN = -1;
	private int IMAGE_ARROW_LEFT = -1;
	private int IMAGE_ARROW_RIGHT = -1;
	private int IMAGE_ARROW_TURN_LEFT = -1;
	private int IMAGE_ARROW_TURN_RIGHT = -1;
	private int IMAGE_CYCLE_UP = -1;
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
	private int IMAGE_BUTTON_GROUP_SORT = -1;
	private int IMAGE_QUICKSLOT = -1;
	private int IMAGE_PORTRAIT = -1;
	private int IMAGE_INTERFACE_FRAME = -1;
	private int IMAGE_HEALTH_MANA = -1;
	private int IMAGE_LEVELUP = -1;
	private int IMAGE_PLUS = -1;
	private int IMAGE_MINUS = -1;

	private int IMAGE_HIT = -1;

	// Spell effect textures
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

	private int GAME_STATE_EXPLORE = 0;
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

	private int MENU_SCREEN_MAIN = 0;
	private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
	private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
	private int MENU_SCREEN_NEW_GAME_1 = 3;
	private int MENU_SCREEN_LOAD = 5;
	private int MENU_SCREEN_LOADING_GAME = 6;

	private int SHOP_BUY = 1;
	private int SHOP_SELL = 2;

	/**
	 * Set for a new character and cleared once the first level has placed the player.
	 */
	private boolean isNewPlayer = false;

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

	private ParticleHit particleHit = new ParticleHit();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	private ParticleAttacked particleAttacked = new ParticleAttacked();

	// New character menu values
	private String menuPlayerName = "";
	private int menuStrengthIncrease = 0;
	private int menuEnduranceIncrease = 0;
	private int menuAgilityIncrease = 0;
	private int menuMagicIncrease = 0;

	private float xpos;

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

					String nameText = "ENTER YOUR NAME";
					float offset1 = getCenteredOffset(320, 12 *nameText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, nameText, offset1, 20, 12);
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

					String nameText = "CHOOSE YOUR STATS";
					float offset1 = getCenteredOffset(320, 12 *nameText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, nameText, offset1, 20, 12);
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
					String nameText = "NEW GAME";
					float offset1 = getCenteredOffset(320, 12 *nameText.length());

					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);

					drawText(gl, nameText, offset1, 20, 12);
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

					String nameText = "LOAD GAME";
					float offset1 = getCenteredOffset(320, 12 *nameText.length());

					drawText(gl, nameText, offset1, 20, 12);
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
						float offset3 = getCenteredOffset(480, 16);

						drawText(gl, "Loading...", 120, offset3, 10);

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

					float offset3 = getCenteredOffset(480, 16);

					drawText(gl, "Loading...", 120, offset3, 10);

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

					mediaPlayer = MediaPlayer.create(context, R.raw.dccredits);
					mediaPlayer.setLooping(false);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}

					// The ending reuses introStartTime as its own start time.
					introStartTime = System.currentTimeMillis();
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

						String text4 = null;

						// A story is shown only the first time a deeper level is reached. Revisits
						// show "Loading..." instead. maxDungeonLevel is raised here, before the
						// level is generated.
						if (transitionLevel > maxDungeonLevel) {
							maxDungeonLevel = transitionLevel;
							// Story text for a level sits at index 9 + level, so level 1 reads
							// stories.get(10). The list must hold at least 10 + transitionLevel
							// entries.
							text4 = stories.get(9 + transitionLevel);
							
							String[] paragraphs = text4.split("\\n");
							
							// Centres the paragraph block in the 160-pixel band below the
							// 320-pixel title image, at 16 pixels per line.
							float offset4 = 320 + getCenteredOffset(160, paragraphs.length*16);
							
							for (String text : paragraphs) {

								drawText(gl, text, 10, offset4, 10);
								offset4 += 16;
							}
						} else {
							float offset4 = 320 + getCenteredOffset(160, 16);
							
							drawText(gl, "Loading...", 120, offset4, 10);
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
					if (creature.getState() != 3 && isCreatureVisible(creature)) {

						float height = getCreatureScale(creature.getCreatureType());
						float depth = getCreatureHeightOffset(creature.getCreatureType());
						boolean isMirrored = false;

						// Flip the creature back and forth shortly after it attacks
						if (previousTime - creature.getLastAttack() < 1000) {
							long displacement = previousTime - creature.getLastAttack();

							if (displacement < 200) {
								isMirrored = true;
							} else if (displacement < 400) {
								isMirrored = false;
							} else if (displacement < 600) {
								isMirrored = true;
							} else if (displacement < 800) {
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
							if (creature.getState() == 2) {
								// Dying creatures sink into the floor
								renderBillboard(gl, creature.getImage(), creature.getMapX(), dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()) + depth
										- (float) (previousTime - creature.getDeathTime()) / 180f, creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
							} else if (previousTime - creature.getLastDamage() < 300) {
								if (isMirrored) {
									renderBillboardFlipped(gl, creature.getImage(), creature.getMapX(),
										depth + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
								} else {
									renderBillboard(gl, creature.getImage(), creature.getMapX(),
										depth + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height, 1f, 0.5f, 0.5f);
								}
							} else {
								if (isMirrored) {
									renderBillboardFlipped(gl, creature.getImage(), creature.getMapX(),
										depth + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height);
								} else {
									renderBillboard(gl, creature.getImage(), creature.getMapX(),
										depth + dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(), height, height);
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
					if (particleHit.getHitType() == 3) {
						gl.glTranslatef(xpos - directionVector.x, 3.2f + dungeonMap.getFloorHeight(xpos, zpos), zpos - directionVector.z);
					} else {
						gl.glTranslatef(selectedCreature.getMapX() - directionVector.x, 3.2f + dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()),
								selectedCreature.getMapY() - directionVector.z);
					}
					
					// Type 4 uses lightning sprites at their own scale. The others grow with
					// activeSteps: 0.4 * steps / 20, so 10 steps gives 0.2.
					if (particleHit.getHitType() == 4) {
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
							if (attackTextureType == 1) {
								
								blit(gl, IMAGE_ATTACKED_PUNCH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 2) {
								blit(gl, IMAGE_ATTACKED_SLASH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 3) {
								blit(gl, IMAGE_ATTACKED_BITE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 4) {
								blit(gl, IMAGE_ATTACKED_ICE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 5) {
								blit(gl, IMAGE_ATTACKED_FIRE, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 6) {
								blit(gl, IMAGE_ATTACKED_LIGHTNING, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 7) {
								blit(gl, IMAGE_ATTACKED_SHADOW, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 8) {
								blit(gl, IMAGE_ATTACKED_DEATH, particle.position.x, particle.position.y, 64 * particle.scale, 64 * particle.scale, 
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (attackTextureType == 9) {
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
						if (player.isEquipment(4)) {
							Item item = player.getEquipment(4);

							if (player.canPerformOffHandAttack(previousTime)) {
								blit(gl, item.getImage(), 24, 288, 48, 48);
							} else {
								blit(gl, item.getImage(), 24, 288, 48, 48, 0.5f, 0.5f, 0.5f);
							}
						}

						if (player.isEquipment(3)) {
							Item item = player.getEquipment(3);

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
