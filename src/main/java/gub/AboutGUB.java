/*
 * Fills a bordered panel with a read-only, scrollable text area that shows a fixed banner followed
 * by the static strReadMe text. Nothing is computed at run time: the whole content is set once in
 * the constructor and never changes afterwards. The area is neither editable nor wrapped and uses
 * a monospaced font, so the hand-padded lines and the rule lines of '=' keep their columns, and
 * lines too long for the panel scroll sideways instead of folding.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/**
   Provides a GUI area for informing the user of this app's copyright
   and similar info.
*/
class AboutGUB extends JPanel
{
  public AboutGUB()
  { super(new BorderLayout());
    setBorder(new BevelBorder(BevelBorder.RAISED));
    JTextArea ta = new JTextArea();
    // Read-only so the user can select and copy the text but cannot change it.
    ta.setEditable(false);
    // Wrapping stays off because every line of the text already ends in its own newline; wrapping
    // would fold the padded lines and break their alignment.
    ta.setLineWrap(false);
    // A fixed-width font is needed so the rule lines and the indented title line in the banner
    // line up character for character.
    ta.setFont(new Font("MonoSpaced",Font.PLAIN,13));
    // The text is far taller than a normal panel, so the area sits in a JScrollPane; without it
    // the lines past the bottom would be cut off with no way to reach them.
    add(BorderLayout.CENTER,new JScrollPane(ta));
    // setText replaces whatever the area holds, so it has to run before strReadMe is appended;
    // reversing the two calls would wipe out the appended text.
    ta.setText
      ("==============================================================="
       +"\n        GUB: the Generic Universal Boardgame version "
       +"1.0\n"
       +"==============================================================="
       +"\n");
    // append adds strReadMe after the banner's last newline, so it starts on a fresh line.
    ta.append(strReadMe);
  }
  /**
   * Static and not final: every panel built reads this one shared string at construction time, so
   * a change made to it earlier shows up in panels built later. Some lines are split over two
   * literals joined with '+'; all the parts are constants, so the result is the same single string
   * as if each line were written whole.
   */
  static String strReadMe =
"by Jon Sample (jon.sample@mail.example)\n"+
"\n"+
"This software may be used and distributed free of charge \n"+
"for any non-profit reason. Use on a leased computer system\n"+
"is not considered for-profit for purposes of GUB's license.\n"+
"GUB comes with no warranty of any kind. \n"+
"\n"+
"Copyright (c) 1998, 1999 Jon Sample\n"+
"\n"+
"Visit GUB's home page at:\n"+
"http://gub.example/gub\n"+
"===============================================================\n"+
"===============================================================\n"+
"\n"+
"Getting Started:\n"+
"1)  Select a game piece list by clicking button titles "
+ "\"Game \n"+
"    Piece List\"on the \"Pieces\" tab.\n"+
"2)  Select a game board by clicking the \"...\" button on the \n"+
"    \"Board\" tab.\n"+
"3)  Set the display options for your pieces using the sample \n"+
"    game piece below the game piece list. The \"Game Info\" "
+ "tab \n"+
"    may have hints for how to set those for the current game "
+ "\n"+
"    piece set.\n"+
"4)  Add pieces to the board by double-clicking the game piece"
+ " \n"+
"    list.\n"+
"5)  See below for how to move and manipulate your pieces."
+ "    \n"+
"\n"+
"===============================================================\n"+
"\n"+
"Quick Tips:\n"+
"\n"+
"- The red dot shows where the next piece will be placed. To"
+ " \n"+
"  move it, double-click on the map or drag it around. You can"
+ " \n"+
"  right-click on the dot to change its color.\n"+
"- To add a piece to the board, select a piece in the list, "
+ "then  \n"+
"  double-click it.\n"+
"- You can move any playing piece by dragging it.\n"+
"- Game piece or board options can be reached by right-clicking"
+ " \n"+
"  on the piece or board.\n"+
"- Don't load gifs with transparency as your game board. It"
+ " \n"+
"  will look _really_ bad when pieces are moved over the"
+ " \n"+
"  transparent areas. JPGs tend to cause the least flicker"
+ " and \n"+
"  such, but GIFs with no transparency are okay. Transparency"
+ " \n"+
"  in your game piece icons is okay and encouraged (they"
+ " \n"+
"  aren't big enough to cause any serious graphics problems).\n"+
"- In some cases, the UI does not size it's split panels (the"
+ " \n"+
"  things you can drag to resize the main areas of the UI)"
+ " \n"+
"  correctly, causing one side to take up most of the window."
+ " \n"+
"  This is caused by the buggy JSplitPane provided with Java 2."
+ "\n"+
"  To work around the problem, resize the panels manually after"
+ " \n"+
"  they get messed up.\n"+
"  Sometimes the left/right panels become unadjustable. This is"
+"\n"+
"  also a bug in the JSplitPane component. When this happens"
+ " \n"+
"  you can maximize or minimize the panels, but not fine-adjust"
+ " \n"+
"  them by dragging\n"+
"\n"+
"===============================================================\n"+
"\n"+
"Special Thanks to:\n"+
"  Anna Example, for (mostly) being patient while I coded.\n"+
"  Ben Example, for prompting me to learn Java and Perl.\n"+
"  Steve Jackson, for great games.\n"+
"  Carl Example, for the use of his graphics and help with \n"+
"    V_MAP info.\n"+
"  Sun Microsystems, for Java, because I'm too lazy to learn C++ \n"+
"    or VB.\n"+
"  The thousands of engineers who put the internet together.\n"+
"\n"+
"===============================================================\n"+
"\n"+
"Tools Used for Development: \n"+
"\n"+
"A whole slew of tools were involved with GUB's development at \n"+
"some point, but the final product was produced using on a small\n"+
"subset of those.\n"+
"\n"+
"Used for the latest GUB version:\n"+
"Kawa 3.13, 3.2, 3.21, 3.22B1\n"+
"    (http://www.tek-tools.com)\n"+
"NotGNU Emacs 1.92 \n"+
"    (http://www.geocities.com/SiliconValley/Network/4154)\n"+
"4DOS 6.0x \n"+
"    (http://www.jpsoft.com)\n"+
"Java Development Kit 1.2, aka Java 2 \n"+
"    (http://java.sun.com)\n"+
"ActiveState Perl 5.0x \n"+
"    (http://www.activestate.com)\n"+
"Symantec Visual Page 1.1 \n"+
"    (http://cafe.symantec.com)\n"+
"Windows 98 (English)\n"+
"    (http://www.microsoft.com)\n"+
"\n"+
"\n"+
"\n"+
"The following tools were used for part of GUB's creation, \n"+
"but not for the last phases. Most of them were dropped \n"+
"because of lack of support for Java 2, or because they didn't \n"+
"fit in once GUB moved from being an applet to an application \n"+
"(revision 0.5).\n"+
"\n"+
"Programmer's File Editor 0.07.x \n"+
"    (http://www.lancs.ac.uk/people/cpaap/pfe)\n"+
"WinRCS 1.0 \n"+
"    (http://www.trumphurst.com)\n"+
"GNU RCS 5.7 for Win32 \n"+
"    (http://www.gnu.org)\n"+
"Dan Example's BMP libary \n"+
"    (http://bmp.example/index.html)\n"+
"Symantec Visual Cafe DbDE for Java 2.5 \n"+
"    (http://cafe.symantec.com)\n"+
"JDK 1.1.x \n"+
"    (http://java.sun.com and http://java.blackdown.org)\n"+
"Swing toolkit 1.0.3 \n"+
"    (http://java.sun.com/products/jfc)\n"+
"gnu.regexp Java package\n"+
"    (http://www.gnu.org/software/java/java.html)\n"+
"gnu.getopt Java package \n"+
"    (http://www.gnu.org/software/java/java.html)\n"+
"Netscape 4.5 (Linux and Win32)\n"+
"    (http://www.netscape.com)\n"+
"MS Internet Explorer 4.0\n"+
"    (http://www.microsoft.com)\n"+
"JRE 1.2 Java Plug-in with Netscape 4.5 (Windows only) \n"+
"    and MSIE 4.0.\n"+
"    (http://java.sun.com)\n"+
"Apache 1.2x for Linux \n"+
"    (http://www.apache.org)\n"+
"IIS 3.0 \n"+
"    (http://www.microsoft.com)\n"+
"Personal Web Server \n"+
"    (http://www.microsoft.com)\n"+
"===============================================================\n"+
"===============================================================\n"+
"\n"+
"\n";
}
