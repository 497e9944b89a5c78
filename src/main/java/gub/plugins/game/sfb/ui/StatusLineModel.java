/*
 * A fixed list model over an array of StatusText entries. Its listener methods do nothing, so it
 * never sends change events and whoever changes a state has to repaint the list.
 */
package gub.plugins.game.sfb.ui;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class StatusLineModel implements ListModel {
	StatusText[] boxStatus;
	
	public StatusLineModel(StatusText[] boxStatus) {
		this.boxStatus = boxStatus;
	}
		
	public int getSize() {
		return (boxStatus==null? 0 : boxStatus.length);
	}

	public Object getElementAt(int index) {
		return boxStatus[index];
	}
 
	public void addListDataListener(ListDataListener l) {
	}
 
	public void removeListDataListener(ListDataListener l) {
	}
	
	/**
	 * A status of 0 steps to 1; a value above 3 keeps counting up and is never wrapped.
	 */
	public void incrementState(int i) {	
		// cycles the status, wrapping from 3 back to 1
		if (boxStatus[i].getStatus() ==3)
			boxStatus[i].setStatus(1);
		else
			boxStatus[i].setStatus(boxStatus[i].getStatus()+1);
	}
	
	public int getState(int i) {
		return boxStatus[i].getStatus();
	}
}
