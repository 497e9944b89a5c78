/*
 * Loads die roll tables from a comma-delimited DAC file and applies hits to SSD boxes. applyDamage
 * first gives hits to armor (hit type 30) unless the unit is a flotilla. It then walks the table
 * for the roll row by row, and each row lets its first hittable DACBox mark one box. Boxes are
 * always looked up on the first SSD in ssds, while auto-selection ranks targets in ssds order.
 * Listeners receive every hit, numOfInternals and cancelledHits hold state until resetDAC, and
 * setFrame must be called before any hit that may prompt the user.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Distributes damage to the boxes of one or more SSDs using the die roll
 * tables loaded from a DAC file.
 */
public class DACAllocator {
   
   /** A list of listeners tied to this allocator. */
   Vector vecListeners = new Vector();
   
	/** A list of the hits on internals that have already been cancelled by the player. */
	Vector cancelledHits = new Vector();

	/** The list of boxes that are connected to the individual Die Roll Tables. */
	DACBox[][] boxes = null;

	/** The DAC Tables for each of the Die Rolls. */
	DieRollTable[] charts = null;

	/** The SSDs controlled by this DAC. */
	Vector ssds;
	
	/** The ship names keyed by SSD. */
	Hashtable shipNames;
	/**
	 * Owner of the confirmation and hit-selection dialogs; it is dereferenced without a check
	 * whenever a prompt is needed.
	 */
	Frame frame;
	
	/** DAC Start Offset */
	int offset = 1;
	
	/**
	 * Nothing here changes this from 1; only getNumOfDice reads it.
	 */
	int numOfDice = 1;

	/**
	 * The number of hits reported to the listeners since the last reset.
	 */
	int numOfInternals;
	
	/**
	 * The directed targetting mode (DT_NONE, DT_WEAPONS or DT_POWER).
	 */
	int directedTargetting;
	
	/**
	 * Modes for directedTargetting. applyDamage turns rolls 1–2 into 6 under DT_WEAPONS and rolls
	 * 5–6 into 1 under DT_POWER.
	 */
	public static final int DT_NONE = 0;
   public static final int DT_WEAPONS = 1;
   public static final int DT_POWER = 2;
   
	/**
	 * The generic DAC constructor.
	 * 
	 * @param dacFile
	 *            A string pointing to the file for this unit.
	 */
	public DACAllocator(String dacFile,SSD ssd, String shipName,int dt) {
		// loadDAC fills charts, which resetDAC then walks, so this order is required.
		loadDAC(dacFile);
		ssds = new Vector();
		ssds.addElement(ssd);
		shipNames = new Hashtable();
		// The name is keyed by the SSD object so HitSelectDialog can label boxes by ship.
		shipNames.put(ssd, shipName);
		this.directedTargetting = dt;
		resetDAC();
	}

	/**
	 * The generic DAC constructor that is mainly used to pass in a list of
	 * ships.
	 * 
	 * @param dacFile
	 *            The file to load.
	 * @param ships
	 *            The SSDs that are included in this DAC.
	 */
	public DACAllocator(String dacFile, Vector ships, Hashtable shipNames,int dt) {
		loadDAC(dacFile);
		// The vector and table are kept by reference. Element 0 of ships is the SSD that
		// findBoxesToHit searches.
		this.shipNames = shipNames;
		ssds = ships;
		this.directedTargetting = dt;
		resetDAC();
	}
	
	/**
    * @return Returns the numOfDice.
    */
   public int getNumOfDice() {
      return numOfDice;
   }
   
	/**
	 * Re-runs the DAC from the beginning. If we attempt to allocate damage
	 * again, the DAC will traverse the internal chart once more.
	 */
	public void resetDAC() {
		// Each table goes back to its first row and clears the hit counts of its DACBoxes.
		for (int i = 0; i < charts.length; i++){
			charts[i].resetDAC();
		}
		numOfInternals = 0;
		// A fresh vector makes hit types the player refused earlier hittable again.
		cancelledHits = new Vector();
	}

