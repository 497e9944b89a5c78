/*
 * Parses a line-based ship definition into a serializable record and writes the same line format
 * back. The static loader reads a NAME: line and then a header line of empire, class, unit type
 * and optional point value. After that it reads any mix of keyed track lines, a SYSTEMS list,
 * keyed counters and weapon battery lines. Battery lines go to BatteryWeapon, which reads the arcs
 * through processArcModifiers and hands the name, traits, ranges and dice to BatteryWeaponMode;
 * lines starting with >> add further modes to the battery read just before them. toString emits
 * the sections in a fixed order, and saveDefinition writes that text to a file.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

/** Base card for a definition of a ship.
 * Card is loaded from a line based text definition file.
 *
 */
public class ShipCardDefinition implements Serializable {
    static final long serialVersionUID = 8196493632042543L;
    /**
     * Set only when the header's fifth and sixth tokens read STAR and FLEET, in any case; toString
     * appends them again.
     */
    private boolean starFleet;
    /**
     * Holds the number inside the fourth header token's parentheses, or -1 when that token has no
     * opening parenthesis; toString prints the parentheses only for zero or more.
     */
    private int pointValue;
    private String classDesignation;
    private String unitType;
    private String race;
    private String name;
    /**
     * Each track stays null until its keyed line is read and then holds the slash-separated
     * numbers in file order, e.g. HULL: 6/5/4 gives {6,5,4}.
     */
    private int[] hullTrack;
    private int[] thrustTrack;
    private int[] shieldTrack;
    private int[] armorTrack;
    private int[] weaponTrack;
    /**
     * Null when there is no SYSTEMS line; a later SYSTEMS line replaces an earlier one.
     */
    private SpecialTrait[] specialTraits;
    /**
     * Every keyed line with an unrecognised key adds one entry here, in file order; the loader
     * sets this and batteries even when they are empty, so after a load neither is null.
     */
    private SpecialTrait[] trackingTraits;
    private BatteryWeapon[] batteries;


    /**
     * Trims each entry and parses it with Integer.valueOf, so a blank or non-numeric entry throws
     * NumberFormatException. Null input yields null rather than an empty array, and toString
     * treats null as a missing section.
     */
    public static int[] convertToIntArray(final String[] values) {
        if(values==null) return null;
        final int[] ints = new int[values.length];
        for(int index=0; index<values.length; index++) {
            ints[index] = Integer.valueOf(values[index].trim());
        }
        return ints;
    }
    /**
     * Null-preserving list form of convertToIntArray, used for every slash- or dash-separated list
     * of numbers.
     */
    public static int[] convertListToIntArray(final List<String> list) {
        if(list==null) return null;
        return convertToIntArray(list.toArray(new String[list.size()]));
    }

