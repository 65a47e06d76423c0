package galrefen;

import javax.swing.table.AbstractTableModel;

import net.n3.nanoxml.IXMLElement;

/**
 * Two-column table view over the owner's item list; every cell is editable and edits are written
 * straight into the XML items.
 */
public final class ItemTableModel extends AbstractTableModel 
{
	
	final ItemListDialog owner;

  public ItemTableModel(ItemListDialog dialog)
  {
    this.owner = dialog;
  }
  
	public final int getRowCount() 
	{
		// Row count follows the owner's list on every call, so the table must be told when items
		// are added or removed.
		return owner.items.size();
	}

	public final int getColumnCount() 
  {
    return 2;
  }
  
	public final String getColumnName(int column) 
	{
		switch(column)
		{
			case 0:
				return LocalizedText.translateKey("Value");
        
			case 1:
				return LocalizedText.translateKey("Text");
				
		}    
		// Columns other than 0 and 1 get an empty name.
		return "";
	}

	public final Object getValueAt(int row, int column) 
	{
		IXMLElement item = (IXMLElement)owner.items.get(row); 
		switch(column)
		{
			case 0:
				// A missing attribute shows as an empty string.
				return item.getAttribute("Value", "");
        
			case 1:
				// A new LocalizedText is built from the element on every call, with the Name
				// attribute as its text.
				return new LocalizedText(item, item.getAttribute("Name", ""));
				
		}    
		return "";
	}

	public final void setValueAt(Object o, int rowIndex, int columnIndex)
	{
		// Edits change the XML element in place; this method fires no table event.
		IXMLElement item = (IXMLElement)owner.items.get(rowIndex); 
		switch (columnIndex)
		{
			case 0:
				// Column 0 accepts only String values; anything else fails the cast.
				item.setAttribute("Value", (String)o);
				break;
		
			case 1:
				// Column 1 must be given a LocalizedText, not a String; anything else fails the
				// cast.
				LocalizedText lt = (LocalizedText)o;
				item.setAttribute("Name", lt.text);
				// The plain text is stored as the Name attribute first, then the LocalizedText
				// writes its own data onto the same element.
				lt.saveToXml(item);
				break;
					
		}
	}

	public final boolean isCellEditable(int rowIndex, int columnIndex) 
	{
  	return true;
	}

}
