package galrefen;

/**
 * Exposes an image path that can be read and written.
 */
public abstract interface StringHolder
{
  public abstract String getImagePath();
  
  public abstract void setImagePath(String text);
}
