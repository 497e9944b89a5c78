/*
 * Swing table model that shows one row per game piece: its label, current speed, hull, engine,
 * shield facets and weapon batteries. The shield and weapon columns return HTML strings, so the
 * cell can show line breaks and several batteries. Every column after the label casts the row to
 * StarmadaShipGamePieceAttributes, so other attribute types fail with ClassCastException there.
 */
package gub.plugins.game.starmada;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada.gp.StarmadaShipGamePieceAttributes;

import javax.swing.table.AbstractTableModel;

public class FleetViewTableModel extends AbstractTableModel {
    GamePieceAttributes[] attrs;
    static String[] columnNames = { "Unit", "Speed", "Hull", "Engine",
            "Shield Facets", "Weapons" };

    public FleetViewTableModel(GamePieceAttributes[] attrs) {
        setGamePieces(attrs);
    }

    /**
     * Only swaps the array; a table already showing this model sees the new rows only after a
     * table-changed event is fired.
     */
    public void setGamePieces(GamePieceAttributes[] attrs) {
        this.attrs = attrs;
    }

    /**
     * A null array shows as an empty table, but getValueAt is never reached for it because there
     * are no rows.
     */
    public int getRowCount() {
        if (attrs == null)
        {
            return 0;
        }
        return attrs.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0:
            return attrs[rowIndex].getLabel();
        case 1:
            return ((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getCurrentSpeed();
        case 2:
            return ((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getCurrentHull();
        case 3:
            return ((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getCurrentEngine();
        case 4: {
            int[] shieldFacets = ((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getCurrentShieldsFacets();
            StringBuilder retVal = new StringBuilder();
            // Example: facets {2,3,2,1} with a total of 8 render as "2/3/2/1" with "Total = 8" on
            // a second line.
            retVal.append("<html>");
            for (int i = 0; i < shieldFacets.length; i++) {
                if (i > 0) {
                    retVal.append("/");
                }
                retVal.append(shieldFacets[i]);
            }
            retVal.append("<br>Total = ");
            retVal.append(((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getCurrentShield());
            retVal.append("</html>");
            return retVal.toString();
        }
        case 5:
            BatteryWeaponTracking[] weapons = ((StarmadaShipGamePieceAttributes) attrs[rowIndex])
                    .getWeaponBatteries();
            // A ship with no batteries shows an empty cell rather than failing.
            if (weapons == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            for (int i = 0; i < weapons.length; i++) {
                if (i > 0) {
                    sb.append("/");
                }
                sb.append("Btty ");
                sb.append(weapons[i].getBattery());
                sb.append(" - ");
                // Only the first mode's weapon type is shown, so each battery reads like "Btty A -
                // type : arcs", with batteries joined by "/".
                sb.append(weapons[i].getModes()[0].getWeaponType());
                sb.append(" : ");
                sb.append(weapons[i].createArcSummary());
            }
            sb.append("</html>");
            return sb.toString();

        default:
            return "";
        }
    }

}