	/**
	 * A generic function used to load the information from a given file into
	 * the DAC.
	 * 
	 * @param dacFile
	 *            The file to load the information from.
	 */
	public void loadDAC(String dacFile) {
		// A row starting with "die" opens a new table, with its roll number in column 1. Every
		// other row is a table row of integer hit types.
		ArrayList arylDACTables = new ArrayList();
		try {
			//		Load the DAC File
			DelimitedFile df = new DelimitedFile(dacFile, ",", false, GUB.loadFilesAsResource());
			df.readFile();
			
			//	Parse the DAC File
			ArrayList aryCurTable = new ArrayList(); //Current DAC table being loaded.
			int curDieRoll = 0;
			for (int i = 0; i <= df.getRowCount(); i++) {
				DelimitedLine dlCurrentRow = i < df.getRowCount() ? df.getRow(i) : null;
				// A table is stored when the next "die" row or the end of the file arrives; the
				// first "die" row finds an empty list and stores nothing.
				if (dlCurrentRow == null || "die".equals(dlCurrentRow.getElementAt(0))) {

					//	Encountered a new chart, save the old one.
					if(aryCurTable != null && aryCurTable.size() > 0){
						ArrayList temprow = (ArrayList) aryCurTable.get(0);
						// The width of the array is taken from the first row of the table.
						DACBox[][] dacBoxes = new DACBox[aryCurTable.size()][temprow.size()];

						for (int r = 0; r < aryCurTable.size(); r++) {
							ArrayList rowList = (ArrayList) aryCurTable.get(r);

							for (int c = 0; c < rowList.size(); c++) {
								// A non-numeric cell throws NumberFormatException, which is not
								// caught here and leaves loadDAC.
								int hitType = Integer.valueOf((String) rowList
										.get(c)).intValue();
								dacBoxes[r][c] = new DACBox(hitType);
							}
						}
						
						System.out.println("dieRoll = " + curDieRoll + " table.index = " + arylDACTables.size());
						// Tables are kept in file order, and applyDamage indexes them by dr -
						// offset. The first stored table therefore serves roll 1 whatever number
						// its die row holds, and that number is only kept as dieRoll for events.
						arylDACTables.add(new DieRollTable(curDieRoll, dacBoxes));
					}

					/** Beginning of a new table. */
					if (dlCurrentRow != null) {
						curDieRoll = Integer.valueOf(dlCurrentRow.getElementAt(1)).intValue();
					}
					// The previous rows have already been turned into DACBox objects, so reusing
					// the list loses nothing.
					aryCurTable.clear();

				} else {
					/** Otherwise add the row to the DAC table. */
					ArrayList curRow = new ArrayList();
					for (int c = 0; c < dlCurrentRow.size(); c++) {
						curRow.add(dlCurrentRow.getElementAt(c));
					}
					aryCurTable.add(curRow);
				}
			}
			
			// If no table was completed this is an empty array.
			charts = (DieRollTable[]) arylDACTables.toArray(new DieRollTable[0]);
		}
		/** Catch a missing DAC file. */
		catch (FileNotFoundException e) {
			// On a missing file charts keeps its previous value, which is null during
			// construction.
			System.err.println("Couldn't find DAC file " + dacFile);
			e.printStackTrace();
		}
	}
	
	/**
	 * Allow anyone else to add a DamageListener on this DAC.
	 * @param dmgListener
	 */
	public void addDamageListener(DamageListener dmgListener) {
      // Vector.contains uses equals, so the same listener is never registered twice.
      if(!vecListeners.contains(dmgListener)) {
         vecListeners.addElement(dmgListener);
      }
   }
	
	public void removeDamageListener(DamageListener dmgListener) {
      vecListeners.removeElement(dmgListener);
   }
	
	/**
	 * Set the frame that owns the dialogs shown by this DAC.
	 * @param frame
	 */
	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	/**
	 * Find the boxes that are required to hit.
	 */
	protected SSD.Box[] findBoxesToHit(int hitType) {
		// Only the first SSD in ssds is searched, even when the DAC covers several ships.
		return ((SSD)ssds.elementAt(0)).findBoxByHit(hitType, true);
	}
	
