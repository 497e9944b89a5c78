// Stand-in for an outside library that no registry serves, written from its callers in this program.
package com.cim.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dispatches a form's events to handler methods named after the source component.
 */
public class DlgUtils {

	/**
	 * Calls the handler's public no-argument method "on" + the name of the event's source (its
	 * action command when it has no name). Returns false when the handler has no such method.
	 */
	public static boolean invokeHandler(Object handler, ActionEvent e) {
		String name = null;
		if (e.getSource() instanceof Component)
			name = ((Component) e.getSource()).getName();
		if (name == null)
			name = e.getActionCommand();
		Method m;
		try {
			m = handler.getClass().getMethod("on" + name);
		} catch (NoSuchMethodException ex) {
			return false;
		}
		try {
			m.setAccessible(true);
			m.invoke(handler);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new IllegalStateException(t);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
		return true;
	}
}
