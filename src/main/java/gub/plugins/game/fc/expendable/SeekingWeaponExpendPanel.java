/*
 * Builds the ship's expendable-weapons panel with up to three tables: drone racks at the bottom,
 * and plasma launchers and plasma racks side by side at the top. Each table is created only when
 * the matching attribute list is non-empty. Cell edits go through the table models into the rack
 * and launcher objects. tableChanged then tells the ship attributes which list changed. startGame,
 * startEnergyAllocation and finishEnergyAllocation switch rack editability and the transfer
 * buttons between phases.
 */
package gub.plugins.game.fc.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class SeekingWeaponExpendPanel
      extends JPanel
      implements ActionListener, ListSelectionListener, TableModelListener
{
  private static final int MAX_TYPE_DRONES = 99;
  FCShipGamePieceAttributes attribs;

  JTable droneRacks;
  JTable plasmaRacks;
  JTable plasmaLaunchers;


  JButton xferToBtn;
  JButton xferFromBtn;
  JButton fillBtn;
  JButton clearBtn;

  JPanel btnPanel;

  public SeekingWeaponExpendPanel(GamePieceAttributes attribs) {
    // A GamePieceAttributes that is not an FCShipGamePieceAttributes throws ClassCastException
    // here, before any UI is built.
    this.attribs = (FCShipGamePieceAttributes)attribs;
    init();
  }
  protected void init() {
    FCShipGamePieceAttributes attribs = this.attribs;
    // The plugin is needed by both ExpendableTableModel constructions below.
    FCPlugin plugin = (FCPlugin)attribs.getGameController().getGamePlugin();
    Vector droneDefs = new Vector();
    JPanel dronePanel;
    JPanel topPanel, bd;
    JPanel botPanel;

    JPanel droneRackPanel;

    topPanel = new JPanel();
    botPanel = new JPanel(new BorderLayout());
    bd = new JPanel();
    // The top panel lines the plasma tables up horizontally. The bottom panel fills the rest with
    // the drone table.
    setLayout(new BorderLayout());
    add(topPanel, BorderLayout.NORTH);
    add(botPanel, BorderLayout.CENTER);

    // When the list is null or empty, droneRacks stays null, which is why the methods below check
    // that field before use.
    if(attribs.getDroneRacks() != null && attribs.getDroneRacks().size() > 0) {
      dronePanel = new JPanel();
      dronePanel.setLayout(new BoxLayout(dronePanel, BoxLayout.Y_AXIS));
      droneRackPanel = new JPanel(new BorderLayout());
      droneRacks = new ExpendableTable(new ExpendableTableModel(plugin, attribs.getDroneRacks()));
      // Row selection drives valueChanged. Model changes drive tableChanged, which fires the
      // drone-rack change.
      droneRacks.getSelectionModel().addListSelectionListener(this);
      droneRacks.getModel().addTableModelListener(this);
      TableColumnModel tcm = droneRacks.getTableHeader().getColumnModel();
      ListCellEditor listCellEditor = new ListCellEditor(Drone.getDroneWrapperList());
      // Every column except the first shares one editor offering the drone wrapper list.
      for(int c=1; c < tcm.getColumnCount(); c++) {
        tcm.getColumn(c).setCellEditor(listCellEditor);
      }

      dronePanel.add(droneRackPanel);
      droneRackPanel.add(new JLabel("Drone Racks/Missile Launchers : "), BorderLayout.NORTH);
      droneRackPanel.add(new JScrollPane(droneRacks), BorderLayout.CENTER);
      botPanel.add(dronePanel, BorderLayout.CENTER);
      btnPanel = createButtons();
      botPanel.add(btnPanel, BorderLayout.EAST);
      // Sizes the viewport to the whole table so the scroll pane requests room for all rows.
      droneRacks.setPreferredScrollableViewportSize(droneRacks.getPreferredSize());
    }


    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    if(attribs.getPlasmaLaunchers() != null && attribs.getPlasmaLaunchers().size() > 0) {
      JPanel tubePanel = new JPanel(new BorderLayout());
      topPanel.add(tubePanel);
      tubePanel.add(new JLabel("Plasma Launchers : "), BorderLayout.NORTH);
      plasmaLaunchers = new JTable(new PlasmaLauncherTableModel(attribs.getPlasmaLaunchers()));
      // Only the load column gets a per-row chooser. GetAmmo supplies each row its own launcher's
      // ammo.
      plasmaLaunchers.getTableHeader().getColumnModel().getColumn(1).
              setCellEditor(new DynamicListCellEditor(new GetAmmo(attribs.getPlasmaLaunchers())));
      tubePanel.add(new JScrollPane(plasmaLaunchers), BorderLayout.WEST);
      plasmaLaunchers.setPreferredScrollableViewportSize(plasmaLaunchers.getPreferredSize());
      plasmaLaunchers.getModel().addTableModelListener(this);
    }

    if(attribs.getPlasmaRacks() != null && attribs.getPlasmaRacks().size() > 0) {
      JPanel rackPanel = new JPanel(new BorderLayout());
      topPanel.add(rackPanel);
      rackPanel.add(new JLabel("Plasma Racks : "), BorderLayout.NORTH);
      plasmaRacks = new JTable(new ExpendableTableModel(plugin, attribs.getPlasmaRacks()));
      TableColumnModel tcm = plasmaRacks.getTableHeader().getColumnModel();
      // Rack cells choose from the plasma rack list, which starts with the empty wrapper.
      ListCellEditor listCellEditor = new ListCellEditor(Plasma.getPlasmaRackWrapperList());
      for(int c=1; c < tcm.getColumnCount(); c++) {
        tcm.getColumn(c).setCellEditor(listCellEditor);
      }
      rackPanel.add(new JScrollPane(plasmaRacks), BorderLayout.WEST);
      plasmaRacks.setPreferredScrollableViewportSize(plasmaRacks.getPreferredSize());
      plasmaRacks.getModel().addTableModelListener(this);
      // Buttons and the editable start state are set up only when plasma racks exist.
      setupButtons();
    }
  }

  /** Supplies each launcher row with the ammo it can be loaded with,
    * led by an empty entry.
    */
  class GetAmmo implements DynamicListCellEditor.ListChooser {
    /**
     * One array per launcher, in the same order as the launcher vector. getList relies on table
     * row r being launcher r, which holds because the table model indexes that same vector.
     */
    Vector ammoLists;
    public GetAmmo(Vector launchers) {
      init(launchers);
    }
    protected void init(Vector launchers) {
      ammoLists = new Vector();
      for(int c = 0; c < launchers.size(); c++) {
        PlasmaLauncher pl = (PlasmaLauncher)launchers.elementAt(c);
        // getAmmo builds the launcher's ammo list on first use.
        Vector ammo = pl.getAmmo();
        ExpendableTypeDef[] ammoA = null;
        if(ammo == null || ammo.size() == 0) {
          // With no ammo, the row's only choice is a null entry.
          ammoA = new ExpendableTypeDef[1];
        }
        else {
          Vector v = new Vector();
          // A fresh ExpendableTypeDef goes first. When chosen, the launcher table model treats it
          // as unloaded.
          v.addElement(new ExpendableTypeDef());
          for(int l = 0; l < ammo.size(); l++) {
            v.addElement(ammo.elementAt(l));
          }
          ammoA = new ExpendableTypeDef[v.size()];
          v.copyInto(ammoA);
        }
        ammoLists.addElement(ammoA);
      }
    }
    /**
     * The view argument is ignored. Lists are built once in the constructor, so later ammo changes
     * are not seen.
     */
    public Object[] getList(int row, int view) {
      return (Object[])ammoLists.elementAt(row);
    }
  }

  protected JPanel createButtons() {
    FCShipGamePieceAttributes attribs = this.attribs;
    FCPlugin plugin = (FCPlugin)attribs.getGameController().getGamePlugin();
    JPanel p, p2;

    p = new JPanel(new BorderLayout());
    p2 = new JPanel();
    p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
    xferToBtn = createButton("Transfer To", "xferTo", 'T');
    xferFromBtn = createButton("Transfer From", "xferFrom", 'F');
    fillBtn = createButton("Fill", "fill", 'l');
    clearBtn = createButton("Clear", "clear", 'C');
    p2.add(createButtonPanel(xferToBtn));
    p2.add(createButtonPanel(xferFromBtn));
    p2.add(createButtonPanel(fillBtn));
    p2.add(createButtonPanel(clearBtn));
    // setupButtons ends in startGame when a rack table exists. p2 holds the drone buttons.
    setupButtons();

    p.add(p2, BorderLayout.NORTH);
    return p;
  }
  protected JButton createButton(String name, String action, char mnemonic) {
    JButton btn = new JButton(name);
    btn.setMnemonic(mnemonic);
    btn.setActionCommand(action);
    // The returned button reports to this panel's actionPerformed with the given action command.
    btn.addActionListener(this);
    return btn;
  }
  protected void setupButtons() {
    FCShipGamePieceAttributes attribs = this.attribs;
    // With neither rack table there is nothing to make editable.
    if(droneRacks == null && plasmaRacks == null) {
      return;
    }
    startGame();
  }
  public void startEnergyAllocation() {
    // The drone table becomes read-only while the transfer and fill buttons are enabled. Plasma
    // racks are left as they were.
    if(droneRacks != null) {
      ((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
      xferToBtn.setEnabled(true);
      xferFromBtn.setEnabled(true);
      fillBtn.setEnabled(true);
      clearBtn.setEnabled(true);
    }
  }
  public void finishEnergyAllocation() {
    // Locks both rack tables and disables every drone button.
    if(droneRacks != null) {
      ((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
      xferToBtn.setEnabled(false);
      xferFromBtn.setEnabled(false);
      fillBtn.setEnabled(false);
      clearBtn.setEnabled(false);
    }
    if(plasmaRacks != null) {
      ((ExpendableTableModel)plasmaRacks.getModel()).setEditable(false);
    }
  }
  public void startGame() {
    // Unlocks both rack tables and enables the drone buttons.
    if(droneRacks != null) {
      ((ExpendableTableModel)droneRacks.getModel()).setEditable(true);
      xferToBtn.setEnabled(true);
      xferFromBtn.setEnabled(true);
      fillBtn.setEnabled(true);
      clearBtn.setEnabled(true);
    }
    if(plasmaRacks != null) {
      ((ExpendableTableModel)plasmaRacks.getModel()).setEditable(true);
    }
  }

  protected JPanel createButtonPanel(JButton btn) {
    JPanel p;
    p = new JPanel(new BorderLayout());
    // BorderLayout centre stretches the button to the panel's full width.
    p.add(btn, BorderLayout.CENTER);
    return p;
  }

  public void actionPerformed(ActionEvent ev) {
  }

  public void valueChanged(ListSelectionEvent ev) {
    int row = droneRacks.getSelectedRow();
    // A row of -1 means the selection was cleared.
    if(row < 0) {
      return;
    }
    ExpendableTableModel model = (ExpendableTableModel)droneRacks.getModel();
    ExpendableBox box = model.getExpendableBox(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
    // The panel is revalidated only when the selected rack's box type has a definition.
    if(def != null) {
      btnPanel.validate();
      btnPanel.repaint();
    }
  }

  /** Passes a change in any of the tables on to the ship attributes. */
  public void tableChanged(TableModelEvent tableModelEvent) {
    // The event source is matched against each model by identity. The null checks cover tables
    // that were never created.
    if(droneRacks != null && tableModelEvent.getSource() == droneRacks.getModel()) {
      attribs.fireDroneRacksChange();
    }
    else if(plasmaRacks != null && tableModelEvent.getSource() == plasmaRacks.getModel()) {
      attribs.firePlasmaRacksChange();
    }
    else if(plasmaLaunchers != null && tableModelEvent.getSource() == plasmaLaunchers.getModel()) {
      attribs.firePlasmaLaunchersChange();
    }
  }
}
