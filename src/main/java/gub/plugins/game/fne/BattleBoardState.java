/*
 * Reads battle-board states once from a pipe-separated chart into a static list. Each line creates
 * the base class or a named nested subclass. Successor keys are then linked so every state knows
 * which states may follow it. Callers fetch states by position, description or server id, and the
 * first lookup triggers the load. Subclasses override isPossible to filter the successors that
 * getPossibleNextStates returns, and isReadyForSubmit to block a submission. States are ordered by
 * their line position.
 */
package gub.plugins.game.fne;

import gub.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import pd.pfranz.util.ReaderUtil;

/**
 * This class represents the different states of the Battle board.
 */
public class BattleBoardState implements Comparable,Serializable {
    private static final long serialVersionUID =  2799392780221891945L;
    /**
     * Built lazily by createStates and never rebuilt once filled; a state's index equals its
     * position here, which is also its position among the chart's data lines.
     */
    private static transient ArrayList allStates;
    private int index;
    private String description;
    private String serverID;
    private boolean isBIRShown;
    
    /**
     * Stays null for states whose chart line lists no successors.
     */
    private ArrayList nextStates;
    

    /**
     * Gets the first state of the battle board
     * @return BattleBoardState
     */
    public static BattleBoardState firstState(){
        // Reloads when the list is missing or empty; if loading still leaves it empty, get(0)
        // throws.
        if(allStates==null || allStates.size()==0) createStates();
       return (BattleBoardState)allStates.get(0);
    }
    /**
     * Last State
     * @return BattleBoardState
     */
    public static BattleBoardState lastState(){
        if(allStates==null || allStates.size()==0) createStates();
       return (BattleBoardState)allStates.get(allStates.size()-1);
    }
    
    /**
     * States are created only by the chart loader, whose reflective newInstance calls this no-arg
     * constructor or a subclass's default one.
     */
    protected BattleBoardState(){};
    
    public String getDescription() {
        return description;
    }

    protected void setDescription(String string) {
        description = string;
    }

    public String getServerID() {
        return serverID;
    }

    protected void setServerID(String string) {
        serverID = string;
    }

    public boolean isBIRShown() {
        return isBIRShown;
    }

    protected void setIsBIRShown(boolean b) {
        isBIRShown = b;
    }

    public ArrayList getNextStates() {
        return nextStates;
    }
    /**
     * Set the next states based on a String array of Server IDs.
     *
     */
    protected void setNextStates(String[] stateID) {
        // Keeps the given order. Every id must already resolve to a loaded state, or the whole
        // call fails.
        nextStates = new ArrayList();
        for(int i=0;i<stateID.length;i++){
        	// During loading, allStates is already assigned, so this lookup searches the list
        	// being built instead of starting another load.
        	BattleBoardState state = getStateByID(stateID[i]);
            if(state==null) throw new IllegalArgumentException("An invalid string was setup as a serverID when trying to set the next states");
			nextStates.add(state);
        }
    
    }
    /**
     * 	Returns an array of possible next BattleBoardStates given the hex and the Side that are 
     * Passed in.  You might of want thought of this as an array of Next Possible Events.
     * @param hex BattleHex
     * @param sp Side
     * @return ArrayList 
     */
    public ArrayList getPossibleNextStates(BattleHex hex, BattleHex.Side sp) {
        ArrayList possNextStates;
        ArrayList tmp = getNextStates();
        // Returns null when the state has no successors, but an empty list when successors exist
        // and none is possible.
        if(tmp==null) return null;
        possNextStates = new ArrayList();
        for(int i=0;i<tmp.size();i++){
            BattleBoardState state = (BattleBoardState)tmp.get(i);
            if(state.isPossible(hex, sp)){
                possNextStates.add(state);
            }    
        }
        return possNextStates;
    }
    /**
     * Compares the Index of one BattleBoardState to the index of
     * this state
     */
    public int compareTo(Object other){
        // Orders states by ascending index, so a state from an earlier chart line sorts first.
        if(other instanceof BattleBoardState){
            int otherIndex = ((BattleBoardState)other).getIndex(); 
            if(otherIndex==this.getIndex()) return 0;
            if(otherIndex<this.getIndex()) return 1;
            return -1;
        }
        //If its of any other instance but BattleBoardSate just say its equal
        return 0; 
    }
    /**
     * Determines if this State is what is supposed to be happening
     * given
     * @param hex The last hex selected
     * @param sp The current player being moved
     * @return boolean true or false. If its the state of the board
     * 	then yes, if not then no.
     */
    public boolean isPossible(BattleHex hex, BattleHex.Side sp) {
        // The base state accepts any hex and side; subclasses narrow this.
        return true;
    }
    
