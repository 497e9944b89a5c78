/*
 * Modal dialog that lists the given drones and records the user's choice. Because the dialog is
 * modal, the constructor does not return until OK, Cancel or a double-click disposes it. After
 * that, getDefinition holds the single chosen item and getDefinitions holds all chosen items; both
 * stay null after Cancel.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class DroneSelectionDlg	extends JDialog implements ActionListener{
    JList dronesList;
    ExpendableTypeDef	selection;
    ExpendableTypeDef selections[];
    public DroneSelectionDlg(Frame frame, String title, Vector drones) {
	super(frame, title, true);
	init(drones);
    }
    protected void init(Vector lib) {
	JPanel	p = new JPanel(new BorderLayout());
	getContentPane().setLayout(new BorderLayout());

	dronesList = new JList(lib);
	dronesList.addMouseListener(new MouseHandler());

	getContentPane().add(new JScrollPane(dronesList), BorderLayout.CENTER);

	//get the Ok/Cancel buttons
	p.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
	getContentPane().add(p, BorderLayout.EAST);

	pack();
	UIUtils.centerDialog(this);
	show();
    }
    public void actionPerformed(ActionEvent e) {
	//check what button pressed, if OK, set selection to appropriate item
	if (e.getActionCommand().equals("OK")) {
	    // Every list element must be an ExpendableTypeDef, or this cast or the array copy below
	    // throws.
	    this.selection = (ExpendableTypeDef)dronesList.getSelectedValue();

	    Object objs[] = dronesList.getSelectedValues();
	    if (objs != null) {
		this.selections = new ExpendableTypeDef[objs.length];
		System.arraycopy(objs, 0, this.selections, 0, objs.length);
	    }
	    this.dispose();
	}else if (e.getActionCommand().equals("CANCEL")) {
	    this.dispose();
	}
    }
    public ExpendableTypeDef[] getDefinitions() {
	return this.selections;
    }
    public ExpendableTypeDef getDefinition() {
	return this.selection;
    }
    class MouseHandler extends MouseAdapter {
	public void mouseClicked(MouseEvent e) {
	    if (e.getSource() != dronesList) return;
	    // A single click only changes the selection, while a double-click replays the OK action so
	    // the clicked item is accepted at once.
	    if (e.getClickCount() <= 1) return;
	    DroneSelectionDlg.this.actionPerformed(new ActionEvent(dronesList, ActionEvent.ACTION_PERFORMED, "OK"));
	}
    }
}