	/**
	 * Fire all of the listeners that are attached to this DAC.
	 * @param die
	 * @param hitType
	 * @param systemHit
	 */
	protected void fireDamageListeners(int die, int hitType, SSD.Box systemHit) {
		// The counter goes up for every fired hit, armor included, even when no listener is
		// registered. HitSelectDialog is later given numOfInternals+1 as the number of the hit
		// being chosen.
		numOfInternals++;
		if (vecListeners.size() == 0){
			return;
		}
		// One event object is shared by all listeners.
		DamageEvent de = new DamageEvent(die, hitType, systemHit);
		for (int i = 0; i < vecListeners.size(); i++){
			((DamageListener) vecListeners.elementAt(i)).hitAllocated(de);
		}
   }
	
	/**
	 * Fire all the listeners to signify the start of a damage.
	 */
	public void startDamage() {
		if (vecListeners.size() == 0){
			return;
		}
		for (int i = 0; i < vecListeners.size(); i++){
			((DamageListener) vecListeners.elementAt(i)).startDamage();
		}
	}
	
	/**
	 * Fire all the listeners to signify the end of all damage.
	 */
	public void endDamage() {
		if (vecListeners.size() == 0){
			return;
		}
		for (int i = 0; i < vecListeners.size(); i++){
			((DamageListener) vecListeners.elementAt(i)).endDamage();
		}
	}
	
	/**
	 * Allocate the given hits for a die roll: armor first unless it is a
	 * flotilla, then the die roll table.
	 * 
	 * @param dr
	 *            The die roll.
	 * @return The number of hits allocated.
	 */
	public int applyDamage(int dr, int hits,boolean flotilla) {
		System.out.println("DAC: roll = " + dr + " directedTargetting = " + directedTargetting);
		// Directed targetting redirects the roll before indexing. For example, DT_WEAPONS with a
		// roll of 2 uses table 6, and DT_POWER with a roll of 5 uses table 1.
		switch(dr) {
   		case 1 :
   		case 2 : 
   			if (directedTargetting == DT_WEAPONS) {
   				dr = 6; 
   			}
   			break; 
   		case 5 :
   		case 6 : 
   			if (directedTargetting == DT_POWER) {
   				dr = 1; 
   			}
   			break; 
		}
		
		// With offset 1, roll 1 maps to charts[0], so dr must lie between 1 and charts.length.
		int dieRollIndex = dr - offset;	
		int allocatedHits = 0;
      if (!flotilla) {
         // Armor absorbs up to hits boxes. For example, 5 hits against 3 armor boxes allocates 3
         // and leaves 2 for the table.
         allocatedHits = allocateArmorHit(hits);
      }
      hits -= allocatedHits;
      
		// Once armor has taken every hit, the table is never touched.
		if(hits == 0)
			return allocatedHits;
 
		/**
		 * Restart the die roll table from its first row.
		 */
		charts[dieRollIndex].resetDAC();
 
		while (hits > 0) {
			// false means the rows ran out without a hit. The remaining hits are dropped, and the
			// result counts armor hits plus table hits.
			if (!charts[dieRollIndex].allocateHit()) {
				return allocatedHits;
			}
			hits--;
			allocatedHits++;
		}
		return allocatedHits;
	}

   public int allocateArmorHit(int hits) {
      // Hit type 30 is the type this method treats as armor.
      SSD.Box[] boxesToHit = findBoxesToHit(30);
      
      int nArmorAllocated = 0;
      if(boxesToHit != null && boxesToHit.length != 0) {
         // With offset 1, listeners receive -1.
         int dr = -1 * offset; //The negative number for DR indicates a special hit.
         // One event covers the whole armor batch and names only the first box, so numOfInternals
         // rises by one however many boxes are destroyed.
         fireDamageListeners(dr, 30, boxesToHit[0]);
         // Bounded by both the box count and the hits. For example, 3 armor boxes and 5 hits
         // destroys 3 boxes.
         for (int b = 0; b < boxesToHit.length && b < hits; b++) {
            boxesToHit[b].markDestroyed();
            nArmorAllocated++;
         }
      }
      return nArmorAllocated;
   }
	
