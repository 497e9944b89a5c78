/*
 * Wrapper whose text, shown in lists, is the wrapped definition's text with any leading "Type-"
 * removed, or an empty string when no definition is held.
 */
package gub.plugins.game.fc.expendable;

public class DroneTypeWrapper extends ExpendableTypeWrapper
{
	public DroneTypeWrapper(ExpendableTypeDef type)
	{
		super(type);
	}
	
	public DroneTypeWrapper()
	{
		super();
	}
	
	public String toString()
	{
		if (def == null) {
			return "";
		} else {
			String desc = def.toString();
			// For example, a definition that prints as "Type-X" is shown as "X", while text
			// without that prefix passes through unchanged.
			if (desc.startsWith("Type-")) {
				return desc.substring("Type-".length());
			} else {
				return desc;
		  }
		}
	}  
}
