/*
 * Modal dialog that wraps a SpeedPlotPanel with OK and Cancel buttons, and hands back the edited
 * plot string only when OK closed it.
 */
package gub.plugins.game.sfb;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SpeedPlotDlg extends JDialog implements ActionListener
{
    SpeedPlotPanel spPanel;
    boolean wasCancelled = true;

    public SpeedPlotDlg (Frame parent, String title, String plot, int start, double cost, boolean b)
    {
        super (parent, title, true);
        init (plot, start, cost, b);
    }

    protected void init (String plot, int start, double cost, boolean b)
    {
        spPanel = getSpeedPlotPanel (plot, start, cost, b);
        getContentPane ().add (spPanel, "Center");
        getContentPane ().add (UIUtil.getOkCancelButtons (this, this), "South");

        pack ();
        Dimension d = getSize ();
        setSize (d.width*3/2, d.height);
        UIUtils.centerDialog(this);
        // Because the dialog is modal, show blocks until it is disposed, so the constructor
        // returns only after the user has finished.
        show ();
    }

    //  subclasses can override this...
    protected SpeedPlotPanel getSpeedPlotPanel (String p, int s, double c, boolean b)
    {
        // The start argument is not passed on: the panel gets -1 as its lock impulse, so no rows
        // are locked against clicks.
        return new SpeedPlotPanel (p, -1, c, b);
    }

    public String getSpeedPlot ()
    {
        // wasCancelled starts true and only the OK action clears it, so closing the dialog any
        // other way also yields null.
        if (wasCancelled)
            return null;
        return spPanel.getSpeedPlot ();
    }

    public void actionPerformed (ActionEvent ae)
    {
        if (ae.getActionCommand ().equals ("OK"))
        {
            wasCancelled = false;
            dispose ();
        }
        else if (ae.getActionCommand ().equals ("CANCEL"))
        {
            dispose ();
        }
    }
}
