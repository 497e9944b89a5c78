/*
 * Immutable-after-construction value holder for a container kind: a name, a description, a float
 * size and an int damage count. toString joins name and description as "name - description".
 */
package gub.plugins.game.fc.expendable;

public class ContainerType  {
	String name;
	String description;
	int damageToKill;
	float size;
		
	/**
	 * The arguments arrive as size then hit, which is the reverse of the field order, so callers
	 * must pass the float size before the damage count.
	 */
	public ContainerType(String name,String description,float size,int hit) {
		this.name = name;
		this.description = description;
		this.size = size;
		this.damageToKill = hit;
	}
	
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public float getSize() {
		return size;
	}
	public int getDamageToKill() {
		return damageToKill;
	}
	
	public String toString() {
		return name + " - " + description;
	}
}
