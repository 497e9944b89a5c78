/*
 * Tracks one contested map hex: its location and system, the board state it has reached, and the
 * named sides fighting in it. Each Side maps position names to lists of ship IDs. The static
 * Position table gives each position weights that scale a ship's attack, EW, fighter, ship and
 * drone values when a side's totals are summed through the GameController. Each side records the
 * state it asks for; changeState moves the hex to the lowest requested state once every side has
 * asked, and clearStates resets the requests. Orders travel as Hashtables of ship ID to position
 * name, plus an optional "bir:" entry.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

import pd.pfranz.map.BoardLocation;

public class BattleHex implements Serializable {
	
	/**
	 * A fixed serialVersionUID lets serialized hexes still be read after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 3688106276431915047L;
	
	BoardLocation loc;
	String system;
	int vbir;
	
	public BattleHex(BoardLocation newLoc, String newSystem) {
		loc = newLoc;
		system = newSystem;
		// Every hex starts in the initial state, which isTrivial compares against to tell whether
		// the board has moved on.
		state = BattleBoardState.getInitialState();
	}
	
	public BoardLocation getLoc() {
		return loc;
	}
	
	public String getSystem() {
		return system;
	}
	
	/**
	 * Builds "x/y" or "x/y/system", so location (3,7) in system "Sol" gives "3/7/Sol". A null
	 * location returns an empty string rather than throwing.
	 */
	public static String getKey(BoardLocation loc, String system) {
		if (loc == null)
			return "";
		
		// An empty system name is treated the same as null, so such a hex keys only on its
		// coordinates.
		if (system == null || system.length() < 1)
			return java.lang.Integer.toString(loc.x) + "/" + java.lang.Integer.toString(loc.y);
		else
			return java.lang.Integer.toString(loc.x) + "/" + java.lang.Integer.toString(loc.y) + "/" + system;
	}
	
	public String getKey() {
		return getKey(loc, system);
	}
	
	/**
	 * Separates "vbir was set to 0" from "vbir was never set". setVbir raises the flag, and
	 * unSetVbir clears it and zeroes vbir.
	 */
	boolean vbirAssigned = false;
	
	boolean vbirAssigned() {
		return vbirAssigned;
	}
	
	public int getVbir() {
		return vbir;
	}
	
	public void setVbir(int vbir) {
		this.vbir = vbir;
		vbirAssigned = true;
	}
	
	public void unSetVbir() {
		this.vbir = 0;
		vbirAssigned = false;
	}
	
	BattleBoardState state;
	
	public BattleBoardState getState() {
		return state;
	}
	
	public void setState(BattleBoardState state) {
		this.state = state;
	}
	
	SideList sides = new SideList();
	
	/**
	 * Adds a new side and returns the name it actually got, which callers must use for later
	 * lookups because it can differ from the requested name.
	 */
	public String addSide(String name, String player) {
		if (sides == null)
			sides = new SideList();
		
		String proposedName = name;
		int i = 1;
		// Appends increasing suffixes until the name is free: with "Red" and "Red_1" taken, asking
		// for "Red" yields "Red_2".
		while (sides.containsName(proposedName)) {
			proposedName = name + "_" + i;
			i++;
		}
		
		Side side = new Side(proposedName);
		side.player = player;
		sides.add(side);
		
		return proposedName;
	}
	
	public Side getSide(String name) {
		if (sides == null)
			return null;
		
		return (Side) sides.get(name);
	}
	
	/*
	 * Returns the first side whose name differs from the given one, or null
	 * if there is no such side.
	 */
	public Side getOpposingSide(String name) {
		if (sides == null)
			return null;
		
		// Scans in insertion order, so with three or more sides the result is whichever
		// non-matching side was added first.
		for (int i = 0; i < sides.size(); i++) {
			Side side = (Side) sides.get(i);
			if (!side.getName().equals(name))
				return side;
		}
		
		return null;
	}
	
	public int getNumSides() {
		return sides.size();
	}
	
	public Iterator getSideIterator() {
		return sides.iterator();
	}
	
	public boolean removeSide(String name) {
		if (sides == null)
			return false;
		
		for (int i = 0; i < sides.size(); i++) {
			Side side = (Side) sides.get(i);
			System.out.println("STBTMP:removeBattleBoard:trying side " + side.getName());
			if (side.getName().equals(name)) {
				// SideList inherits remove(Object) from AbstractCollection, whose iterator removal
				// calls SideList.remove(int), so the name map is updated as well. Matching is by
				// identity, since Side does not override equals.
				return sides.remove(side);
			}
		}
		
		return false;
	}
	
	/**
	 * Only a null side list counts as trivial here; an empty list does not. Otherwise the hex is
	 * trivial while its state carries the same server ID as the initial state.
	 */
	public boolean isTrivial() {
		if (sides == null)
			return true;
		if (state == null)
			return true;
		
		if (state.getServerID().equals(BattleBoardState.getInitialState().getServerID()))
			return true;
		
		return false;
	}
	
	/**
	 * A hex with no sides is always ready, because the loop never runs.
	 */
	public boolean isReadyToChangeState() {
		for (int i = 0; i < sides.size(); i++) {
			if (((Side) sides.get(i)).getAskedState() == null)
				return false;
		}
		
		return true;
	}
	
	public Hashtable getOrders(Side side) {
		return side.getOrders(state);
	}
	
	/**
	 * Does nothing until every side has asked for a state, then picks the smallest request by
	 * compareTo, so the board advances only as far as the least-advanced side wants. It does not
	 * clear the requests itself; that is clearStates' job.
	 */
	public void changeState() {
		if (sides.size() == 0 || !isReadyToChangeState())
			return;
		
		BattleBoardState minState = null;
		// Needs at least one side, because the first side's request seeds the minimum.
		// isReadyToChangeState has already ruled out null requests, so the null check in the loop
		// never skips a side.
		minState = ((Side) sides.get(0)).getAskedState();
		
		for (int i = 1; i < sides.size(); i++) {
			if (((Side) sides.get(i)).getAskedState() != null && ((Side) sides.get(i)).getAskedState().compareTo(minState) < 0)
				minState = ((Side) sides.get(i)).getAskedState();
		}
		
		// Past the last state the board wraps around to the first one
		if (minState.equals(BattleBoardState.lastState()))
			setState(BattleBoardState.firstState());
		else
			setState(minState);
	}
	
	/**
	 * After this, isReadyToChangeState stays false until every side asks again.
	 */
	public void clearStates() {
		for (int i = 0; i < sides.size(); i++) {
			((Side) sides.get(i)).setAskedState((BattleBoardState) null);
		}
	}
	
	/**
	 * IDs found on several sides or positions appear once, in no particular order.
	 */
	public String[] getAllIDsInHex() {
		HashSet set = new HashSet();
		
		for (Iterator itor = getSideIterator(); itor.hasNext();) {
			Side side = (Side) itor.next();
			set.addAll(Arrays.asList(side.getAllIDsOnSide()));
		}
		return (String[]) set.toArray(new String[set.size()]);
	}
	
	/**
	 * Both the named side and an opposing side must exist, since neither lookup result is checked.
	 * The result is 0, -1 or -2, based on how far the opponent's EW exceeds ours.
	 */
	public int getEwShift(GameController controller, String sideName) {
		int myEw = getSide(sideName).getEw(controller);
		int theirEw = getOpposingSide(sideName).getEw(controller);
		// Special case: 0 against 1 gives -1, although a gap of 1 would otherwise give 0.
		if (myEw == 0 && theirEw == 1)
			return -1;
		
		// The gap is theirEw - myEw. A gap below 2, including any gap where we lead, gives 0; 3
		// against 6 (gap 3) gives -1; 1 against 7 (gap 6) gives -2.
		if (theirEw - myEw < 2)
			return 0;
		if (theirEw - myEw < 5)
			return -1;
		return -2;
	}
	
	/**
	 * A List of Side objects backed by an ArrayList for order, with a name-to-Side HashMap kept in
	 * step for lookups by name. Every mutation goes through set, add(int, Object) or remove(int),
	 * so both structures change together. Inserting anything that is not a Side throws
	 * IllegalArgumentException.
	 */
	class SideList extends AbstractList implements Serializable {
		ArrayList list;
		HashMap names;
		
		public SideList() {
			list = new ArrayList();
			names = new HashMap();
		}
		
		public SideList(Collection coll) {
			this();
			for (Iterator it = coll.iterator(); it.hasNext();) {
				Object obj = it.next();
				checkArgument(obj);
				list.add(obj);
				names.put(((Side) obj).getName(), obj);
			}
		}
		
		public Object get(int index) {
			return list.get(index);
		}
		
		/**
		 * Returns null when no side has that exact name.
		 */
		public Object get(String key) {
			return names.get(key);
		}
		
		public int size() {
			return list.size();
		}
		
		/**
		 * A new side may reuse a name only if it matches the name of the side it replaces.
		 * Replacing "Red" with another "Red" is allowed, but replacing it with "Blue" while "Blue"
		 * sits elsewhere throws.
		 */
		public Object set(int index, Object obj) {
			checkArgument(obj);
			Side side = (Side) obj;
			Side oldSide = (Side) get(index);
			if (checkExistingName(side) && ((oldSide == null) || !Objects.equals(side.getName(), oldSide.getName())))
				throw new IllegalArgumentException("Side already exists.");
			
			Side ret = (Side) list.set(index, obj);
			// The new name is stored before the old one is removed. When both names are equal,
			// nothing is removed and the map entry now points to the new side.
			names.put(side.getName(), side);
			if (ret != null && !Objects.equals(ret.getName(), side.getName()))
				names.remove(ret.getName());
			return ret;
		}
		
		/**
		 * AbstractList.add(Object) calls this with index size(), so addSide's plain add also goes
		 * through the duplicate-name check.
		 */
		public void add(int index, Object obj) {
			checkArgument(obj);
			Side side = (Side) obj;
			if (checkExistingName(side))
				throw new IllegalArgumentException("Side already exists.");
			
			list.add(index, obj);
			names.put(side.getName(), side);
		}
		
		public Object remove(int index) {
			Side ret = (Side) list.remove(index);
			if (ret != null)
				names.remove(ret.getName());
			return ret;
		}
		
		public boolean containsName(String str) {
			return names.containsKey(str);
		}
		
		private boolean checkExistingName(Side side) {
			if (names.containsKey(side.getName()))
				return true;
			
			return false;
		}
		
		private void checkArgument(Object obj) {
			if (!(obj instanceof Side))
				throw new IllegalArgumentException("Argument must be a side.");
		}
	}
	
	/**
	 * Per-side battle data: owning player, requested board state, bir and its adjustments, damage
	 * notes, and the ship IDs placed in each named position.
	 */
	public static class Side implements Serializable {
		
		private String name;
		
		public Side(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		private String player = "";
		/**
		 * A null value means this side has not yet asked for a state change.
		 */
		private BattleBoardState askedState;
		private int bir;
		private int groundedFighters;
		private int compotAdjustment;
		private int birAdjustment;
		private int damageResolved;
		private String damageComment;
		private int plusMinus;
		/**
		 * Maps position name to an ArrayList of ship ID strings. It stays null until the first
		 * placement, and every reader treats null as "no ships".
		 */
		private Hashtable positions;
		
		public String getPlayer() {
			return player;
		}
		
		public void setPlayer(String player) {
			this.player = player;
		}
		
		public BattleBoardState getAskedState() {
			return askedState;
		}
		
		public void setAskedState(BattleBoardState askedState) {
			this.askedState = askedState;
		}
		
		public int getBir() {
			return bir;
		}
		
		public void setBir(int bir) {
			this.bir = bir;
		}
		
		public int getGroundedFighters() {
			return groundedFighters;
		}
		
		public void setGroundedFighters(int groundedFighters) {
			this.groundedFighters = groundedFighters;
		}
		
		public int getCompotAdjustment() {
			return compotAdjustment;
		}
		
		public void setCompotAdjustment(int compotAdjustment) {
			this.compotAdjustment = compotAdjustment;
		}
		
		public int getBirAdjustment() {
			return birAdjustment;
		}
		
		public void setBirAdjustment(int birAdjustment) {
			this.birAdjustment = birAdjustment;
		}
		
		public String getDamageComment() {
			return damageComment;
		}
		
		public void setDamageComment(String damageComment) {
			this.damageComment = damageComment;
		}
		
		public int getPlusMinus() {
			return plusMinus;
		}
		
		public void setPlusMinus(int plusMinus) {
			this.plusMinus = plusMinus;
		}
		
		/**
		 * Drops every placement at once; later additions start a fresh table.
		 */
		public void clearOrders() {
			positions = null;
		}
		
		/**
		 * When the position exists, the returned list is the one stored in the table, so changes
		 * to it change the side. Unknown positions get a new empty list that is not stored.
		 */
		public ArrayList getShipsInPosition(String position) {
			if (positions == null)
				return new ArrayList();
			else if (positions.containsKey(position))
				return (ArrayList) positions.get(position);
			else
				return new ArrayList();
		}
		
		/**
		 * Checks the name against the Position table and throws for unknown names. The given list
		 * is stored as the position's list and replaces any earlier one.
		 */
		public void setShipsAtPosition(String position, ArrayList ships) {
			if (Position.getPosition(position) == null) {
				throw new IllegalArgumentException("Attempted to set an invalid position: " + position + ".");
			}
			
			if (positions == null)
				positions = new Hashtable();
			positions.put(position, ships);
		}
		
		/**
		 * Unlike setShipsAtPosition, an unknown position is only reported on stderr and ignored.
		 * Duplicates are not checked, so a ship can end up in several positions or twice in one.
		 */
		public void addShipToPosition(String position, String ship) {
			if (Position.getPosition(position) == null) {
				System.err.println("Attempted to set an invalid position: " + position + ".");
				return;
			}
			
			if (positions == null)
				positions = new Hashtable();
			
			ArrayList shipsHere = (ArrayList) positions.get(position);
			if (shipsHere == null) {
				shipsHere = new ArrayList();
				positions.put(position, shipsHere);
			}
			shipsHere.add(ship);
		}
		
		/**
		 * Removes the ship from every position, but ArrayList.remove drops only the first match in
		 * each list, so a ship added twice to one position keeps one copy.
		 */
		public void removeShip(String ship) {
			if (positions == null)
				return;
			
			for (Enumeration it = positions.keys(); it.hasMoreElements();) {
				ArrayList piecesList = (ArrayList) positions.get(it.nextElement());
				if (piecesList != null && piecesList.contains(ship))
					piecesList.remove(ship);
			}
		}
		
		/**
		 * Accepts ship IDs or GamePieces, using each piece's ID. Elements of any other type are
		 * skipped without notice.
		 */
		public void addShipsToPosition(String position, Collection ships) {
			for (Iterator it = ships.iterator(); it.hasNext();) {
				Object ship = it.next();
				if (ship instanceof String)
					addShipToPosition(position, (String) ship);
				if (ship instanceof GamePiece)
					addShipToPosition(position, ((GamePiece) ship).getID());
			}
		}
		
		public void removeShips(Collection ships) {
			for (Iterator it = ships.iterator(); it.hasNext();) {
				Object ship = it.next();
				if (ship instanceof String)
					removeShip((String) ship);
				if (ship instanceof GamePiece)
					removeShip(((GamePiece) ship).getID());
			}
		}
		
		/**
		 * Merges all positions into a set, so a ship placed in two positions is listed once.
		 */
		public String[] getAllIDsOnSide() {
			if (positions == null)
				return new String[0];
			
			HashSet set = new HashSet();
			for (Iterator it = positions.values().iterator(); it.hasNext();)
				set.addAll((ArrayList) it.next());
			return (String[]) set.toArray(new String[set.size()]);
		}
		
		/**
		 * Gives one ship's weighted contribution to a total, given the position it occupies.
		 */
		interface PositionGamePieceAggregator {
			float aggregate(Position position, UnitGamePiece ugp);
		}
		
		/**
		 * Adds the aggregator's value for every ship in every position and returns the float
		 * total, which the public getters truncate toward zero with an int cast.
		 */
		private float SumOverPosition(GameController controller, PositionGamePieceAggregator aggregator) {
			float ret = 0;
			if (positions == null)
				return ret;
			
			for (Enumeration it = positions.keys(); it.hasMoreElements();) {
				String positionString = (String) it.nextElement();
				Position position = Position.getPosition(positionString);
				
				ArrayList ships = (ArrayList) positions.get(positionString);
				if (ships == null)
					continue;
				
				for (int i = 0; i < ships.size(); i++)
					ret += aggregator.aggregate(position, (UnitGamePiece) controller.getGamePiece((String) ships.get(i)));
				
			}
			return ret;
		}
		
		/**
		 * Each ship's EW factors are scaled by its position's EW weight. Two ships with 3 EW in
		 * base1 (weight 0.5) give 1.5 + 1.5 = 3, but one such ship alone gives 1.5, truncated to
		 * 1.
		 */
		public int getEw(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.ewPercent() * ugp.getEWFactors();
				}
			});
			
		}
		
		public int getAttack(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.attPercent() * ugp.getAttack();
				}
			});
		}
		
		public int getFighters(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.ftrPercent() * (float) ugp.getFighters();
				}
			});
		}
		
		public int getHeavyFighters(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.ftrPercent() * ugp.getHeavyFighters();
				}
			});
		}
		
		/**
		 * Each PF counts double: a ship with 3 PFs in battleline0 adds 1.0 * 3 * 2 = 6.
		 */
		public int getPFs(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					
					return position.ftrPercent() * ugp.getNumOfPFs() * 2.0f ;
				}
			});
		}
		
		public int getDrones(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.dronePercent() * ugp.getDroneFactors();
				}
			});
		}
		
		/**
		 * Counts ships weighted by their position's ship weight; the piece's own values are
		 * ignored. Two ships in battleline0 plus one in base0 give 1 + 1 + 0 = 2.
		 */
		public int getShips(GameController controller) {
			return (int) SumOverPosition(controller, new PositionGamePieceAggregator() {
				public float aggregate(Position position, UnitGamePiece ugp) {
					return position.shipPercent * 1.0f;
				}
			});
		}
		
		/**
		 * Flattens the placements into ship ID to position name. If a ship sits in two positions,
		 * whichever position Hashtable enumeration reaches last wins. state must not be null.
		 */
		public Hashtable getOrders(BattleBoardState state) {
			Hashtable orders = new Hashtable();
			
			if (positions != null) {
				for (Enumeration it = positions.keys(); it.hasMoreElements();) {
					String positionString = (String) it.nextElement();
					System.out.println("BattleHex:getOrders:Key is " + positionString);
					ArrayList ships = (ArrayList) positions.get(positionString);
					for (int i = 0; i < ships.size(); i++) {
						String ship = (String) ships.get(i);
						System.out.println("BattleHex:getOrders:Piece is " + ship);
						orders.put(ship, positionString);
					}
				}
			}
			
			// bir is sent as a decimal string only when the given state shows it.
			if (state.isBIRShown()) {
				orders.put("bir:", "" + bir);
			}
			
			return orders;
		}
		
		/**
		 * Reverses getOrders: {"S1":"battleline0","bir:":"4"} puts S1 in battleline0 and sets bir
		 * to 4. Placements are added to the existing ones, not swapped in, and every value must be
		 * a String.
		 */
		public void setOrders(Hashtable orders) {
			for (Enumeration it = orders.keys(); it.hasMoreElements();) {
				String key = (String) it.nextElement();
				System.out.println("BattleHex:setOrders:" + key.toString() + "," + orders.get(key).toString());
				if (key.equals("bir:")) {
					// Integer.decode also accepts hex ("0x", "#") and octal (leading "0") forms,
					// and throws NumberFormatException on anything else.
					setBir(java.lang.Integer.decode(((String) orders.get(key)).toString()).intValue());
					continue;
				} else {
					setPositionOrder(key, (String) orders.get(key));
				}
			}
		}
		
		/**
		 * Appends without checking the position name against the Position table or looking for
		 * duplicates, unlike setShipsAtPosition.
		 */
		protected void setPositionOrder(String unit, String position) {
			if (positions == null)
				positions = new Hashtable();
			
			ArrayList list = (ArrayList) positions.get(position);
			if (list == null) {
				list = new ArrayList();
				positions.put(position, list);
			}
			list.add(unit);
		}
	}
	
	/**
	 * A named placement with five weights (attack, EW, fighters, ships, drones), each multiplied
	 * into a side's totals for ships placed there. Instances come from a static table keyed by
	 * position name.
	 */
	public static class Position {
		/**
		 * Built lazily by createPositions on the first getPositions or getPosition call, and
		 * shared by every side and hex.
		 */
		private static HashMap positions;
		private String name;
		private float attPercent;
		private float ewPercent;
		private float ftrPercent;;
		private float shipPercent;
		private float dronePercent;
		
		/**
		 * Leaves the name null and every weight at 0.
		 */
		protected Position() {
			
		}
		
		protected Position(String name, float attPercent, float ewPercent, float ftrPercent, float shipPercent, float dronePercent) {
			this.name = name;
			this.attPercent = attPercent;
			this.ewPercent = ewPercent;
			this.ftrPercent = ftrPercent;
			this.shipPercent = shipPercent;
			this.dronePercent = dronePercent;
		}
		
		public String name() {
			return name;
		}
		
		public float attPercent() {
			return attPercent;
		}
		
		public float ewPercent() {
			return ewPercent;
		}
		
		public float ftrPercent() {
			return ftrPercent;
		}
		
		public float shipPercent() {
			return shipPercent;
		}
		
		public float dronePercent() {
			return dronePercent;
		}
		
		/**
		 * All five weights of this position are 0, so ships held here add nothing to any side
		 * total.
		 */
		public static final String RESERVE = "reserve";
		
		/**
		 * Arguments after the name are, in order: attack, EW, fighter, ship and drone weights.
		 * Lookups use the map key, which is the first argument to put.
		 */
		private static void createPositions() {
			positions = new HashMap();
			
			positions.put("battleline0", new Position("battleline0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline1", new Position("battleline1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline2", new Position("battleline2", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline3", new Position("battleline3", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline4", new Position("battleline4", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline5", new Position("battleline5", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline6", new Position("battleline6", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline7", new Position("battleline7", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline8", new Position("battleline8", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline9", new Position("battleline9", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("battleline10", new Position("battleline10", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			
			positions.put("convoy0", new Position("convoy0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("convoy1", new Position("convoy1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("convoy2", new Position("convoy2", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			
			positions.put("base0", new Position("base0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			// These two count half attack and half EW, and nothing for fighters, ships or drones.
			positions.put("base1", new Position("base1", 0.5f, 0.5f, 0.0f, 0.0f, 0.0f));
			positions.put("base2", new Position("base2", 0.5f, 0.5f, 0.0f, 0.0f, 0.0f));
			
			positions.put("pdu0", new Position("pdu0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("pdu1", new Position("pdu1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("pdu2", new Position("pdu2", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("pdu3", new Position("pdu3", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("pdu4", new Position("pdu4", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("pdu5", new Position("pdu5", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			
			positions.put("saf0", new Position("saf0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("ltf0", new Position("ltf0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("frd0", new Position("ftd0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("frd1", new Position("ftd1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("flagship0", new Position("flagship0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("flagship1", new Position("flagship1", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("general0", new Position("general0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			
			positions.put("command0", new Position("command0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("command1", new Position("command1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("groupBonus0", new Position("groupBonus0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("groupBonus1", new Position("groupBonus1", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("formBonus0", new Position("formBonus0", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			
			// Scouting positions add only EW, while the drone-carrier and hospital positions below
			// add only drones.
			positions.put("scout0", new Position("scout0", 0.0f, 1.0f, 0.0f, 0.0f, 0.0f));
			positions.put("carrierDrone0", new Position("carrierDrone0", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("carrierDrone1", new Position("carrierDrone1", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("carrierDrone2", new Position("carrierDrone2", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("carrierDrone3", new Position("carrierDrone3", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("carrierDrone4", new Position("carrierDrone4", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("carrierDrone5", new Position("carrierDrone5", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			positions.put("hospital0", new Position("hospital0", 0.0f, 0.0f, 0.0f, 0.0f, 1.0f));
			
			positions.put("prime0", new Position("prime0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("prime1", new Position("prime1", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("prime2", new Position("prime2", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("prime3", new Position("prime3", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("swac0", new Position("swac0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("swac1", new Position("swac1", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("diplomacy0", new Position("diplomacy0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("apt0", new Position("apt0", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("apt1", new Position("apt1", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			positions.put("apt2", new Position("apt2", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f));
			
			positions.put("Force", new Position("Force", 1.0f, 1.0f, 1.0f, 1.0f, 0.0f));
			positions.put("Support", new Position("Support", 0.0f, 0.0f, 1.0f, 0.0f, 1.0f));
			positions.put("Free Scout", new Position("Free Scout", 0.0f, 1.0f, 0.0f, 0.0f, 0.0f));
			
			positions.put(RESERVE, new Position(RESERVE, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f));
		}
		
		/**
		 * Returns every defined position in HashMap order, which is unspecified and not stable
		 * across runs.
		 */
		public static Position[] getPositions() {
			if (positions == null)
				createPositions();
			return (Position[]) positions.values().toArray(new Position[1]);
		}
		
		/**
		 * Returns null for unknown names; Side uses this null to reject invalid positions.
		 */
		public static Position getPosition(String name) {
			if (positions == null)
				createPositions();
			
			if (positions.containsKey(name))
				return (Position) positions.get(name);
			else
				return null;
		}
	}
}
