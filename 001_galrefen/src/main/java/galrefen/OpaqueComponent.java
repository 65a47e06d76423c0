package galrefen;

/**
 * Sets opacity and reports it through isOpaque2.
 */
public abstract interface OpaqueComponent
{
  public abstract void setOpaque(boolean opaque);
  
  public abstract boolean isOpaque2();
}
