/*
 * Expression-evaluator function that sets one bit of an integer. It pops the bit index and then
 * the value from the evaluator stack. Both must be Doubles. It pushes the value back with that bit
 * set to one.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Set bit in integer.
 */
final class BitSet extends PostfixMathCommand
{
    /**
     * Construct.
     */
    public BitSet()
    {
        // Two operands are required: the value and the bit index.
        numberOfParameters = 2;
    }


    @Override
    public final void run(Stack pars) throws ParseException
    {
        checkStack(pars);

        /**
         * Get paranters.
         */
        Object paramB = pars.pop();
        // The bit index was pushed last, so it is popped first.
        Object paramA = pars.pop();

        if( ((paramA instanceof Double) == false) || ((paramB instanceof Double) == false) )
            throw new ParseException("Invalid parameter type");

        /**
         * Perform set.
         */
        double C = (((Double)paramA).intValue() | (1 << ((Double)paramB).intValue()));

        // The result goes back as a Double; e.g. value 4 and bit 0 give 4 | 1 = 5.
        pars.push(new Double(C));
    }
}
