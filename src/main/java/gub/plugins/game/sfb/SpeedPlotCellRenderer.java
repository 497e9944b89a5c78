/*
 * Colours the impulse-by-speed grid so each impulse row marks the speed in force in the shared
 * SpeedPlot. While nothing is plotted, it highlights the current impulse's row instead.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SpeedPlotCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Held by reference, so edits made to the same SpeedPlot show on the next repaint.
     */
    SpeedPlot sp;
    private int currentImpulse = -1;

    public SpeedPlotCellRenderer (SpeedPlot _sp, int _imp)
    {
        super ();
        sp = _sp;
        currentImpulse = _imp;

        System.out.println("SpeedPlotCellRenderer: imp = " + _imp);
    }

    public void setSpeedPlot (SpeedPlot _sp)
    {
        sp = _sp;
    }
    public Component getTableCellRendererComponent(JTable aTable, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component c = super.getTableCellRendererComponent (aTable, value, isSelected, hasFocus, row, column);

        // row contains an impulse value (0-offset)
        if (!isSelected) {
            // Selected cells keep the colours the base renderer chose, and row r stands for
            // impulse r+1.
            if (sp.isSpeedSet(row+1))
            {
                int speed = sp.getSpeed(row+1);
                // Column 0 stands for speed 32 and each column to its right one less: speed -10
                // lights column 22 in red, and speed 10 lights it in black.
                if (Math.abs(speed) == 32-column)
                {
                    if ( speed < 0)
                    {
                        c.setBackground(Color.red);
                        c.setForeground(Color.white);
                    } else {
                        c.setBackground(Color.black);
                        c.setForeground(Color.white);
                    }
                } else
                {
                    c.setBackground (Color.white);
                    c.setForeground (Color.black);
                }
            } else {
                // no speed plotted: only highlight the current impulse
                if (row+1 == getCurrentImpulse ())
                {
                    c.setBackground (Color.red);
                    c.setForeground (Color.black);
                } else
                {
                    c.setBackground (aTable.getBackground ());
                    c.setForeground (aTable.getForeground ());
                }
            }
        }
        return c;
    }

    public int getCurrentImpulse ()
    {
        return currentImpulse;
    }

    public void setCurrentImpulse (int curImpulse)
    {
        currentImpulse = curImpulse;
    }
}
