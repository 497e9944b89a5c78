/*
 * Lets the user describe, one table row at a time, batches of game pieces to add at once, then
 * creates them on the board when OK is pressed. The game plugin supplies the breakdown column
 * names, extra field names, stack types and column headings. MassiveAddTableModel holds the rows
 * as MassiveAddEntry objects. Each breakdown column's editor offers a choice list narrowed by the
 * cells to its left. On OK, one pass over the rows creates the stack pieces, then a second pass
 * creates the unit pieces, finds those stacks and joins the units to them.
 */
package gub.gp;

import gub.GameController;
import gub.Util;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sburleson.ui.ComboBoxAutoCompleter;
import pd.sgbeal.ui.UIUtils;

/**
 * Modal dialog that is also its own listener: the Add, Remove, OK and CANCEL commands all arrive
 * in actionPerformed.
 */
public class MassiveAddDlg extends JDialog implements ActionListener {

    private static final String ACTION_ADD = "ACTION_ADD";
    private static final String ACTION_REMOVE = "ACTION_REMOVE";

    /**
     * Source of the game plugin, board and piece lookups used by every step; set before init runs.
     */
    protected GameController gc;
    protected JTable table;
    /**
     * Optional location written into the first row; null leaves that row's location empty.
     */
    protected BoardLocation loc;

    public MassiveAddDlg(Frame owner, String title, GameController gc) {
        this(owner, title, gc, null);
    }

    /**
     * Passing true to JDialog makes the dialog modal, and init ends by showing it, so this
     * constructor does not return until the dialog is disposed.
     */
    public MassiveAddDlg(Frame owner, String title, GameController gc, BoardLocation loc) {
        super(owner, title, true);
        this.gc = gc;
        this.loc = loc;
        init();
    }

    protected void init() {
        // Breakdown names become the breakdown column headings and the field names become the
        // trailing editable columns, so these two lists fix the model's column layout.
        Vector breakDownParts = gc.getGamePlugin().getGamePieceDefBreakdown();
        gc.getGamePlugin().getMassiveAddClass();
        Vector editableFields = gc.getGamePlugin().getMassiveAddFields();

        String[] breakDownCols = new String[breakDownParts.size()];
        breakDownParts.copyInto(breakDownCols);
        String[] fields = new String[editableFields.size()];
        editableFields.copyInto(fields);

        JPanel btns = new JPanel();
        btns.setLayout(new GridLayout(2, 1));
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(btns, BorderLayout.NORTH);

        JButton btnAdd = new JButton("Add");
        btnAdd.setActionCommand(ACTION_ADD);
        btnAdd.addActionListener(this);
        btnAdd.setMnemonic('A');
        btns.add(btnAdd);

        JButton btnRemove = new JButton("Remove");
        btnRemove.setActionCommand(ACTION_REMOVE);
        btnRemove.addActionListener(this);
        btnRemove.setMnemonic('R');
        btns.add(btnRemove);

        // A non-null stack type name from the plugin makes the model add stack type and stack name
        // columns, which shifts the breakdown columns right.
        table = new JTable(new MassiveAddTableModel(gc.getGamePlugin().getMassiveAddStackTypeName(), gc.getGamePlugin().getEmptyPieceDef(), breakDownCols, fields, gc.getGamePlugin().getColumnsList()));
        JScrollPane scroll = new JScrollPane(table);
        // Must run after the model is set, because the editors are placed by the model's column
        // positions.
        setupTable(table);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(eastPanel, BorderLayout.EAST);
        // The OK/Cancel buttons report to this dialog, whose actionPerformed matches their OK and
        // CANCEL commands.
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

        table.addKeyListener(new FieldSelect());
        // Starts with one empty row, already being edited in its first column.
        addRow();
        if (loc != null) {
            // getEntries returns the model's own entry objects, so setting the field here changes
            // row 0 directly. A failure is only printed to standard error and leaves the location
            // empty.
            try {
                ((MassiveAddTableModel)table.getModel()).getEntries(gc.getGameBoard().getMap())[0].location = gc.getGameBoard().formatBoardLocation(loc);
            } catch (Exception se) {
                System.err.println(se.toString());
            }
        }
        pack();
        UIUtils.centerDialog(this);
        // Done after pack and centering so that a saved size and position, stored under the key
        // that OK and Cancel save to, take precedence.
        Util.restoreWindowBounds(this, "MassiveAdd");
        // Blocks until the modal dialog is closed.
        show();
    }

    protected MassiveAddTableModel getTableModel() {
        return (MassiveAddTableModel)table.getModel();
    }

