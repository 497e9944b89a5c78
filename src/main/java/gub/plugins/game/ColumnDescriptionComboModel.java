/*
 * Adds a current selection to the column-description list model so it can back a combo box, and
 * the selection can be set either by object or by attribute name.
 */
package gub.plugins.game;

import java.util.List;

import javax.swing.ComboBoxModel;

public
class ColumnDescriptionComboModel
	extends ColumnDescriptionListModel
	implements ComboBoxModel
{
	GamePlugin.ColumnDescription selected;

	public ColumnDescriptionComboModel(List columns, boolean sortList)
	{
		super(columns, sortList);
	}

	public void setSelectedItem(Object anItem)
	{
		selected = (GamePlugin.ColumnDescription)anItem;
	}

	public void setSelectedItemByKey(String key)
	{
		// Becomes null when no column has that key (see getValue).
		selected = getValue(key);
	}

	public Object getSelectedItem()
	{
		return selected;
	}

	public String getSelectedKey()
	{
		// Throws NullPointerException while nothing is selected.
		return selected.getAttributeName();
	}
}
