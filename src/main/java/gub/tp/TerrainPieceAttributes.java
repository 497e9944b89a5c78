/*
 * Holds a terrain piece's state as a map from attribute name to value, and turns changes into
 * terrain events. Every setter goes through setAttribute, which stores the value. Unless the
 * object is frozen or the caller says otherwise, it then builds a TerrainEvent and hands it to the
 * owning piece and to the game controller of the board named by "boardId". Stacked piece ids are
 * kept twice: as a lazily built list and as the comma-joined "PiecesInStack" attribute, and every
 * list change rewrites that attribute. decode freezes the object while it reads a "|"-separated
 * line, so loading raises no events.
 */
package gub.tp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.TerrainEvent;
import gub.gp.AttributeContainer;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.util.StringToker;

public class TerrainPieceAttributes implements Serializable, AttributeContainer {

  static final long serialVersionUID = 5100672951441012641L;
  
  public static final String BOARD_LOCATION_ATTRIBUTE = "boardLocation";
  public static final String OUTLINE_WIDTH_ATTRIBUTE = "outlineWidth";
  public static final String OUTLINE_COLOR_ATTRIBUTE = "outlineColor";
  public static final String TRANSPARENT_ATTRIBUTE = "transparent";
  public static final String DEPTH_ATTRIBUTE = "depth";
  public static final String COLOR_ATTRIBUTE = "color";
  public static final String CHATLINE_ID_ATTRIBUTE = "chatlineID";
  public static final String ALLOW_LABELS_SHOWN_ATTRIBUTE = "allowLabelsShown";
  public static final String LABEL_ATTRIBUTE = "label";
  public static final String TYPE_ATTRIBUTE = "type";
  
  protected static final String DEFAULT_ID = "NO ID";
  protected static final String DEFAULT_BOARD_ID = "NO BOARD ID";
  public static final Integer DEFAULT_DEPTH = new Integer(0);
  /**
   * Owning piece; may be null, in which case init records no "PieceClass". Being transient, it is
   * null after deserialization until setTerrainPiece sets it again.
   */
  transient TerrainPiece tp;
  
  /**
   * The only serialized instance state; values are never null through setAttribute, which refuses
   * null.
   */
  Map attributes = new HashMap();
  /**
   * Starts true so stores made before decode finishes stay silent. Java serialization runs no
   * field initializers for this class, so a deserialized copy starts unfrozen.
   */
  private transient boolean isFrozen = true;
  /**
   * Rebuilt from "PiecesInStack" by processStackAttribute whenever it is null, which includes
   * after deserialization.
   */
  protected transient List stackedPieces; 


  public TerrainPieceAttributes(TerrainPiece tp) {
    this.tp = tp;
    init();
  }
  
  
  /**
   * Seeds defaults with fireEvent false, so construction never raises events. The default board id
   * also keeps fireTerrainEvent from dispatching until a real board id is assigned.
   */
  protected void init() {
    if(this.tp != null) {
      setAttribute("PieceClass",this.tp.getClass().getName(), false);
    }
    setAttribute("Id",DEFAULT_ID, false);
    setAttribute("boardId",DEFAULT_BOARD_ID, false);
    setAttribute(TRANSPARENT_ATTRIBUTE, Boolean.FALSE, false);
    setAttribute(COLOR_ATTRIBUTE,Color.white, false);
    setAttribute(DEPTH_ATTRIBUTE,DEFAULT_DEPTH, false);
    setAttribute(BOARD_LOCATION_ATTRIBUTE,new BoardLocation(-1,-1), false);
    setAttribute(ALLOW_LABELS_SHOWN_ATTRIBUTE,Boolean.TRUE, false);
    setAttribute(LABEL_ATTRIBUTE,"",false);
    setAttribute(TYPE_ATTRIBUTE,"",false);
  }
  
  
  /**
   * Equality rests on the "Id" value alone: equal ids, or both missing, count as equal, whatever
   * the other attributes hold.
   */
  public boolean equals(Object o) {
    if(o == null || !(o instanceof TerrainPieceAttributes)) return false;
    TerrainPieceAttributes other = (TerrainPieceAttributes)o;
    if(other.getId() == null && this.getId() == null) return true;
    if(other.getId() == null) return false;
    return other.getId().equals(this.getId());
   }
  
