/*
 * Modal dialog that changes a piece's speed plot during the turn. It wraps a ChangeSpeedPlotPanel
 * seeded with the current plot, locked up to the given impulse, and hands back the new plot and
 * the cost of the change only when OK closed it; otherwise the plot is null and the cost 0.
 */
package gub.plugins.game.sfb;

import java.awt.Frame;

public class ChangeSpeedPlotDlg extends SpeedPlotDlg
{
    public ChangeSpeedPlotDlg (Frame parent, String title, String plot, int imp, double cost, boolean useImp)
    {
        super (parent, title, plot, imp, cost, useImp);
    }

    protected SpeedPlotPanel getSpeedPlotPanel (String p, int s, double c, boolean b)
    {
        return new ChangeSpeedPlotPanel (p, s, c, b);
    }

    public double getChangeCost ()
    {
        if (wasCancelled)
            return 0;
        return ((ChangeSpeedPlotPanel) spPanel).getChangeCost ();
    }
}
