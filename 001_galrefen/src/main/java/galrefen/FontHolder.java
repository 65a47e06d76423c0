package galrefen;

/**
 * Exposes an extra font that can be read and written.
 */
public abstract interface FontHolder
{
  public abstract void setFont2(java.awt.Font font);
  
  public abstract java.awt.Font getFont2();
}
