/*
 * Holds one adjustment as two integer identifiers and a numeric value. The value can be replaced
 * with a whole number and read back rounded, and toString prints all three fields on one line.
 */
package galrefen;

import java.util.Date;

public final class AdjustmentParameter
{

  private int source;
	private int parameter;
	private double value;

	public AdjustmentParameter(int param,int source, double value)
	{
    this.source = param;
		this.parameter = source;
		this.value = value;
		Date timestamp = new Date();
	}

	public final int getParameter()
	{
		return parameter;
	}

  public final int getSource(){
    return this.source;
  }

	public final int getValueRounded()
	{
		int ret;
		// Math.round rounds halves upward and the long result is narrowed to int: 2.5 gives 3, and
		// -2.5 gives -2.
		ret = (int) Math.round(value);
		return ret;
	}

	public final String toString()
	{
		StringBuffer buffer = new StringBuffer("Adj Parameter=");
		buffer.append(this.parameter).append(" Wert=").append(this.value);
		buffer.append(" Source=").append(this.source);
		return buffer.toString();
	}

	/**
	 * Setzt den Wert neu
	 * @param newVal neuer Wert
	 */
	public final void setValue(int newVal)
	{
		this.value = newVal;
	}

}