    /**
     * Loads card definition from byte array using BufferedReader.
     * @param fileInBytes - byte array contents of the ship definition.
     * @return the loaded ShipCardDefinition.
     * @throws IOException
     */
    public static ShipCardDefinition loadDefinition(final byte[] fileInBytes) throws IOException {
        // The bytes are decoded with the platform default charset, because the InputStreamReader
        // is built without one.
        return loadDefinition(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileInBytes))));
    }
    /**
     * Loads card definition from a definition file using BufferedReader.
     * @param path - path to file to be read in.
     * @param file - name of the ship definition file.
     * @param isResource - whether the file is read as a resource.
     * @return the loaded ShipCardDefinition.
     * @throws IOException
     */
    public static ShipCardDefinition loadDefinition(final String path, final String file, final boolean isResource) throws IOException {
        final BufferedReader reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(path, file, isResource), isResource));
        try {
            return loadDefinition(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Loads card definition from a definition file using BufferedReader.
     * @param reader - BufferedReader to file to be read in.
     * @return the loaded ShipCardDefinition.
     * @throws IOException
     */
    private static ShipCardDefinition loadDefinition(final BufferedReader reader) throws IOException {
        final ShipCardDefinition definition = new ShipCardDefinition();
        
        String firstLine = reader.readLine();
        
        // A stream with no lines at all is reported as EOFException, while a first line with the
        // wrong prefix is an InvalidParameterException.
        if(firstLine==null) throw new EOFException("The definition file is an empty file.");
        String trimmedFirstLine = firstLine.trim();
        if(!trimmedFirstLine.startsWith("NAME:")) throw new InvalidParameterException("The first line needs to start with NAME:");
        // Everything after the five characters of NAME: is the name, so NAME: Hood gives Hood and
        // a bare NAME: gives an empty name.
        definition.setName(trimmedFirstLine.substring(5).trim());
        
        // The header is split on spaces, e.g. Terran Hood-class Cruiser (45) STAR FLEET gives six
        // tokens: race, class, unit type, point value and the optional STAR FLEET pair.
        final String headerLine = reader.readLine();
        if(headerLine==null) throw new InvalidParameterException("The second line should have 4 parts. <Empire> class type (PV)");
        final List<String> secondLine = StringSplitter.splitString(headerLine.trim()," ");
        if(secondLine.size() < 4) throw new InvalidParameterException("The second line should have 4 parts. <Empire> class type (PV)");
        
        // The size is checked first because tokens 4 and 5 exist only when at least six tokens
        // were found.
        if (secondLine.size() > 5 
        		&& secondLine.get(4).equalsIgnoreCase("STAR")
        		&& secondLine.get(5).equalsIgnoreCase("FLEET")) {
        	definition.setStarFleet(true);
        }
        
        final String secondLineValue = secondLine.get(1);
        // Only the text before -class is kept, so Hood-class gives Hood; toString adds the suffix
        // again.
        int classid = secondLineValue.indexOf("-class");
        if(classid < 0) throw new InvalidParameterException("Missing the -class from first line");
        definition.setClassDesignation(secondLineValue.substring(0,classid).trim());
        definition.setUnitType(secondLine.get(2));
        definition.setRace(secondLine.get(0));
        
        // A fourth token with no opening parenthesis leaves the ship without a point value, which
        // is recorded as -1.
        if(secondLine.get(3).indexOf("(") < 0 ) {
            definition.setPointValue(-1);
        } else {
            final String pvValue = secondLine.get(3); 
            final int tokFirst = pvValue.indexOf("(");
            final int tokLast = pvValue.indexOf(")");
            
            // Only the first ( and the first ) are used, so (45) gives 45. A token with no closing
            // ) also fails here, because indexOf then returns -1.
            if(tokFirst > tokLast) throw new InvalidParameterException("End parenthese. is before the Starting parenthese.");
            definition.setPointValue(Integer.valueOf(pvValue.substring(tokFirst+1, tokLast)));
        }
        
        String line = null;
        // Holds the battery most recently created from a colon-less line; >> lines attach to it,
        // and keyed lines that come between do not reset it.
        BatteryWeapon currentScanBatFor = null;
        final List<BatteryWeapon> batteries = new ArrayList<BatteryWeapon>();
        final List<SpecialTrait> trackedTraits = new ArrayList<SpecialTrait>();
        
        // The remaining lines are told apart by whether they contain a colon: lines without one
        // are batteries or extra modes, and lines with one are keyed data.
        while((line = reader.readLine())!=null) {
            line = line.trim();
            if(line.length()==0) continue;
            int colonIndex = line.indexOf(":");
            if(  colonIndex < 0) {
                // lines starting with ">>" add a further mode to the preceding battery
                if(line.startsWith(">>")) {
                    // A >> line that comes before any battery is dropped.
                    if(currentScanBatFor!= null) currentScanBatFor.addWeaponMode(line.substring(2).trim());
                } else {
                    // Any other colon-less line must parse as a battery; blank lines were already
                    // skipped above.
                    currentScanBatFor = BatteryWeapon.createBatteryWeapon(line);
                    batteries.add(currentScanBatFor);
                }
                continue;
            }
            
            // Key and value are split at the first colon, and keys are compared exactly and
            // case-sensitively, so hull: falls through to the tracked-trait branch.
            final String type = line.substring(0, colonIndex).trim();
            final String sTracks = line.substring(colonIndex+1).trim();
            
            if("SHIELDS".equals(type)) {
                definition.setShieldTrack(convertListToIntArray(StringSplitter.splitString(sTracks,"/")));
                continue;
            } 
            if("HULL".equals(type)){
                definition.setHullTrack(convertListToIntArray(StringSplitter.splitString(sTracks,"/")));
                continue;
            } 
            if("THRUST".equals(type)){
                definition.setThrustTrack(convertListToIntArray(StringSplitter.splitString(sTracks,"/")));
                continue;
            }
            if("WEAPONS".equals(type)){
                definition.setWeaponTrack(convertListToIntArray(StringSplitter.splitString(sTracks,"/")));
                continue;
            } 
            if("ARMOR".equals(type)){
                definition.setArmorTrack(convertListToIntArray(StringSplitter.splitString(sTracks,"/")));
                continue;
            }
            if("SYSTEMS".equals(type)){
                // Entries are split on semicolons and each is parsed by
                // SpecialTrait.createSpecialTrait, e.g. Cloak; Fighters(3) gives Cloak with count
                // 1 and Fighters with count 3.
                final StringTokenizer st = new StringTokenizer(sTracks,";");
                final List<SpecialTrait> traits = new ArrayList<SpecialTrait>();
                while(st.hasMoreTokens()) {
                    traits.add(SpecialTrait.createSpecialTrait(st.nextToken()));
                }
                definition.setSpecialTraits(traits.toArray(new SpecialTrait[0]));
                continue;
            }
            
            // any other "KEY: number" line is a tracked trait
            final SpecialTrait trackedTrait =  new SpecialTrait();
            trackedTrait.setTrait(type);
            // The value must be a plain integer, e.g. CREW: 4 stores CREW with 4; anything else
            // throws NumberFormatException and ends the load.
            trackedTrait.setNumOf(Integer.valueOf(sTracks.trim()));
            
            trackedTraits.add(trackedTrait);
        }
        definition.setBatteries(batteries.toArray(new BatteryWeapon[0]));
        definition.setTrackingTraits(trackedTraits.toArray(new SpecialTrait[trackedTraits.size()]));
        return definition;
    }

    /**
     * Writes the toString text plus one more newline with FileWriter, which uses the platform
     * default charset and replaces an existing file; the finally block closes the writer even when
     * a write fails.
     */
    public void saveDefinition(final String file) throws IOException  {
        final Writer fw = new FileWriter(file);
        try {
            fw.write(this.toString());
            fw.write("\n");
        } finally {
            fw.close();
        }
    }
    
    /**
     * Builds the text in this order: the NAME line, the header, SHIELDS, HULL, THRUST, WEAPONS,
     * ARMOR, batteries, SYSTEMS and tracked traits. It skips any null section and uses the separators
     * that loadDefinition splits on.
     */
    public String toString() {
        final StringBuilder retVal = new StringBuilder();

        retVal.append("NAME:");
        if(getName() != null) {
            retVal.append(" ");
            retVal.append(getName());
        }
        retVal.append("\n");
        
        // A negative point value writes a dash in place of the parenthesised token, so -1 is
        // written back without parentheses, while 45 gives Terran Hood-class Cruiser (45).
        if (getPointValue() < 0) {
            retVal.append(getRace());
            retVal.append(" ");
            retVal.append(getClassDesignation());
            retVal.append("-class ");
            retVal.append(getUnitType());
            retVal.append(" -");
        } else {
            retVal.append(getRace());
            retVal.append(" ");
            retVal.append(getClassDesignation());
            retVal.append("-class ");
            retVal.append(getUnitType());
            retVal.append(" (");
            retVal.append(getPointValue());
            retVal.append(")");
        }
        
        if (isStarFleet()) retVal.append(" STAR FLEET");
        retVal.append("\n");


        if(getShieldTrack()!=null) {
            retVal.append("SHIELDS: ");
            for(int i=0; i< getShieldTrack().length; i++) {
                if(i>0) retVal.append("/");
                retVal.append(getShieldTrack()[i]);
            }
            retVal.append("\n");
        }
        
        if(getHullTrack()!=null) {
            retVal.append("HULL: ");
            for(int i=0; i< getHullTrack().length; i++) {
                if(i>0) retVal.append("/");
                retVal.append(getHullTrack()[i]);
            }
            retVal.append("\n");
        }
        
        if(getThrustTrack() != null) {
            retVal.append("THRUST: ");
            for(int i=0; i< getThrustTrack().length; i++) {
                if(i>0) retVal.append("/");
                retVal.append(getThrustTrack()[i]);
            }
            retVal.append("\n");
        }
        
        if(getWeaponTrack() != null) {
            retVal.append("WEAPONS: ");
            for(int i=0; i< getWeaponTrack().length; i++) {
                if(i>0) retVal.append("/");
                retVal.append(getWeaponTrack()[i]);
            }
            retVal.append("\n");
        }
        
        if(getArmorTrack() != null) {
            retVal.append("ARMOR: ");
            for(int i=0; i< getArmorTrack().length; i++) {
                if(i>0) retVal.append("/");
                retVal.append(getArmorTrack()[i]);
            }
            retVal.append("\n");
        }
        
        if(getBatteries()!=null) {
            for (int i = 0; i < getBatteries().length; i++) {
                // Each battery's toString already ends every mode line with a newline, so nothing
                // is added here.
                retVal.append(getBatteries()[i].toString());
            }
        }

        if(getSpecialTraits()!=null) {
            retVal.append("SYSTEMS: ");
            for(int i=0; i<getSpecialTraits().length; i++) {
                // Joined with semicolons, to match the split that the SYSTEMS branch of the loader
                // uses.
                if(i>0) retVal.append("; ");
                retVal.append(getSpecialTraits()[i].toString());
            }
            retVal.append("\n");
        }
        
        if(getTrackingTraits()!=null) {
            // Each tracked trait is written as KEY: number, so on reload it goes back through the
            // loader's catch-all keyed branch.
            for(final SpecialTrait trackTrait: getTrackingTraits()) {
                retVal.append(trackTrait.getTrait());
                retVal.append(": ");
                retVal.append(trackTrait.getNumOf());
                retVal.append("\n");
            }
        }

        return retVal.toString();
    }
    
    
    /**
     * Describes one weapon battery: firing arcs shared by the whole battery and one or more modes.
     * The first mode comes from the battery line itself and later ones from >> lines; battery
     * repeats the first mode's weapon type.
     */
    public static class BatteryWeapon implements Serializable {
        static final long serialVersionUID = 8166493632042543L;
        private String battery;
        private ArcModifier[] arcsOfWeapon;
        private BatteryWeaponMode[] modes;
        
        /**
         * Parses a line such as Laser (Piercing/Accurate) [F][P2] 3-6-9 2-1-1. The mode parser
         * skips the arc token and takes ranges {3,6,9} and dice {2,1,1}. The arcs come from the
         * first [ to the last ] of the whole line, giving F with no modifier and P with 2.
         */
        public static BatteryWeapon createBatteryWeapon(String line) {
            final BatteryWeapon bat = new BatteryWeapon();
            
            final int startBracket = line.indexOf("//");
            
            final BatteryWeaponMode[] bwms = new BatteryWeaponMode[1];
            
            bwms[0] = BatteryWeaponMode.createBatteryWeaponMode(line, true);
            
            final int startArc = line.indexOf("[");
            // The arcs must form one token with no spaces after the traits, because the mode
            // parser skips exactly one token. A line with no brackets gives -1 for both, and the
            // substring call then throws StringIndexOutOfBoundsException.
            final int endArc = line.lastIndexOf("]");
            
            if(startArc > endArc) throw new InvalidParameterException("End brace. is before the Starting brace for arcs.");
            
            final List<ArcModifier> ams = processArcModifiers(line.substring(startArc, endArc+1));
            
            bat.setArcsOfWeapon(ams.toArray(new ArcModifier[ams.size()]));
            bat.setModes(bwms);
            bat.setBattery(bwms[0].getWeaponType());
            
            return bat;
        }
        
        /**
         * Reads traits again from a line whose optional // part belongs to the second mode. Text
         * before // goes to mode 0, and text after it, minus anything up to a colon, goes to mode
         * 1; e.g. A/B // Dual: C gives {A,B} and {C}. The modes must already hold two entries
         * whenever // is present.
         */
        public void processTraits(String line) {
            final int startBracket = line.indexOf("//");
            
            String normalWeapon = null;
            String dualWeapon = null;
            final BatteryWeaponMode[] bwms = getModes();
            
            if(startBracket >= 0) {
                normalWeapon = line.substring(0, startBracket);
                dualWeapon = line.substring(startBracket+2).trim();
                
                final int colonIndex = dualWeapon.indexOf(":");
                if(colonIndex >= 0) {
                    dualWeapon = dualWeapon.substring(colonIndex+1).trim();
                }
                bwms[1].processTraits(dualWeapon);
            } else {
                normalWeapon = line.trim();
            }
            
            bwms[0].processTraits(normalWeapon);
        }
        
        /**
         * Scans the characters and closes an entry at each ], taking the text between that entry's
         * [ and ]. A trailing run of digits becomes the modifier and the rest becomes the arc, so
         * [F][P2] gives F with 0 and P with 2.
         */
        public static List<ArcModifier> processArcModifiers(String line) {
            final StringBuilder sModifiers = new StringBuilder(line.trim());
            StringBuilder sb = new StringBuilder();
            
            List<ArcModifier> modifiers = new ArrayList<ArcModifier>();
            
            // Characters after the last ] never reach a closing bracket, so they are dropped;
            // spaces between entries are carried into the next chunk and trimmed away.
            for(int i=0; i<sModifiers.length(); i++) {
                char c = sModifiers.charAt(i);
                sb.append(c);
                
                if(c == ']') {
                    String s = sb.toString().trim();
                    final int startBrace = s.indexOf("[");
                    final int endBrace = s.indexOf("]");
                    
                    if(endBrace < 0 || startBrace < 0 || startBrace > endBrace) throw new InvalidParameterException("Weapon Arcs Modifer Entry Brackets are missing or in the wrong order.");
                    s = s.substring(startBrace+1,endBrace).trim();
                    
                    int firstDigit = -1;
                    
                    // find where the trailing numeric modifier starts
                    for (int idx = s.length()-1; idx >= 0; idx--) {
                        // The scan stops at the last non-digit: for P12 it stops at index 0,
                        // giving firstDigit 1, arc P and modifier 12.
                        if("0123456789".indexOf(s.charAt(idx)) < 0) {
                            firstDigit = idx+1;
                            break;
                        }
                    }
                    
                    // firstDigit is still -1 when the entry is empty or all digits, e.g. [] or
                    // [3], and such an entry is rejected.
                    if(firstDigit< 0) throw new InvalidParameterException("Weapon Arcs Entry needs a non-numberic arc.");
                    
                    if(firstDigit == s.length()) {
                        ArcModifier am = new ArcModifier();
                        am.setArc(s);
                        modifiers.add(am);
                        sb = new StringBuilder();
                    } else {
                        final String sModVal = s.substring(0, firstDigit); 
                        // A run of digits too large for an int throws NumberFormatException.
                        int modValue = Integer.valueOf(s.substring(firstDigit));
                        ArcModifier am = new ArcModifier();
                        am.setArc(s.substring(0, firstDigit));
                        am.setModifier(modValue);
                        modifiers.add(am);
                        sb = new StringBuilder();
                    }
                }
            }
            return modifiers;
        }
        
        /**
         * Parses a >> line with process false, so the first token after the traits is the range
         * rather than an arc list, e.g. Torpedo (Slow) 4-8 3-2.
         */
        public void addWeaponMode(String line) {
            final BatteryWeaponMode bwm = BatteryWeaponMode.createBatteryWeaponMode(line, false);
            if(bwm != null) addWeaponMode(bwm);
        }        
        /**
         * Grows the array by one and appends, which keeps mode 0 as the primary mode whose type
         * names the battery.
         */
        public void addWeaponMode(BatteryWeaponMode weaponMode) {
            
            if(modes == null) {
                modes = new BatteryWeaponMode[1];
                modes[0] = weaponMode;
            } else {
                final BatteryWeaponMode[] newMode = new BatteryWeaponMode[modes.length+1];
                System.arraycopy(modes, 0, newMode, 0, modes.length);
                newMode[modes.length] = weaponMode;
                modes = newMode;
            }
        }
        
        /**
         * Rebuilds the bracketed arc text, e.g. F with 0 and P with 2 give [F][P2]. Only positive
         * modifiers are printed, and arcsOfWeapon must already be set.
         */
        public String createArcSummary() {
            List<ArcModifier> modifiers = new ArrayList<ArcModifier>();
            StringBuilder sb = new StringBuilder();
            
            for(final ArcModifier modifier: getArcsOfWeapon()) {
                sb.append("[");
                sb.append(modifier.getArc());
                if(modifier.getModifier() > 0) {
                    sb.append(modifier.getModifier());
                }
                sb.append("]");
            }
            
            return sb.toString().trim();
        }

        /**
         * Writes mode 0 as type (traits) arcs range dice and each later mode as a >> line without
         * arcs, one line per mode, in the shapes createBatteryWeapon and addWeaponMode parse;
         * modes must not be null.
         */
        public String toString() {

            final StringBuilder sb = new StringBuilder();
        
            for(int i=0; i<modes.length; i++) {
                BatteryWeaponMode m = modes[i];
                
                if(i > 0) {
                    sb.append(">> ");
                    sb.append(m.getBatteryLine()); 
                } else {
                    sb.append(m.getWeaponType());
                    sb.append(" (");
                    sb.append(m.getWeaponTraitsLine());
                    sb.append(") ");
                    sb.append(createArcSummary());
                    sb.append(" ");
                    sb.append(m.getRangeAttackLine());
                }
                sb.append("\n");
            }
            

            return sb.toString();
        }
        
        public String getBattery() {
            return battery;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public ArcModifier[] getArcsOfWeapon() {
            return arcsOfWeapon;
        }

        public void setArcsOfWeapon(ArcModifier[] arcsOfWeapon) {
            this.arcsOfWeapon = arcsOfWeapon;
        }

        public BatteryWeaponMode[] getModes() {
            return modes;
        }

        public void setModes(BatteryWeaponMode[] modes) {
            this.modes = modes;
        }

    }
    
    /**
     * An arc label with an integer modifier that defaults to 0, meaning no modifier.
     */
    public static class ArcModifier implements Serializable {
        private String arc;
        private int modifier;

        public String getArc() {
            return arc;
        }

        public void setArc(String arc) {
            this.arc = arc;
        }

        public int getModifier() {
            return modifier;
        }

        public void setModifier(int modifier) {
            this.modifier = modifier;
        }
        
        /**
         * A modifier of 0 prints the bare arc; any other modifier is appended directly, e.g. P and
         * 2 give P2.
         */
        public String toString() {
            
            if(getModifier() == 0) {
                return arc;
            }
            
            return arc+getModifier();
        }
    }
    
    /**
     * One weapon profile within a battery: its name, trait list, range bands and attack dice.
     */
    public static class BatteryWeaponMode implements Serializable {
        static final long serialVersionUID = 8166493632027543L;
        private String weaponType;
        private String[] weaponTraits;
        private int[] range;
        private int[] attackDice;
        
        /**
         * Returns the number after the first dash, e.g. 3-6 gives 6, or the whole value when there
         * is no dash. With more than one dash the parsed text still contains a dash and throws
         * NumberFormatException.
         */
        static int getRange(final String sRanges) {
            final int idxRange = sRanges.indexOf("-");
            
            if(idxRange < 0) {
                return Integer.valueOf(sRanges.trim());
            }
            return Integer.valueOf(sRanges.substring(idxRange+1).trim());
        }
        
        /**
         * Splits at the first ( and the first ): the text before is the weapon name, the text
         * inside is the traits, and the space-separated text after holds the range list and then
         * the dice list. Too few tokens throws IndexOutOfBoundsException, and extra tokens are
         * ignored.
         */
        static BatteryWeaponMode createBatteryWeaponMode(final String sWeaponMode, final boolean process) {    
            final BatteryWeaponMode mode = new BatteryWeaponMode();
            
            final int idxOfOpenTraits = sWeaponMode.indexOf("(");
            final int idxOfCloseTraits = sWeaponMode.indexOf(")");

            if(idxOfOpenTraits < 0) throw new InvalidParameterException("Starting paranthese for traits is missing.");
            if(idxOfCloseTraits < 0) throw new InvalidParameterException("Ending paranthese for traits is missing.");
            if(idxOfOpenTraits > idxOfCloseTraits) throw new InvalidParameterException("End paranthese is before the Starting paranthese for traits.");
            
            String sWeaponName = sWeaponMode.substring(0, idxOfOpenTraits).trim();
            String sRanges = sWeaponMode.substring(idxOfCloseTraits+1).trim();
            String sTraits = sWeaponMode.substring(idxOfOpenTraits+1, idxOfCloseTraits);
            
            List<String> rngNDice = StringSplitter.splitString(sRanges, " ");
            // the first token is skipped when it holds the arcs
            int start = 0;
            if(process)  start = 1; 
            
            mode.setWeaponType(sWeaponName);
            mode.processTraits(sTraits);
            mode.processRange(rngNDice.get(start+0));
            mode.processAttackDice(rngNDice.get(start+1));

            
            return mode;
        }
        
        public String getRangeLine() {
            final StringBuilder sb = new StringBuilder();

            if(range!=null) {
                for(int i=0; i<range.length; i++) {
                    if(i>0) sb.append("-");
                    sb.append(range[i]);
                }
            }
            return sb.toString();
        }

        /**
         * Range and dice are each joined with dashes and separated by one space, e.g. 3-6-9 2-1-1;
         * a null dice array leaves only the range.
         */
        public String getRangeAttackLine() {
            final StringBuilder sb = new StringBuilder(getRangeLine());

            if(attackDice!=null) {
                sb.append(" ");
                for(int i=0; i<attackDice.length; i++) {
                    if(i>0) sb.append("-");
                    sb.append(attackDice[i]);
                }
            }
            return sb.toString();
        }

        /**
         * Same layout as toString; it is used for >> lines, which carry no arcs.
         */
        public String getBatteryLine() {
            final StringBuilder sb = new StringBuilder();

            sb.append(getWeaponType());
            sb.append(" (");
            sb.append(getWeaponTraitsLine());
            sb.append(") ");
            sb.append(getRangeAttackLine());

            return sb.toString();
        }
        
        public String getWeaponTraitsLine() {
            final StringBuilder sb = new StringBuilder();

            if(weaponTraits!=null) {
                for(int i=0; i<weaponTraits.length; i++) {
                    if(i>0) sb.append("/");
                    sb.append(weaponTraits[i]);
                }
            }
            return sb.toString();
        }

        public String toString() {

            final StringBuilder sb = new StringBuilder();
            sb.append(getWeaponType());
            sb.append(" (");
            sb.append(getWeaponTraitsLine());
            sb.append(") ");
            sb.append(getRangeAttackLine());
            return sb.toString();
        }
        
        /**
         * Uses / as the separator if the text contains any slash and commas otherwise, so A, B and
         * A/B both give {A,B}, and getWeaponTraitsLine always joins them again with /. Blank text
         * gives an empty array; null leaves the traits unchanged.
         */
        public void processTraits(String sTraits) {
            if(sTraits==null) return;
            
            String delimiter = ",";
            
            if(sTraits.indexOf("/") >= 0) delimiter = "/"; 
            
            final StringTokenizer traits = new StringTokenizer(sTraits.trim(),delimiter);
            final List<String> traitList = new ArrayList<String>();
            while(traits.hasMoreTokens()) {
                traitList.add(traits.nextToken().trim());
            }
            setWeaponTraits(traitList.toArray(new String[0]));
        }
        
        /**
         * Dash-separated dice such as 2-1-1 become {2,1,1}; a non-numeric part throws
         * NumberFormatException.
         */
        public void processAttackDice(String sAttackDice){
            setAttackDice(convertListToIntArray(StringSplitter.splitString(sAttackDice,"-")));
        }
        public void processRange(String sRanges) {
            setRange(convertListToIntArray(StringSplitter.splitString(sRanges,"-")));
        }

        
        public String getWeaponType() {
            return weaponType;
        }
        public void setWeaponType(String weaponType) {
            this.weaponType = weaponType;
        }
        public String[] getWeaponTraits() {
            return weaponTraits;
        }
        public void setWeaponTraits(String[] weaponTraits) {
            this.weaponTraits = weaponTraits;
        }
        public int[] getRange() {
            return range;
        }
        public void setRange(int[] range) {
            this.range = range;
        }
        public int[] getAttackDice() {
            return attackDice;
        }
        public void setAttackDice(int[] aDice) {
            this.attackDice = aDice;
        }
    }

    public int getPointValue() {
        return pointValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public String getClassDesignation() {
        return classDesignation;
    }

    public void setClassDesignation(String classDesignation) {
        this.classDesignation = classDesignation;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public int[] getHullTrack() {
        return hullTrack;
    }

    public void setHullTrack(int[] hullTrack) {
        this.hullTrack = hullTrack;
    }

    public int[] getThrustTrack() {
        return thrustTrack;
    }

    public void setThrustTrack(int[] thrustTrack) {
        this.thrustTrack = thrustTrack;
    }

    public int[] getShieldTrack() {
        return shieldTrack;
    }

    public void setShieldTrack(int[] shieldTrack) {
        this.shieldTrack = shieldTrack;
    }

    public SpecialTrait[] getSpecialTraits() {
        return specialTraits;
    }

    public void setSpecialTraits(SpecialTrait[] traits) {
        this.specialTraits = traits;
    }

    public BatteryWeapon[] getBatteries() {
        return batteries;
    }

    public void setBatteries(BatteryWeapon[] batteries) {
        this.batteries = batteries;
    }

    public int[] getWeaponTrack() {
        return weaponTrack;
    }

    public void setWeaponTrack(int[] weaponTrack) {
        this.weaponTrack = weaponTrack;
    }

    public boolean isStarFleet() {
        return starFleet;
    }

    public void setStarFleet(boolean starFleet) {
        this.starFleet = starFleet;
    }

    public int[] getArmorTrack() {
        return armorTrack;
    }

    public void setArmorTrack(int[] armorTrack) {
        this.armorTrack = armorTrack;
    }

    public SpecialTrait[] getTrackingTraits() {
        return trackingTraits;
    }

    public void setTrackingTraits(SpecialTrait[] trackingTraits) {
        this.trackingTraits = trackingTraits;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Loads the file named by args[1] under the path args[0] as a plain file rather than a
     * resource and prints the parsed card; any failure, including missing arguments, is printed as
     * a stack trace.
     */
    public static void main(String[] args){
        try {
            ShipCardDefinition aCard = ShipCardDefinition.loadDefinition(args[0], args[1], false);
            System.out.println("Ship Loaded Successfully!!");
            System.out.println(aCard.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
