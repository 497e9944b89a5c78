/*
 * Holds one row of the mass-add table: how many pieces, where they go, which stack they join,
 * their breakdown parts and their extra field values.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

public class MassiveAddEntry {
    /**
     * Zero means no units; the model shows it as an empty cell.
     */
    int numOfUnits;
    String location = "";
    String stackName = "";
    GamePlugin.GamePieceDefinition stackDef;
    String[] breakDown;
    String[] fields;

    /**
     * Every part and field starts as an empty string. The counts fix the array sizes, so later
     * indexes must stay below them.
     */
    public MassiveAddEntry(int noOfParts, int noOfFields) { 
        breakDown = new String[noOfParts];
        fields = new String[noOfFields];
        for (int i = 0; i < noOfParts; i++) {
            breakDown[i] = "";
        }
        for (int i = 0; i < noOfFields; i++) {
            fields[i] = "";
        }
    }

    public int getNumOfUnits() {
        return numOfUnits;
    }

    public void setNumOfUnits(int n) {
        numOfUnits = n;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String s) {
        location = s;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String s) {
        stackName = s;
    }

    public GamePlugin.GamePieceDefinition getStackDefinition() {
        return stackDef;
    }

    public void setStackDefinition(GamePlugin.GamePieceDefinition def) {
        stackDef = def;
    }

    /**
     * Joins the parts with '/' in order, so Inf and Rifle give Inf/Rifle. The dialog uses this
     * string both to look up the piece definition and as the label prefix.
     */
    public String getBreakDown() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < breakDown.length; i++) {
            if (i != 0) {
                result.append('/');
            }
            result.append(breakDown[i]);
        }
        return result.toString();
    }

    public String getBreakDownPart(int part) {
        return breakDown[part];
    }

    public void setBreakDownPart(int part, String s) {
        breakDown[part] = s;
    }

    public String getField(int field) {
        return fields[field];
    }

    public void setField(int field, String s) {
        fields[field] = s;
    }
}
