/*
 * Shows a dialog with one SpeedPlotPanel tab per moving piece, plus a combo box of quick plots
 * that are saved in user properties. The quick-plot list has a fixed layout: index 0 is blank,
 * then come the saved plot strings, then "Add Current Plot" and "Delete..." as the last two
 * entries. Every index test relies on this layout. OK copies each tab's plot and impulse flag back
 * into the attribute object at the same index, stores the window bounds and notifies the listener;
 * both OK and Cancel write the quick-plot list back. The constructor shows the dialog itself
 * through init.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * 
 * This class edits the speed plots of several pieces, one tab per piece. It
 * also keeps a list of saved quick plots that can be applied to the selected
 * tab.
 * 
 */
public class MultiSpeedPlotDlg extends JDialog implements ActionListener,
		ItemListener {
	static final String ACTION_SELECT_CELL = "SELECT_CELL";
	JTabbedPane tab;
	Vector attribs;
	GameBoard board;
	boolean readonly;
	NotifyChange changeListener;
	JComboBox quickPlots;
	JPanel topPanel;
	/**
	 * The code adds and removes quick plots by editing this Vector, which the combo box was built
	 * from, rather than through the combo box.
	 */
	Vector list;

	public MultiSpeedPlotDlg(Frame frame, String title, boolean modal,
			GameBoard gb, Vector attr, NotifyChange changeListener,
			String selectedTab) {
		this(frame, title, modal, false, gb, attr, changeListener, selectedTab);
	}

	public MultiSpeedPlotDlg(Frame frame, String title, boolean modal,
			boolean readonly, GameBoard gb, Vector attr,
			NotifyChange changeListener, String selectedTab) {
		super(frame, title, modal);
		attribs = attr;
		this.readonly = readonly;
		board = gb;
		this.changeListener = changeListener;

		init(selectedTab);
	}

	protected void init(String selectedTab) {
		int si = 0;
		tab = new JTabbedPane();

		topPanel = new JPanel(new BorderLayout());
		// With no stored count, n is 0 and the list holds only the blank entry and the two
		// commands.
		int n = GUB.getUserInfoPropInt("SFB:numOfQuickPlots", 0);
		list = new Vector();
		list.add("");
		for (int i = 0; i < n; i++) {
			String s = GUB.getUserInfoProp("SFB:quickPlot" + i, "");
			list.add(s);
		}
		// last two
		list.add("Add Current Plot");
		list.add("Delete...");
		quickPlots = new JComboBox(list);
		quickPlots.setToolTipText("Saved Speed Plots");
		quickPlots.addItemListener(this);
		topPanel.add(quickPlots, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(tab, BorderLayout.CENTER);
		getContentPane().add(
				UIUtil.getOkCancelButtons(this, this),
				BorderLayout.SOUTH);

		for (int i = 0; i < attribs.size(); i++) {
			SFBMovingGamePieceAttributes a = (SFBMovingGamePieceAttributes) attribs
					.elementAt(i);
			SpeedPlotPanel spp = new SpeedPlotPanel(
					a.getSpeedPlot(),
					(readonly) ? 33 : 0, a
							.getMovementCost(), a.getUseImpulse());
			tab.addTab(a.getLabel(), spp);
			if (selectedTab != null && selectedTab.equals(a.getLabel()))
				si = i;
		}
		// si starts at 0, so the first tab is selected when no label matches selectedTab.
		if (si >= 0)
			tab.setSelectedIndex(si);

		pack();

		Rectangle r = board.getWindowPosition("SFB:MultiSpeedPlotDlg");
		if (r == null) {
			Dimension d = getSize();
			// On first use, with no stored bounds, the packed width grows by half (400 px becomes
			// 600) and the dialog is centred.
			setSize((3 * d.width / 2), d.height);
			UIUtils.centerDialog(this);
		} else
			setBounds(r);
		// For a modal dialog this call blocks, so the constructor does not return until the dialog
		// is closed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Runs before the command is checked, so the quick plots are saved on both OK and Cancel.
		saveQuickPlots();
		if (e.getActionCommand().equals("OK")) {
			for (int i = 0; i < attribs.size(); i++) {
				// Tab i pairs with attribs element i, because init added the tabs in attribs
				// order.
				SpeedPlotPanel spp = (SpeedPlotPanel) tab.getComponentAt(i);
				SFBMovingGamePieceAttributes a = (SFBMovingGamePieceAttributes) attribs
						.elementAt(i);

				System.out.println("Speed Plot = " + spp.getSpeedPlot());
				a.setSpeedPlot(spp.getSpeedPlot());
				a.setUseImpulse(spp.useImpulseForMovement());
			}
			board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
			this.dispose();
			if (changeListener != null)
				changeListener.okPressed();
		} else if (e.getActionCommand().equals("CANCEL")) {
			saveQuickPlots();
			board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
			this.dispose();
			if (changeListener != null)
				changeListener.cancelPressed();
		}
	}

	protected void saveQuickPlots() {
		// skip the first entry and the last two
		GUB.setUserInfoProp("SFB:numOfQuickPlots", list.size() - 3);
		for (int i = 0; i < list.size() - 3; i++)
			GUB.setUserInfoProp("SFB:quickPlot" + i, (String) list.get(i + 1));
	}

	/**
	 * Guards against re-entry: the setSelectedIndex calls inside the handler fire itemStateChanged
	 * again, and this flag makes those nested calls return at once.
	 */
	boolean processing = false;

	public void itemStateChanged(ItemEvent e) {
		int idx = quickPlots.getSelectedIndex();
		if (processing || e.getStateChange() != ItemEvent.SELECTED)
			return;
		try {
			processing = true;

			if (idx == 0)
				return;
			else if (idx == list.size() - 2) { // add
				SpeedPlotPanel spp = (SpeedPlotPanel) tab.getComponentAt(tab
						.getSelectedIndex());

				list.add(idx, spp.getSpeedPlot());
				quickPlots.setSelectedIndex(idx);
				topPanel.invalidate();
			} else if (idx == list.size() - 1) { // delete
				ArrayList options = new ArrayList();
				for (int i = 0; i < list.size() - 3; i++)
					options.add(list.get(i + 1));
				// With no saved plots there is nothing to delete, so no prompt appears.
				if (options.size() == 0)
					return;
				String s = (String) JOptionPane.showInputDialog(this,
						"Select Plot", "Delete Quick Plot",
						JOptionPane.PLAIN_MESSAGE, null, options.toArray(
								new String[0]), (String) options.get(0));
				if (s != null) {
					// Removes the first entry that equals the chosen string, after moving the
					// selection back to the blank entry.
					for (int j = 0; j < list.size(); j++)
						if (s.equals(list.get(j))) {
							quickPlots.setSelectedIndex(0);
							list.remove(j);
							break;
						}
				}
			} else {
				SpeedPlotPanel spp = (SpeedPlotPanel) tab.getComponentAt(tab
						.getSelectedIndex());

				// Any other index is a saved plot string, and it is loaded into the panel of the
				// selected tab.
				spp.setSpeedPlot((String) quickPlots.getSelectedItem());
			}
		} finally {
			processing = false;
		}
	}

	public interface NotifyChange {
		/**
		 * Interface used by the dialog MultiSpeedPlotDlg
		 * 
		 */
		void okPressed();

		void cancelPressed();
	}
}
