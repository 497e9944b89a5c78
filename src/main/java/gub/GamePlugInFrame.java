/*
 * Window holding the secondary tabs in which GUBUI places plugins of display style 0.
 */
package gub;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class GamePlugInFrame extends JFrame {
    private JTabbedPane tabsSecondary = new JTabbedPane();

    public GamePlugInFrame(String title) {
        super(title);
        getContentPane().add(tabsSecondary);
    }

    public JTabbedPane getTabsSecondary() {
        return tabsSecondary;
    }
}
