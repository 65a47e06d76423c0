/*
 * Declares an integer value that callers can set and read back.
 */
package galrefen;

public abstract interface IntSetting
{
  public abstract void setValue(int value);
  
  public abstract int getValue();
}