	/**
	 * Store a box in an entry for the DAC table. This allows us to determine if
	 * the box can be hit.
	 */
	class DACBox {

		/** The hit type of this entry. */
		int hitType;

		/** The number of hits allocated to this entry. */
		int numHits;

		/**
		 * The usual constructor.
		 * 
		 * @param hitType
		 *            The hit type of this entry.
		 */
		public DACBox(int hitType) {
			this.hitType = hitType;
			numHits = 0;
		}

		public void resetHits() {
			numHits = 0;
		}

		/**
		 * Determine if the specified box can be hit given the status
		 * information provided.
		 * 
		 * @return True if the box can be hit, otherwise false.
		 */
		public boolean canBeHit() {

			/** Check to see if the specified hit has been blocked. */
			if (cancelledHits.contains(new Integer(hitType))) {
				// The player refused this hit type earlier in the run, so the entry is skipped
				// until resetDAC.
				return false;
			}

			/** Allocate the boxes that are available. */
			SSD.Box[] boxesToHit = findBoxesToHit(hitType);

			/** Handle boxes that could not be hit. */
			if (boxesToHit != null && boxesToHit.length != 0) {
				/** Check for a single box that can't be hit. */
				if (boxesToHit.length == 1) {
					/** The last box of these hit types can't be hit. */
					if (hitType == 24
							|| hitType == 3
							|| hitType == 4) {
						// For types 24, 3 and 4 the last remaining box cannot be taken, so a
						// single match skips this entry and the row moves to its next column.
						return false;
					}
					return true;
				}

				return true;
			}
			
			// No box of this type is left on the SSD.
			return false;
		}

		/**
		 * Check to see if the box hit in the DAC actually exists on the SSD.
		 * 
		 * @return True if the box is available, otherwise false.
		 */
		protected boolean boxAvailableOnSSD() {
			/** Attempt to find the box on the SSD. */
			SSD.Box[] boxesToHit = findBoxesToHit(hitType);
			if (boxesToHit == null || boxesToHit.length == 0) {
				return false;
			}
			return true;
		}

