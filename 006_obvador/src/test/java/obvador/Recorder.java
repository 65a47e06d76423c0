package obvador;

/** Test view: keeps what the program reports. */
class Recorder implements StatusView {
    /**
     * A StringBuffer, because connection threads may append while the test reads it.
     */
    final StringBuffer log = new StringBuffer();

    /**
     * appendLog starts a new line. appendText continues the current one.
     */
    public void appendLog(String msg) { log.append("\n").append(msg); }
    public void appendText(String msg) { log.append(msg); }
    public void setDeviceState(boolean i, int type) { }
    public void setInternetState(boolean i) { }
    public void startAnimation() { }
    public void setProgress(int val) { }
    public void tickAnimation() { }
    public void setStatusText(String txt) { }
}
