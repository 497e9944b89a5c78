/*
 * Holds one deck crew action as four strings: starting impulse, ending impulse, status and
 * description. It converts to and from a "|"-separated line. The constructor parses its argument
 * through processString, and convertToString writes the fields back in the same order, so its
 * output can be parsed again.
 */
package gub.plugins.game.sfb;

public class DeckCrewAction {
    private String startingImpulse;
    private String endingImpulse;
    private String status;
    private String description;

    public DeckCrewAction(String str) {
        processString(str);
    }

    /**
     * Get the starting impulse of the action.
     */
    public String getStartingImpulse() {
        return startingImpulse;
    }

    /**
     * Set the starting impulse of the action.
     */
    public void setStartingImpulse(String startingImpulse) {
        this.startingImpulse = startingImpulse;
    }

    /**
     * Get the ending impulse of the action.
     */
    public String getEndingImpulse() {
        return endingImpulse;
    }

    /**
     * Set the ending impulse of the action.
     */
    public void setEndingImpulse(String endingImpulse) {
        this.endingImpulse = endingImpulse;
    }

    /**
     * Get the status of the action.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set the status of the action.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Get the description of the action.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of the action.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set the state of this object with the information from the supplied
     * string.
     */
    public void processString(String str) {
        // A null string leaves every field unset.
        if (str == null) {
            return;
        }

        // Empty tokens are kept, so "3||Done|Load" sets the ending impulse to "", the status
        // to "Done" and the description to "Load". Fields past the last token keep their
        // earlier values.
        String[] token = str.split("\\|", -1);

        if (token.length > 0) {
            setStartingImpulse(token[0]);
        }
        if (token.length > 1) {
            setEndingImpulse(token[1]);
        }
        if (token.length > 2) {
            setStatus(token[2]);
        }
        if (token.length > 3) {
            setDescription(token[3]);
        }
    }

    /**
     * Convert itself to a "|" separated string.
     */
    public String convertToString() {
        // A field that was never set is appended as the text "null", for example "3|5|null|null",
        // and processString later reads that back as the string "null".
        StringBuffer buf = new StringBuffer();

        buf.append(getStartingImpulse());
        buf.append("|");
        buf.append(getEndingImpulse());
        buf.append("|");
        buf.append(getStatus());
        buf.append("|");
        buf.append(getDescription());

        return buf.toString();
    }

}
