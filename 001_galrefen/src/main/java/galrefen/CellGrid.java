/*
 * Declares index-based reading and writing of integer cell values, plus a row count and row names.
 */
package galrefen;

public abstract interface CellGrid
{
  public abstract void setCellValue(int index, int value);
  
  public abstract int getCellValue(int index);
  
  public abstract int getRowCount();
  
  public abstract String getRowName(int index);
}
