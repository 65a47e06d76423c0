package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * A design element that can be saved to and restored from XML, selected, scaled, edited,
 * unregistered, and configured in its parameter and settings dialogs.
 */
public abstract interface XmlPersistable
{
  public abstract void setSelected(boolean selected);
  
  public abstract void setEditable(boolean editable);
  
  public abstract IXMLElement getXml();
  
  public abstract void setXml(IXMLElement element);
  
  public abstract void setScale(float scale);
  
  public abstract void unregister();
  
  public abstract void showConfigDialog();
  
  public abstract void showSettingsDialog();
}
