/*
 * Keeps posted messages in insertion order and drops those older than 5000 time units when
 * expireMessages is called.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Messages {

	private List <Message> messages = new ArrayList <Message> ();
	
	Messages () {}
	
	public List <Message> getMessages () { return messages; }
	public int getSize () { return messages.size(); }
	
	public void addMessage (String text, long currentTime)
	{
		messages.add(Message.createMessage (text, currentTime));
	}
	
	public void expireMessages (long currentTime)
	{
		// Removing through the iterator avoids the ConcurrentModificationException that a list
		// remove would cause mid-loop.
		Iterator <Message> itr = messages.iterator ();
		while (itr.hasNext()) {
			Message message = itr.next ();
			if (message.isExpired (currentTime))
				itr.remove ();
		}
	}
}
