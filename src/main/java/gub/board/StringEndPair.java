/*
 * Ties two draggable StringEnd dots into one string and passes every setting on to both ends, so
 * callers can treat the pair as one piece. The constructors build the two ends and make each the
 * other's partner. The setters then forward to index 0 and index 1, while most getters read end 0
 * alone. toString and fromString give a bar-separated text form: dot centres, dot colour names,
 * string colour, width and XOR flag, read back in the same order through the shared ColorHandler.
 */
package gub.board;

import gub.GUBProperties;
import gub.Util;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import pd.sgbeal.util.ColorHandler;

/**
 * This creates  2 Stings and links them together with the ability to drag 
 * one around ad the other will follow.
 *
 */
public class StringEndPair implements GUBProperties {
	private static final long serialVersionUID = -1419337628519637453L;
/**
 * Holds exactly two entries once construction ends, index 0 for the first end and index 1 for the
 * second, and every method indexes them directly.
 */
StringEnd stringEnds[];

 public StringEndPair() {
   // Defaults to 10-pixel green dots; the chained constructors then derive the second dot colour
   // and use white for the string.
   this(10, Color.green);
 }

 public StringEndPair(Color dotColor) {
   this(10, dotColor);
 }
 public StringEndPair(int dotSize, Color dotColor) {
   // The second dot is the first colour brightened twice, so the two ends share a hue but can
   // still be told apart.
   this(dotSize, dotColor, dotColor.brighter().brighter());
 }

 public StringEndPair(int dotSize, Color dotColor1, Color dotColor2) {
   this(dotSize, dotColor1, dotColor2, Color.white);
   
 }
 public StringEndPair(int dotSize, Color dotColor1, Color dotColor2, Color stringColor) {
   super();
   stringEnds = new StringEnd[2];
   stringEnds[0] = new StringEnd(dotSize, dotColor1, stringColor);
   stringEnds[1] = new StringEnd(dotSize, dotColor2, stringColor);

   // tie them together
   stringEnds[0].setPartner(stringEnds[1]);
   // Each end gets its partner before its own location is set; the ends start at (10,10) and
   // (15,15).
   stringEnds[0].setLocation(10, 10);
   stringEnds[1].setPartner(stringEnds[0]);
   stringEnds[1].setLocation(15, 15);
 }

/**
 * What size (pixels width and height) to make the dots created.
 * @param dotSize
 */
public void setDotSize(int dotSize) {
   stringEnds[0].setDotSize(dotSize);
   stringEnds[1].setDotSize(dotSize);
}

/**
 * Save the current board location of both dots.
 */
 public void saveBoardLocation() {
   stringEnds[0].saveBoardLocation();
   stringEnds[1].saveBoardLocation();

 }

 /**
  * Move both dots to their saved board location.
  */
 public void moveToSavedLocation() {
   // Restores both ends from whatever each last saved; the pair keeps no saved state of its own,
   // so saveBoardLocation must have run first.
   stringEnds[0].moveToSavedLocation();
   stringEnds[1].moveToSavedLocation();
 }

 /**
  * Gives both ends the same rectangle, so they lie exactly on top of each other; the
  * eight-argument or two-rectangle forms place them apart.
  */
 public void setBounds(int x, int y, int width, int height) {
   stringEnds[0].setBounds(x, y, width, height);
   stringEnds[1].setBounds(x, y, width, height);
 }

 public void setBounds(Rectangle r) {
   stringEnds[0].setBounds(r);
   stringEnds[1].setBounds(r);
 }

 public void setLocation(int x0, int y0, int x1, int y1) {
   stringEnds[0].setLocation(x0, y0);
   stringEnds[1].setLocation(x1, y1);
 }

 public void setLocation(Point p0, Point p1) {
  stringEnds[0].setLocation(p0);
  stringEnds[1].setLocation(p1);
 }

 public void setBounds(
   int x0,
   int y0,
   int width0,
   int height0,
   int x1,
   int y1,
   int width1,
   int height1) {
   stringEnds[0].setBounds(x0, y0, width0, height0);
   stringEnds[1].setBounds(x1, y1, width1, height1);

 }

 public void setBounds(Rectangle r0, Rectangle r1) {
   stringEnds[0].setBounds(r0);
   stringEnds[1].setBounds(r1);
 }

 public void repaint() {
   for (int i = 0; i < stringEnds.length; i++) {
     stringEnds[i].repaint();
   }
 }

 /**
  * Returns the internal array itself, so changes made through it reach this pair directly.
  */
 public StringEnd[] getStringEnds() {
   return stringEnds;
 }

