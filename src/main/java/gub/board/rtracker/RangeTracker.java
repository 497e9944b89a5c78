/*
 * Holds the two ends of a tracked range and measures the distance between them on the current
 * board. Each end is a Position that stores either a fixed BoardLocation or a game piece ID, so a
 * piece-based end follows the piece as it moves. getRange resolves both ends through the
 * GameController every time it is called and asks the board map for the range. Both classes are
 * Serializable with fixed serialVersionUID values, so saved trackers keep their stream identity.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;

/**
 * RangeTracker contains the relative positions that defines the range to be tracked.
 */
public class RangeTracker implements Serializable {
    static final long serialVersionUID=6420881756938601827L;
    Position from,to;
    
    public RangeTracker(Position from,Position to) {
        this.from=from;
        this.to=to;
    }

    /**
     * Builds both ends as piece-relative Positions from piece IDs.
     */
    public RangeTracker(String from,String to) {
        setFrom(from);
        setTo(to);
    }

    public void setFrom(Position p) {
        from=p;
    }

    public void setFrom(String id) {
        from=new Position(id);
    }

    public void setTo(Position p) {
        to=p;
    }

    public void setTo(String id ) {
        to=new Position(id);
    }
    
    public Position getFrom() {
        return from;
    }

    public Position getTo() {
        return to;
    }

    /**
     * Reports whether a piece ID is referenced by either end. Ends built from a BoardLocation have
     * a null ID and never match, and a null argument always gives false.
     */
    public boolean isUsed(String id) {
        if(id==null)
            return false;
        if(from!=null && id.equals(from.getId()))
            return true;
        if(to!=null&& id.equals(to.getId()))
            return true;
        return false;
    }
    
    /**
     * Throws when the controller or either end is missing. A piece-relative end whose piece is not
     * found resolves to a null location, which is still passed to the map.
     */
    public int getRange(GameController gc) {
        if(gc==null)
            throw new NullPointerException("GameControoler is null");
        if(from==null || to==null)
            throw new UndefinedRangeException("From and/or To are undefined");
        BoardLocation fromBl=from.getLocation(gc);
        BoardLocation toBl=to.getLocation(gc);
        return gc.getGameBoard().getMap().range(fromBl,toBl);
    }
    
    public String toString() {
        return toString(null);
    }
    
    /**
     * An absent end is left blank; with a null controller each end falls back to its raw form.
     */
    public String toString(GameController gc) {
        StringBuffer sb=new StringBuffer("Tracking Range Between ");
        if(from!=null)
            sb.append(from.toString(gc));
        sb.append(" and ");
        if(to!=null)
            sb.append(to.toString(gc));
        return sb.toString(); 
    }

    /**
     * Defines the Position can be either absolute (BoardLocation) or
     * relative to a GamePiece (id).
     */
    public static class Position implements Serializable {
        static final long serialVersionUID=-3836752217730612546L;
        /**
         * The constructors set exactly one of these: id for a piece-relative end, loc for an
         * absolute one.
         */
        String id;
        BoardLocation loc;
        
        public Position(BoardLocation loc) {
            this.loc=loc;
        }
        
        public Position(String id) {
            this.id=id;
        }
        
        public String getId()  {
            return id;
        }
        
        public BoardLocation getLocation() {
            return loc;
        }
        
        /**
         * A fixed location takes precedence; otherwise the ID is looked up through the controller,
         * which must then be non-null, and null is returned when no piece has that ID.
         */
        public BoardLocation getLocation(GameController gc) {
            if(loc!=null)
                return loc;
            // id
            GamePiece gp=gc.getGamePiece(id);
            if(gp!=null)
                return gp.getBoardLocation();
            return null;
        }

        public String toString() {
            return toString(null);
        }
        
        /**
         * Absolute ends are formatted by the board map when a controller is given, otherwise by
         * BoardLocation.toString. Piece ends show the piece label, or an empty string when the ID
         * no longer matches a piece.
         */
        public String toString(GameController gc) {
            String s=null;
            if(loc!=null) {
                if(gc!=null) {
                    return gc.getGameBoard().getMap().formatBoardLocation(loc);
                } else {
                    return loc.toString();
                }
            }
            if(gc==null)
                return id;// without a controller only the raw id is available
            // id
            GamePiece gp=gc.getGamePiece(id);
            if(gp!=null)
                return gp.getLabel();
            return "";
        }
    }
}
