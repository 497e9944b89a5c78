/*
 * A panel shown as a tab or in its own window (TabPanelWindows) that is told when it becomes the
 * active one and when it stops being so, to hook and unhook its listeners.
 */
package gub.plugins.game.fc.ui;

public interface TabPanel {
    public void selectPanel();
    public void unselectPanel();
}
