/*
 * Holds a seeking weapon's attribute defaults, adds its entries to the info column list, shows
 * unit-id values as unit labels, and decodes an encoded form carrying a trailing session field.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class FCSeekingWeaponGamePieceAttributes extends FCMovingGamePieceAttributes {
  static final long serialVersionUID = 7801736478391736764L;

  public FCSeekingWeaponGamePieceAttributes(GamePiece gp) {
    super(gp);
  }

  /**
   * The superclass runs first, and these values are written over it. launch_unit_id starts as the
   * non-empty "?.?", and target starts as "You". "hidden" is a comma-separated list of attribute
   * names. The base speed of 32 is one of the values ChangeSpeed accepts.
   */
  protected void initAttributes() {
    super.initAttributes();
    setAttribute("seeking_type", "");
    setAttribute("type", "");
    setAttribute("complete_loadout", "");
    setAttribute("special_orders", "");
    setAttribute("target", "You");
    setAttribute("type_def_line", "");
    setAttribute("launched_from", "");
    setAttribute("impulse_launched", "?.?");
    setAttribute("launch_unit_id", "?.?");
    setAttribute("damage_taken", new Integer(0));
    setAttribute("warhead_strength", new Integer(0));
    setAttribute("hidden", "special_orders,pseudo,complete_loadout,warhead_strength");
    setAttribute("unit_type", "Seeking Weapon");
    setBaseSpeed(32);
  }

  /**
   * Returns the superclass list unchanged; no seeking-weapon entries are added here.
   */
  public Vector getRevealColumns() {
    return super.getRevealColumns();
  }

  /**
   * The seeking-weapon keys are appended after the superclass columns in a fixed order; "pseudo"
   * is listed even though initAttributes does not preset it.
   */
  public Vector getInfoColumns() {
    Vector cols = super.getInfoColumns();
    cols.addElement("impulse_launched");
    cols.addElement("launch_unit_id");
    cols.addElement("launched_from");
    cols.addElement("damage_taken");
    cols.addElement("type");
    cols.addElement("complete_loadout");
    cols.addElement("target");
    cols.addElement("special_orders");
    cols.addElement("pseudo");
    cols.addElement("warhead_strength");
    return cols;
  }

  public String getTarget() {
    return (String) getAttribute("target");
  }

  public void setTarget(String target) {
    setAttribute("target", target);
  }

  public String getTypeDefLine() {
    return (String) getAttribute("type_def_line");
  }

  public void setTypeDefLine(String line) {
    setAttribute("type_def_line", line);
  }

  public String getSeekingWeaponType() {
    return (String) getAttribute("seeking_type");
  }

  public void setSeekingWeaponType(String type) {
    setAttribute("seeking_type", type);
  }

  public String getCompleteLoadout() {
    return (String) getAttribute("complete_loadout");
  }

  public void setCompleteLoadout(String a) {
    setAttribute("complete_loadout", a);
  }

  /**
   * Casts directly, so the value must be an Integer, as initAttributes and setDamageTaken store;
   * warhead strength instead uses getIntAttribute with a default of 0.
   */
  public int getDamageTaken() {
    return ((Integer) getAttribute("damage_taken")).intValue();
  }

  public void setDamageTaken(int damage) {
    setAttribute("damage_taken", new Integer(damage));
  }

  public int getWarheadStrength() {
    return getIntAttribute("warhead_strength", 0);
  }

  public void setWarheadStrength(int value) {
    setIntAttribute("warhead_strength", value);
  }

  /**
   * launch_unit_id and target hold unit ids and are shown through getUnitLabel; missing values and
   * all other names use the superclass formatting.
   */
  public String getFormattedAttribute(String name) {
    Object a = getAttribute(name);
    if (a == null)
      return super.getFormattedAttribute(name);
    if (name.equals("launch_unit_id") || name.equals("target"))
      return getUnitLabel((String) a);
    return super.getFormattedAttribute(name);
  }
  
  /**
   * Text after the last '|' is written to both unit_type and seeking_type once the superclass has
   * decoded the rest, even if that decode failed. For example, "a|b|X" decodes "a|b" and sets both
   * to "X". Input without '|' decodes nothing and returns false.
   */
  @Override
  public boolean decode(String source, String lineup) {
    if (source.indexOf("|") >= 0) {
      String session = source.substring(source.lastIndexOf("|") + 1);
      boolean decoded = super.decode(source.substring(0, source.lastIndexOf("|")), lineup);
      this.setAttribute("unit_type", session);
      this.setAttribute("seeking_type", session);
      return decoded;
    }
    return false;
  }
}
