/*
 * Receives Log output: onMessage gets each locally emitted, timestamped line, and onReset is
 * called when Log.reset drops the listener.
 */
package unnamed;

public interface LogListener
{

	public abstract void onMessage(String s);

	public abstract void onReset();
}
