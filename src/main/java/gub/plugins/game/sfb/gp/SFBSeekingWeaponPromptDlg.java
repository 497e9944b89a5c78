/*
 * Builds the launch dialog for a seeking weapon. getAdditionalFields creates the type, pseudo,
 * ballistic, target and special-orders controls and stacks them above the parent's fields, and
 * fillTargetUnit lists candidate target labels. fillTypes, selectSpeed and selectPseudo read the
 * launching ship's expendable definitions for boxType and a mount id, fill the type list, then
 * preset the speed and pseudo controls from the selected entry. trimPseudo yields the selected
 * type in its non-pseudo form. handleOk copies the target, orders, pseudo flag and current impulse
 * into the piece before the parent finishes.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.JTextComboPanel;

public class SFBSeekingWeaponPromptDlg extends SFBMovingPromptDlg {

   protected JCheckBox           ballistic;
   protected JCheckBox           pseudo;
   protected JTextComboPanel     typeUsed;
   protected JTextArea           special_orders;
   protected JTextComboPanel     targetPanel;
   /**
    * The box kind used to query the ship's expendable definitions; postInit replaces it with the
    * value derived from the piece's seeking type.
    */
   protected int                 boxType = 3;

   public SFBSeekingWeaponPromptDlg(Frame f,String title,GameController c,GamePiece gp) {
      super(f,title,c,gp);
      // Runs only after the parent constructor returns, so boxType is derived from the piece once
      // the dialog is built.
      postInit();
   }

   protected JComponent getAdditionalFields() {
      JPanel panel = new JPanel();
      JPanel panel1 = new JPanel();
      JPanel panel2 = new JPanel();
      SFBSeekingWeaponGamePiece mgp = (SFBSeekingWeaponGamePiece)gp;

      ballistic = new JCheckBox("Ballistic ?",false);
      pseudo = new JCheckBox("Pseudo ?",false);
      special_orders = new JTextArea();
      typeUsed = new JTextComboPanel(); 
      targetPanel = new JTextComboPanel();

      ((JToggleButton.ToggleButtonModel)pseudo.getModel()).setSelected(mgp.getPseudo());
      fillTargetUnit();
      // The listener keeps its own flag, which it flips on each item event, rather than reading
      // the checkbox state.
      ballistic.addItemListener(new ToggleBallistic());

      panel.setLayout(new BorderLayout());
      panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
      panel2.add(addField("Type :",typeUsed)); 
      panel2.add(addField(null,pseudo)); 
      panel2.add(addField(null,ballistic)); 
      panel2.add(addField("Target :",targetPanel)); 
      panel.add(panel2,BorderLayout.NORTH);
      panel.add(special_orders,BorderLayout.CENTER);
      return addSuperComponent(super.getAdditionalFields(),panel);
   }

   protected void postInit() {
      boxType = SSD.getBoxTypeFromString(((SFBSeekingWeaponGamePiece)gp).getSeekingWeaponType());
   }

   /**
    * Lists the labels of all pieces from getGamePieces(true), skipping misc pieces typed "Point of
    * Turn" or "Point of Slip". The preselected entry is the first ship that is not locally owned.
    * If there is no such ship, the combo keeps its own default selection. A null vector leaves the
    * panel untouched.
    */
   void fillTargetUnit() {
      Vector v = game.getGamePieces(true);
      Vector cldata = new Vector();
      String firstEnemy = null;
      if(v == null) return;
      for(int i = 0;i < v.size();i++){
         GamePiece gp = (GamePiece)v.elementAt(i);
         if(v.elementAt(i) instanceof SFBMiscGamePiece){
            String mt = ((SFBMiscGamePiece)v.elementAt(i)).getType();
            if ("Point of Turn".equals(mt) || "Point of Slip".equals(mt)) {
               continue;
            }
         }
         cldata.addElement(gp.getLabel());
         if(firstEnemy == null && gp instanceof SFBShipGamePiece && gp.isLocalOwner() == false){
            firstEnemy = gp.getLabel();
         }
      }
      targetPanel.setData(cldata);
      if(firstEnemy != null){
         targetPanel.setSelectedItem(firstEnemy);
      }
   }
   /**
    * With no definitions, the null or empty vector is still passed to setData so the list is
    * replaced, and the speed and pseudo controls are left alone. Otherwise each definition's
    * toString becomes the displayed text. selectSpeed and selectPseudo match against that text, so
    * they must run after setData.
    */
   void fillTypes(SFBShipGamePiece mgp,String mountId) {
      Vector types = mgp.getExpendableTypeDef(boxType, mountId);
      // if nothing expendable is available return
      if(types == null || types.size() == 0){
         typeUsed.setData(types);
         return;
      } 
      // create list of string representations of expendable type, will display in panel
      Vector cldata = new Vector();
      for(int i = 0;i < types.size();i++){
         cldata.addElement(((ExpendableTypeDef)types.elementAt(i)).toString());
      }
      typeUsed.setData(cldata);
      selectSpeed(mgp, mountId);
      selectPseudo(mgp, mountId);
   }
   // set default speed of the currently selected type
   void selectSpeed(SFBShipGamePiece mgp,String mountId) {
      Vector types = mgp.getExpendableTypeDef(boxType, mountId);
      String definedExpTyp = mgp.getExpendableType(boxType, mountId);
      if(definedExpTyp == null || types == null || types.size() <= 0) return;
      String currTyp = typeUsed.getText();
      if(currTyp == null) return;
      ExpendableType expTyp = ExpendableType.getType(definedExpTyp);
      for(int i = 0;i < types.size();i++){
         if(currTyp.equals(((ExpendableTypeDef)types.elementAt(i)).toString()) == true){
            SpeedType speedTyp = expTyp.getSpeedType(((ExpendableTypeDef)types.elementAt(i)).getSpeedType());
            if(speedTyp != null){
               speed.setText("" + speedTyp.getSpeed());
            }
            break;
         }
      }
   }

   void setPseudo(boolean b) {
      ((JToggleButton.ToggleButtonModel)pseudo.getModel()).setSelected(b);
   }

   /**
    * Checks the box when the matching definition has any package equal to "Pseudo", and clears it
    * when the definition has other packages or none. When no entry matches, the box is left as it
    * was.
    */
   void selectPseudo(SFBShipGamePiece mgp,String mountId) {
      Vector types = mgp.getExpendableTypeDef(boxType, mountId);
      String definedExpTyp = mgp.getExpendableType(boxType, mountId);
      if(definedExpTyp == null || types == null || types.size() <= 0) return;
      String currTyp = typeUsed.getText();
      if(currTyp == null) return;
      ExpendableType expTyp = ExpendableType.getType(definedExpTyp);
      for(int i = 0;i < types.size();i++){
         if(currTyp.equals(((ExpendableTypeDef)types.elementAt(i)).toString()) == true){
            ExpendableTypeDef etd = (ExpendableTypeDef)types.elementAt(i);
            Vector pkgs = etd.getPackages();
            if(pkgs == null || pkgs.size() == 0) {
               setPseudo(false);
               break;
            }
            for(int pc = 0;pc < pkgs.size();pc++) {
               if("Pseudo".equals((String)pkgs.elementAt(pc))) {
                  setPseudo(true);
                  return;
               }
            }
            setPseudo(false);
            break;
         }
      }
   }

   /**
    * Rebuilds the selected definition through a new ExpendableTypeDef with the same container and
    * speed type but every "Pseudo" package swapped for "Standard"; for example, packages
    * ["Pseudo"] give the text of a definition with ["Standard"]. When nothing matches or the
    * definition has no packages, the raw selected text comes back.
    */
   protected String trimPseudo(SFBShipGamePiece mgp,String mountId) {
      Vector types = mgp.getExpendableTypeDef(boxType, mountId);
      String definedExpTyp = mgp.getExpendableType(boxType, mountId);
      if(definedExpTyp == null || types == null || types.size() <= 0) {
         return typeUsed.getText();
      }
      String currTyp = typeUsed.getText();
      if(currTyp == null) return currTyp;
      ExpendableType expTyp = ExpendableType.getType(definedExpTyp);
      for(int i = 0;i < types.size(); i++){
         if(currTyp.equals(((ExpendableTypeDef)types.elementAt(i)).toString()) == true){
            ExpendableTypeDef etd = (ExpendableTypeDef)types.elementAt(i);
            Vector pkgs = etd.getPackages();
            if(pkgs == null || pkgs.size() == 0) {
               return currTyp;
            }
            Vector newPkgs = new Vector();
            for(int pc = 0;pc < pkgs.size(); pc++) {
               if("Pseudo".equals((String)pkgs.elementAt(pc))) {
                  newPkgs.addElement("Standard");
               } else {
                  newPkgs.addElement(pkgs.elementAt(pc));
               }
            }
            ExpendableTypeDef newEtd = new ExpendableTypeDef(etd.getContainerType(), 
                                                   etd.getSpeedType(), newPkgs);
            return newEtd.toString();
         }
      }
      return typeUsed.getText();
   }

   /**
    * Returns null when the ship defines no expendable type for this box kind and mount.
    */
   ExpendableType getExpendableType(SFBShipGamePiece mgp,String mountId) {
      String definedExpTyp = mgp.getExpendableType(boxType, mountId);
      if(definedExpTyp != null){
         return ExpendableType.getType(definedExpTyp);
      }
      return null;
   }
   public void     initSize()  { setSize(200,300); }
   /**
    * The parent's handleOk runs last, so target, orders, pseudo flag and launch impulse are
    * already on the piece when it runs. The impulse comes from the plugin's current turn.
    */
   public void     handleOk(ActionEvent e) {
      SFBSeekingWeaponGamePiece mgp = (SFBSeekingWeaponGamePiece)gp;
      SFBPlugin pi = (SFBPlugin)game.getGamePlugin();
      mgp.setTarget(targetPanel.getText());
      try {
         Document doc = special_orders.getDocument();
         mgp.setSpecialOrders(doc.getText(0,doc.getLength()));
      } catch(BadLocationException e1) {}
      mgp.setPseudo(((JToggleButton.ToggleButtonModel)pseudo.getModel()).isSelected());
      mgp.setImpulseLaunched(pi.getCurrentTurnImpulse().toUserString());
      super.handleOk(e);
   }

   /**
    * isBallistic starts false to match the unchecked box, and each state change flips it. When the
    * flag is set, the target panel switches to free-text entry.
    */
   class ToggleBallistic implements ItemListener {
      boolean isBallistic;
      public void itemStateChanged(ItemEvent e) {
         isBallistic = !isBallistic;
         targetPanel.setUseTextField(isBallistic);
      }
   }
}
