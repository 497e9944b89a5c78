/*
 * Builds the About panel that AboutDlg places in its centre: a bordered, read-only, monospaced
 * text area in a scroll pane. The banner holds the client version, a sorted list of plugin
 * versions, the running Java version and, when Util reports one, an MS JVM version, followed by
 * the static strReadMe text. Plugin versions come from getPluginsVersion, which creates each
 * registered game plugin only to ask its version.
 */
package gub;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import pd.pfranz.util.SortUtil;

/**
   Provides a GUI area for informing the user of this app's copyright
   and similar info.
*/
class AboutSFBOL extends JPanel
{
  public AboutSFBOL()
  { super(new BorderLayout());
    setBorder(new BevelBorder(BevelBorder.RAISED));
    JTextArea ta = new JTextArea();
    ta.setEditable(false);
    ta.setLineWrap(false);
    ta.setFont(new Font("MonoSpaced",Font.PLAIN,13));
    add(BorderLayout.CENTER,new JScrollPane(ta));
    
    // The MS line is added only when Util.getMSVersion returns non-null; the method is called
    // twice, once to test and once to print.
    String jvmVersion= "Java Version = " +  System.getProperty("java.version")+"\n";
    if (Util.getMSVersion()!=null) {
	    jvmVersion+= "MS JVM Version = "+Util.getMSVersion()+"\n";
    }

    ta.setText
    ("=================================================================="
             +"\nSFB Online Client: The Client for all online SFU Games"
             +"\nVersion "+GameBoardController.getClientVersion()+"\n\n"
             +"Plugin Versions:\n"
             +getPluginsVersion()+"\n"
             +jvmVersion
             +"\n==================================================================\n");
    ta.append(strReadMe);
  }

  /**
   * Returns one line per plugin in the form "  name: version" followed by a newline, or an empty
   * string when there are no definitions. Definitions whose createPlugin returns null are skipped.
   * For example, plugins B at 2.0 and A at 1.1 give "  A: 1.1" then "  B: 2.0".
   */
  public String getPluginsVersion()
  { GamePluginDefinition [] defs= GUB.getGamePluginDefinitionArray();
    StringBuffer sb= new StringBuffer();
    if (defs==null) return sb.toString();
    ArrayList v= new ArrayList();
    for (int i=0;i<defs.length;i++) {
      GamePlugin p= defs[i].createPlugin();
      if (p!=null) 
        v.add("  "+defs[i].getName()+": "+p.getVersion());
    }
    // Every line starts with the same two-space indent, so sorting the whole strings orders them
    // by plugin name.
    SortUtil.bubbleSort(v,SortUtil.stringCompare);
    for (int i=0;i<v.size();i++) {
      sb.append(v.get(i));
      sb.append("\n");
    }
    return sb.toString();
  }

  static String strReadMe =
       "by Max Sample (max.sample@mail.example)\n"+
       "\n"+
       "Contributors include (but are not limited to):\n"+
       "Alex Example (Graphic Artists)\n"+
       "Bob Example\n"+
       "Chris Example\n"+
       "Dana Example\n"+
       "Eli Example\n"+
       "Finn Example (who in addition to other things \n"+
       " provided many of the graphics that you see)\n"+
       "\n"+
       "This product is available thanks to all of the hard work of \n"+
       "many people including Beta testers .\n"+
       "Copyright (c) 2016 Sample Works, LLC\n";
}
