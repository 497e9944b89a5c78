/*
 * Stores one turn of plotted speeds as a list of speed changes kept in order of starting impulse.
 * The list is built by add, which overwrites everything from the given impulse onward, or parsed
 * from the comma-separated text that toString writes. getSpeed reads the speed in force at any
 * impulse, and everything else reads speeds through it. isLegal walks adjacent impulses against
 * limits chosen by ship type and returns a result code, which resultCodeToString turns into a
 * message. numOfMoves and costOfChanges total per-impulse counts taken from
 * SFBPlugin.getMovementCountThisImpulse.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/** Holds speed plot information.  The plot is kept as an ArrayList of
 *   SpeedImpulse entries in order of their starting impulse; each
 *   speed holds until the next entry starts (or to impulse 32).
 */
public class SpeedPlot
{
    //  List of SpeedImpulse
    ArrayList vec = new ArrayList();

    /**
     * Ship-type codes for isLegal's shiptype argument: X_SHIP and NIMBLE_SHIP shorten the gap
     * required between changes, X_SHIP also raises the acceleration limits, and FREIGHTER and
     * WYN_AUX cap each change at 5 and 10.
     */
    public static final int NORMAL_SHIP = 0; //  Standard ships
    public static final int X_SHIP = 1; //  X-Ships only
    public static final int NIMBLE_SHIP = 2;
    public static final int FREIGHTER = 3;
    public static final int WYN_AUX = 4;    //  Wyn/Aux Boats

    /**
     * Result codes returned by isLegal; resultCodeToString maps each of them to its display text.
     */
    public static final int LEGAL_PLOT = 0;
    public static final int TOO_MANY_CHANGES = 1;
    public static final int TOO_MUCH_DECEL = 2;
    public static final int TOO_MUCH_ACCEL = 3;
    public static final int TOO_EARLY = 4;
    public static final int TOO_LATE = 5;
    public static final int TOO_QUICKLY = 6;
    public static final int EXCEED_MAX_ACCEL = 7;

    public SpeedPlot()
    {
    }

    public SpeedPlot(String sp)
    {
        processString(sp);
    }

    /**
     * Returns the live list rather than a copy, so edits made through it change this plot and must
     * keep the entries ordered by starting impulse.
     */
    public List getSpeedBreaks()
    {
        return vec;
    }

    public void setSpeedPlot(String sp)
    {
        // A fresh list is needed here because processString only appends.
        vec = new ArrayList();
        processString(sp);
    }

    /**
     * Plots speed from impulse onward: every entry starting at or after that impulse is discarded,
     * then the new entry is appended unless the speed already in force matches. For [1:10, 9:15,
     * 17:20], add(12, 9) keeps [1:10] and appends 9:12, while add(10, 9) leaves just [1:10], which
     * clears the later changes. Because only earlier entries survive, the list stays sorted by
     * starting impulse.
     */
    public void add (int speed, int impulse)
    {
        //  Funny enough, if we don't have anything, we start at 1, otherwise we could
        //  wind up scheduling a movement cost at impulse 0, which would look odd...
        if (vec.size() == 0)
        {
            impulse = 1;
        }

        //  we will need a binary search here someday...
        int arrayPos = 0;
        // arrayPos ends at vec.size() when every entry starts earlier, and then nothing is
        // removed.
        while (arrayPos < vec.size())
        {
            SpeedImpulse si = (SpeedImpulse) vec.get(arrayPos);
            if (si.startingImpulse >= impulse)
                break;
            arrayPos ++;
        }
        //  Erase everything from this impulse on...
        while (vec.size() != arrayPos)
            vec.remove(arrayPos);

        //  We will only add this to the list if there is a change..
        if (vec.size () > 0
            && ((SpeedImpulse)vec.get(vec.size ()-1)).speed == speed)
        {
            return;
        }

        vec.add (new SpeedImpulse (speed, impulse));
    }

    //  True once any speed has been plotted.
    public boolean isSpeedSet(int imp)
    {
        // The impulse argument is not read; the answer depends only on whether the list has any
        // entry.
        if (vec.size() == 0)
            return false;
        return true;
    }

