/*
 * Reads a comma-delimited file of WEAPON, STATE and LINK records into one state diagram per weapon
 * number, held in a static map that the static lookup methods read, so loadDiagrams must run
 * before any of them. A WEAPON record starts a new diagram, and the STATE and LINK records after
 * it are added to that diagram. STATE records set a named state's fire mode and optional extra
 * info. LINK records add a transition to another state, with a cost and a bit mask of DURING_EA,
 * DURING_TURN and END_OF_TURN. Callers then ask which fire modes or states can be reached from a
 * state in a given phase, and which state gives a wanted fire mode.
 */
package gub.plugins.game.fc;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class WeaponStateDiagram {
  /**
   * Weapon number from the WEAPON record, the same value used as this diagram's key in
   * weaponStates.
   */
  int weaponBoxHit;
  private int weaponType = WT_EMPTY_ON_FIRE;
  /**
   * State name to State. Lookups go through getState, which turns a null name into EMPTY.
   */
  Map states = new HashMap();
  /**
   * Weapon number (Integer) to diagram. It is replaced as a whole at the end of each load.
   */
  static Map weaponStates;
  static int[] eaWeaponList;
  public static final String EMPTY = "Empty";
  /**
   * Bit flags that are OR-ed together in a link's turnState, so 3 means both DURING_EA and
   * DURING_TURN.
   */
  public static final int DURING_EA = 1;
  public static final int DURING_TURN = 2;
  public static final int END_OF_TURN = 4;
  
  static final String WEAPON_RECORD = "WEAPON";
  static final String STATE_RECORD = "STATE";
  static final String LINK_RECORD = "LINK";
  
  public static final int WT_EMPTY_ON_FIRE = 0;
  public static final int WT_CAPACITOR = 1;
  
  static public void loadDiagrams(String fileName, boolean hasHeader) throws FileNotFoundException {
    DelimitedFile df = new DelimitedFile(fileName, ",", false, hasHeader);
    df.readFile();
    Map wDiagrams = new HashMap();
    List eaList = new ArrayList();
    Integer currentWeapId = null;
    WeaponStateDiagram currentWeapon = null;
    for (int i = 0; i < df.getRowCount(); i++) {
      DelimitedLine line = df.getRow(i);
      // Rows with fewer than two fields, such as blank lines, are skipped.
      if (line.size() < 2)
        continue;
      String recordID = line.elementAt(0);
      if (recordID.equals(WEAPON_RECORD)) {
        // If the weapon number does not parse, the empty catch drops the record and currentWeapon
        // still points at the previous diagram.
        try {
          int weapon = Integer.valueOf(line.elementAt(1)).intValue();
          currentWeapon = new WeaponStateDiagram(weapon);
          if (line.size() > 2) {
            // An optional third field picks the type: "C" is capacitor and "E" is empty-on-fire.
            // Any other value keeps the default WT_EMPTY_ON_FIRE.
            if ("C".equals(line.elementAt(2)))
              currentWeapon.setWeaponType(WT_CAPACITOR);
            else if ("E".equals(line.elementAt(2)))
              currentWeapon.setWeaponType(WT_EMPTY_ON_FIRE);
          }
          currentWeapId = new Integer(weapon);
          wDiagrams.put(currentWeapId, currentWeapon);
        } catch (Throwable e) {}
      } else if (recordID.equals(STATE_RECORD)) {
        // A state may already exist because an earlier LINK created it without a fire mode. In
        // that case only its fire mode is set, so its links are kept.
        State state = currentWeapon.getState(line.elementAt(1));
        if (state == null) {
          state = new State(line.elementAt(1), line.elementAt(2));
          currentWeapon.addState(state);
        } else
          state.setFireMode(line.elementAt(2));
        if (line.size() > 3) {
          System.out.println("state = " + line.elementAt(1) + " extraInfo = " + line.elementAt(3));
          state.setExtraInfo(line.elementAt(3));
        }
      } else if (recordID.equals(LINK_RECORD)) {
        // Cost and turnState fall back to 0 when the field is missing or does not parse. A
        // turnState of 0 matches no phase in getLinks, because for phase 2, (2 & 0) is not 2.
        double cost = 0;
        if (currentWeapon != null) {
          try {
            cost = Double.valueOf(line.elementAt(3)).doubleValue();
          } catch (Throwable e) {}
          int turnState = 0;
          try {
            turnState = Integer.valueOf(line.elementAt(4)).intValue();
          } catch (Throwable e) {}
          State state = currentWeapon.getState(line.elementAt(1));
          Link link = new Link(line.elementAt(2), cost, turnState);
          if (state == null) {
            // A LINK may name its source state before any STATE record does, so the state is
            // created here with a null fire mode.
            state = new State(line.elementAt(1));
            currentWeapon.addState(state);
          }
          state.addLink(link);
          // Each weapon with at least one DURING_EA link is listed once, in the order it is first
          // found.
          if ((turnState & DURING_EA) == DURING_EA)
            if (!eaList.contains(currentWeapId)) {
              eaList.add(currentWeapId);
            }
        }
      }
    }
    // The parsed data is published only after the whole file is read, so a second load replaces
    // the earlier diagrams instead of merging with them.
    weaponStates = wDiagrams;
    eaWeaponList = new int[eaList.size()];
    for (int i = 0; i < eaList.size(); i++) {
      Integer w = (Integer)eaList.get(i);
      eaWeaponList[i] = w.intValue();
    }    
  }
  
  static public int[] getWeaponListForEA() {return eaWeaponList;}
  
  static public WeaponStateDiagram getWeaponStateDiagram(int weaponBoxHit) {
    return (WeaponStateDiagram) weaponStates.get(new Integer(weaponBoxHit));
  }

  /**
   * False for a weapon with no diagram. Otherwise true when any state other than Empty has at
   * least one link.
   */
  static public boolean isMultiTurnArmingWeapon(int weaponBoxHit) {
    WeaponStateDiagram weapStateDiagram = getWeaponStateDiagram(weaponBoxHit);
    if (weapStateDiagram == null)
      return false;
    else
      return weapStateDiagram.isMultiTurnArming();
  }
  
  static public String getNewState(int weaponKind, String currentState, String firemode) {
    return getWeaponStateDiagram(weaponKind).getStateFromFireMode(currentState, firemode);
  }
  
  static public String getFireMode(int weaponKind, String currentState) {
    WeaponStateDiagram weapStateDiagram = getWeaponStateDiagram(weaponKind);
    if (weapStateDiagram == null) {
      System.out.println("Missing WeaponStateDiagram for kind = " + weaponKind);
      return null;
    }
    State state = weapStateDiagram.getState(currentState);
    if (state == null)
      return null;
    else
      return state.getFireMode();
  }

  public WeaponStateDiagram(int weaponBoxHit) {
    this.weaponBoxHit = weaponBoxHit;
  }

  /**
   * A null name looks up the EMPTY state.
   */
  public State getState(String state) {
    if (state == null)
      state = EMPTY;
    return (State) states.get(state);
  }

  public void addState(State state) {
    states.put(state.getState(), state);
  }
  
  /**
   * Gives the fire mode of each DURING_TURN link's target, in link order. A target that has no
   * fire mode adds null. An unknown current state gives an empty list.
   */
  public List getFireModes(String currentState) {
    List fireModes = new ArrayList();
    State state = getState(currentState);
    if (state == null)
      return fireModes;
    List links = state.getLinks(DURING_TURN);
    for (Iterator i = links.iterator(); i.hasNext();) {
      Link link = (Link) i.next();
      fireModes.add(getState(link.getToState()).getFireMode());
    }
    return fireModes;
  }

  /**
   * Target state names of the links whose turnState has every bit of arming_phase set. An unknown
   * state gives an empty list.
   */
  public List getLinkedStates(String currentState, int arming_phase) {
    List linkedStates = new ArrayList();
    State state = getState(currentState);
    if (state == null) {
      System.out.println("state == null currentState = " + currentState);
      return linkedStates;
    }
    List links = state.getLinks(arming_phase);
    System.out.println("links.size = " + links.size());
    for (Iterator i = links.iterator(); i.hasNext();) {
      Link link = (Link) i.next();
      linkedStates.add(link.getToState());
    }
    return linkedStates;
  }

  /**
   * Returns currentState if that state already has the fire mode asked for. Otherwise it returns
   * the first DURING_TURN target whose fire mode matches, or null. Example: "Armed" has mode "Std"
   * and links to "Over", which has mode "OL"; asking for "OL" returns "Over".
   */
  public String getStateFromFireMode(String currentState, String firemode) {
    State state = getState(currentState);
    if (state != null) { 
      if (state.getFireMode() != null && state.getFireMode().equals(firemode))
        return currentState;
      List links = state.getLinks(DURING_TURN);
      for (Iterator i = links.iterator(); i.hasNext();) {
        Link link = (Link) i.next();
        State toState = getState(link.getToState());
        if (firemode.equals(toState.getFireMode()))
          return toState.getState();
      }
    }
    return null;
  }

  /**
   * Same search as getStateFromFireMode, but it follows END_OF_TURN links.
   */
  public String getStateFromEndOfTurnMode(String currentState, String firemode) {
    State state = getState(currentState);
    if (state != null) { 
      if (state.getFireMode() != null && state.getFireMode().equals(firemode))
        return currentState;
      List links = state.getLinks(END_OF_TURN);
      for (Iterator i = links.iterator(); i.hasNext();) {
        Link link = (Link) i.next();
        State toState = getState(link.getToState());
        if (firemode.equals(toState.getFireMode()))
          return toState.getState();
      }
    }
    return null;
  }
  
  public boolean isMultiTurnArming() {
    Set states_ = states.keySet();
    for (Iterator i = states_.iterator(); i.hasNext(); ) {
      String state = (String)i.next();
      if (EMPTY.equals(state))
        continue;
      if (getState(state).getNumOfLinks() > 0)
        return true;
    }
    return false;
  }
  
  public int getWeaponType() {return weaponType;}
  public void setWeaponType(int wt) { weaponType = wt; }
  
  /**
   * A named node of the diagram. It has an optional fire mode, optional extra info and its
   * outgoing links in the order they were added.
   */
  public static class State {
    String state;
    private String fireMode;
    private String extraInfo;
    List links = new ArrayList();

    public State(String state, String fireMode) {
      this.state = state;
      this.fireMode = fireMode;
    }

    public State(String state) {
      this(state, null);
    }

    public void addLink(Link link) {
      links.add(link);
    }

    public String getState() {
      return state;
    }

    /**
     * Finds the first link to toState (null means EMPTY) whose turnState has every bit of
     * armingPhase set. Phase 2 matches turnState 2, 3 or 6. Phase 0 matches any link.
     */
    public Link getLink(String toState, int armingPhase) {
      Iterator i = links.iterator();
      if (toState == null)
        toState = EMPTY;
      while(i.hasNext()) {
        Link link = (Link) i.next();
        if (toState.equals(link.getToState())) {
          if ((armingPhase & link.getTurnState()) == armingPhase)
            return link;
        }
      }
      return null;
    }

    /**
     * Filters with the same rule as getLink into a new list, so callers may change the result.
     */
    public List getLinks(int armingPhase) {
      List l = new ArrayList();
      for (Iterator i=links.iterator(); i.hasNext();) {
        Link link = (Link) i.next();
        if ((armingPhase & link.getTurnState()) == armingPhase)
          l.add(link);
      }
      return l;
    }
    
    public int getNumOfLinks() { if (links == null) return 0; else return links.size(); }

    public String getFireMode() {
      return fireMode;
    }

    public void setFireMode(String fireMode) {
      this.fireMode = fireMode;
    }
    
    public String getExtraInfo() {
      return extraInfo;
    }
    
    public void setExtraInfo(String extraInfo) {
      this.extraInfo = extraInfo;
    }
  }

  /**
   * A transition to a state named by toState. Its cost and turnState bit mask are fixed when it is
   * built.
   */
  public static class Link {
    private String toState;
    private double cost;
    private int turnState;

    public Link(String toState, double cost, int turnState) {
      this.toState = toState;
      this.cost = cost;
      this.turnState = turnState;
    }

    public String getToState() {
      return toState;
    }

    public double getCost() {
      return cost;
    }
    
    public int getTurnState() { return turnState; }
  }
}
