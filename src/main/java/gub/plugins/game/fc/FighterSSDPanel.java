/*
 * Shows one fighter's system display under a name label and, for the player's own fighters, adds
 * an editable table of its drone racks, plasma racks and plasma launchers. The constructor stores
 * the attributes and ownership flag before init builds the layout, because init reads both. Once
 * made selectable, a press followed by a release on the panel toggles selection. Selection is
 * shown by swapping the label's text-field foreground and background colours.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableTable;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import pd.pfranz.util.SortUtil;

public class FighterSSDPanel extends JPanel implements MouseListener
{
	FCShuttleGamePieceAttributes	attribs;
	FighterSSDComponent	comp;
	ExpendableTable	table;
	JLabel	name;
	boolean	isSelected;
	boolean	isSelectable;
	boolean	ownFighter;
	Color	inverseForeground;
	Color	inverseBackground;
	boolean	mouseClicked;

	public FighterSSDPanel(FCShuttleGamePieceAttributes	attributes, boolean	own)
	{
		super(new BorderLayout());
		attribs = attributes;
		ownFighter = own;
		init();
	}
	protected void init()
	{
		// The plugin directory and id let the game piece's display definition build its own
		// component.
		String	subdir = attribs.getPluginDir();
		comp = (FighterSSDComponent)attribs.getFighterSSD().createUI(attribs.getPluginId(), subdir, GUB.loadFilesAsResource());
		if (ownFighter)
		{
			// The three expendable lists are merged into one vector and sorted, so all launchers
			// share a single table; a null list is skipped.
			Vector	vec = new Vector();

			Vector vec2 = attribs.getDroneRacks();
			if (vec2 != null)
				vec.addAll(vec2);
			vec2 = attribs.getPlasmaRacks();
			if (vec2 != null)
				vec.addAll(vec2);
			vec2 = attribs.getPlasmaLaunchers();
			if (vec2 != null)
				vec.addAll(vec2);

			SortUtil.bubbleSort(vec, ExpendableBox.getComparator());
			// A fighter with none of these systems gets no table, and the south region stays
			// empty.
			if (vec.size() > 0)
			{
				table = new ExpendableTable((FCPlugin)attribs.getGamePlugin(), vec);
				table.setEditable(true);
			}
		}
		name = new JLabel(attribs.getLabel());
		add(name, BorderLayout.NORTH);
		add(comp, BorderLayout.CENTER);
		if (table != null)
		{
			JScrollPane		scroll = new JScrollPane(table);
			add(scroll, BorderLayout.SOUTH);
			// Sizing the viewport to the table's preferred size lets the scroll pane show every
			// row without scrolling.
			table.setPreferredScrollableViewportSize(table.getPreferredSize());	
			table.setMinimumSize(table.getPreferredSize());	
		}
		name.setOpaque(true);
		name.setForeground(UIManager.getColor("TextField.foreground"));
		name.setBackground(UIManager.getColor("TextField.background"));
		setBackground(Color.white);
	}
	public void setEditMode(boolean e)
	{
		// mode 1 is edit, mode 0 is play
		if (e)
			comp.setMode(1);
		else
			comp.setMode(0);
	}
	public boolean isEditMode()
	{
		return (comp.getMode() == 1);
	}
	public void setSelectable(boolean s)
	{
		// The listener is added or removed only when the flag actually changes, so repeated calls
		// with the same value never register it twice.
		if (isSelectable)
		{
			if (s)
				return;
			removeMouseListener(this);
		}
		else if (s)
			addMouseListener(this);
		isSelectable = s;
	}
	/**
	 * Selected draws the label with foreground and background swapped, and unselected restores the
	 * normal text-field colours.
	 */
	public void setSelected(boolean s)
	{
		isSelected = s;
		if (isSelected)
		{
			name.setBackground(UIManager.getColor("TextField.foreground"));
			name.setForeground(UIManager.getColor("TextField.background"));
		}
		else
		{
			name.setBackground(UIManager.getColor("TextField.background"));
			name.setForeground(UIManager.getColor("TextField.foreground"));
		}
	}
	public boolean isSelected()
	{
		return isSelected;
	}
	public String getFighterName()
	{
		return name.getText();
	}
	public void setFighterName(String newName)
	{
		name.setText(newName);
	}
	public FCShuttleGamePieceAttributes getAttributes()
	{
		return attribs;
	}
	public void mouseClicked(MouseEvent me)
	{
	}
	public void mouseEntered(MouseEvent me)
	{
	}
	public void mouseExited(MouseEvent me)
	{
	}
	/**
	 * The flag set here makes only a press that started on this panel toggle selection when the
	 * button is released.
	 */
	public void mousePressed(MouseEvent me)
	{
		mouseClicked = true;
	}
	public void mouseReleased(MouseEvent me)
	{
		if (mouseClicked)
		{
			setSelected(!isSelected());
			mouseClicked = false;
		}
	}
}
