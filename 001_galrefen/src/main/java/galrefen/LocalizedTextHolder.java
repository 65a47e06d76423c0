package galrefen;

/**
 * Exposes a translatable caption that can be read and written.
 */
public abstract interface LocalizedTextHolder
{
  public abstract LocalizedText getCaption();
  
  public abstract void setCaption(LocalizedText text);
}
