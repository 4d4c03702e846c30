package EllaLor.App;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/// The game renderer.
public class GameRenderer implements GLSurfaceView.Renderer
{
   private int IMAGE_ARROW_LEFT = -1;
   private int IMAGE_ARROW_RIGHT = -1;
   private int IMAGE_BUTTON_OK = -1;
   private int IMAGE_PLUS = -1;
   private int IMAGE_MINUS = -1;
   private int IMAGE_COMPASS = -1;
   private int IMAGE_STORY_1 = -1;
   private int IMAGE_STORY_2 = -1;
   private int IMAGE_STORY_3 = -1;
   private int IMAGE_STORY_4 = -1;
   private int IMAGE_STORY_5 = -1;

   private int GAME_STATE_EXPLORE = 0;

   private List<Creature> creatures = new ArrayList<>();
   private List<Item> items = new ArrayList<>();
   private List<Door> doors = new ArrayList<>();
   private List<String> stories = new ArrayList<>();
   private List<String> endingText = new ArrayList<>();
   private String[] skillNames = new String[32];
   private String[] skillDescriptions = new String[32];

   private Messages messages = new Messages();

   private float heading;
   private float dyrot;
   private long endingStartTime;
   private long introStartTime;

   private int currentGameState;
   private int transitionLevel;
   private int levelUpIndex;
   private int levelUpSelected;
   private int strengthIncrease;
   private int enduranceIncrease;
   private int agilityIncrease;
   private int magicIncrease;

   private boolean isLevelTransition;
   private boolean isLoadingScreen;

   float[] compassCoords;
   private Player player;

   /// Render the intro.
   ///@param gl A GL10 interface.
   public void renderIntro(GL10 gl, long currentTime)
   {
      long dt = currentTime - introStartTime;
      float alpha = 1.0f;
      int i, j;
      float y;
      String string, line;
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
      y = 320.0f + getCenteredOffset(160.0f, (float) tokens.length * 16.0f);
      for (String token : tokens)
      {
         line = token;

         drawText(gl, line, 10.0f, y, 10.0f);

         y += 16.0f;
      }
      drawText(gl, "SKIP", 270.0f, 450.0f, 10.0f);
   }

   /// Render the ending.
   ///@param gl A GL10 interface.
   public void renderEnding(GL10 gl, long currentTime)
   {
      long dt = currentTime - endingStartTime;
      String string;
      float x, y;

      if (dt < 60000)
      {
         // Scrolls up about one unit every 60 ms, starting at y = 500, so by 60000 ms the first
         // line has moved 1000 units to y = -500.
         y = 500.0f - (float) dt * 0.016667f;
         for (String str : endingText)
         {
            string = str;

            x = getCenteredOffset(320.0f, (float) string.length() * 10.0f);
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
      float y = 200.0f - ((float) messages.getSize() * 10.0f);
      String string;

      for (Message message : messages.getMessages())
      {
         string = message.getText();

         // Width is estimated as 8 units per character, matching the glyph size passed to
         // drawText.
         x = getCenteredOffset(320.0f, (float) string.length() * 8.0f);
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
}
