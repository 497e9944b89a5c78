/*
 * Holds one weapon's fire order: the weapon box, a firing flag, the target's piece ID, the mode,
 * the kind it is fired as, and the turn and impulse the box was last used. It is Serializable so
 * saved orders can be restored and then rebound to a live box through setSystemBox. getOrder and
 * getSummaryInfo render the order for display. Both resolve the target through the GameController,
 * so targetId must name an existing piece when they are called.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

import pd.pfranz.util.HexMapUtil;

public class WeaponsFire implements Serializable
{
	static final long serialVersionUID = -1669947939268832955L;
	
	boolean selected;
	String targetId;
	String mode;
	String lastFired;
	int firedAs;
	SystemBoxStatus box;  // weapon box to fire
		
	public WeaponsFire(SystemBoxStatus box)
	{
		setSystemBox(box);
	}
	
	/**
	 * Last-fired is copied from the box at bind time and is not refreshed afterwards; box must not
	 * be null.
	 */
	public void setSystemBox(SystemBoxStatus box)
	{
		this.box = box;
		lastFired = box.getLastUsedTurnImpulse();
	}
	public void setTargetId(String targetId)
	{
		this.targetId = targetId;
	}
	
	public String getTargetId()
	{
		return targetId;
	}
		
	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getMode()
	{
		return mode;
	}
	
	public String getLastFired()
	{
		return lastFired;
	}
	
	public int getFiredAs()
	{
		return firedAs;
	}
	
	public void setFiredAs(int fa)
	{
		firedAs = fa;
	}
	
	public SystemBoxStatus getBox()
	{
		return box;
	}
	
	public String getLabel()
	{
		return box.getLabel();
	}
	
	public boolean isFiring()
	{
		return selected;
	}
	
	public void setFiring(boolean v)
	{
		selected = v;
	}
	
	/**
	 * Builds "W at T (Range: r)", or "W as K at T (Range: r)" when the fired-as kind differs from
	 * the box kind. " using M mode" is appended only for a non-empty mode, and for kinds whose
	 * fire info is hidden only when isTurnOut is true. Range is the hex distance between the
	 * target and gp.
	 */
	public String getOrder(GamePiece gp,GameController gc,boolean isTurnOut)
	{
		GamePiece target = gc.getGamePiece(targetId);
		SSD.BoxDefinition bd = null;
		int range = HexMapUtil.range(target.getBoardLocation(),gp.getBoardLocation());
		String order;
		if(getFiredAs()==box.getKind()) {
			order =box.getLabel()+ " at " + target.getLabel();
		} else {
			order =box.getLabel()+ " as " + SSD.getKindName(getFiredAs()) + " at " + target.getLabel();
		}
		if(SSD.isFireInfoHidden(box.getKind()) && !isTurnOut) {
		} else if(getMode()!=null && !"".equals(getMode())){
			order += " using " + getMode() + " mode";
		}
		order += " (Range: " + range + ")";
		return order;
	}
	
	/**
	 * Follows the same hiding rule as getOrder: mode stays null for hidden kinds unless isTurnOut
	 * is set. The weapon type is the fired-as kind name, not the box's own kind.
	 */
	public SummaryInfo getSummaryInfo(GamePiece gp,GameController gc,boolean isTurnOut)
	{
		GamePiece target = gc.getGamePiece(targetId);
		SummaryInfo si = new SummaryInfo();
		si.setWeaponType(SSD.getKindName(getFiredAs()));
		si.setTarget(target);
		if(SSD.isFireInfoHidden(box.getKind()) && !isTurnOut) {
		} else {
			si.setMode(getMode());
		}
		return si;
	}
	
	/**
	 * Plain holder for the summary fields; as an inner class each instance is tied to the
	 * WeaponsFire that created it.
	 */
	public class SummaryInfo
	{
		private String mode;
		private String weaponType;
		private GamePiece target;
		
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
		public String getWeaponType() {
			return weaponType;
		}
		public void setWeaponType(String weaponType) {
			this.weaponType = weaponType;
		}
		public GamePiece getTarget() {
			return target;
		}
		public void setTarget(GamePiece target) {
			this.target = target;
		}
	}  
}