  /**
   * The typed getters share one pattern: a missing value gives defaultVal, and a value of another
   * type raises a ClassCastException that is printed and also yields defaultVal. For example,
   * getIntAttribute("depth", 0) over a stored Float returns 0.
   */
  public final String getStringAttribute(String name,String defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return (String)getAttribute(name);
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
   }
   
   public final Color getColorAttribute(String name,Color defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return (Color)getAttribute(name);
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
     
   }
   
   public final boolean getBooleanAttribute(String name,boolean defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return ((Boolean)getAttribute(name)).booleanValue();
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
   }
   
   public final int getIntAttribute(String name,int defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return ((Integer)getAttribute(name)).intValue();
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
   }
   
   public final float getFloatAttribute(String name,float defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return ((Float)getAttribute(name)).floatValue();
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
   }

   public final double getDoubleAttribute(String name,double defaultVal) {
     if(getAttribute(name) == null) return defaultVal;
     try {
       return ((Double)getAttribute(name)).doubleValue();
     } catch(Throwable t) {
       t.printStackTrace();
       return defaultVal;
     }
   }

   /**
    * A null name yields null without touching the map; subclasses can change lookup by overriding
    * getInternalAttribute.
    */
   public synchronized Object getAttribute(String name) {
     if(name == null) return null;
     return getInternalAttribute(name);
   }
   
   protected Object getInternalAttribute(String name) {
     return attributes.get(name);
   }
   
   
   /**
    * A missing value gives "". The board location is formatted by the game board of this piece's
    * controller, and "" is returned when that board is absent; anything else uses toString.
    */
   public String getFormattedAttribute(String name) {
     Object att = getAttribute(name);
     if(att == null) return "";
     if(name.equals(TerrainPieceAttributes.BOARD_LOCATION_ATTRIBUTE)) {
       GameController gc = getGameController();
       if(gc == null) return "";
       GameBoard gb = gc.getGameBoard();
       if(gb == null) return "";
       return gb.formatBoardLocation((BoardLocation)att);
     }
     return att.toString();
   }

   
   /**
    * Returns the live map, so writes through it bypass the null checks and events of setAttribute.
    */
   public Map getAttributes() { return attributes; }
   
   /**
    * Fires a TerrainEvent if this piece is NOT frozen
    */
   public void setAttribute(String name,Object value) {
     setAttribute(name,value,!isFrozen());
   }
   
  /**
   * Null names and null values are ignored, the latter with a console message, so an attribute
   * can't be cleared here. The old value is read before put so the event can carry both. "boardId"
   * changes never fire, since the board id itself decides where events go.
   */
  public synchronized  void setAttribute(String name,Object value,boolean fireEvent) {
    if(name == null) return;
    if(value == null) {
      System.out.println("Attempting to assign attribute "+name+" to null!!");
      return;
    }
    Object oldVal = attributes.get(name);
    attributes.put(name,value);
    if(fireEvent) {
      if(!name.equals("boardId")) {
        fireTerrainEvent(name,oldVal,value);
      } 
    }
  }
  
  /**
   * Drops events when the value did not change, by identity or equals; setting depth 3 over a
   * stored Integer 3 fires nothing.
   */
  protected void fireTerrainEvent(String name,Object oldVal,Object value) {
    if(oldVal == value) return;
    if(oldVal != null && oldVal.equals(value)) return;
    TerrainEvent terrainEvent = new TerrainEvent(this,TerrainEvent.UPDATE,name,oldVal,value);
    fireTerrainEvent(terrainEvent);
  }

  /**
   * An "Id" change reaches the owning piece at once, even without a board. Only once a real board
   * id is set is any event, including that one, queued on the controller via
   * delayedFireTerrainEvent, passed to the piece, then to the changePiece hook.
   */
  public void fireTerrainEvent(TerrainEvent e) {
    if("Id".equals(e.getAttribute()) && getTerrainPiece() != null) {
      getTerrainPiece().changePiece(e);
    }
  	if(	!"NO BOARD ID".equals(getBoardId()) && getBoardId() != null) {

  		GameController gc = getGameController();
  		if(gc != null) {
  			gc.delayedFireTerrainEvent(e,true);
  		}

      if(getTerrainPiece() != null) getTerrainPiece().changePiece(e);
  		changePiece(e);
  		
  	}
  }
  /**
   * Allow for special piece handling prior to the delayed fired event
   */
  protected void changePiece(TerrainEvent e) {}

