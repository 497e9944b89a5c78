/*
 * Dialog for launching a shuttle. It adds squadron, type, launching-unit, ballistic, target and
 * special-orders fields to the moving-piece prompt. The launching-unit combo drives the type
 * combo, and choosing a Scatter Pack or Suicide Shuttle type shows the ballistic and target
 * panels. The ballistic checkbox swaps the target unit combo for a hex field. handleOk copies
 * every choice into the shuttle piece before the parent's OK handling runs.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SFBShuttlePromptDlg extends SFBMovingPromptDlg implements ItemListener {

  protected JTextField targetHex;
  protected JTextField squadron;
  protected JComboBox targetUnit;
  protected JComboBox launchingUnit;
  protected JCheckBox ballistic;
  protected JComboBox type;
  protected JTextArea special_orders;
  protected JPanel targetPanel;
  protected JPanel outerTargetPanel;
  protected JPanel ballisticPanel;
  
  /**
   * Mission names compared with assignment missions to decide whether a target must be chosen.
   */
  public static final String SHUTTLE_SP = "Scatter Pack";
  public static final String SHUTTLE_SS = "Suicide Shuttle";
  public static final String SHUTTLE_MANNED = "Manned";
  public static final String SHUTTLE_WW = "Wild Weasel";

  public SFBShuttlePromptDlg (Frame parent, String title, GameController game,
                             GamePiece gamePiece) {
    super(parent, title, game, gamePiece);
  }

  /**
   * With a label, puts it to the west of the field and stretches the field across the centre.
   */
  protected JPanel addFieldCenter(String lbl, JComponent field) {
    // Labelled panel holding an arbitrary component
    JPanel p = new JPanel();
    if (lbl == null)
      addField(null, field);
    else {
      p.setLayout(new BorderLayout());
      p.add(new JLabel(lbl), BorderLayout.WEST);
      p.add(field, BorderLayout.CENTER);
    }
    return p;
  }

  protected JComponent getAdditionalFields () {
    SFBShuttleGamePiece gp = (SFBShuttleGamePiece) this.gp;
    JPanel pan = new JPanel();
    JPanel pan1 = new JPanel();
    JPanel pan2 = new JPanel();
    squadron = new JTextField();
    targetHex = new JTextField(4);
    targetUnit = new JComboBox();
    launchingUnit = new JComboBox();
    ballistic = new JCheckBox();
    type = new JComboBox();
    special_orders = new JTextArea();
    this.targetPanel = new JPanel();
    this.targetPanel.setLayout(new BorderLayout());
    this.targetPanel.add(this.targetUnit, BorderLayout.CENTER);
    if (gp.getSquadronName() != null)
      squadron.setText(gp.getSquadronName());
    fillTargetUnit(this.targetUnit);
    fillLaunchingUnit(this.launchingUnit);
    if (this.launchingUnit.getSelectedItem() != null)
      fillTypes(this.type, ((GamePieceListInfo) this.launchingUnit.getSelectedItem()).getGamePiece());
    else
      fillTypes(this.type, null);
    // Listeners are attached only after the combos are filled, so adding items during the initial
    // fill does not trigger a refill of the types.
    this.launchingUnit.addItemListener(this);
    this.type.addItemListener(new ToggleSeeking());
    this.ballistic.addItemListener(new ToggleBallistic());
    this.ballisticPanel = addFieldCenter("Ballistic ?  ", this.ballistic);
    this.outerTargetPanel = addField("Target :", this.targetPanel);
    // Both panels start hidden unless the preselected mission is a seeking one; ToggleSeeking
    // shows them when a seeking mission type is selected.
    ShuttleType sType = (ShuttleType) this.type.getSelectedItem();
    this.ballisticPanel.setVisible(sType != null && (SHUTTLE_SP.equals(sType.mission) || SHUTTLE_SS.equals(sType.mission)));
    this.outerTargetPanel.setVisible(this.ballisticPanel.isVisible());
    pan.setLayout(new BorderLayout());
    pan2.setLayout(new BoxLayout(pan2, BoxLayout.Y_AXIS));
    pan2.add(addField("Squadron Name :", squadron));
    pan2.add(addField("Select type :", this.type));
    pan2.add(addField("Select Launching Unit :", this.launchingUnit));
    pan2.add(this.ballisticPanel);
    pan2.add(this.outerTargetPanel);
    pan.add(pan2, BorderLayout.NORTH);
    pan.add(special_orders, BorderLayout.CENTER);
    return addSuperComponent(super.getAdditionalFields(), pan);
  }
  
  /**
   * For a ship, lists only assignments with no unit id but a mission, numbered by 1-based
   * position. For example, a taken slot followed by a free Wild Weasel gives "#2 - Wild Weasel".
   * An entry numbered 0 stands in when nothing is free, and non-ship units get a single Manned
   * entry.
   */
  void fillTypes (JComboBox combo, GamePiece launchUnit) {
    combo.removeAllItems();
    if (launchUnit instanceof SFBShipGamePiece) {
      SFBShipGamePiece ship = (SFBShipGamePiece) launchUnit;
      Vector assignments = ship.getShuttleBoxAssignments();
      if (assignments == null)
        combo.addItem(new ShuttleType(0, ""));
      else {
        for (int i = 0; i < assignments.size(); i++) {
          ShuttleBoxAssignment sba = 
            (ShuttleBoxAssignment) assignments.elementAt(i);
          if (sba.getUnitId() == null && sba.getMission() != null)
            combo.addItem(new ShuttleType(i+1, sba.getMission()));
        }
        if (combo.getItemCount() == 0)
          combo.addItem(new ShuttleType(0, ""));
      }
    } else
      combo.addItem(new ShuttleType(0, SHUTTLE_MANNED));
  }
  
  /**
   * Lists the labels of all pieces from getGamePieces(true); the target is therefore saved as a
   * label, not an id.
   */
  void fillTargetUnit(JComboBox target) {
    Vector unitsAll = game.getGamePieces(true);
    if (unitsAll == null) {
      return;
    }
    for (int i=0; i < unitsAll.size(); i++) {
      target.addItem( ((GamePiece)unitsAll.elementAt(i)).getLabel());
    }
  }
  
  /**
   * Offers the pieces owned by the current user and preselects the one whose id matches the
   * shuttle's stored launch unit.
   */
  void fillLaunchingUnit (JComboBox launchingUnit) {
    Vector playerUnits = game.findGamePieceExistsByAttribute("owner", GUB.getGUB().getUserName(), 2);
    SFBShuttleGamePiece gp = (SFBShuttleGamePiece) this.gp;
    int selected = -1;
    
    if (playerUnits == null) {
      return;
    }
    
    for (int i = 0; i < playerUnits.size(); i++) {
      GamePiece unitGp = (GamePiece) playerUnits.elementAt(i);
      if (gp.getLaunchUnitId() != null && unitGp.getID().equals(gp.getLaunchUnitId()))
        selected = i;
      launchingUnit.addItem(new GamePieceListInfo(unitGp));
    }
    if (selected >= 0)
      launchingUnit.setSelectedIndex(selected);
  }

  public void initSize () {
    setSize(200,300);
  }

  public void itemStateChanged (ItemEvent e) {
    if (e.getSource() == this.launchingUnit || e.getStateChange() == ItemEvent.SELECTED)
      fillTypes(this.type, ((GamePieceListInfo) this.launchingUnit.getSelectedItem()).getGamePiece());
  }

  public void handleOk (ActionEvent e) {
    SFBShuttleGamePiece gp = (SFBShuttleGamePiece) this.gp;
    SFBPlugin plugin = (SFBPlugin) game.getGamePlugin();
    ShuttleType sType = (ShuttleType) this.type.getSelectedItem();
    
    // A target is recorded only for Scatter Pack and Suicide Shuttle: the hex text when ballistic,
    // otherwise the selected unit label.
    if (sType != null && (SHUTTLE_SP.equals(sType.mission) || SHUTTLE_SS.equals(sType.mission))) {
      if (((JToggleButton.ToggleButtonModel) this.ballistic.getModel()).isSelected())
        gp.setTarget(this.targetHex.getText());
      else
        gp.setTarget((String) this.targetUnit.getSelectedItem());
    }
    try {
      // Reading from 0 to the document's length stays in range, so the exception is left empty.
      Document d = this.special_orders.getDocument();
      gp.setSpecialOrders(d.getText(0, d.getLength()));
    } catch (BadLocationException e2) { }
    if (this.launchingUnit.getSelectedItem() != null)
      gp.setLaunchUnitId(((GamePieceListInfo) this.launchingUnit.getSelectedItem()).getID());
    
    if (sType != null) {
      gp.setMission(sType.mission);
      // The bay is the type's number, so a bay of 0 means the type came from no numbered
      // assignment.
      gp.setShuttleBay(sType.num);
    }
    if (this.squadron.getText() != null)
      gp.setSquadronName(this.squadron.getText());
    gp.setImpulseLaunched(plugin.getCurrentTurnImpulse().toUserString());
    // The parent's OK handling runs last, after the piece holds every value from this dialog.
    super.handleOk(e);
  }

  class ToggleBallistic implements ItemListener {
    /**
     * Starts false to match the unchecked box and flips on each event instead of reading the
     * checkbox state.
     */
    boolean isBallistic;

    public void itemStateChanged(ItemEvent e) {
      isBallistic = !isBallistic;
      if (isBallistic) {
        targetPanel.remove(targetUnit);
        targetPanel.add(targetHex, BorderLayout.CENTER);
      } else {
        targetPanel.remove(targetHex);
        targetPanel.add(targetUnit, BorderLayout.CENTER);
      }
      // The panel is revalidated after swapping children so the new field is laid out before
      // repainting.
      targetPanel.validate();
      SFBShuttlePromptDlg.this.invalidate();
      SFBShuttlePromptDlg.this.repaint();
    }
  }

  class ToggleSeeking implements ItemListener {
    public void itemStateChanged (ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        if (!SHUTTLE_SP.equals(((ShuttleType) e.getItem()).mission) && !SHUTTLE_SS.equals(((ShuttleType) e.getItem()).mission)) {
          ballisticPanel.setVisible(false);
          outerTargetPanel.setVisible(false);
        } else {
          ballisticPanel.setVisible(true);
          outerTargetPanel.setVisible(true);
        }
      }
    } 
  }
  
  /**
   * num 0 shows the bare mission name; otherwise, for example, ShuttleType(3, "Scatter Pack")
   * displays as "#3 - Scatter Pack".
   */
  static class ShuttleType {
    public int num;
    public String mission;
    public ShuttleType (int num, String mission) {
      this.num = num;
      this.mission = mission;
    }
    
    public String toString () {
      if (num == 0)
        return mission;
      else
        return "#" + num + " - " + mission;
    }
  }
}
