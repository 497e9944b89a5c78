/*
 * Builds a Swing table of armor rows from boxes found on a set of SSDs. The constructor records an
 * armor number range and calls initArray, which asks getBoxes for boxes and reads each box's
 * numeric designations. It then creates one Armor per number in the range and copies the box count
 * of each destroyable matching box into that Armor's strength. Row r is armor number
 * startingArmorNum + r. Damage changes through setValueAt or setDamage, each firing a row update
 * on a real change, and internals are damage beyond strength.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel listing each armor number with its strength, damage and internals.
 */
public class DirArmorTableModel extends AbstractTableModel {
    // One Armor object per armor number, from startingArmorNum to endingArmorNum.
    Vector sidesOfArmor = new Vector();
    /**
     * Inclusive range of armor numbers shown as rows; an endingArmorNum of -1 is replaced in
     * initArray by the highest numeric designation found.
     */
    int startingArmorNum;
    int endingArmorNum;
    private boolean allowEditDamage;
    /**
     * SSDs searched by getBoxes through MultiSSD.findBoxByHit.
     */
    Vector ssds;

    public DirArmorTableModel(Vector ssds) {
        // Default range covers armor numbers 7 and 8, giving two rows when any boxes are found.
        this(ssds, 7, 8);
    }

    public DirArmorTableModel(Vector ssds, int startingArmorNum, int endingArmorNum) {
        this.startingArmorNum = startingArmorNum;
        this.endingArmorNum = endingArmorNum;
        this.ssds = ssds;

        // Runs after the fields are set, since initArray reads the range and getBoxes reads ssds;
        // overrides of getBoxes and createArmor are therefore called during construction.
        initArray();
    }

    protected void initArray() {
        int highestArmorNum = 0;
        SSD.Box[] armLoc = getBoxes();

        // With no boxes the vector stays empty, so getRowCount returns 0 and getArmorAllocation
        // returns null, and an endingArmorNum of -1 is left as is.
        if (armLoc == null || armLoc.length == 0) {
            return;
        }

        for (int j = 0; j < armLoc.length; j++) {    // step through the Box
            for (String str : armLoc[j].getDesignations()) {
                int num;

                try {
                    // A non-numeric designation counts as 0, which never raises the highest number
                    // and falls outside any range starting above 0.
                    num = Integer.valueOf(str).intValue();
                } catch (Throwable t) {
                    num = 0; // not a number
                }

                if (num > highestArmorNum) {
                    highestArmorNum = num;
                }
            }
        }

        // -1 means use the highest armor number found
        if (this.endingArmorNum == -1) {
            this.endingArmorNum = highestArmorNum;
        }

        // Every number in range gets a row even without a matching box; e.g. range 7..8 gives rows
        // 0 and 1, each with strength 0 until a box sets it.
        for (int i = startingArmorNum; i <= endingArmorNum; i++) {
            sidesOfArmor.addElement(createArmor());
        }

        for (int j = 0; j < armLoc.length; j++) {    // step through the Box
            for (String str : armLoc[j].getDesignations()) {
                int num;

                try {
                    num = Integer.valueOf(str).intValue();
                } catch (Throwable t) {
                    num = 0; // not a number
                }

                // num - startingArmorNum maps an armor number to its row, e.g. number 8 with start
                // 7 lands in row 1; if several destroyable boxes share a number, the last one's
                // box count wins.
                if ((num >= startingArmorNum) && (num <= endingArmorNum) && (armLoc[j].canBeDestroyed())) {
                    // set the Number of Boxes as the strength of the matching Armor Object
                    ((Armor) sidesOfArmor.elementAt(num - startingArmorNum)).strength = armLoc[j].getNumOfBoxes();
                }
            }
        }
    }

    /**
     * find armor on all of the SSDs given
     */
    protected SSD.Box[] getBoxes() {
        // Protected so subclasses can search other boxes; the arguments are passed to
        // MultiSSD.findBoxByHit unchanged.
        return MultiSSD.findBoxByHit(ssds, 30, false);
    }

    /**
     * Overridable together with createArmorArray so a subclass can supply Armor subtypes for both
     * the rows and getArmorAllocation's array.
     */
    protected Armor createArmor() {
        return new Armor();
    }

