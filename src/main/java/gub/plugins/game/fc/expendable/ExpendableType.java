/*
 * Registry mapping type names from box definitions to ExpendableType objects that carry an int
 * category code. ExpendableBoxDef's type string is looked up here with getType.
 */
package gub.plugins.game.fc.expendable;

import java.util.Hashtable;

public class ExpendableType {
	String name;
	int type;
	static Hashtable hash = new Hashtable();
	public static final int DRONE = 1;
	public static final int PLASMA = 2;
	public static final int SHUTTLE = 3;
	public static final int TBOMB = 4;
	public static final int MINE = 5;
	
  static {
  	hash.put("Drone",new ExpendableType("Drone",DRONE));
  	// "Drone" and "AntiDrone" both map to the DRONE code; MINE has no registered name, so looking
  	// it up by any name returns null, as does any unknown key.
  	hash.put("AntiDrone",new ExpendableType("AntiDrone",DRONE));
    hash.put("Plasma",new ExpendableType("Plasma",PLASMA));
    hash.put("Shuttle",new ExpendableType("Shuttle",SHUTTLE));
    hash.put("TBomb",new ExpendableType("TBomb",TBOMB));
  }
  
  public static ExpendableType getType(String key) {
  	return (ExpendableType) hash.get(key);
  }
	
	public ExpendableType(String name,int type) {
		this.name = name;
		this.type = type;
	}
	
	public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }
  
  public String toString() {
  	return name;
  }
}
