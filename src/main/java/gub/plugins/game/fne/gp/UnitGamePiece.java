/*
 * Models a ship counter for the FNE plugin as a calculated-facing game piece whose data lives in a
 * UnitGamePieceAttributes object, which nearly every method here casts attribs to and delegates
 * to. Tooltips fold the pieces of a stack into FNEPiecesSummary totals and into per-type
 * UnitTypeSummary groups, which SummarySort orders. Counter images load lazily: loadBaseImage
 * caches baseImage once, then getCurrentImage swaps the '#' in the image pattern for a
 * damage-specific string and looks that file up in the image holder, the library, the plugin
 * images directory, a generated counter and finally a default image. The inner UnitGamePieceMenu
 * adds battle, fleet, status, supply and fighter/PF actions that write back through the piece's
 * setters.
 */
package gub.plugins.game.fne.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.StandardGamePiecePopupMenu;
import gub.gp.filter.Filter;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.dlg.EditAttritionDialog;
import gub.plugins.game.fne.dlg.ManageFleet;
import gub.plugins.game.fne.dlg.NewManageFleet;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;

/**
* Class that extends, overrides, and enhances the default functionality of a facing 
* game piece to include features customized to the operation of ships for FNE.  
* 
* NOTE: This class assumes in several places, that the attributes are of type
* UnitGamePieceAttributes rather than the more generic GamePieceAttributes.
*/
@SuppressWarnings({ "unchecked", "rawtypes" })
public class UnitGamePiece extends CalcFacingGamePiece
{
   /**
   * The actual image of the base counter - not including any damage front
   * along side it.
   */
   protected transient Image baseImage;

   /**
   * Primary constructor.
   * 
   * @param pluginId the plugin that controls this piece
   * @param pieceName the name of the piece
   */
   public UnitGamePiece(String pluginId, String pieceName)
   {
      super(pluginId, pieceName);
   }

   /**
   * Creation from existing attributes.
   *
   * @param attribs the attributes to create the piece from.
   */
   public UnitGamePiece(GamePieceAttributes attribs)
   {
      // Rewrites the short race form 'Fed' to 'Federation' in the race, piece name, counter file
      // and image pattern, so every lookup that combines race and name agrees on one spelling. The
      // race test uses "Fed".equals, so a null race is left alone. Each cast assumes the
      // attributes passed in are UnitGamePieceAttributes and throws ClassCastException otherwise.
      super(attribs);
      
      //First - update "Fed" piece identifiers to "Federation".
      if ("Fed".equals(((UnitGamePieceAttributes) attribs).getRace()))
      {
         ((UnitGamePieceAttributes) attribs).setRace("Federation");
      }

      // The match requires the trailing space, so a name is only rewritten when 'Fed' is a whole
      // leading word: 'Fed CA' becomes 'Federation CA'.
      if ((attribs.getPieceName() != null) && (attribs.getPieceName().startsWith("Fed ")))
      {
         attribs.setPieceName(Util.replaceString(attribs.getPieceName(), "Fed ", "Federation "));
      }

      // Path prefixes are matched with the trailing slash, so only a 'Fed' directory is renamed
      // and a file merely starting with those letters is not.
      if ((getCounterFile() != null) && (getCounterFile().startsWith("Fed/")))
      {
         setCounterFile(Util.replaceString(getCounterFile(), "Fed/", "Federation/"));
      }

      // This calls the overriding getImagePatternName below. That method may first insert a '#'
      // placeholder and store the pattern, so the prefix test sees the already repaired pattern.
      if ((getImagePatternName() != null) && (getImagePatternName().startsWith("Fed/")))
      {
         setImagePatternName(Util.replaceString(getImagePatternName(), "Fed/", "Federation/"));
      }
   }

   /**
   * A simple public constructor.
   */
   public UnitGamePiece()
   {
   }

   /**
   * Creates an instance of the attributes appropriate for this unit piece.
   */
   protected GamePieceAttributes createAttributes()
   {
      // Supplies the attribute type that every cast to UnitGamePieceAttributes in this class
      // relies on. The piece passes itself so the attributes can refer back to it.
      return new UnitGamePieceAttributes(this);
   }

   //********************************************************************************
   //                              SHIP SUMMARY
   //********************************************************************************

   /**
   * A summary of a particular type of ship as needed for the stack info.
   */
   public static class UnitTypeSummary
   {
      /** number of ships in the given stack */
      public int num = 1;

      /** the prototype that represents the ships */
      public UnitGamePiece gp;

      /** true if status should be compared when determining type of ship */
      protected boolean comparingStatus = false;

      /**
      * Primary constructor - Determines type by race and designator only.
      *
      * @param gp the representative ship
      */
      public UnitTypeSummary(UnitGamePiece gp)
      {
         // Status is not compared by default, so ships of one race and designator count as one
         // type whatever their damage.
         this.gp = gp;
         this.comparingStatus = false;
      }

      /**
      * Primary constructor - Can specify if type includes status.
      *
      * @param gp the representative ship
      * @param comparingStatus true if factoring status into the type 
      */
      public UnitTypeSummary(UnitGamePiece gp, boolean comparingStatus)
      {
         // With comparingStatus true, a Normal and a Crippled ship of the same race and designator
         // form two separate summaries.
         this.gp = gp;
         this.comparingStatus = comparingStatus;
      }

      /**
      * Determines if a given ship is of the same type as this summary.
      *
      * @param o the object to compare it with
      * @return true if of the same type, false otherwise.
      */
      public boolean equals(Object o)
      {
         // Two summaries match when race and designator are equal, with two nulls counting as
         // equal. Status is compared too, but only when this summary's own comparingStatus is set;
         // the argument's flag is never read. summarizeStack finds matches with Vector.contains
         // and indexOf, and both of those call this method.
         if (!(o instanceof UnitTypeSummary)) return false;

         UnitTypeSummary summ = (UnitTypeSummary) o;


         // Null-safe equality: a null race matches only another null race, and a non-null race is
         // compared with String.equals.
         if (gp.getRace() != null)
         {
            if (!gp.getRace().equals(summ.gp.getRace()))
            {
               return false;
            }
         } 
         else if (summ.gp.getRace() != null)
         {
            return false;
         }

         if (gp.getDesignator() != null)
         {
            if (!gp.getDesignator().equals(summ.gp.getDesignator()))
            {
               return false;
            }
         } 
         else if (summ.gp.getDesignator() != null)
         {
            return false;
         }

         // Status uses the same null handling as race and designator, but only when this summary's
         // comparingStatus is set.
         if (comparingStatus)
         {
            if (gp.getStatus() != null)
            {
               if (!gp.getStatus().equals(summ.gp.getStatus()))
               {
                  return false;
               }
            } 
            else if (summ.gp.getStatus() != null)
            {
               return false;
            }
         }

         return true;
      }
   }

   //********************************************************************************
   //                             STACK TOOL TIP 
   //********************************************************************************

   /**
   * Sorting utility used to sort summary based on ship/status.
   */
   static class SummarySort implements SortUtil.Compare
   {
      public SummarySort()
      {
      }

