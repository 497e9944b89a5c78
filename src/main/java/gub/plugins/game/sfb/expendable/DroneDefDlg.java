/*
 * Modal dialog that defines one library entry of an expendable type: its name, container, speed
 * and packages, chosen from the lists the ExpendableType loaded. getDefinition returns the new
 * definition after OK, or null when the dialog was cancelled; getExpendableName returns the name.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class DroneDefDlg extends JDialog implements ActionListener {
    JTextField name;
    JComboBox container;
    JComboBox speed;
    JList packages;
    /**
     * Stays null until OK passes the name check, so a null value tells the caller the dialog was
     * cancelled or closed.
     */
    ExpendableTypeDef definition;

    public DroneDefDlg(Frame parent, String title, ExpendableType type, ExpendableTypeDef def) {
	// The name field starts empty when no default name is given.
	this(parent, title, type, def, "");
    }

    public DroneDefDlg(Frame parent, String title, ExpendableType type, ExpendableTypeDef def, String defName) {
	super(parent, title, true);
	// init also shows the dialog, so the constructor returns only after the user closes it.
	init(type, def, defName);
    }

    protected void init(ExpendableType type, ExpendableTypeDef def, String defName) {
	Vector containers = new Vector();
	Vector speeds = new Vector();
	Vector pkgs = new Vector();
	if (type != null) {
	    // Only the names are copied: containers are read as ContainerType entries and speeds as
	    // SpeedType entries.
	    addNames(containers, type.getContainerTypes(), true);
	    addNames(speeds, type.getSpeeds(), false);
	    if (type.getPackageTypes() != null) {
		for (int i = 0; i < type.getPackageTypes().size(); i++) {
		    pkgs.addElement(((PackageType) type.getPackageTypes().elementAt(i)).getName());
		}
	    }
	}
	// A null default name is treated like an empty one.
	name = new JTextField(defName == null ? "" : defName, 15);
	container = new JComboBox(containers);
	speed = new JComboBox(speeds);
	packages = new JList(pkgs);

	if (def != null) {
	    // A stored name that is not among the loaded choices leaves the combo box selection
	    // unchanged.
	    container.setSelectedItem(def.getContainerType());
	    speed.setSelectedItem(def.getSpeedType());
	    if (def.getPackages() != null) {
		Vector sel = new Vector();
		for (int i = 0; i < def.getPackages().size(); i++) {
		    // Stored package names become list indices, and names not in the list are dropped;
		    // with packages [A, B, C] and a definition holding [C, X], only index 2 is selected.
		    int idx = pkgs.indexOf(def.getPackages().elementAt(i));
		    if (idx >= 0) sel.addElement(new Integer(idx));
		}
		int[] indices = new int[sel.size()];
		for (int i = 0; i < indices.length; i++) indices[i] = ((Integer) sel.elementAt(i)).intValue();
		packages.setSelectedIndices(indices);
	    }
	}

	// Three label and field pairs, one per row.
	JPanel fields = new JPanel(new GridLayout(3, 2));
	fields.add(new JLabel("Name: "));
	fields.add(name);
	fields.add(new JLabel("Container: "));
	fields.add(container);
	fields.add(new JLabel("Speed: "));
	fields.add(speed);

	JPanel pkgPanel = new JPanel(new BorderLayout());
	pkgPanel.add(new JLabel("Packages: "), BorderLayout.NORTH);
	pkgPanel.add(new JScrollPane(packages), BorderLayout.CENTER);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(fields, BorderLayout.NORTH);
	getContentPane().add(pkgPanel, BorderLayout.CENTER);
	getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
	pack();
	UIUtils.centerDialog(this);
	// For this modal dialog, show blocks until actionPerformed disposes it.
	show();
    }

    private void addNames(Vector to, Vector from, boolean containers) {
	if (from == null) return;
	for (int i = 0; i < from.size(); i++) {
	    if (containers)
		to.addElement(((gub.plugins.game.fc.expendable.ContainerType) from.elementAt(i)).getName());
	    else
		to.addElement(((SpeedType) from.elementAt(i)).getName());
	}
    }

    public ExpendableTypeDef getDefinition() {
	return definition;
    }

    public String getExpendableName() {
	return name.getText();
    }

    /**
     * Only the "OK" and "CANCEL" commands are acted on; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
	if ("OK".equals(e.getActionCommand())) {
	    // A blank or whitespace-only name keeps the dialog open, and definition stays null.
	    if (name.getText().trim().length() == 0) {
		JOptionPane.showMessageDialog(this, "Please enter a name for the definition.");
		return;
	    }
	    Vector pkgs = new Vector();
	    // The packages come back in list order, not in the order they were clicked.
	    Object[] sel = packages.getSelectedValues();
	    for (int i = 0; i < sel.length; i++) pkgs.addElement(sel[i]);
	    // A combo box with no entries yields a null container or speed here.
	    definition = new ExpendableTypeDef((String) container.getSelectedItem(),
					       (String) speed.getSelectedItem(), pkgs);
	    dispose();
	} else if ("CANCEL".equals(e.getActionCommand())) {
	    dispose();
	}
    }
}
