package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * The formula job: a slider's PARAMETER (EINGANG and AUSGANG formulas) through WidgetParameter, as
 * EditorPanel.createWidget builds it from the configuration.
 */
public class WidgetParameterTest {

  /**
   * Parses a string with NanoXML, the parser the configuration is read with.
   */
  static IXMLElement xml(String text) throws Exception {
    IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
    parser.setReader(StdXMLReader.stringReader(text));
    return (IXMLElement) parser.parse();
  }

  static RegisterSlider slider(String ein, String aus) throws Exception {
    return (RegisterSlider) EditorPanel.createWidget(new JPanel(), xml(
        "<UI_OBJECT Type='Slider'><COLOR rgb='#d0d0d0'/><SETTINGS Minimum='0' Maximum='100'/>"
        + "<PARAMETER><EINGANG><FORMEL Berechnung='" + ein + "' Register='0'/></EINGANG>"
        + "<AUSGANG>" + aus + "</AUSGANG></PARAMETER></UI_OBJECT>"));
  }

  @Before
  public void registers() throws Exception {
    // Registers are static, so each test starts from just these four.
    Parameter.parameters.clear();
    Parameter.loadAll(xml("<PARAMETER>"
        + "<PAR Id='10' Symbol='GAIN' Value='5' Minimum='0' Maximum='1000'/>"
        + "<PAR Id='20' Symbol='FLAGS' Value='4' Minimum='0' Maximum='255'/>"
        + "<PAR Id='30' Symbol='OUT' Minimum='-1000' Maximum='1000'/>"
        + "<PAR Id='40' Minimum='-1000' Maximum='1000'/></PARAMETER>"));
  }

  @Test
  public void formulasGiveTheValuesDispatchedToTheirRegisters() throws Exception {
    RegisterSlider s = slider("R20 * 2",
        "<FORMEL Berechnung='x + R10 * GAIN' Register='OUT'/>"
        + "<FORMEL Berechnung='SetBit(FLAGS, 0) + 10 * ClearBit(R20, 2) + isBitSet(FLAGS, 2)' Register='40'/>");
    // the input formula is computed on load and whenever a register it names changes
    assertEquals(8, s.getValue());
    // Setting register 20 to 6 recomputes the input formula: 6 * 2 = 12.
    Parameter.dispatch(new AdjustmentParameter(1, 20, 6.0));
    assertEquals(12, s.getValue());

    s.setValue(7);
    // With x = 7 and R10 = GAIN = 5: 7 + 5 * 5 = 32.
    assertEquals(7 + 5 * 5, Parameter.findById(30).value);
    // FLAGS = 6: SetBit(6,0) = 7, ClearBit(6,2) = 2, isBitSet(6,2) = 1
    assertEquals(7 + 20 + 1, Parameter.findById(40).value);
  }

  @Test
  public void badFormulaLeavesTheOthersWorking() throws Exception {
    RegisterSlider s = slider("R10",
        "<FORMEL Berechnung='x +* (' Register='40'/><FORMEL Berechnung='x * 3' Register='OUT'/>");
    s.setValue(9);
    // The unparsable formula for register 40 is skipped, and x * 3 with x = 9 still gives 27 in
    // OUT (register 30).
    assertEquals(27, Parameter.findById(30).value);
    // a formula naming an unknown register is not bound
    assertFalse(new WidgetParameter(s, xml("<PARAMETER><EINGANG><FORMEL Berechnung='R77'/></EINGANG><AUSGANG/></PARAMETER>")).bindVariables());
  }

  @Test
  public void registerNumberTypedInTheFormulaEditorReceivesItsValue() throws Exception {
    WidgetParameter p = new WidgetParameter(slider("R10", ""), xml(
        "<PARAMETER><EINGANG><FORMEL Berechnung='R10' Register='0'/></EINGANG>"
        + "<AUSGANG><FORMEL Berechnung='x * 3' Register='OUT'/></AUSGANG></PARAMETER>"));
    FormulaTableModel model = new FormulaTableModel(null, p.formulas);
    // Row 0, column 0 is the register cell of the x * 3 formula, so its result moves from OUT to
    // register 40: 9 * 3 = 27.
    model.setValueAt("R40", 0, 0);
    assertEquals("R40", model.getValueAt(0, 0));
    p.evaluate(9);
    assertEquals(27, Parameter.findById(40).value);
  }

  @Test
  public void formulaForAnUnknownRegisterLeavesTheNextOneWorking() throws Exception {
    RegisterSlider s = slider("R10", "<FORMEL Berechnung='x' Register='77'/><FORMEL Berechnung='x * 3' Register='OUT'/>");
    s.setValue(9);
    assertEquals(27, Parameter.findById(30).value);
  }

  @Test
  public void clearedRegisterCellIsStoredAsANameThatNoRegisterHas() throws Exception {
    WidgetParameter p = new WidgetParameter(slider("R10", ""), xml(
        "<PARAMETER><EINGANG><FORMEL Berechnung='R10' Register='0'/></EINGANG>"
        + "<AUSGANG><FORMEL Berechnung='x * 3' Register='OUT'/></AUSGANG></PARAMETER>"));
    new FormulaTableModel(null, p.formulas).setValueAt("", 0, 0);
    assertEquals("", ((Formula) p.formulas.get(0)).getRegister());
    // register 40 has no symbol: the empty name does not reach it
    p.evaluate(9);
    // Register 40 has no Value attribute, so it stays at 0.
    assertEquals(0, Parameter.findById(40).value);
  }

  @Test
  public void removedSliderNoLongerFollowsTheRegisterItsFormulaNames() throws Exception {
    RegisterSlider s = slider("GAIN * 2", "");
    // GAIN is 5, so 5 * 2 = 10.
    assertEquals(10, s.getValue());
    s.unregister();
    Parameter.dispatch(new AdjustmentParameter(1, 10, 20.0));
    // A slider that was still listening would show 20 * 2 = 40 here.
    assertEquals(10, s.getValue());
  }
}
