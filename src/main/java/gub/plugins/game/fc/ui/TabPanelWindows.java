/*
 * Shows a TabPanel in its own frame. The frame becomes visible and selects the panel at once; when
 * the frame is disposed, it unselects the panel and re-enables the command button on the owning
 * UnitsTabPanel. The panel must be a JComponent, because it is cast in order to be added.
 */
package gub.plugins.game.fc.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class TabPanelWindows extends JFrame {

    TabPanel panel;
    UnitsTabPanel controlPanel;

    public TabPanelWindows(final UnitsTabPanel controlPanel, final TabPanel panel, final String name) {
        super(name);
        init(panel);
        // Set after init; the close listener reads it only when the window closes, by which time
        // it has been assigned.
        this.controlPanel = controlPanel;
    }

    // setup the panel
    private final void init(final TabPanel p) {
        panel = p;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add((JComponent) panel, BorderLayout.CENTER);

        pack();
        setVisible(true);

        panel.selectPanel();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new CloseWindow());
    }

    // setup the action when the window closes
    // enables a button
    public class CloseWindow extends WindowAdapter {

        @Override
        public void windowClosed(final WindowEvent event) {
            controlPanel.setEnabledCommandButton(true);
            panel.unselectPanel();
        }

    }

}
