/*
 * Builds a Swing editor bound to one ship's SFBShipGamePieceAttributes: number spinners for
 * expendables and crew, checkboxes for used HET bonuses, and a table of shuttle bay assignments.
 * Every spinner writes its integer straight back to the attributes through a change listener.
 * initControls loads the current values only after those listeners are attached. The table model
 * wraps the attributes' shuttle box assignments, and any table change fires a shuttle box change
 * on the attributes. The button column opens a loadout editor for the selected row: a drone
 * selection dialog for scatter packs, otherwise a fighter load panel fed from the fighter's SSD
 * and rack vectors.
 */
package gub.plugins.game.sfb.expendable;

import gub.GUB;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.sfb.FighterDefinition;
import gub.plugins.game.sfb.FighterLoadPanel;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;

/**
 * Panel showing a ship's general expendables and its shuttle bay.
 */
public class GeneralExpendPanel extends JPanel implements ActionListener, ListSelectionListener,TableModelListener, ButtonEditor.Action, ItemListener {
  /**
   * Upper bounds for the spinners made in init; each spinner runs from 0 to its constant in steps
   * of 1.
   */
  public static final int MAX_PROBES         = 10;
  public static final int MAX_NSMS           = 10;
  public static final int MAX_TBOMBS         = 20;
  public static final int MAX_BREAKDOWN      = 6;
  public static final int MAX_BPS            = 150; // MAX_CREWUNITS / 2
  public static final int MAX_CREWUNITS      = 300;

  /**
   * Ship attributes that every listener in this panel reads from and writes to; the constructor's
   * cast fails with ClassCastException for any other attributes type.
   */
  SFBShipGamePieceAttributes attribs;

  /**
   * One checkbox per HET bonus; a checked box marks a used bonus, so the unchecked count is the
   * number left.
   */
  JCheckBox[]  hetBonuses;

  JSpinner probes;
  JSpinner breakDown;
  JSpinner crewUnits;
  JSpinner deckCrewUnits;
  JSpinner replacementCrewUnits;
  JSpinner tbombs;
  JSpinner fakeTbombs;
  JSpinner nsms;
  JSpinner boardingParties;
  JSpinner commandos;
  JSpinner heavyWeaponsSquads;

  /**
   * Table over a ShuttleBoxAssignmentTableModel; actionPerformed casts its model back to that type
   * to reach the selected ShuttleBoxAssignment.
   */
  JTable        shuttles;
  SFBPlugin    plugin;

  /**
   * Constructor.
   * @param attributes the game piece attributes for the game piece to be modified.
   * @param plugin the SFBPlugin instance
   */
  public GeneralExpendPanel(GamePieceAttributes attributes, SFBPlugin plugin) {
    this.attribs = (SFBShipGamePieceAttributes)attributes;
    this.plugin = plugin;
    // init must run after both fields are set, because it reads attribs and plugin while building
    // the widgets.
    init();
  }

