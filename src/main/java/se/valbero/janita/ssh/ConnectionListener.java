package se.valbero.janita.ssh;

/**
 * Listener notified when a connection comes up and when it is lost.
 */
public interface ConnectionListener {

	/**
	 * Called when the connection is up.
	 */
	public void connected();
	
	/**
	 * Called when the connection is lost.
	 */
	public void disconnected();
}
