/*
 * Holds one shuttle box's settings: bay and box type, kind, mission, unit id, a load kept in
 * string form, a dead flag, and optional drone-rack, plasma and plasma-rack vectors. The rack and
 * plasma vectors are tied to the kind: changing the kind or calling reset clears them.
 */
package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

public class ShuttleBoxAssignment implements Serializable {
	static final long serialVersionUID = 4184934217769221775L;
	
	int bay;
	String boxType;
	
	String kind = "Admin";
	String mission = "Manned";		
	
	String unitId;
	String load;		// load definitions, stored in string form.
	
	private Vector droneRacks;
	private Vector plasma;
	private Vector plasmaRacks;
	
	
	boolean dead;
	
	/**
	 * Boxes of type "Fighter" start with kind "Fighter"; all others keep the default "Admin".
	 */
	public ShuttleBoxAssignment( int bay, String type ){
		this.bay = bay;
		boxType = type;
		
		if ("Fighter".equals(type)) {
			kind = "Fighter";
		}
	}
	
	/**
	 * Leaves bay at 0 and boxType null.
	 */
	public ShuttleBoxAssignment(String kind, String mission) {
		this.kind = kind;
		this.mission = mission;
	}
	
	/**
	 * Keeps bay, box type and kind. Only the mission, unit, load, dead flag and expendables return
	 * to their starting values.
	 */
	public void reset() {
		mission = "Manned";		
		unitId  = null;
		load    = null;
		dead	= false;
		
		resetExpendables();
	}
	
	public void resetExpendables(){
		droneRacks = null;
		plasmaRacks = null;
		plasma = null;
	}
	
	public int getBay() {
		return bay;
	}
	
	public String getBoxType() {
		return boxType;
	}
	
	public String getKind() {
		return kind;
	}
	
	public void setKind(String kind) {
		// The expendables are kept only when the old and new kind are both non-null and equal. Any
		// other change, including to or from null, clears them.
		if (this.kind == null) resetExpendables();
		else {
			if (kind == null) resetExpendables();
			else {
				if (!this.kind.equals(kind)) {
					resetExpendables();
				}
			}
		}
		this.kind = kind;
	}
	
	public String getMission() {
		return mission;
	}
	
	public void setMission(String mission) {
		this.mission = mission;
	}
	
	
	public Vector getLoad() {
		// The load is held only as a string, so each call decodes it, and the assignment changes
		// only through setLoad.
		return ExpendableTypeDef.createTypeDefs(load);
	}
	
	public void setLoad(Vector definitions) {
		load = ExpendableTypeDef.createTypeDefString(definitions);
	}
	
	public boolean isDead() {
		return dead;
	}
	
	public void setDeadFlag( boolean dead ) {
		this.dead = dead;
	}
	
	public String getUnitId() {
		return unitId;
	}
	
	public void setUnitId(String id) {
		this.unitId = id;
	}

	public Vector getDroneRacks() {
		return droneRacks;
	}

	public void setDroneRacks(Vector droneRacks) {
		this.droneRacks = droneRacks;
	}

	public Vector getPlasma() {
		return plasma;
	}

	public void setPlasma(Vector plasma) {
		this.plasma = plasma;
	}

	public Vector getPlasmaRacks() {
		return plasmaRacks;
	}

	public void setPlasmaRacks(Vector plasmaRacks) {
		this.plasmaRacks = plasmaRacks;
	}
	

}
