package galrefen;

/**
 * Exposes the font of the content, which can be read and written.
 */
public abstract interface FontHolder
{
  public abstract void setContentFont(java.awt.Font font);
  
  public abstract java.awt.Font getContentFont();
}