    /**
     * Keeps keyboard entry flowing: after a move between cells it opens the new cell's editor, and
     * when Tab lands in column 0 it appends a new row instead. Tab past the last column wraps to
     * column 0, so tabbing off the end of a row starts a fresh row.
     */
    class FieldSelect extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            if ((e.getKeyCode() == KeyEvent.VK_UP) || 
                (e.getKeyCode() == KeyEvent.VK_DOWN) ||
                (e.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
                (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
                (e.getKeyCode() == KeyEvent.VK_TAB)) { 
                if ((table.getSelectedColumn() == 0) && 
                    (e.getKeyCode() == KeyEvent.VK_TAB)) { 
                    addRow();
                } else {
                    table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
                }
            } else {
                // Any other key, while a combo box editor is open, selects the entry matching the
                // typed character.
                if (table.getEditorComponent() instanceof JComboBox) {
                    JComboBox box = (JComboBox)table.getEditorComponent();
                    box.selectWithKeyChar(e.getKeyChar());
                }
            }
        }
    }

    /**
     * Choice list for the first breakdown column: an empty string first, then each distinct first
     * breakdown value in piece definition order, unsorted.
     */
    protected Vector getFirstBreakDown() {
        Vector v = new Vector();

        GamePlugin.GamePieceDefinition defs[] = gc.getGamePlugin().getGamePieceDefs();
        v.addElement("");
        for (int i = 0; i < defs.length; i++) {
            if (!v.contains(defs[i].getFirstBreakdown())) {
                v.addElement(defs[i].getFirstBreakdown());
            }
        }
        return v;
    }

    /**
     * The first breakdown column gets a fixed list and every later breakdown column a list
     * computed per row by BreakChoose. The stack type column, when present, gets the plugin's
     * stack types with the empty definition at index 0, so a row can have no stack type.
     */
    protected void setupTable(JTable table) {
        TableColumnModel cm = table.getTableHeader().getColumnModel();
        TableColumn col = cm.getColumn(getTableModel().getStartBreakDownColumn());

        Vector breakDownParts = gc.getGamePlugin().getGamePieceDefBreakdown();
        ListCellEditor ed = new ListCellEditor(getFirstBreakDown());
        ComboBoxAutoCompleter.addCompleter(ed);
        col.setCellEditor(ed);

        for (int i = 1; i < breakDownParts.size(); i++) {
            col = cm.getColumn(getTableModel().getStartBreakDownColumn()+i);
            DynamicListCellEditor dynE = new DynamicListCellEditor(new BreakChoose(i, gc));
            ComboBoxAutoCompleter.addCompleter(dynE);
            col.setCellEditor(dynE);
        }
        if (getTableModel().getStackTypeColumn() >= 0) {
            col = cm.getColumn(getTableModel().getStackTypeColumn());
            Vector pieceDefs = new Vector();
            pieceDefs.addAll(gc.getGamePlugin().getMassiveAddStackTypes());
            pieceDefs.add(0, gc.getGamePlugin().getEmptyPieceDef());
            ed = new ListCellEditor(pieceDefs);
            ComboBoxAutoCompleter.addCompleter(ed);
            col.setCellEditor(ed);
        }
    }

    /**
     * Returned when no choices match, so editors receive an empty list rather than null.
     */
    static final String[] empty = new String[0];

    /**
     * Supplies choices for breakdown part breakDownPart (1 or higher); they depend on the values
     * already picked in the earlier breakdown cells of the same row.
     */
    class BreakChoose implements DynamicListCellEditor.ListChooser {
        /**
         * Maps a key built from the earlier parts to the choices for this part. Values are Vectors
         * while init collects them and sorted String arrays afterwards.
         */
        Hashtable breakDowns = new Hashtable();
        int breakDownPart;
        
        public BreakChoose(int breakDownPart, GameController gc) {
            this.breakDownPart = breakDownPart;
            init(gc);
        }

