/*
 * Panel that wraps a form loaded from a gui_xml resource and fills its table with each unit's
 * current speed and its speed for the next impulse. The speedPlot button goes through
 * DlgUtils.invokeHandler to onspeedPlot. That method opens a MultiChangeSpeedPlotDlg for all
 * units' attribute objects, naming the highlighted row's unit if there is one. Unless the dialog
 * is cancelled, it then refreshes the table.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.MultiChangeSpeedPlotDlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

public class ChangeSpeedPanel extends JPanel implements ActionListener {

	private JButton speedPlot;
	private JTable changeSpeed;
	private JLabel lblSpeedChanges;

	public ChangeSpeedPanel(List units, int impulse) {
		JPanel jp = FoamLoader.loadResource("forms/sfb/ChangeSpeed.gui_xml");
		setLayout(new BorderLayout());
		add(jp, BorderLayout.CENTER);

		// These names must match component names in the ChangeSpeed form resource, or the casts
		// and setModel below fail.
		speedPlot = (JButton) DialogResource.getComponentByName(jp, "speedPlot");
		changeSpeed = (JTable) DialogResource.getComponentByName(jp, "changeSpeed");
		lblSpeedChanges = (JLabel) DialogResource.getComponentByName(jp, "lblSpeedChanges");

		changeSpeed.setModel(new ChangeSpeedTableModel(units, impulse));
		lblSpeedChanges.setText("Speed Changes: (Impulse " + impulse + ")");

		speedPlot.addActionListener(this);
	}

	protected ChangeSpeedTableModel getTableModel() {
		return (ChangeSpeedTableModel) changeSpeed.getModel();
	}

	public List getUnits() {
		return getTableModel().getUnits();
	}

	public void actionPerformed(ActionEvent e) {
		// Handling is delegated to DlgUtils.invokeHandler. The work for the speedPlot button is in
		// onspeedPlot.
		DlgUtils.invokeHandler(this, e);
	}

	public void onspeedPlot() {
		Vector attribs = getTableModel().getUnitAttributes();
		String selected = null;

		// With no units there is no attribute object to take a board from, so no dialog is opened.
		if (attribs.size() == 0) {
			return;
		}

		// If no row is highlighted, selected stays null.
		if (changeSpeed.getSelectedRow() >= 0) {
			selected = getTableModel().getUnitAt(changeSpeed.getSelectedRow())
					.getLabel();
		}

		// The game board is taken from the first unit's attributes only.
		GameBoard gb = ((GamePieceAttributes) attribs.get(0)).getGameBoard();

		MultiChangeSpeedPlotDlg dlg = new MultiChangeSpeedPlotDlg(Util
				.getFirstFrame(this), "Change Speed Plot", true,
				getTableModel().getImpulse(), gb, attribs, selected);

		// On cancel the table is left untouched. Otherwise fireTableDataChanged makes the table
		// re-read every cell, so New Speed reflects the edited plots.
		if( dlg.wasCancelled() ) {
			return;
		}

		getTableModel().fireTableDataChanged();
	}

}
