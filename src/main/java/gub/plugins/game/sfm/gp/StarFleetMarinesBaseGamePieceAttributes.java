/*
 * Attribute set for these pieces. It adds race, unit type, hit points, stun, action-taken and
 * opportunity-fire values on top of the facing attributes, each stored under a string key with
 * typed getters that fall back to defaults. decode strips race and unit type off the end of a
 * saved string before the parent parses the rest.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

public class StarFleetMarinesBaseGamePieceAttributes extends CalcFacingGamePieceAttributes {
   static final long serialVersionUID = 4667124289659158200L;
	
   public StarFleetMarinesBaseGamePieceAttributes(GamePiece parent) {
      super(parent);
   }

   /**
    * The defaults are empty strings, zero hit points and every flag false, so the getters return
    * these until something is set.
    */
   protected void initAttributes() {
      super.initAttributes();
      setAttribute("race", "");
      setAttribute("unit_type", "");
      setAttribute("hit_points", Integer.valueOf(0));
      setAttribute("max_hit_points", Integer.valueOf(0));
      setAttribute("is_stunned", Boolean.valueOf(false));
      setAttribute("is_action_taken", Boolean.valueOf(false));
      setAttribute("opportunity_fire", Boolean.valueOf(false));
   }

   /**
    * Unit type, race and hit points are appended after the parent's columns, in that order.
    */
   public Vector getInfoColumns() {
      Vector cols = super.getInfoColumns();
      cols.addElement("unit_type");
      cols.addElement("race");
      cols.addElement("hit_points");
      return cols;
   }

   public void setRace(String race) {
      setAttribute("race", race);
   }

   public String getRace() {
      return (String)getAttribute("race");
   }

   public void setUnitType(String utype) {
      setAttribute("unit_type", utype);
   }

   public String getUnitType() {
      return (String)getAttribute("unit_type");
   }

   public void setHitPoints(int hp) {
      setAttribute("hit_points", Integer.valueOf(hp));
   }

   public int getHitPoints() {
      return getIntAttribute("hit_points", 0);
   }

   public void setMaxHitPoints(int hp) {
      setAttribute("max_hit_points", Integer.valueOf(hp));
   }

   public int getMaxHitPoints() {
      return getIntAttribute("max_hit_points", 0);
   }

   public void setStunned(boolean value) {
      setAttribute("is_stunned", Boolean.valueOf(value));
   }

   public boolean isStunned() {
      return getBooleanAttribute("is_stunned", false);
   }

   public void setActionTaken(boolean val) {
      setAttribute("is_action_taken", Boolean.valueOf(val));
   }

   public boolean isActionTaken() {
      return getBooleanAttribute("is_action_taken", false);
   }

   public void setOpportunityFire(boolean val) {
      setAttribute("opportunity_fire", Boolean.valueOf(val));
   }

   public boolean isOpportunityFire() {
      return getBooleanAttribute("opportunity_fire", false);
   }

   /**
    * The string is expected to end with "|race|unitType". For "rest|R|T", the unit type is "T",
    * the race is "R" and "rest" goes to the parent. With no "|" at all, it returns false and
    * changes nothing.
    */
   public boolean decode(String str, String loc) {
      if (str.indexOf("|") < 0) return false;
      String utype = str.substring(str.lastIndexOf("|") + 1);
      str = str.substring(0, str.lastIndexOf("|"));
      String race = str.substring(str.lastIndexOf("|") + 1);
      str = str.substring(0, str.lastIndexOf("|"));
      // Race and unit type are set even when the parent decode returns false, and the parent's
      // result is returned unchanged.
      boolean ret = super.decode(str, loc);
      setRace(race);
      setUnitType(utype);
      return ret;
   }

}