    /**
     * Unknown codes yield an empty string.
     */
    public static String resultCodeToString (int code)
    {
        switch (code) {
        case SpeedPlot.LEGAL_PLOT:
            return "Legal Speed Plot";
        case SpeedPlot.TOO_MANY_CHANGES:
            return "Illegal Speed Plot: Too Many Changes";
        case SpeedPlot.TOO_MUCH_DECEL:
            return "Illegal Speed Plot: Too Much Decleration";
        case SpeedPlot.TOO_MUCH_ACCEL:
            return "Illegal Speed Plot: Too Much Acceleration";
        case SpeedPlot.TOO_EARLY:
            return "Illegal Speed Plot: Speed Change before Impulse 4";
        case SpeedPlot.TOO_LATE:
            return "Illegal Speed Plot: Speed Change after Impulse 28";
        case SpeedPlot.TOO_QUICKLY:
            return "Illegal Speed Plot: Change too quickly";
        case SpeedPlot.EXCEED_MAX_ACCEL:
            return "Illegal Speed Plot: Exceeded the maximum acceleration";
        default:
            return "";
        }
    }

    //  Checks to see if this speed plot is legal according to computer game
    //   rules.  Note that isSpeedSet() should probably be checked first.
    public int isLegal (int starting_impulse, int ending_impulse,
                           int shiptype)
    {
        // Defaults are for a normal ship and the switch below overrides them by type. A max_accel
        // of -1 turns the per-change cap off, and the acceleration ceiling is the larger of the
        // old speed times max_accel_percent and the old speed plus max_accel_linear.
        int num_mvmt_changes = 4;       //  Max number of speed changes
        int min_turn_seg = 8;           //  Minimum impulses between changes
        int cur_speed, next_speed;       //  Current and next speeds
        int max_accel = -1, max_accel_linear = 10, max_accel_percent = 2;
        int last_move = -1;
        int num_changes = 0;
        int i;

        // An empty plot is reported legal without further checks.
        if (!isSpeedSet (starting_impulse))
        {
            return (LEGAL_PLOT);
        }
        //  Set up the movement parameters for this ship type
        switch (shiptype)
        {
        case X_SHIP:
            max_accel_percent = 3;
            max_accel_linear = 15;
            min_turn_seg = 6;
            break;
        case NIMBLE_SHIP:
            min_turn_seg = 6;
            break;
        case FREIGHTER:
            max_accel = 5;
            break;
        case WYN_AUX:
            max_accel = 10;
            break;
        case NORMAL_SHIP:
            break;
        }
        // Each pass compares impulse i with i+1, so a change that takes effect at impulse n is
        // judged with i = n-1, and the last pair checked is ending_impulse-1 to ending_impulse.
        // The first failing check returns at once, and the change count is judged only after the
        // loop, so any per-change error takes precedence over TOO_MANY_CHANGES.
        for (i = starting_impulse; i < ending_impulse ; i++)
        {
            //  Get speed this impulse
            cur_speed = getSpeed(i);
            //  Next Speed
            next_speed = getSpeed(i+1);
            //  If the speed is the same, no need to check anything else.
            if (cur_speed == next_speed)
                continue;
            // Rejecting i < 3 means the earliest a new speed can begin is impulse 4, and rejecting
            // i >= 28 means none may begin after impulse 28.
            if (i < 3)
                return (TOO_EARLY);
            if (i >= 28)
                return (TOO_LATE);
            // last_move stays -1 until the first change, so the first change is never too quick.
            // Later ones need at least min_turn_seg impulses: for a normal ship (8), changes at i
            // = 5 and 12 fail, while 5 and 13 pass.
            if (last_move >= 0
                && (i - last_move) < min_turn_seg)
            {
                return (TOO_QUICKLY);
            }
            //  Count one more speed change.
            num_changes++;
            last_move = i;
            // Only FREIGHTER and WYN_AUX set a positive cap. It limits the signed difference, so a
            // flip from 3 to -3 counts as 6.
            if (max_accel > 0
                && Math.abs(next_speed - cur_speed) > max_accel) {
                return (EXCEED_MAX_ACCEL);
            }
            // Speeds are compared by magnitude, so equal magnitudes with opposite signs take the
            // deceleration branch and always pass it.
            if (Math.abs(next_speed) > Math.abs(cur_speed)) {
                //  Check acceleration;  If the greater of the old speed times 2
                //  and the old speed plus ten is exceeded, then return failure.
                //   modified for X-ships...
                //  We use '3' here for an x-ship
                int move = Math.abs(cur_speed) * max_accel_percent;
                // Worked: a normal ship at 8 may reach max(16, 18) = 18, and at 12 max(24, 22) =
                // 24; an X-ship at 8 may reach max(24, 23) = 24.
                if (move < Math.abs(cur_speed)+max_accel_linear)
                {
                    move = Math.abs(cur_speed)+max_accel_linear;
                }
                if (Math.abs(next_speed) > move)
                    return (TOO_MUCH_ACCEL);
            } else				//  deceleration
            {
                // Sets the lowest allowed new magnitude: 0 for speeds up to 4, speed minus 4 for 5
                // to 7, and half rounded down from 8 up. From 6 the floor is 2, from 15 it is 7
                // and from 20 it is 10.
                int move = Math.abs(cur_speed) / 2;
                if (Math.abs(cur_speed) <= 4)
                    move = 0;
                else if (Math.abs(cur_speed) < 8)
                    move = (Math.abs(cur_speed) - 4);
                if (Math.abs(next_speed) < move
                   )
                    return (TOO_MUCH_DECEL);
            }
        }
        if (num_changes > num_mvmt_changes) {
            return (TOO_MANY_CHANGES);
        } else return (LEGAL_PLOT);
    }