  /**
   * Init this panel.
   */
  protected void init() {
    Vector shuttleList = new Vector();
    JPanel top = new JPanel();
    JPanel topLeft = new JPanel(new GridLayout(3,1));
    JPanel topMiddle = new JPanel(new GridLayout(3,1));
    JPanel topRight = new JPanel(new GridLayout(3, 2));
    JPanel hetBonusBox = new JPanel(new BorderLayout());
    JPanel topBox = new JPanel(new BorderLayout());
    JPanel topBoxRight = new JPanel(new BorderLayout());
    JPanel hetPanel = new JPanel();
    // The table model is built over the attributes' own shuttle box assignments, so table edits
    // act on the ship's data.
    ShuttleBoxAssignmentTableModel model = new ShuttleBoxAssignmentTableModel(attribs.getShuttleBoxAssignments(), plugin.getGameController());

    topLeft.setBorder(LineBorder.createBlackLineBorder());
    topMiddle.setBorder(LineBorder.createBlackLineBorder());
    topRight.setBorder(LineBorder.createBlackLineBorder());
    top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
    topBoxRight.add(topMiddle, BorderLayout.NORTH);
    top.add(topLeft);
    top.add(topRight);
    top.add(topBoxRight);
    topBox.add(top, BorderLayout.WEST);
    setLayout(new BorderLayout());
    add(topBox, BorderLayout.NORTH);

    shuttles = new JTable(model);
    shuttles.setToolTipText("Shuttles/Fighters in shuttle bay");
    add(new JScrollPane(shuttles), BorderLayout.CENTER);
    {
      // Column 2 holds the mission; the "Scatter Pack" entry must match the string tested in
      // actionPerformed, and the trailing empty string allows clearing it.
      TableColumn column = shuttles.getTableHeader().getColumnModel().getColumn(2);
      String[] list = new String[]{"Manned", "Scatter Pack", "Suicide Shuttle", "Wild Weasel", ""};
      column.setCellEditor(new ListCellEditor(list));
    }
    {
      // Column 1 offers the kinds from ShuttleTypeList: the piece's fighter types plus a blank
      // entry, the same list for every row.
      shuttles.getTableHeader().getColumnModel().getColumn(1).setCellEditor(new DynamicListCellEditor(new ShuttleTypeList(attribs, model)));
    }
    {
      TableColumn column = shuttles.getTableHeader().getColumnModel().getColumn(3);
      // The ButtonEditor calls execute on this panel when a column 3 button is pressed, which
      // opens the loadout editor for the selected row.
      column.setCellEditor(new ButtonEditor(this));
      column.setCellRenderer(new ButtonRenderer());
    }
    shuttles.getSelectionModel().addListSelectionListener(this);
    // Registering as model listener is what pushes every shuttle table edit back to the attributes
    // through tableChanged.
    shuttles.getModel().addTableModelListener(this);

    hetPanel.setLayout(new BoxLayout(hetPanel, BoxLayout.X_AXIS));
    hetBonusBox.add(hetPanel, BorderLayout.WEST);
    hetPanel.add(new JLabel("Used HET Bonus : "));
    createHetBonuses(hetPanel);

    tbombs = createSpinner(topLeft, "TBombs", MAX_TBOMBS, null);
    fakeTbombs = createSpinner(topLeft, "Fake TBombs", MAX_TBOMBS, null);
    nsms = createSpinner(topLeft, "NSMs", MAX_NSMS, null);

    crewUnits = createSpinner(topRight, "Crew Units", MAX_CREWUNITS, null);
    commandos = createSpinner(topRight, "Commandos", MAX_BPS, null);
    deckCrewUnits = createSpinner(topRight, "Deck Crews", MAX_CREWUNITS, null);
    heavyWeaponsSquads = createSpinner(topRight, "Heavy Weapons Squads", MAX_BPS, null);
    replacementCrewUnits = createSpinner(topRight, "Replacement Crews",  MAX_CREWUNITS, null);
    // The explosion strength is read once here and shown as fixed text; later changes to the
    // attribute do not update the label.
    boardingParties =  createSpinner(topRight, "BPs", MAX_BPS, " Expl: " + attribs.getAttribute("explosion_strength"));
    probes = createSpinner(topMiddle, "Probes", MAX_PROBES, null);
    breakDown = createSpinner(topMiddle, "Breakdown", MAX_BREAKDOWN, " - " + MAX_BREAKDOWN);

    // Added after probes and breakdown, so the HET bonus row becomes the third row of the 3x1
    // middle grid.
    topMiddle.add(hetBonusBox);

    tbombs.addChangeListener(new SetAttribute("num_of_tbombs"));
    probes.addChangeListener(new SetAttribute("num_of_probes"));
    nsms.addChangeListener(new SetAttribute("num_of_nsms"));
    // Breakdown goes through setBreakdown on the attributes instead of the generic keyed
    // setAttribute used by the other spinners.
    breakDown.addChangeListener(new SetBreakDown());
    fakeTbombs.addChangeListener(new SetAttribute("num_of_fake_tbombs"));
    boardingParties.addChangeListener(new SetAttribute("boarding_parties"));
    commandos.addChangeListener(new SetAttribute("commandos"));
    heavyWeaponsSquads.addChangeListener(new SetAttribute("heavy_weapons_squads"));
    crewUnits.addChangeListener(new SetAttribute("crew_units"));
    replacementCrewUnits.addChangeListener(new SetAttribute("replacement_crew_units"));
    deckCrewUnits.addChangeListener(new SetAttribute("deck_crews"));

    // Runs after the listeners are attached: each setValue that differs from the starting 0 fires
    // its listener, which writes the same value back to the attributes.
    initControls();
    // The viewport is sized to the table as it is now; rows added later do not resize it.
    shuttles.setPreferredScrollableViewportSize(shuttles.getPreferredSize());
  }

  /**
   * Called when the shuttle table selection changes; does nothing.
   * @param e the list selection event
   */
  public void valueChanged(ListSelectionEvent e) {
  }

  /**
   * Whenever jtable changes a model change event is called.
   * @param e the table model event received.
   */
  public void tableChanged(TableModelEvent e) {
    // UPDATE events call the empty valueChanged; the shuttle box change below fires for every
    // event type, including inserts and deletes.
    if (e.getType() == TableModelEvent.UPDATE) {
      valueChanged(null);
    }
    attribs.fireShuttleBoxAssignmentChange();
  }