      /**
      * Compares two ship summaries based on race, status, command rating, and designator.
      *
      * @param o1 the first summary
      * @param o2 the second summary
      * @return 1 if o1 > o2, 0 if equal, and -1 if o2 > o1 
      */
      public int compare(Object o1, Object o2)
      {
         // Orders by race, then status, then command rating (highest first), then designator. At
         // each step, a null value sorts before any non-null one.
         UnitTypeSummary summ1 = (UnitTypeSummary) o1;
         UnitTypeSummary summ2 = (UnitTypeSummary) o2;

         if (summ1.gp.getRace() == null)
         {
            if (summ2.gp.getRace() != null) return -1;
         } 
         else if (summ2.gp.getRace() == null)
         {
            return 1;
         } 
         else
         {
            if (summ1.gp.getRace().compareTo(summ2.gp.getRace()) != 0)
            {
               return summ1.gp.getRace().compareTo(summ2.gp.getRace());
            }            
         }

         // The status step is reached only when both races are null or both races are equal.
         String status1 = summ1.gp.getStatus();
         String status2 = summ2.gp.getStatus();

         if (status1 == null)
         {
            if (status2 != null) return -1;
         } 
         else if (status2 == null)
         {
            return 1;
         } 
         else
         {
            // Differing statuses place Normal first and Destroyed last. Example: Crippled against
            // Destroyed takes the status2 branch and returns -1, so Crippled comes first. If
            // neither status is Normal or Destroyed, the two are never compared alphabetically;
            // the method falls through to command rating instead.
            if (status1.compareTo(status2) != 0)
            {
               if (status1.equals("Normal")) return -1;
               if (status1.equals("Destroyed")) return 1;

               if (status2.equals("Normal")) return 1;
               if (status2.equals("Destroyed")) return -1;
            }
         }

         // Reached when the statuses are equal, both null, or differ in a way the Normal/Destroyed
         // rules do not decide.
         short cr1 = summ1.gp.getCommandRating();
         short cr2 = summ2.gp.getCommandRating();

         // The order is reversed here compared with the other fields. With cr1 = 8 and cr2 = 6 the
         // method returns -1, so the higher-rated summary sorts ahead.
         if (cr1 < cr2) return 1;
         if (cr2 < cr1) return -1;

         // Two null designators compare equal (0). Otherwise the designators decide the order by
         // String.compareTo.
         if (summ1.gp.getDesignator() == null)
         {
            if (summ2.gp.getDesignator() != null) return -1;
            else return 0;
         } 
         else if (summ2.gp.getDesignator() == null)
         {
            return 1;
         }

         return summ1.gp.getDesignator().compareTo(summ2.gp.getDesignator());
      }
   }

    /**
    * For sorting the stack
    */
    static SortUtil.Compare compare = new SummarySort();

    /**
    * method for obtaining sort compare
    */
    static SortUtil.Compare getSortCompare()
    {
        // One shared SummarySort instance serves every call; the class has no fields, so sharing
        // it carries no state between sorts.
        return compare;
    }

   //********************************************************************************
   //                           MENU ACTION COMMANDS
   //********************************************************************************

   static final String ACTION_MANAGE_FLEET          = "ACTION_MANAGE_FLEET";
   // Each ACTION_ value is set as a menu item's action command and is matched by string equality
   // in UnitGamePieceMenu.actionPerformed, so every value must differ from the others.
   static final String ACTION_NEW_MANAGE_FLEET      = "ACTION_NEW_MANAGE_FLEET";
   static final String ACTION_RESOLVE_BATTLE        = "ACTION_RESOLVE_BATTLE";
   static final String ACTION_RESOLVE_SOLO_BATTLE   = "ACTION_RESOLVE_SOLO_BATTLE";
   static final String ACTION_RESOLVE_CONTROLLED_BATTLE = "ACTION_RESOLVE_CONTROLLED_BATTLE";
   static final String ACTION_CHANGE_STATUS_NORMAL  = "ACTION_CHANGE_STATUS_NORMAL";
   static final String ACTION_CHANGE_STATUS_CRIPPLED  = "ACTION_CHANGE_STATUS_CRIPPLED";
   static final String ACTION_CHANGE_STATUS_DESTROYED  = "ACTION_CHANGE_STATUS_DESTROYED";
   static final String ACTION_CHANGE_SUPPLY         = "ACTION_CHANGE_SUPPLY";
   static final String ACTION_CREATE_FIGHTER_COIN   = "ACTION_CREATE_FIGHTER_COIN";

   // The fighter and PF items never call setActionCommand, so Swing uses each item's text as its
   // command. These strings are therefore both the label shown and the command matched in
   // actionPerformed, and editing one changes the other.
   static final String EDIT_FIGHTERS = "Edit Fighters";
   static final String REMOVE_ALL_FIGHTERS = "Remove All Fighters";
   static final String EDIT_HEAVY_FIGHTERS = "Edit Heavy Fighters";
   static final String REMOVE_ALL_HEAVY_FIGHTERS = "Remove All Heavy Fighters";
   static final String EDIT_RESUPPLY_FIGHTERS = "Edit Resupply Fighters";
   static final String REMOVE_ALL_RESUPPLY_FIGHTERS = "Remove All Resupply Fighters";
   static final String EDIT_RESUPPLY_HEAVY_FIGHTERS = "Edit Resupply Heavy Fighters";
   static final String REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS = "Remove All Resupply Heavy Fighters";
   static final String EDIT_PFS = "Edit PFs";
   static final String REMOVE_ALL_PFS = "Remove all PFs";

   //********************************************************************************
   //                             STACK TOOL TIP 
   //********************************************************************************
   
   /**
   * Creates an array of ship summaries that represents a group of pieces.
   *
   * @return the list of summaries.
   */
   public Vector summarizeStack()
   {
      // Collects the ids of the pieces stacked with this one. The meaning of the false argument is
      // defined by getAllStackPieceIds in the superclass.
      Vector v = getAllStackPieceIds(false);

      Vector sum = new Vector();
      // Groups the stack by race, designator and status and counts duplicates. Example: three
      // Normal CA pieces and one Crippled CA give two summaries, with num 3 and num 1. Matching is
      // a linear Vector search per piece, so the pass grows with the square of the stack size.
      for(int i = 0; i < v.size(); i++)
      {
         UnitGamePiece og =
             (UnitGamePiece) getGameController().getGamePiece( (String) v.elementAt(i));
         
         // Ids the controller cannot resolve to a piece are skipped, so they are missing from the
         // summary.
         if (og != null)
         {
             UnitTypeSummary s = new UnitTypeSummary(og, true);

             // The first piece of each type becomes the summary's representative gp. Later matches
             // only raise num, which starts at 1.
             if (!sum.contains(s)) sum.addElement(s);
             else ( (UnitTypeSummary) sum.elementAt(sum.indexOf(s))).num++;
         }
      }

      return sum;
   }

   /**
   * Returns the identification of the ship to display in the chat line - by 
   * default this is the race and designator.
   */
   public String getChatLineID()
   {
      // String concatenation turns a null race or designator into the text 'null' rather than
      // failing.
      return getRace() + " " + getDesignator();
   }

   /**
   * Generates a tooltip for a single-ship piece.
   *
   * @return the text of the tooltip.
   */
   public String getSinglePieceToolTipText()
   {
      // A NullPointerException anywhere while building, such as a missing attribute, falls back to
      // the bare piece name. Any other throwable is printed and an empty string is returned.
      try
      {
         // Covered pieces get only this fixed text, so their name, totals and note are withheld.
         if (isCovered()) return "Covered Piece";

         StringBuffer rc = new StringBuffer();

         // The leading html tag makes Swing render the br and b tags below as markup in the
         // tooltip.
         rc.append("<html>");

         rc.append(getPieceName());
         rc.append(":");

         // A fresh FNEPiecesSummary holding just this ship produces the same totals text that a
         // whole stack gets.
         FNEPiecesSummary sum = new FNEPiecesSummary();
         sum.addShip(this);
         rc.append(sum.getSummaryText());

         // The note section is added only for a non-null, non-empty note.
         if ((getNote() != null) && (getNote().length() > 0))
         {
            rc.append("<br><b>Note :</b> ");
            rc.append(getNote());
         }

         rc.append("</html>");
         return rc.toString();
      }
      catch (NullPointerException npe) { return getPieceName();}
      catch(Throwable t) { t.printStackTrace(); }
      return "";
   }

