/*
 * Damage allocator that counts hits on three groups of warp box kinds while damage is dealt. When
 * damage ends, it spends one entry of a dice roll per counted hit to destroy further boxes of the
 * matching kinds. It also changes how hit 34 chooses its targets. Counting stops once endDamage
 * starts, so the extra destruction is not counted again.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.util.Hashtable;
import java.util.Vector;

public class PFDacAllocator extends DACAllocator {
	int centerWarpHits,leftWarpHits,rightWarpHits;
	boolean endDamage;
	
	public PFDacAllocator(String n,SSD ssd,String dacs) {
		super(n,ssd,dacs);
	}
	
	public PFDacAllocator(String n,Vector shields,Hashtable printers) {
		super(n,shields,printers);
	}
	
	public void resetDAC() {
		super.resetDAC();
		centerWarpHits = 0;
		leftWarpHits = 0;
		rightWarpHits = 0;
		endDamage = false;
	}

	protected void fireDamageListeners(int shield,int dac,int mount,SSD.Box b) {
		super.fireDamageListeners(shield,dac,mount,b);
		// endDamage sets this flag before it destroys boxes. Those destroyed boxes also pass
		// through here via applyDamage, and the flag keeps them from adding more hits.
		if (endDamage) return;
		// Kinds 6 and 189 count as left, 12 and 190 as right, and 17 and 191 as center; endDamage
		// uses the same pairs.
		if ((b.getKind() == 6) || 
			(b.getKind() == 189)) {
			leftWarpHits++;
		}
		if ((b.getKind() == 12) || 
			(b.getKind() == 190)) {
			rightWarpHits++;
		}
		if ((b.getKind() == 17) || 
			(b.getKind() == 191)) {
			centerWarpHits++;
		}
	}

	/**
	 * Destroys up to amount boxes, taking nc first and then reg and skipping boxes that cannot be
	 * destroyed. It returns how many hits found no box. For example, amount 5 with two destroyable
	 * boxes in nc and two in reg returns 1.
	 */
	protected int applyDamage(SSD.Box[] nc,SSD.Box[] reg,int amount) {
		if (amount == 0) return 0;
		int totalHits = amount;
		for (int i=0;i<nc.length;i++) {
			if (nc[i].canBeDestroyed()) {
				fireDamageListeners(-1,0,-1,nc[i]);
				nc[i].markDestroyed();
				totalHits--;
				if (totalHits == 0) break;
			}
		}
		if (totalHits == 0) return 0;
		for (int i=0;i<reg.length;i++) {
			if (reg[i].canBeDestroyed()) {
				fireDamageListeners(-1,0,-1,reg[i]);
				reg[i].markDestroyed();
				totalHits--;
				if (totalHits == 0) break;
			}
		}
		return totalHits;
	}
	
	public void endDamage() {
		endDamage = true;
		int wpd = leftWarpHits + rightWarpHits + centerWarpHits;
		if (wpd > 0) {
			// wpdh is read through thr, one entry per counted hit, in left, right, center order.
			int wpdh[] = Util.rollDice(wpd,6);
			int thr = 0;
			if (leftWarpHits > 0) {
				SSD.Box[] nc = MultiSSD.findBoxByKind(ssds,189,true,true);
				SSD.Box[] reg = MultiSSD.findBoxByKind(ssds,6,true,true);
				for (int i=0;i<leftWarpHits;i++) {
					int rem = applyDamage(nc,reg,wpdh[thr++]);
					// A leftover count means this group has no destroyable boxes left, so its
					// remaining hits are dropped. The later groups then read the next unused
					// entries.
					if (rem > 0) break;
				}
				nc = null;
				reg = null;
			}
			if (rightWarpHits > 0) {
				SSD.Box[] nc = MultiSSD.findBoxByKind(ssds,190,true,true);
				SSD.Box[] reg = MultiSSD.findBoxByKind(ssds,12,true,true);
				for (int i=0;i<rightWarpHits;i++) {
					int rem = applyDamage(nc,reg,wpdh[thr++]);
					if (rem > 0) break;
				}
				nc = null;
				reg = null;
			}
			if (centerWarpHits > 0) {
				SSD.Box[] nc = MultiSSD.findBoxByKind(ssds,191,true,true);
				SSD.Box[] reg = MultiSSD.findBoxByKind(ssds,17,true,true);
				for (int i=0;i<centerWarpHits;i++) {
					int rem = applyDamage(nc,reg,wpdh[thr++]);
					if (rem > 0) break;
				}
				nc = null;
				reg = null;
			}
		}
		// The base class's endDamage runs only after the extra destruction is done.
		super.endDamage();
	}
	
	/**
	 * Picks the box with the smallest y, breaking ties by the smaller x; an empty list gives null.
	 * For example, (5,2), (3,2) and (9,1) yield (9,1).
	 */
	protected SSD.Box getFirstBox(Vector boxList) {
		SSD.Box thebox = null;
		for (int i=0;i<boxList.size();i++) {
			SSD.Box b = (SSD.Box)boxList.elementAt(i);
			if (thebox == null) { thebox = b; }
			if ((b.getX() < thebox.getX()) && (b.getY() <= thebox.getY())) { thebox = b; }
			else if (b.getY() < thebox.getY()) { thebox = b; }
		}
		return thebox;
	}
	
	/**
	 * Any hit other than 34 passes straight through. For hit 34, the targets are every box of
	 * other kinds plus only the first transporter (22), scanner (3) and cargo (4) box. Kinds 1,
	 * 13, 26, 31 and 151 are left out, and kind 1 boxes are used only when nothing else remains.
	 */
	protected SSD.Box[] findBoxesToHit(int hit) {
		if (hit != 34) {
			return MultiSSD.findBoxByHit(ssds, hit,true);
		}
        
		SSD.Box[] allBoxes = MultiSSD.findBoxByHit(ssds, -1,true);
		Vector vBox = new Vector();
		Vector vCargo = new Vector();
		Vector vScanner = new Vector();
		Vector vTransporter = new Vector();
		for (int i=0;i<allBoxes.length;i++) {
			switch (allBoxes[i].getKind()) {
				case 1 :
				case 13 :
				case 26 :
				case 31 :
				case 151 :
						// these kinds are skipped
						break;
				case 3 :
						vScanner.add(allBoxes[i]);
						break;
				case 22 :
						vTransporter.add(allBoxes[i]);
						break;
				case 4 :
						vCargo.add(allBoxes[i]);
						break;
				default :
						vBox.add(allBoxes[i]);
						break;
			}
		}
		
		if (vTransporter.size() > 0) {
			vBox.addElement(getFirstBox(vTransporter));
		}
		if (vScanner.size() > 0) {
			vBox.addElement(getFirstBox(vScanner));
		}
		if (vCargo.size() > 0) {
			vBox.addElement(getFirstBox(vCargo));
		}
		
		if (vBox.size() == 0) {
			for (int i=0;i<allBoxes.length;i++)
				if (allBoxes[i].getKind() == 1)
					vBox.addElement(allBoxes[i]);
		}
		
		SSD.Box[] targetedBoxes = new SSD.Box[vBox.size()];
		vBox.copyInto(targetedBoxes);
		
		return targetedBoxes;
	}
}
