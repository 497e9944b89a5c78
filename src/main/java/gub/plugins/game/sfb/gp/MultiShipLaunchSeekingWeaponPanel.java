/*
 * Builds a Swing panel for launching seeking weapons from several of the player's own ships at
 * once, around a JTable whose model lists every launcher or rack. init picks the model by boxType,
 * fills it from the controller's moving game pieces and wires per-column editors and renderers. A
 * naming bar of prefix, starting number and two checkboxes re-runs the model's rename on every
 * edit. The caller is expected to call validateTargeting, which also saves the naming settings on
 * the game board, and then to pass the selections to launchExpendables.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SelectTargetPanel;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;

/**
 * Acts as its own document, item and button listener, so every change to the naming controls and
 * every click of the instructions button comes back to this one object.
 */
public class MultiShipLaunchSeekingWeaponPanel extends JPanel implements DocumentListener,
ButtonEditor.Action, ItemListener
{
  Vector gps;
  JTable launchersTable;
  JTextField prefix;
  JTextField starting;
  JCheckBox includeLauncher;
  JCheckBox includeShipName;
  /**
   * Holds "." plus the current turn and impulse as a user string; rename appends it to every
   * generated name.
   */
  String turnImpulse;
  int boxType;
  SFBPlugin plugin;
  
  public MultiShipLaunchSeekingWeaponPanel(SFBPlugin plugin, int boxType)
  {
  	this.plugin = plugin;
    this.boxType = boxType;
    
    init();
  }

  /**
   * Builds the table model and the whole UI; updateDroneNames must run last because it needs the
   * table model and both checkboxes to exist.
   */
  protected void init()
  {
  	// A boxType of 15 gets the mass driver model; every other value gets a launcher model that
  	// keeps boxType to choose which racks or launchers each ship offers.
  	MultiShipTargetSelectionTableModel tm = null;
    if(boxType == 15)
  	  tm = new MultiShipMassDriverTableModel(plugin.getGameController());
  	else
  	  tm = new MultiShipLauncherTableModel(plugin.getGameController(), boxType);

    // Facing choices for the direction column; the blank entry lets a row have no facing.
    String[] choices = {" ", "A", "B", "C", "D", "E", "F"};
    plugin.getTargets(false);
    
	turnImpulse = "." + ((SFBGameBoard)plugin.getGameBoard()).getCurrentTurnImpulse().toUserString();
    // Only SFBMovingGamePiece instances are added, so other pieces the player owns never appear as
    // rows.
    Vector gps = plugin.getGameController().getMyGamePieces(false);
    for (int i = 0; i < gps.size(); i++)
    {
      if (gps.elementAt(i) instanceof SFBMovingGamePiece)
      {
        tm.addGamePiece( (SFBMovingGamePiece) gps.elementAt(i));
      }
    }
    // Runs autoSelect before the table and the type column's list chooser are built, so both start
    // from the selected state.
    tm.autoSelect();
    launchersTable = new TargetTable(tm, tm.getInstructionsColumnNo());
    TableColumn col3 = launchersTable.getTableHeader().getColumnModel().getColumn(tm.getFacingColumnNo());
    launchersTable.setPreferredScrollableViewportSize(launchersTable.getPreferredSize());
    col3.setCellEditor(new ListCellEditor(choices));
    TableColumn col4 = launchersTable.getTableHeader().getColumnModel().getColumn(tm.getTargetColumnNo());
    col4.setCellEditor(new ButtonEditor(new SelectTarget()));
    col4.setCellRenderer(new ButtonRenderer());

    TableColumn col5 = launchersTable.getTableHeader().getColumnModel().getColumn(tm.getTypeColumnNo());
    // LauncherExpendables takes a snapshot of each row's allowed types now, so its lists line up
    // with the rows that exist at this point.
    col5.setCellEditor(new DynamicListCellEditor(new LauncherExpendables(tm)));
    col5.getCellRenderer();
    
    TableColumn col6 = launchersTable.getTableHeader().getColumnModel().getColumn(tm.getInstructionsColumnNo());
    col6.setCellEditor(new ButtonEditor(this));
    col6.setCellRenderer(new ButtonRenderer());
    
    this.setLayout(new BorderLayout());
    this.add(new JScrollPane(launchersTable), "Center");
    
    JPanel nfp = new JPanel();
    nfp.setLayout(new BoxLayout(nfp, BoxLayout.X_AXIS));
    prefix = new JTextField(10);
    starting = new JTextField(4);
    // Defaults to prefix "P" when boxType is 2 or 16 and "D" otherwise, unless the board already
    // holds a saved prefix.
    prefix.setText((String)plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.prefix", 
    	(boxType == 2 || boxType == 16)? "P":"D"));
    // The starting number is stored per boxType, so each weapon kind keeps its own running count.
    starting.setText((String)plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.startingWith." + boxType, "1"));
    boolean il = "1".equals(plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", "1"));
    boolean is = "1".equals(plugin.getGameBoard().getProperty("SFB.MultiLaunchSeekingWeapon.includeShipName", "1"));
    prefix.getDocument().addDocumentListener(this);
    starting.getDocument().addDocumentListener(this);
    nfp.add(new JLabel("Prefix: "));
    nfp.add(prefix);
    nfp.add(new JLabel("Starting Number: "));
    nfp.add(starting);
    includeLauncher = new JCheckBox("Include Launcher/Rack", il);
    includeLauncher.addItemListener(this);
    nfp.add(includeLauncher);
    includeShipName = new JCheckBox("Unit Name", is);
    includeShipName.addItemListener(this);
    nfp.add(includeShipName);
    this.add(nfp, "North");
    updateDroneNames();
  }
  /**
   * Button action for the target column: it opens a picker seeded with the selected row's current
   * target and writes the choice back through setValueAt only on OK.
   */
  class SelectTarget implements ButtonEditor.Action
  {
    public void execute()
    {
      // With no row selected there is nothing to target, so it does nothing.
      if (launchersTable.getSelectedRow() < 0)
        return;
      MultiShipTargetSelectionTableModel tm = 
        (MultiShipTargetSelectionTableModel)launchersTable.getModel();
      SelectTargetPanel stp = new SelectTargetPanel(GamePieceSelectInfo.createGamePieceSelectInfo(plugin.getTargets(false)));
      stp.setTarget( (GamePieceSelectInfo) launchersTable.getValueAt(launchersTable.getSelectedRow(),
        tm.getTargetColumnNo()));
      if (JOptionPane.showConfirmDialog(launchersTable, stp, "Target Selection",
                                        JOptionPane.OK_CANCEL_OPTION) ==
          JOptionPane.OK_OPTION)
        launchersTable.setValueAt(stp.getTarget(),
                                   launchersTable.getSelectedRow(),
                                   tm.getTargetColumnNo());
    }
  }

  /**
   * Hands back the model's map of selections; launchExpendables consumes the same shape, keyed by
   * game piece id with ShipTargetSelection arrays as values.
   */
  public Map getTargetSelection()
  {
    return ( (MultiShipTargetSelectionTableModel) launchersTable.getModel()).getTargetSelection();
  }
  
  public void setTargetSelection(Map ts)
  {
    ( (MultiShipTargetSelectionTableModel) launchersTable.getModel()).setTargetSelection(ts);
  }
  
  /**
   * Maps a box type to the counter kind passed to launchExpendables: 3 and 15 give "Drone", 2 and
   * 13 give "Plasma", 4 gives "Missile", and any other value gives null.
   */
  public static String getCounterType(int type)
  {
	if(type == 3)
	  return "Drone";
	else if(type == 15)
	  return "Drone";
	else if(type == 2)
	  return "Plasma";
	else if(type == 13)
	  return "Plasma";
	else if(type == 4)
		return "Missile";
  return null;  
  }
  
  /**
   * Looks up each keyed game piece in the controller and has it launch its selections, using the
   * counter kind derived from boxType.
   */
  public void launchExpendables(Map targets)
  {
    if(targets == null)
      return;
    Iterator itr = targets.keySet().iterator();
    while(itr.hasNext())
    {
      String gpl = (String)itr.next();
      SFBMovingGamePiece mgp = (SFBMovingGamePiece)plugin.getGameController().getGamePiece(gpl);
      mgp.launchExpendables((ShipTargetSelection[])targets.get(gpl), getCounterType(boxType), boxType);
    }
  }
  
  /**
   * Checks run in a fixed order and stop at the first failure with an error dialog: targets, then
   * type, then duplicate names, then facing. Board properties are written only after all four
   * pass.
   */
  public boolean validateTargeting()
  {
    if(!checkNotTargeted())
    {
      JOptionPane.showMessageDialog(launchersTable, 
      "One or more racks/launchers marked for launch have no targets selected for it. Please resolve.", 
      "Target(s) not selected", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(!checkNotTypeSelected())
    {
      JOptionPane.showMessageDialog(launchersTable, 
      "One or more racks/launchers marked for launch have no type selected for it. Please resolve.",
      "Type not selected", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(!checkDupNames())
    {
      JOptionPane.showMessageDialog(launchersTable, 
      "One or more names already in use. Please use a different prefix or starting number", 
      "Duplicate Names", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(!checkFacing())
    {
      JOptionPane.showMessageDialog(launchersTable, 
      "One or more racks/launchers do not facings specified.", 
      "No Facing", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.prefix", prefix.getText()); 
    // Advances the saved starting number past this batch, so the next launch keeps counting. For
    // example, starting 5 with 3 launches stores 8.
    plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.startingWith." + boxType, "" + (getStartingWith() + launchCount()));
    plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", includeLauncher.getModel().isSelected()?"1":"0");
    plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeShipName", includeShipName.getModel().isSelected()?"1":"0");
    return true;
  }
  
  protected int launchCount()
  {
    return ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).getLaunchCount();
  }
  
  protected boolean checkDupNames()
  {
  	return ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).checkDupNames(plugin.getGameController());
  }
  
  protected boolean checkFacing()
  {
  	return ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).checkFacing();
  }
  
  protected boolean checkNotTypeSelected()
  {
	return ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).checkNotTypeSelected();
  }
  
  protected boolean checkNotTargeted()
  {
	return ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).checkNotTargeted();
  }

  /**
   * Returns 0 when the field is empty or not a number, so typing "abc" names the weapons as if the
   * start were 0 and never throws.
   */
  protected int getStartingWith()
  {
  	int i = 0;
  	try{i = Integer.valueOf(starting.getText());}catch(Throwable tm){} 
  	return i;
  }
  
  /**
   * Pushes the current prefix, start, turn suffix and checkbox states into the model's rename, so
   * names in the table follow the naming bar.
   */
  protected void updateDroneNames()
  {
    boolean il = includeLauncher.getModel().isSelected();
    boolean is = includeShipName.getModel().isSelected();
    ((MultiShipTargetSelectionTableModel)launchersTable.getModel()).rename(prefix.getText(), getStartingWith(), turnImpulse, il, is);
  }

  public void insertUpdate(DocumentEvent e)
  {
    updateDroneNames();
  }

  public void removeUpdate(DocumentEvent e)
  {
    updateDroneNames();
  }

  public void changedUpdate(DocumentEvent e)
  {
    updateDroneNames();
  }

  public void itemStateChanged(ItemEvent e)
  {
    updateDroneNames();
  }
  /**
   * Instructions-column button: it opens the EditOrders dialog on the selected row's note and
   * keeps the old note whenever getOrders returns null.
   */
  public void execute()
  {
    if(launchersTable.getSelectedRow() < 0) return;
    MultiShipTargetSelection selectedTargetSelection = 
    	((MultiShipTargetSelectionTableModel)launchersTable.getModel()).getTargetSelection(launchersTable.getSelectedRow());
    EditOrders eo = new EditOrders(Util.getFirstFrame(this), "Edit Special Orders", selectedTargetSelection.getNote());
    if(eo.getOrders() != null)
      selectedTargetSelection.setNote(eo.getOrders());
    
  }

  /**
   * Supplies per-row dropdown lists for the type column, built once from the model at
   * construction.
   */
  static class LauncherExpendables implements DynamicListCellEditor.ListChooser
  {
  	ArrayList ordinance = new ArrayList();
  	
  	public LauncherExpendables(MultiShipTargetSelectionTableModel tsm)
  	{
  	  super();	
  	  init(tsm);
  	}
    protected void init(MultiShipTargetSelectionTableModel tsm)
  	{
  	  for(int i = 0; i < tsm.getRowCount(); i++)
  	  {
  	  	Vector etds = tsm.getExpendableTypeDefs(i);
  	  	// A row with no type definitions gets a one-element array holding null, so getList still
  	  	// returns an array for that row.
  	  	if(etds == null)
  	  	{
  	  	  ordinance.add(new ExpendableTypeDef[1]);
  	  	  continue;
  	  	}
  	  	Vector nvector = new Vector();
   	  	// The blank definition at index 0 is the "none" choice; the launcher model turns an empty
   	  	// definition back into null when it is set.
   	  	nvector.addElement(new ExpendableTypeDef()); //place marker for no selection
   	  	for(int j = 0; j < etds.size(); j++)
   	  	{
  	  	  nvector.addElement(etds.elementAt(j));
  	  	}
  	  	ExpendableTypeDef[] so = new ExpendableTypeDef[nvector.size()];
  	  	nvector.copyInto((Object[])so); 
  	  	ordinance.add(so);
  	  }
  	}

    public Object[] getList(int row, int column)
  	{
  	  return (Object[])ordinance.get(row);
  	}
  }
  /**
   * Table that wraps every column's default renderer in TPUCellRenderrer, except the instructions
   * column, which keeps its button renderer unchanged.
   */
  public static class TargetTable extends JTable {
    int excludeCol;
    public TargetTable(TableModel tm, int excludeCol)
    {
      super(tm);
      this.excludeCol = excludeCol;
      
    }
  	/**
  	 * Wrappers are created lazily and cached by column index, one per column, for reuse across
  	 * rows.
  	 */
  	TPUCellRenderrer[] cellRenderers = new TPUCellRenderrer[20];
  	public TableCellRenderer getCellRenderer(int row, int column)
  	{
      if(column == excludeCol)
        return super.getCellRenderer(row, column);
  	  if(cellRenderers[column] == null)
  	    cellRenderers[column] = new TPUCellRenderrer(super.getCellRenderer(row, column));
  	  return cellRenderers[column];
  	}
  }
  
  /**
   * Leaves normal rows to the wrapped renderer and marks rows whose selection isDestroyed in red,
   * with red text normally and a red background when the cell has focus.
   */
  public static class TPUCellRenderrer extends JLabel implements TableCellRenderer
  {
  	TableCellRenderer wrappedRenderer;
  	public TPUCellRenderrer(TableCellRenderer trc)
  	{
  	  super();
  	  wrappedRenderer = trc;
  	  this.setOpaque(true);
  	}
  	
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
                                                   int row, int column)
    {
      MultiShipTargetSelectionTableModel tsm = (MultiShipTargetSelectionTableModel)table.getModel();
      Component rv = wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if(value == null)
        value = "";
  	  if(tsm.getTargetSelection(row) != null && tsm.getTargetSelection(row).isDestroyed())
  	  {
  	  	// A Boolean cell keeps the wrapped component, which it casts to JCheckBox to set the tick.
  	  	// Any other value is drawn as text on this label, with null shown as "".
  	  	if(value instanceof Boolean)
  	  	  ((JCheckBox)rv).setSelected(((Boolean)value).booleanValue());
  	  	else
  	  	{
  	  	  rv = this;
  	  	  this.setText(value.toString());
  	    }
  	    rv.setFont(table.getFont());
  	    if(hasFocus)
  	    {
  	  	  rv.setForeground(table.getBackground());
  	      rv.setBackground(Color.RED);
  	    }
  	    else
  	    {
      	  rv.setForeground(Color.RED);
  	      rv.setBackground(table.getBackground());
        }
      }
      return rv;
  	}
  }
}
