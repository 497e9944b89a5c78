package gub.plugins.game.sfb_cadet;

import gub.Util;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.EafTableModel;
import gub.plugins.game.sfb.MultishipEafPanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;

import pd.pfranz.util.ValueUtil;

/**
 * Cadet EAF panel whose middle button opens a speed dialog over all ships' attributes. When OK is
 * pressed, SetMovementCost writes each ship's actual speed into the Movement line of that ship's
 * EAF table.
 */
public class SFBCadetMultishipEafPanel extends MultishipEafPanel
{

  public SFBCadetMultishipEafPanel(SFBPlugin _plugin, boolean local)
  {
    super(_plugin, local);
    
  }

  protected JButton createMiddleButton()
  {
    JButton button = new JButton("Set Speed (s)");
    button.setMnemonic('P');
    button.addActionListener(new SetSpeeds());
    return button;
  }

  class SetMovementCost implements MultiSpeedPlotTableDlg.NotifyChange
  {

    public void cancelPressed()
    {

    }

    public void okPressed()
    {
      //get the value from the attributes:
      for (int i = 0; i < attribs.size(); i++)
      {
	JTable table = (JTable) eafs.get(i);
	SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes) attribs.get(i);
	double ms = attrib.getActualSpeed();
	if (table != null)
	{
	  EafTableModel emodel = (EafTableModel) table.getModel();
	  Eaf eaf = emodel.getEaf();

	  // Ships whose TPA value is zero are skipped and keep their Movement entry.
	  if (ValueUtil.getDoubleValue(eaf.getValue("TPA")) == 0)
	    continue;
	  int row = -1;
	  int col = -1;
	  // When the Movement row is being edited, the edit is stopped first so the open editor does
	  // not overwrite the new value, and the same cell is reopened afterwards.
	  if (table.isEditing() && eaf.getLineNo("Movement") == table.getSelectedRow())
	  {
	    row = table.getSelectedRow();
	    col = table.getSelectedColumn();
	    table.getCellEditor().stopCellEditing();
	  }
	  // Impulse-based speeds get an "i" suffix, so a speed of 12.0 is written as "12.0i";
	  // otherwise the plain number is written.
	  if (attrib.getUseImpulse())
	  {
	    eaf.setValue("Movement", ms + "i");
	  }
	  else
	    eaf.setValue("Movement", "" + ms);
	  if (row >=0  && col >=0)
	    table.editCellAt(row, col);
	  table.repaint();
	}
      }
    }
  }

  class SetSpeeds implements ActionListener
  {
    MultiSpeedPlotTableDlg.NotifyChange listener = new SetMovementCost();

    public void actionPerformed(ActionEvent evt)
    {
      Vector v = new Vector();
      String title = null;
      if (tabs.getSelectedIndex() >= 0)
	title = tabs.getTitleAt(tabs.getSelectedIndex());
      // The dialog gets a copy of attribs, the selected tab's title (null when no tab is
      // selected), and whether the inherited button is disabled.
      v.addAll(attribs);
      new MultiSpeedTableDlg(Util.getFirstFrame(SFBCadetMultishipEafPanel.this), "Set Ship Speed(s)", false,
						    plugin.getGameBoard(), v,
						    listener, title, !button.isEnabled());
    }
  }

}