  public TerrainPiece getTerrainPiece() { return tp; }
  
  void setTerrainPiece(TerrainPiece tp) { this.tp = tp; }
  
  
  /**
   * Looks up the board through the GUB singleton by this piece's board id; null when no board is
   * registered under that id.
   */
  public GameController getGameController() { 
    GameBoard gb = GUB.getGUB().getGameBoard(getBoardId());
    if(gb == null) return null;
    return gb.getGameController();
  }
  
  public String getPieceClassName() { return (String)getAttribute("PieceClass"); }
  
  public String getPieceType() { return (String)getAttribute("type"); }

  public final boolean isFrozen() { return isFrozen; }

  public final void setIsFrozen(boolean isFrozen) { this.isFrozen = isFrozen; }

  public String getId() {
    return (String) getAttribute("Id");
  }
  

  /**
   * Falls back to "Terrain" when no chat line id is stored; TerrainPieceMenu uses this text as its
   * title.
   */
  public String getChatLineID() {
    String lineId = (String)getAttribute(CHATLINE_ID_ATTRIBUTE);
    if(lineId == null) return "Terrain";
    return lineId;
  }

  public void setChatLineID(String chatLine) {
      setAttribute(CHATLINE_ID_ATTRIBUTE,chatLine);
  }

  /**
   * Needs a game controller and board to exist; formats the current board location.
   */
  public String getChatLineLocation() {
      return getGameController().getGameBoard().formatBoardLocation(getBoardLocation());
  }

  public String getBoardId() {
    return (String) getAttribute("boardId");
  }
  
  public void setBoardId(String id) {
    setAttribute("boardId",id);
  }
  
  public void setId(String id) {
    setAttribute("Id",id);
  }
 
  
  public boolean getAllowLabelsShown() { return getBooleanAttribute(ALLOW_LABELS_SHOWN_ATTRIBUTE,Boolean.TRUE); }
  
  public void setAllowLabelsShown(boolean b) { setAttribute(ALLOW_LABELS_SHOWN_ATTRIBUTE,Boolean.valueOf(b)); }
  
  public String getLabel() { return getStringAttribute(LABEL_ATTRIBUTE,""); }
  
  public void setLabel(String label) { setAttribute(LABEL_ATTRIBUTE,label); }
    
  /**
   * Board location first, then label.
   */
  public String[] getInfoColumns() {
    Vector vec = new Vector();
    vec.addElement(BOARD_LOCATION_ATTRIBUTE);
    vec.addElement(LABEL_ATTRIBUTE);
    return (String[])vec.toArray(new String[vec.size()]);
  }
  
  /**
   * Returns a fresh copy, so callers can change x and y without altering the stored location.
   */
  public BoardLocation getBoardLocation() {
  	BoardLocation l =  (BoardLocation)getAttribute(BOARD_LOCATION_ATTRIBUTE);
  	if(l == null) return null;
  	return new BoardLocation(l.x,l.y);
  }
  

  public boolean containsBoardLocation(BoardLocation l) {
    if(getBoardLocation() == null) return false;
    return getBoardLocation().equals(l);
  }
  
  /**
   * Null when the piece has no location; otherwise the map computes the rectangle from a copy of
   * it.
   */
  public Rectangle getBoundedRectangle(pd.pfranz.map.Map map) {
  	if(getBoardLocation() == null) return null;
    return map.getBoundedRect(getBoardLocation());
  }
   
  /**
   * True whenever a non-empty id is stored under "StackPiece"; setStackPiece(String) turns null
   * into "", so passing null ends membership.
   */
  public boolean inStack() {
    return !"".equals(getStackPiece());
  }
  
  public void setStackPiece(String stackedId) {
  	if(stackedId == null) stackedId = "";
    setAttribute("StackPiece",stackedId);
  }
  
