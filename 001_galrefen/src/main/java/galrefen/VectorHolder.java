package galrefen;

/**
 * Exposes a labelled list of items that can be read and replaced.
 */
public abstract interface VectorHolder
{
  public abstract void setItems(java.util.Vector items);
  
  public abstract java.util.Vector getItems();
  
  public abstract String getItemsLabel();
}