   /**
   * Generates the single line that represents a stack of pieces in the 
   * multi-piece tooltip of a counter.
   * 
   * @return the line to show that stack.
   */
   public String getStackPieceToolTipTextLine()
   {
      // Builds one line of the form label:totals, a break, then a bracketed list of types per
      // race. For one race this looks like '[Federation:2xCA,1xFF]'. There is no html wrapper
      // here, so the tags only render if the text that embeds this line starts with html.
      Vector v = getAllStackPieceIds(false);
      FNEPiecesSummary sum = new FNEPiecesSummary();

      // Every stack piece is fed to the totals, duplicates included. summarizeStack below instead
      // collapses duplicates into one entry per type.
      for (int i = 0; i < v.size(); i++)
      {
         sum.addShip((UnitGamePiece) getGameController().getGamePiece( 
                                                (String) v.elementAt(i)));
      }

      Vector vsum = summarizeStack();
      // The per-race brackets below rely on this sort putting each race's summaries next to each
      // other; on an unsorted list the same race could open two brackets.
      SortUtil.bubbleSort(vsum, getSortCompare());

      StringBuffer rc = new StringBuffer();

      rc.append(getLabel());
      rc.append(":");
      rc.append(sum.getSummaryText());
      rc.append("<BR>");

      // left counts the entries on the current output row. Once five are written, the next entry
      // starts a new row indented by two non-breaking spaces, so a race's sixth type wraps.
      int left = 0;
      // lastRace starts empty, so the first summary always opens a bracket and no closing '] ' is
      // written before it.
      String lastRace = "";
		
      for (int i = 0; i < vsum.size(); i++)
      {
         UnitTypeSummary s = (UnitTypeSummary) vsum.elementAt(i);

         // A race change closes the previous bracket and resets the row counter, so wrapping
         // restarts for each race.
         if (!lastRace.equals(s.gp.getRace()))
         {
            if (lastRace.length() != 0) rc.append("] ");

            rc.append("[");
            rc.append(s.gp.getRace());
            rc.append(":");
            lastRace = s.gp.getRace();

            left = 0;
         }			
         else if (left >= 5) 
         {
            rc.append("<br>&nbsp;&nbsp;");
            left = 0;
         }

         left++;

         rc.append(s.num);
         rc.append("x");

        // Any status other than Normal is shown in red, and Destroyed is also struck through. A
        // Crippled entry is red only, and a Destroyed one is red and struck. The tags close in the
        // reverse order they opened.
        if (!s.gp.getStatus().equals("Normal"))
		 {
				rc.append("<FONT COLOR=\"RED\">");
		 }

        if (s.gp.getStatus().equals("Destroyed")) 
        {
            rc.append("<STRIKE>");
        }

        rc.append(s.gp.getDesignator());

        if (s.gp.getStatus().equals("Destroyed"))
        {
            rc.append("</STRIKE>");
        }

		if (!s.gp.getStatus().equals("Normal"))
		{
			rc.append("</FONT>");
		}

		// The comma follows every entry except the last in the whole list, and the race test runs
		// before it.
		if ((i + 1) < vsum.size()) rc.append(",");
	}
			
	rc.append("]");

	// Every build of this tooltip also writes the finished line to standard output.
	System.out.println("TOOLTIP BUFFER = |" + rc.toString() + "|");

    return rc.toString();
   }

   /**
   * Generates the text line of a multi-piece array for a single-line piece.
   *
   * @return the line of text.
   */
   public String getMultiPieceToolTipTextLine()
   {
      // Same text as the single-piece tooltip minus the html wrapper and note, for use as one row
      // of a larger tooltip. It uses the same null and throwable fallbacks.
      try
      {
		  if (isCovered()) return "Covered Piece";

         StringBuffer rc = new StringBuffer();
		 rc.append(getPieceName());
		 rc.append(":");

         FNEPiecesSummary sum = new FNEPiecesSummary();
         sum.addShip(this);
         rc.append(sum.getSummaryText());
         return rc.toString();
      }
      catch (NullPointerException npe) { return getPieceName();}
      catch(Throwable t) { t.printStackTrace(); }
      return "";
   }

   /**
   * Sets the name of the file that represents the image of the ship's counter. 
   * If this is not set, it will be derived from the counter name pattern
   * by replacing "#" with "front".
   *
   * @param name the file name of the counter.
   */
   public void setCounterFile(String name)
   {
      // Stored under the 'counter_file' attribute key. Leaving it null makes loadBaseImage derive
      // a name from the pattern and store it here.
      attribs.setAttribute("counter_file", name);
   }

   /**
   * returns the "black and white only portion" of the ship data - the actual
   * image of the counter except any front damange markers on it.
   *
   * @return the file name of the counter.
   */
   public String getCounterFile()
   {
      // Returns null until the name is set explicitly or derived by loadBaseImage; the constructor
      // and loadBaseImage both test for that null.
      return (String) attribs.getAttribute("counter_file");
   }

   /**
   * Overriden to automatically fix up image pattern name.
   *
   * @return the fixed up image path.
   */
   public String getImagePatternName()
   {
      // Makes sure the pattern has a '#' placeholder, which getCurrentImage later fills with a
      // damage-specific string. There are three tries in order: replace the first 'front' with
      // '#', else put '#' before '.gif', else append '#'. Example: 'Federation/CAfront.gif'
      // becomes 'Federation/CA#.gif', and 'X/CA.gif' becomes 'X/CA#.gif'. A null pattern from the
      // superclass reaches indexOf and throws.
      String s = super.getImagePatternName();

      // Unit types 1 and 2 get the stored pattern back unchanged, with no placeholder added.
      if ((getUnitType() == 1) || (getUnitType() == 2))
      {
        return s;
      } 

      if (s.indexOf("#") < 0)
      {
         // Each repair is saved with setImagePatternName, so later calls find the '#' already
         // present and skip all three steps.
         s = s.replaceFirst("front", "#");
         setImagePatternName(s);
      }

      if (s.indexOf("#") < 0)
      {
         // replaceFirst takes a regular expression, so the dot in '.gif' matches any character,
         // not only a literal dot.
         s = s.replaceFirst(".gif", "#.gif");
         setImagePatternName(s);
      }

      if (s.indexOf("#") < 0)
      {
         s += "#";
         setImagePatternName(s);
      }

      return s;
   }

   /**
   * Creates the summary of the ship for the pieces tooltip.
   *
   * @param sum the summary to generate the tool tip from.
   * @return the string of the summary for the tooltip.
   */
   protected String getSummaryToolTipText(FNEPiecesSummary sum)
   {
      // Builds ship equivalents, a colon, the attack value and a parenthesised fighter group.
      // Heavy fighter counts are written as a number followed by the type letter with no
      // separator: two of type 'H' give '2H'. Types with a zero count are left out, and the
      // fighter figure follows directly before the closing parenthesis.
      StringBuffer buf = new StringBuffer();
      buf.append(sum.getShipEquivalents() + ":" + sum.getAttack() + "(");
	   Iterator it = sum.getHeavyFighterTypes();

      while (it.hasNext())
      {
         // The iterator yields Character objects, one per heavy fighter type letter, and each
         // letter is used to look up its count.
         char c = ( (Character) it.next()).charValue();
         int num = sum.getHeavyFighters(c);
         if (num > 0) buf.append("" + num + c);
      }

      buf.append(sum.getFighters() + ")");
      return buf.toString(); 
   }

