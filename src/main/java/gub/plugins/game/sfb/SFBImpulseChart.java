/*
 * Wraps an impulse chart table in a scroll pane sized to the table, and passes speed, impulse and
 * impulse-count updates from the plugin to the table or its model. Once setupHotKey has run, the
 * hot key calls actionPerformed, which brings the game board forward and hides this chart when the
 * board hides auxiliary windows.
 */
package gub.plugins.game.sfb;

import gub.GUBUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class SFBImpulseChart extends JPanel implements ActionListener
{
    SFBPlugin plugin;
    ImpulseChartTableModel impModel;
    ImpulseChartTable impulseChart;

    public SFBImpulseChart( SFBPlugin plugin0 )
    {
        plugin = plugin0;
        init();
    }

    protected void init()
    {
        setLayout( new BorderLayout() );
        // The model is sized from the plugin's impulse count when the panel is built; later
        // changes arrive through setNumberOfImpulses.
        impModel = new ImpulseChartTableModel ( plugin.getNumberOfImpulses() );
        impulseChart = new ImpulseChartTable( impModel );
        impulseChart.setToolTipText( "Impulse Chart" );

        add( new JScrollPane ( impulseChart ), BorderLayout.CENTER );
        // Setting the viewport to the table's preferred size lets the scroll pane first show the
        // whole chart.
        impulseChart.setPreferredScrollableViewportSize( impulseChart.getPreferredSize() );
    }

    public void setSpeeds( List<Integer> speeds )
    {
        impulseChart.setSpeeds(speeds);
    }

    public void setImpulse( int impulse )
    {
        impulseChart.setImpulse( impulse );
    }

    public void setNumberOfImpulses( int impulses )
    {
        impModel.setNumberOfImpulses(impulses);
    }

    public void setupHotKey()
    {
        registerKeyboardAction( this, "ACTION_CLOSE",
                                KeyStroke.getKeyStroke( KeyEvent.VK_I, 1+GUBUI.getHotKeyMask(), true ),
                                 WHEN_IN_FOCUSED_WINDOW );
    }

    public void actionPerformed( ActionEvent e )
    {
        plugin.getGameBoard().showBoard();
        // The cast requires the plugin's game board to be an SFBGameBoard.
        if ( plugin.getGameBoard().hideAuxilaryWindows() ) {
            ((SFBGameBoard)plugin.getGameBoard()).hideImpChart();
        }
    }
}