 public void setPainting(boolean painting) {
	 stringEnds[0].setPainting(painting);
	 stringEnds[1].setPainting(painting);
 }
 /** The method returns the painting flag of one half of the ends */
 public boolean isPainting() {
   return stringEnds[1].isPainting();
 }
 /**
  * Set the color of the string
  * @param c Color to use to paint string with. 
  */
  public void setStringColor(Color c) {
  	 stringEnds[0].setStringColor(c);
	 stringEnds[1].setStringColor(c);
  }

  public Color getStringColor() {
  	// Only end 0 is read; setStringColor keeps both ends equal, so this matches end 1 unless an
  	// end was changed through getStringEnds.
  	return stringEnds[0].getStringColor();
  }
  public int getStringWidth() {
  	return stringEnds[0].getStringWidth();
  }
  public boolean isXOR() {
  	return stringEnds[0].isXOR();
  }

/**
 * Set the paint mode to XOR.
 * @param b True if we should use XOR.
 */
  public void setXOR(boolean b) {
  	 stringEnds[0].setXOR(b);
  }
/**
 * return the x1, y1, x2, y2 locations nicely array dimensioned
 * @return int [] containing x1, y1, x2, y2 of string
 */
public int [] getLine() {
	int [] ret = new int[4];
	// Each coordinate is the dot's centre: the top-left corner plus half the size, using integer
	// division. A 10-by-10 dot at (10,10) gives (15,15), and an 11-wide dot adds 5.
	ret[0] =  stringEnds[0].getLocation().x + stringEnds[0].getWidth() / 2;
	ret[1] =  stringEnds[0].getLocation().y + stringEnds[0].getHeight() / 2;
	
	ret[2] =  stringEnds[1].getLocation().x + stringEnds[1].getWidth() / 2;
	ret[3] =  stringEnds[1].getLocation().y + stringEnds[1].getHeight() / 2;
	return ret;
}
  
public String toString() {
	int [] line = getLine();
	StringEnd []ends = getStringEnds();
	ColorHandler colorHandler = Util.getColorHandler();

	StringBuffer stringBuffer = new StringBuffer(80);
	// Output is x1|y1|colour1|x2|y2|colour2|stringColour|width|xor| with a trailing bar; the
	// coordinates are centres, so a default end 0 starts the text with 15|15|.
	stringBuffer.append(line[0] + "|" + line[1] + "|" + colorHandler.getNameForColor(stringEnds[0].getDotColor()) + "|");
	stringBuffer.append( line[2] + "|" + line[3] + "|" +colorHandler.getNameForColor(stringEnds[1].getDotColor()) + "|");
	stringBuffer.append(colorHandler.getNameForColor(getStringColor()) + "|");
	stringBuffer.append( getStringWidth() + "|" + stringEnds[0].isXOR() + "|" );
	
	return stringBuffer.toString();
}
public static StringEndPair fromString(String s) {
	ColorHandler colorHandler = Util.getColorHandler();
	

	// StringTokenizer merges runs of bars and ignores the trailing one, so an empty field shifts
	// every later field by one instead of reading as blank.
	StringTokenizer st = new StringTokenizer(s, "|");
	try {
		// Starts from the default pair, so anything not overwritten below keeps its default, such
		// as the 10-pixel dot size.
		StringEndPair p = new StringEndPair();

		StringEnd[] ends = p.getStringEnds();
		int x1 = Integer.parseInt((String)st.nextElement());
		int y1 = Integer.parseInt((String)st.nextElement());
		ends[0].setDotColor(colorHandler.getColorForName((String)st.nextElement()));
		int x2 = Integer.parseInt((String)st.nextElement());
		int y2 = Integer.parseInt((String)st.nextElement());
		
		ends[1].setDotColor(colorHandler.getColorForName((String)st.nextElement()));
		// The parsed numbers are centres, so half of each dot's size is taken off to get the
		// top-left corner that setLocation expects.
		p.setLocation(x1 - ends[0].getWidth() / 2, y1 - ends[0].getHeight() / 2,
				x2 - ends[1].getWidth() / 2, y2 - ends[1].getHeight() / 2);

		p.setStringColor(colorHandler.getColorForName((String)st.nextElement()));
		// string width is parsed but not applied
		Integer.parseInt((String)st.nextElement());
		p.setXOR(Boolean.valueOf((String)st.nextElement()).booleanValue());
		return p;
	}
	catch (Exception e) {
		Util.console("Error creating STRING from: " + s);
	}
	return null;
}

}