		/**
		 * Allocate a single hit to the SSD. The behavior of this function
		 * depends on the type of system to be hit.
		 * 
		 * @param dr
		 *            The die roll which generated this allocation.
		 */
		public boolean allocateHit(int dr) {
			/** If we can't be hit then don't bother trying to allocate damage. */
			if (!canBeHit()) {
				// Returning false lets DieRollTable try the next column of the row.
				return false;
			}

			SSD.Box[] boxesToHit = findBoxesToHit(hitType);
			// Only one box matches, and canBeHit has already rejected this case for types 24, 3
			// and 4.
			if (boxesToHit.length == 1) {
				SSD.BoxDefinition box = SSD.getBoxDefinition(boxesToHit[0]
						.getKind());

				int kind = 13;
				/** Check to see if we can take frame damage instead of hitting the normal damage. */
				SSD.Box[] frameBox = findBoxesToHit(kind);
				int selected = 0;
				// The frame offer is made only when a kind-13 box exists and the hit is not
				// already a kind-13 hit.
				if (frameBox != null && frameBox.length > 0 && hitType != kind) {
					/** If we can then ask the user. */
					Component owner = null;
					// The prompt is owned by the frame's first child when it has one; frame itself
					// must be set.
					if (frame.getComponentCount() > 0) {
						owner = frame.getComponent(0);
					}
					
					String boxName = SSD.getKindName(boxesToHit[0].getKind());
					// Phaser boxes are named generically in the prompt.
					if (box!= null && box.isPhaser()) {
						boxName = "Phaser";
					}

					if (JOptionPane.showConfirmDialog(owner,
							"Do you want take frame damage instead of your last "
									+ boxName + "?", "Damage Confirmation",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						/** Take the frame hit instead. */
						selected = 0;
						// After the swap, selected 0 takes the first frame box, while the event
						// still reports the table's hitType.
						boxesToHit = frameBox;
					}
				}

				/** Hit the box. */
				fireDamageListeners(dr, hitType, boxesToHit[selected]);
				// Listeners are notified before the box's hit count changes.
				boxesToHit[selected].incrementHits();
			}
			/**
			 * If there are multiple boxes try to auto select one. Otherwise ask
			 * the user, unless all boxes share the same label, in which case
			 * the first one is hit.
			 */
			else {
				// Returns an index into boxesToHit, or -1 when no automatic choice is possible.
				int hit = autoSelectHit(boxesToHit);
				if (hit < 0) {
					// A label combines kind, designation and firing arc. The loop stops at the
					// first box whose label differs and asks the user once.
					String label = SSD.getLabel(boxesToHit[0].getKind(), 
							boxesToHit[0].getDesignation(), boxesToHit[0].getFiringArc());
					int i = 0;
					for (i = 0; i < boxesToHit.length; i++) {
						String tmpLabel = SSD.getLabel(boxesToHit[i].getKind(), 
								boxesToHit[i].getDesignation(), boxesToHit[i].getFiringArc());
						if (!label.equals(tmpLabel)) {
							hit = HitSelectDialog.showHitSelection(
									frame, boxesToHit,shipNames, hitType, numOfInternals+1);
							/**
							 * If the hit was not accepted by the dialog then add
							 * it to the list of blocked boxes.
							 */
							if (hit < 0) {
								// Recording the refused type makes canBeHit reject it for the rest
								// of this DAC run, so the player is not asked again.
								Integer cancelledType = new Integer(hitType);
								if (!cancelledHits.contains(cancelledType)) {
									cancelledHits.addElement(cancelledType);
								}
								return false;
							}
							fireDamageListeners(dr, hitType, boxesToHit[hit]);
							boxesToHit[hit].incrementHits();
							break;
						}
					}

					// The loop finished, so every box shares one label and the first box is taken.
					if (i >= boxesToHit.length) {
						// Auto select hit.
						fireDamageListeners(dr, hitType, boxesToHit[0]);
						boxesToHit[0].incrementHits();
					}
				} else {
					fireDamageListeners(dr, hitType, boxesToHit[hit]);
					boxesToHit[hit].incrementHits();
				}
			}

			// Counts allocations made through this entry since its last reset.
			numHits++;
			return true;
		}
		
		/** Auto select individual boxes to hit. */
		protected int autoSelectHit(SSD.Box[] boxesToHit) {
			Vector vecTargets = new Vector();
			boolean bSelected = false;

			/** Don't try to autoselect a hit due to an input error. */
			if (boxesToHit == null || boxesToHit.length == 0)
				return -1;

			/**
			 * The possible hits of the first box decide how to select.
			 */
			int[] autoTypes = boxesToHit[0].getPossibleHits();
			
			// Only the first box's possible hits decide which selection rule applies.
			if (autoTypes == null || autoTypes.length == 0)
				return -1;
			
			//With auto hull selection on, target the boxes of kind 11 or 5
			if((autoTypes[0] == 11 || autoTypes[0] == 5)
					&& FCPlugin.isAutoHullSelection()) {
					// Hull boxes are collected only when auto hull selection is on. If none of the
					// boxes has kind 11 or 5, the shared-kind check below decides.
					for(int s = 0; s < boxesToHit.length; s++) {
						if(boxesToHit[s].getKind() == 11 
								|| boxesToHit[s].getKind() == 5)
						vecTargets.addElement(boxesToHit[s]);
					}
					if(vecTargets.size() > 0) {
						bSelected = true;
					}
			}			
			else if (autoTypes[0] == 6 
					|| autoTypes[0] == 17
					|| autoTypes[0] == 12) {
				for(int s = 0; s < boxesToHit.length; s++) {
					if(boxesToHit[s].getKind() == 12 
							|| boxesToHit[s].getKind() == 13)
					vecTargets.addElement(boxesToHit[s]);
				}
				if(vecTargets.size() > 0) {
					bSelected = true;
				}
			} else if (autoTypes[0] == 24
					|| autoTypes[0] == 3
					|| autoTypes[0] == 4) {

				// Keeps the boxes with the greatest designation, or the smallest for type 3, plus
				// any ties. Designations compare as strings: for "A", "B", "B" type 24 keeps both
				// "B" boxes and type 3 keeps "A", and "10" sorts below "9".
				SSD.Box currMax = boxesToHit[0];
				// Boxes with a firing arc can not be auto-selected.
				if (boxesToHit[0].getFiringArc() != 0) {
					// Any box with a non-zero firing arc stops auto-selection, so allocateHit
					// falls back to the label check or the dialog.
					return -1;
				}

				vecTargets.addElement(currMax);
				for (int b = 1; b < boxesToHit.length; b++) {
					int cmp = currMax.getDesignation().compareTo(
							boxesToHit[b].getDesignation());

					// Boxes with a firing arc can not be auto-selected.
					if (boxesToHit[b].getFiringArc() != 0) {
						return -1;
					}

					/** First check for equivalence */
					if (cmp == 0) {
						vecTargets.addElement(boxesToHit[b]);
					}							
					/**
					 * A greater designation replaces the current selection,
					 * except for hit type 3.
					 */
					else if (cmp < 0) {
						if (autoTypes[0] != 3) {
							vecTargets = new Vector();
							currMax = boxesToHit[b];
							vecTargets.addElement(currMax);
						}
					}
					/** A smaller designation replaces the current selection only for hit type 3. */
					else {
						if (autoTypes[0] == 3) {
							vecTargets = new Vector();
							currMax = boxesToHit[b];
							vecTargets.addElement(currMax);
						}
					}
				}
				// Always true here, so the shared-kind check below is skipped for these types.
				bSelected = true;
			}
			/**
			 * Otherwise all boxes must share kind and designation to be
			 * selected automatically.
			 */
			if (!bSelected) {
				// Kind and designation must match across all boxes; firing arc is not compared. A
				// single mismatch returns -1.
				int type = boxesToHit[0].getKind();
				String label = boxesToHit[0].getDesignation();
				for (int b = 0; b < boxesToHit.length; b++) {
					/** There has been a change, throw up the dialog. */
					if (type != boxesToHit[b].getKind()
							|| !label.equals(boxesToHit[b].getDesignation())) {
						return -1;
					}
					/** Otherwise, continue to add. */
					vecTargets.addElement(boxesToHit[b]);
				}
			}

			/** The selected box: the upper left target on the first SSD that has one. */
			SSD.Box ret = null;
			
			//Loop through the SSDs in order
			for(int s = 0; s < ssds.size(); s++) {
				// SSDs are tried in ssds order, and the first one owning any target supplies the
				// result. Targets on SSDs outside ssds are never chosen.
				SSD curSSD = (SSD)ssds.elementAt(s);
				
				//For each ship ... find upper left box
				for (int v = 0; v < vecTargets.size(); v++) {
					SSD.Box currMax = (SSD.Box) vecTargets.elementAt(v);
					if (currMax.getSSD() == curSSD) {						
						//Initialize first box
						if(ret == null) {
							ret = currMax;
						}
						//If x is left or y is up choose new box
						if (((currMax.getX() < ret.getX()) && (currMax.getY() <= ret.getY()))
								|| (currMax.getY() < ret.getY())) {
							// The topmost box wins, and the leftmost within that row. From (5,2),
							// (3,2) and (1,4) the loop picks (3,2), because (1,4) is further left
							// but lower.
							ret = currMax;
						}
					}
				}
				
				//Return the first ship that had boxes
				if(ret != null) {
					break;
				}
			}

			// Maps the chosen box back to its index by identity; -1 if nothing was chosen.
			for (int b = 0; b < boxesToHit.length; b++) {
				if (boxesToHit[b] == ret) {
					return b;
				}
			}
			/** No box was selected. */
			return -1;
		}
	}

