/*
 * Table model that shows a flat track array as a maxRow by maxCol grid read row-major. Cells past
 * the array, or every cell when there is no array, show "-". Cells past damageIndex show "X", and
 * all others show the value. Both setters notify listeners so views refresh.
 */
package gub.plugins.game.starmada.shipcard;

import javax.swing.table.AbstractTableModel;

/**
 * Class to display hull and engine tracks.
 */
public class TrackTableModel extends AbstractTableModel
{
    int[] track;
    int damageIndex;
    int maxRow;
    int maxCol;

    public TrackTableModel(int[] track, int maxRow, int maxCol)
    {
        this.track = track;
        this.maxCol = maxCol;
        this.maxRow = maxRow;
    }

    public void setTrack(int[] track)
    {
        this.track = track;
        fireTableDataChanged();
    }

    public void setDamageIndex(int damageIndex)
    {
        this.damageIndex = damageIndex;
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return this.maxRow;
    }


    public int getColumnCount()
    {
        return this.maxCol;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (this.track == null)
            return "-";

        if (rowIndex*maxCol+columnIndex >= track.length)
            return "-";

        // damageIndex defaults to 0, so until it is set only the first cell shows a value.
        // Example: maxCol 6 and damageIndex 7 make cell (1,2), index 8, show X.
        if (rowIndex*maxCol+columnIndex > damageIndex)
            return "X";

        return ""+track[rowIndex * maxCol + columnIndex];

    }
}
