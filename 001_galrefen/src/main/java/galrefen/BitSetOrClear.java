/*
 * Expression-evaluator function that sets or clears one bit of an integer, depending on a third
 * state operand. The state, bit index and value are popped in that order. The value and bit index
 * are type-checked as Doubles. The changed value is pushed back as a Double.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Set bit by state in integer.
 */
final class BitSetOrClear extends PostfixMathCommand
{
    /**
     * Construct.
     */
    public BitSetOrClear()
    {
        // Three operands: value, bit index, state.
        numberOfParameters = 3;
    }


    @Override
    public final void run(Stack pars) throws ParseException
    {
        checkStack(pars);

        /**
         * Get paranters.
         */
        Object paramS = pars.pop();
        Object paramB = pars.pop();
        // The operands are popped in reverse of push order, so the state comes first and the value
        // last.
        Object paramA = pars.pop();

        if( ((paramA instanceof Double) == false) || ((paramB instanceof Double) == false) )
            throw new ParseException("Invalid parameter type");

        /**
         * Perform set or reset operation.
         */
        int A = ((Double)paramA).intValue();
        int B = ((Double)paramB).intValue();
        int S = ((Double)paramS).intValue();

        int C;
        // Any positive state sets the bit, while zero or a negative state clears it. E.g. A=4,
        // B=0, S=1 gives 5; with S=0 it gives 4.
        if(S > 0)
        {
            C = (A | (1 << B));
        }
        else
        {
            C = (A & ~(1 << B));
        }

        pars.push(new Double(C));
    }
}