  public String getStackPiece() {
  	return getStringAttribute("StackPiece","");
  }
  
  /**
   * Uses the separate key "IsStackPiece", independent of the "StackPiece" id above.
   */
  public void setStackPiece(boolean bln) {
    setAttribute("IsStackPiece",Boolean.valueOf(bln));
  }
  
  public boolean isStackPiece() {
    return getBooleanAttribute("IsStackPiece",false);
  }
  
  public void setTransparent(boolean t) { setAttribute(TRANSPARENT_ATTRIBUTE,Boolean.valueOf(t)); }
  
  public boolean isTransparent() {
    return getBooleanAttribute(TRANSPARENT_ATTRIBUTE,false);
  }
  
  public void setColor(Color c) { setAttribute(COLOR_ATTRIBUTE,c); }
  
  public Color getColor() {
    return getColorAttribute(COLOR_ATTRIBUTE,Color.white);
  }
  
  public void setOutlineWidth(int i) { setAttribute(OUTLINE_WIDTH_ATTRIBUTE,Integer.valueOf(i)); }
  
  public int getOutlineWidth() { 
    return getIntAttribute(OUTLINE_WIDTH_ATTRIBUTE,0);
  }
  
  public void setOutlineColor(Color c) { setAttribute(OUTLINE_COLOR_ATTRIBUTE,c); }
  
  public Color getOutlineColor() {
    return getColorAttribute(OUTLINE_COLOR_ATTRIBUTE,Color.black);
  }
  
  /**
   * Stored as Integer, matching DEFAULT_DEPTH and the cast in getIntAttribute.
   */
  public void setDepth(int i) { setAttribute(DEPTH_ATTRIBUTE,new Integer(i)); }
    
  public int getDepth() {
    return getIntAttribute(DEPTH_ATTRIBUTE,0);
  }
  
  /**
   * Adopts the given Vector itself, so later changes the caller makes to it reach the list but not
   * "PiecesInStack" until the next rewrite; null gives an empty stack.
   */
  public synchronized void setStackPieceIds(Vector stack) {
    if(stack == null) {
      stackedPieces = new Vector();
    } else {
      stackedPieces = stack;
    }
    createStackAttributeFromArray(!isFrozen());
  }
  
  /**
   * Fires an event if this piece is not frozen
   */
  public void addPieceToStack(String id) { addPieceToStack(id,!isFrozen()); }
  
  /**
   * Ids already present are ignored, so the list holds no duplicates and the attribute is
   * rewritten only on a real addition.
   */
  public synchronized void addPieceToStack(String id, boolean fireEvent) { 
    if(stackedPieces == null) processStackAttribute();
    if(!isInStack(id)) {
      stackedPieces.add(id);
      createStackAttributeFromArray(fireEvent); 	
    }
  }
   
  public void removeFromStack(String id) {
	removeFromStack(id,!isFrozen());  
  } 
  
  /**
   * The attribute is rewritten even when the id was absent; fireTerrainEvent then drops the event
   * because the string is unchanged.
   */
  public synchronized  void removeFromStack(String id,boolean fireEvent) {
    if(stackedPieces == null) processStackAttribute();
    stackedPieces.remove(id);
    createStackAttributeFromArray(fireEvent);
  }
  
  public void clearStack() {
  	clearStack(!isFrozen());
  } 

  public synchronized void clearStack(boolean fireEvent) {
    if(stackedPieces == null) processStackAttribute();
    stackedPieces.clear();
    createStackAttributeFromArray(fireEvent);
  }
  
  public synchronized boolean isInStack(String id) {
    if(stackedPieces == null) processStackAttribute();
    return stackedPieces.contains(id);
  }
  
  /**
   * Returns the internal list; changes made through it reach "PiecesInStack" only on the next add,
   * remove, clear or setStackPieceIds.
   */
  public synchronized List getStackPieceIds() {
  	if(stackedPieces == null) processStackAttribute();
    return stackedPieces;
  }
  
