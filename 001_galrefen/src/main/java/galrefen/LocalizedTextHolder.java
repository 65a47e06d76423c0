package galrefen;

/**
 * Exposes a translatable text value that can be read and written.
 */
public abstract interface LocalizedTextHolder
{
  public abstract LocalizedText getTextValue2();
  
  public abstract void setTextValue2(LocalizedText text);
}