        /**
         * Groups definitions by getBreakdownPartsKey, collecting each distinct value of this part
         * once after an initial empty string. It then sorts each list and replaces it with an
         * array. keys keeps every group's key so the second loop can revisit them all.
         */
        protected void init(GameController gc) {
            Vector keys = new Vector();
            GamePlugin.GamePieceDefinition defs[] = gc.getGamePlugin().getGamePieceDefs();
            for (int i = 0; i < defs.length; i++) {
                String key = defs[i].getBreakdownPartsKey(breakDownPart);
                Vector vals = (Vector)breakDowns.get(key);
                if (vals == null) {
                    keys.addElement(key);
                    vals = new Vector();
                    vals.addElement("");
                    breakDowns.put(key, vals);
                }
                
                if (!vals.contains(defs[i].getBreakdownPart(breakDownPart))) {
                    vals.addElement(defs[i].getBreakdownPart(breakDownPart));
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                Vector vals = (Vector)breakDowns.get(keys.elementAt(i));
                SortUtil.bubbleSort(vals, SortUtil.stringCompare);
                String[] strs = new String[vals.size()];
                vals.copyInto(strs);
                breakDowns.put(keys.elementAt(i), strs);
            }
        }

        /**
         * Joins the row's breakdown cells before this part with '/', using an empty string for
         * null cells. For part 2 with cells Inf and Rifle the key is Inf/Rifle, and a list is
         * found only when this matches a key the definitions produced.
         */
        protected String getKey(int row) {
            StringBuffer key = new StringBuffer();
            for (int p = 0; p < breakDownPart; p++) {
                if (p != 0) {
                    key.append('/');
                }
                if (table.getValueAt(row, getTableModel().getStartBreakDownColumn()+p) != null) {
                    key.append((String)table.getValueAt(row, getTableModel().getStartBreakDownColumn()+p));
                }
            }
            return key.toString();
        }

        /**
         * col is not used; the list depends only on the row's earlier cells.
         */
        public Object[] getList(int row, int col) {
            String[] list = (String[])breakDowns.get(getKey(row));
            if (list == null) {
                return empty;
            }
            return list;
        }
    }

    /**
     * Appends a row, which the model pre-fills from the previous row, then moves focus, selection
     * and editing to its first cell so typing can start at once.
     */
    protected void addRow() {
        ((MassiveAddTableModel)table.getModel()).addRow();
        table.requestFocus();
        table.clearSelection();
        table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
        table.setColumnSelectionInterval(0, 0);
        table.editCellAt(table.getRowCount()-1, 0);
    }

