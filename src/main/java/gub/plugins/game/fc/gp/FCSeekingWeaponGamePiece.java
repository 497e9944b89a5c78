/*
 * Models a launched seeking weapon as a moving game piece whose settings live in a
 * FCSeekingWeaponGamePieceAttributes object. Typed accessors cast attribs to that class, and the
 * rest read attribute keys directly. When setID runs and the launching unit can be found through
 * the game controller, the expendable definition is rebuilt from the stored type-definition line,
 * marked pseudo if the flag is set, and reported to that unit. Acceleration and move cancellation
 * throw. The popup menu drops those items and adds speed, damage and info actions that only the
 * local owner can use, and drawing is skipped while the FC board hides seeking weapons.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.SinglePieceAttributeDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;

public class FCSeekingWeaponGamePiece extends FCMovingGamePiece {

  /**
   * Only a Plasma definition can be pseudo, so null and every other definition type report false;
   * a Plasma answers from its own flag.
   */
  public static boolean isPseudo( ExpendableTypeDef def ) {
    if (def == null || !(def instanceof Plasma))
      return false;

    return ((Plasma) def).isPseudo();
  }

  /**
   * Null and non-Plasma definitions pass through unchanged; only a Plasma is converted, through
   * Plasma.convertToReal.
   */
  public static ExpendableTypeDef trimPseudo( ExpendableTypeDef def ) {
    if (def == null || !(def instanceof Plasma))
      return def;

    return Plasma.convertToReal( (Plasma) def );
  }

  /**
   * Same pass-through rule as trimPseudo, but converts with Plasma.convertToPseudo; setID uses it
   * when the pseudo attribute is true.
   */
  public static ExpendableTypeDef addPseudo( ExpendableTypeDef def ) {
    if (def == null || !(def instanceof Plasma))
      return def;

    return Plasma.convertToPseudo( (Plasma) def );
  }

  public FCSeekingWeaponGamePiece(String typename, String id) {
    super(typename, id);
  }

  public FCSeekingWeaponGamePiece(GamePieceAttributes a) {
    super(a);
  }

  public FCSeekingWeaponGamePiece() {
    super();
  }

  /**
   * The launch is reported only when the launch unit id is non-empty, a controller exists, it
   * resolves that id to an FCMovingGamePiece, and a type-definition line is stored; in every other
   * case only the id changes.
   */
  public void setID(String id) {
    super.setID(id);
    // now that we have the id, register the launch with the launching unit.
    if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null
        && getGameController().getGamePiece(getLaunchUnitId()) instanceof FCMovingGamePiece) {
      FCMovingGamePiece u = (FCMovingGamePiece) getGameController().getGamePiece(getLaunchUnitId());
      ExpendableTypeDef def = null;
      // Only a null line skips the report; an empty line is still handed to createDefFromString.
      if (getTypeDefLine() != null) {
        def = ExpendableTypeDef.createDefFromString(getTypeDefLine());
        if (getPseudo()) {
          def = addPseudo(def);
        }
        // The pseudo conversion has to happen before this call, so the launching unit records the
        // pseudo form rather than the real one.
        u.launchFrom(getLaunchedFrom(), def);
      }
    }
  }

  /**
   * These typed accessors assume attribs came from createAttributes; any other attributes object
   * makes the cast throw ClassCastException.
   */
  public String getTypeDefLine() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getTypeDefLine();
  }

  public void setTypeDefLine(String line) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setTypeDefLine(line);
  }

  public String getSeekingWeaponType() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getSeekingWeaponType();
  }

  public void setSeekingWeaponType(String type) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setSeekingWeaponType(type);
  }

  /**
   * Reads the "type" key directly; it is the same slot that initAttributes presets to an empty
   * string.
   */
  public String getType() {
    return (String) attribs.getAttribute("type");
  }

  public void setType(String a) {
    attribs.setAttribute("type", a);
  }

  public String getCompleteLoadout() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getCompleteLoadout();
  }

  public void setCompleteLoadout(String a) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setCompleteLoadout(a);
  }

  public String getImpulseLaunched() {
    return (String) attribs.getAttribute("impulse_launched");
  }

  public void setImpulseLaunched(String impulse) {
    attribs.setAttribute("impulse_launched", impulse);
  }

  public String getSpecialOrders() {
    return (String) attribs.getAttribute("special_orders");
  }

  public void setSpecialOrders(String orders) {
    attribs.setAttribute("special_orders", orders);
  }

  public String getTarget() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getTarget();
  }

  public void setTarget(String target) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setTarget(target);
  }

  public String getLaunchUnitId() {
    return (String) attribs.getAttribute("launch_unit_id");
  }

  public void setLaunchUnitId(String id) {
    attribs.setAttribute("launch_unit_id", id);
  }

  public String getLaunchedFrom() {
    return (String) attribs.getAttribute("launched_from");
  }

  public void setLaunchedFrom(String hex) {
    attribs.setAttribute("launched_from", hex);
  }

  /**
   * A missing entry reads as false; a stored value must be a Boolean, as setPseudo writes, or the
   * cast throws.
   */
  public boolean getPseudo() {
    if (attribs.getAttribute("pseudo") == null)
      return false;

    return ((Boolean) attribs.getAttribute("pseudo")).booleanValue();
  }

  public void setPseudo( boolean b ) {
    attribs.setAttribute("pseudo", new Boolean(b));
  }

  public int getDamageTaken() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getDamageTaken();
  }

  public void setDamageTaken(int damage) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setDamageTaken(damage);
  }

  public int getWarheadStrength() {
    return ((FCSeekingWeaponGamePieceAttributes) this.attribs).getWarheadStrength();
  }

  public void setWarheadStrength(int value) {
    ((FCSeekingWeaponGamePieceAttributes) this.attribs).setWarheadStrength(value);
  }

  /**
   * Turn 0 or 1 without a tractor defers to the superclass; for example, turn 2 returns false
   * whatever the tractor state.
   */
  protected boolean goStraightOnTurn(int turn) {
    // Past the first turn, or while held by a tractor, the weapon never goes straight.
    if (turn <= 1 && !isTractorAttached())
      return super.goStraightOnTurn(turn);
    return false;
  }

  /**
   * Always throws, so nothing may offer acceleration for this piece; the menu constructor removes
   * the ACCEL_MOVE item for that reason.
   */
  public void addMoves(int n, int gameturn) {
    throw new IllegalArgumentException("Seeking Weapons can not accelerate.");
  }

  /**
   * Always throws; the matching CANCEL_MOVE item is removed from the popup menu.
   */
  public void cancelMove(int id) {
    throw new IllegalArgumentException("Seeking Weapons can not cancel moves.");
  }

  protected GamePiecePopupMenu createPopupMenu() {
    return new FCSeekingWeaponGamePieceMenu(attribs);
  }

  protected GamePieceAttributes createAttributes() {

    return new FCSeekingWeaponGamePieceAttributes(this);
  }

  protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {

    return new FCSeekingWeaponPromptDlg(frame, "Seeking Weapon Settings", gc, this);
  }

  /**
   * A null Graphics draws nothing; a non-null board is assumed to be an FCGameBoard, and its hide
   * flag suppresses drawing entirely.
   */
  public void renderComponent(Graphics g, int x, int y) {
    if (g == null)
      return;

    GameBoard gameboard = getGameBoard();
    if (gameboard != null && ((FCGameBoard) gameboard).isHideSeekingWeapons())
      return;

    super.renderComponent(g, x, y);
  }

  public class FCSeekingWeaponGamePieceMenu extends FCMovingGamePieceMenu {

    JMenuItem changeSpeed;

    JMenuItem changeDamage;

    JMenuItem viewSeekingInfo;

    /**
     * Each new item gets an action command so SetState can later find it by command in a JMenu;
     * the inherited accelerate and cancel items are also located by command, and removal is
     * skipped if either is absent.
     */
    public FCSeekingWeaponGamePieceMenu(GamePieceAttributes a) {
      super(a);

      JMenuItem m = new JMenuItem("Change Speed...");
      m.addActionListener(new ChangeSpeed());
      m.setActionCommand("CHANGE_SPEED");
      changeSpeed = m;
      add(changeSpeed);

      m = new JMenuItem("Change Damage Taken...");
      m.addActionListener(new ChangeDamageTaken());
      m.setActionCommand("CHANGE_DAMAGE_TAKEN");
      changeDamage = m;
      add(changeDamage);

      m = new JMenuItem("View Seeking Weapon Info...");
      m.addActionListener(new ViewType());
      viewSeekingInfo = m;
      viewSeekingInfo.setActionCommand("VIEW_SEEKING_INFO");
      add(new JSeparator());
      add(viewSeekingInfo);

      m = MenuUtil.findActionItem(this, "ACCEL_MOVE");
      if (m != null)
        this.remove(m);
      m = MenuUtil.findActionItem(this, "CANCEL_MOVE");
      if (m != null)
        this.remove(m);
    }

    /**
     * The JMenu form of this menu is kept in step through SetState instead of through show.
     */
    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, getGamePiece());
    }

    /**
     * Runs after super.show so the owner check overrides whatever enabling the superclass applied;
     * "false || owner" is simply owner.
     */
    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);

      // Only enable option if owner of piece.
      boolean owner = getGamePiece().isLocalOwner();
      viewSeekingInfo.setEnabled(false || owner);
      changeSpeed.setEnabled(false || owner);
      changeDamage.setEnabled(false || owner);
    }

    /**
     * These fields shadow the outer menu's fields and are filled by action-command lookup, so the
     * JMenu must contain all three items or menuSelected fails on a null item.
     */
    public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {

      JMenuItem changeSpeed;

      JMenuItem changeDamage;

      JMenuItem viewSeekingInfo;

      public SetState(JMenu menu, GamePiece gp) {
        super(menu, gp);
        changeSpeed = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_SPEED");
        changeDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),
            "CHANGE_DAMAGE_TAKEN");
        viewSeekingInfo = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),
            "VIEW_SEEKING_INFO");
      }

      public void menuSelected(MenuEvent e) {
        super.menuSelected(e);
        // Only enable option if owner of piece.
        boolean owner = FCSeekingWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();
        changeSpeed.setEnabled(false || owner);
        changeDamage.setEnabled(false || owner);
        viewSeekingInfo.setEnabled(false || owner);
      }
    }
  }

  /**
   * Opens an attribute dialog limited to the "Label" and "target" entries of this piece.
   */
  class ViewType implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      new SinglePieceAttributeDlg(getGameController(), FCSeekingWeaponGamePiece.this
          .getAttributeObject(), new String[] {
          "Label", "target"
      }, "Seeking Weapon Info", true);
    }
  }

  /**
   * Non-owners get a message and no change. Cancelling the prompt returns null and leaves the
   * value as it was. Text that is not an integer is dropped silently. The number entered replaces
   * the total rather than adding to it, and any integer, even a negative one, is accepted.
   */
  class ChangeDamageTaken implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent(),
            "Sorry only the owner can change the damage to this piece");
        return;
      }

      String s = (String) JOptionPane.showInputDialog(notifyParentComponent(),
          "Enter the total damage taken: ", "Damage Taken", JOptionPane.PLAIN_MESSAGE, null,
          null, "" + getDamageTaken());
      if (s == null)
        return;

      int i = getDamageTaken();
      try {
        i = Integer.valueOf(s).intValue();
      } catch (Throwable err) {
        return;
      }

      setDamageTaken(i);
    }
  }

  /**
   * Uses the same owner, cancel and parse rules as ChangeDamageTaken, then accepts only 0, 8, 16,
   * 24 or 32; for example, 20 parses but shows the invalid-speed dialog and keeps the old base
   * speed.
   */
  class ChangeSpeed implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent(),
            "Sorry only the owner can change the speed of this piece");
        return;
      }

      String s = (String) JOptionPane.showInputDialog(notifyParentComponent(),
          "Enter the new speed: ", "Change Speed", JOptionPane.PLAIN_MESSAGE, null, null, ""
              + getBaseSpeed());
      if (s == null)
        return;

      int i = getBaseSpeed();
      try {
        i = Integer.valueOf(s).intValue();
      } catch (Throwable err) {
        return;
      }

      // The empty branch lets valid speeds fall through to setBaseSpeed; every other number
      // returns early after the error dialog.
      if (i == 0 || i == 8 || i == 16 || i == 24 || i == 32)
        ;
      else {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Speed " + i
            + " is not a valid speed", "Invalid Base Speed", JOptionPane.ERROR_MESSAGE);
        return;
      }

      setBaseSpeed(i);
    }
  }
}
