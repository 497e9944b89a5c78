// Stand-in for an outside library that no registry serves, written from its callers in this program.
package com.cim.dlgedit.loader;

import java.awt.Component;
import java.awt.Container;

/**
 * Finds the components of a loaded form by the names the form gives them.
 */
public class DialogResource {

	/**
	 * Depth first, the first component under container (container itself excluded) whose name
	 * equals name, also inside scroll panes and tabs; null when none has it.
	 */
	public static Component getComponentByName(Container container, String name) {
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (name.equals(comps[i].getName()))
				return comps[i];
			if (comps[i] instanceof Container) {
				Component c = getComponentByName((Container) comps[i], name);
				if (c != null)
					return c;
			}
		}
		return null;
	}
}
