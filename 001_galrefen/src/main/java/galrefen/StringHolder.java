package galrefen;

/**
 * Exposes an extra text value that can be read and written.
 */
public abstract interface StringHolder
{
  public abstract String getText2();
  
  public abstract void setText2(String text);
}
