/*
 * Pairs a message handler target with the owner id that Parameter.removeBindings matches on.
 */
package galrefen;

public final class Binding
{
    /**
     * Target or destination.
     */
    MessageHandler target;
    int id;


    public Binding(Parameter source, MessageHandler target, int id)
    {
        this.id = id;
        this.target = target;
    }
}