  /**
   * Merges the parsed ids into any existing entries, skipping duplicates; "a,b,a" gives [a, b].
   * With no attribute it only makes sure an empty list exists.
   */
  protected  void processStackAttribute() {
    String list = (String)getInternalAttribute("PiecesInStack");
    if(list == null) {
      if(stackedPieces == null) stackedPieces = new Vector();
      return;
    }
    StringTokenizer toker = new StringTokenizer(list,",");
    if(stackedPieces == null) stackedPieces = new Vector();
    String token;
    while(toker.hasMoreTokens()) {
    	token  = toker.nextToken();
    	if(!stackedPieces.contains(token)) stackedPieces.add(token);
    }
  }
  
  /**
   * Joins ids with commas and no trailing one: [a, b] becomes "a,b", an empty list becomes "".
   */
  protected void createStackAttributeFromArray(boolean fireEvent) {
  	String Ids = "";
  	if(stackedPieces != null) {
      for(int t=0;t<stackedPieces.size();t++) {
        if(t > 0) Ids = Ids.concat(",");
        Ids = Ids.concat((String)(stackedPieces.get(t)));
      }
  	}
    setAttribute("PiecesInStack",Ids,fireEvent);
  }
  
  public void setBoardLocation(int l1,int l2) {
    setBoardLocation(new BoardLocation(l1,l2));
  }
  
  /**
   * Loads the stack first because stacked pieces move with this one. A null location is refused by
   * setAttribute and nothing propagates. Each stacked piece the controller finds gets the same x
   * and y, which in turn moves whatever it stacks; ids with no piece are skipped.
   */
  public void setBoardLocation(BoardLocation l) {
    if(stackedPieces == null) processStackAttribute();
    setAttribute(BOARD_LOCATION_ATTRIBUTE,l);
    if(l == null) return;
    for(int t=0;t<stackedPieces.size();t++) {
      TerrainPiece p = getGameController().getTerrainPiece((String)stackedPieces.get(t));
      if(p == null) {
        continue;
      }
      p.getAttributes().setBoardLocation(l.x,l.y);
      
    }
  }
  
  public String getImageName() {
    return getStringAttribute("ImageName","");
  }
  
  /**
   * Backslashes become forward slashes, so hills\low.gif is stored as hills/low.gif; null leaves
   * the stored name unchanged.
   */
  public void setImageName(String name) {
  	if(name == null) {
  		String ZERO = "-";
      return;
  	}
    setAttribute("ImageName",name.replace('\\','/'));
  }
  
  public String getImageDir() { return getPluginDir(); }
  
  /**
   * The plugin's directory, or "." when GUB knows none, plus "/images/Terrain", e.g.
   * "./images/Terrain".
   */
  public String getPluginDir() {
    String dir = GUB.getGamePluginDir(getPluginId());
    if(dir == null) dir = "."; 
    return dir+"/images/Terrain"; 
  }
  
  public String getPluginId() { return getStringAttribute("pluginId",""); }
  
  public void setPluginId(String id) { setAttribute("pluginId",id); }
  
  public boolean decode(String line) {
  	return decode(line,".");
  }
  
  /**
   * A line without "|" returns false with nothing changed. Otherwise the plugin id and decoded
   * values are stored while frozen, so no events fire; the object is unfrozen only on success, so
   * a failed decode leaves it frozen and returns false.
   */
  public boolean decode(String line,String pluginId) {
    int rVal = line.indexOf("|");
    if(rVal < 0) return false;
    
    StringToker toks = new StringToker(line,"|");
    setIsFrozen(true);
    try {
      setPluginId(pluginId);
      assignTokens(toks);
    } catch (Exception e) {
      System.err.println("Unable to decode " +line +" in "+getClass().getName());
      e.printStackTrace(System.err);
      return false;
    } 
    setIsFrozen(false);
    return true;
  }
  
  /**
   * Fixed token order: image name, transparency, depth, so "hill.gif|true|3" gives image hill.gif,
   * transparent, depth 3. Boolean.valueOf gives false for anything but "true" in any case, and a
   * non-numeric depth throws NumberFormatException, which decode catches.
   */
  protected void assignTokens(StringToker toker)  
    throws NumberFormatException {
      setImageName((String)toker.nextElement());
      setTransparent(Boolean.valueOf((String)toker.nextElement()).booleanValue());
      setDepth(Integer.valueOf((String)toker.nextElement()).intValue());          
  }


}
