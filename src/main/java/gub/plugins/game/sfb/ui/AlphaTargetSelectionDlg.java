/*
 * Shows a modal dialog where the user picks a target, the pieces to fire from, and weapon kinds or
 * recent firings to exclude. The layout is loaded from a form resource, and each control is found
 * by its component name, so those names must match the form. Every button and checkbox sends its
 * event through DlgUtils.invokeHandler to the on-prefixed method named after that control. The
 * caller checks wasCancelled after the dialog closes and then reads the results through the
 * getters, which read the controls' current state.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

import pd.foam.FoamLoader;
import pd.pfranz.ui.HashListModel;

public class AlphaTargetSelectionDlg extends JDialog implements ActionListener
{
  private JButton okBtn, cancelBtn, selectedP3s, selectedADDs, selectedPlasma;
  private JCheckBox excludeFired, excludeSelected, excludeThisTurn;
  private JComboBox target, numOfImpulses;
  private JList fireFrom, excludeWeaponList;
  
  /**
   * Starts true so that closing the window or pressing Cancel counts as cancelled; only OK clears
   * it.
   */
  boolean wasCancelled = true;
  
  public AlphaTargetSelectionDlg( Frame parent, SFBPlugin plugin, GamePieceSelectInfo[] from, int[] boxes  )
    {
      super( parent, "Select a Target", true );
      JPanel content = FoamLoader.loadResource( "forms/sfb/AlphaTargetSelection.gui_xml" );
      setContentPane( content );
      
      okBtn = (JButton)DialogResource.getComponentByName( content, "okBtn" );
      cancelBtn = (JButton)DialogResource.getComponentByName( content, "cancelBtn" );
      selectedP3s = (JButton)DialogResource.getComponentByName( content, "SelectedP3s" );
      selectedADDs = (JButton)DialogResource.getComponentByName( content, "SelectedADDs" );
      selectedPlasma = (JButton)DialogResource.getComponentByName( content, "SelectedPlasma" );
      
      excludeFired = (JCheckBox)DialogResource.getComponentByName( content, "excludeFired" );
      excludeSelected = (JCheckBox)DialogResource.getComponentByName( content, "excludeSelected" );
      excludeThisTurn = (JCheckBox)DialogResource.getComponentByName( content, "excludeThisTurn" );
      target = (JComboBox)DialogResource.getComponentByName( content, "target" );
      fireFrom = (JList)DialogResource.getComponentByName( content, "fireFrom" );
      excludeWeaponList = (JList)DialogResource.getComponentByName( content, "excludeWeaponList" );
      numOfImpulses = (JComboBox)DialogResource.getComponentByName( content, "numOfImpulses" );
      
      target.setModel( new DefaultComboBoxModel( GamePieceListInfo.createGamePieceListInfo( plugin.getTargets( false ) ) ) );
      // The exclusion list shows the given box values through the SSD kind-name table; the getters
      // read the box values back out of this model.
      excludeWeaponList.setModel( new HashListModel( boxes, SSD.getKindHash(), true ) );
      DefaultListModel fromModel = new DefaultListModel();
      for ( int bx = 0; bx < from.length; bx++ )
        fromModel.addElement( from[bx] );
      fireFrom.setModel( fromModel );
      Vector temp = new Vector();
      // Offers impulse counts 1 to 32 as strings; the index 7 selected below shows "8" by default.
      for ( int num = 0; num < SFBPlugin.NUM_OF_IMPULSES; num++ )
        temp.add( "" + (num + 1) );
      numOfImpulses.setModel( new DefaultComboBoxModel( temp ) );
      numOfImpulses.setSelectedIndex( 7 );
      
      
      okBtn.addActionListener( this );
      cancelBtn.addActionListener( this );
      selectedP3s.addActionListener( this );
      selectedADDs.addActionListener( this );
      selectedPlasma.addActionListener( this );
      // The checkboxes are routed to handlers that do nothing; their state is read only through
      // the getters.
      excludeFired.addActionListener( this );
      excludeSelected.addActionListener( this );
      excludeThisTurn.addActionListener( this );
      
      // Packing first gives the dialog its size, so it is centred correctly over the parent.
      this.pack();
      this.setLocationRelativeTo( parent );
      
      getRootPane().setDefaultButton( okBtn );
      DlgKeyHandler.addDefaultKeysHandler( this, okBtn, cancelBtn );
      setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    }
  
  public void actionPerformed( ActionEvent ev )
    {
      DlgUtils.invokeHandler( this, ev );
    }
  
  public void onokBtn()
    {
      wasCancelled = false;
      dispose();
    }
  
  public void oncancelBtn()
    {
      dispose();
    }
  
  /**
   * Adds the first exclusion entry whose value is 35 to the current selection and stops; earlier
   * selections are kept.
   */
  public void onSelectedP3s()
    {
      HashListModel ref = (HashListModel)excludeWeaponList.getModel();
      for ( int bx = 0; bx < ref.getSize(); bx++ )
      {
        if ( ((Integer)ref.getValue( bx )).intValue() == 35 )
        {
          excludeWeaponList.addSelectionInterval( bx, bx );
          return;
        }
      }
    }
  
  /**
   * Adds every entry that SSD.isADDBox accepts to the selection, keeping anything already
   * selected.
   */
  public void onSelectedADDs()
    {
      HashListModel ref = (HashListModel)excludeWeaponList.getModel();
      for ( int bx = 0; bx < ref.getSize(); bx++ )
      {
        if ( SSD.isADDBox( (((Integer)ref.getValue( bx )).intValue()) ) )
          excludeWeaponList.addSelectionInterval( bx, bx );
      }
    }
  
  /**
   * Adds every entry that SSD.isPlasmaBox accepts to the selection, keeping anything already
   * selected.
   */
  public void onSelectedPlasma()
    {
      HashListModel ref = (HashListModel)excludeWeaponList.getModel();
      for ( int bx = 0; bx < ref.getSize(); bx++ )
      {
        if ( SSD.isPlasmaBox( (((Integer)ref.getValue( bx )).intValue()) ) )
          excludeWeaponList.addSelectionInterval( bx, bx );
      }
    }
  
  public void onexcludeFired() {}
  public void onexcludeSelected() {}
  public void onexcludeThisTurn() {}
  
  public boolean wasCancelled()
    { return wasCancelled; }
  
  /**
   * Returns the box values of the selected exclusion rows in index order; a row whose value is
   * null gives -1, so selecting rows with values 12 and null returns {12, -1}.
   */
  public int[] getExcludedWeapons()
    {
      Object[] objs = ((HashListModel)excludeWeaponList.getModel()).getValues( excludeWeaponList.getSelectedIndices() );
      int[] boxes = new int[ objs.length ];
      
      for ( int bx = 0; bx < boxes.length; bx++ )
      {
        if ( objs[bx] != null )
          boxes[bx] = ((Integer)objs[bx]).intValue();
        else
          boxes[bx] = -1;
      }
      
      return boxes;
    }
  
  /**
   * Returns the impulse count shown in the combo box (index 7 gives 8) when the exclude-fired box
   * is checked, else -1.
   */
  public int excludedFireInLastImpulse()
    {
      if ( excludeFired.isSelected() )
        return numOfImpulses.getSelectedIndex() + 1;
      return -1;
    }
  
  public boolean excludedFiredThisTurn()
    { return excludeThisTurn.isSelected(); }
  
  public boolean excludedAlreadySelection()
    { return excludeSelected.isSelected(); }
  
  /**
   * Returns the ids of the selected fire-from pieces in list order, or an empty array when none
   * are selected.
   */
  public String[] getFireFromIds()
    {
      Object[] objs = fireFrom.getSelectedValues();
      String[] ids = new String[ objs.length ];
      for ( int sx = 0; sx < ids.length; sx++ )
        ids[sx] = ((GamePieceSelectInfo)objs[sx]).getId();
      return ids;
    }
  
  public GamePiece getTarget()
    { return ((GamePieceListInfo)target.getSelectedItem()).getGamePiece(); }
}
