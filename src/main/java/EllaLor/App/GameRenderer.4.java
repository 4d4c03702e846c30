package EllaLor.App;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Renderer that also handles touch input. Game state, menu screen and shop selection are plain int
 * fields compared by value.
 */
public class GameRenderer implements GLSurfaceView.Renderer 
{
	private Dialog dialog;
	/**
	 * Holds one seed per dungeon level. The New Game path adds DUNGEON_LEVELS entries after
	 * resetGlobalVariables.
	 */
	private List<Integer> dungeonSeeds = new ArrayList<>();

	// Game states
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

	// Main menu screens
	private int MENU_SCREEN_MAIN = 0;
	private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
	private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
	private int MENU_SCREEN_NEW_GAME_1 = 3;
	private int MENU_SCREEN_LOAD = 5;
	private int MENU_SCREEN_LOADING_GAME = 6;

	// Shop selection types
	private int SHOP_NONE = 0;
	private int SHOP_BUY = 1;
	private int SHOP_SELL = 2;

	private int DUNGEON_LEVELS = 14;
	private Merchant selectedMerchant = null;
	private Item selectedInventoryItem = null;
	private List<String> playerListing = new ArrayList<>();
	private List<String> gameListing = new ArrayList<>();
	private Random rand = StaticRandom.getRandom();
	private String menuPlayerName = "";
	private int menuStrengthIncrease = 0;
	private int menuEnduranceIncrease = 0;
	private int menuAgilityIncrease = 0;
	private int menuMagicIncrease = 0;
	/**
	 * Budget for the new character screen. menuStatPoints plus the four menu increases always add
	 * up to 30 there.
	 */
	private int menuStatPoints = 30;
	private float inventoryOffset;
	private float shopOffset;
	private float scrollOffsetY;
	private long lastTapTime;
	private float lastTapX;
	private float lastTapY;
	private int currentGameState;
	/**
	 * The state that a "continue" tap on the death screen returns to.
	 */
	private int continueGameState;
	private int menuScreen;
	private int startLevel;
	private int transitionLevel;
	private int shopSelectionType;
	private int levelUpPage;
	private int levelUpIndex;
	/**
	 * Values above -1 mean a skill row is chosen for the level-up confirm.
	 */
	private int levelUpSelected;
	private int strengthIncrease;
	private int enduranceIncrease;
	private int agilityIncrease;
	private int magicIncrease;
	private int selectedListIndex;
	private boolean speechZeboStart;
	private boolean speechCavernScoutAlert;
	private boolean speechCavernGrimloc;
	private boolean speechCavernCaveinInfo;
	private boolean speechZeboCavern;
	private boolean speechTempleEntranceInfo;
	private boolean speechTempleMarius;
	private boolean speechZeboTemple;
	private boolean speechCryptArchelaus;
	private boolean isTouchDown;
	private boolean isShowFullMap;
	private boolean isShowInventory;
	private boolean isShowShop;
	private boolean isLevelTransition;
	private boolean isLoadingScreen;
	private boolean isStartLoading;
	MediaPlayer mediaPlayer;
	MediaPlayer merchantPlayer;
	private Player player;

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
						// Each listing entry must contain a space. The file name is the text
						// before the first one.
						fileName = fileName.substring( 0, fileName.indexOf( " " ) );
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
						fileName = fileName.substring( 0, fileName.indexOf( " " ) );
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
									if ( newSlotCount > slotCount && slotCount < 4 ) {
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
						if ( player.isEquipment(5) ) {
							selectedInventoryItem = player.getEquipment(5);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 128 && xTap < 160 && yTap > 32 && yTap < 64 ) {
						if ( player.isEquipment(6) ) {
							selectedInventoryItem = player.getEquipment(6);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 192 && xTap < 256 && yTap > 0 && yTap < 64 ) {
						if ( player.isEquipment(0) ) {
							selectedInventoryItem = player.getEquipment(0);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 256 && xTap < 320 && yTap > 0 && yTap < 64 ) {
						if ( player.isEquipment(2) ) {
							selectedInventoryItem = player.getEquipment(2);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 128 && xTap < 192 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(3) ) {
							selectedInventoryItem = player.getEquipment(3);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 192 && xTap < 256 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(1) ) {
							selectedInventoryItem = player.getEquipment(1);
						} else {
							selectedInventoryItem = null;
						}
					} else if ( xTap > 256 && xTap < 320 && yTap > 64 && yTap < 128 ) {
						if ( player.isEquipment(4) ) {
							selectedInventoryItem = player.getEquipment(4);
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
				} else if ( skillSlots > 4 && xTap > 272 && xTap < 320 && yTap > 120 && yTap < 168 ) {
					// Slot Rotate Right
					onRotateSkillSlotRight();
				} else if ( skillSlots > 4 && xTap > 0 && xTap < 48 && yTap > 120 && yTap < 168 ) {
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
}
