package EllaLor.App;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that keeps one texture handle per image in the IMAGE_ fields. Each field holds -1 until
 * loadGameTextures has filled it.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * The IMAGE_ fields are uppercase but not final, because loadGameTextures assigns each one
     * when its texture loads. Any negative value means "not loaded yet", so keep -1 as the
     * starting value for any field added here.
     */
    private int IMAGE_TITLE = -1;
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

}
