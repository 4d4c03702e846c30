package EllaLor.App;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer
{	
	// Game States
	private int GAME_STATE_EXPLORE = 0;
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_PAUSED = 6;	
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	// Selections
	private int SHOP_NONE = 0;
	private DungeonMap dungeonMap;	
	private Merchant selectedMerchant = null;
	private Item selectedItem = null;
	private Item selectedInventoryItem = null;	
	private Item pickedInventoryItem = null;
	private List<Item> items = new ArrayList<Item>();
	// Effects
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	// Random
	private Random rand = StaticRandom.getRandom();
	// Floats
	private float xpos, zpos;
	private float dxpos, dzpos;
	private float inventoryOffset;
	private float shopOffset;
	private float pickedItemX;
	private float pickedItemY;
	// Time objects
	private long previousTime;
	private long touchDownTime;
	// Last tap position
	private float lastTapX;
	private float lastTapY;
	// State objects
	private int currentGameState;
	private int shopSelectionType;
	// Level up
	private int levelUpPage;
	private int levelUpIndex;
	private int levelUpSelected;
	private int strengthIncrease;
	private int enduranceIncrease;
	private int agilityIncrease;
	private int magicIncrease;	
	// Booleans
	private boolean isTouchDown;
	private boolean isShowFullMap;
	private boolean isShowInventory;
	private boolean isShowShop;
	private boolean isMusicPlaying;
	// Sounds
	DungeonSounds sounds;
	MediaPlayer merchantPlayer;	
	// Context and player object
	private Context context;
	private Player player;

	public void onOverload (int slotNum) {
		if(player.isStunned()==false && player.isParalyzed()==false
				 && player.isPossessed()==false) {
			int level=0;
			if ((level=player.getSkillLevel(31))!=0) {
				// Costs four mana per character level; with too little mana the whole cast is
				// skipped, with no effect, sound or cooldown stamp.
				if (player.getCurrentMana()>=player.getLevel()*4) {
					// Damage is magic × 10 × skill level as a percentage, rounded to nearest; e.g.
					// magic 20, level 3 gives (600+50)/100 = 6.
					int dmg=((player.getMagic()*10)*level+50)/100;
					if (player.isCharged()) {
						// A stored charge adds 50% per level of skill 30 and is used up by this
						// cast; e.g. dmg 6, level 2 gives 6 + 650/100 = 12.
						dmg=dmg+((dmg*50*player.getSkillLevel(30)+50)/100);
						player.setIsCharged(false);
					}
					// Stun chance grows by 20 per skill level.
					int ch=level*20;
					player.expendMana(player.getLevel()*4);
					// Damage closest 9 squares
					int x=player.getX();
					int y=player.getY();
					damageCreaturesAt(dmg, x-1, y-1);
					stunCreaturesAt(ch, x-1, y-1);
					damageCreaturesAt(dmg, x, y-1);
					stunCreaturesAt(ch, x, y-1);
					damageCreaturesAt(dmg, x+1, y-1);
					stunCreaturesAt(ch, x+1, y-1);
					damageCreaturesAt(dmg, x-1, y);
					stunCreaturesAt(ch, x-1, y);
					// The 3x3 block includes the player's own square.
					damageCreaturesAt(dmg, x, y);
					stunCreaturesAt(ch, x, y);
					damageCreaturesAt(dmg, x+1, y);
					stunCreaturesAt(ch, x+1, y);
					damageCreaturesAt(dmg, x-1, y+1);
					stunCreaturesAt(ch, x-1, y+1);
					damageCreaturesAt(dmg, x, y+1);
					stunCreaturesAt(ch, x, y+1);
					damageCreaturesAt(dmg, x+1, y+1);
					stunCreaturesAt(ch, x+1, y+1);
					// Remember current time
					player.setLastSlotAttack(slotNum, previousTime);
					//Spell Effect
					spellEffect.setColor(0.9f, 0.7f, 1.0f);
					spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), 
							zpos-dzpos);
					sounds.play(18, 0.8f);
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
		isShowFullMap=(isShowFullMap)?false:true;
	}
	
	public void onShowInventory () {
		isShowFullMap=false;
		isShowShop=false;
		cancelPickup();
		isShowInventory=(isShowInventory)?false:true;
		pickedInventoryItem=null;
		selectedInventoryItem=null;
		// Shop selection is cleared only when the inventory is being closed.
		if (isShowInventory==false) {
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
		// -1 means no stat is selected yet.
		levelUpSelected=-1;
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
			if (selectedInventoryItem.getItemType()==23) {
				// Roll falls in [start, end-1]; nextInt throws unless end is greater than start.
				int hp=rand.nextInt(selectedInventoryItem.getEndDamage()-
						selectedInventoryItem.getStartDamage())+selectedInventoryItem.getStartDamage();
				int level=player.getSkillLevel(12);
				// Each level of skill 12 adds 25% rounded; e.g. a roll of 40 at level 2 gives 40 +
				// 2050/100 = 60.
				if (level>0) hp=hp+((hp*level*25+50)/100);
				// A negative damage value heals.
				player.damage(-hp);
				sounds.play(24, 100.0f);
				
				// The potion is removed from both the inventory and a quick slot if it is found in
				// either.
				int i=player.getInventoryIndex(selectedInventoryItem);
				int qi=player.getQuickSlot(selectedInventoryItem);
				if (i!=-1) {
					player.removeInventoryItem(i);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
				if (qi!=-1) {
					player.removeQuickSlot(qi);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
			} else if (selectedInventoryItem.getItemType()==24) {
				int mana=rand.nextInt(selectedInventoryItem.getEndDamage()-
						selectedInventoryItem.getStartDamage())+selectedInventoryItem.getStartDamage();
				int level=player.getSkillLevel(13);
				if (level>0) mana=mana+((mana*level*25+50)/100);
				// A negative expense restores mana.
				player.expendMana(-mana);
				sounds.play(24, 100.0f);
				
				int i=player.getInventoryIndex(selectedInventoryItem);
				int qi=player.getQuickSlot(selectedInventoryItem);
				if (i!=-1) {
					player.removeInventoryItem(i);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
				if (qi!=-1) {
					player.removeQuickSlot(qi);
					selectedInventoryItem=null;
					shopSelectionType=SHOP_NONE;
				}
			}
		}
	}
	
	public void onDropButton () {
		if (selectedInventoryItem!=null) {
			int slot=player.getEquipmentSlot(selectedInventoryItem);
			int i=player.getInventoryIndex(selectedInventoryItem);
			int qi=player.getQuickSlot(selectedInventoryItem);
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
			} else if (i!=-1) {
				Item temp=player.removeInventoryItem(i);
				temp.setPosition(player.getX(), player.getY());
				temp.setMapPosition(dungeonMap.getMapX(temp.getX())+((rand.nextFloat()*1.75f)-0.875f), 
						dungeonMap.getMapY(temp.getY())+((rand.nextFloat()*1.75f)-0.875f));
				items.add(temp);
				selectedInventoryItem=null;
				shopSelectionType=SHOP_NONE;
			} else if (qi!=-1) {
				Item temp=player.removeQuickSlot(qi);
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
	
	public void onQuickSlotButton (int i) {
		if (player.isQuickSlot(i)) {
			// The item leaves the quick slot before its type is checked.
			Item temp = player.removeQuickSlot(i);
			if (temp.getItemType() == 23) {
				int hp = rand.nextInt(temp.getEndDamage() - temp.getStartDamage()) + temp.getStartDamage();
				int level = player.getSkillLevel(12);
				if (level>0) {
					hp = hp + ((hp * level * 25 + 50) / 100);
				}
				player.damage(-hp);
				// Red self-buff for health, blue for mana below.
				sounds.play(24, 100.0f); spellEffectSelf.setColor(1.0f, 0.0f, 0.0f);
				spellEffectSelf.StartBuff();
			} else if (temp.getItemType() == 24) {
				int mana = rand.nextInt(temp.getEndDamage() - temp.getStartDamage()) + temp.getStartDamage();
				int level = player.getSkillLevel(13);
				if (level>0) {
					mana = mana + ((mana * level * 25 + 50) / 100);
				}
				player.expendMana(-mana);
				sounds.play(24, 100.0f); spellEffectSelf.setColor(0.0f, 0.0f, 1.0f);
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
					player.swapEquipment(pickedInventoryItem,5);
				}
				if (x > 128 && x < 160 && y > 32 && y < 64) {
					player.swapEquipment(pickedInventoryItem,6);
				}
				if (x > 192 && x < 256 && y > 0 && y < 64) {
					player.swapEquipment(pickedInventoryItem,0);
				}
				if (x > 256 && x < 320 && y > 0 && y < 64) {
					player.swapEquipment(pickedInventoryItem,2);
				}
				if (x > 128 && x < 192 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,3);
				}
				if (x > 192 && x < 256 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,1);
				}
				if (x > 256 && x < 320 && y > 64 && y < 128) {
					player.swapEquipment(pickedInventoryItem,4);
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
					if (player.isEquipment(5)) {
						pickedInventoryItem = player.getEquipment(5);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 128 && x < 160 && y > 32 && y < 64) {
					if (player.isEquipment(6)) {
						pickedInventoryItem = player.getEquipment(6);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 192 && x < 256 && y > 0 && y < 64) {
					if (player.isEquipment(0)) {
						pickedInventoryItem = player.getEquipment(0);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 256 && x < 320 && y > 0 && y < 64) {
					if (player.isEquipment(2)) {
						pickedInventoryItem = player.getEquipment(2);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 128 && x < 192 && y > 64 && y < 128) {
					if (player.isEquipment(3)) {
						pickedInventoryItem  = player.getEquipment(3);
					} else {
						pickedInventoryItem = null;
					}
				}
				if (x > 192 && x < 256 && y > 64 && y < 128) {
					if (player.isEquipment(1)) {
						pickedInventoryItem = player.getEquipment(1);
					} else {
						pickedInventoryItem = null;				
					}
				}
				if (x > 256 && x < 320 && y > 64 && y < 128) {
					if (player.isEquipment(4)) {
						pickedInventoryItem = player.getEquipment(4);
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
			for (int i=0;i<4;i++) {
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
		for (int i=0;i<40;i++) {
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
}
