/*
 * Holds a formula text and the register it targets. The two values round-trip through a FORMEL XML
 * element, whose Berechnung and Register attributes map to formula and register.
 */
package galrefen;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class Formula
{
  private String formula;
  private String register;
  
  public Formula(String register, String formula)
  {
    this.register = register;
    this.formula = formula;
  }
  
  public Formula(IXMLElement xmlElement)
  {
    // Missing attributes default to an empty formula and a register of "0".
    this.formula = xmlElement.getAttribute("Berechnung", "");
    this.register = xmlElement.getAttribute("Register", "0");
  }

  public final String getFormula() {
    return this.formula;
  }

  public final String getRegister() {
    return this.register;
  }

  public final void setFormula(String str) {
    this.formula = str;
  }

  public final IXMLElement toXml() {
    IXMLElement result = new XMLElement("FORMEL");
    result.setAttribute("Berechnung", this.formula);
    // Concatenating with an empty string writes a null register as the text null.
    result.setAttribute("Register", "" + this.register);

    return result;
  }

  public final void setRegister(String str) {
    this.register = str;
  }
}
