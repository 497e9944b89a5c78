/*
 * Tracks one ship's energy allocation for a turn. It copies the weapon boxes of the piece's SSD
 * into per-type arrays of BoxStatus, and a caller then picks a target state for each box, along
 * with base speed, shield repair, battery use and doubled energy. availableEnergy is kept as the
 * total minus the cost of every pick, and each setter recalculates it. The constructor reads the
 * piece and calls start(), which loads battery and starting energy, copies each box's current
 * state as its starting state and preselects a default link. end(turn) writes the chosen states,
 * battery and remaining energy back to the piece, while the preLoad methods write states straight
 * to the piece and set a flag that the next start() consumes.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pd.pfranz.util.SortUtil;

public class EnergyAllocationLine {

    /**
     * Shared zero-length array stored for weapon types the SSD lacks, so every loop over a type's
     * boxes runs zero times instead of meeting null.
     */
    static final BoxStatus[] EMPTY_LIST = new BoxStatus[0];

    /**
     * Marker status for destroyed boxes; isDestroyed compares against this exact instance with ==,
     * so statuses must be set from this field rather than from an equal string.
     */
    static String DESTROYED = "Destroyed";

	/**
	 * The index of each label is the probe status number that the two converters below map to and
	 * from.
	 */
	static final String[] probeStatusString = {"Empty","Pre-loaded","Loaded"};
	
	public static String[] getProbeStatusStrings(){
		return probeStatusString;
	}
	
	/**
	 * Negative values give "Destroyed"; 0 to 2 index the label array, and any larger value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String convertProbeStatusString(int probeStatus){
		if(probeStatus<0)
			return "Destroyed";
		return probeStatusString[probeStatus];
	}
	
	/**
	 * Inverse of convertProbeStatusString: "Destroyed" gives -1, a label gives its index, e.g.
	 * "Loaded" gives 2, and any other string, null included, gives -2.
	 */
	public static int convertStringProbeStatus(String strStatus){
		if("Destroyed".equals(strStatus)) return -1;
		for(int i=0;i<probeStatusString.length;i++)
			if(probeStatusString[i].equals(strStatus))
				return i;
		return -2;		
	}

    /** amount of energy used for each state of a probe. */
    static final int [] probeEnergy = {0,2,2};

    FCShipGamePiece gp;
    int baseSpeed;
    /**
     * When true, start() and setDoubleEnergy ask the piece for doubled energy through
     * calcEnergyAvailable.
     */
    private boolean doubleEnergy;
    /**
     * Set by every preLoad method except preLoadESGs and cleared by the next start(), which then
     * treats the piece's leftover energy as zero.
     */
    private boolean preLoaded;
    /**
     * Battery energy committed this turn, held by setBttyEnergy between startingBttyEnergy and
     * bttyAvailable.
     */
    private double bttyEnergy;
    private double startingBttyEnergy;
    /**
     * Upper bound for bttyEnergy: the smaller of the piece's available battery and its leftover
     * energy.
     */
    private double bttyAvailable;
    private double startingEnergy;
    /**
     * Energy left after movement, box state changes and shield repair; a negative value makes
     * isValid false.
     */
    double availableEnergy;
    /**
     * Maps each box type from getWeaponListForEA, as an Integer, to a BoxTypeStatus; every listed
     * type has an entry even when the ship has none of those boxes.
     */
    HashMap statusMap;
    /**
     * Shield repair energy, subtracted whole from availableEnergy.
     */
    int shieldRepair;

    public EnergyAllocationLine(FCShipGamePiece gp) {
        this.gp = gp;
        processPiece();
    }

    protected void processPiece() {
        SSD ssd = gp.getSSD();
        int [] types = WeaponStateDiagram.getWeaponListForEA();
        statusMap = new HashMap();

        for ( int i = 0; i < types.length; i++) {
            SSD.Box [] boxes = ssd.findBoxByKind(types[i],false);
            BoxStatus [] status = null;

            if ( boxes != null ) {
                status = new BoxStatus [ boxes.length ];
                // Sorting in place gives the BoxStatus array the weapon comparator's order, which
                // is the order callers see through getStatus.
                SortUtil.bubbleSort( boxes, SSD.getWeaponComparator());
                for ( int j = 0; j < boxes.length; j++) {
                    status [j] = new BoxStatus( boxes[j].getX(),
                                                    boxes[j].getY(),
                                                    boxes[j].getDesignation());
                    // Box state 2 marks the box DESTROYED; other boxes take their status from the
                    // piece's SystemBoxStatus, and a box without one keeps a null status.
                    if ( boxes[j].getState() == SSD.SSDBox_Destroyed) {
                        status [j].setStatus( DESTROYED);
                    } else {
                        SystemBoxStatus sbs = gp.findSystemBoxStatus( boxes[j].getX(),
                                                                      boxes[j].getY());
                        if ( sbs != null ) {
                            status[j].setStatus( sbs.getCurrentState());
                        }
                    }
                }
            } else {
                status = EMPTY_LIST; // have an empty array to check for presence of type
            }
            statusMap.put( types[i], new BoxTypeStatus( types[i], status));
        }
        // start() runs calcAvailableEnergy while baseSpeed is still 0 and then zeroes
        // shieldRepair; the lines after it load the piece's stored values into the fields
        // and recalculate.
        start();
        shieldRepair = gp.getShieldRepair();
        baseSpeed = gp.getEaBaseSpeed();
        calcAvailableEnergy();
    }

    /**
     * True when the map holds at least one box of type 26; the int key autoboxes to Integer and so
     * matches the keys put in processPiece, and a type that holds the empty array gives false.
     */
    public boolean hasPhotons() {
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(26);
        if ( btStatus == null) {
            return false;
        }
        BoxStatus[] boxStatus = btStatus.getStatus();
        if ( boxStatus == null || boxStatus.length == 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Writes "Pre-Load" into the piece's SystemBoxStatus of each type 26 box that has one, not
     * into this line's BoxStatus, then empties the battery and sets preLoaded; does nothing when
     * there are no such boxes.
     */
    public void preLoadPhotons() {
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(26);
        if ( btStatus == null) {
            return;
        }
        BoxStatus[] boxStatus = btStatus.getStatus();
        if ( boxStatus == null || boxStatus.length == 0 ) {
            return;
        }

        SSD ssd = gp.getSSD();
        for (int i = 0; i < boxStatus.length; i++) {
            // Looks the box up again by its coordinates, so a box no longer found at that location
            // is skipped.
            SSD.Box box = ssd.findBoxByExactLocation(boxStatus[i].getX(), boxStatus[i].getY());
            if ( box != null ) {
                SystemBoxStatus sbs = gp.findSystemBoxStatus( box.getX(), box.getY());
                if ( sbs != null ) {
                    sbs.setCurrentState( "Pre-Load" );
                }
            }
        }
        gp.fireSystemBoxStatusChange();
        gp.setBatteryLeft(0);
        preLoaded=true;
    }

    public boolean hasHellbores() {
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(40);
        if ( btStatus == null) {
            return false;
        }
        BoxStatus[] boxStatus = btStatus.getStatus();
        if ( boxStatus == null || boxStatus.length == 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Same steps as preLoadPhotons, applied to box type 40.
     */
    public void preLoadHellbores() {
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(40);
        if ( btStatus == null) {
            return;
        }
        BoxStatus[] boxStatus = btStatus.getStatus();
        if ( boxStatus == null || boxStatus.length == 0 ) {
            return;
        }

        SSD ssd = gp.getSSD();
        for (int i = 0; i < boxStatus.length; i++) {
            SSD.Box box = ssd.findBoxByExactLocation(boxStatus[i].getX(), boxStatus[i].getY());
            if ( box != null ) {
                SystemBoxStatus sbs = gp.findSystemBoxStatus( box.getX(), box.getY());
                if ( sbs != null ) {
                    sbs.setCurrentState( "Pre-Load" );
                }
            }
        }
        gp.fireSystemBoxStatusChange();
        gp.setBatteryLeft(0);
        preLoaded=true;
    }

    /**
     * True when any of box types 38, 36 or 37 has at least one box; types missing from the map are
     * skipped.
     */
    public boolean hasPlasma() {
        int[] plasma = {38,36,37};
        for (int p:plasma){
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(p);
            if ( btStatus == null) {
                continue;
            }
            BoxStatus[] boxStatus = btStatus.getStatus();
            if ( boxStatus != null && boxStatus.length >0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes "2nd Turn" to the SystemBoxStatus of every box of types 38, 36 and 37; the change
     * event, battery reset and preLoaded flag follow once, even when none of the types has boxes.
     */
    public void preLoadPlasma() {
        int[] plasma = {38,36,37};
        SSD ssd = gp.getSSD();

        for (int p:plasma){
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(p);
            if ( btStatus == null) {
                continue;
            }
            BoxStatus[] boxStatus = btStatus.getStatus();
            if ( boxStatus == null || boxStatus.length == 0 ) {
                continue;
            }

            for (int i = 0; i < boxStatus.length; i++) {
                SSD.Box box = ssd.findBoxByExactLocation(boxStatus[i].getX(), boxStatus[i].getY());
                if ( box != null ) {
                    SystemBoxStatus sbs = gp.findSystemBoxStatus( box.getX(), box.getY());
                    if ( sbs != null ) {
                        sbs.setCurrentState( "2nd Turn" );
                    }
                }
            }
        }
        gp.fireSystemBoxStatusChange();
        gp.setBatteryLeft(0);
        preLoaded=true;
    }
    
    /**
     * Same presence test as hasPhotons, for box type 43.
     */
    public boolean hasESGs(){
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(43);
        if ( btStatus == null) {
            return false;
        }
        BoxStatus[] boxStatus = btStatus.getStatus();
        if ( boxStatus == null || boxStatus.length == 0 ) {
            return false;
        }
        return true;
       
    }
    
    /**
     * Writes "2-Energy" to each type 43 box's SystemBoxStatus and fires the change, but unlike the
     * other preLoad methods leaves the battery and preLoaded untouched.
     */
    public void preLoadESGs(){
     BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(43);
     if ( btStatus == null) {
         return;
     }
     BoxStatus[] boxStatus = btStatus.getStatus();
     if ( boxStatus == null || boxStatus.length == 0 ) {
         return;
     }

     SSD ssd = gp.getSSD();
     for (int i = 0; i < boxStatus.length; i++) {
         SSD.Box box = ssd.findBoxByExactLocation(boxStatus[i].getX(), boxStatus[i].getY());
         if ( box != null ) {
             SystemBoxStatus sbs = gp.findSystemBoxStatus( box.getX(), box.getY());
             if ( sbs != null ) {
                 sbs.setCurrentState( "2-Energy" );
             }
         }
     }
     gp.fireSystemBoxStatusChange();
    }

    public void start() {
        double energyLeft = gp.getEnergyLeft();
        double startingBatt = gp.getBatteryLeft();
        double absoluteAvailBatt = gp.calcBatteryAvailable();
        
        // Only the leftover energy is zeroed; battery and starting energy are still read from the
        // piece.
        if (preLoaded){
            energyLeft=0; // the energy is used up for the prelaunch
            preLoaded=false;// reset the prelaunch for the next turn.
        }
        
        // Battery usable this turn is capped by leftover energy, e.g. 5 battery available with 3
        // energy left gives bttyAvailable 3.
        setBttyAvailable( Math.min(absoluteAvailBatt, energyLeft));
        setStartingBttyEnergy( startingBatt);
        
        // if it's not Andromedan, default to the current available battery
        if ( ! gp.getRace().equals( "Andromedan" ) && startingBatt < absoluteAvailBatt) {
            // Worked example: with 2 in the battery, 5 available and 3 energy left, other races
            // start at bttyEnergy 3 while Andromedan ships start at 2; setBttyEnergy clamps both
            // into the range 2 to 3.
            startingBatt = getBttyAvailable();
        }
        setStartingEnergy( gp.calcEnergyAvailable(isDoubleEnergy()));
        
        System.out.println("line.start: btty Left = " + gp.getBatteryLeft());
        System.out.println("line.start: starting energy = " + getStartingEnergy());
        
        // setBttyEnergy already recalculates here, but box statuses are refreshed below, so that
        // result is overwritten before this method ends.
        setBttyEnergy(startingBatt);
        gp.setEvasiveManuevers( false );

        // Seeds availableEnergy with the plain total until calcAvailableEnergy runs at the end of
        // this method.
        availableEnergy = getTotalEnergy();

        Iterator keys = statusMap.keySet().iterator();
        SSD ssd = gp.getSSD();

        // Copies each box's current piece state into both startingStatus and status; a box at
        // state 2 becomes DESTROYED without changing startingStatus, and a box with no
        // SystemBoxStatus keeps its earlier values.
        while( keys.hasNext()) {
            Object key = keys.next();
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(key);
            BoxStatus[] boxStatus = btStatus.getStatus();
            for (int i = 0; i < boxStatus.length; i++) {
                SSD.Box box = ssd.findBoxByExactLocation(boxStatus[i].getX(), boxStatus[i].getY());
                if ( box != null ) {
                    if ( box.getState() == SSD.SSDBox_Destroyed) {
                        boxStatus [i].setStatus( DESTROYED);
                    } else {
                        SystemBoxStatus sbs = gp.findSystemBoxStatus( box.getX(), box.getY());
                        if ( sbs != null ) {
                            boxStatus[i].setStartingStatus( sbs.getCurrentState());
                            boxStatus[i].setStatus(sbs.getCurrentState());
                        }
                    }
                }
            }
        }
        // Shield repair restarts at zero each turn and is chosen again through setShieldRepair.
        shieldRepair=0;
        // Order matters: default picks must exist before the energy total subtracts their link
        // costs.
        initializeBoxState();
         calcAvailableEnergy();
        gp.hideEnergy();
    }

    /**
     * For each box that is not destroyed, sets as its status the target of the first link
     * getLinks(DURING_EA) returns from its starting state; a starting state missing from the diagram is
     * only logged and leaves the status as copied.
     */
    protected void initializeBoxState() {
        Iterator btStatusIter = statusMap.keySet().iterator();
        while( btStatusIter.hasNext()) {
            Object key = btStatusIter.next();
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(key);
            BoxStatus[] boxStatus = btStatus.getStatus();

            WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram( btStatus.getBoxType());

            for (int i = 0; i < boxStatus.length; i++) {
                if ( ! DESTROYED.equals( boxStatus[i].getStatus())) {
                    WeaponStateDiagram.State s = wsd.getState( boxStatus[i].getStartingStatus());
                    if ( s == null) {
                        System.out.println("Unable to find state: boxType = " + btStatus.getBoxType() +
                                           " starting state = " + boxStatus[i].getStartingStatus());
                    } else {
                        List l = s.getLinks( WeaponStateDiagram.DURING_EA );
                        if ( l != null && l.size() > 0 ) {
                            WeaponStateDiagram.Link link = (WeaponStateDiagram.Link) l.get(0);
                            boxStatus[i].setStatus(link.getToState());
                        }
                    }
                } // destroyed
            } // for status
        } // for btstatus
    }


    /**
     * Writes the allocation back: battery left becomes bttyEnergy and energy left becomes
     * availableEnergy minus bttyEnergy, e.g. 8 available with 3 from the battery leaves 5 energy
     * and 3 battery. Each box's chosen status becomes the piece's current state, and a box without
     * a SystemBoxStatus is only logged.
     */
    public void end( int turn ) {
        gp.setBatteryLeft( getBttyEnergy());
        gp.setEnergyLeft( availableEnergy - getBttyEnergy());
        gp.setEaBaseSpeed(baseSpeed);
        gp.setCompletedEaTurn( turn );
        gp.setEnergyDoubled( isDoubleEnergy());
        
        Iterator keys = statusMap.keySet().iterator();
        while( keys.hasNext()) {
            Object key = keys.next();
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(key);
            BoxStatus[] boxStatus = btStatus.getStatus();
            for (int i = 0; i < boxStatus.length; i++) {
                SystemBoxStatus sbs = gp.findSystemBoxStatus( boxStatus[i].getX(), boxStatus[i].getY());
                if ( sbs != null ) {
                    sbs.setCurrentState( boxStatus[i].getStatus() );
                System.out.println("set state = " + boxStatus[i].getStatus());
                } else {
                    System.out.println("unable to find box x = "+ boxStatus[i].getX()+" y = "+ boxStatus[i].getY());
                }
            }
        }
        gp.fireSystemBoxStatusChange();
        gp.setShieldRepair( shieldRepair );
    }

    public int getBaseSpeed() {
        return baseSpeed;
    }

    /**
     * Any change to base speed reprices movement at once.
     */
    public void setBaseSpeed(int baseSpeed) {
        this. baseSpeed=baseSpeed;
        calcAvailableEnergy();
    }

    public double getTotalEnergy() {
        return getStartingEnergy() + getBttyEnergy();
    }

    /**
     * Base speed -1 is charged as 0 and any other negative speed at twice its size, so -3 costs as
     * 6; with a total of 30, speed 10 and movement cost 1, the remaining energy starts at 20.
     */
    protected void calcAvailableEnergy() {
        int tmpBaseSpeed=getBaseSpeed();
        if ( tmpBaseSpeed == -1 ) {
            tmpBaseSpeed = 0;
        } else if ( tmpBaseSpeed < 0 ) {
            tmpBaseSpeed = Math.abs(tmpBaseSpeed) * 2;
        }

        availableEnergy = getTotalEnergy() -
            ( tmpBaseSpeed * gp.getMovementCost() );

        Iterator btStatusIter = statusMap.keySet().iterator();
        while( btStatusIter.hasNext()) {
            Object key = btStatusIter.next();
            BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get(key);
            BoxStatus[] boxStatus = btStatus.getStatus();

            WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram( btStatus.getBoxType());
            System.out.println("line.boxType = " +btStatus.getBoxType());
            // Each live box is charged the cost of the link from its starting state to its chosen
            // status; destroyed boxes cost nothing, and a pair with no link is logged and charged
            // nothing.
            for (int i = 0; i < boxStatus.length; i++) {
                if ( ! DESTROYED.equals( boxStatus[i].getStatus())) {
                    WeaponStateDiagram.State s = wsd.getState( boxStatus[i].getStartingStatus());
                    if ( s == null) {
                        System.out.println("Unable to find state: boxType = " + btStatus.getBoxType() +
                                            " starting state = " + boxStatus[i].getStartingStatus());
                    } else {
                        WeaponStateDiagram.Link l = s.getLink( boxStatus[i].getStatus(), 1 );
                        if ( l != null ) {
                            System.out.println("Link Cost : "+l.getCost());
                            availableEnergy -= l.getCost();
                        } else {
                            System.out.println("Unable to find link: boxType = " + btStatus.getBoxType() +
                                            " starting state = " + boxStatus[i].getStartingStatus() +
                                            " to state = " + boxStatus[i].getStatus());
                        }
                    }
                } // destroyed
            } // for status
        } // for btstatus
        availableEnergy -= shieldRepair;
    }

    /**
     * An allocation is valid only while no more energy is spent than the total.
     */
    public boolean isValid() {
        return availableEnergy >= 0;
    }

    public double getAvailableEnergy() {
        return availableEnergy;
    }

    /**
     * An unknown box type counts as destroyed, while a known type lacking the designation counts
     * as intact; the == test matches only the DESTROYED instance itself.
     */
    public boolean isDestroyed( int boxType, String designation) {
        BoxTypeStatus btStatus = (BoxTypeStatus) statusMap.get( new Integer( boxType));
        if ( btStatus == null) {
            return true;
        }
        BoxStatus boxStatus = btStatus.findBoxStatus( designation);
        if ( boxStatus == null) {
           return false;
        } else {
            return boxStatus.getStatus() ==  DESTROYED;
        }
    }

    /**
     * Sets a box's chosen status and reprices; an unknown type or designation throws
     * NullPointerException. The state is not checked against the diagram, so a state with no link
     * from the starting state is charged nothing.
     */
    public void setStatus( int boxType, String designation, String state) {
        ((BoxTypeStatus)statusMap.get( new Integer( boxType))).findBoxStatus(designation).setStatus(state);
        calcAvailableEnergy();
    }

    /**
     * Returns "" when the type has no box with that designation; an unknown type throws
     * NullPointerException through getBoxStatus.
     */
    public String getStatus( int boxType, String designation) {
        BoxStatus boxStatus=  getBoxStatus( boxType, designation );
        if ( boxStatus == null ) {
            return "";
        }
        return boxStatus.getStatus();
    }

   /**
    * One shared list is returned for every failed lookup in getLinkedStates.
    */
   static List emptyList = new ArrayList();
   /**
    * The choices offered are the states linked from the box's starting state, not from its current
    * pick, so they stay the same however often setStatus runs.
    */
   public List getLinkedStates( int boxType, String designation) {
      BoxStatus boxStatus = getBoxStatus( boxType, designation);
      if ( boxStatus == null) {
          System.out.println("box not found. BoxType = " + boxType +" desig = "+ designation );
          return emptyList;
      }
      WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram( boxType );
      if ( wsd == null) {
          System.out.println("wsd not found. BoxType = " + boxType );
          return emptyList;
      }
      return wsd.getLinkedStates( boxStatus.getStartingStatus(), WeaponStateDiagram.DURING_EA);
   }
    
   public FCShipGamePiece getGamePiece() {
        return gp;
    }

    /**
     * Finds the first box of the type with that designation, or null; a type absent from the map
     * throws NullPointerException.
     */
    public BoxStatus getBoxStatus( int boxType, String designation) {
        return ((BoxTypeStatus) statusMap.get( new Integer( boxType ))).findBoxStatus( designation);
    }

    public int getShieldRepair() {
        return shieldRepair;
    }

    /**
     * Negative repair is rejected before anything changes; any other value replaces the old amount
     * and reprices.
     */
    public void setShieldRepair(int shieldRepair) {
        if ( shieldRepair < 0 ) {
            throw new IllegalArgumentException("Repair can not be negative");
        }
        this.shieldRepair = shieldRepair;
        calcAvailableEnergy();
    }

    public boolean isDoubleEnergy() {
        return doubleEnergy;
    }

    /**
     * Changing the flag asks the piece again for starting energy, then reprices.
     */
    public void setDoubleEnergy(boolean doubleEnergy) {
        this.doubleEnergy = doubleEnergy;
        setStartingEnergy( gp.calcEnergyAvailable(doubleEnergy));
        calcAvailableEnergy();
    }

    public double getBttyEnergy() {
        return bttyEnergy;
    }

    /**
     * Clamps the request into [startingBttyEnergy, bttyAvailable], applying the upper bound last,
     * so if the floor exceeds the cap the cap wins, e.g. floor 4 and cap 3 gives 3.
     */
    public void setBttyEnergy(double bttyEnergy) {
        if ( bttyEnergy < getStartingBttyEnergy()) {
            bttyEnergy = getStartingBttyEnergy();
        }
        if ( bttyEnergy > getBttyAvailable()) {
            bttyEnergy = getBttyAvailable();
        }
        this.bttyEnergy = bttyEnergy;
        calcAvailableEnergy();
    }

    public double getStartingBttyEnergy() {
        return startingBttyEnergy;
    }

    /**
     * Stores the floor without clamping bttyEnergy or repricing; start() sets it before calling
     * setBttyEnergy.
     */
    public void setStartingBttyEnergy(double startingBttyEnergy) {
        this.startingBttyEnergy = startingBttyEnergy;
    }

    public double getBttyAvailable() {
        return bttyAvailable;
    }

    /**
     * Stores the cap without clamping bttyEnergy or repricing.
     */
    public void setBttyAvailable(double bttyAvailable) {
        this.bttyAvailable = bttyAvailable;
    }

    public double getStartingEnergy() {
        return startingEnergy;
    }

    public void setStartingEnergy(double startingEnergy) {
        this.startingEnergy = startingEnergy;
    }

    /**
     * Holds all boxes of one type, in weapon comparator order.
     */
    public static class BoxTypeStatus {
        private int boxType;
        private BoxStatus [ ] status;

        public BoxTypeStatus( int bt, BoxStatus [] status) {
            this.boxType = bt;
            this.status = status;
        }

        /**
         * Linear scan returning the first box whose designation equals the argument, or null; the
         * empty array always gives null.
         */
        public BoxStatus findBoxStatus( String designation ) {
            for (int i = 0; i < status.length; i++) {
                if ( status[i].getDesignation().equals( designation)) {
                    return status[i];
                }
            }
            return null;
        }

        public int getBoxType() {
            return boxType;
        }

        public void setBoxType(int boxType) {
            this.boxType = boxType;
        }

        public BoxStatus[] getStatus() {
            return status;
        }

        public void setStatus(BoxStatus[] status) {
            this.status = status;
        }
    }

    /**
     * One box's coordinates and designation, with its chosen status and the status it began the
     * turn with; both stay null until processPiece or start fills them.
     */
    public static class BoxStatus {
        private int x;
        private int y;
        private String status;
        private String designation;
		private String startingStatus;

        /**
         * Leaves status null until a caller sets it.
         */
        public BoxStatus(int x, int y, String designation ) {
            this(x, y, designation, null );
        }

        public BoxStatus( int x, int y, String designation, String status) {
            this.x = x;
            this.y = y;
            this.status = status;
            this.designation = designation;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

		public String getStartingStatus() {
			return startingStatus;
		}
		public void setStartingStatus(String startingStatus) {
			this.startingStatus = startingStatus;
		}
    }

}// EnergyAllocationLine
