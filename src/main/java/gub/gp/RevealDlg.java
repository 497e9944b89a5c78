/*
 * Shows a modal dialog where the user picks which attributes to reveal and who to reveal them to.
 * The constructor calls init, and init ends by showing the modal dialog, so the constructor
 * returns only after Reveal, Cancel or a window close. The caller then reads getAttributes and
 * getRevealTo. Both return null unless Reveal was pressed with at least one attribute selected.
 * The recipient list offers "All" followed by the given users other than the current user.
 */
package gub.gp;

import gub.GUB;
import gub.plugins.game.ColumnDescriptionListModel;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.ui.UIUtils;

public class RevealDlg extends JDialog implements ActionListener {
    static final String ACTION_REVEAL = "ACTION_REVEAL";
    static final String ACTION_CANCEL = "ACTION_CANCEL";

    /**
     * Starts true, so Cancel, closing the window or Reveal with nothing highlighted all leave it
     * true; only a Reveal with a non-empty selection clears it.
     */
    boolean wasCancelled                   = true;
    String  selected[];
    JList   attributes;
    JComboBox revealTo;

    /**
     * The dialog is modal and shown inside init, so this call does not return until the user has
     * dismissed it.
     */
    public RevealDlg(Frame parent, String title, GamePlugin.ColumnDescriptionList list, Vector attribNames, Vector revealedNames, String users[]) {
        super(parent, title, true);
        init(list, attribNames, revealedNames, users);
    }

    protected void init(GamePlugin.ColumnDescriptionList list, Vector attribNames, Vector revealedNames, String users[]) {
        getContentPane().setLayout(new BorderLayout());
        // add prompt
        getContentPane().add(new JLabel("Highlight the Attributes you want revealed:"), BorderLayout.NORTH);

        // add attributes list
        attributes = new JList(new ColumnDescriptionListModel(list == null ? null : list.getColumns(attribNames), false));
        attributes.setToolTipText("Attributes to Reveal");
        getContentPane().add(new JScrollPane(attributes), BorderLayout.CENTER);
        // special case, initialize the revealed attributes
        for (int i=0; i<revealedNames.size(); i++) {
            // Preselects attributes that are already revealed, using each name's position in
            // attribNames as the row index, so the list's rows are expected to follow attribNames'
            // order; names not in attribNames (index -1) are skipped.
            int index = attribNames.indexOf(revealedNames.elementAt(i));
            if (index >= 0) attributes.addSelectionInterval(index, index);
        }

        JButton selectAll = new JButton("Select All");
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                attributes.setSelectionInterval(0, attributes.getModel().getSize() - 1);
            }
        });
        JPanel dc = new JPanel();
        dc.setLayout(new BoxLayout(dc, BoxLayout.Y_AXIS));
        // The glue above and below keeps the Select All button vertically centred in the east
        // column.
        dc.add(Box.createVerticalGlue());
        dc.add(selectAll);
        dc.add(Box.createVerticalGlue());
        getContentPane().add(dc, BorderLayout.EAST);
        // users

        JPanel ip = new JPanel();
        ip.setLayout(new BoxLayout(ip, BoxLayout.Y_AXIS));
        Vector whoList = new Vector();
        whoList.addElement("All");
        // whoList always starts with "All"; when users is null only "All" is offered, and
        // otherwise the current user's own name is left out.
        if (users != null) {
            String me = GUB.getGUB().getUserName();
            for (int i=0; i<users.length; i++) {
                if (!me.equals(users[i])) {
                    whoList.addElement(users[i]);
                }
            }
        }
        JPanel jp = new JPanel(new BorderLayout());
        JLabel revealLbl = new JLabel("Reveal to: ");
        revealTo = new JComboBox(whoList);
        // Editable so the user can type a recipient that is not in the list; getRevealTo then
        // returns the typed text.
        revealTo.setEditable(true);
        revealLbl.setLabelFor(revealTo);
        jp.add(revealLbl, BorderLayout.WEST);
        jp.add(revealTo, BorderLayout.CENTER);
        revealLbl.setDisplayedMnemonic('t');
        revealLbl.setLabelFor(revealTo);
        ip.add(jp);
        jp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton b = new JButton("Reveal");
        b.setMnemonic('R');
        b.setActionCommand(ACTION_REVEAL);
        b.addActionListener(this);
        jp.add(b);
        b = new JButton("Cancel");
        b.setMnemonic('C');
        b.setActionCommand(ACTION_CANCEL);
        b.addActionListener(this);
        jp.add(b);
        ip.add(jp);
        getContentPane().add(ip, BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    public void actionPerformed(ActionEvent evt) {
        // The model turns the selected row indices into attribute names; an empty result closes
        // the dialog without clearing wasCancelled, so it behaves like Cancel.
        if (evt.getActionCommand().equals(ACTION_REVEAL)) {
            selected = ((ColumnDescriptionListModel) attributes.getModel()).getAttributeNames(attributes.getSelectedIndices());
            if (selected == null || selected.length == 0) {
                dispose();
            } else {
                wasCancelled = false;
                dispose();
            }
        } else if (evt.getActionCommand().equals(ACTION_CANCEL)) {
            dispose();
        }
    }

    /**
     * Returns null after Cancel, a window close or an empty Reveal; otherwise returns the names
     * captured when Reveal was pressed.
     */
    public String[] getAttributes() {
        if (wasCancelled) return null;
        return selected;
    }

    public String getRevealTo() {
        if (wasCancelled) return null;
        // Returns whatever the combo holds, which is either one of the listed names or the text
        // the user typed.
        return (String)revealTo.getSelectedItem();
    }

    public boolean wasCancelled()       { return wasCancelled; }
}
