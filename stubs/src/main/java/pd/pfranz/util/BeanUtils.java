// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Copies field values between objects by reflection. */
public class BeanUtils {

	/**
	 * Copies every non-static, non-final field of from (its class and superclasses)
	 * that the class of to also has, e.g. from a base object into a subclass object.
	 */
	public static void copyBeanFields(Object from, Object to) throws IllegalAccessException {
		for (Class c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(to)) {
				continue;
			}
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				int mod = fields[i].getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				fields[i].setAccessible(true);
				fields[i].set(to, fields[i].get(from));
			}
		}
	}
}
