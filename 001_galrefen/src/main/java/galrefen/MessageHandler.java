/*
 * Declares a single callback that receives one AdjustmentParameter message.
 */
package galrefen;

public abstract interface MessageHandler
{
  public abstract void handleMessage(AdjustmentParameter message);
}