   /*
   * Loads the counter if it is not loaded.
   */
   protected void loadBaseImage()
   {
      //No need to load if already loaded!
      if (baseImage != null) return;

      // The load runs once per piece. After baseImage is set, the early return skips everything.
      // baseImage is transient, so it is not serialized and a deserialized piece loads it again.
      // The prefix tags every log line with race/designator so output from many pieces can be told
      // apart.
      String prefix = "STB:IMAGE:loadBaseImage:Counter " + getRace() + "/" + getDesignator() + ":";

      //Given the counter img pattern, get the filename 
      String imageFilename = getCounterFile();
      if (imageFilename != null)
      {
         System.out.println(prefix + "CounterFile=" + imageFilename);
      }

      //If filename is null - attempt automatic derivation
      if (imageFilename == null)
      {
         //First attempt to retrieve the name of the counter from the pattern
         String pattern = getImagePatternName();

         // The derivation relies on the pattern containing '#'. getImagePatternName guarantees
         // this except for unit types 1 and 2, where a pattern without '#' passes through
         // unchanged and is used as the file name.
         System.out.println(prefix + "ImagePatternName=" + pattern);

         //Derive type of counter from pattern (replace # with front)
         imageFilename = getBaseFileNameFromPattern(pattern);

         //Set the counterFile attribute (so this does NOT happen next time)
         setCounterFile(imageFilename);
      }

      //If the plugin is null, it cannot be used to access the library directory so default
      //image must be loaded
      if (getGamePlugin() == null)
      {
         // With no plugin there is no plugin id or directory to search, so the default counter
         // becomes the base image. The printed stack trace shows which caller got here.
         System.out.println("plugin is null");
         new Throwable().printStackTrace();
         baseImage = FNEGamePlugin.getDefaultCounterImage();
         setImagePatternName(imageFilename + "#");
         return;
      }

      //Confirm still not loaded
      if (baseImage != null) return;

      System.out.println(prefix + "Going to execute loadGPImage");

      // load image
      System.out.println(prefix + "imageFilename=" + imageFilename);
      // loadGPImage falls back to FNEGamePlugin.getDefaultCounterImage() as its last step. So
      // baseImage takes whatever that chain yields, and later calls return early.
      baseImage = loadGPImage(imageFilename);

      System.out.println(prefix + "Finished executing loadGPImage");
   }

   /**
   * Derives the default base filename from the image pattern name.
   *
   * @param pattern the pattern (includes #) to replace.
   *
   * @return the file name.
   */
   protected String getBaseFileNameFromPattern(String pattern)
   {
      // Example: 'Federation/CA#.gif' gives 'Federation/CAfront.gif'. Only the first '#' is
      // replaced, a pattern without '#' comes back unchanged, and a null pattern throws
      // NullPointerException.
      return pattern.replaceFirst("#", "front");
   }

   /**
   * Attempts to load the actual GP image associated with a filename.  First 
   * tries the image holder, then the blank "~" counter in the library, then
   * the library, then the plugin's image resource directory.  If that also
   * fails, a counter is created from the ship info entry; failing that the
   * default FNE stand-in will be returned.
   *
   * @param imageFilename the filename of the gif.
   * @return the image.
   */
   protected Image loadGPImage(String imageFilename)
   {
      // The lookup order decides which file wins when several exist for one name, so reordering
      // these steps changes which counter appears.
      String prefix = "STB:IMAGE:loadGPImage:Counter " + getRace() + "/" + getDesignator() + ":";
      Image img = null;

      // An image already cached in the holder under this exact name skips all file access.
      img = getImageHolder().getImage(imageFilename);

      // try getting a blank counter
      if ((img == null) && (Util.existsInLibrary(getGamePlugin().getPluginId(), "~" + imageFilename)))
      {
         // A library file named with a leading '~' takes priority over the plain file of the same
         // name. A failure here is printed and leaves img null, so the normal lookup below still
         // runs.
         try
         {
            img = Util.loadLibraryImage(getGamePlugin().getPluginId(), "~" + imageFilename).getImage();
         } 
         catch (Throwable t) { t.printStackTrace(); }
      }

      //Try loading existing file.
      if (img == null)
      {
         //Default to library
         if (Util.existsInLibrary(getGamePlugin().getPluginId(), imageFilename))
         {
            // The library copy wins; the plugin images directory is checked only when the library
            // lacks the file.
            try
            {
               img = Util.loadLibraryImage(getGamePlugin().getPluginId(), imageFilename).getImage();
            } 
            catch (Throwable t) { t.printStackTrace(); }
         } 
         else
         {
            try
            {
               //Get the full path of the image resource (must be in FNE 
               // plugin res dir)
               String resPath = getGamePlugin().getPluginDir() 
               + "/images";
               // Joins the plugin's images directory with the file name. A missing file surfaces
               // as FileNotFoundException and is logged as a short message, while other errors
               // print a full stack trace.
               resPath = Util.getFullPath(resPath, imageFilename, true);

               System.out.println(prefix + "resPath=" + resPath);

               // Whichever branch ran, img stays null on failure, so the generated counter below
               // is tried next.
               img = Util.loadImage(resPath, true).getImage();
            } 
            // file does not exist
            catch (FileNotFoundException fnfe) { System.out.println(prefix + "no file or res found"); }

            catch (Throwable t) { t.printStackTrace(); }
         }

         //Image is neither in the library nor the image resource
         //directory so next step is to manually create the counter if
         //possible.
         if (img == null) img = createGPImage(imageFilename);

         //If still image is null, use default base counter
         if (img == null)
         {
            // Generating a counter is tried before the default. The default image is used only
            // when createGPImage also returns null, for example when there is no ship info entry.
            img = FNEGamePlugin.getDefaultCounterImage();
         }
      }

      // Nothing is added to the image holder here. getCurrentImage caches facing images itself,
      // and the base image is kept in baseImage.
      return img;
   }

   /**
   * Called when the image does not exist, this method creates a new gif on
   * the fly based on information in the sit entry.
   */
   protected Image createGPImage(String filename)
   {
      try
      {
         // Draws a counter from the ship info entry held by the attributes, writes it into the
         // plugin library directory under the given relative name, then reads it back from disk.
         System.out.println("Attempting to manually create a counter for " + getRace() + "/" + getDesignator());

         UnitGamePieceAttributes ugpa = (UnitGamePieceAttributes) getAttributeObject();

         // Without an entry there is nothing to draw from, so null is returned and loadGPImage
         // falls back to the default counter.
         ShipInfoTable.Entry sie = ugpa.getShipInfoEntry();

         if (sie == null)
         {
            System.err.println("There is no SIT Entry to create a piece for " + 
                             getRace() + "/" + getDesignator());
            return null;
         }

         // The relative name is resolved against the plugin's library directory, so the generated
         // file is written there rather than under the images directory searched above.
         filename = Util.getFullPath(GUB.getLibraryDir(getGamePlugin().getPluginId()), 
				                               filename, false);

         new File(filename);

         // Exactly one of the three counter kinds is drawn, chosen by the attributes' status. The
         // 45 and the normal or crippled factor are passed straight to the ShipInfoTable.Entry
         // drawing methods.
         if (ugpa.getStatus().equals("Normal"))
         {
            sie.createShipCounter(filename, 45, sie.getNormalFactor());
         }

         if (ugpa.getStatus().equals("Crippled"))
         {
            sie.createCrippledCounter(filename, 45, sie.getCrippledFactor());
         }

         if (ugpa.getStatus().equals("Destroyed"))
         {
            sie.createDestroyedCounter(filename, 45);
         }

         // The file just written is loaded from disk, so the returned image is whatever
         // createShipCounter, createCrippledCounter or createDestroyedCounter put there.
         return Util.loadImage(filename, true).getImage();
      }
      catch (Throwable t)
      {
         // Any throwable from the steps above, including the ClassCastException from the
         // attributes cast, is printed and becomes null so the caller can fall back.
         System.err.println("An error occurred tryping to create the counter for " + 
                             getRace() + "/" + getDesignator());
         t.printStackTrace();
         return null;
      } 
   }