    /**
     * A View cannot send a BIR message back to the server
     * unless certain criteria is met for a transaction to
     * occur between the client and server.
     * @param biv Component This is a component that can be used to put up error messages.
     * @param hex BattleHex
     * @param side Side
     * @return boolean this needs to be true for the server to accept a move.
     */
    public boolean isReadyForSubmit(Component biv, BattleHex hex, BattleHex.Side side) {
        return true;
    }
    
    public final static BattleBoardState getInitialState(){
        // Unlike firstState, this reloads only when the list is null, not when it is empty.
        if(allStates==null) createStates();
        return (BattleBoardState)allStates.get(0);
    }

    /**
     * Returns the first state in chart order whose description matches, or null.
     */
    public final static BattleBoardState getStateByDesc(String desc){
        if(allStates==null) createStates();
        BattleBoardState state=null;
        for(int i=0;i<allStates.size();i++){
            state=(BattleBoardState)allStates.get(i);
            if(state.getDescription().equals(desc)) return state; 
        }
        return null;
    }
    
    /**
     * Returns the first state with that server id, so when ids repeat, later states cannot be
     * found by id.
     */
    public final static BattleBoardState getStateByID(String serverID){
        if(allStates==null) createStates();
        BattleBoardState state=null;
        for(int i=0;i<allStates.size();i++){
            state=(BattleBoardState)allStates.get(i);
            if(state.getServerID().equals(serverID)) return state; 
        }
        return null;
    }
    public final int getIndex(){
        return this.index;
    }
    private final static synchronized void createStates(){
        // The chart is read as a resource. Blank lines and lines that begin with ';' are dropped
        // before parsing, so indices count data lines only. The ';' test runs on the untrimmed
        // line, so an indented ';' line is treated as data.
        String filename = Util.getFullPath("data/fne","battlestates.chart",true);  
        BufferedReader br=null;
        InputStream is=null;
        try{
            is=ReaderUtil.getResourceStream(filename);
            br = new BufferedReader(new InputStreamReader(is));
            String s;
            ArrayList lines = new ArrayList();
            s=br.readLine();
            while(s!=null){
                if(!s.trim().equals("")){
                    if(!s.startsWith(";")) lines.add(s);
                }
                // to get the next group
                s=br.readLine();
            }
            String[] arr = (String[])lines.toArray(new String[0]);
            createStatesFromLines(arr);
            is.close();
        }catch(Throwable t){
            allStates=null;
            t.printStackTrace();
        }finally{
            try{
                if(br!=null) br.close();
                else if(is!=null) is.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    private final static synchronized void createStatesFromLines(String[] lines){
        String s;
        allStates = new ArrayList(lines.length);
        Hashtable nextStates = new Hashtable(lines.length);
        Hashtable cache = new Hashtable(lines.length);
        for(int i=0;i<lines.length;i++){
            s = lines[i];
            // Fields by position: 0 key, 1 server id, 2 description, 3 nested class name, 4
            // comma-separated successor keys, 5 BIR flag.
            String[] pieces = s.split("\\|");
            // Pads to exactly six fields and ignores any extra ones. For example, "a|1|Start"
            // becomes a, 1, Start and three empty strings; the sixth field must still hold a
            // number for Integer.decode below.
            String[] tmpPieces = new String[]{"","","","","",""};
            for(int k=0;k<pieces.length&&k<tmpPieces.length;k++){
                tmpPieces[k] = pieces[k];
            }
            pieces = tmpPieces;
            //We need at least six pieces
            if(pieces.length<6){
            	System.err.println("String="+s);
            	for(int it=0;it<pieces.length;it++){
            		System.err.println("Piece "+it+"="+pieces[it]);
            	}
            	throw new IllegalArgumentException("Badly formed decoded table:Number of Pieces="+pieces.length);
            }
            String key = pieces[0];
            BattleBoardState bbs=null;
            try{
                Class c = Util.loadClass("gub.plugins.game.fne.BattleBoardState");
                // An empty class field keeps the base class; otherwise the name is looked up as a
                // nested class, so "SelectBIRState" loads BattleBoardState$SelectBIRState.
                if(!pieces[3].equals("")){
                    c = Util.loadClass("gub.plugins.game.fne.BattleBoardState$"+pieces[3]);
                    System.out.println("Successfully loaded State "+pieces[3]);
                }
                bbs = (BattleBoardState)c.newInstance();
            }catch(Exception e){
            	System.err.println(e.toString());
            	throw new IllegalArgumentException("Badly formed decoded table:having trouble loading class, class="+pieces[3]);
            }
            bbs.setServerID(pieces[1]);
            bbs.setDescription(pieces[2]);
            bbs.index = i;
            // Integer.decode also accepts forms such as 0x1, and only a value of exactly 1 turns
            // the BIR display on.
            if((Integer.decode(pieces[5])).intValue()==1){
                bbs.setIsBIRShown(true);
            }else{
                bbs.setIsBIRShown(false);    
            }
            allStates.add(bbs);
            // Both maps are keyed by field 0, so a repeated key replaces the earlier entry here
            // while allStates keeps both states.
            nextStates.put(key,pieces[4]);
            cache.put(key,bbs);
        }
        //We need to hook the next states together, now that we
        //placed all the objects in the cache.
        Enumeration en = cache.keys();
        // Linking waits until every line is cached, so a state may name successors that appear
        // later in the chart.
        while(en.hasMoreElements()){
            String key = (String)en.nextElement();
            BattleBoardState currentState = (BattleBoardState)cache.get(key);
            String strVal = (String)nextStates.get(key);
            // An empty successor field leaves that state's nextStates null.
            if(strVal.equals("")) continue;
			String[] nextStatesArr = strVal.split(",");
			if(nextStatesArr.length>0){
				String[] serverIds = new String[nextStatesArr.length];
				for(int i=0;i<nextStatesArr.length;i++){
					// Every successor key must be a field-0 key of some line; an unknown key
					// yields null and aborts the load with a NullPointerException.
					BattleBoardState bbsTmp = (BattleBoardState)cache.get(nextStatesArr[i]);
					// Keys are turned into server ids because setNextStates resolves by id through
					// getStateByID.
					serverIds[i] = bbsTmp.getServerID();    
				}
				currentState.setNextStates(serverIds);
			}
        }
    }
    /**
     * For testing
     * @param argv
     */
    public static void main(String[] argv){
        // Walks from the initial state, prints every successor, and at each step follows the one
        // with the highest index until a state has no successors.
        BattleBoardState initial = BattleBoardState.getInitialState();
        System.out.println("STATE="+initial.getDescription());
        ArrayList next = initial.getNextStates();
        BattleBoardState bbs;
        while(next.size()>0){
            bbs=null;
            for(int i=0;i<next.size();i++){
                BattleBoardState next1 = (BattleBoardState)next.get(i);
                if(bbs==null) bbs = next1;
                // A negative result means next1 comes from a later chart line than the current
                // pick.
                if(bbs.compareTo(next1)<0) bbs = next1;
                System.out.println(" NEXT STATE="+next1.getDescription());
            }
            next = bbs.getNextStates();
            System.out.println("STATE="+bbs.getDescription());
            if(next==null) break;
        }
    }
    /**
     * State for a penal duel; it is always possible.
     */
    static class PenalDuelState extends BattleBoardState{
        public boolean isPossible(BattleHex hex, BattleHex.Side sp){
            return true;
        }
    }
    
    /*                   
     * Requires a BIR to be selected by the user.
     */
    static class SelectBIRState extends BattleBoardState{
        public boolean isReadyForSubmit(Component biv, BattleHex hex, BattleHex.Side side) {
            // Submission is refused while the side's getBir() returns 0; the error dialog is shown
            // over biv.
            if(side.getBir()==0){
                JOptionPane.showMessageDialog(biv,"Please select a BIR","Select BIR",JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Any further checks come from the base class, which currently always accepts.
            return super.isReadyForSubmit(biv,hex,side);
        }
    }
    
}
