/*
 * A tab frame that carries a name chosen by the caller and returns it as its window name, so its
 * position is restored and saved under that name.
 */
package gub.board;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabFrame;

public class NamedTabFrame 
	extends TabFrame
	implements RestoreSavePosition
	{
	String
		name;
	
	/**
	 * Define tab-/window-name for restore and save window position
	 * 
	 * title  - name of the tab
	 * window - JComponent, Panel
	 * name   - windowName (define it by yourself)
	 */
	public NamedTabFrame(String title,JComponent window,	String name) {
		super(title,window);
		this.name = name;
	}

  /* (non-Javadoc)
   * @see gub.board.RestoreSavePosition#getWindowName()
   */
  public String getWindowName() {
  	return name;
  }
}
