/*
 * Callbacks through which a connection reports progress, log and status text, connection state and
 * keep-alive activity to its owner.
 */
package obvador;

public interface StatusListener {
	
	public void setProgress(int progress);
	public void setBusy(boolean busy, int deviceType);
	
	public void appendLog(String message);
	public void appendStatus(String message);
	
	public void setConnected(boolean isConnected);
	
	public void keepAlive();
	
	public void reset();
	
	public void showMessage(String message);

}
