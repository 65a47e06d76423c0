package galrefen;

/**
 * Sets opacity and reports it through isContentOpaque.
 */
public abstract interface OpaqueComponent
{
  public abstract void setOpaque(boolean opaque);
  
  public abstract boolean isContentOpaque();
}
