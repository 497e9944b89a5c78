/*
 * Hosts a two-tab pane (energy allocation and movement) and keeps one TabPanel marked active,
 * calling unselectPanel on the old one and selectPanel on the new one whenever the selected tab
 * changes. The turn, phase, impulse and speed setters all forward to the movement panel only.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActionTabsPanel extends JPanel implements ChangeListener
{
   GameController gc;
   
   JTabbedPane tabs;
   EnergyAllocationPanel ea;
   MovementPanel movePanel;
   TabPanel currentPanel;
   
   public ActionTabsPanel(GameController gc)
   { 
      this.gc = gc;
      init();
   }
   
   protected void init()
   { 
      setLayout(new BorderLayout());
      
      tabs = new JTabbedPane();
      
      movePanel = new MovementPanel(gc);
      ea = new EnergyAllocationPanel(gc);
      
      add(tabs, BorderLayout.CENTER);
      tabs.addTab("Energy", ea);
      tabs.addTab("Movement", movePanel);
      
      tabs.addChangeListener(this);
      
      // The initially displayed panel is activated at build time, so the first tab switch has a
      // panel to unselect.
      currentPanel = (TabPanel) tabs.getComponentAt(tabs.getSelectedIndex());
      currentPanel.selectPanel();
   }
   
   public void stateChanged(ChangeEvent e)
   { 
      if (tabs == null)
         return;
      
      if (currentPanel != null)
        currentPanel.unselectPanel();
   
      // Cleared before the index is read, so that when no tab is selected (index -1) no stale
      // panel stays recorded as active.
      currentPanel = null;
      int index = tabs.getSelectedIndex();
      if (index < 0)
         return;
      
      // Every component added to tabs must be a TabPanel, or this cast throws ClassCastException.
      currentPanel = (TabPanel) tabs.getComponentAt(index);
      currentPanel.selectPanel();
   }
   
   public void setCurrentSpeeds(List speeds)
   { movePanel.setCurrentSpeeds(speeds);
   }
   
   public void setCurrentPhase(int ph)
   { movePanel.setCurrentPhase(ph);
   }
   
   public void setCurrentImpulse(int imp)
   { movePanel.setCurrentImpulse(imp);
   }
   
   public void setCurrentTurn(int tn)
   { movePanel.setCurrentTurn(tn);
   }
}
