/*
 * Shows the inherited definition as its toString text without a leading "Type-", or as an empty
 * string when there is no definition.
 */
package gub.plugins.game.sfb.expendable;

/**
 * Wraps an expendable type definition for display in the drone tables
 */
public class DroneTypeWrapper extends ExpendableTypeWrapper {
    public DroneTypeWrapper(ExpendableTypeDef dute) {
	super(dute);
    }
    public DroneTypeWrapper() {
    }
    public String toString() {
	//if there is no definition, just return an empty string
	if (def == null) return "";
	String s = def.toString();
	//strip a leading "Type-" to make it more readable
	String pref = "Type-";
	if (s.startsWith(pref)) s = s.substring(pref.length());
	return s;
    }
}
