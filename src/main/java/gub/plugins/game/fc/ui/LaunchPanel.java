/*
 * Shows one targeting panel at a time below a chooser for drone, plasma, shuttle or fighter
 * launches. All four panels are built once in init and kept, and the field panel always points at
 * the one in the center. A change in the combo swaps that panel, moving box listeners and clearing
 * targets so that only the visible panel reacts. Selection and unselection of the tab are passed
 * on to whichever panel is current.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LaunchPanel extends JPanel implements TabPanel, ItemListener {

  /**
   * panel is the one in the layout; the other four keep every panel alive, so a switch reuses an
   * existing panel rather than building a new one.
   */
  TargettingPanel panel,droneWeaponPanel,plasmaWeaponPanel,shuttlePanel,fighterPanel;

  JComboBox action;
  /**
   * Order matters: itemStateChanged maps indexes 0 to 3 to the drone, plasma, shuttle and fighter
   * panels in exactly this order.
   */
  static String actions[] = { "Drone","Plasma","Shuttle","Fighter" };


  public LaunchPanel(GameController gc) {
    
    init(gc);
  }

  protected void init(GameController gc)
  {
    action = new JComboBox(actions);	
    
    JLabel l = new JLabel("Type: ");
    // Linking the label to the combo lets its mnemonic move focus to the chooser.
    l.setLabelFor(action);
    l.setDisplayedMnemonic('A');
    JPanel actPanel = new JPanel(new BorderLayout());
    actPanel.add(l, BorderLayout.WEST);
    actPanel.add(action, BorderLayout.CENTER);
    action.addItemListener(this);
    
    droneWeaponPanel = new DroneTargettingPanel(gc);
    plasmaWeaponPanel = new PlasmaTargettingPanel(gc);
    shuttlePanel = new ShuttleTargettingPanel(gc);
    fighterPanel = new FighterTargettingPanel(gc);
    
    // Drone is first in actions, so the combo's initial selection and the first panel shown agree.
    this.panel = droneWeaponPanel;
    
    setLayout(new BorderLayout());
    add(actPanel, BorderLayout.NORTH);
    add(this.panel,BorderLayout.CENTER);
  }

  public void itemStateChanged(ItemEvent ie)
  {
      // react once per change, on the deselection of the previous entry
      if(ie.getStateChange() != ItemEvent.DESELECTED)
        return;
    
    // Detach and clear the outgoing panel before removing it, so its boxes stop driving targets
    // once hidden.
    panel.removeBoxListeners();

    panel.clearTargets();
    remove(panel);
    // The combo model already holds the new entry when the old entry's deselection is sent, so
    // this index names the panel to show.
    switch(action.getSelectedIndex()){
      case 0:
        panel = droneWeaponPanel;
        break;
      case 1:
        panel = plasmaWeaponPanel;
        break;
      case 2:
        panel = shuttlePanel;
        break;
      case 3:
        panel = fighterPanel;
        break;
    }
    add(panel,BorderLayout.CENTER);

    panel.addBoxListeners();
    panel.updateTargets();
    panel.clearTargets();
    validate();
    invalidate();
    repaint();
  }

  public void selectPanel() {
    panel.selectPanel();
  }

  public void unselectPanel() {
    panel.unselectPanel();
  }

  protected String getButtonMessage() {
    return "Launch !!";
  }
  
}
