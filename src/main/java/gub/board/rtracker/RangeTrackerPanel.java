/*
 * Shows one named list of range trackers from the game board as a three-column, read-only table
 * with Add and Delete buttons beside it. The table model keeps the board's Vector and edits it in
 * place. After every add or delete, the panel passes the model's Vector back to the board with
 * setRangeTrackers; this also covers the case where the board had no list and the model created
 * one. Range values are computed live in getValueAt, so the panel listens for piece events and
 * refreshes rows whose ends refer to a piece that moved.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * RangeTrackerPanel displays and manages range trackers. 
 * This is displayed as a panel in the Range Tracker Dialog.
 */
public class RangeTrackerPanel extends JPanel implements ActionListener,PieceListener {
    GameController gc;
    JTable table;
    JPanel btnPanel;
    static final String ADD_ACTION="ADD_ACTION",REMOVE_ACTION="REMOVE_ACTION";
    /**
     * Key of the tracker list on the game board that this panel reads and writes.
     */
    String rtracker;
    
    public RangeTrackerPanel(String rtracker, GameController gc) {
        this.gc = gc;
        this.rtracker=rtracker;
        init();
    }
    
    protected void init() {
        JButton cmd=new JButton("Add");
        btnPanel=new JPanel();
        btnPanel.setLayout(new BoxLayout(btnPanel,BoxLayout.Y_AXIS));
        JPanel p=new JPanel(new BorderLayout());
        p.add(btnPanel,BorderLayout.NORTH);
        cmd.setActionCommand(ADD_ACTION);
        cmd.addActionListener(this);
        cmd.setMnemonic('A');
        btnPanel.add(cmd);
        cmd=new JButton("Delete");
        cmd.setActionCommand(REMOVE_ACTION);
        cmd.addActionListener(this);
        cmd.setMnemonic('D');
        btnPanel.add(cmd);

        // The Vector from the board may be null; the model treats that as an empty table until the
        // first add.
        table=new JTable(new RangeTrackerTableModel(gc.getGameBoard().getRangeTrackers(rtracker)));
        JScrollPane scrollPane=new JScrollPane(table);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        setLayout(new BorderLayout());
        add(p,BorderLayout.EAST);
        add(scrollPane,BorderLayout.CENTER);

        // register as listener for event
        gc.addPieceListener(this);
        
    }

    /**
     * Exposed so a containing dialog can add its own buttons below Add and Delete.
     */
    public JPanel getButtonPanel() {
        return btnPanel;
    }
    
    // PieceListener impl
    public void pieceEvent(PieceEvent ev) {
        // Only a location change can alter a range, so other attributes and event types are
        // ignored.
        if(PieceEvent.PIECE_UPDATE.equals(ev.getType()) ||
            PieceEvent.PIECE_CHANGE.equals(ev.getType())) {
            if("boardLocation".equals(ev.getAttribute())) {
                ((RangeTrackerTableModel)table.getModel()).updateRange(ev.getId());            
            }
        }
    }
    
    /**
     * Callback for AddRangeTracker: it runs after both fields pass validation, appends the new
     * tracker, and writes the list back to the board.
     */
    class AddEntry implements AddRangeTracker.AddEntry {
        public void execute(AddRangeTracker rtdlg) {
            RangeTracker.Position from=rtdlg.getFrom();
            RangeTracker.Position to=rtdlg.getTo();
            ((RangeTrackerTableModel)table.getModel()).addRangeTracker(new RangeTracker( from, to ));
            gc.getGameBoard().setRangeTrackers(rtracker,((RangeTrackerTableModel)table.getModel()).getRangeTrackers());
        }
    }
    
    public void actionPerformed(ActionEvent ev) {
        if(ADD_ACTION.equals(ev.getActionCommand())) {
            // The add dialog shows itself from its constructor and calls back into AddEntry on OK;
            // no parent frame is passed.
            new AddRangeTracker(null,"Add Entry",gc,new AddEntry());
        } else if(REMOVE_ACTION.equals(ev.getActionCommand())) {
            int[] selected=table.getSelectedRows();
            if(selected==null || selected.length==0)
                return;
            // remove the trackers, last row first so earlier indices stay valid
            for(int i=selected.length-1;i>=0;i--)
                ((RangeTrackerTableModel)table.getModel()).deleteRow(selected[i]);
            // Reached only when at least one row was selected, so the board is written only after
            // a real deletion.
            gc.getGameBoard().setRangeTrackers(rtracker,((RangeTrackerTableModel)table.getModel()).getRangeTrackers());
        }
    }
    
    class RangeTrackerTableModel extends AbstractTableModel {
        Vector ranges;
        
        public RangeTrackerTableModel(Vector vranges) {
            ranges=vranges;
        }
        
        public Vector getRangeTrackers() {
            return ranges;
        }
        
        /**
         * Creates the Vector lazily when the board supplied none, then tells the table about the
         * single new last row.
         */
        public void addRangeTracker(RangeTracker rt) {
            if(ranges==null)
                ranges=new Vector();
            ranges.addElement(rt);
            fireTableRowsInserted(ranges.size()-1,ranges.size()-1);
        }
        
        /**
         * Out-of-range rows and a missing list are ignored silently.
         */
        public void deleteRow(int row) {
            if(ranges==null || row<0 || row>=ranges.size())
                return;
            ranges.removeElementAt(row);
            fireTableRowsDeleted(row,row);
        }
        
        /**
         * Column 0 is From, column 1 is To, and any other index is the computed Range.
         */
        public String getColumnName(int i) {
            if(i==0)
                return "From";
            if(i==1)
                return "To";
            return "Range";
        }
        
        public int getColumnCount() {
            return 3;
        }
        
        public int getRowCount() {
            return ranges==null?0:ranges.size();
        }
        
        /**
         * Any failure while formatting or measuring, such as UndefinedRangeException for a missing
         * end, is printed and shown as "Undefined" so it does not interrupt the table's painting.
         */
        public Object getValueAt(int row,int col) {
            RangeTracker rt=(RangeTracker)ranges.elementAt(row);
            try {
                if(col==0)
                    return rt.getFrom().toString(gc);
                if(col==1)
                    return rt.getTo().toString(gc);
                return rt.getRange(gc)+"";
            } catch(Throwable e) {
                e.printStackTrace();
                return "Undefined";
            }
        }
        
        /**
         * All cells are read-only; trackers change only through the Add and Delete buttons.
         */
        public boolean isCellEditable(int row,int col) {
            return false;
        }
        
        public void updateRange(GamePieceAttributes gpa) {
            if(gpa==null)
                return;
            updateRange(gpa.getID());
        }
        
        /**
         * Fires an update for every row whose From or To refers to the given piece, so the table
         * calls getValueAt again and recomputes the range. A row that uses the piece at both ends
         * fires twice.
         */
        public void updateRange(String id) {
            if(id==null || ranges==null)
                return;
            for(int i=0;i<ranges.size();i++) {
                RangeTracker rt=(RangeTracker)ranges.elementAt(i);
                if(rt.getFrom()!=null && id.equals(rt.getFrom().getId())) {
                    fireTableRowsUpdated(i,i);
                }
                if(rt.getTo()!=null && id.equals(rt.getTo().getId())) {                    
                    fireTableRowsUpdated(i,i);
                }
            }
        }
    }
}