   /**
   * Returns the current image of the ship's counter, factoring in the type of
   * gp and damage facing markers.
   *
   * @return the image.
   */
   protected Image getCurrentImage()
   {
      // Combines the cached base image with a facing-specific image. Its file name is the pattern
      // with '#' replaced by the attributes' pattern replacement string. Every call ensures the
      // base image first, so image loading happens on first draw rather than at construction.
      String prefix = "STB:IMAGE:getCurrentImage:Counter " + getRace() + "/" + getDesignator() + ":";
      Image img = null;

      //First - load the base image if it is not loaded already
      loadBaseImage();

      //If the base image is not loaded, the superclass image is used.
      if (baseImage != null)
      {
         //Unit type 1 has no facing counters - return the base image
         if (getUnitType() == 1) 
         {
            return baseImage;
         }

         //Get the pattern name
         System.out.println(prefix + "Pattern Before Replacement=" + getImagePatternName());
         // Example: pattern 'Federation/CA#.gif' with replacement R gives 'Federation/CAR.gif'.
         // The replacement argument is a regex replacement, so a '$' or '\' in the returned string
         // would be treated specially.
         String imageFilename = getImagePatternName().replaceFirst("#", 
          ((UnitGamePieceAttributes)attribs).getPatternReplacementString() );

         System.out.println(prefix + "Filename to load=" + imageFilename);

         //If the image is not loaded - load it
         if (!getImageHolder().isImageAvailable(imageFilename))
         {
            // A facing image not yet cached goes through the full lookup chain, and any result is
            // stored under the facing file name so later repaints read it from the holder.
            img = loadGPImage(imageFilename);
            if (img != null)
            {
               getImageHolder().addImage(img, imageFilename);
            }
         }
         else 
         {
            // A cached name is read straight from the holder, including a base image stored there
            // earlier in place of a missing facing image.
            img = getImageHolder().getImage(imageFilename); 
         }

         //Check for counter images not being available (null).
         if (img == null) 
         {
            //Add the baseImage as the appropriate damage factor image so facing into that direction
            //does not re-acquire the Image (which will not be available).
            getImageHolder().addImage(baseImage, imageFilename);

            // Caching baseImage under the missing facing name means the lookup chain, including
            // any createGPImage attempt, is not repeated on every repaint facing that way.
            System.out.println(prefix + "Using base image");

            img = baseImage;
         }
         else
         {
            System.out.println(prefix + "Using current image");
         }
      }
      else
      {

         // Reached only when loadBaseImage left baseImage null, in which case the superclass draws
         // its own image.
         img = super.getCurrentImage();
      }

      return img;
   }

   /**
   * An overriding method that sets the amount of the shadow.  Set this to 0 so that
   * there is no shadow.
   *
   * @return 0 to show the piece does not have a shadow.
   **/
   public int getShadowOffset() 
   {
      return 0;
   }

   protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController controller)
   {
      // Supplies the unit-specific settings dialog, titled 'Unit Settings', instead of the
      // superclass prompt dialog.
      return new UnitGamePiecePromptDlg(frame, "Unit Settings", controller, this);
   }

   /**
   * Brings up the prompt for creating unit game piece - gives the piece a
   * unique label made of race, designator and a number.
   *
   * @return true if successful, false if cancelled
   */
   public boolean prompt(Component parent, GameController controller)
   {
      ((FNEGamePlugin) controller.getGamePlugin()).getGamePieceDefBreakdown();
      
      // Picks the lowest free label of the form race/designator-n by asking the controller whether
      // a piece already has that 'Label' attribute. Example: with 'Federation/CA-1' and
      // 'Federation/CA-3' taken, the piece gets 'Federation/CA-2'. The method always returns true,
      // so this prompt never reports a cancel. The cast requires the controller's plugin to be an
      // FNEGamePlugin.
      String name = getRace() + "/" + getDesignator();
      int num = 1;
      name = name + "-" + num;
      

      // The base is rebuilt on each pass and only the number changes, so the loop ends at the
      // first number no existing piece uses.
      while (controller.gamePieceExistsByAttribute("Label", name))
      {
         num++;
         name = getRace() + "/" + getDesignator();
         name = name + "-" + num;
      }
      
      setLabel(name);
      return true;
   }

   /**
   * Creates the facing game piece menu - is an inner class of this piece type 
   * because even the action handling is overridden to handle facing
   *
   * @return the menu with the unit's specifics (color, border, etc).
   */
   protected GamePiecePopupMenu createPopupMenu()
   {
      // Each call builds a new menu from the current attributes, so the capacity- and
      // status-dependent items reflect the piece when the menu is created.
      return new UnitGamePieceMenu(attribs);
   }

   /**
   * Creates the base popup menu to include in the battle board. 
   *
   * @return	the popup menu.
   */
   public JPopupMenu createBattleBoardPopupMenu()
   {
      // The cast through Object requires the menu from createPopupMenu to be a
      // StandardGamePiecePopupMenu at run time, or it throws ClassCastException.
      StandardGamePiecePopupMenu menu = (StandardGamePiecePopupMenu) (Object) createPopupMenu();
      menu.setGamePiece(this);

      JPopupMenu rc = new JPopupMenu();
      // Only the items from getInfoMenuItems are copied into a new JPopupMenu. Adding a Swing item
      // to a new parent removes it from its old one, so the temporary menu is left without them.
      JMenuItem[] mi = menu.getInfoMenuItems();

      for (int i = 0; i < mi.length; i++)
      {
         rc.add(mi[i]);
      } 

      return rc;
   }

   //********************************************************************************
   //                              FACING GP POPUP MENU
   //********************************************************************************

   /**
   * The menu used to show the facing popup menu.  
   */
   public class UnitGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
   {
      JMenuItem manageFleet;
      JMenuItem newManageFleet;

      JMenuItem resolveBattle;
      /**
       * destroyFighters, destroyHeavyFighters and destroyPFs stay null when the matching items are
       * not built, and show checks for null before enabling them.
       */
      JMenuItem destroyFighters;
      JMenuItem destroyHeavyFighters;
      JMenuItem destroyPFs;
      JMenuItem destroyResupplyFighters;
      JMenuItem destroyResupplyHeavyFighters;

      JRadioButtonMenuItem statusNormal;
      /**
       * statusCrippled is created only for units that have a crippled side, so it may stay null,
       * and show guards against that.
       */
      JRadioButtonMenuItem statusCrippled = null;
      JRadioButtonMenuItem statusDestroyed;

      JCheckBoxMenuItem supply;

      /**
       * Adds unit items after the inherited facing menu is built. infoMenu and the size and colour
       * menus used here are inherited fields.
       */
      public UnitGamePieceMenu(GamePieceAttributes attribs)
      {
         super(attribs);

		   // Assumes the attributes are UnitGamePieceAttributes; any other type throws
		   // ClassCastException before any item is added.
		   final UnitGamePieceAttributes uga = (UnitGamePieceAttributes) attribs;

         add(new JSeparator());

         // The menu registers itself as the listener for every item it adds, so all commands
         // arrive at actionPerformed below.
         JMenuItem mi = new JMenuItem("Resolve Normal Battle");
         mi.addActionListener(this);
         mi.setActionCommand(ACTION_RESOLVE_BATTLE);
         add(mi);
         resolveBattle = mi;

         mi = new JMenuItem("Manage Fleet...");
         mi.setActionCommand(ACTION_NEW_MANAGE_FLEET);
         mi.addActionListener(this);
         add(mi);
         newManageFleet = mi;

        // The fighter coin item appears for units with fighter or heavy fighter capacity, whether
        // or not the piece is local.
        if ((uga.getFighterCapacity() > 0) || (uga.getHeavyFighterCapacity() > 0))
        {
          //Add menuitem "Create Fighter Coin"
          mi = new JMenuItem("Create Fighter Coin");
          mi.setActionCommand(ACTION_CREATE_FIGHTER_COIN);
          mi.addActionListener(this);
          infoMenu.add(mi);
        }

		// Grouping the status radio buttons makes them mutually exclusive. Each button starts
		// selected only if it matches the current status, so a status outside the three names
		// leaves none selected.
		ButtonGroup b = new ButtonGroup();
		statusNormal = new JRadioButtonMenuItem("Normal");
		statusNormal.setSelected(uga.getStatus().equals("Normal"));
      statusNormal.setMnemonic('N');
		statusNormal.setActionCommand(ACTION_CHANGE_STATUS_NORMAL);
		statusNormal.addActionListener(this);
		b.add(statusNormal);
		infoMenu.add(statusNormal);

      // Units without a crippled side get only Normal and Destroyed, which the ButtonGroup still
      // keeps exclusive.
      if (uga.hasCrippledSide())
      {
		   statusCrippled = new JRadioButtonMenuItem("Crippled");
		   statusCrippled.setSelected(uga.getStatus().equals("Crippled"));
         statusCrippled.setMnemonic('C');
		   statusCrippled.setActionCommand(ACTION_CHANGE_STATUS_CRIPPLED);
		   statusCrippled.addActionListener(this);
   		b.add(statusCrippled);
		   infoMenu.add(statusCrippled);
      }

		statusDestroyed = new JRadioButtonMenuItem("Destroyed");
		statusDestroyed.setSelected(uga.getStatus().equals("Destroyed"));
      statusDestroyed.setMnemonic('D');
		statusDestroyed.setActionCommand(ACTION_CHANGE_STATUS_DESTROYED);
		statusDestroyed.addActionListener(this);
		b.add(statusDestroyed);
		infoMenu.add(statusDestroyed);

		// Fighter, heavy fighter, resupply and PF items are built only for local pieces that have
		// the matching capacity or are tenders. Each editor comes paired with a remove-all item.
		if ((uga.isLocal()) && (uga.getFighterCapacity() > 0))
		{
         mi = new JMenuItem(EDIT_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);

         mi = new JMenuItem(REMOVE_ALL_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);
         destroyFighters = mi;
		} 

		if ((uga.isLocal()) && (uga.getHeavyFighterCapacity() > 0))
		{
         mi = new JMenuItem(EDIT_HEAVY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);

         mi = new JMenuItem(REMOVE_ALL_HEAVY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);
         destroyHeavyFighters = mi;
		}

		if ((uga.isLocal()) && (uga.getResupplyFighterCapacity() > 0))
		{
         mi = new JMenuItem(EDIT_RESUPPLY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);

         mi = new JMenuItem(REMOVE_ALL_RESUPPLY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);
         destroyResupplyFighters = mi;
		}

		if ((uga.isLocal()) && (uga.getResupplyHeavyFighterCapacity() > 0))
		{
         mi = new JMenuItem(EDIT_RESUPPLY_HEAVY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);

         mi = new JMenuItem(REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS);
         infoMenu.add(mi);
         mi.addActionListener(this);
         destroyResupplyHeavyFighters = mi;
		}

		if ((uga.isLocal()) && (uga.isTender()))
		{
         mi = new JMenuItem(EDIT_PFS);
         infoMenu.add(mi);
         mi.addActionListener(this);

         mi = new JMenuItem(REMOVE_ALL_PFS);
         infoMenu.add(mi);
         mi.addActionListener(this);
         destroyPFs = mi;
		}

		// The checkbox starts from the current supply flag, and actionPerformed writes its new
		// selected state back to the piece.
		supply = new JCheckBoxMenuItem("Supply", uga.getInSupply());
		supply.setActionCommand(ACTION_CHANGE_SUPPLY);
		supply.addActionListener(this);
		infoMenu.add(supply);

         //Remove the size and color menu options.
         remove(this.menuSize);
         // The inherited size and colour items are taken off the menu and their fields cleared, so
         // any inherited code touching these fields afterwards sees null.
         remove(this.menuBGColor);
         remove(this.menuBorderColor);
         this.menuSize = null;
         this.menuBGColor = null;
         this.menuBorderColor = null;
      }

	   /**
	   * actionPerformed - triggered by selecting one of the menu items
	   */
	   public void actionPerformed(ActionEvent ae)
      {
		   // The superclass handles its own commands first, then the commands below are checked. A
		   // command matching none of them does nothing here.
		   super.actionPerformed(ae);

         if (ae.getActionCommand().equals(ACTION_RESOLVE_BATTLE))
         {
            resolveNormalBattle();
         } 
         else if (ae.getActionCommand().equals(ACTION_RESOLVE_SOLO_BATTLE))
         {
            resolveSoloBattle();
         } 
         else if (ae.getActionCommand().equals(ACTION_RESOLVE_CONTROLLED_BATTLE))
         {
            resolveControlledBattle();
         } 
         else if (ae.getActionCommand().equals(ACTION_NEW_MANAGE_FLEET))
         {
            // Opens the new fleet manager for this piece's whole board location rather than for a
            // precomputed list of pieces.
            new NewManageFleet(this.getGamePiece().notifyFrame(), UnitGamePiece.this.getBoardLocation(), UnitGamePiece.this.getGameController()).setVisible(true);
         }
         else if (ae.getActionCommand().equals(ACTION_CREATE_FIGHTER_COIN))
         {
            ((UnitGamePieceAttributes) UnitGamePiece.this.attribs).createFighterCoin();
         }
         else if (ae.getActionCommand().equals(ACTION_MANAGE_FLEET))
         {
            // The older manager receives an explicit array built by getPiecesToManage, with
            // terrain-stack pieces already excluded.
            new ManageFleet(this.getGamePiece().notifyFrame(), getPiecesToManage(), UnitGamePiece.this.getGameController()).setVisible(true);
         }
         else if (ae.getActionCommand().equals(ACTION_CHANGE_STATUS_NORMAL))
         {
            // Status changes go through the piece's setter. The radio group has already moved its
            // selection before this runs.
            UnitGamePiece.this.setStatus("Normal");
         }
         else if (ae.getActionCommand().equals(ACTION_CHANGE_STATUS_CRIPPLED))
         {
            UnitGamePiece.this.setStatus("Crippled");
         }
         else if (ae.getActionCommand().equals(ACTION_CHANGE_STATUS_DESTROYED))
         {
            UnitGamePiece.this.setStatus("Destroyed");
         }
         else if (ae.getActionCommand().equals(ACTION_CHANGE_SUPPLY))
         {
            // Reads the checkbox after Swing has toggled it, so the stored flag matches what the
            // menu now shows.
            UnitGamePiece.this.setInSupply(supply.isSelected());
         }


         // The fighter and PF commands are tested with separate ifs after the else-if chain. Their
         // label strings differ from every ACTION_ value, so at most one branch fires. Remove-all
         // sets the count to 0 with no confirmation.
         if (ae.getActionCommand().equals(EDIT_FIGHTERS)) { performEditFightersDialog(); }
         if (ae.getActionCommand().equals(REMOVE_ALL_FIGHTERS)) { UnitGamePiece.this.setFighters(0); }
      
         if (ae.getActionCommand().equals(EDIT_HEAVY_FIGHTERS)) { performEditHeavyFightersDialog(); }
         if (ae.getActionCommand().equals(REMOVE_ALL_HEAVY_FIGHTERS)) { UnitGamePiece.this.setHeavyFighters(0); }

         if (ae.getActionCommand().equals(EDIT_RESUPPLY_FIGHTERS)) 
         { 
            performEditResupplyFightersDialog(); 
         }
         
         if (ae.getActionCommand().equals(REMOVE_ALL_RESUPPLY_FIGHTERS)) 
         { 
            UnitGamePiece.this.setResupplyFighters(0); 
         }

         if (ae.getActionCommand().equals(EDIT_RESUPPLY_HEAVY_FIGHTERS)) 
         { 
            performEditResupplyHeavyFightersDialog(); 
         }
         
         if (ae.getActionCommand().equals(REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS)) 
         { 
            UnitGamePiece.this.setResupplyHeavyFighters(0);
         }

         if (ae.getActionCommand().equals(EDIT_PFS)) { performEditPFsDialog(); }
         if (ae.getActionCommand().equals(REMOVE_ALL_PFS)) { UnitGamePiece.this.setNumOfPFs(0); }
      }


      /**
      * Returns an array of all ships in the stack, filtered so that
      * pieces in a terrain stack are not included.
      */
      protected UnitGamePiece[] getPiecesToManage()
      {
         // Finds every piece whose boardLocation matches this piece's; the meaning of the final
         // argument is defined by the controller.
         Vector allShips = UnitGamePiece.this.getGameController().findGamePieceExistsByAttribute( 
                   "boardLocation", UnitGamePiece.this.getBoardLocation(), 2);

         UnitGamePiece[] ships = new UnitGamePiece[allShips.size()];
         // copyInto throws ArrayStoreException if a found piece is not a UnitGamePiece, so this
         // requires the location to hold only unit pieces.
         allShips.copyInto(ships);

         Vector filterShips = UnitGamePiece.this.getGameController().filterGamePiecesByFilter(ships,
           new Filter(false) {
             // Returning true keeps a piece, so only pieces outside a terrain stack are managed.
             public boolean isSelected(GamePiece gp)
             {
                return !gp.getAttributeObject().isInTerrainStack();
             }
  
         });

         UnitGamePiece[] fShips = new UnitGamePiece[filterShips.size()];
         filterShips.copyInto(fShips);

         return fShips;
      }


     /**
     * Sends all the ships in the stack to the battle board.
     */
     protected void resolveNormalBattle()
     {
         // Sets up a battle in this order: resolve the hex, open a battle board passing the
         // current user name twice, then collect the ships the battle filter selects at that
         // location and add them to the board. The empty string is the same second argument in all
         // three plugin calls.
         FNEGamePlugin p = (FNEGamePlugin) UnitGamePiece.this.getGameController().getGamePlugin();

         BoardLocation bl = getGamePiece().getBoardLocation();

         p.resolveBattleHex(bl, "");
         String userName = GUB.getGUB().getUserName();
         p.addBattleBoard(bl, "", userName, GUB.getGUB().getUserName(), true, true);

         // All game pieces are gathered, not just this stack, and createIndividualShipsToUse(bl)
         // narrows them. Vector.toArray into a UnitGamePiece array throws ArrayStoreException if
         // any piece has another type.
         Vector v = UnitGamePiece.this.getGameController().getGamePieces(false);
         UnitGamePiece[] ships = new UnitGamePiece[v.size()];
         v.toArray(ships);

         Vector allShips = UnitGamePiece.this.getGameController().filterGamePiecesByFilter(ships, 
                  GamePiecesToUseInBattleFilter.createIndividualShipsToUse(bl));

         UnitGamePiece[] pieces = new UnitGamePiece[allShips.size()];
         allShips.toArray(pieces);

         // The ships are added only after addBattleBoard has opened the board for bl.
         p.addShipsToBattle(bl, "", userName, pieces, true);
     }

     /**
     * Not implemented yet.
     */
     protected void resolveSoloBattle()
     {
         JOptionPane.showMessageDialog(this.getGamePiece().notifyFrame(), 
                        "This is not implemented yet - contact the system administrator.");
     }

     /**
     * Not implemented yet.
     */
     protected void resolveControlledBattle()
     {
         JOptionPane.showMessageDialog(this.getGamePiece().notifyFrame(), 
                        "This is not implemented yet - contact the system administrator.");
     }

      /**
       * Shows a modal attrition editor seeded with the current fighter count and capacity.
       * setVisible blocks until the dialog closes, so the OK check runs after the user is done.
       * Only a confirmed dialog changes the count, and the dialog is disposed either way.
       */
      private void performEditFightersDialog()
      {
         EditAttritionDialog d = 
            new EditAttritionDialog(
                  UnitGamePiece.this.getGameController().getGameBoardFrame(), 
                  "Edit Fighters", 
                  (float) UnitGamePiece.this.getFighters(), 
                  UnitGamePiece.this.getFighterCapacity());
      
         d.setModal(true);
         d.pack();
      
         d.setVisible(true);

         // Fighters are stored as a double, so the new value keeps its fraction. The heavy,
         // resupply and PF editors below cast to int, so 3.7 would be stored there as 3.
         if (d.dialogOK()) { UnitGamePiece.this.setFighters(d.getNewFighters()); }

         d.dispose();
      }
      
      private void performEditHeavyFightersDialog()
      {
         EditAttritionDialog d = 
            new EditAttritionDialog(
                  UnitGamePiece.this.getGameController().getGameBoardFrame(), 
                  "Edit Heavy Fighters", 
                  UnitGamePiece.this.getHeavyFighters(), 
                  UnitGamePiece.this.getHeavyFighterCapacity());
      
         d.setModal(true);
         d.pack();
      
         d.setVisible(true);

         // The edited value is truncated to int because heavy fighter counts are ints.
         if (d.dialogOK()) { UnitGamePiece.this.setHeavyFighters((int) d.getNewFighters()); }

         d.dispose();
      }
      
      private void performEditResupplyFightersDialog()
      {
         EditAttritionDialog d = 
            new EditAttritionDialog(
                  UnitGamePiece.this.getGameController().getGameBoardFrame(), 
                  "Edit Resupply Fighters", 
                  UnitGamePiece.this.getResupplyFighters(), 
                  UnitGamePiece.this.getResupplyFighterCapacity());
         
         d.setModal(true);
         d.pack();
         
         d.setVisible(true);

         if (d.dialogOK()) { UnitGamePiece.this.setResupplyFighters((int) d.getNewFighters()); }

         d.dispose();
      }
      
      private void performEditResupplyHeavyFightersDialog()
      {
         EditAttritionDialog d = 
            new EditAttritionDialog(
                  UnitGamePiece.this.getGameController().getGameBoardFrame(), 
                  "Edit Resupply Heavy Fighters", 
                  UnitGamePiece.this.getResupplyHeavyFighters(), 
                  UnitGamePiece.this.getResupplyHeavyFighterCapacity());
         
         d.setModal(true);
         d.pack();
         
         d.setVisible(true);

         if (d.dialogOK()) { UnitGamePiece.this.setResupplyHeavyFighters((int) d.getNewFighters()); }

         d.dispose();
      }

      /**
       * PF capacity comes straight from the attributes, since the piece has no getPFCapacity of
       * its own. Otherwise it follows the same modal edit, confirm and dispose steps as the
       * fighter editors.
       */
      private void performEditPFsDialog()
      {
         EditAttritionDialog d = 
            new EditAttritionDialog(
                  UnitGamePiece.this.getGameController().getGameBoardFrame(), 
                  "Edit PFs", 
                  UnitGamePiece.this.getNumOfPFs(), 
                  ((UnitGamePieceAttributes) UnitGamePiece.this.attribs).getPFCapacity());

         d.setModal(true);
         d.pack();
      
         d.setVisible(true);

         if (d.dialogOK()) { UnitGamePiece.this.setNumOfPFs((int) d.getNewFighters()); }

         d.dispose();
      }

      /**
       * Enabled states are recomputed on every display, after the superclass shows the menu, so
       * they follow changes made since the menu was built.
       */
      public void show(Component c, int x, int y)
      {
         super.show(c, x, y);

			UnitGamePieceAttributes ga = (UnitGamePieceAttributes) UnitGamePiece.this.attribs;

			// Status items are enabled only for local pieces of unit type 3. Supply is enabled for
			// any local piece, and the remove items only when the current fighter, heavy fighter
			// or PF count is above zero.
			statusNormal.setEnabled(UnitGamePiece.this.attribs.isLocal() &&  ga.getUnitType() == 3);
			if (statusCrippled != null) statusCrippled.setEnabled(UnitGamePiece.this.attribs.isLocal() &&  ga.getUnitType() == 3);
			statusDestroyed.setEnabled(UnitGamePiece.this.attribs.isLocal() &&  ga.getUnitType() == 3);
			supply.setEnabled(UnitGamePiece.this.attribs.isLocal());

         if (destroyFighters != null) destroyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && ga.getFighters() > 0);
         if (destroyHeavyFighters != null) destroyHeavyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && ga.getHeavyFighters() > 0);
         if (destroyPFs != null) destroyPFs.setEnabled(UnitGamePiece.this.attribs.isLocal() && ga.getNumOfPFs() > 0);
         if (destroyResupplyFighters != null) destroyResupplyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && ga.getResupplyFighters() > 0);
         if (destroyResupplyHeavyFighters != null) destroyResupplyHeavyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && ga.getResupplyHeavyFighters() > 0);
      }
   }



   //********************************************************************************
   //                             ALL OTHER METHODS 
   //********************************************************************************

   public void setRace(String val)
   {
      ((UnitGamePieceAttributes) attribs).setRace(val);
   }

   // Each accessor from here on forwards to UnitGamePieceAttributes and throws ClassCastException
   // if attribs is some other GamePieceAttributes type.
   public String getRace()
   {
      return ((UnitGamePieceAttributes) attribs).getRace();
   }

   public void setDesignator(String val)
   {
      ((UnitGamePieceAttributes) attribs).setDesignator(val);
   }

   public String getDesignator()
   {
      return ((UnitGamePieceAttributes) attribs).getDesignator();
   }

   // The status strings compared elsewhere in this class are 'Normal', 'Crippled' and 'Destroyed';
   // any other value matches none of the tooltip, sorting or counter branches.
   public void setStatus(String val)
   {
      ((UnitGamePieceAttributes) attribs).setStatus(val);
   }

   public String getStatus()
   {
      return ((UnitGamePieceAttributes) attribs).getStatus();
   }

   public int getStatusNumber()
   {
      return ((UnitGamePieceAttributes) attribs).getStatusNumber();
   }

   public void setCurrentSystem(String val)
   {
      ((UnitGamePieceAttributes) attribs).setCurrentSystem(val);
   }

   public String getCurrentSystem()
   {
      return ((UnitGamePieceAttributes) attribs).getCurrentSystem();
   }

   // Fighters are a double, while heavy, resupply and PF counts are ints; the edit dialogs cast to
   // match.
   public void setFighters(double val)
   {
      ((UnitGamePieceAttributes) attribs).setFighters(val);
   }

   public double getFighters()
   {
      return ((UnitGamePieceAttributes) attribs).getFighters();
   }

   public void setHeavyFighters(int val)
   {
      ((UnitGamePieceAttributes) attribs).setHeavyFighters(val);
   }

   public int getHeavyFighters()
   {
      return ((UnitGamePieceAttributes) attribs).getHeavyFighters();
   }

   public void setResupplyFighters(int val)
   {
      ((UnitGamePieceAttributes) attribs).setResupplyFighters(val);
   }

   public int getResupplyFighters()
   {
      return ((UnitGamePieceAttributes) attribs).getResupplyFighters();
   }

   public void setResupplyHeavyFighters(int val)
   {
      ((UnitGamePieceAttributes) attribs).setResupplyHeavyFighters(val);
   }

   public int getResupplyHeavyFighters()
   {
      return ((UnitGamePieceAttributes) attribs).getResupplyHeavyFighters();
   }

   public void setNumOfPFs(int val)
   {
      ((UnitGamePieceAttributes) attribs).setNumOfPFs(val);
   }

   public int getNumOfPFs()
   {
      return ((UnitGamePieceAttributes) attribs).getNumOfPFs();
   }

   public void setServerPieceId(int id)
   {
       ((UnitGamePieceAttributes) attribs).setServerPieceId(id);
   }


   public int getServerPieceId()
   {
       return ((UnitGamePieceAttributes) attribs).getServerPieceId();
   }

   public void setUnitType(int val)
   {
      ((UnitGamePieceAttributes) attribs).setUnitType(val);
   }

   // Unit type drives image and menu handling. Types 1 and 2 keep the pattern unchanged, type 1
   // uses the base image for every facing, and the status items are enabled only for type 3.
   public int getUnitType()
   {
      return ((UnitGamePieceAttributes) attribs).getUnitType();
   }

   public void setInSupply(boolean b)
   {
      ((UnitGamePieceAttributes) attribs).setInSupply(b);
   }

   public boolean getInSupply()
   {
      return ((UnitGamePieceAttributes) attribs).getInSupply();
   }

   public String getFleetName()
   {
      return ((UnitGamePieceAttributes) attribs).getFleetName();
   }

   public short getAttack()
   {
      return ((UnitGamePieceAttributes) attribs).getAttack();
   }

   public short getDefense()
   {
      return ((UnitGamePieceAttributes) attribs).getDefense();
   }

   public int getStatusChangeDamageResolved(String from, String to)
   {
      return ((UnitGamePieceAttributes) attribs).getStatusChangeDamageResolved(from, to);
   }

   public int getDamageResolvePossibility()
   {
      return ((UnitGamePieceAttributes) attribs).getDamageResolvePossibility();
   }

   // SummarySort reads this value, and higher ratings sort first within a race and status.
   public short getCommandRating()
   {
      return ((UnitGamePieceAttributes) attribs).getCommandRating();
   }

   public boolean isShip()
   {
      return ((UnitGamePieceAttributes) attribs).isShip();
   }

   public boolean isXShip()
   {
      return ((UnitGamePieceAttributes) attribs).isXShip();
   }

   public boolean isFast()
   {
      return ((UnitGamePieceAttributes) attribs).isFast();
   }

   public boolean isTug()
   {
      return ((UnitGamePieceAttributes) attribs).isTug();
   }

   public boolean isScout()
   {
      return ((UnitGamePieceAttributes) attribs).isScout();
   }

   public boolean isTender()
   {
      return ((UnitGamePieceAttributes) attribs).isTender();
   }

   public boolean isPDU()
   {
      return ((UnitGamePieceAttributes) attribs).isPDU();
   }

   public int getNumberOfPDUs()
   {
      return ((UnitGamePieceAttributes) attribs).getNumberOfPDUs();
   }

   public void setNumberOfPDUs(int i)
   {
      ((UnitGamePieceAttributes) attribs).setNumberOfPDUs(i);
   }

   public short getEWFactors()
   {
      return ((UnitGamePieceAttributes) attribs).getEWFactors();
   }

   public short getDroneFactors()
   {
      return ((UnitGamePieceAttributes) attribs).getDroneFactors();
   }

   public float getFighterCapacity()
   {
      return ((UnitGamePieceAttributes) attribs).getFighterCapacity();
   }

   public int getHeavyFighterCapacity()
   {
      return ((UnitGamePieceAttributes) attribs).getHeavyFighterCapacity();
   }

   public int getResupplyFighterCapacity()
   {
      return ((UnitGamePieceAttributes) attribs).getResupplyFighterCapacity();
   }

   public int getResupplyHeavyFighterCapacity()
   {
      return ((UnitGamePieceAttributes) attribs).getResupplyHeavyFighterCapacity();
   }

   public int getNormalShipEquivalents()
   {
      return ((UnitGamePieceAttributes) attribs).getNormalShipEquivalents();
   }

   public void refillFighters()
   {
      ((UnitGamePieceAttributes) attribs).refillFighters();
   }

   public void refillFighters(boolean forceAll)
   {
      ((UnitGamePieceAttributes) attribs).refillFighters(forceAll);
   }



   /**
   * Passes piece changes on to the superclass.
   */
   public void changePiece(PieceEvent pe)
   {
      // The override adds no behaviour of its own and only passes the event to the superclass.
      super.changePiece(pe);
   }
}
