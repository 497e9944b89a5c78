/*
 * Builds the shuttle and fighter launch form: a table of launchers from the player's moving
 * pieces, with a name prefix, a starting number and an include-unit-name checkbox above it. The
 * first build and every change to those three fields rename all table rows through the model,
 * using the current turn and impulse as the postfix. On OK the dialog calls validateTargeting,
 * which checks names and facings, then saves the prefix and the next free number as game board
 * properties. launchExpendables then hands each ship its array of selections.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;

public class MultiShipShuttleLaunchPanel extends JPanel 
 implements DocumentListener, ButtonEditor.Action, ItemListener {
 GameController gc;
 JTable shuttleTable;
 JTextField prefix;
 JTextField starting;
 JCheckBox includeShipName;
 /**
  * Holds '.' plus the current turn impulse in user form; it is captured once in init and used as
  * every name's postfix.
  */
 String turnImpulse;
 String counterType;

 public MultiShipShuttleLaunchPanel(GameController gc,String counterType) {
  super();
  this.gc=gc;
  this.counterType=counterType;
  init(counterType);
 }

 protected void init(String counterType) {
  MultiShipShuttleLaunchTableModel shuttleModel=new MultiShipShuttleLaunchTableModel(counterType);
  // Choices for column 6; the leading blank lets a row have no value.
  String[] facings=new String[] {" ", "A","B","C","D","E","F"};
  getTargets();
  turnImpulse="."+((SFBGameBoard)gc.getGameBoard()).getCurrentTurnImpulse().toUserString();
  Vector speeds=new Vector(); 
  Vector myShips=gc.getMyGamePieces(false);
  // Only SFBMovingGamePiece objects among the player's own pieces are added; all others are
  // skipped.
  for(int i=0; i<myShips.size(); i++) {
   if(myShips.elementAt(i) instanceof SFBMovingGamePiece) {
    shuttleModel.addGamePiece((SFBMovingGamePiece) myShips.elementAt(i));
   }
  }
  shuttleTable=new JTable(shuttleModel);
  shuttleTable.setPreferredScrollableViewportSize(shuttleTable.getPreferredSize());
  TableColumn column=null;
  column=shuttleTable.getTableHeader().getColumnModel().getColumn(MultiShipShuttleLaunchTableModel.FACING_COLUMN);
  column.setCellEditor(new ListCellEditor(facings));
  // Column 7 is offered the strings 0 through 32.
  for(int i=0; i<33; i++) { speeds.addElement(""+i); }
  column=shuttleTable.getTableHeader().getColumnModel().getColumn(MultiShipShuttleLaunchTableModel.SPEED_COLUMN);
  column.setCellEditor(new ListCellEditor(speeds));
  Vector targetsV=GamePieceSelectInfo.createGamePieceSelectInfo(((SFBPlugin)gc.getGamePlugin()).getTargets(false));
  // EMPTY is put first so a row's target can be cleared.
  targetsV.insertElementAt(GamePieceSelectInfo.EMPTY,0);
  column=shuttleTable.getTableHeader().getColumnModel().getColumn(MultiShipShuttleLaunchTableModel.TARGET_COLUMN);
  column.setCellEditor(new ListCellEditor(targetsV)); 
	column=shuttleTable.getTableHeader().getColumnModel().getColumn(MultiShipShuttleLaunchTableModel.INSTRUCTIONS_COLUMN);
 	// Clicking a cell in column 9 makes the button editor call execute.
 	column.setCellEditor(new ButtonEditor(this));
	column.setCellRenderer(new ButtonRenderer());
  this.setLayout(new BorderLayout());
  this.add(new JScrollPane(shuttleTable),BorderLayout.CENTER);
  JPanel namePanel=new JPanel();
  namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
  prefix=new JTextField(10);
  starting=new JTextField(4);
  // The saved prefix, starting number and checkbox state are restored from game board properties,
  // defaulting to S, 1 and unchecked.
  prefix.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.prefix","S"));
  starting.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.startingWith","1"));
  boolean field=("1".equals(gc.getGameBoard().getProperty("SFB.ShuttleLaunch.includeShipName","0")))?
   true:false;
  prefix.getDocument().addDocumentListener(this);
  starting.getDocument().addDocumentListener(this);
  includeShipName=new JCheckBox("Include Unit Name",field);
  includeShipName.addItemListener(this);
  namePanel.add(new JLabel("Prefix: "));
  namePanel.add(prefix);
  namePanel.add(new JLabel("Starting Number: "));
  namePanel.add(starting);
  namePanel.add(includeShipName);
  this.add(namePanel,BorderLayout.NORTH);
  // The field text was set before the listeners were attached, so the initial names are built
  // here.
  this.updateShuttleNames();
 }
 public MultiShipShuttleTargetSelection[] getTargetSelectionList() { 
  return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelectionList(); 
 }
 public Map getTargetSelection() {
  return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection();
 }

 public void launchExpendables(Map list) {
  // A null map does nothing. Otherwise each key is a game piece id, and its value is that ship's
  // array of shuttle selections.
  if(list==null) { return; }
  Iterator keys=list.keySet().iterator();
  //default to a shuttle when no counter type is given
  String ct=(counterType==null)?"Shuttle":counterType;
  while(keys.hasNext()) {
   String gpId=(String)keys.next();
   ((SFBShipGamePiece)gc.getGamePiece(gpId)).launchShuttles((ShuttleTargetSelection[])list.get(gpId),ct);
  }
 }
		
 protected Vector getTargets() {
  Vector pieces=gc.getGamePieces(true);
  Vector targets=new Vector();
  for(int i=0; i<pieces.size(); i++) {
   if(pieces.elementAt(i) instanceof SFBMiscGamePiece) {
    String type=((SFBMiscGamePiece)pieces.elementAt(i)).getType();
    // Point of Turn and Point of Slip markers are left out; every other piece, misc or not,
    // becomes a target.
    if("Point of Turn".equals(type) || "Point of Slip".equals(type)) {
    } else {
     targets.addElement(pieces.elementAt(i));
    }
   } else {
    targets.addElement(pieces.elementAt(i));
   }
  }
  return targets;
 }

	public void execute() {
  // With no row selected there are no orders to edit.
  if(shuttleTable.getSelectedRow()<0) { return; }
  MultiShipShuttleTargetSelection targetS=
   ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection(shuttleTable.getSelectedRow());
  EditOrders orders=new EditOrders(Util.getFirstFrame(this),"Edit Special Instructions",targetS.getSpecialInstructions());
  // A null result leaves the existing instructions unchanged.
  if(orders.getOrders()!=null) {
   targetS.setSpecialInstructions(orders.getOrders());
  }
 }

 public boolean validateTargeting() {
  // Duplicate names are checked before facings, and each failure shows its own error and returns
  // false. The properties are written only when both checks pass.
  if(checkDupNames()==false) {
   JOptionPane.showMessageDialog(shuttleTable,
                                 "One or more names already in use. Please use a different prefix or starting number",
                                 "Duplicate Names",
                                 JOptionPane.ERROR_MESSAGE);
   return false;
  }
  if(checkFacing()==false) {
   JOptionPane.showMessageDialog(shuttleTable,
                                 "One or more shuttle(s)/fighter(s) do not facings specified.",
                                 "No Facing",
                                 JOptionPane.ERROR_MESSAGE);
   return false;
  }
  gc.getGameBoard().setProperty("SFB.ShuttleLaunch.prefix",prefix.getText());
  gc.getGameBoard().setProperty("SFB.ShuttleLaunch.includeShipName",includeShipName.isSelected()?"1":"0");
  // Stores the next unused number: starting at 1 with 3 launches saves 4, so the next launch
  // continues the sequence.
  gc.getGameBoard().setProperty("SFB.ShuttleLaunch.startingWith",""+(getStartingWith()+launchCount()));
  return true;
 }
 protected int launchCount() {
  return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).getLaunchCount();
 } 
 protected boolean checkDupNames() {
  return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).checkDupNames(gc);
 }

 protected boolean checkFacing() {
  return ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).checkFacing();
 }

 protected int getStartingWith() { 
  int startingWith=0;
  // Text that does not parse as an integer, including an empty field, gives 0.
  try { startingWith=Integer.valueOf(starting.getText()).intValue(); } catch(Throwable t) {}
  return startingWith;
 }

 protected void updateShuttleNames() {
  ((MultiShipShuttleLaunchTableModel)shuttleTable.getModel()).rename(prefix.getText(),
                                                                     getStartingWith(),
                                                                     turnImpulse,
                                                                     includeShipName.isSelected());
 }

 /**
  * Each edit to the prefix or starting number renames every row at once.
  */
 public void insertUpdate(DocumentEvent e) { updateShuttleNames(); }
 public void removeUpdate(DocumentEvent e) { updateShuttleNames(); }
 public void changedUpdate(DocumentEvent e) { updateShuttleNames(); }
 public void itemStateChanged(ItemEvent e) { updateShuttleNames(); }
}
