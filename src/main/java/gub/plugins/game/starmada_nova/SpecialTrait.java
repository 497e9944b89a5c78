/*
 * Holds a named ship trait with a count that defaults to 1 and converts it to and from text of the
 * form Name or Name(count). processTraits and createTraitsString parse and print
 * semicolon-separated lists, built on createSpecialTrait and toString.
 */
package gub.plugins.game.starmada_nova;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SpecialTrait implements Serializable {
    static final long serialVersionUID = 81664936320443L;
    String trait;
    int numOf = 1;

    /**
     * Fighters(3) gives Fighters with 3. Text without an opening parenthesis before a closing one
     * becomes the whole trimmed name with count 1. A non-numeric count prints a stack trace and
     * keeps the name with count 1.
     */
    public static SpecialTrait createSpecialTrait(final String arg){
        SpecialTrait newTrait = new SpecialTrait();

        if(arg == null) throw new InvalidParameterException("String to convert to Special Trait is null");

        final int openBracket = arg.indexOf("(");
        final int closeBracket = arg.indexOf(")");

        if(openBracket < 0 || closeBracket < 0 || openBracket > closeBracket ) {
            newTrait.setTrait(arg.trim());
        } else {
            newTrait.setTrait(arg.substring(0, openBracket).trim());
            try {
                newTrait.setNumOf(Integer.valueOf(arg.substring(openBracket+1, closeBracket).trim()));
            } catch(Exception f) {
                f.printStackTrace();
            }

        }
        return newTrait;
    }

    public static SpecialTrait[] processTraits(String traits) {
        // Null or empty text gives an empty array rather than null; otherwise each
        // semicolon-separated part goes through createSpecialTrait.
        if(traits == null || traits.length()==0) return (new SpecialTrait[0]);

        final StringTokenizer st = new StringTokenizer(traits.trim(),";");
        final List<SpecialTrait> stList = new ArrayList<SpecialTrait>();

        while(st.hasMoreTokens()) {
            stList.add(createSpecialTrait(st.nextToken()));
        }
        return stList.toArray(new SpecialTrait[0]);
    }

    /**
     * Joins with a semicolon and a space, which processTraits splits on again; null gives an empty
     * string.
     */
    public static String createTraitsString(SpecialTrait[] traits) {
        final StringBuilder sb = new StringBuilder();
        if(traits==null) {
            return "";
        }
        for(int i=0; i<traits.length; i++) {
            if(i>0) sb.append("; ");
            sb.append(traits[i].toString());
        }
        return sb.toString();
    }


    public SpecialTrait() {

    }
    public SpecialTrait(String t, int nOf) {
        setTrait(t);
        setNumOf(nOf);
    }

    public void setTrait(String trait) {
        this.trait = trait;
    }
    public String getTrait() {
        return this.trait;
    }
    public void setNumOf(int nof) {
        this.numOf = nof;
    }
    public int getNumOf() {
        return this.numOf;
    }
    /**
     * The count is printed only when it is above 1, so counts of 1 or less print as the bare name.
     */
    public String toString() {
        if(getNumOf() > 1) {
            return getTrait() + "(" + getNumOf() + ")";
        } else {
            return getTrait();
        }
    }



}
