/*
 * Holds the state shared by the damage allocation dialogs: the piece's attributes, its SSD, the
 * plugin and a total-internals field that subclasses place in their own layout. The rest is driven
 * by the attached priority list on the piece attributes, a Vector of game piece ids.
 * choosePriority can reorder that list, and the getters map each id through the game controller to
 * ship attributes, skipping pieces that are not ships. createDACAllocator passes the SSD list and
 * the SSD-to-label table to the allocator that matches the piece's DAC file. Subclasses set
 * cancelled to false when the user confirms; until then getTotalInternals reports 0.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.PriorityDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Base dialog for damage allocation. Provides access to the ships attached to
 * the damage priority list and creates the DAC allocator for them.
 */
public class DamageDlg extends JDialog {
    /**
     * Starts true, so a dialog closed any way other than a subclass's confirm path counts as
     * cancelled.
     */
    protected boolean cancelled = true; // used in sub classes
    protected SSD ssd;
    protected GamePieceAttributes attribs;
    protected SFBPlugin plugin;
    protected JTextField totalInternals = new JTextField(5); // used in subclasses

    public DamageDlg(Frame frame, GamePieceAttributes gpa, SFBPlugin plugin) {
        super(frame, "Damage Allocation", true);
        // The attribute is cast to SSD, so a piece whose "SSD" attribute holds another type fails
        // here with a ClassCastException.
        ssd = (SSD) gpa.getAttribute("SSD");
        attribs = gpa;
        this.plugin = plugin;
        totalInternals.setToolTipText("Total Internals");
    }

    public int getTotalInternals() {
        String total = totalInternals.getText();

        // A cancelled dialog reports 0 whatever the field holds.
        if (cancelled) {
            return 0;
        }

        if (total == null || total.length() == 0) {
            return 0;
        }

        // Non-numeric text such as "4a" also yields 0 rather than an error, and the Integer result
        // is unboxed to int.
        try {
            return (Integer.valueOf(total));
        } catch (Throwable th) {
            return 0;
        }
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * Let the user reorder the damage priority list when more than one ship
     * is attached.
     */
    public void choosePriority() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();

        if (priority == null) {
            return;
        }
        // With a single ship there is no order to choose, so the priority dialog is skipped.
        if (priority.size() < 2) {
            return;
        }
        PriorityDlg popDlg = new PriorityDlg(Util.getFirstFrame(this),
                "Damage Priority List", plugin.getGameController(), priority);
        // On cancel the existing order stays as it was.
        if (popDlg.wasCancelled()) {
            return;
        }
        ((SFBShipGamePieceAttributes) attribs).setAttachedPriority(popDlg.getPriority());
    }

    /**
     * The hash key is the SSD. The hash value is the gamepiece ship attributes.
     */
    public Hashtable getSSDHash() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Hashtable hash = new Hashtable();

        // A missing list gives null rather than an empty table, so callers must check for it.
        if (priority == null) {
            return null;
        }

        for (int i = 0; i < priority.size(); i++) {
            String id = (String) priority.elementAt(i);
            GamePieceAttributes gpa = plugin.getGameController().getGamePiece(id).getAttributeObject();
            if (gpa instanceof SFBShipGamePieceAttributes) {
                // This local shadows the attribs field; the key is the SSD of each attached ship,
                // not of the piece this dialog was opened for.
                SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) gpa;
                hash.put(attribs.getSSD(), gpa);
            }
        }

        return hash;
    }

    /**
     * Return an entry for each ship engaging in damage allocation.
     */
    public Vector getSSDs() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Vector ssdList = new Vector();

        if (priority == null) {
            return null;
        }

        // Entries keep the order of the priority list, and non-ship pieces leave no gap.
        for (int i = 0; i < priority.size(); i++) {
            String id = (String) priority.elementAt(i);
            GamePieceAttributes gpa = plugin.getGameController().getGamePiece(id).getAttributeObject();
            if (gpa instanceof SFBShipGamePieceAttributes) {
                SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) gpa;
                ssdList.addElement(attribs.getSSD());
            }
        }

        return ssdList;
    }

    /**
     * The hash key is the ssd. The hash value is the ship game piece name.
     */
    public Hashtable getSSDShipNames() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Hashtable hash = new Hashtable();

        if (priority == null) {
            return null;
        }

        for (int i = 0; i < priority.size(); i++) {
            String id = (String) priority.elementAt(i);
            GamePieceAttributes gpa = plugin.getGameController().getGamePiece(id).getAttributeObject();
            if (gpa instanceof SFBShipGamePieceAttributes) {
                SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) gpa;
                // The value is the game piece label, not anything taken from the SSD itself.
                hash.put(attribs.getSSD(), gpa.getLabel());
            }
        }

        return hash;
    }

    public DACAllocator createDACAllocator() {
        // Calling equals on the literal sends a null DAC file name to the general DACAllocator
        // branch instead of failing.
        String dac = ((SFBShipGamePieceAttributes) attribs).getDACFile();

        // Special handling for PFs
        if ("pf_dac.table".equals(dac)) {
            return new PFDacAllocator(plugin.getDACFilePath(dac), getSSDs(),
                    getSSDShipNames());
        } else {
            return new DACAllocator(plugin.getDACFilePath(dac), getSSDs(),
                    getSSDShipNames());
        }
    }
}
