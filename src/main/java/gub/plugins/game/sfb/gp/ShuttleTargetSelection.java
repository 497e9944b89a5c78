/*
 * Holds one bay assignment's launch choices: whether it launches, its launch order index,
 * generated name, direction, speed, target and special instructions. The launch dialog's table
 * model edits it. Bay type, mission, kind and rack data are read through from the wrapped
 * ShuttleBoxAssignment. The shared comparator sorts launched selections by launch order.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class ShuttleTargetSelection extends ScatterPackTargetSelection {
	/**
	 * A single space marks a facing the user has not chosen. The table model checks for it before
	 * copying the first row's facing to other rows.
	 */
	public static final String DEFAULT_FACING = " "; 
	
	public static SortUtil.Compare getSortCompare() {
		return compare;
	}
	
	static final SortUtil.Compare compare = new CompareTargets();
	
	static class CompareTargets implements SortUtil.Compare {
		
		/**
		 * Orders selections by launch index, lowest first. A null first argument sorts ahead of
		 * everything.
		 */
		public int compare(Object o1, Object o2) {
			if((o1 == null) && (o2 == null)) {
				return 0;
			} else if(o1 == null) {
				return -1;
			} else if(((ShuttleTargetSelection)o1).index < ((ShuttleTargetSelection)o2).index) {
				return -1;
			} else if(((ShuttleTargetSelection)o1).index > ((ShuttleTargetSelection)o2).index) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	String name = "";
	ShuttleBoxAssignment box;
	String facing = DEFAULT_FACING;
	GamePieceSelectInfo target;
	String specialInstructions;
	static final String facings = "ABCDEF";
	boolean launch;
	String designator;
	int bayNum;
	int speed;
	/**
	 * Position in launch order, or -1 while the selection is not launched.
	 */
	int index = -1;

	public ShuttleTargetSelection(int bayNum, ShuttleBoxAssignment box) {
		super(null);
		this.box = box;
		this.bayNum = bayNum;
		
		// Fighter boxes start at speed 15 and all others at 6. The user can change this in the
		// table.
		if("Fighter".equals(box.getBoxType())) {
			speed = 15;
		} else {
			speed = 6;
		}
		designator = ""+box.getBay();
	}
	
	public int getBayNum() {
		return bayNum;
	}
	
	public String getMission() {
		return box.getMission();
	}
	
	public String getBoxType() {
		return box.getBoxType();
	}

	public String getType() {
		return box.getKind();
	}
	
	public ShuttleBoxAssignment getBoxAssignment() {
		return box;
	}
	
	public Vector getDroneRacks() {
		return box.getDroneRacks();
	}
	
	public Vector getPlasmaRacks() {
		return box.getPlasmaRacks();
	}
	
	public Vector getPlasma() {
		return box.getPlasma();
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public boolean isLaunch() {
		return launch;
	}
	
	public void setLaunch(boolean launch) {
		this.launch = launch;
	}
	
	public String getDesignator() {
		return designator;
	}
	
	public void setDesignator(String designator) {
		this.designator = designator;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives 0 to 5 for facings A to F, and -1 for the blank default or any other value.
	 */
	public int getNumFacing() {
		return facings.indexOf(facing);
	}
	
	public String getFacing() {
		return facing;
	}
	
	public void setFacing(String facing) {
		this.facing = facing;
	}

	public GamePieceSelectInfo getTarget() {
		return target;
	}
	
	public void setTarget(GamePieceSelectInfo target) {
		this.target = target;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}
	
	public void setSpecialInstructions(String ins) {
		specialInstructions = ins;
	}
}