    /**
     * Returns the speed of the last entry starting at or before imp, scanning in order. An impulse
     * before the first entry gives 0, and an empty plot gives Integer.MIN_VALUE, which isLegal
     * avoids by checking isSpeedSet first.
     */
    public int getSpeed (int imp)
    {
        int lastspeed = 0;

        if (vec.size() == 0)
            return Integer.MIN_VALUE;

        for (int i = 0; i < vec.size (); i ++)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);

            //  this entry starts after the impulse, so the previous speed applies
            if (si.startingImpulse > imp)
            {
                return (lastspeed);
            }
            lastspeed = si.speed;
        }
        return (lastspeed);
    }

    /**
     * For each entry, sums the counts for its speed at every impulse from its start through the
     * impulse before the next entry's start, or through 32 for the last entry. An empty plot gives
     * 0.
     */
    public int numOfMoves ()
    {
        int move = 0;

        for (int i = 0; i < vec.size (); i ++)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            int endImpulse = SFBPlugin.NUM_OF_IMPULSES;

            if (i + 1 < vec.size ())
            {
                SpeedImpulse si2 = (SpeedImpulse)vec.get (i+1);
                //  we could have two items on the same
                //  impulse, although that would be odd.
                endImpulse = si2.startingImpulse-1;
            }

            //  for the given speed, determine how many moves we said...
            for (int j = si.startingImpulse; j <= endImpulse; j += 1)
            {
                // When the next entry starts on the same impulse, endImpulse is below this start
                // and the entry adds nothing.
                move += SFBPlugin.getMovementCountThisImpulse (si.speed, j, SFBPlugin.NUM_OF_IMPULSES);
            }
        }
        return move;
    }

    //  Returns the total number of moves _starting_at_impulse for
    //   the given speed.
    public int numOfMovesForSpeed(int starting_impulse, int speed)
    {
        // Ignores the plotted entries and totals the counts for one constant speed from
        // starting_impulse through 32. It gives 0 when starting_impulse is above 32.
        int move = 0;
        int endImpulse = SFBPlugin.NUM_OF_IMPULSES;

        for (int i = starting_impulse; i <= endImpulse; i ++)
        {
            move += SFBPlugin.getMovementCountThisImpulse (speed, i, SFBPlugin.NUM_OF_IMPULSES);
        }

        return move;
    }

    //  Given two speed plots (this, which is the "known" and plot, which
    //   is the candidate changing speed at the given impulse), determine the
    //   cost of switching to the candidate from that impulse on: the lesser
    //   of twice the extra moves and the moves at the candidate's highest
    //   speed beyond this plot's, but at least 1.
    public int costOfChanges (SpeedPlot plot, int imp)
        throws InvalidSpeedChangeException
    {
        // From imp through 32, the loop totals this plot's moves (mine), the candidate's moves
        // (hers), and moves at a running maximum of the candidate's speed magnitude (max_moves).
        // The running maximum keeps counting at the highest speed reached even if the candidate
        // later slows.
        int max_speed = 0;
        int max_moves = 0;

        int mine = 0, hers = 0, temp;

        //  First, make sure that this plot IS possible.  That is, that there
        //   is not a change that could sneak in before this impulse.
        if (imp < 3)
        {
            throw new InvalidSpeedChangeException ("No speed changes before impulse 4");
        }
        if (imp >= 28)
        {
            throw new InvalidSpeedChangeException ("No speed changes after impulse 28");
        }

        for (int i = imp; i <= SFBPlugin.NUM_OF_IMPULSES; i ++)
        {
            //  The candidate may not be slower than this plot.
            if (Math.abs(this.getSpeed(i)) > Math.abs(plot.getSpeed(i)))
            {
                throw new InvalidSpeedChangeException ("Un-plotted speed decerlarions are illegal");
            }

            mine += SFBPlugin.getMovementCountThisImpulse (this.getSpeed(i), i, SFBPlugin.NUM_OF_IMPULSES);
            hers += SFBPlugin.getMovementCountThisImpulse (plot.getSpeed (i), i, SFBPlugin.NUM_OF_IMPULSES);

            max_speed = Math.max (max_speed, Math.abs(plot.getSpeed(i)));

            max_moves += SFBPlugin.getMovementCountThisImpulse (max_speed, i, SFBPlugin.NUM_OF_IMPULSES);
        }
        //  differences between the two.
       temp = (hers - mine) * 2;
        // Worked: if hers - mine is 3, temp is 6, and if max_moves - mine is 4 the method returns
        // 4. Each term is raised to 1 when it is not positive, so the result is never below 1.
        mine = max_moves - mine;
        //  Make sure we don't get ourselves to zero cost.
        if (temp <= 0)
            temp = 1;
        if (mine <= 0)
            return 1;
        return mine < temp ? mine : temp;
    }
    
    /**
     * Appends one entry per comma-separated piece without clearing the list. A piece that fails to
     * parse still adds an entry left at speed 0 and impulse 0, and a null string adds nothing.
     */
    protected void processString (String in)
    {
        if (in == null)
            return;

        Vector words = StringSplitter.splitString (in, ",");
        for (int i = 0; i < words.size (); i ++)
        {
            vec.add (new SpeedImpulse ((String)words.elementAt (i)));
        }
    }

    /**
     * Writes each entry as start-end=speed, where end is one before the next entry's start or 32
     * for the last, and a negative speed is shown as its magnitude in parentheses. For example,
     * [1:10, 9:-12] becomes 1-8=10,9-32=(12), which processString reads back; an empty plot gives
     * an empty string.
     */
    public String toString ()
    {
        StringBuffer buf = new StringBuffer ();

        for (int i = 0; i < vec.size (); i ++)
        {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            int endImpulse = SFBPlugin.NUM_OF_IMPULSES;

            if (i + 1  < vec.size ())
            {
                SpeedImpulse si2 = (SpeedImpulse)vec.get (i+1);
                endImpulse = si2.startingImpulse-1;
            }
            //  x-end=speed,y-end=speed,...
            buf.append (si.startingImpulse);
            buf.append ("-");
            buf.append (endImpulse);
            buf.append ("=");
            if (si.speed < 0)
                buf.append ("(");
            buf.append (Math.abs(si.speed));
            if (si.speed < 0)
                buf.append (")");
            if (i+1<vec.size ())
                buf.append (",");
        }
        return buf.toString();
    }


    /**
     * One plotted change: the speed in force from startingImpulse on, negative for the
     * parenthesised form.
     */
    public static class SpeedImpulse
    {
        public int speed;
        public int startingImpulse;

        public SpeedImpulse(int _speed, int _imp)
        {
            speed = _speed;
            startingImpulse = _imp;
        }

        public SpeedImpulse(String plot)
        {
            processString (plot);
        }

        /**
         * Parses start-end=speed. The speed is everything after the first '=', negated when
         * wrapped in parentheses, and the start is everything before the first '-', which must not
         * be at position 0; the end value is never read. Both numbers go into locals and are
         * stored only once both parse, so any failure leaves the fields unchanged.
         */
        public void processString (String in)
        {
            if (in == null)
                return;

            int equal = in.indexOf('=');
            if (equal == -1)
                return;
            int _speed = 0;
            int _start = 0;
            try {
                String sp = in.substring(equal+1);
                int mul = 1;
                if (sp.startsWith("("))
                {
                    // Drops the first and last characters, so (12) becomes 12 with mul set to -1.
                    sp = sp.substring(1, sp.length()-1);
                    mul = -1;
                    
                }
                _speed = Integer.valueOf(sp).intValue ()*mul;
            }catch (Throwable t) {
                return;
            }
            int dash = in.indexOf ('-');
            if (dash <= 0)
                return;
            try {
                _start = Integer.valueOf(in.substring (0, dash)).intValue();
            } catch (Throwable t) {
                return;
            }
            
            speed = _speed;
            startingImpulse = _start;
            
        }
    }
}
