/*
 * Table model over the shared Parameter.parameters list, with one row per parameter in list order
 * and 13 fixed columns. Text columns are shown and edited as strings, and six flag columns as
 * Booleans. getColumnClass makes the table supply the types that the casts in setValueAt expect.
 * Edits change the Parameter object in place, except the value column, which goes out as an
 * adjustment message from the owning dialog.
 */
package galrefen;

import javax.swing.table.AbstractTableModel;

public final class ParameterTableModel extends AbstractTableModel {

	private ParametersDialog dialog;

	public ParameterTableModel(ParametersDialog dialog) {
		
		this.dialog = dialog;
		
	}

	public final int getRowCount() {
		
		// The list is read on every call, so the table always shows its current size and order.
		return Parameter.parameters.size();
		
	}

	public final int getColumnCount() {
		
		// Column indices 0..12 must stay the same in getColumnName, getValueAt, setValueAt and
		// getColumnClass.
		return 13;
		
	}

	public final String getColumnName(int columnIndex) {
		
		switch (columnIndex) {
		case 0:
			return LocalizedText.translateKey("Name");
		case 1:
			return LocalizedText.translateKey("Id");
		case 2:
			return LocalizedText.translateKey("Symbol");
		case 3:
			return LocalizedText.translateKey("Value");
		case 4:
			return LocalizedText.translateKey("Type");
		case 5:
			return LocalizedText.translateKey("Load");
		case 6:
			return LocalizedText.translateKey("Save");
		case 7:
			return LocalizedText.translateKey("Send");
		case 8:
			return LocalizedText.translateKey("Optimize");		
		case 9:
			return LocalizedText.translateKey("Recive");
		case 10:
			return LocalizedText.translateKey("Log");
		case 11:
			return LocalizedText.translateKey("Min");
		case 12:
			return LocalizedText.translateKey("Max");
		default:
			return "";
		}
		
	}

	public final Object getValueAt(int rowIndex, int columnIndex) {
		
		Parameter p = (Parameter)Parameter.parameters.get(rowIndex);
		switch (columnIndex) {
		case 0: // Name
			return p.name;
		case 1: // Id
			return String.valueOf(p.id);
		case 2: // Symbol
			return String.valueOf(p.symbol);
		case 3: // Value
			return String.valueOf(p.value);
		case 4: // type, values form list of types
			// An unknown type id shows as "default" rather than failing.
			TypeList pType = TypeList.findById(p.type);
			if (pType != null) {

				return pType.description.translate();

			}
			return "default";
			
		case 5: // setOnLoad
			// These Boolean objects go to the checkbox cells declared in getColumnClass.
			return new Boolean(p.setOnLoad);
			
		case 6: // readOnSave
			return new Boolean(p.readOnSave);
			
		case 7: // send to controller
			return new Boolean(p.sendSerial);
			
		case 8: // Optimize
			return new Boolean(p.sendSerialOptimize);
			
		case 9: // receive from controller
			return new Boolean(p.receiveSerial);
			
		case 10: // Log
			return new Boolean(p.log);
			
		case 11: // Min
			return String.valueOf(p.minimum);
			
		case 12: // Max
			return String.valueOf(p.maximum);
		
		default:
		}
		return "";
		
	}

	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		
		// Every cell is editable, including Id.
		return true;
		
	}

	public final void setValueAt(Object aValue, int rowIndex,
			int columnIndex) {
		
		Parameter p = (Parameter)Parameter.parameters.get(rowIndex);
		switch (columnIndex) {
		case 0: // Name
			p.name = (String)aValue;
			break;
			
		case 1: // Id
			// Integer.parseInt throws NumberFormatException on non-numeric text. Nothing here
			// catches it, so the field keeps its old value and the exception goes to the caller.
			p.id = Integer.parseInt((String)aValue);
			break;
			
		case 2: // Symbol
			p.symbol = (String)aValue;
			break;
			
		case 3: // Value, dispatched as an adjustment
			
			int newValue = Integer.parseInt((String)aValue);
			// The value field is not written here. The new value is sent as an AdjustmentParameter
			// with dialog.windowId as its source, the same route widgets such as CurveWidget use
			// for their changes.
			Parameter.dispatch(new AdjustmentParameter(dialog.windowId, p.id, newValue));
			break;
			
		case 4: // type, values form list of types
			
			// This column takes a numeric type id, while getValueAt shows the type's translated
			// description.
			p.type = Integer.parseInt((String)aValue);
			break;
			
		case 5: // setOnLoad
			
			// The cast works because getColumnClass reports Boolean for columns 5..10, so the
			// table's checkbox editor hands back a Boolean.
			p.setOnLoad = (Boolean)aValue;
			break;

		case 6: // readOnSave
			
			p.readOnSave = (Boolean)aValue;
			break;
			
		case 7: // send to controller
			
			p.sendSerial = (Boolean)aValue;
			break;
			
		case 8: // Optimize
			
			p.sendSerialOptimize = (Boolean)aValue;
			break;
			
		case 9: // receive from controller
			
			p.receiveSerial = (Boolean)aValue;
			break;

		case 10: // Log
		
			p.log = (Boolean)aValue;
			break;
			
		case 11: // Min
			
			p.minimum = Integer.parseInt((String)aValue);
			break;
			
		case 12: // Max
			
			p.maximum = Integer.parseInt((String)aValue);
			break;
			
		default:
		}
		
	}

	/**
	 * Boolean for columns 5..10 makes JTable draw and edit checkboxes there; all other columns are
	 * strings.
	 */
	public final Class getColumnClass(int columnIndex) {
		
		switch (columnIndex) {
		case 0:
			return String.class;
			
		case 1:
			return String.class;
			
		case 2:
			return String.class;
			
		case 3:
			return String.class;
			
		case 4:
			return String.class;
			
		case 5:
			return Boolean.class;
			
		case 6:
			return Boolean.class;
			
		case 7:
			return Boolean.class;
		
		case 8:
			return Boolean.class;
			
		case 9: // receive from controller
			
			return Boolean.class;

		case 10: // Log
				
			return Boolean.class;
				
		case 11:
			return String.class;
			
		case 12:
			return String.class;
			
		default:
		}
		return Object.class;
		
	}

}
