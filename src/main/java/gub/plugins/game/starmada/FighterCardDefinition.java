/*
 * Holds one fighter card: name, race, size, speed, attack, defense and a list of traits.
 * loadDefinition builds a card from the first line of a definition file only, in the layout "Name
 * : (Race), size/speed/attack+/defense, trait;trait", and toString writes that same layout back.
 * Missing stats stay 0 and missing traits stay null.
 */
package gub.plugins.game.starmada;

import gub.Util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

public class FighterCardDefinition {
    private String name;
    private String race;
    private int size;
    private int speed;
    private int attack;
    private int defense;
    private String[] traits;

    /**
     * Trace: "Viper : (Terran), 1/8/3+/4, Agile;Fast" gives name "Viper", race "Terran", size 1,
     * speed 8, attack 3, defense 4 and traits {"Agile", "Fast"}. A blank or missing first line
     * throws EOFException, and layout errors throw InvalidParameterException.
     */
    public static FighterCardDefinition loadDefinition(String folder,
            String fileName, boolean isRelative) throws IOException {
        FighterCardDefinition retVal = new FighterCardDefinition();
        BufferedReader fileReader = new BufferedReader(ReaderUtil.getReader(
                Util.getFullPath(folder, fileName, isRelative), isRelative));
        String line1;
        try {
            line1 = fileReader.readLine();
        } finally {
            fileReader.close();
        }
        if (line1 == null)
        {
            throw new EOFException("The definition file is an empty file.");
        }
        line1 = line1.trim();
        if (line1.length() == 0)
        {
            throw new EOFException("The definition file is an empty file.");
        }
        int colonIndex = line1.indexOf(":");
        if (colonIndex < 0) {
            throw new InvalidParameterException(
                    "Missing the colon (i.e ':') from first line");
        }
        // The name is everything before the first colon, so a name cannot itself contain a colon.
        retVal.setName(line1.substring(0, colonIndex).trim());
        line1 = line1.substring(colonIndex + 1).trim();
        // colonIndex now holds the position of the first comma; the race in parentheses must come
        // before it.
        colonIndex = line1.indexOf(",");
        if (colonIndex < 0) {
            throw new InvalidParameterException(
                    "Missing the comma (i.e ',') separating the race from the from first line");
        }
        String raceLine = line1.substring(0, colonIndex).trim();
        // The parentheses are searched only in the text before that comma, so "(Race)" must be in
        // that part.
        int startIndex = raceLine.indexOf("(");
        int endIndex = raceLine.indexOf(")");
        if (startIndex < 0) {
            throw new InvalidParameterException(
                    "Missing the starting parenthese starting the race name");
        } else if (endIndex < 0) {
            throw new InvalidParameterException(
                    "Missing the ending parenthese ending the race name");
        } else if (startIndex > endIndex) {
            throw new InvalidParameterException(
                    "Missing the starting/ending parenthese in wrong order the race name");
        }
        retVal.setRace(raceLine.substring(startIndex + 1, endIndex).trim());
        // The stats follow the comma after the race
        line1 = line1.substring(colonIndex + 1).trim();
        // The stats end at the next comma; without one, traits stay null and the whole remainder
        // is read as stats.
        int firstComma = line1.indexOf(",");
        if (firstComma >= 0) {
            StringTokenizer traitsTokens = new StringTokenizer(line1
                    .substring(firstComma + 1).trim(), ";");
            List retVals = new ArrayList();
            while (traitsTokens.hasMoreTokens()) {
                retVals.add(traitsTokens.nextToken().trim());
            }
            retVal.setTraits((String[]) retVals.toArray(new String[0]));
        }

        StringTokenizer stats = new StringTokenizer((firstComma >= 0 ? line1.substring(0,
                firstComma) : line1).trim(), "/");
        // Stats are read in order, size/speed/attack/defense; a shorter list leaves the later
        // fields at 0, and a non-numeric value throws NumberFormatException.
        if (stats.hasMoreTokens()) {
            retVal.setSize(Integer.valueOf(stats.nextToken().trim()));
        }
        if (stats.hasMoreTokens()) {
            retVal.setSpeed(Integer.valueOf(stats.nextToken().trim()));
        }
        if (stats.hasMoreTokens()) {
            String attackString = stats.nextToken().trim();
            // A trailing "+" is dropped, so "3+" gives 3; toString always writes "+" after the
            // attack, and this lets its output load again.
            if (attackString.endsWith("+"))
            {
                attackString = attackString.substring(0, attackString.length() - 1);
            }
            retVal.setAttack(Integer.valueOf(attackString.trim()));
        }
        if (stats.hasMoreTokens()) {
            retVal.setDefense(Integer.valueOf(stats.nextToken().trim()));
        }

        return retVal;

    }

    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append(getName());
        retVal.append(" : (");
        retVal.append(getRace());
        retVal.append("), ");
        retVal.append(getSize());
        retVal.append("/");
        retVal.append(getSpeed());
        retVal.append("/");
        retVal.append(getAttack());
        retVal.append("+/");
        retVal.append(getDefense());
        // With null traits no trailing comma is written, which matches a source line that had no
        // traits part.
        if (getTraits() != null) {
            retVal.append(",");
            String[] traits = getTraits();
            for (int i = 0; i < traits.length; i++) {
                if (i > 0) {
                    retVal.append(";");
                }
                retVal.append(traits[i]);
            }
        }
        return retVal.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getDefense() {
        return defense;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public String[] getTraits() {
        return traits;
    }

    public void setTraits(String[] traits) {
        this.traits = traits;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    
}
