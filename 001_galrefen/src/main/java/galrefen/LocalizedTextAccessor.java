/*
 * Declares read and write access to a LocalizedText value.
 */
package galrefen;

public abstract interface LocalizedTextAccessor
{
  public abstract LocalizedText getTextValue();
  
  public abstract void setTextValue(LocalizedText text);
}
