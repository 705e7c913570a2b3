/*
 * A mutable integer x,y position with helpers to copy, compare, translate in place and measure
 * distance per axis. Both coordinates start at 0.
 */
package unnamed;

/**
 * A 2-dimensional integer location.
 */
public final class Point
{
  public int posX;
  public int posY;

  public Point()
  {
  }

  /**
   * A null source leaves both coordinates at 0, since copyFrom ignores null.
   */
  public Point(Point that)
  {
    copyFrom(that);
  }

  public Point(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }

  public final void copyFrom(Point that)
  {
    if (that != null)
    {
      posX = that.posX;
      posY = that.posY;
    }
  }

  /**
   * A null argument compares unequal instead of throwing.
   */
  public final boolean equalsPosition(Point other)
  {
    boolean same = false;
    if (other != null && other.posX == posX && other.posY == posY)
    {
      same = true;
    }

    return same;
  }

  public final void translate(int x, int y)
  {
    posX += x;
    posY += y;
  }

  /**
   * This is the absolute gap on one axis only: with posX 5, distanceX(2) is 3.
   */
  public final int distanceX(int x)
  {
    return Math.abs(x - posX);
  }

  public final int distanceY(int y)
  {
    return Math.abs(y - posY);
  }

  public final String toString()
  {
    return new StringBuffer("(").append(posX).append(",").append(posY).append(")").toString();
  }
}
