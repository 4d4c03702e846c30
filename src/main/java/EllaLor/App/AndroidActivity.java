/*
 * Runs the game as a single full-screen portrait GameView sized from the default display.
 * Lifecycle pause and resume, the back key and options-menu choices are forwarded to that view.
 * onCreate builds the view, and every other callback calls into it. The music menu item's title is
 * flipped using a local flag on each selection.
 */
package EllaLor.App;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

public class AndroidActivity extends Activity 
{
	/**
	 * Distinct item IDs, each in its own group, matched by onOptionsItemSelected.
	 */
	private final static int MENU_MAIN_MENU = Menu.FIRST;
	private final static int MENU_SAVE_AND_QUIT = Menu.FIRST+1;
	private final static int MENU_PAUSE = Menu.FIRST+2;
	private final static int MENU_MUSIC = Menu.FIRST+3;

	private GameView gameView = null;
	/**
	 * Chooses which music title the menu item shows next; it starts true to match the initial
	 * menu_item_4_0 title.
	 */
	private boolean isMusicOn = true;
   @Override
   public boolean onCreateOptionsMenu(Menu menu) 
   {
	 super.onCreateOptionsMenu(menu);
     menu.add(0,MENU_MAIN_MENU,Menu.NONE,R.string.menu_item_1);
     menu.add(1,MENU_SAVE_AND_QUIT,Menu.NONE,R.string.menu_item_2);
     menu.add(2,MENU_PAUSE,Menu.NONE,R.string.menu_item_3);
     menu.add(3,MENU_MUSIC,Menu.NONE,R.string.menu_item_4_0);
     return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
   {
	   super.onOptionsItemSelected(item);
	   boolean returnValue = true;
	   switch(item.getItemId())
	   {
	   		case MENU_MAIN_MENU: gameView.onGotoMainMenu(); break;	   		
	   		case MENU_SAVE_AND_QUIT: gameView.onSaveAndQuit(); break;
	   		case MENU_PAUSE: gameView.onPause(); break;
	   		case MENU_MUSIC: 
	   			// The title is swapped using the old flag value before the flag flips, and then
	   			// the view is told to toggle music.
	   			if (isMusicOn)
	   				item.setTitle(R.string.menu_item_4_1);
	   			else
	   				item.setTitle(R.string.menu_item_4_0);
	   			isMusicOn = !isMusicOn;
	   			gameView.onMusic(); 
	   			break;
	   		// Unknown IDs return false so they are not reported as handled.
	   		default: returnValue = false;
	   }
	   
       return(returnValue);
   }
   
   @Override
   protected void onPause() 
   {
      super.onPause();
      // gameView is built in onCreate, which Android always runs before onPause and onResume.
      gameView.onPause();
      
   }

   @Override
   protected void onResume() 
   {
      super.onResume();
      gameView.onResume();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
	   boolean retVal;
	   // Only the first back press is handled by the game; key repeats and other keys go to the
	   // default handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK && 
		   event.getRepeatCount() == 0) 
	   {
		   gameView.backButtonPressed();
		   retVal = true;
       } 
	   else
	   {
		   retVal = super.onKeyDown(keyCode, event);
	   }
	   
	   return(retVal);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
	  super.onCreate(savedInstanceState);
      WindowManager wm = getWindowManager();
      Display display = wm.getDefaultDisplay();
      float screenwidth,screenheight;
      // The display size is read once here and handed to the GameView constructor.
      screenwidth = display.getWidth();
      screenheight = display.getHeight();
      
      gameView = new GameView(this,screenwidth,screenheight);                
      setContentView(gameView);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
              
   }
}
