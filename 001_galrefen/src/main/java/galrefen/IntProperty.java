/*
 * Declares an integer level that callers can set and read back.
 */
package galrefen;

public abstract interface IntProperty
{
  public abstract void setLevel(int level);
  
  public abstract int getLevel();
}
