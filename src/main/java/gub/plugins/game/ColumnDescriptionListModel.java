/*
 * Serves a list of column descriptions to Swing lists, optionally sorted once at construction by
 * the game plugin's column comparator. Lookups by index array or by attribute name return nulls
 * for bad input instead of throwing. Each add or remove fires the matching interval event so that
 * views stay in step. The list may start null and is created on the first add.
 */
package gub.plugins.game;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import pd.pfranz.util.SortUtil;

public
class ColumnDescriptionListModel
	extends AbstractListModel
{
	/**
	 * Kept as the caller gave it, so outside changes show here, unless sorting has replaced it
	 * with a copy.
	 */
	List columns;
	boolean sortList;

	public ColumnDescriptionListModel(List columns,
										 boolean sortList)
	{
		this.columns = columns;
		this.sortList = sortList;
		if (this.sortList)
			sortByHeaders();
	} // end of ColumnDescriptionListModel constructor


	/**
	 * Sorts a copy, so the caller's list keeps its order; elements added later are not sorted.
	 */
	protected void sortByHeaders()
	{
		// fill a new list with the elements of the column list
		ArrayList tmpList =
			new ArrayList(columns.size());
		tmpList.addAll(columns);
		SortUtil.bubbleSort(
			tmpList,
			GamePlugin.getColumnDescriptionCompare());
		columns = tmpList;
	} // end of sortByHeaders


	public int getSize()
	{
		if (columns == null)
			return 0;
		return columns.size();
	} // end of getSize


	public List getElements()
	{
		return columns;
	} // end of getElements


	public Object[] getValues(int[] indeces)
	{
		if (indeces == null)
			return null;
		Object[] retValue = new Object[indeces.length];
		for (int i = 0; i < indeces.length; i++)
		{
			// An index out of range gives a null slot: indices {0, 9} on three columns give {first
			// column, null}.
			if (
				(indeces[i] >= 0) &&
				(indeces[i] < columns.size()))
				retValue[i] = columns.get(indeces[i]);
			else
				retValue[i] = null;
		} // end for
		return retValue;
	} // end of getValues


	public String[] getAttributeNames(int[] indeces)
	{
		if (indeces == null)
			return null;
		String[] retValue = new String[indeces.length];
		for (int i = 0; i < indeces.length; i++)
		{
			if (
				(indeces[i] >= 0) &&
				(indeces[i] < columns.size()))
			{
				if (columns.get(indeces[i]) == null)
					retValue[i] = null;
				else
					retValue[i] =
						((GamePlugin.ColumnDescription)columns.get(indeces[i])).getAttributeName();
			}
			else
				retValue[i] = null;
		} // end for
		return retValue;
	} // end of getAttributeNames


	public List getAttributeNames()
	{
		ArrayList retValue = new ArrayList();
		// Null entries are skipped, so the result may be shorter than getSize.
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i) != null)
				retValue.add(
					((GamePlugin.ColumnDescription)columns.get(i)).getAttributeName());
		} // end for
		return retValue;
	} // end of getAttributeNames


	public GamePlugin.ColumnDescription getValue(String attributeName)
	{
		if (attributeName == null)
			return null;
		// The match depends on ColumnDescription.equals treating a probe built from the name alone
		// as equal.
		GamePlugin.ColumnDescription toFind =
			new GamePlugin.ColumnDescription(attributeName);
		int index = columns.indexOf(toFind);
		if (index < 0)
			return null;
		else
			return (GamePlugin.ColumnDescription)columns.get(index);
	} // end of getValue


	public Object getElementAt(int index)
	{
		// With no list, a placeholder description is returned instead of throwing.
		if (columns == null)
			return new GamePlugin.ColumnDescription("");
		return columns.get(index);
	} // end of getElementAt


	public void addElement(Object o)
	{
		if (columns == null)
		{
			columns = new ArrayList();
		} // end of if ()
		columns.add(o);
		fireIntervalAdded(this, columns.size() - 1, columns.size() - 1);
	} //end of addElement


	public void insertElementAt(Object o, int index)
	{
		if (columns == null)
		{
			columns = new ArrayList();
		} // end of if ()
		// An index past the end becomes an append: with three elements, index 7 inserts at 3, and
		// 3 is the index reported in the event.
		if (index >= columns.size())
		{
			index = columns.size();
			columns.add(o);
		}
		else
		{
			columns.add(index, o);
		}

		fireIntervalAdded(this, index, index);
	} // end of insertElementAt


	public void removeElement(Object o)
	{
		if (columns == null)
			return;
		// Only the first equal element is removed.
		int index = columns.indexOf(o);
		if (index >= 0)
		{
			columns.remove(index);
			fireIntervalRemoved(this, index, index);
		} // end if 
	} // end of removeElement


	public void removeElementAt(int index)
	{
		if (columns == null)
			return;
		// An index out of range is ignored without an event.
		if ((index < 0) || (index >= columns.size()))
			return;
		columns.remove(index);
		fireIntervalRemoved(this, index, index);
	} // end of removeElementAt


}
