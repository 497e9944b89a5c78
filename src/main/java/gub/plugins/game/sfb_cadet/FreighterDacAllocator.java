/*
 * Allocates one hit of type 34 for a freighter by destroying a single box slot from the boxes that
 * findBoxesToHit(34) returns, notifying damage listeners first. Both constructors pass null as the
 * first argument to DACAllocator: one takes a single SSD, the other a set of SSDs with their ship
 * info.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.SSD;

import java.util.Hashtable;
import java.util.Vector;

public class FreighterDacAllocator extends DACAllocator{

	public FreighterDacAllocator(SSD ssd, String shipInfo) {
		super(null, ssd, shipInfo);
	}

	public FreighterDacAllocator(Vector ssds, Hashtable shipInfo) {
		super(null, ssds, shipInfo);
	}

	/**
	 * Returns false when there are no candidate boxes, or when every slot of every eligible box
	 * already has state 2. Otherwise it returns true after marking one slot.
	 */
	public boolean allocateHit(int id) {
		SSD.Box[] boxes = findBoxesToHit(34);
		if( boxes == null || boxes.length == 0){			
			return false;
		}
		// destroy the first box not yet destroyed, skipping boxes that can take hit type 23
		SSD.Box box = null;
		int boxIndex = -1;
		for( int i = 0; i < boxes.length; i++){
			if( boxes[i].isPossibleHit( 23)){
				continue;
			}
			for( int j = 0; j < boxes[i].getMaxNumOfBoxes(); j++){				
				if( boxes[i].getState( j) != 2){
					box = boxes[i];
					boxIndex = j;
					break;
				}
			}
			if(boxIndex >= 0 ){
				break;
			}
		}		
		if( box == null ){
			return false;
		}
		// Listeners are fired before markDestroyed, so the slot is still unmarked when they run.
		// The offset is passed negated.
		fireDamageListeners(-1*getOffset(), 34, boxIndex, box);
		box.markDestroyed( boxIndex);		
		return true;
	}
	
}
