/*
 * Lets the user plot speeds by clicking a table of impulses and speeds, keeping one SpeedPlot that
 * the shared cell renderer draws from. A mouse click, or space on the selected cell, calls
 * SpeedPlot.add with the row as impulse and the column as speed. The table is then refreshed and
 * updateNumOfMoves shows the move total, an optional energy figure and the legality message.
 * Registered SpeedPlotListeners hear of mouse edits and of toggles of the impulse checkbox, each
 * with old and new values.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import pd.pfranz.ui.UIUtil;

public class SpeedPlotPanel extends JPanel implements ActionListener, ItemListener
{
    static final String ACTION_SELECT_CELL = "SELECT_CELL";
    protected SpeedPlot sp;
    protected JTable table;
    protected JLabel numOfMoves;
    protected JLabel validSpeedPlot;
    protected JCheckBox useImpulse;
    protected JPanel labelPanel;
    /**
     * Locks rows against editing: mouse clicks ignore rows below this index, and the space key
     * ignores rows up to and including it.
     */
    protected int lockImpulse;
    /**
     * Energy per move. When it is not positive, only the move count is shown and the checkbox is
     * never added to the panel.
     */
    private double movementCost;
    private int speedPlotType = SpeedPlot.NORMAL_SHIP;
    private List listeners = new ArrayList();
    
    public SpeedPlotPanel (String plot)
    {
	this (plot, 0, 0, false);
    }

    public SpeedPlotPanel (String plot, int imp, double cost, boolean b)
    {
	super ();
	lockImpulse = imp;
        movementCost = cost;
	
	// Built before init, because getTableCellRenderer hands this same object to the renderer.
	sp = new SpeedPlot ( plot );
	
	init (b);
	updateNumOfMoves ();
    }
    
    protected void init (boolean b)
    {
	table = new JTable (new ImpulseChartTableModel (SFBPlugin.NUM_OF_IMPULSES, true));

	table.setRowSelectionAllowed (false);
	table.setColumnSelectionAllowed (false);
        table.setCellSelectionEnabled (true);
	
	TableCellRenderer renderer = getTableCellRenderer ();
	table.addMouseListener (new SpeedPlotMouse ());
	
	//  use a smaller font on narrow screens so the table fits
	if (Toolkit.getDefaultToolkit().getScreenSize().width < 800)
	{
	    table.setFont(new Font("Monospaced", Font.PLAIN, 8));
	    table.getTableHeader().setFont(new Font("Monospaced", Font.PLAIN, 8));
	}
	
	// A single renderer instance serves every column.
	for ( int i = 0; i < table.getColumnCount(); i++)
	    table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer ( renderer );

        labelPanel = new JPanel (new BorderLayout ());
	useImpulse = new JCheckBox ("Use Impulse for Movement", b);
	
        //  put the useImpulse button into a pane so that we can center it.
        JPanel p = new JPanel ();
        p.setLayout (new BoxLayout (p, BoxLayout.X_AXIS));
        p.add (Box.createHorizontalGlue ());
        p.add (useImpulse);
        p.add (Box.createHorizontalGlue ());
        
	useImpulse.addItemListener (this);
	numOfMoves = new JLabel ("Num Of Moves : 0");
	validSpeedPlot = new JLabel ("Valid Speed Plot", JLabel.CENTER);

        labelPanel.add (numOfMoves, BorderLayout.WEST);
        // Checked only once, here, so a cost set later through setMovementCost updates the label
        // text but does not add the checkbox.
        if (getMovementCost () > 0)
            labelPanel.add (p, BorderLayout.CENTER);

	//  space selects the current cell
	table.registerKeyboardAction (this, ACTION_SELECT_CELL, KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, true), JComponent.WHEN_FOCUSED);

	setLayout (new BorderLayout ());
	add (validSpeedPlot, BorderLayout.NORTH);
	add (new JScrollPane (table), BorderLayout.CENTER);
	add (labelPanel, BorderLayout.SOUTH);
    }
    
    // Shrinks the table's viewport to the table's preferred size
    public void minimizeTable()
    {
	table.setPreferredScrollableViewportSize (table.getPreferredSize ());
	UIUtil.optimizeTable(table);
    }

    protected TableCellRenderer getTableCellRenderer ()
    {
	return new SpeedPlotCellRenderer (sp, lockImpulse);
    }
    
    public String getSpeedPlot ()
    {
	return sp.toString();
    }
    
    public void setSpeedPlot(String plot)
    {
	// Replaces the entries inside the existing SpeedPlot rather than creating a new one, so the
	// renderer keeps seeing current data.
	sp.setSpeedPlot(plot);
	table.repaint ();
	updateNumOfMoves ();
    }

    public boolean useImpulseForMovement ()
    {
	return useImpulse.isSelected ();
    }
    public void setUseImpulseForMovement (boolean b)
    {
	useImpulse.setSelected (b);
	updateNumOfMoves ();
    }

    public void actionPerformed (ActionEvent ae)
    {
	if (ae.getActionCommand ().equals (ACTION_SELECT_CELL))
	{
	    // Row r becomes impulse r+1, and column c becomes speed columnCount-(c+1). Unlike the
	    // mouse path, this path does not notify listeners.
	    if (table.getSelectedRow () <= lockImpulse)
		return;
	    sp.add (table.getColumnCount () - (table.getSelectedColumn ()+1), 
		    (table.getSelectedRow ()+1));
	    ((AbstractTableModel)(table.getModel ())).fireTableDataChanged ();
	    updateNumOfMoves ();
	}
    }
    
    protected void updateNumOfMoves ()
    {
        if (getMovementCost () <= 0)
            numOfMoves.setText ("Num Of Moves : " + sp.numOfMoves ());
        else {
            double energy = 0.0d;

            // With the impulse option, the first move is charged 1 instead of the cost: 20 moves
            // at 0.5 give 19*0.5+1 = 10.5 rather than 10.0.
            if (useImpulse.isSelected ())
                energy = (sp.numOfMoves ()-1)*getMovementCost ()+1;
            else
                energy = sp.numOfMoves ()*getMovementCost ();
            energy = Util.round (energy, 3);
            numOfMoves.setText ("Num Of Moves : " + sp.numOfMoves() + " (Energy = "+energy+")");
        }
	numOfMoves.repaint ();
	// Checks the transitions from impulse 1 to 32 under speedPlotType. setSpeedPlotType does not
	// re-run this check, so a new type shows only on the next update.
	int isLegal = sp.isLegal (1, SFBPlugin.NUM_OF_IMPULSES, speedPlotType);
	if (isLegal == SpeedPlot.LEGAL_PLOT)
	{
	    validSpeedPlot.setText ("Legal Speed Plot");
	    validSpeedPlot.setForeground (Color.black);
	}
	else
	{
	    validSpeedPlot.setText (SpeedPlot.resultCodeToString (isLegal));
	    validSpeedPlot.setForeground (Color.red);
	}
    }
    
    public void itemStateChanged (ItemEvent e)
    {
	updateNumOfMoves ();
	// The new value is the checkbox state and the old value its opposite.
	fireListeners (new SpeedPlotEvent (this, IMPULSE_CHANGE, 
					   Boolean.valueOf (!useImpulse.isSelected()), 
					   Boolean.valueOf (useImpulse.isSelected())));
    }
    
    class SpeedPlotMouse extends MouseAdapter
    {
	public void mouseClicked (MouseEvent e)
	{
	    int curY = SpeedPlotPanel.this.table.rowAtPoint(e.getPoint ());
	    int curX = SpeedPlotPanel.this.table.columnAtPoint( e.getPoint ());
	    if (curY < SpeedPlotPanel.this.lockImpulse)
		return;

	    String oldValue = getSpeedPlot ();

	    // The leftmost column is the highest speed: with n columns, column c becomes n-(c+1). A
	    // right-button click negates the speed to plot the parenthesised form.
	    curX = SpeedPlotPanel.this.table.getColumnCount () - (curX + 1);
	    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
		curX *= -1;

	    SpeedPlotPanel.this.sp.add (curX, curY+1);
	    ((AbstractTableModel)(SpeedPlotPanel.this.table.getModel ())).fireTableDataChanged ();
	    SpeedPlotPanel.this.updateNumOfMoves ();

	    // The event source is this adapter, not the panel, and both values are plot strings from
	    // SpeedPlot.toString.
	    fireListeners (new SpeedPlotEvent (this, PLOT_CHANGE, oldValue, getSpeedPlot ()));
	}
    }

    public static interface SpeedPlotListener
    {
	public void changeEvent (SpeedPlotEvent spe);
    }

    public int getSpeedPlotType() {
        return speedPlotType;
    }

    public void setSpeedPlotType(int speedPlotType) {
        this.speedPlotType = speedPlotType;
    }

    public double getMovementCost() {
        return movementCost;
    }
    public void setMovementCost(double _movementCost) {
        this.movementCost = _movementCost;
        updateNumOfMoves();
    }

    public void addListener (SpeedPlotListener spl)
    {
	// Duplicates, as judged by equals, are ignored, so a listener is notified once per event.
	if (listeners.contains (spl))
	    return;
	listeners.add (spl);
    }
    public void removeListener (SpeedPlotListener spl)
    {
	listeners.remove (spl);
    }
    public void removeAllListeners ()
    {
	listeners.clear ();
    }
    protected void fireListeners (SpeedPlotEvent spe)
    {
	for (int i = 0; i < listeners.size (); i ++)
	    ((SpeedPlotListener)listeners.get (i)).changeEvent (spe);
    }
    
    /**
     * Kinds reported by SpeedPlotEvent.getKindOf.
     */
    public final int IMPULSE_CHANGE = 1;    //  on/off for impulse count
    public final int PLOT_CHANGE = 2;

    public static class SpeedPlotEvent extends EventObject
    {
	private int kindOf;
	private Object oldValue;
	private Object newValue;
	
	public SpeedPlotEvent (Object source, int kindOf, Object oldValue, Object newValue)
	{
	    super (source);
	    this.kindOf = kindOf;
	    this.oldValue = oldValue;
	    this.newValue = newValue;
	}
	public int getKindOf()
	{
	    return this.kindOf;
	}
	public Object getOldValue ()
	{
	    return oldValue;
	}
	public Object getNewValue ()
	{
	    return newValue;
	}
    }
}
