/*
 * Serializable definition of one expendable: category code, type text, speed, damage figures and
 * size. Instances are converted to and from strings through StreamUtil, and equality compares
 * those strings, so two separately built definitions with the same fields count as equal. The
 * shared emptyDef marks an empty slot through isEmpty.
 */
package gub.plugins.game.fc.expendable;

import java.io.Serializable;

import pd.pfranz.util.StreamUtil;

/**
 * Definition of an expendable
 *
 */
public class ExpendableTypeDef implements Serializable
{
	static final long serialVersionUID = 8055827101328537576L;
	int expendableType;
	String type;
	int speed;
	int damageToDestroy;
	int doesDamage;
	float size;

	public static ExpendableTypeDef createDefFromString(String line) {
	  try {
	    // Any failure while turning the string back into an object is printed and yields null, so
	    // callers must handle a null result.
	    return (ExpendableTypeDef) StreamUtil.streamStringToObject(line);
	  } catch (Throwable error) {
	  	error.printStackTrace();
	  	return null;
	  }
	}
	
	/**
	 * Built by the no-argument constructor, so its type is null and its size is 0, which makes
	 * isEmpty true.
	 */
	public static final ExpendableTypeDef emptyDef = 
		new ExpendableTypeDef();
	
	public ExpendableTypeDef()
	{
		
	}
	
	public ExpendableTypeDef(int expendableType,
		String type, int speed, int damageToDestroy, int doesDamage, float size)
	{
		this.expendableType = expendableType;
		this.type = type;
		this.speed = speed;
		this.damageToDestroy = damageToDestroy;
		this.doesDamage = doesDamage;
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public int getExpendableType()
	{
		return expendableType;
	}

	public int getSpeed()
	{
		return speed;
	}

	public int getDamageToDestroy()
	{
		return damageToDestroy;
	}

	public int getDoesDamage()
	{
		return doesDamage;
	}

	public float getSize() {
		return size;
	}
	
	public boolean isEmpty() {
		// Both conditions are needed: a definition with a null type but a nonzero size is not
		// empty.
		return type == null && size == 0f;
	}
	
	public boolean equals(Object compare) {
		if (compare == null || !(compare instanceof ExpendableTypeDef)) {
			return false;
		} else {
		  // Both objects are converted through createLine on every call, so a comparison costs two
		  // conversions; ExpendableBox's launch and getAvailableToLaunch rely on this
		  // content-based match.
		  return ((ExpendableTypeDef)compare).createLine().equals(createLine());
		}
	}
	
	public String createLine() {
    return StreamUtil.streamObjectToString(this);
	}
}
