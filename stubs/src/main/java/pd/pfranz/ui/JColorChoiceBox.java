// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import pd.sgbeal.ui.ColorChoiceBox;
import pd.sgbeal.util.ColorHandler;

/**
 * A colour choice box over a given ColorHandler, which it hands out again.
 */
public class JColorChoiceBox extends ColorChoiceBox {
	public JColorChoiceBox(ColorHandler handler, boolean showDots) {
		super(showDots, handler);
	}

	public ColorHandler getColorHandler() {
		return handler;
	}
}
