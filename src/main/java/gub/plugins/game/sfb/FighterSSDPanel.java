/*
 * Panel for one fighter, with its name label on top, its SSD component in the centre and, for an
 * own fighter, a table of its expendables at the bottom. The SSD component comes from the fighter
 * SSD in the attributes. setEditMode switches that component between mode 0 and mode 1. Selection
 * is shown by swapping the label's text-field colours. While the panel is selectable, it listens
 * to its own mouse events and toggles selection on each press followed by a release.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTable;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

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

public class FighterSSDPanel extends JPanel implements MouseListener {

	SFBShuttleGamePieceAttributes attribs;
	FighterSSDComponent comp;
	ExpendableTable table;
	JLabel name;
	boolean isSelected;
	boolean isSelectable;
	boolean ownFighter;
	Color inverseForeground;
	Color inverseBackground;
	/**
	 * Set on press and cleared on release, so a release toggles selection only when a press on
	 * this panel came before it.
	 */
	boolean mouseClicked;

	/************************************************************************************
	 *
	 * FighterSSDPanel - Constructor
	 *
	 ************************************************************************************/
	public FighterSSDPanel( SFBShuttleGamePieceAttributes attribs, boolean ownFighter )
	{
		super( new BorderLayout() );
		this.attribs = attribs;
		this.ownFighter = ownFighter;
		init();
	}

	/************************************************************************************
	 *
	 * init()
	 *
	 ************************************************************************************/
	protected void init() 
	{
		String pluginDir = attribs.getPluginDir();
		// When createUI gives null, init stops before the label and component are created, so name
		// stays null and nothing is added.
		comp = (FighterSSDComponent)attribs.getFighterSSD().createUI(attribs.getPluginId(), pluginDir, GUB.loadFilesAsResource());
		if ( comp == null ) return;
		
		// Collect all expendables of an own fighter and sort them for the table
		if ( ownFighter )
		{
			// Gathers drone racks, plasma racks, plasma launchers and other expendables, skipping
			// any list that is null, then sorts them with the ExpendableBox comparator. The table
			// is built only when at least one row exists, so a fighter with no expendables has no
			// south area.
			Vector rows = new Vector();
			Vector drones = attribs.getDroneRacks();
			if ( drones != null ) rows.addAll( drones );
			Vector prs = attribs.getPlasmaRacks();
			if ( prs != null ) rows.addAll( prs );
			Vector pls = attribs.getPlasmaLaunchers();
			if ( pls != null ) rows.addAll( pls );
			Vector others = attribs.getOtherExpendables();
			if ( others != null ) rows.addAll( others );
			SortUtil.bubbleSort( rows, ExpendableBox.getComparator() );
			if ( rows.size() > 0 )
			{
				table = new ExpendableTable( ((SFBPlugin)attribs.getGamePlugin()), rows );
				table.setEditable( true );
			}
		}
		
		name = new JLabel( attribs.getLabel() );
		add( name, BorderLayout.NORTH );
		add( comp, BorderLayout.CENTER );
		if ( table != null ) 
		{
			add( new JScrollPane(table), BorderLayout.SOUTH );
			// The viewport is sized to the table's preferred size so the scroll pane can show
			// every row.
			table.setPreferredScrollableViewportSize( table.getPreferredSize() );
			table.setMinimumSize( table.getPreferredSize() );
		}
		// The label must be opaque for its background colour to be painted. It starts in the
		// unselected colours.
		name.setOpaque( true );
		name.setForeground(UIManager.getColor("TextField.foreground"));
		name.setBackground(UIManager.getColor("TextField.background"));
		setBackground( Color.white );
	}

	public void setEditMode( boolean value )
	{
		// Mode 1 is edit mode, mode 0 is view mode
		if ( value )
			comp.setMode( 1 );
		else
			comp.setMode( 0 );
	}

	public boolean isEditMode()
	{
		return comp.getMode() == 1;
	}

	/**
	 * Adds or removes the mouse listener only when the value really changes, so calling this twice
	 * with true never registers the listener twice.
	 */
	public void setSelectable( boolean value )
	{
		if ( isSelectable )
		{
			if ( value ) return;
			removeMouseListener( this );
		}
		else if ( value )
			addMouseListener( this );
		isSelectable = value;
	}

	/**
	 * Shows the selected state by painting the label with the text-field foreground and background
	 * swapped.
	 */
	public void setSelected( boolean value )
	{
		isSelected = value;
		if ( isSelected )
		{
			name.setBackground( UIManager.getColor("TextField.foreground") );
			name.setForeground( UIManager.getColor("TextField.background") );
		}
		else
		{
			name.setBackground( UIManager.getColor("TextField.background") );
			name.setForeground( UIManager.getColor("TextField.foreground") );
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

	public void setFighterName( String label )
	{
		name.setText( label );
	}

	/**
	 * Rereads the fighter SSD from the attributes, so changes made there become visible in the
	 * component.
	 */
	public void updateSSD()
	{
		comp.setSSD( attribs.getFighterSSD() );
	}
	
	public SFBShuttleGamePieceAttributes getAttributes()
	{
		return this.attribs;
	}

	
	/************************************************
	 *
	 * MouseListener interfaces
	 *
	 ************************************************/
	public void mouseClicked( MouseEvent me )
	{
	}

	public void mouseEntered( MouseEvent me )
	{
	}

	public void mouseExited( MouseEvent me )
	{
	}

	public void mousePressed( MouseEvent me )
	{
		mouseClicked = true;
	}

	public void mouseReleased( MouseEvent me )
	{
		if ( mouseClicked )
		{
			// Each completed press and release flips the selection.
			setSelected( !isSelected() );
			mouseClicked = false;
		}
	}
}
