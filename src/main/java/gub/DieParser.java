/*
 * Menu of quick dice rolls: each item's text is looked up in an alias table to get a definition
 * such as "1d6". That definition is rolled and reported through the game controller as a generic
 * message. The constructor fills the alias table from the default entry plus the optional
 * quickdice.aliases property. It then creates one menu item per entry of quickdice.dice, or of the
 * default list when that property is absent.
 */
package gub;

import gub.event.GenericMessageEvent;

import java.util.Random;

public class DieParser
  extends javax.swing.JMenu
  implements java.awt.event.ActionListener, GUBProperties
{
  Random random = new Random();
  public static final String ACTION_QUICK_ROLL = "ACTION_QUICK_ROLL_";
  GameController game;
  
  public DieParser(GameController game)
  {
    super("QuickDice");
    setName("QuickDice");
    
    this.game = game;
    
    setToolTipText("Edit these in gub.ini");
    
    String userAliases = Util.getProperties()
      .getProperty("quickdice.aliases");
    


    java.util.StringTokenizer aliases = null;
    if (userAliases == null) {
      aliases = new java.util.StringTokenizer(DEFAULT_ALIASES, "|");
    }
    else
    {
      aliases = new java.util.StringTokenizer(DEFAULT_ALIASES + "|" + userAliases, "|");
    }
    
    // Each alias entry is "definition,alias"
    try {
      while (aliases.hasMoreElements()) {
        String alias = (String)aliases.nextElement();
        // For "1d100,Percentile" this maps Percentile to 1d100. An entry without a comma throws,
        // which ends the loop and skips any later entries.
        addAlias(
          alias.substring(alias.indexOf(",") + 1), 
          alias.substring(0, alias.indexOf(",")));
      }
    } catch (Exception e) {
      Util.console("Bad dice alias definition: " + userAliases);
    }
    
    String userDice = Util.getProperties().getProperty("quickdice.dice", DEFAULT_DICE);
    
    java.util.StringTokenizer t = new java.util.StringTokenizer(userDice, "|");
    
    while (t.hasMoreTokens()) {
      String next = (String)t.nextElement();
      // A die name with an alias keeps its label as the menu text and rolls the definition; other
      // names map to themselves.
      if (getDefinition(next) != null)
        addDie(next, getDefinition(next));
      else {
        addDie(next);
      }
    }
  }
  
  /**
   * Instance field initializers run before the constructor body, so these defaults are set when
   * the constructor reads them.
   */
  String DEFAULT_ALIASES = "1d100,Percentile";
  String DEFAULT_DICE = "1d4|1d6|1d8|1d10|1d12|1d20|1d100";
  




  public static final String KEY_PREFIX = "quickdice";
  



  public static final String KEY_DICE = "quickdice.dice";
  



  public static final String KEY_ALIASES = "quickdice.aliases";
  



  java.util.Hashtable aliases = new java.util.Hashtable();
  
  public void addDie(String die) { addDie(die, die); }
  
  public void addDie(String die, String definition)
  {
    addAlias(die, definition);
    add(Util.makeJMenuItem(die, "ACTION_QUICK_ROLL_", this));
  }
  
  public void addAlias(String alias, String definition) {
    aliases.put(alias, definition);
  }
  
  public String getDefinition(String alias) {
    return (String)aliases.get(alias);
  }
  

  private void roll(String die)
  {
    int diceFaces = 0;
    int diceNum = 0;
    try
    {
      if (getDefinition(die) != null) {
        die = getDefinition(die);
      }
      // Example: "2d6" gives a count of 2 and 6 faces and a message such as "2d6: ( 3 5 ) = 8". A
      // definition without "d", or with non-numeric parts, throws and is only logged.
      String count = die.substring(0, die.indexOf("d"));
      diceFaces = Integer.parseInt(die.substring(die.indexOf("d") + 1));
      diceNum = Integer.parseInt(count);
      
      StringBuffer msg = new StringBuffer(die + ": ( ");
      int total = 0;
      
      for (int i = 0; i < diceNum; i++) {
        int roll = random.nextInt(diceFaces) + 1;
        msg.append(roll + " ");
        total += roll;
      }
      msg.append(") = " + total);
      game.fireGenericMessage(new GenericMessageEvent(getName(), 
        "MsgPluginDiceRoll", msg
        .toString()));
    } catch (Exception e) { Util.console("EXCEPTION: DieParser.roll(" + die + "): " + e
        .toString());
    }
  }
  
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getActionCommand().startsWith("ACTION_QUICK_ROLL_")) {
      // The clicked item's label is the alias that roll resolves.
      roll(((javax.swing.JMenuItem)e.getSource()).getText());
    }
  }
}
