package galrefen;

/**
 * One event log entry: its code, its time and duration, and its place on the timeline.
 */
public final class EventLogEntry {
  public int code;
  /**
   * Shown as m:ss by EntryTableModel, so 60 of these units make one minute.
   */
  public int time;
  public int duration;
  public int position;
  public int relativePosition;
}
