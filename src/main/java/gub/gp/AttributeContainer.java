/*
 * Anything that keeps named attributes the attribute tables can show and edit: game pieces and
 * terrain pieces.
 */
package gub.gp;

public interface AttributeContainer {
	public Object getAttribute(String name);

	public String getFormattedAttribute(String name);

	public void setAttribute(String name, Object value);
}
