/*
 * Holds a mutable x/y integer pair; the XyGraph argument is not stored.
 */
package galrefen;

final class GridPoint
{
  public int x;
  public int y;

  public GridPoint(XyGraph xyGraph, int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