  /**
   * Performs the load action for the selected shuttle.
   */
  public void execute() {
    // Passing null is enough because actionPerformed never reads its event.
    actionPerformed(null);
  }

  /**
   * Fired to edit the load of the selected shuttle: the scatter pack drones or the fighter's weapons.
   * @param e the action event received.
   */
  public void actionPerformed(ActionEvent e) {
    int sel = shuttles.getSelectedRow();
    // With no row selected nothing is opened.
    if (sel < 0) return;
    int turnStatus = attribs.getTurnStatus();
    // The dialog accepts changes only at the start of the game or in the first EA; otherwise it is
    // opened with acceptChanges false.
    boolean acceptChanges = (turnStatus == SFBShipGamePieceAttributes.START_OF_GAME) || (turnStatus == SFBShipGamePieceAttributes.FIRST_EA);
    // saveChanges is always true here, so the ship's drone storage is always handed to the dialog
    // and written back after it.
    boolean saveChanges = true;
    ShuttleBoxAssignment shuttleBox = ((ShuttleBoxAssignmentTableModel)shuttles.getModel()).getShuttleBox(sel);

    if ("Scatter Pack".equals(shuttleBox.getMission())) {
      // The dialog receives the shuttle's current load and the ship's drone storage, so drones put
      // into the scatter pack are drawn from the ship's storage.
      SelectDronesDlg dlg = new SelectDronesDlg(Util.getFirstFrame(this), "Scatter Pack Loadout", shuttleBox.getLoad(), "AlphaDrones", 6.0f, acceptChanges, saveChanges ? attribs.getDroneStorage() : null, (SFBPlugin)attribs.getGameController().getGamePlugin());
      Vector v = dlg.getDroneLoadout();
      // A null loadout leaves both the shuttle's load and the drone storage unchanged.
      if (v != null) {
        shuttleBox.setLoad(v);
        if (saveChanges) {
          // The storage changed in the dialog is copied back, and the change is fired so other
          // views of the ship see it.
          attribs.setDroneStorage(dlg.getDroneStorage());
          attribs.fireDroneStorageChange();
        }
      }
    }
    else {
      SFBShipGamePiece piece = (SFBShipGamePiece)attribs.getGamePiece();
      // The shuttle's kind is looked up among the piece's shuttle pieces; when nothing matches,
      // only a log line is printed and no panel opens.
      GamePieceInfo defName = piece.findShuttlePiece(shuttleBox.getKind());
      if (defName == null) {
        System.out.println("shuttleBox: " + shuttleBox.getKind() + " info == null");
      }
      else if (defName.isLibraryPiece()) {
        SFBPlugin.LibraryGamePiece lib = (SFBPlugin.LibraryGamePiece)defName;
        LibraryFileCache cache = GUB.getGameLibraryCache(attribs.getPluginId());
        FighterDefinition fighterDef = null;

        try {
          // On IOException the stack trace is printed, fighterDef stays null, and so ssd is passed
          // on as null.
          fighterDef = new FighterDefinition(cache.get(lib.getShipDefFile()));
          fighterDef.setFilename(lib.getShipDefFile());
          fighterDef.setPluginId(attribs.getPluginId());
        }
        catch(IOException ee) {
          ee.printStackTrace();
        }

        System.out.println("shuttleBox: " + shuttleBox.getKind() + " lib.defFile = " + lib.getShipDefFile());
        FighterSSD ssd = null;
        if (fighterDef != null) {
          ssd = fighterDef.getSSD();
          if (fighterDef.getEncodedImage() != null) {
            ssd.setImageFileDefinition(fighterDef.getImageFileDefinition(true));
          }
        }

        // Rack and launcher vectors are made from the SSD the first time and stored on the shuttle
        // box, so later openings get the same vectors instead of fresh ones.
        Vector droneRacks = shuttleBox.getDroneRacks();
        if (droneRacks == null) {
          droneRacks = FighterSSD.createDroneRackExpendables(ssd);
          shuttleBox.setDroneRacks(droneRacks);
        }
        Vector plasmaRacks = shuttleBox.getPlasmaRacks();
        if (plasmaRacks == null) {
          plasmaRacks = FighterSSD.createPlasmaRackExpendables(ssd);
          shuttleBox.setPlasmaRacks(plasmaRacks);
        }
        Vector plasma = shuttleBox.getPlasma();
        if (plasma == null) {
          plasma = FighterSSD.createPlasmaLauncherExpendables(ssd);
          shuttleBox.setPlasma(plasma);
        }

        FighterLoadPanel fpanel = new FighterLoadPanel((SFBPlugin)piece.getGamePlugin(), GUB.getLibraryDir(attribs.getPluginId()), true, ssd, droneRacks, plasmaRacks, plasma);
        // The panel is shown in a modal plain message dialog whose return value is not read;
        // anything the panel changes reaches the shuttle box only through the vectors handed to
        // it.
        JOptionPane.showMessageDialog(null, fpanel, "Load Fighter", JOptionPane.PLAIN_MESSAGE);
      }
      else {
        GamePlugin.GamePieceDefinition lib = (GamePlugin.GamePieceDefinition)defName;
        // The definition file name is derived from the piece definition's decode string and read
        // from the plugin directory.
        FighterDefinition fighterDef = new FighterDefinition(SFBShuttleGamePieceAttributes.getFighterDefFilename(lib.getDecodeString()), attribs.getPluginDir(), true);
        System.out.println("shuttleBox: " + shuttleBox.getKind() + " defName = " + lib.getPieceName());
        FighterSSD ssd =fighterDef.getSSD();

        if (fighterDef.getEncodedImage() != null) {
          ssd.setImageFileDefinition(fighterDef.getImageFileDefinition(false));
        }

        Vector droneRacks = shuttleBox.getDroneRacks();
        if (droneRacks == null) {
          droneRacks = FighterSSD.createDroneRackExpendables(ssd);
          shuttleBox.setDroneRacks(droneRacks);
        }
        Vector plasmaRacks = shuttleBox.getPlasmaRacks();
        if (plasmaRacks == null) {
          plasmaRacks = FighterSSD.createPlasmaRackExpendables(ssd);
          shuttleBox.setPlasmaRacks(plasmaRacks);
        }
        Vector plasma = shuttleBox.getPlasma();
        if (plasma == null) {
          plasma = FighterSSD.createPlasmaLauncherExpendables(ssd);
          shuttleBox.setPlasma(plasma);
        }

        // Same steps as the library branch, but the panel gets the plugin directory and false
        // instead of the library directory and true.
        FighterLoadPanel fpanel = new FighterLoadPanel((SFBPlugin)piece.getGamePlugin(), piece.getGamePlugin().getPluginDir(), false, ssd, droneRacks, plasmaRacks, plasma);
        JOptionPane.showMessageDialog(null, fpanel, "Load Fighter", JOptionPane.PLAIN_MESSAGE);
      }
    }
  }