	/**
	 * Contains the all of the DACBoxes on a row.
	 */
	class DieRollTable {

		/** The dieRoll */
		int dieRoll;

		/** The rows of DAC boxes for this die roll. */
		DACBox[][] boxes = null;

		/**
		 * The current position that we are at. This way it is possible to resume
		 * the DAC and get the next place that needs to be hit.
		 */
		int currentPos;

		/**
		 * The only constructor that we really need.
		 * 
		 * @param dieRoll
		 *            The die roll this table applies to.
		 */
		public DieRollTable(int dieRoll, DACBox[][] boxes) {
			this.dieRoll = dieRoll;
			// boxes[row][column] mirrors the file's rows for this roll, and currentPos indexes the
			// next unused row.
			this.boxes = boxes;
		}

		/**
		 * Reset the DAC. Prepare it to be run again (this is necessary to do a
		 * second dac roll).
		 */
		public void resetDAC() {
			currentPos = 0;
			for (int r = 0; r < boxes.length; r++) {
				for (int c = 0; c < boxes[r].length; c++) {
					boxes[r][c].resetHits();
				}
			}
		}

		/**
		 * Check to see if we are at the end of the current list.
		 * 
		 * @return True if we are at the end, otherwise false.
		 */
		public boolean isEndOfList() {
			// True once every row has been used in the current run.
			return currentPos == boxes.length;
		}

