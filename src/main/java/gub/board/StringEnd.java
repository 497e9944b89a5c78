/*
 * A colored dot that can be paired with a partner StringEnd and then draws a line, the "string",
 * between the two dot centers in the string color. The public setters for string color, width and
 * XOR copy each change once to the partner. They pass false on the partner call so the copy does
 * not bounce back. The popup menu inherited from GUBColorDot gains a string-color submenu holding
 * an XOR check box and a string-width submenu. Their commands all start with ACTION_PREFIX, so
 * actionPerformed can tell them apart from the parent's commands.
 */
package gub.board;

import gub.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class StringEnd 
  extends GUBColorDot {
  private static final long serialVersionUID = 1469416880067700005L;
  /**
   * The other end of the string; it stays null until setPartner is called, and no line is drawn
   * while it is null. Pairing is one-sided, since setPartner sets only this end.
   */
  StringEnd 
	partner = null;
  Color 
	colorString;
  static String
	ACTION_PREFIX     = "StringEnd_",
	ACTION_STRING_SIZE= ACTION_PREFIX + "ACTION_STRING_SIZE_",
	ACTION_STRING_COLOR = ACTION_PREFIX + "ACTION_STRING_COLOR_",
	ACTION_XOR        = ACTION_PREFIX + "ACTION_XOR";
	final static int
	DEFAULT_SIZE = 15;
	boolean
		isPainting = true;
	JCheckBoxMenuItem
		jcbXOR;
	/**
	 * Stored as a float but set and read as an int; it starts at 3.
	 */
	float
	stringWidth = 3;
  
  public StringEnd(Color color) {
    this(DEFAULT_SIZE,color,Color.black);
  }
  
  public StringEnd() {
  	this(DEFAULT_SIZE,Color.red,Color.black);
  }

  public StringEnd(int size,Color color) {
  	this(size,color,Color.black);
  }
  
  public StringEnd(int size,Color color, Color colorString) {
    this(size,color,colorString,true);
  }
  
  public StringEnd(int size,Color color, Color colorString, boolean filled) {
	// The XOR check box goes in at index 0 of the color menu, the color menu at popup index 1 and
	// the width menu at index 2, so both submenus follow whatever the parent placed at index 0.
	super(color,size,size,filled);
	this.colorString = colorString;
	// create different actions and add them to a new menu 
	JMenu jMenu=
		Util.getColorHandler().getJMenu("String Color",this,ACTION_STRING_COLOR);
			
	jcbXOR = new JCheckBoxMenuItem("XOR Mode?",true);
	jcbXOR.setActionCommand(ACTION_XOR);
	jcbXOR.addActionListener(this);
	jMenu.insert(jcbXOR,0);
	getPopup().insert(jMenu,1);
	
	// Create Width size menu 
	JMenu stringMenu = new JMenu("String Width");
	stringMenu.setToolTipText("Has no effect when XOR mode is set!");
	// Adds width items 1 to 5, each with a command such as "StringEnd_ACTION_STRING_SIZE_3".
	for(int i = 1; i < 6; i++) {
		JMenuItem btn = new JMenuItem(""+i);
		btn.setActionCommand(ACTION_STRING_SIZE+i);
		btn.addActionListener(this);
		stringMenu.add(btn);
	}
	getPopup().insert(stringMenu,2);
	
	this.setToolTipText("String end");	
  }
  
  public void setPartner(StringEnd partner) {
  	this.partner = partner;
  }
  
  public StringEnd getPartner() {
	return partner;
  }
  
  public void setStringColor(Color stCol) {
	setStringColor(stCol,true);
  }
  
  /**
   * The partner is called with changePartner false, so the update stops there instead of recursing
   * back and forth.
   */
  public void setStringColor(Color stCol,boolean changePartner) {
  	colorString = stCol;
	if (partner != null && changePartner) {
		partner.setStringColor(stCol,false);
	}
  }  
  public void setStringWidth(int width) {
	 setStringWidth(width,true);
  }
  
  public void setStringWidth(int width,boolean partnerToo) {
	stringWidth = (float)width;
	if (partner != null && partnerToo) {
		partner.setStringWidth(width,false);
	}	
  }
  
  public int getStringWidth() {
  	return (int)stringWidth;
  }
  
  public void paintComponent(Graphics g) {
  	if (g == null) {
		return;
	}
	
	// The line runs from this dot's center to the partner's center in the parent's coordinates and
	// is drawn on the parent's Graphics; when isPainting is false only the line is skipped, and
	// the dot is still drawn.
	if (isPainting && partner != null) {
		Graphics gUI = getParent().getGraphics();
		if (gUI == null) return;
		gUI.setColor(colorString);
		gUI.drawLine(
			this.getBounds().x + this.getWidth()/2,
			this.getBounds().y + this.getHeight()/2,
			partner.getBounds().x + partner.getWidth()/2,
			partner.getBounds().y + partner.getHeight()/2);
		gUI.dispose();
	}
	// draw point and color it 
	super.paintComponent(g);
  }
  
  public void setPainting(boolean flag) {
  	this.isPainting = flag;
  }
  public boolean isPainting() {
  	return isPainting;
  }
  
  public Color getStringColor() {
  	return colorString;
  }
  
  public void setXOR(boolean xor) {
  	setXOR(xor,true);
  }
  
  public void setXOR(boolean xor, boolean partnerToo) {
	jcbXOR.setState(xor);
	if (partner != null && partnerToo) {
		partner.setXOR(xor,false);
	}
  }
  
  public boolean isXOR() {
  	return jcbXOR.getState();
  }
  
  public void actionPerformed(ActionEvent e) {
	// Commands without the StringEnd_ prefix are passed on to GUBColorDot.
	if (!e.getActionCommand().startsWith(ACTION_PREFIX)) {
		super.actionPerformed(e);
		return;
	}
	
	// By this point the check box has already toggled its own state, and this call copies that
	// state to the partner.
	if (e.getActionCommand().equals(ACTION_XOR) && partner != null) {
		// set also for the partner the same
		this.setXOR(jcbXOR.getState(),true);
	}
	
	// Both color branches take the new color from the background of the menu item that fired the
	// event.
	if (e.getActionCommand().equals(ACTION_COLOR))
		this.setDotColor(((JMenuItem)e.getSource()).getBackground());	
		
	if (e.getActionCommand().equals(ACTION_STRING_COLOR))
		this.setStringColor(((JMenuItem)e.getSource()).getBackground());
		
	if (e.getActionCommand().startsWith(ACTION_STRING_SIZE)) { 
					// change the string width for this end and its partner
				String cmd = e.getActionCommand();
				// The width is the text after the last underscore, so
				// "StringEnd_ACTION_STRING_SIZE_4" gives 4; if parsing fails, the width falls back
				// to 3.
				String sValue = cmd.substring(cmd.lastIndexOf("_")+1);
				int sVal = 3;
				
				try {
					sVal = Integer.parseInt(sValue);
				} catch(Exception ex) {
					Util.debug("StringEnd.actionPerformed(): Size=" +
							   sValue + ": Error setting size!");
				}
				this.setStringWidth(sVal);
			}  		
			// The parent is repainted so the line between the two ends is redrawn; without a
			// partner there is no line to update.
			if (this.getParent() != null && this.getPartner() != null)
				this.getParent().repaint();	
  }
  
  public String getToolTipText() {
  	return "String end";
  }
}