    protected Armor[] createArmorArray(int size) {
        return new Armor[size];
    }

    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return "Armor #";
        case 1:
            return "Strength";
        case 2:
            return "Damage";
        case 3:
            return "Internals";
        }

        return "";
    }

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        if (sidesOfArmor == null) {
            return 0;
        } else {
            return sidesOfArmor.size();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Armor armor = (Armor) sidesOfArmor.elementAt(rowIndex);

        switch (columnIndex) {
        case 0:
            // The armor number is derived from the row offset, not stored in the Armor.
            return new Integer(rowIndex + startingArmorNum).toString();
        case 1:
            return new Integer(armor.strength).toString();
        case 2:
            return new Integer(armor.damage).toString();
        case 3:
            return new Integer(armor.getInternals()).toString();
        }

        return "";
    }

    public void setValueAt(Object val, int rowIndex, int columnIndex) {
        Armor armor = (Armor) sidesOfArmor.elementAt(rowIndex);

        switch (columnIndex) {
        case 2:

            try {
                // Only the damage column is written; a value that is not a String holding an
                // integer is dropped silently with no event.
                int newVal = Integer.valueOf((String) val).intValue();

                // Firing only on a real change avoids redundant updates; setDamage keeps the same
                // rule.
                if (armor.damage != newVal) {
                    armor.damage = newVal;
                    this.fireTableRowsUpdated(rowIndex, rowIndex);
                }
            } catch (Throwable t) {
                // do nothing.  Bad input.
            }

            break;
        }
    }

    public boolean isCellEditable(int row, int col) {
        // Only column 2 (Damage) is editable, and only while allowEditDamage is set; it starts
        // false.
        if (isAllowEditDamage()) {
            if (col == 2) {
                return true;
            }
        }

        return false;
    }

    public void setDamage(int rowIndex, int damage) {
        Armor armor = (Armor) sidesOfArmor.elementAt(rowIndex);

        if (armor.damage != damage) {
            armor.damage = damage;
            this.fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    public Armor[] getArmorAllocation() {
        if (sidesOfArmor == null || sidesOfArmor.size() == 0) {
            return null;
        }

        Armor[] result = createArmorArray(sidesOfArmor.size());
        // The new array holds the same Armor objects, so changes made through it reach the table
        // without firing an update.
        sidesOfArmor.copyInto(result);
        return result;
    }

    public int getTotalInternals() {
        int total = 0;
        for (int i = 0; i < sidesOfArmor.size(); i++) {
            Armor a = (Armor) sidesOfArmor.elementAt(i);
            // E.g. rows with strength 4 / damage 6 and strength 3 / damage 1 sum to 2 + 0 = 2.
            total += a.getInternals();
        }
        return total;
    }

    public class Armor {
        public int strength;
        public int damage;

        public int getInternals() {
            // Damage beyond strength, floored at 0; e.g. strength 4, damage 6 gives 2.
            int returnInt = (damage - strength);

            if (returnInt < 0) {
                return 0;
            }

            return returnInt;
        }

        public int getArmorDamage() {
            // Clamps damage into 0..strength; e.g. strength 4, damage 6 gives 4.
            int returnInt = damage;

            if (returnInt < 0) {
                return 0;
            }

            if (returnInt > strength) {
                return strength;
            }

            return returnInt;
        }

        public int getRemainingArmorNum() {
            // Clamped to 0..strength, the upper bound only mattering when damage is negative; e.g.
            // strength 4, damage 1 gives 3.
            int returnInt = (strength - damage);

            if (returnInt < 0) {
                return 0;
            }

            if (returnInt > strength) {
                return strength;
            }

            return returnInt;
        }
    }

    public int getStartingArmorNum() {
        return startingArmorNum;
    }

    public void setStartingArmorNum(int startingArmorNum) {
        this.startingArmorNum = startingArmorNum;
    }

    public int getEndingArmorNum() {
        return endingArmorNum;
    }

    public void setEndingArmorNum(int endingArmorNum) {
        this.endingArmorNum = endingArmorNum;
    }

    public boolean isAllowEditDamage() {
        return allowEditDamage;
    }

    public void setAllowEditDamage(boolean allowEditDamage) {
        this.allowEditDamage = allowEditDamage;
    }
}
