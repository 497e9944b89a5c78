/*
 * A ship display view that can be pointed at another SSD, switched between modes (1 edit,
 * 2 select, 4 view) and redrawn after its SSD changed.
 */
package gub.plugins.game.fc;

public interface SSDModify {
	public void setSSD(SSD ssd);
	public void setMode(int mode);
	public void update();
}
