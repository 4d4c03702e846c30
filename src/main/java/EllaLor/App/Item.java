/*
 * Models a game item and builds it either from explicit stats or from a random roll tied to a
 * level. The three random entry points each pick an item type from their own weighted table and
 * pass it to createRandomItem(type, level). That method derives damage or armor from the level,
 * rolls a label, and builds the name and stat bonuses from that label. A static counter shared by
 * both factory paths gives each created item its ID. Prices come from type, label and level, and
 * the is... predicates group types by kind, material and hand use.
 */
package EllaLor.App;

import java.io.Serializable;
import java.util.Random;

public class Item implements Comparable<Object>, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Label values are stored in serialized items and read by index in createRandomItem.
	 * LABEL_NONE is what the constructor writes.
	 */
	public static final int LABEL_NONE = 0;
	public static final int LABEL_VITALITY = 1;
	public static final int LABEL_MANA = 2;
	public static final int LABEL_STRENGTH = 3;
	public static final int LABEL_ENDURANCE = 4;
	public static final int LABEL_AGILITY = 5;
	public static final int LABEL_MAGIC = 6;
	public static final int LABEL_MIGHT = 7;
	public static final int LABEL_FORTITUDE = 8;
	public static final int LABEL_ALACRITY = 9;
	public static final int LABEL_FITNESS = 10;
	public static final int LABEL_WILLPOWER = 11;
	public static final int LABEL_POWER = 12;
	
	/**
	 * One past the last label, so createRandomItem draws labels from 1 to LABEL_MAX - 1 and never
	 * draws LABEL_NONE.
	 */
	public static final int LABEL_MAX = 13;
	
	public static final int ITEM_STAFF_WOOD = 1;
	public static final int ITEM_STAFF_MAGE = 2;
	public static final int ITEM_SWORD_SHORT = 3;
	public static final int ITEM_SWORD_LONG = 4;
	public static final int ITEM_SWORD_GREAT = 5;
	public static final int ITEM_AXE_HAND = 6;
	public static final int ITEM_AXE_CRESCENT = 7;
	public static final int ITEM_AXE_BATTLE = 8;
	public static final int ITEM_BOW_SHORT = 9;
	public static final int ITEM_BOW_LONG = 10;
	public static final int ITEM_HELMET_SKULLCAP = 11;
	public static final int ITEM_HELMET_LEATHER = 12;
	public static final int ITEM_HELMET_CROWN = 13;
	public static final int ITEM_HELMET_BARBUTE = 14;
	public static final int ITEM_ARMOR_ROBE = 15;
	public static final int ITEM_ARMOR_LEATHER = 16;
	public static final int ITEM_ARMOR_SCALE = 17;
	public static final int ITEM_ARMOR_PLATE = 18;
	public static final int ITEM_SHIELD_ROUND = 19;
	public static final int ITEM_SHIELD_EDGED = 20;
	public static final int ITEM_RING = 21;
	public static final int ITEM_AMULET = 22;
	public static final int ITEM_POTION_RED = 23;
	public static final int ITEM_POTION_BLUE = 24;
	
	/**
	 * One more than the highest type id, 24; type ids start at 1.
	 */
	public static final int ITEM_COUNT = 25;
	/**
	 * The next ID to hand out. It is static, so all items share it and it is not written when an
	 * item is serialized; getCurrentID and setCurrentID let a caller read and restore it.
	 */
	private static int currentID = 0;
	
	/**
	 * level feeds the stat formulas, the price and the sort order, so changing it after creation
	 * shifts all three.
	 */
	private int itemID, x, y, level, itemType, image, itemLabel;
	private int startDamage, endDamage, armor, hitpoints, mana, strength, endurance, agility, magic;
	/**
	 * No factory sets these flags; only setIsSelected and setIsChest change them.
	 */
	private boolean isSelected, isChest;
	private String name;
	private float mapX, mapY;
	
	/**
	 * Sets zero stats and LABEL_NONE but assigns neither an ID nor a name. An item built only this
	 * way keeps itemID 0 and a null name, and currentID does not advance.
	 */
	public Item(){
		isSelected = false;
		isChest = false;
		x = y = 0;
		level = 0;
		startDamage = endDamage = 0;
		armor = hitpoints = mana = 0;
		strength = endurance = agility = 0;
		magic = 0;
		image = 0;
		itemLabel = LABEL_NONE;
		mapX = mapY = 0.0f;
	}
	
	/**
	 * Copies every argument unchecked and takes the next ID. The name is stored exactly as given,
	 * and any label other than LABEL_NONE still doubles the price base in getBuyPrice.
	 */
	public static Item createItem(String name, int type, int label, int level, int sDmg, int eDmg, 
			int armor, int hp, int mana, int str, int end, int agi, int mag){
		Item item = new Item();
		item.itemID = currentID++;
		item.name = name;
		item.itemType = type;
		item.itemLabel = label;
		item.level = level;
		item.startDamage = sDmg;
		item.endDamage = eDmg;
		item.armor = armor;
		item.hitpoints = hp;
		item.mana = mana;
		item.strength = str;
		item.endurance = end;
		item.agility = agi;
		item.magic = mag;
		return item;
	}
	
	public static Item createRandomItem(int level){
		// Draws 1..100 and each bound is exclusive, so a type's chance in percent is its bound
		// minus the previous bound. Leather Armor gets only 1 and Skullcap, at 23..25, gets 3.
		// Mana Potion (28..47) gets 20, Health Potion (48..87) gets 40, and Short Sword takes the
		// rest, 98..100.
		int number = StaticRandom.getRandom().nextInt(100) + 1; 		
		return (number < 2) ? createRandomItem(ITEM_ARMOR_LEATHER, level) :
			(number < 4) ? createRandomItem(ITEM_ARMOR_PLATE, level) :
			(number < 6) ? createRandomItem(ITEM_ARMOR_ROBE, level) :
			(number < 8) ? createRandomItem(ITEM_ARMOR_SCALE, level) :
			(number < 10) ? createRandomItem(ITEM_AXE_BATTLE, level) :			
			(number < 12) ? createRandomItem(ITEM_AXE_CRESCENT, level) :
			(number < 14) ? createRandomItem(ITEM_AXE_HAND, level) :
			(number < 16) ? createRandomItem(ITEM_BOW_LONG, level) :
			(number < 18) ? createRandomItem(ITEM_BOW_SHORT, level) :
			(number < 20) ? createRandomItem(ITEM_HELMET_BARBUTE, level) :
			(number < 21) ? createRandomItem(ITEM_HELMET_CROWN, level) :
			(number < 23) ? createRandomItem(ITEM_HELMET_LEATHER, level) :
			(number < 26) ? createRandomItem(ITEM_HELMET_SKULLCAP, level) :
			(number < 27) ? createRandomItem(ITEM_AMULET, level) :
			(number < 28) ? createRandomItem(ITEM_RING, level) :
			(number < 48) ? createRandomItem(ITEM_POTION_BLUE, level) :
			(number < 88) ? createRandomItem(ITEM_POTION_RED, level) :
			(number < 90) ? createRandomItem(ITEM_SHIELD_EDGED, level) :
			(number < 92) ? createRandomItem(ITEM_SHIELD_ROUND, level) :
			(number < 93) ? createRandomItem(ITEM_STAFF_MAGE, level) :
			(number < 95) ? createRandomItem(ITEM_STAFF_WOOD, level) :
			(number < 96) ? createRandomItem(ITEM_SWORD_GREAT, level) :
			(number < 98) ? createRandomItem(ITEM_SWORD_LONG, level) :
			createRandomItem(ITEM_SWORD_SHORT, level);
	}
	
	/**
	 * Uses the caller's Random only to pick the type, as a value from 1 to 32. Each non-potion
	 * type gets one value, and Mana Potion (16..20) and Health Potion (21..25) get five each. The
	 * label roll inside createRandomItem draws from StaticRandom.getRandom(), so rand alone
	 * decides the type.
	 */
	public static Item createRandomStoreItem(Random rand, int level){
		int number = rand.nextInt(32) + 1;
		return (number < 2) ? createRandomItem(ITEM_ARMOR_LEATHER, level) :
			(number < 3) ? createRandomItem(ITEM_ARMOR_PLATE, level) :
			(number < 4) ? createRandomItem(ITEM_ARMOR_ROBE, level) :
			(number < 5) ? createRandomItem(ITEM_ARMOR_SCALE, level) :
			(number < 6) ? createRandomItem(ITEM_AXE_BATTLE, level) :			
			(number < 7) ? createRandomItem(ITEM_AXE_CRESCENT, level) :
			(number < 8) ? createRandomItem(ITEM_AXE_HAND, level) :
			(number < 9) ? createRandomItem(ITEM_BOW_LONG, level) :
			(number < 10) ? createRandomItem(ITEM_BOW_SHORT, level) :
			(number < 11) ? createRandomItem(ITEM_HELMET_BARBUTE, level) :
			(number < 12) ? createRandomItem(ITEM_HELMET_CROWN, level) :
			(number < 13) ? createRandomItem(ITEM_HELMET_LEATHER, level) :
			(number < 14) ? createRandomItem(ITEM_HELMET_SKULLCAP, level) :
			(number < 15) ? createRandomItem(ITEM_AMULET, level) :
			(number < 16) ? createRandomItem(ITEM_RING, level) :
			(number < 21) ? createRandomItem(ITEM_POTION_BLUE, level) :
			(number < 26) ? createRandomItem(ITEM_POTION_RED, level) :
			(number < 27) ? createRandomItem(ITEM_SHIELD_EDGED, level) :
			(number < 28) ? createRandomItem(ITEM_SHIELD_ROUND, level) :
			(number < 29) ? createRandomItem(ITEM_STAFF_MAGE, level) :
			(number < 30) ? createRandomItem(ITEM_STAFF_WOOD, level) :
			(number < 31) ? createRandomItem(ITEM_SWORD_GREAT, level) :
			(number < 32) ? createRandomItem(ITEM_SWORD_LONG, level) :
			createRandomItem(ITEM_SWORD_SHORT, level);
			
	}
	
	public static Item createRandomBossItem(int level){
		Random rand = StaticRandom.getRandom();
		// Draws 1..22, one value for each of the 22 non-potion types, so every such type is
		// equally likely and potions never appear.
		int number = rand.nextInt(22) + 1; 		
		return (number < 2) ? createRandomItem(ITEM_ARMOR_LEATHER, level) :
			(number < 3) ? createRandomItem(ITEM_ARMOR_PLATE, level) :
			(number < 4) ? createRandomItem(ITEM_ARMOR_ROBE, level) :
			(number < 5) ? createRandomItem(ITEM_ARMOR_SCALE, level) :
			(number < 6) ? createRandomItem(ITEM_AXE_BATTLE, level) :			
			(number < 7) ? createRandomItem(ITEM_AXE_CRESCENT, level) :
			(number < 8) ? createRandomItem(ITEM_AXE_HAND, level) :
			(number < 9) ? createRandomItem(ITEM_BOW_LONG, level) :
			(number < 10) ? createRandomItem(ITEM_BOW_SHORT, level) :
			(number < 11) ? createRandomItem(ITEM_HELMET_BARBUTE, level) :
			(number < 12) ? createRandomItem(ITEM_HELMET_CROWN, level) :
			(number < 13) ? createRandomItem(ITEM_HELMET_LEATHER, level) :
			(number < 14) ? createRandomItem(ITEM_HELMET_SKULLCAP, level) :
			(number < 15) ? createRandomItem(ITEM_AMULET, level) :
			(number < 16) ? createRandomItem(ITEM_RING, level) :
			(number < 17) ? createRandomItem(ITEM_SHIELD_EDGED, level) :
			(number < 18) ? createRandomItem(ITEM_SHIELD_ROUND, level) :
			(number < 19) ? createRandomItem(ITEM_STAFF_MAGE, level) :
			(number < 20) ? createRandomItem(ITEM_STAFF_WOOD, level) :
			(number < 21) ? createRandomItem(ITEM_SWORD_GREAT, level) :
			(number < 22) ? createRandomItem(ITEM_SWORD_LONG, level) :
			createRandomItem(ITEM_SWORD_SHORT, level);
	}
	
	/**
	 * Takes the next ID and sets base stats from the type, then rolls a label that extends the
	 * name and adds stat bonuses. A type the switch does not list gets no base stats and no base
	 * name.
	 */
	public static Item createRandomItem(int itemType, int level){
		Random rand = StaticRandom.getRandom();
		Item item = new Item();
		StringBuilder sb = new StringBuilder();
		int number;
		
		item.itemID = currentID++;
		// The label roll below only sometimes replaces LABEL_NONE, and both the tier and bonus
		// steps key on itemLabel, so it starts from LABEL_NONE.
		item.itemLabel = LABEL_NONE;
		item.itemType = itemType;
		item.level = level;
		
		switch(itemType){
			case ITEM_STAFF_WOOD:
				sb.append("Wood Staff");
				// Every base stat scales with (level / 2) + 1 in integer steps, so levels 6 and 7
				// both give 4. At level 7 a Long Sword deals 16..32 and Plate Armor gives 4 * 9 =
				// 36 armor.
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 2;
				break;
			case ITEM_STAFF_MAGE:
				sb.append("Mage Staff");
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 4;
				break;
			case ITEM_SWORD_SHORT:
				sb.append("Short Sword");
				item.startDamage = ((level / 2) + 1) * 2;
				item.endDamage = ((level / 2) + 1) * 4;
				break;
			case ITEM_SWORD_LONG:
				sb.append("Long Sword");
				item.startDamage = ((level / 2) + 1) * 4;
				item.endDamage = ((level / 2) + 1) * 8;
				break;
			case ITEM_SWORD_GREAT:
				sb.append("Great Sword");
				item.startDamage = ((level / 2) + 1) * 6;
				item.endDamage = ((level / 2) + 1) * 12;
				break;
			case ITEM_AXE_HAND:
				sb.append("Hand Axe");
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 6;
				break;
			case ITEM_AXE_CRESCENT:
				sb.append("Crescent Axe");
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 10;
				break;
			case ITEM_AXE_BATTLE:
				sb.append("Battle Axe");
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 14;
				break;
			case ITEM_BOW_SHORT:
				sb.append("Short Bow");
				item.startDamage = ((level / 2) + 1) * 2;
				item.endDamage = ((level / 2) + 1) * 4;
				break;
			case ITEM_BOW_LONG:
				sb.append("Long Bow");
				item.startDamage = ((level / 2) + 1) * 1;
				item.endDamage = ((level / 2) + 1) * 6;
				break;
			case ITEM_HELMET_SKULLCAP:
				sb.append("Skullcap");
				item.armor = ((level / 2) + 1) * 1;
				break;
			case ITEM_HELMET_LEATHER:
				sb.append("Leather Helmet");
				item.armor = ((level / 2) + 1) * 2;
				break;
			case ITEM_HELMET_CROWN:
				sb.append("Crown");
				item.armor = ((level / 2) + 1) * 3;
				break;
			case ITEM_HELMET_BARBUTE:
				sb.append("Barbute Helmet");
				item.armor = ((level / 2) + 1) * 4;
				break;
			case ITEM_ARMOR_ROBE:
				sb.append("Robe");
				item.armor = ((level / 2) + 1) * 1;
				break;
			case ITEM_ARMOR_LEATHER:
				sb.append("Leather Armor");
				item.armor = ((level / 2) + 1) * 3;
				break;
			case ITEM_ARMOR_SCALE:
				sb.append("Scale Armor");
				item.armor = ((level / 2) + 1) * 6;
				break;
			case ITEM_ARMOR_PLATE:
				sb.append("Plate Armor");
				item.armor = ((level / 2) + 1) * 9;
				break;
			case ITEM_SHIELD_ROUND:
				sb.append("Round Shield");
				item.armor = ((level / 2) + 1) * 2;
				break;
			case ITEM_SHIELD_EDGED:
				sb.append("Edged Shield");
				item.armor = ((level / 2) + 1) * 4;
				break;
			// Rings and amulets get no base stats; their stats come only from the label, which the
			// roll below always gives them.
			case ITEM_RING:
				sb.append("Ring");
				break;
			case ITEM_AMULET:
				sb.append("Amulet");
				break;
			// Potions reuse startDamage and endDamage for a range of 5 to 10 times the level
			// factor, so a level 7 potion holds 20..40.
			case ITEM_POTION_RED:
				sb.append("Health Potion");
				item.startDamage = ((level / 2) + 1) * 5;
				item.endDamage = ((level / 2) + 1) * 10;
				break;
			case ITEM_POTION_BLUE:
				sb.append("Mana Potion");
				item.startDamage = ((level / 2) + 1) * 5;
				item.endDamage = ((level / 2) + 1) * 10;
				break;
		}
		
		// Add random labels		
		number = rand.nextInt(100);
		// number is 0..99, so non-potion items get a label half the time, rings and amulets always
		// get one, and potions never do.
		if((number >= 50 
				&& itemType != ITEM_POTION_BLUE 
				&& itemType != ITEM_POTION_RED)
				|| itemType == ITEM_AMULET
				|| itemType == ITEM_RING){
			item.itemLabel = rand.nextInt(LABEL_MAX - 1) + 1;
		}
		// Picks the tier word by level: 0..4 Lesser, 5..9 no word, 10..14 Notable, 15..19 Greater,
		// then steps of ten up to 60 and above. A level 3 Vitality ring is named "Ring of Lesser
		// Vitality".
		if(item.itemLabel != LABEL_NONE){
			if(level < 5){
				sb.append(" of Lesser");
			}else if(level < 10){
				sb.append(" of");
			}else if(level < 15){
				sb.append(" of Notable");
			}else if(level < 20){
				sb.append(" of Greater");
			}else if(level < 30){
				sb.append(" of Herioc");
			}else if(level < 40){
				sb.append(" of Holy");
			}else if(level < 50){
				sb.append(" of Demonic");
			}else if(level < 60){
				sb.append(" of Angelic");
			}else{
				sb.append(" of Godly");
			}
		}
		
		// Single-stat labels add ((level * 3) / 4) + 1, two-stat labels add (level / 2) + 1 to
		// each of their stats, and Vitality and Mana add the level itself. At level 7 Strength
		// gives 6 and Might gives 4 strength plus 4 endurance; at level 0 Vitality adds nothing.
		switch(item.itemLabel){
		case LABEL_VITALITY:
			sb.append(" Vitality");
			item.hitpoints += level;
			break;
		case LABEL_MANA:
			sb.append(" Mana");
			item.mana += level;
			break;
		case LABEL_STRENGTH:
			sb.append(" Strength");
			item.strength += ((level * 3) / 4) + 1;
			break;
		case LABEL_ENDURANCE:
			sb.append(" Endurance");
			item.endurance += ((level * 3) / 4) + 1;
			break;
		case LABEL_AGILITY:
			sb.append(" Agility");
			item.agility += ((level * 3) / 4) + 1;
			break;
		case LABEL_MAGIC:
			sb.append(" Magic");
			item.magic += ((level * 3) / 4) + 1;
			break;
		case LABEL_MIGHT:
			sb.append(" Might");
			item.strength += (level / 2) + 1;
			item.endurance += (level / 2) + 1;
			break;
		case LABEL_FORTITUDE:
			sb.append(" Fortitude");
			item.endurance += (level / 2) + 1;
			item.agility += (level / 2) + 1;
			break;
		case LABEL_ALACRITY:
			sb.append(" Alacrity");
			item.agility += (level / 2) + 1;
			item.magic += (level / 2) + 1;
			break;
		case LABEL_FITNESS:
			sb.append(" Fitness");
			item.strength += (level / 2) + 1;
			item.agility += (level / 2) + 1;
			break;
		case LABEL_WILLPOWER:
			sb.append(" Willpower");
			item.endurance += (level / 2) + 1;
			item.magic += (level / 2) + 1;
			break;
		case LABEL_POWER:
			sb.append(" Power");
			item.strength += (level / 2) + 1;
			item.magic += (level / 2) + 1;
			break;
		}
		item.name = sb.toString();
		return item;
	}
	
	public static int getCurrentID(){
		return currentID;
	}
	
	public String getName(){
		return name;
	}
	
	public int getID(){
		return itemID;
	}
	
	public int getItemType(){
		return itemType;
	}
	
	public int getItemLabel(){
		return itemLabel;
	}
	
	public int getX(){
		return x;
	}
	
	public int getY(){
		return y;
	}
	
	public float getMapX(){
		return mapX;
	}
	
	public float getMapY(){
		return mapY;
	}
	
	public int getLevel(){
		return level;
	}
	
	public int getStartDamage(){
		return startDamage;
	}
	
	public int getEndDamage(){
		return endDamage;
	}
	
	public int getArmor(){
		return armor;
	}
		
	public int getHitpoints(){
		return hitpoints;
	}
	
	public int getMana(){
		return mana;
	}
	
	public int getStrength(){
		return strength;
	}
	
	public int getEndurance(){
		return endurance;
	}
	
	public int getAgility(){
		return agility;
	}
	
	public int getMagic(){
		return magic;
	}
	
	public int getImage(){
		return image;
	}
	
	/**
	 * Looks up a base price by type, doubles it for any label, then multiplies by the level and by
	 * 2. A labeled level 7 Long Sword costs 15 * 2 = 30, then 7 * 30 * 2 = 420. Any level 0 item,
	 * or an unlisted type, costs 0.
	 */
	public int getBuyPrice(){
		int base = 0;
		switch(itemType){
		case ITEM_STAFF_WOOD:
			base = 10;
			break;
		case ITEM_STAFF_MAGE:
			base = 15;
			break;
		case ITEM_SWORD_SHORT:
			base = 10;
			break;
		case ITEM_SWORD_LONG:
			base = 15;
			break;
		case ITEM_SWORD_GREAT:
			base = 20;
			break;
		case ITEM_AXE_HAND:
			base = 10;
			break;
		case ITEM_AXE_CRESCENT:
			base = 15;
			break;
		case ITEM_AXE_BATTLE:
			base = 20;
			break;
		case ITEM_BOW_SHORT:
			base = 10;
			break;
		case ITEM_BOW_LONG:
			base = 15;
			break;
		case ITEM_HELMET_SKULLCAP:
			base = 5;
			break;
		case ITEM_HELMET_LEATHER:
			base = 10;
			break;
		case ITEM_HELMET_CROWN:
			base = 15;
			break;
		case ITEM_HELMET_BARBUTE:
			base = 20;
			break;
		case ITEM_ARMOR_ROBE:
			base = 8;
			break;
		case ITEM_ARMOR_LEATHER:
			base = 10;
			break;
		case ITEM_ARMOR_SCALE:
			base = 15;
			break;
		case ITEM_ARMOR_PLATE:
			base = 20;
			break;
		case ITEM_SHIELD_ROUND:
			base = 10;
			break;
		case ITEM_SHIELD_EDGED:
			base = 15;
			break;
		case ITEM_RING:
			base = 20;
			break;
		case ITEM_AMULET:
			base = 20;
			break;
		case ITEM_POTION_RED:
			base = 5;
			break;
		case ITEM_POTION_BLUE:
			base = 5;
			break;
		}
		if(itemLabel != LABEL_NONE){
			base *= 2;
		}
		return level * base * 2;		
	}
	
	public int getSellPrice(){
		// The buy price is always even, so halving it is exact: 420 sells for 210.
		return getBuyPrice() / 2;
	}
	
	/**
	 * Both factories continue numbering from this value, so setting it below an existing ID makes
	 * later items repeat that ID.
	 */
	public static void setCurrentID(int id){
		currentID = id;
	}
	
	public void setX(int x){
		this.x = x;
	}
	
	public void setY(int y){
		this.y = y;
	}
	
	public void setMapX(float x){
		this.mapX = x;
	}
	
	public void setMapY(float y){
		this.mapY = y;
	}
	
	public void setMapPosition(float mapX, float mapY){
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	/**
	 * The integer position and the float map position are separate fields; each setter changes
	 * only its own pair.
	 */
	public void setPosition(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	public void setImage(int image){
		this.image = image;
	}
	
	public void setIsSelected(boolean sel){
		isSelected = sel;
	}
	
	public void setIsChest(boolean chest){
		isChest = chest;
	}

	public boolean isSelected(){
		return isSelected;
	}
	
	public boolean isChest(){
		return isChest;
	}
	
	/**
	 * Covers body armor only; helmets and shields have their own checks.
	 */
	public boolean isArmor(){
		return (itemType == ITEM_ARMOR_LEATHER
				|| itemType == ITEM_ARMOR_PLATE
				|| itemType == ITEM_ARMOR_ROBE
				|| itemType == ITEM_ARMOR_SCALE);
	}
	
	public boolean isCloth(){
		// Each material check pairs one body armor with one helmet: robe with skullcap, leather
		// armor with leather helmet, scale with crown, plate with barbute. Shields, rings and
		// amulets match none of them.
		return (itemType == ITEM_ARMOR_ROBE
				|| itemType == ITEM_HELMET_SKULLCAP);
	}
	
	public boolean isLeather(){
		return (itemType == ITEM_ARMOR_LEATHER
				|| itemType == ITEM_HELMET_LEATHER);
	}
	
	public boolean isScale(){
		return (itemType == ITEM_ARMOR_SCALE
				|| itemType == ITEM_HELMET_CROWN);
	}
	
	public boolean isPlate(){
		return (itemType == ITEM_ARMOR_PLATE
				|| itemType == ITEM_HELMET_BARBUTE);
	}
	
	public boolean isAxe(){
		return (itemType == ITEM_AXE_BATTLE
				|| itemType == ITEM_AXE_CRESCENT
				|| itemType == ITEM_AXE_HAND);
	}
	
	public boolean isBow(){
		return (itemType == ITEM_BOW_LONG
				|| itemType == ITEM_BOW_SHORT);
	}
	
	public boolean isHelmet(){
		return (itemType == ITEM_HELMET_SKULLCAP
				|| itemType == ITEM_HELMET_LEATHER
				|| itemType == ITEM_HELMET_CROWN
				|| itemType == ITEM_HELMET_BARBUTE);
	}
	
	public boolean isAmulet(){
		return itemType == ITEM_AMULET;
	}
	
	public boolean isRing(){
		return itemType == ITEM_RING;
	}
	
	public boolean isPotion(){
		return (itemType == ITEM_POTION_BLUE
				|| itemType == ITEM_POTION_RED);
	}
	
	public boolean isShield(){
		return (itemType == ITEM_SHIELD_EDGED
				|| itemType == ITEM_SHIELD_ROUND);
	}
	
	public boolean isStaff(){
		return (itemType == ITEM_STAFF_MAGE
				|| itemType == ITEM_STAFF_WOOD);
	}
	
	public boolean isSword(){
		return (itemType == ITEM_SWORD_GREAT
				|| itemType == ITEM_SWORD_LONG
				|| itemType == ITEM_SWORD_SHORT);
	}
	
	// can be used with a shield
	public boolean isOneHandedWeapon(){
		return (itemType == ITEM_AXE_HAND
				|| itemType == ITEM_SWORD_SHORT
				|| itemType == ITEM_SWORD_LONG);
	}
	
	// cannot be used with a shield
	public boolean isTwoHandedWeapon(){
		// Together with isOneHandedWeapon this covers all ten staff, sword, axe and bow types
		// exactly once, and both bows count as two-handed.
		return (itemType == ITEM_AXE_BATTLE
				|| itemType == ITEM_AXE_CRESCENT
				|| itemType == ITEM_BOW_LONG
				|| itemType == ITEM_BOW_SHORT
				|| itemType == ITEM_STAFF_MAGE
				|| itemType == ITEM_STAFF_WOOD
				|| itemType == ITEM_SWORD_GREAT);
	}

	/**
	 * Orders by type id, then by level, and ignores every other field. Two items of equal type and
	 * level compare as 0 even if their labels or stats differ, and a non-Item argument throws
	 * ClassCastException at the cast.
	 */
	@Override
	public int compareTo(Object another) {
		Item anotherItem = (Item) another;
		if(this.itemType < anotherItem.itemType){
			return -1;
		}else if(this.itemType > anotherItem.itemType){
			return 1;
		}
		if(this.level < anotherItem.level){
			return -1;
		}else if(this.level > anotherItem.level){
			return 1;
		}
		return 0;
	}
	
	
}
