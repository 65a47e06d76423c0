/*
 * Expression-evaluator function that tests one bit of an integer. It pops the bit index and then
 * the value from the evaluator stack. Both must be Doubles. It pushes 1.0 if the masked result is
 * positive, otherwise 0.0.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Test bit in integer.
 */
final class BitTest extends PostfixMathCommand
{
    /**
     * Construct.
     */
    public BitTest()
    {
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
         * Test bit.
         */
        double C = (((Double)paramA).intValue() & (1 << ((Double)paramB).intValue())) > 0 ? 1 : 0;

        // E.g. value 6 and bit 2 give 6 & 4 = 4, which is positive, so 1.0 is pushed.
        pars.push(new Double(C));
    }
}
