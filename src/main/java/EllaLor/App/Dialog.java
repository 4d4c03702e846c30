/*
 * Keeps speeches in insertion order and steps through one of them at a time. getActiveSpeechAt
 * returns the list index of the first active speech on a tile, which the caller passes to
 * setSpeechIndex. hasNext, next, getCurrentStatement, getFacingDirection, getSpeechID and
 * deactivate all then use the speech at that index. activateSpeechAt and deactivateSpeechAt switch
 * speeches by tile, while deactivate switches them by ID.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.List;

public class Dialog
{
	private List<Speech> speeches;
	/**
	 * Position in speeches, not a speech ID; it starts at 0, so every index-based call throws on
	 * an empty list.
	 */
	private int speechIndex;

	public static final int SPEECH_NONE = 0;
	public static final int SPEECH_ZEBO_START = 1;
	public static final int SPEECH_CAVERN_SCOUT_ALERT = 2;
	public static final int SPEECH_CAVERN_GRIMLOC = 3;
	public static final int SPEECH_CAVERN_CAVEIN_INFO = 4;
	public static final int SPEECH_CAVERN_GRIMLOC_EXIT = 5;
	public static final int SPEECH_ZEBO_CAVERN = 6;
	public static final int SPEECH_TEMPLE_ENTRANCE_INFO = 7;
	public static final int SPEECH_TEMPLE_HERETIC_EXIT = 8;
	public static final int SPEECH_TEMPLE_MARIUS = 9;
	public static final int SPEECH_ZEBO_TEMPLE = 10;
	public static final int SPEECH_TEMPLE_MARIUS_EXIT = 11;
	public static final int SPEECH_CRYPT_ARCHELAUS = 12;
	
	public Dialog()
	{
		speeches = new ArrayList<Speech>();
		speechIndex = 0;
	}
	
	public void addSpeech(int id, int x, int y, Direction facingDirection, List<String> statements)
	{
		Speech newSpeech = Speech.createSpeech(id, x, y, facingDirection, statements);
		addSpeech(newSpeech);
	}
	
	public void addSpeech(Speech speech)
	{
		speeches.add(speech);
	}
	
	public int getActiveSpeechAt(int x, int y)
	{
		for (int i = 0; i < speeches.size(); ++i)
		{
			Speech checkSpeech = speeches.get(i);
			if (checkSpeech.isAt(x, y) && checkSpeech.isActive())
			{
				return i;
			}
		}

		// -1 means no active speech on this tile; passing it to setSpeechIndex makes every later
		// index-based call throw IndexOutOfBoundsException.
		return -1;
	}
	
	/**
	 * Starts every speech on that tile again from its first statement, not only the first speech.
	 */
	public void activateSpeechAt(int x, int y)
	{
		for (int i = 0; i < speeches.size(); ++i)
		{
			Speech checkSpeech = speeches.get(i);
			if (checkSpeech.isAt(x, y))
			{
				checkSpeech.reset();
			}
		}
	}

	public void deactivateSpeechAt(int x, int y)
	{
		for (int i = 0; i < speeches.size(); ++i)
		{
			Speech checkSpeech = speeches.get(i);
			if (checkSpeech.isAt(x, y))
			{
				checkSpeech.setIsActive(false);
			}
		}
	}
	
	public void setSpeechIndex(int index)
	{
		this.speechIndex = index;
	}
	
	public boolean hasNext()
	{
		return speeches.get(speechIndex).hasNext();
	}
	
	public void next()
	{
		speeches.get(speechIndex).next();
	}

	/**
	 * Turns off every speech that shares the current speech's ID, including speeches on other
	 * tiles, so getActiveSpeechAt no longer returns any of them.
	 */
	public void deactivate()
	{
		int id = speeches.get(speechIndex).getID();
		
		for (Speech checkSpeech : speeches)
		{
			if (checkSpeech.getID() == id)
			{
				checkSpeech.setIsActive(false);
			}
		}
	}

	public int getSpeechID()
	{
		return speeches.get(speechIndex).getID();
	}
	
	public String getCurrentStatement()
	{
		return speeches.get(speechIndex).getCurrentStatement();
	}
	
	public Direction getFacingDirection()
	{
		return speeches.get(speechIndex).getFacingDirection();
	}
	
}