    public void actionPerformed(ActionEvent ae) {
        if (ACTION_ADD.equals(ae.getActionCommand())) {
            addRow();
        } else if (ACTION_REMOVE.equals(ae.getActionCommand())) {
            // Remove does nothing when no row is selected.
            if (table.getSelectedRow() < 0) {
                return;
            }
            // A value still being typed goes into its own row first; the editor keeps its row
            // number, so after the removal it would write into another row or past the last one.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            ((MassiveAddTableModel)table.getModel()).deleteRow(table.getSelectedRow());
        } else if ("OK".equals(ae.getActionCommand())) {
            // A value still being typed into a cell is put into the model before the rows are read.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            // Bounds are saved even if adding fails below and the dialog stays open.
            Util.saveWindowBounds(this, "MassiveAdd");
            // Every piece this OK adds, so that a failing row can take them all off again.
            Vector added = new Vector();
            try {
                Map map = gc.getGameBoard().getMap();
                MassiveAddEntry[] entries = ((MassiveAddTableModel)table.getModel()).getEntries(map);
                Vector editFields = gc.getGamePlugin().getMassiveAddFields();

                // First pass creates each row's stack piece unless a piece matching the plugin's
                // uniqueness filter is already on the board. Several rows naming the same stack
                // therefore yield one stack, and stacks already present are reused.
                for (int i = 0; i < entries.length; i++) {
                    GamePiece stackPiece = createStackPiece(gc, entries[i]);
                    if (stackPiece != null) {
                        Filter stackFilter = gc.getGamePlugin().getMassiveAddStackUniquenessFilter(stackPiece);
                        if (gc.filterGamePiecesByFilter((GamePiece[])gc.getGameBoard().getGamePieces(false).toArray(new GamePiece[0]), stackFilter).size() > 0) {
                            continue;
                        }
                        stackPiece.setIsFrozen(false);
                        gc.addPieceToBoard(stackPiece);
                        added.addElement(stackPiece);
                    }
                }
                // Second pass creates the units; a row whose joined breakdown matches no
                // definition is skipped without notice.
                for (int i = 0; i < entries.length; i++) {
                    GamePlugin.GamePieceDefinition def = gc.getGamePlugin().getGamePieceDefUsingBreakdown(entries[i].getBreakDown());
                    if (def == null) {
                        continue;
                    }
                    // Labels are the breakdown, a dash and a number. The number starts at 1 for
                    // each row, skips any label already reported in use and moves past each one
                    // given out. With Inf/Rifle-1 present and three units, the pieces get
                    // Inf/Rifle-2, Inf/Rifle-3 and Inf/Rifle-4.
                    int label = 1;
                    for (int c = 0; c < entries[i].getNumOfUnits(); c++) {
                        GamePiece p = def.createGamePiece();
                        String lab = entries[i].getBreakDown()+"-"+label;
                        while (gc.gamePieceExistsByAttribute("Label", lab)) {
                            lab = entries[i].getBreakDown()+"-"+(++label);
                        }
                        label++;
                        p.setLabel(lab);
                        // Values are matched to field names by position, because the model's field
                        // columns were built from the same plugin list.
                        for (int f = 0; f < editFields.size(); f++) {
                            p.setField((String)editFields.elementAt(f), entries[i].getField(f));
                        }
                        String loc = entries[i].getLocation();
                        GamePiece stackP = null;
                        // The stack is found by rebuilding the candidate stack piece and applying
                        // the same uniqueness filter as the first pass. A row with a stack name
                        // but an empty stack type yields no candidate, so it is reported as
                        // missing.
                        if ((entries[i].getStackName() != null) && (entries[i].getStackName().length() > 0)) {
                            GamePiece base = createStackPiece(gc, entries[i]);
                            if (base == null) {
                                throw new MissingStackPieceException(entries[i].getStackName());
                            }
                            Filter stackFilter = gc.getGamePlugin().getMassiveAddStackUniquenessFilter(base);
                            Vector stackPieces = gc.filterGamePiecesByFilter((GamePiece[])gc.getGameBoard().getGamePieces(false).toArray(new GamePiece[0]), stackFilter);
                            if (stackPieces.size() == 0) {
                                throw new MissingStackPieceException(entries[i].getStackName());
                            } else {
                                stackP = (GamePiece)stackPieces.elementAt(0);
                            }
                            // An empty row location falls back to the stack's location.
                            if ((loc == null) || (loc.length() == 0)) {
                                loc = stackP.getFullLocation();
                            }
                        }
                        // The piece is frozen while its location is set and unfrozen before it is
                        // added; a stacked piece also takes the stack's board location.
                        p.setIsFrozen(true);
                        p.setFullLocationString(gc.getGameBoard().getMap(), loc, false);
                        if (stackP != null) {
                            p.setBoardLocation(stackP.getBoardLocation());
                        }
                        p.setIsFrozen(false);
                        gc.addPieceToBoard(p);
                        added.addElement(p);
                        // Linking uses IDs, so it follows addPieceToBoard; the piece and the stack
                        // each record the other.
                        if (stackP != null) {
                            p.setStackPiece(stackP.getID());
                            stackP.addPieceToStack(p.getID());
                        }
                    }               
                }
                // Closes only after every row is processed; either exception below removes the
                // pieces added so far, newest first, and leaves the dialog open so the rows can be
                // corrected and added once by the next OK.
                dispose();
            } catch (IllegalLocationException le) {
                for (int i = added.size() - 1; i >= 0; i--) {
                    gc.removePieceFromBoard((GamePiece)added.elementAt(i));
                }
                JOptionPane.showMessageDialog(table, "Un-specified or illegal location", "Bad Location", JOptionPane.OK_OPTION);
            } catch (MissingStackPieceException se) {
                for (int i = added.size() - 1; i >= 0; i--) {
                    gc.removePieceFromBoard((GamePiece)added.elementAt(i));
                }
                JOptionPane.showMessageDialog(table, "Stack Piece "+se.getStackName()+" is missing.", "Stack Piece Missing", JOptionPane.OK_OPTION);
            }
        } else if ("CANCEL".equals(ae.getActionCommand())) {
            Util.saveWindowBounds(this, "MassiveAdd");
            dispose();
        }
    }

    /**
     * Carries the stack name of a row whose stack piece could not be built or found, for the error
     * message.
     */
    static class MissingStackPieceException extends Exception {
        String stackName;

        public MissingStackPieceException(String stackName) {
            this.stackName = stackName;
        }

        public String getStackName() {
            return stackName;
        }
    }

    /**
     * Builds, but does not add, a row's stack piece. It returns null when the row has no stack
     * name or its stack type is null or empty. The piece is labelled with the stack name, marked
     * as a stack and placed at the row's location, and it is left frozen; the first pass unfreezes
     * it before adding. An invalid location throws IllegalLocationException.
     */
    private GamePiece createStackPiece(GameController gc, MassiveAddEntry entry) throws IllegalLocationException {
        GamePlugin.GamePieceDefinition def = entry.getStackDefinition();
        if ((entry.getStackName() == null) || (entry.getStackName().length() == 0)) {
            return null;
        }
        if ((def == null) || def.isEmpty()) {
            return null;
        }
        GamePiece stackPiece = def.createGamePiece();
        stackPiece.setIsFrozen(true);
        stackPiece.setLabel(entry.getStackName());
        stackPiece.setStackPiece(true);
        stackPiece.setFullLocationString(gc.getGameBoard().getMap(), entry.getLocation(), false);
        return stackPiece;
    }

    /**
     * Window-close handler that saves the bounds under the same key as OK and Cancel, then
     * disposes.
     */
    class SaveBounds extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            Util.saveWindowBounds(MassiveAddDlg.this, "MassiveAdd");
            dispose();
        }
    }
}