  /**
   * SetAttribute Class defines the behavior of a changed value.
   */
  class SetAttribute implements ChangeListener {
    /**
     * Key under which the new value is stored in the attributes.
     */
    String attr;
    /**
     * Constructor.
     * @param attr the attribute as a String
     */
    public SetAttribute(String attr) {
      this.attr = attr;
    }
    /**
     * Called to change the item's state.
     * @param e the item event received.
     */
    public void itemStateChanged(ItemEvent e) {
      // Only SELECTED events write, so the DESELECTED event for the previously chosen combo box
      // item never stores anything.
      int sc = e.getStateChange();
      if (sc == ItemEvent.SELECTED) {
        attribs.setAttribute(attr, ((JComboBox)e.getSource()).getSelectedIndex());
      }
    }
    /**
     * Called to change the state.
     * @param e the change event received.
     */
    public void stateChanged(ChangeEvent e) {
      // Reads the spinner's value as a Number and stores its intValue under attr.
      attribs.setAttribute(attr, ((Number)((JSpinner)e.getSource()).getValue()).intValue());
    }
  }

  /**
   * Defines the SetBreakDown class.
   */
  class SetBreakDown implements ChangeListener {
    /**
     * Called to change the state.
     * @param e the change event received.
     */
    public void stateChanged(ChangeEvent e) {
      // Stores the spinner's integer through setBreakdown rather than a keyed attribute.
      attribs.setBreakdown(((Number)((JSpinner)e.getSource()).getValue()).intValue());
    }
  }

  /**
   * Initialize public controls using the SFB ship game piece attributes.
   * @see SFBShipGamePieceAttributes
   */
  protected void initControls() {
    probes.setValue(new Integer(attribs.getNumOfProbes()));
    tbombs.setValue(new Integer(attribs.getNumOfTBombs()));
    fakeTbombs.setValue(new Integer(attribs.getNumOfFakeTBombs()));
    nsms.setValue(new Integer(attribs.getNumOfNSMs()));
    crewUnits.setValue(new Integer(attribs.getCrewUnits()));
    deckCrewUnits.setValue(new Integer(attribs.getDeckCrews()));
    replacementCrewUnits.setValue(new Integer(attribs.getReplacementCrewUnits()));
    boardingParties.setValue(new Integer(attribs.getBoardParties()));
    commandos.setValue(new Integer(attribs.getCommandos()));
    heavyWeaponsSquads.setValue(new Integer(attribs.getHeavyWeaponsSquads()));
    breakDown.setValue(new Integer(attribs.getBreakdown()));
  }

