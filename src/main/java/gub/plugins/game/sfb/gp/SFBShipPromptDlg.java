/*
 * A ship setup dialog that adds a track-movement checkbox and one option selection panel for each
 * option box kind found on the ship's SSD. On OK it stores the tracking flag. Each panel then
 * applies its mount choices to the SSD and saves its option string as an attribute, and the SSD is
 * reprocessed once. Only after that does the parent's handleOk run.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.OptionSelection;
import gub.plugins.game.sfb.OptionSelectionPanel;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class SFBShipPromptDlg extends SFBMovingPromptDlg {
   protected ArrayList options;
   protected JCheckBox trackMovement;

   public SFBShipPromptDlg(Frame f,String title,GameController c,GamePiece gp) {
      super(f,title,c,gp);
   }

   protected JComponent getAdditionalFields() {
      JPanel panel = new JPanel();
      trackMovement = new JCheckBox("",true);
      trackMovement.setToolTipText("Track Movement");

      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      panel.add(addField("Track Movement? ",trackMovement)); 
      initOptionMounts(panel);
      return addSuperComponent(super.getAdditionalFields(),panel); 
   }

   protected void initOptionMounts(JPanel panel) {
      SSD ssd = ((SFBShipGamePiece)gp).getSSD();
      // Without an SSD no option panels are built, so the option step in handleOk finds nothing to
      // apply.
      if(ssd != null) {
         panel.add(createOptionListPanel(ssd));
      }
   }

   /**
    * The options list is cleared rather than replaced, so handleOk sees only the panels from the
    * latest build. A box kind with no boxes on the SSD gets no panel.
    */
   protected JPanel createOptionListPanel(SSD ssd) {
      int OPTION_TYPE_LIST[]=OptionSelection.getListOfBoxTypes();
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
      if(options == null) {
         options = new ArrayList();
      } else {
         options.clear();
      }
      for(int i = 0;i < OPTION_TYPE_LIST.length;i++) {
         SSD.Box boxs[] = ssd.findBoxByKind(OPTION_TYPE_LIST[i]);
         if(boxs == null || boxs.length <= 0) continue;
         OptionSelectionPanel osp = new OptionSelectionPanel(OPTION_TYPE_LIST[i],boxs);
         options.add(osp);
         panel.add(osp);
      }
      return panel;
   }

   public void handleOk(ActionEvent e) {
      SFBShipGamePiece mgp = (SFBShipGamePiece)gp;
      mgp.setTrackLocation(((JToggleButton.ToggleButtonModel)trackMovement.getModel()).isSelected());
      if(options != null){
         for(int i = 0;i < options.size();i++){
            OptionSelectionPanel osp = (OptionSelectionPanel)options.get(i);
            osp.setOptionMounts(mgp.getSSD());
            mgp.setAttribute(osp.getAttribute(),osp.getOptionString());
         }
         // processSSD runs once, after every panel has written its attribute, and only when at
         // least one panel exists.
         if(options.size() > 0)
            mgp.processSSD();
      }
      super.handleOk(e);
   }
}
