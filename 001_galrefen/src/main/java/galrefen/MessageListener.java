/*
 * Declares a callback that receives an AdjustmentParameter together with its owning Parameter.
 */
package galrefen;

public abstract interface MessageListener
{
  public abstract void onMessage(Parameter owner, AdjustmentParameter message);
}
