/*
 * Declares an integer orientation that callers can set and read back.
 */
package galrefen;

public abstract interface Orientable
{
  public abstract void setOrientation(int orientation);
  
  public abstract int getOrientation();
}
