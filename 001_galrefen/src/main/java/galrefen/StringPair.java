/*
 * Holds two strings in package-visible fields set by the constructor.
 */
package galrefen;

public final class StringPair
{
  String first;
  String second;
  
  public StringPair(String f, String s)
  {
    this.first = f;
    this.second = s;
  }
}
