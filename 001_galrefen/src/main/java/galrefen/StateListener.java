/*
 * Declares callbacks for integer state and flag changes, as SerialDeviceLink reports them.
 */
package galrefen;

public abstract interface StateListener
{
  public abstract void onStateChanged(int state);
  
  public abstract void onFlagChanged(int flag);
}