		/**
		 * Apply damage to the current position. If the damage can not fit return
		 * false, otherwise return true.
		 * 
		 * @return True if a hit was allocated, otherwise false.
		 */
		public boolean allocateHit() {
			/**
			 * We are at the end can not allocate anymore hits on this table.
			 */
			if (isEndOfList()) {
				return false;
			}

			// Each pass uses up exactly one row.
			do {
			   int c = 0;
	         // Columns are tried left to right, and each DACBox may prompt the user before it
	         // accepts or refuses.
	         while (c < boxes[currentPos].length) {
	            // Only allocate on the first box that can be hit, starting from
	            // the left of the table going right.
	            if (boxes[currentPos][c].allocateHit(dieRoll)) {
	               break;
	            }
	            c++;
	         }
	
	         /**
	          * Move on to the next row of the table.
	          */
	         int curPos = currentPos;
	         // The row advances whether or not a hit landed, so no row is used twice in one run.
	         currentPos++;
	
	         /**
	          * A hit was allocated, or directed targetting is used.
	          */
	         if (c < boxes[curPos].length
	               || directedTargetting != DT_NONE) {
	            // Under any directed mode an unhittable row still returns true, so applyDamage
	            // counts it as a hit.
	            return true;
	         }

	         /**
	          * Nothing on this row could be hit: offer to take the skip point
	          * as frame damage, otherwise try the next row.
	          */
	         SSD.Box[] frameBox = findBoxesToHit(13);
	         //We have a frame box and we are not at the end of the list 
	         if (frameBox != null && frameBox.length > 0 && !isEndOfList()) {
	            // The offer is made only while rows remain, so an unhittable last row ends the
	            // loop and returns false. Seq shows currentPos after the increment, so skipping
	            // row index 0 displays "Seq: 1".
	            Component owner = null;
	            if (frame.getComponentCount() > 0) {
	               owner = frame.getComponent(0);
	            }
	
	            if (JOptionPane.showConfirmDialog(owner,
	                  "Do you want take your skip point (Roll: " + dieRoll +
	                  ", Seq: " + currentPos +") as frame damage ?",
	                  "Damage Confirmation",
	                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	
	               /** Hit the box. */
	               fireDamageListeners(dieRoll, 13, frameBox[0]);
	               // An accepted frame hit counts as this call's allocation; a refusal moves on to
	               // the next row.
	               frameBox[0].incrementHits();
	               return true; 
	            }
	         }
			} while (!isEndOfList());

			// Every remaining row was tried without placing a hit.
			return false;
		}
	}
}
