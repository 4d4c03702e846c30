/*
 * Pairs a message text with the time it was added; isExpired is true once more than 5000 time
 * units have passed since then.
 */
package EllaLor.App;

class Message {

	String text;
	long time;
	
	public static Message createMessage (String text, long time)
	{
		Message m = new Message ();
		m.text = text;
		m.time = time;
		return m;
	}

	public String getText () { return text; }
	public long getTime () { return time; }
	public boolean isExpired (long currentTime) {
		if (currentTime - time > 5000) return true;
		else return false;
	}
}
