/*
 * Holds the attribute set for a seeking-weapon game piece on top of the moving-piece attributes.
 * initAttributes seeds the defaults, and the typed getters and setters read and write that same
 * keyed store. The two column lists decide which keys appear in the info and reveal views.
 * reportAttribute and getFormattedAttribute intercept a few keys and pass everything else to the
 * parent. revealInfo widens a reveal request so that target_id goes out with target, and decode
 * strips a trailing "|"-separated unit type before the parent decodes the rest.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBSeekingWeaponGamePieceAttributes extends SFBMovingGamePieceAttributes {
   static final long serialVersionUID = 7801736478391736765L;

   public SFBSeekingWeaponGamePieceAttributes(GamePiece p) {
      super(p);
   }

   protected void initAttributes() {
      // The parent's defaults are seeded first, and the keys below are added on top of them.
      super.initAttributes();
      setAttribute("seeking_type","");
      setAttribute("type","");
      setAttribute("complete_loadout","");
      setAttribute("special_orders","");
      setAttribute("target","You");
      setAttribute("type_def_line","");
      setAttribute("launched_from","");
      setAttribute("impulse_launched","?.?");
      setAttribute("launch_unit_id","?.?");
      setAttribute("max_speed",new Integer(64));
      setAttribute("damage_taken",new Integer(0));
      setAttribute("size_class",new Integer(7));
      setAttribute("pseudo",Boolean.valueOf(false));
      // The value is one comma-separated string of attribute keys; target_id and speed_plot are
      // listed here although this method never seeds them.
      setAttribute("hidden","type,target,target_id,special_orders,pseudo,complete_loadout,speed_plot");
      setAttribute("unit_type","Seeking Weapon");
      // The actual speed starts at 32, below the max_speed default of 64.
      setActualSpeed(32);
   }
	
   /**
    * Appends to whatever vector the parent returns and hands back that same vector.
    */
   public Vector getRevealColumns() {
      Vector columns = super.getRevealColumns();
      columns.addElement("type");
      columns.addElement("complete_loadout");
      columns.addElement("target");
      return columns;	
   }

   public Vector getInfoColumns() {
      Vector columns = super.getInfoColumns();
      columns.addElement("impulse_launched");
      columns.addElement("launch_unit_id");
      columns.addElement("launched_from");
      columns.addElement("damage_taken");
      columns.addElement("type");
      columns.addElement("complete_loadout");
      columns.addElement("target");
      columns.addElement("special_orders");
      columns.addElement("pseudo");
      return columns;	
   }

   /**
    * Only "pseudo" gets custom text: true prints "Seeking Weapon is Fake", while false or a
    * missing value (through the false default) prints "Seeking Weapon is Real".
    */
   public void reportAttribute(String attribute, StringBuffer sb) {
      if("pseudo".equals(attribute) == false) {
         super.reportAttribute(attribute,sb);
         return;
      }
      sb.append("Seeking Weapon is ");
      if(getBooleanAttribute("pseudo",false) == false) {
         sb.append("Real");
         return;
      }
      sb.append("Fake");
   }

   /**
    * When any entry equals "target", a copy one element longer is built with "target_id" at the
    * end, so {"type","target"} becomes {"type","target","target_id"}. The break adds it only once.
    * A null array returns without calling the parent.
    */
   public void revealInfo(String[] reveal, String id) {
      if (reveal == null) return;
      for(int i = 0; i < reveal.length;i++) {
         if("target".equals(reveal[i]) == true) {
            String[] newReveal;
            newReveal = new String[reveal.length + 1];
            System.arraycopy(reveal,0,newReveal,0,reveal.length);
            newReveal[reveal.length] = "target_id";
            reveal = newReveal;
            System.out.println("Add target_id to reveal");
            break;
         }
      }
      super.revealInfo(reveal,id);
   }

   public String    getTypeDefLine() { return (String)getAttribute("type_def_line"); }
   public void      setTypeDefLine(String s) { setAttribute("type_def_line",s); }

   public void      setMaxSpeed(int s) { setAttribute("max_speed",new Integer(s));}
   public int       getMaxSpeed() { return getIntAttribute("max_speed",64);}
   /**
    * Clamps to getMaxSpeed before storing: with a max of 20, a request of 32 stores 20, and lower
    * values pass through unchanged.
    */
   public void setCurrentSpeed(int s) { 
      if(s > getMaxSpeed()) {
         s = getMaxSpeed();
      }
      super.setCurrentSpeed(s);
   }

   public String getCompleteLoadout() { return (String)getAttribute("complete_loadout"); }
   public void   setCompleteLoadout(String s) { setAttribute("complete_loadout",s); }

   public String getSeekingWeaponType() { return (String)getAttribute("seeking_type");}
   public void   setSeekingWeaponType(String s) { setAttribute("seeking_type",s); }

   public String getType() { return (String)getAttribute("type");}
   public void   setType(String s) { setAttribute("type",s); }
   public String getImpulseLaunched() { return (String)getAttribute("impulse_launched");}
   public void   setImpulseLaunched(String s) { setAttribute("impulse_launched",s); }

   public String getSpecialOrders() { return (String)getAttribute("special_orders"); }
   public void   setSpecialOrders(String s) { setAttribute("special_orders",s); }

   public String getTarget() { return (String)getAttribute("target"); }
   public void   setTarget(String s) { setAttribute("target",s); }
   public String getTargetId() { return (String)getAttribute("target_id"); }
   public void   setTargetId(String s) { setAttribute("target_id",s); }

   public String getLaunchUnitId() { return (String)getAttribute("launch_unit_id");}
   public void   setLaunchUnitId(String s) { setAttribute("launch_unit_id",s); }

   public String getLaunchedFrom() { return (String)getAttribute("launched_from");}
   public void   setLaunchedFrom(String s) { setAttribute("launched_from",s); }
   /**
    * A missing pseudo attribute reads as false rather than failing the cast.
    */
   public boolean getPseudo() { 
      if(getAttribute("pseudo") == null){
         return false;
      } 
      return ((Boolean)getAttribute("pseudo")).booleanValue();
   }
   public void   setPseudo(boolean b) { setAttribute("pseudo",Boolean.valueOf(b)); }

   /**
    * Unboxes the stored Integer with no fallback default, so it relies on initAttributes having
    * stored one.
    */
   public int    getDamageTaken() { return ((Integer)getAttribute("damage_taken")).intValue();}
   public void   setDamageTaken(int d) { setAttribute("damage_taken",new Integer(d)); }

   public int   getSizeClass() { return getIntAttribute("size_class",7); }

   /**
    * Values of launch_unit_id and target are shown through getUnitLabel instead of raw; null
    * values and all other keys go to the parent.
    */
   public String getFormattedAttribute(String key) {
      Object o = getAttribute(key);
      if(o == null) {
         return super.getFormattedAttribute(key);
      }
      if(key.equals("launch_unit_id") || key.equals("target")) {
         String value = (String)o;
         return getUnitLabel(value);
      }
      return super.getFormattedAttribute(key);
   }

   /**
    * The text after the last "|" becomes both unit_type and seeking_type, and only the part before
    * it goes to the parent: "a|b|X" passes "a|b" and sets both keys to "X". With no "|" at all it
    * returns false and changes nothing. Both keys are written after super.decode, so they are the
    * last values stored.
    */
   public boolean decode(String encodedString,String key) {
      int index = encodedString.indexOf("|");
      if(index < 0) return false;
      String unitType = encodedString.substring( encodedString.lastIndexOf("|") + 1 );
      boolean b = super.decode(encodedString.substring(0,encodedString.lastIndexOf("|")),key);
      setAttribute("unit_type", unitType);
      setAttribute("seeking_type",unitType);
      return b;
   }
}
