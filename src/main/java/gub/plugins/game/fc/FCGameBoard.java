/*
 * Extends the generic game board with turn and impulse tracking, per-unit speed summaries,
 * counter-hiding toggles, popup-mode switches and GIF snapshots of the board. Nearly all state
 * lives in the inherited attributes object, created by createAttributes and cast to
 * FCGameBoardAttributes everywhere; this class mostly delegates reads and writes to it. A change
 * of turn or impulse, whether made here or received as a shared attribute, ends in
 * updateTurnImpulse. That refreshes the impulse panels and the game panel, then through
 * updateSpeeds each moving piece's speed and the panels' speed lists. Entering the "End Of Turn"
 * phase locally may open an end-of-turn dialog.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.ui.DlgEndOfTurn;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pd.adoppelt.GIFEncoder;

public class FCGameBoard extends GameBoard
{
    
    /**
     * Action keys for the counter-hiding toggles; addKeyStrokeBindings binds them to keys and
     * actionPerformed flips the matching flag.
     */
    public final static String ACTION_HIDE_POINT = "ACTION_HIDE_POINT";

    public final static String ACTION_HIDE_MISC = "ACTION_HIDE_MISC";

    public final static String ACTION_HIDE_SW = "ACTION_HIDE_SW";

    public final static String ACTION_HIDE_SHUTTLE = "ACTION_HIDE_SHUTTLE";
    public final static String ACTION_HIDE_SHIP = "ACTION_HIDE_SHIP";
    public final static String ACTION_HIDE_WEB = "ACTION_HIDE_WEB";

    /**
     * Values for the nimbleOnly argument of getCurrentSpeeds: keep only nimble units, only
     * non-nimble units, or ignore nimbleness.
     */
    public static final int NIMBLE_ONLY      = 1;
    public static final int NON_NIMBLE_ONLY  = 2;
    public static final int IGNORE_NIMBLE_ONLY = 3;

    /**
     * Snapshot path prefix without its ".gif" extension; once set it is kept, so later snapshots
     * reuse it without asking again.
     */
    String snapshotFilename;
    
    public FCGameBoard(GameController controller)
    {
        super(controller);
    }
    
    /**
     * The attributes are keyed by the plugin definition id, and every cast of attribs to
     * FCGameBoardAttributes in this class depends on this subclass being the one created.
     */
    public GameBoardAttributes createAttributes()
    {
        return new FCGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
    }
    
    public void setBoardAttributeObject(GameBoardAttributes attribs)
    {
        // After the superclass stores the new attributes, updateTurnImpulse pushes their turn,
        // impulse and phase into the panels so the display matches the replaced set.
        super.setBoardAttributeObject(attribs);
        
        updateTurnImpulse();        
    }
    
    public GameBoardPopupMenu createPopupMenu()
    {
        GameBoardPopupMenu menu = new FCGameBoardPopupMenu(this);
        return menu;
    }
    
    public JComponent createActionBar(boolean isHorizontal)
    {
        // The panel is vertical when the bar is not horizontal, and it starts with the current
        // turn, impulse and phase.
        FCImpulsePanel panel = new FCImpulsePanel((FCPlugin)getGamePlugin(), this, !isHorizontal);
        panel.setCurrentTurn(getCurrentTurn()+1);
        panel.setCurrentImpulse(getCurrentImpulse());
        panel.setCurrentPhase(getCurrentPhase());
        return panel; 
    }
    
    public Point getImageSize()
    {
        // Integer arithmetic: a base size of 40x21 becomes 60x31, because 21*3/2 truncates to 31.
        Point baseSize = super.getImageSize();
        // Enlarge the base image size by half
        return new Point(baseSize.x * 3 / 2, baseSize.y * 3 / 2);
    }
    
    public Point getImageLocationFromBoardLocation(int boardX, int boardY)
    {
        // The top-left corner moves back by half the growth so the centre stays put: base 40x20
        // and enlarged 60x30 give dx=20 and dy=10, so (100,100) becomes (90,95).
        Point p = super.getImageLocationFromBoardLocation(boardX, boardY);
        // Keep the enlarged image centered on the original location
        Point baseSize = super.getImageSize();
        Point size = getImageSize();
        int dx = size.x - baseSize.x;
        int dy = size.y - baseSize.y;
        return new Point(p.x - (dx / 2), p.y - (dy / 2));
    }
    
    public int getOpponentEafNumber(String opponentName)
    {
        // Per-opponent numbers are looked up by name in the attributes.
        return ((FCGameBoardAttributes)attribs).getOpponentEafNumber(opponentName);
    }

    public int getOpponentSsdNumber(String opponentName)
    {
        return ((FCGameBoardAttributes)attribs).getOpponentSsdNumber(opponentName);
    }

    public int getOpponentExpNumber(String opponentName)
    {
        return ((FCGameBoardAttributes)attribs).getOpponentExpNumber(opponentName);
    }

    public int getOpponentSquadronNumber(String opponentName)
    {
        return ((FCGameBoardAttributes)attribs).getOpponentSquadronNumber(opponentName);
    }    

    public int getCurrentPhase()
    {
        return ((FCGameBoardAttributes)attribs).getCurrentPhase();
    }
    
    public int getCurrentImpulse()
    {
        return ((FCGameBoardAttributes)attribs).getCurrentImpulse();
    }
    
    public int getCurrentTurn()
    {
        return ((FCGameBoardAttributes)attribs).getCurrentTurn();
    }
    
    public FCGameBoardAttributes.TurnImpulse getCurrentTurnImpulse()
    {
        return ((FCGameBoardAttributes)attribs).getCurrentTurnImpulse();
    }

    /** Sets the current turn/impulse in the GameBoard's GameBoardAttributes and fires
     *  a "current_turn_impulse" board attribute event
     */
    public void setCurrentTurnImpulse(FCGameBoardAttributes.TurnImpulse turnImpulse)
    {
        if (turnImpulse == null)
            return;

        // If the new turnImpulse is the same as the current value, don't do anything
        if (turnImpulse.equals(((FCGameBoardAttributes)attribs).getCurrentTurnImpulse()))
            return;

        // The old value is read before the set so the event carries both old and new values; the
        // order is store, fire the event, refresh the panels, then the end-of-turn check.
        FCGameBoardAttributes.TurnImpulse oldTurnImpulse = getCurrentTurnImpulse();
        ((FCGameBoardAttributes)attribs).setCurrentTurnImpulse(turnImpulse);
        fireBoardSetAttributeEvent("current_turn_impulse", oldTurnImpulse, turnImpulse);
        // This refresh also recomputes speeds; the check that follows looks up the new impulse's
        // phase index in FCGameBoardAttributes.phases and prompts only when the name is "End Of
        // Turn".
        updateTurnImpulse();

        //
        // Check for End Of Turn
        //
        if ("End Of Turn".equals(FCGameBoardAttributes.phases[turnImpulse.getPhase()]))
            promptForEndOfTurn();
    }
    
    protected void updateSharedAttribute(String name, Object value)
    {
        super.updateSharedAttribute(name, value);
        
        // Once the superclass has applied a shared "current_turn_impulse", the plugin echoes the
        // impulse and the panels refresh; unlike setCurrentTurnImpulse, no event is fired and no
        // end-of-turn prompt is shown here.
        if ("current_turn_impulse".equals(name))
        {
            //
            // Echo this new impulse
            //
            FCPlugin plugin = (FCPlugin)getGamePlugin();
            plugin.echoImpulse();

            updateTurnImpulse();
        }
    }
    
    public List getCurrentSpeeds()
    {
        // Returns all units' padded current speeds, with no unit or nimble filter.
        return getCurrentSpeeds(false);
    }

    public List getCurrentSpeeds(boolean movesThisImpulseOnly)
    {
        return getCurrentSpeeds(movesThisImpulseOnly, null, IGNORE_NIMBLE_ONLY);
    }

    /**
     * Returns the distinct speed strings in ascending string order. It returns null when there are
     * no pieces or the current phase index is not 2, and an empty list when no piece passes the
     * filters.
     */
    public List getCurrentSpeeds(boolean movesThisImpulseOnly, String units, int nimbleOnly)
    {
        ArrayList speeds = new ArrayList();
        Vector pieces = getGamePieces(true);
        
        // Padding to two digits keeps string order equal to numeric order below 100: 5 becomes
        // "05" and sorts before "24", whereas "5" would sort after it.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setMinimumIntegerDigits(2);
        
        // A null piece vector yields null rather than an empty list, so callers such as the
        // impulse panel can receive null.
        if (pieces == null)
            return null;
        if (!(getCurrentPhase() == FCGameBoardAttributes.MOVEMENT_PHASE))
            return null;
            
        for (int i = 0; i < pieces.size(); i++)
        {
            if (pieces.elementAt(i) instanceof FCMovingGamePiece)
            {    
                FCMovingGamePiece mgp = (FCMovingGamePiece)pieces.elementAt(i);

                //
                // Filter for 'units'
                //
                if (units != null)
                {
                    // A null units value means no filter. "Seeking Weapon" keeps Drone and Plasma
                    // unit types, "Shuttle" keeps Shuttle and Fighter, and any other value must
                    // equal the unit type exactly.
                    boolean skip = true;

                    if ("Seeking Weapon".equals(units))
                    {
                        if ("Drone".equals(mgp.getUnitType())||
                             "Plasma".equals(mgp.getUnitType()))
                            skip = false;
                    }
                    else if ("Shuttle".equals(units))
                    {
                        if ("Shuttle".equals(mgp.getUnitType())||
                             "Fighter".equals(mgp.getUnitType()))
                            skip = false;
                    }
                    else if (units.equals(mgp.getUnitType()))
                        skip = false;

                    if (skip)
                        continue;
                }

                //
                // Filter for 'nimble only'
                //
                if (nimbleOnly == NIMBLE_ONLY && !mgp.isNimble())
                    continue;
                // NIMBLE_ONLY drops non-nimble units and NON_NIMBLE_ONLY drops nimble ones;
                // IGNORE_NIMBLE_ONLY, or any other value, keeps both.
                if (nimbleOnly == NON_NIMBLE_ONLY && mgp.isNimble())
                    continue;
                
                String speed = "";
                
                // In this mode, pieces that do not move in the current impulse are skipped, and
                // the string comes from getImpulseSpeed unpadded; otherwise every piece
                // contributes its padded current speed.
                if (movesThisImpulseOnly)
                {
	                if (!mgp.movesImpulse(getCurrentImpulse()))
	                    continue;
	                
	                speed = mgp.getImpulseSpeed(getCurrentImpulse());
	            }
	            else
	                speed = nf.format(mgp.getCurrentSpeed());
	                
                // indexOf uses string equality, so each speed appears once however many units
                // share it.
                if (speeds.indexOf(speed) < 0)
                    speeds.add(speed);                
	        }
	    }
	    
	    // Insertion sort: each element is placed after every existing element that compares less
	    // than or equal to it. For ["12","04","08"]: the list starts as ["12"]; "04" gets location
	    // 0, giving ["04","12"]; "08" gets location 1, giving ["04","08","12"].
	    if (speeds.size() > 0)
	    {
    	    ArrayList list = new ArrayList();
    	    list.add(speeds.get(0));
    	    //
	        // Sort
	        //
	        for (int i = 1; i < speeds.size(); i++)
	        {            
	            String newElement = (String)speeds.get(i);      
	            int location = 0;
	            
	            for (int j = 0; j < list.size(); j++)
	            { 
	                String listElement = (String)list.get(j); 
	                        
	                if (newElement.compareTo(listElement) >=  0)
	                    location++;                               
	            }
	            
                // A location equal to the list size means the new element is greater than or equal
                // to everything, so it is appended; otherwise it is inserted before the first
                // larger element.
                if (location >= list.size())
                    list.add(newElement);
                else
	                list.add(location, newElement);
            }
            
            speeds = list;
        }
	    
	    return speeds;
	}
	
    public boolean isSuppressMovementEcho()
    {
        // Display options below are plain pass-throughs to the attributes; the popup setters for
        // panels also rebuild the panel.
        return ((FCGameBoardAttributes)attribs).isSuppressMovementEcho();
    }

    public boolean isSuppressWaiting()
    {
        return ((FCGameBoardAttributes)attribs).isSuppressWaiting();
    }

    public boolean isSsdWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isSsdWindowPopup();
    }

    public boolean isEafWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isEafWindowPopup();
    }
    
    public boolean isExpendableWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isExpendableWindowPopup();
    }
    
    public boolean isSquadronWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isSquadronWindowPopup();
    }

    public boolean isImpChartWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isImpChartWindowPopup();
    }
    
    public boolean isWeaponStatusWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isWeaponStatusWindowPopup();
    }

    public void setSuppressWaiting(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setSuppressWaiting(s);
    }

    public void setSuppressMovementEcho(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setSuppressMovementEcho(s);
    }

    public void setImpChartWindowPopup(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setImpChartWindowPopup(s);
    }
    
    public void setWeaponStatusWindowPopup(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setWeaponStatusWindowPopup(s);
        
        //
        // Need to flush out the new panel (inner/outer) per popup mode setting
        //
        FCGamePanel fpanel = (FCGamePanel)getGamePanel();
        // Moves the weapon status panel between its inner and popup form to match the flag just
        // stored; this requires the game panel to be an FCGamePanel.
        fpanel.convertWeaponStatus(s);
    }

    public void setUnitsPanelWindowPopup(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setUnitsPanelWindowPopup(s);
        
        //
        // Need to flush out the new panel (inner/outer) per popup mode setting
        //
        FCGamePanel fpanel = (FCGamePanel)getGamePanel();
        // Same rebuild for the units panel after storing its popup flag.
        fpanel.convertUnitsPanel(s);
    }
    
    public boolean isUnitsPanelWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isUnitsPanelWindowPopup();
    }

    public void setEaPanelWindowPopup(boolean s)
    {
        ((FCGameBoardAttributes)attribs).setEaPanelWindowPopup(s);
        
        //
        // Need to flush out the new panel (inner/outer) per popup mode setting
        //
        FCGamePanel fpanel = (FCGamePanel)getGamePanel();
        // Same rebuild for the action panel, driven by the EA popup flag.
        fpanel.convertActionPanel(s);
    }
    
    public boolean isEaPanelWindowPopup()
    {
        return ((FCGameBoardAttributes)attribs).isEaPanelWindowPopup();
    }

    public void updateSpeeds()
    {
        // Each moving piece's current speed is set to its speed for the current impulse. Then the
        // speed lists are refreshed in the main action bar and, when a piece dialog is open, in
        // that dialog's bar.
        Vector pieces = getGamePieces(true);
        
        if (pieces != null)
        {        
            for (int i = 0; i < pieces.size(); i++)
            {
                if (pieces.elementAt(i) instanceof FCMovingGamePiece)
                {    
                    FCMovingGamePiece mgp = (FCMovingGamePiece)pieces.elementAt(i);
                    mgp.setCurrentSpeed(mgp.getSpeed(getCurrentImpulse()));                        
                }
            }
        }
        
        // The action bar is cast to FCImpulsePanel because createActionBar builds that type.
        updateSpeeds((FCImpulsePanel)getActionBar());
        if (getPieceDlg() != null)
            updateSpeeds((FCImpulsePanel)getPieceDlg().getActionBar());
    }

    protected void updateTurnImpulse()
    {
        // The refresh order is the main bar, then the open piece dialog's bar, then the game
        // panel, then speeds.
        updateTurnImpulse((FCImpulsePanel)getActionBar());
        
        if (getPieceDlg() != null)
            updateTurnImpulse((FCImpulsePanel)getPieceDlg().getActionBar());
        
        ((FCGamePanel)getGamePanel()).updateImpulseTurn();
                
        updateSpeeds();        
    }
    
    protected void updateTurnImpulse(FCImpulsePanel panel)
    {
        // The panel shows the stored turn plus one, so a stored turn 0 is shown as 1; impulse and
        // phase are passed as stored.
        panel.setCurrentTurn(getCurrentTurn()+1);
        panel.setCurrentImpulse(getCurrentImpulse());
        panel.setCurrentPhase(getCurrentPhase());
        
        // The personal log's lock key is reset to the plugin's lock event key on every turn or
        // impulse refresh.
        getGameController().getPersonalLog().setLockKey(getGamePlugin().getLockEventKey());
    }
    
    protected void updateSpeeds(FCImpulsePanel panel)
    {
        panel.setCurrentSpeeds(getCurrentSpeeds(true));
    }
    
    public void takeSnapshot()
    {
        // The first call asks for a file, enforces ".gif" and strips those four characters to get
        // a prefix. Cancelling leaves the prefix unset and saves nothing.
        if (snapshotFilename == null)
        {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Select Directory/File Prefix");
    
            if (fc.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION)
                return;
        
            //
            // Enforce an .gif extension
            //
            File selectedFile = Util.enforceExtension(fc.getSelectedFile(), ".gif");
            String selected = selectedFile.getPath();
            
            // A path of four characters or fewer would leave an empty prefix, so no snapshot is
            // taken.
            if (selected.length() <= 4)
                return;
            
            snapshotFilename = selected.substring(0, selected.length()-4);
        }
        
        //
        // After the directory/file selection, take care of maintaining the file naming conventions
        //
        if (snapshotFilename == null)
            return;
            
        // Turn and impulse are written 1-based: stored turn 2 and impulse 5 give "prefix_3_6.gif".
        int turn = 1 + ((FCGameBoardAttributes)attribs).getCurrentTurnImpulse().turn;
        int imp = 1 + ((FCGameBoardAttributes)attribs).getCurrentTurnImpulse().impulse;
        int seq = 0;
        
        File fileObj = new File(snapshotFilename + "_" + turn + "_" + imp + ".gif");
        
        // Numbered names are probed until one does not exist, so "prefix_3_6.gif" is followed by
        // "prefix_3_6_1.gif", then "_2", and earlier snapshots are never overwritten.
        while (fileObj.exists())
            fileObj = new File(snapshotFilename + "_" + turn + "_" + imp + "_" + (++seq) + ".gif");        
        
        BufferedOutputStream bos = null;
        
        try 
        {
            // Any Throwable from capturing, encoding or opening the file is printed and shown in
            // an error dialog; the stream is closed in finally, and a failure to close it is
            // reported the same way.
            Image img = captureBoard();
            GIFEncoder encoder = new GIFEncoder(img);
            bos = new BufferedOutputStream(new FileOutputStream(fileObj));
            encoder.Write(bos);
          }
        catch (Throwable ex) 
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Problem saving the image (" + ex + ")", "Save Error", JOptionPane.ERROR_MESSAGE);
        }
        finally 
        {
            // now close the OutputStream
            try 
            {
                if (bos != null)
                    bos.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Problem saving the image (" + e + ")", "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }       
    }
        
    
    /** Determines if all movable units have moved this impulse
     * 
     */
    public boolean haveAllUnitsMoved()
    {
        // A piece is outstanding when it moves this impulse, its moved flag is clear, and it
        // either has a movement cost above zero or has no tractor attached. A zero-cost piece with
        // a tractor attached is not waited for, and a null piece vector counts as all moved.
        Vector pieces = getGamePieces(true);
        
        if (pieces == null)
            return true;
            
        for (int i = 0; i < pieces.size(); i++)
        {
            if (pieces.elementAt(i) instanceof FCMovingGamePiece)
            {                
                FCMovingGamePiece gp = (FCMovingGamePiece)pieces.elementAt(i);
                if (gp.movesImpulse(getCurrentImpulse()))
                    if (!gp.getMovedThisTurn())
                        if (gp.getMovementCost() > 0 || !gp.isTractorAttached())
                            return false;
            }
        }
        
        return true;
    }
    
    /** Get a vector of moving units that haven't moved yet
     * 
     */
    public Vector getUnmovedUnits()
    {
        // Uses the same outstanding test as haveAllUnitsMoved and always returns a new Vector,
        // which is empty when there are no pieces or no matches.
        ArrayList list = new ArrayList();
        Vector pieces = getGamePieces(true);
        
        if (pieces == null)
            return new Vector();
            
        for (int i = 0; i < pieces.size(); i++)
        {
            if (pieces.elementAt(i) instanceof FCMovingGamePiece)
            {                
                FCMovingGamePiece gp = (FCMovingGamePiece)pieces.elementAt(i);
                if (gp.movesImpulse(getCurrentImpulse()))
                    if (!gp.getMovedThisTurn())
                        if (gp.getMovementCost() > 0 || !gp.isTractorAttached())
                            list.add(gp);
            }
        }
        
        Vector vect = new Vector();
        vect.addAll(list);
        return vect;
    }

    //
    // Clear the per impulse move flag
    //
    public void clearMovedFlag()
    {
        Vector unmovedUnits = new Vector();
        Vector pieces = getGamePieces(true);
        
        if (pieces == null)
            return;
            
        for (int i = 0; i < pieces.size(); i++)
        {
            if (pieces.elementAt(i) instanceof FCMovingGamePiece)
            {                
                FCMovingGamePiece gp = (FCMovingGamePiece)pieces.elementAt(i);
                
                // The moved flag is cleared for every moving piece, including those that do not
                // move this impulse.
                gp.setMovedThisTurn(false);
                
                if (gp.movesImpulse(getCurrentImpulse()))
                {
                    // Pieces that move this impulse get status "S" when their side-slip mode is
                    // not satisfied and "N" otherwise. Zero-cost pieces with a tractor attached,
                    // and pieces not moving this impulse, get an empty status.
                    if (gp.getMovementCost() > 0 || !gp.isTractorAttached())
                    {
                        // Initialize as N or S ?                     
                        if (!gp.isSideSlipModeSatisfied())    
                            gp.setMovementStatus("S");                        
                        else
                            gp.setMovementStatus("N");                
                    }
                    else
                        // Disable movement on unpowered tractor attached units
                        gp.setMovementStatus("");                        
                }
                else
                    // It can never move
                    gp.setMovementStatus("");                                                    
            }            
         }
    }     
    
    public FCGameBoardAttributes.TurnImpulse getNextImpulse()
    {
        // Computes the following turn and impulse from the attributes without changing them.
        return ((FCGameBoardAttributes)attribs).getNextImpulse();
    }
        
    public void nextImpulse()
    {
        // Follows the same store, fire, refresh and end-of-turn sequence as setCurrentTurnImpulse,
        // but has no null or equality guard, so the event always fires.
        FCGameBoardAttributes.TurnImpulse oldTurnImpulse = getCurrentTurnImpulse();
        ((FCGameBoardAttributes)attribs).nextImpulse();
        fireBoardSetAttributeEvent("current_turn_impulse", oldTurnImpulse, getCurrentTurnImpulse());
        updateTurnImpulse();
        
        //
        // Check for End Of Turn
        //
        if ("End Of Turn".equals(FCGameBoardAttributes.phases[((FCGameBoardAttributes)attribs).getCurrentPhase()]))
            promptForEndOfTurn();
    }
    
    public void previousImpulse()
    {
        // Unlike nextImpulse, there is no end-of-turn check, so stepping back into that phase
        // never prompts.
        FCGameBoardAttributes.TurnImpulse oldTurnImpulse = getCurrentTurnImpulse();
        ((FCGameBoardAttributes)attribs).previousImpulse();
        fireBoardSetAttributeEvent("current_turn_impulse", oldTurnImpulse, getCurrentTurnImpulse());
        updateTurnImpulse();
    }

    public void promptForEndOfTurn()
    {
        GameController gc = getGameController();
        // Only the local player's own pieces are scanned. The dialog opens only when at least one
        // FCShipGamePiece has a multi-turn arming weapon, and then it receives the attribute
        // objects of all those pieces, not only ships.
        Vector v = gc.getMyGamePieces(true);
        boolean found = false;

        System.out.println("prompt For End Of Turn");

        for (int i = 0; i < v.size(); i++)
            if (v.get(i) instanceof FCShipGamePiece) 
                if (((FCShipGamePiece)v.get(i)).hasMultiTurnArmingWeapon())
                {
                    found = true;
                    break;
                }

        if (found)
        {
            List shipAttribsList = new ArrayList();
            for (int i = 0; i < v.size(); i++)
                shipAttribsList.add(((GamePiece)v.get(i)).getAttributeObject()); 

            // The dialog's owner frame is the first frame found from the energy allocation panel.
            Frame frame = Util.getFirstFrame(((FCGamePanel)getGamePanel()).getEnergyAllocationPanel());
            DlgEndOfTurn dlg = new DlgEndOfTurn(frame, shipAttribsList, getGamePlugin());
            dlg.setVisible(true);
        }
    }    
    
    protected void addKeyStrokeBindings()
    {
        super.addKeyStrokeBindings();

        // Each toggle is bound to Ctrl+Shift plus a digit, with the final true meaning it fires on
        // key release: 1 point, 2 seeking weapons, 3 shuttles, 4 ships, 5 web, 0 misc.
        addKeyStrokeBinding(ACTION_HIDE_POINT, KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding(ACTION_HIDE_SW, KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding(ACTION_HIDE_SHUTTLE, KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding(ACTION_HIDE_SHIP, KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding(ACTION_HIDE_WEB, KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding(ACTION_HIDE_MISC, KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    }

    /** Toggles counter visibility for the hide actions; other actions are passed to the superclass
     * 
     *  @param event The source event
     *  @param action The action category to be processed
     */
    public void actionPerformed(ActionEvent event, String action)
    {
        // A null action is ignored. Each hide action flips its flag and repaints so the change
        // shows at once, and any other action goes to the superclass.
        if (action == null)
            return;
            
        if (action.equals(ACTION_HIDE_POINT))
        {
            setHidePointCounters(!isHidePointCounters());
            repaint();
        }
        else if (action.equals(ACTION_HIDE_SW))
        {
            setHideSeekingWeapons(!isHideSeekingWeapons());
            repaint();
        }
        else if (action.equals(ACTION_HIDE_SHUTTLE))
        {
            setHideShuttles(!isHideShuttles());
            repaint();
        }
        else if (action.equals(ACTION_HIDE_SHIP))
        {
            setHideShips(!isHideShips());
            repaint();
        }
        else if (action.equals(ACTION_HIDE_WEB))
        {
            setHideWeb(!isHideWeb());
            repaint();
        }
        else if (action.equals(ACTION_HIDE_MISC))
        {
            setHideMiscCounters(!isHideMiscCounters());
            repaint();
        }
        else
            super.actionPerformed(event, action);
    }

    public boolean isHidePointCounters()
    {
        // Hide flags are stored only in the attributes; repainting is left to the caller, as
        // actionPerformed does.
        return ((FCGameBoardAttributes)attribs).isHidePointCounters();
    }

    public void setHidePointCounters(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHidePointCounters(v);
    }

    public boolean isHideMiscCounters()
    {
        return ((FCGameBoardAttributes)attribs).isHideMiscCounters();
    }

    public void setHideMiscCounters(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideMiscCounters(v);
    }

    public boolean isHideSeekingWeapons()
    {
        return ((FCGameBoardAttributes)attribs).isHideSeekingWeapons();
    }

    public void setHideSeekingWeapons(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideSeekingWeapons(v);
    }

    public boolean isHideShips()
    {
        return ((FCGameBoardAttributes)attribs).isHideShips();
    }

    public void setHideShips(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideShips(v);
    }

    public boolean isHideMines()
    {
        // No action in actionPerformed toggles the mines flag; it changes only through this
        // setter.
        return ((FCGameBoardAttributes)attribs).isHideMines();
    }

    public void setHideMines(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideMines(v);
    }

    public boolean isHideWeb()
    {
        return ((FCGameBoardAttributes)attribs).isHideWeb();
    }

    public void setHideWeb(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideWeb(v);
    }

    public boolean isHideShuttles()
    {
        return ((FCGameBoardAttributes)attribs).isHideShuttles();
    }

    public void setHideShuttles(boolean v)
    {
        ((FCGameBoardAttributes)attribs).setHideShuttles(v);
    }

}