  /**
   * Create a spinner for this panel.
   * @param panel       - defines the panel to add to.
   * @param labelString - defines the label name as a String.
   * @param maxValue    - defines the maximum value of the spinner.
   * @param info        - defines any additional spinner information as a String.
   * @return the newly created spinner.
   */
  protected JSpinner createSpinner(JPanel panel, String labelString, int maxValue, String info) {
    JPanel box = new JPanel(new BorderLayout());
    JPanel line = new JPanel();
    // Every spinner starts at 0 with minimum 0 and step 1; the real values are set later by
    // initControls.
    SpinnerNumberModel smodel = new SpinnerNumberModel(0, 0, maxValue, 1);
    line. setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
    box.add(line, BorderLayout.WEST);
    // The box is added to the panel first, so for grid panels the order of createSpinner calls
    // decides each spinner's cell.
    panel.add(box);

    JLabel label = null;
    if (labelString != null) {
      // A label is made only when labelString is not null; the tooltip is set to labelString
      // either way.
      label = new JLabel(labelString + " : ", JLabel.RIGHT);
      line.add(label);
    }
    JSpinner spinner = new JSpinner(smodel);
    spinner.setToolTipText(labelString);
    line.add(spinner);
    if (info != null) {
      line.add(new JLabel(info, JLabel.LEFT));
    }

    if (label != null) {
      // Associates the label with its spinner, so the label names the spinner for accessibility.
      label.setLabelFor(spinner);
    }
    return spinner;
  }

  /**
   * Create all HET Bonuses.
   * @param panel the container where bonuses cells are added.
   */
  protected void createHetBonuses(JPanel panel) {
    // The array is sized by the attributes' bonus count, and the loop re-reads the same count for
    // its bound.
    hetBonuses = new JCheckBox[attribs.getNumOfHetBonuses()];
    for (int i = 0; i < attribs.getNumOfHetBonuses(); i++) {
      // Boxes at index at least the number left start checked; for example 3 bonuses with 1 left
      // gives box 0 unchecked and boxes 1 and 2 checked.
      hetBonuses[i] = new JCheckBox((String)null, i >= attribs.getNumOfHetBonusesLeft());
      hetBonuses[i].addItemListener(this);
      hetBonuses[i].setToolTipText("HET Bonus #" + (i + 1));
      panel.add(hetBonuses[i]);
    }
  }

  /**
   * Called whenever an item's state changes.
   * @param e the item event received.
   */
  public void itemStateChanged(ItemEvent e) {
    // The count is recomputed on both SELECTED and DESELECTED events, so checking or unchecking a
    // box updates the attributes.
    int sc = e.getStateChange();
    if (sc == ItemEvent.SELECTED || sc == ItemEvent.DESELECTED) {
      int count = 0;
      // Unchecked boxes are the bonuses left; for example 3 boxes with 2 checked stores 1.
      for (int i = 0; i < hetBonuses.length; i++) {
        if (!hetBonuses[i].getModel().isSelected()) {
          count++;
        }
      }
      attribs.setNumOfHetBonusesLeft(count);
    }
  }


  /**
   * Supplies the choices for the shuttle kind column: the piece's fighter types followed by an
   * empty string.
   */
  static class ShuttleTypeList implements DynamicListCellEditor.ListChooser {

    ShuttleBoxAssignmentTableModel model;
    String[] shuttleList;

    public ShuttleTypeList(GamePieceAttributes attribs, ShuttleBoxAssignmentTableModel model) {
      this.model = model;
      init(attribs);
    }

    protected void init(GamePieceAttributes attribs) {
      List defs = ((SFBShipGamePiece)attribs.getGamePiece()).getFighterTypes();

      // One extra slot holds the trailing blank; toArray fills the first defs.size() slots and
      // nulls the spare one, which the next line overwrites. The list must hold Strings or toArray
      // throws ArrayStoreException.
      shuttleList = new String[defs.size() + 1];
      defs.toArray(shuttleList);
      shuttleList[defs.size()] = "";
    }

    /**
     * Row and column are ignored; every cell gets the same array.
     */
    public Object[] getList(int row, int column) {
      return shuttleList;
    }
  }
}
