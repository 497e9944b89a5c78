/*
 * Holds the boxes drawn over a sheet image. It loads and saves them as lines prefixed with "SSD=",
 * and tracks damage by destroying and restoring boxes of kind 150. It also builds lists of
 * expendable items from the boxes that are still usable. processFighter fills in the image name,
 * then a single box size shared by every Box, then the box array, and saveFighter writes the same
 * three parts back in that order. The inner Box class reads the shared size, the selected box, the
 * definition-mode flag and the change log from its owning FighterSSD. Lookups map box kinds to
 * types through SSD, and most return null rather than an empty array when nothing matches.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.gp.ImageFileDefinition;
import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.pfranz.util.ReaderUtil;

public class FighterSSD implements Serializable, SSDUserInterface {
  static final long serialVersionUID = -3333793595291505893L;
  /**
   * State codes kept in Box.state; paint picks a colour from them, and canBeDestroyed treats only
   * Undamaged and RepairedAs as usable.
   */
  public static final short SSDBox_Undefined = -1;
  public static final short SSDBox_Undamaged = 1;
  public static final short SSDBox_Destroyed = 2;
  public static final short SSDBox_RepairedAs = 3;
  public static final short SSDBox_Selected = 4;
  /**
   * Every line written by saveFighter starts with this marker, and processFighter ignores lines
   * that lack it.
   */
  private static final String prefixSSD = "SSD=";
  private static final String delimiter = ",";
  /**
   * One width and height shared by every box; Box.hit, paint and needToDraw read them from the
   * owning instance.
   */
  short sizeX, sizeY;

  /**
   * Log of state changes: each Box.changeState that alters a state appends that box's status line,
   * taken before the change, followed by '|'.
   */
  StringBuffer changeBuffer = new StringBuffer();
  /**
   * Null when no boxes have been loaded or added; every method that adds or removes a box replaces
   * the whole array.
   */
  Box[] boxes;
  ImageFileDefinition fileDef;
  /**
   * Set only by the file-based loadFighter; the byte-array load leaves it as it was.
   */
  String fileName;
  String imageFilename;

  /**
   * Transient, so both reset to false and null after deserialization; definitionMode makes
   * undamaged boxes visible in paint.
   */
  transient boolean definitionMode = false;
  transient Box selectedBox;

  public FighterSSD() {
  }

  /**
   * Reads the box layout from a file or resource and lets IOException propagate.
   */
  public FighterSSD(final String theFileName, final String baseDir, final boolean isFromResource)
    throws IOException {
    loadFighter(theFileName, baseDir, isFromResource);
  }

  /**
   * Unlike the file constructor, read errors are printed inside loadFighter and not thrown, so the
   * instance may come back partly filled.
   */
  public FighterSSD(final byte[] theFileData) {
    loadFighter(theFileData);
  }

  public short getBoxSizeX() {
    return sizeX;
  }

  public short getBoxSizeY() {
    return sizeY;
  }

  public void setSelectedBox(final Box theBox) {
    selectedBox = theBox;
  }

  public Box getSelectedBox() {
    return selectedBox;
  }

  public void setDefinitionMode(final boolean theDef) {
    definitionMode = theDef;
  }

  public boolean getDefinitionMode() {
    return definitionMode;
  }

  public void setBoxSizeX(final short theSize) {
    sizeX = theSize;
  }

  public void setBoxSizeY(final short theSize) {
    sizeY = theSize;
  }

  /**
   * has at least one of just this type
   */
  public boolean isBoxTypeAvailable(final int theBoxType) {
    return isBoxTypeAvailable(theBoxType, true);
  }

  /**
   * Returns true as soon as one box's kind is among the kinds SSD lists for the given type. With
   * skipDamagedBoxes set, only Undamaged and RepairedAs boxes count, so destroyed, selected or
   * undefined boxes are ignored.
   */
  public boolean isBoxTypeAvailable(final int theBoxType, final boolean skipDamagedBoxes) {
    if (boxes == null)
      return false;

    // This method is checking if a box type is available for use. If so it should ignore boxes that already been used, but not available because they've been damaged
    final Vector someBoxDef = SSD.getBoxDefinitions(theBoxType);

    for (int i = 0; i < boxes.length; i++) {
      final short stateBox = boxes[i].getState();
      if (!skipDamagedBoxes || (skipDamagedBoxes && boxes[i].canBeDestroyed())) {
        for (int j = 0; j < someBoxDef.size(); j++) {
          SSD.BoxDefinition boxDef = (SSD.BoxDefinition) someBoxDef.elementAt(j);
          if (boxes[i].getKind() == boxDef.getKindOfBox())
            return true;
          boxDef = null;
        }
      }
    }

    return false;
  }

  /**
   * Matches the top-left corner exactly, unlike findBoxByLocation, which tests the box's area.
   */
  public Box findBoxByExactLocation(final int theX, final int theY) {
    if (boxes == null) {
      return null;
    }
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getX() == theX && boxes[i].getY() == theY) {
        return boxes[i];
      }
    }
    return null;
  }

  /**
   * Returns the first box in array order whose interior holds the point; where boxes overlap, the
   * earlier one wins.
   */
  public Box findBoxByLocation(final int theX, final int theY) {
    if (boxes == null) {
      return null;
    }
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].hit(theX, theY)) {
        return boxes[i];
      }
    }
    return null;
  }

  /**
   * A box counts as a weapon when SSD's definition for its kind has a type listed by
   * SSD.getWeaponBoxTypes(); kinds without a definition are skipped. Returns null, not an empty
   * array, when none match.
   */
  public Box[] getWeaponBoxes(final boolean skipDamagedBoxes) {
    final int[] someTypes = SSD.getWeaponBoxTypes();
    if (boxes == null) {
      return null;
    }
    final ArrayList someBoxes = new ArrayList();
    for (int i = 0; i < boxes.length; i++) {
      if (!skipDamagedBoxes || (skipDamagedBoxes && boxes[i].canBeDestroyed())) {
        final int aBoxKind = boxes[i].getKind();
        final SSD.BoxDefinition aBoxDef = SSD.getBoxDefinition(aBoxKind);
        if (aBoxDef == null) {
          continue;
        }
        boolean isAWeapon = false;
        for (int j = 0; j < someTypes.length; j++) {
          if (someTypes[j] == aBoxDef.getTypeOfBox()) {
            isAWeapon = true;
            break;
          }
        }
        if (isAWeapon) {
          someBoxes.add(boxes[i]);
        }
      }
    }
    if (someBoxes.size() == 0) {
      return null;
    } else {
      final Box[] someWeaponBoxes = new Box[someBoxes.size()];
      someBoxes.toArray(someWeaponBoxes);
      return someWeaponBoxes;
    }
  }

  /**
   * Locates all boxes that matches the search type
   */

  public Box[] findBoxByType(final short theType, final boolean skipDamagedBoxes) {
    // Each box is added at most once, because of the break, even if its kind appears in more than
    // one definition for the type.
    if (boxes == null) {
      return null;
    }
    final ArrayList someBoxes = new ArrayList();
    final Vector someBoxDef = SSD.getBoxDefinitions(theType);

    for (int i = 0; i < boxes.length; i++) {
      if (!skipDamagedBoxes || (skipDamagedBoxes && boxes[i].canBeDestroyed())) {
        for (int j = 0; j < someBoxDef.size(); j++) {
          SSD.BoxDefinition boxDef = (SSD.BoxDefinition) someBoxDef.elementAt(j);
          if (boxes[i].getKind() == boxDef.getKindOfBox()) {
            someBoxes.add(boxes[i]);
            break;
          }
          boxDef = null;
        }
      }
    }
    if (someBoxes.size() == 0) {
      return null;
    } else {
      final Box[] someFoundBoxes = new Box[someBoxes.size()];
      someBoxes.toArray(someFoundBoxes);
      return someFoundBoxes;
    }
  }

  /**
   * Locates all boxes that matches the search kind
   */
  public Box[] findBoxByKind(final int theKind, final boolean skipDamagedBoxes) {
    if (boxes == null) {
      return null;
    }
    final ArrayList someBoxes = new ArrayList();

    // Compares the kind directly, without SSD definitions, so it also finds boxes whose kind has
    // no definition.
    for (int i = 0; i < boxes.length; i++) {
      if (!skipDamagedBoxes || (skipDamagedBoxes && boxes[i].canBeDestroyed())) {
        if (boxes[i].getKind() == theKind) {
          someBoxes.add(boxes[i]);
        }
      }
    }
    if (someBoxes.size() == 0) {
      return null;
    } else {
      final Box[] someFoundBoxes = new Box[someBoxes.size()];
      someBoxes.toArray(someFoundBoxes);
      return someFoundBoxes;
    }
  }

  /**
   * Grows the array by exactly one per call, copying every existing entry, and the new box always
   * starts Undamaged. Coordinates are cast to short, and theType is stored as the box kind.
   */
  public void addBox(final int theX,
                     final int theY,
                     final int theFiringArc,
                     final short theType,
                     final short theWeaponNum) {
    int boxto;
    if (boxes == null) {
      boxes = new Box[1];
      boxto = 0;
    } else {
      boxto = boxes.length;
      final Box[] temp = new Box[boxes.length + 1];
      System.arraycopy(boxes, 0, temp, 0, boxes.length);
      boxes = temp;
    }
    boxes[boxto] = new Box((short) theX, (short) theY, SSDBox_Undamaged, theFiringArc, theType, theWeaponNum);
  }

  public void removeBox(final Box theBox) {
    removeBox(theBox.getX(), theBox.getY());
  }

  /**
   * Removes only the first box whose top-left corner matches; boxes is read directly, so a loaded
   * array is required.
   */
  public void removeBox(final int theX, final int theY) {
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getX() == theX && boxes[i].getY() == theY) {
        removeBox(i);
        return;
      }
    }
  }

  /**
   * Builds a new array one shorter without the given index. Removing the last box leaves an empty
   * array rather than null, so the null checks elsewhere no longer treat the sheet as empty.
   */
  protected void removeBox(final int theBoxIndex) {
    if (boxes == null || theBoxIndex >= boxes.length) {
      return;
    }

    final Box[] temp;
    int boxto;

    temp = new Box[boxes.length - 1];
    boxto = 0;
    for (int i = 0; i < boxes.length; i++) {
      if (i != theBoxIndex) {
        temp[boxto++] = boxes[i];
      }
    }
    boxes = temp;
  }

  /**
   * Destroys or restores structure boxes until the damage matches the given value.
   * @return false if the damage was already at that value
   */

  public boolean setDamage(int theDamage) {
    // Negative values count as zero. There is no upper clamp: allocateDamagePoint does nothing
    // once every kind-150 box is destroyed. So with 6 such boxes and damage 2, setDamage(9) makes
    // 7 calls, destroys 4 boxes, ends at 6 and still returns true.
    if (theDamage < 0) {
      theDamage = 0;
    }
    if (boxes == null) {
      return false;
    }
    final int i = getDamage();
    if (i == theDamage) {
      // nothing to change
      return false;
    } else if (i < theDamage) {
      for (int j = i; j < theDamage; j++) {
        allocateDamagePoint();
      }
    } else {
      for (int j = theDamage; j < i; j++) {
        deallocateDamagePoint();
      }
    }
    return true;
  }

  /**
   * Counts destroyed boxes of kind 150, the only kind setDamage adds or removes; destroyed boxes
   * of other kinds do not count.
   */
  public int getDamage() {
    int aDamage = 0;
    if (boxes == null) {
      return aDamage;
    }
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getState() == SSDBox_Destroyed && boxes[i].getKind() == 150) {
        ++aDamage;
      }
    }
    return aDamage;
  }

  /**
   * Counts kind-150 boxes in any state, so this is the most getDamage can reach.
   */
  public int getTotalBoxes() {
    int aTotal = 0;
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getKind() == 150) {
        ++aTotal;
      }
    }
    return aTotal;
  }

  /**
   * Destroys one non-destroyed kind-150 box, the leftmost in the topmost row. A box replaces the
   * choice if its y is smaller, or if its x is smaller with the same or smaller y. With (10,20),
   * (5,20) and (30,10) in that order, the choice goes (10,20), then (5,20), then (30,10).
   */
  protected void allocateDamagePoint() {
    Box aBox = null;
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getState() == SSDBox_Destroyed || boxes[i].getKind() != 150) {
        continue;
      }
      if (aBox == null) {
        aBox = boxes[i];
      }
      if (boxes[i].getX() < aBox.getX() && boxes[i].getY() <= aBox.getY() || boxes[i].getY() < aBox.getY())
      {
        aBox = boxes[i];
      }
    }
    if (aBox != null) {
      aBox.changeState(SSDBox_Destroyed);
    }
  }

  /**
   * Restores one destroyed kind-150 box. The y >= chosen y test alone decides each replacement, so
   * the result is the last array entry among those with the largest y, whatever their x. Like the
   * destroy, the restore goes through changeState and is logged.
   */
  protected void deallocateDamagePoint() {
    Box aBox = null;

    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getState() != SSDBox_Destroyed || boxes[i].getKind() != 150) {
        continue;
      }
      if (aBox == null) {
        aBox = boxes[i];
      }
      if (boxes[i].getX() >= aBox.getX() && boxes[i].getY() > aBox.getY() || boxes[i].getY() >= aBox.getY())
      {
        aBox = boxes[i];
      }
    }
    if (aBox != null) {
      aBox.changeState(SSDBox_Undamaged);
    }
  }

  /**
   * Skips boxes whose scaled area lies wholly outside the clip; the same scale factors are passed
   * on to each box's paint.
   */
  @Override
  public void paintBoxes(final Graphics theGraphic, final Rectangle theClip, final double theScaledX, final double theScaledY) {
    if (boxes == null) {
      return;
    }
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].needToDraw(theClip, theScaledX, theScaledY)) {
        boxes[i].paint(theGraphic, theScaledX, theScaledY);
      }
    }
  }

  /**
   * Inner, not static: each Box reads sizeX, sizeY, selectedBox, changeBuffer and definitionMode
   * from its owning FighterSSD, and serializing a Box also serializes that owner.
   */
  public class Box implements Serializable {
    static final long serialVersionUID = 6903942676740790780L;
    /**
     * These fields start at -1 and firingArc at 0; processLine leaves these values in place for
     * fields missing from a line.
     */
    private short x = -1;
    private short y = -1;
    private short state = -1;
    private short kind = -1;
    private int firingArc;
    private short weaponNum = -1;

    public Box(final short theX,
        final short theY,
        final short theState,
        final int theFiringArc,
        final short theType,
        final short theWeaponNum) {
      this.x = theX;
      this.y = theY;
      this.state = theState;
      this.firingArc = theFiringArc;
      this.kind = theType;
      this.weaponNum = theWeaponNum;
    }

    public Box() {
    }

    /**
     * Builds a new Box with the same values under the same owning FighterSSD instead of calling
     * Object.clone.
     */
    @Override
    public Object clone() {
      return new Box(x, y, state, firingArc, kind, weaponNum);
    }

    public FighterSSD getFighterSSD() {
      return FighterSSD.this;
    }

    public void setX(final short theX) {
      x = theX;
    }

    public void setY(final short theY) {
      y = theY;
    }

    /**
     * Logs only real changes; the status line is taken before the assignment, so the log records
     * the state being left.
     */
    public void changeState(final short theState) {
      if (state != theState && changeBuffer != null) {
        changeBuffer.append(getStatusLine());
        changeBuffer.append('|');
      }
      state = theState;
    }

    public short getX() {
      return x;
    }

    public short getY() {
      return y;
    }

    public short getState() {
      return state;
    }

    public void setKind(final short theKind) {
      kind = theKind;
    }

    public int getKind() {
      return kind;
    }

    /**
     * Gives the weapon number as text, which is "-1" for a box loaded without one.
     */
    public String getDesignation() {
      return "" + getWeaponNum();
    }

    public int getWeaponNum() {
      return weaponNum;
    }

    public String getKindName() {
      return SSD.getKindName(kind);
    }

    /**
     * A negative weapon number means no designation, so SSD gets null instead of the number.
     */
    public String getLabel() {
      if (weaponNum < 0) {
        return SSD.getLabel(kind, null, firingArc);
      }
      return SSD.getLabel(kind, "" + weaponNum, firingArc);
    }

    public void setFiringArc(final int theFiringArc) {
      firingArc = theFiringArc;
    }

    public int getFiringArc() {
      return firingArc;
    }

    /**
     * Borders are excluded: with x=10 and sizeX=8, only x from 11 to 17 hits, and any negative
     * point misses.
     */
    public boolean hit(final int theX, final int theY) {
      final short realX = (short) theX;
      final short realY = (short) theY;
      if (theX < 0 || theY < 0) {
        return false;
      }
      if (realX > x && realX < x + sizeX) {
        if (realY > y && realY < y + sizeY) {
          return true;
        }
        return false;
      }
      return false;
    }

    /**
     * Also the test that lookups use to decide whether a box still counts when skipping damaged
     * boxes.
     */
    public boolean canBeDestroyed() {
      return (getState() == SSDBox_Undamaged || getState() == SSDBox_RepairedAs);
    }

    public boolean canBeEditted() {
      return true;
    }

    public void markDestroyed() {
      changeState(SSDBox_Destroyed);
    }

    // x,y,kind,weaponNum,firingArc
    public void processLine(final String theLine) {
      // StringTokenizer returns no empty tokens, so an empty field between commas is dropped and
      // later values shift left: "5,,7" sets x=5 and y=7. A leading "$" is stripped before
      // parsing, a non-numeric token throws NumberFormatException, extra fields are ignored and
      // missing ones keep their earlier values.
      final StringTokenizer aParser = new StringTokenizer(theLine, FighterSSD.delimiter);
      int anInt;

      int field = 0;
      while (aParser.hasMoreTokens()) {
        final String token = aParser.nextToken();
        if (token.length() == 0) {
          anInt = -1;
        } else if (token.startsWith("$")) {
          anInt = Integer.parseInt(token.substring(1));
        } else {
          anInt = Integer.parseInt(token);
        }
        switch (field) {
          case 0:
            x = (short) anInt;
            break;
          case 1:
            y = (short) anInt;
            break;
          case 2:
            kind = (short) anInt;
            break;
          case 3:
            weaponNum = (short) anInt;
            break;
          case 4:
            firingArc = anInt;
            break;
          default:
            break;
        }
        field++;
      }
      // Every parsed box starts Undamaged; a layout line never carries a state.
      state = SSDBox_Undamaged;

    }

    /**
     * Same field order as processLine, so a line made here parses back to the same values; it
     * carries no "SSD=" prefix.
     */
    public String createLine() {
      final StringBuffer aStr = new StringBuffer();
      aStr.append(x);
      aStr.append(",");
      aStr.append(y);
      aStr.append(",");
      aStr.append(kind);
      aStr.append(",");
      aStr.append(weaponNum);
      aStr.append(",");
      aStr.append(firingArc);
      return aStr.toString();
    }

    // x,y,state
    public String getStatusLine() {
      // This is the text changeState appends to changeBuffer.
      final StringBuffer aStr = new StringBuffer();
      aStr.append(x);
      aStr.append(",");
      aStr.append(y);
      aStr.append(",");
      aStr.append(state);
      return aStr.toString();
    }

    /**
     * The order of the tests decides the colour. The selected box is red whatever its state, and
     * undamaged boxes are drawn in blue only in definition mode. Destroyed and Selected-state
     * boxes are red, repaired ones yellow, and any other state is not drawn.
     */
    public void paint(final Graphics theGraphic, final double theScaledX, final double theScaledY) {
      if (x < 0 || y < 0) // don't paint off image boxes
      {
        return;
      }
      if (selectedBox == this) {
        theGraphic.setColor(Color.red);
      } else if (state == SSDBox_Undamaged) {
        if (!getDefinitionMode()) {
          return;
        }
        theGraphic.setColor(Color.blue);
      } else if (state == SSDBox_Destroyed || state == SSDBox_Selected) {
        theGraphic.setColor(Color.red);
      } else if (state == SSDBox_RepairedAs) {
        theGraphic.setColor(Color.yellow);
      } else {
        return;
      }

      // Inset by one unit on each side before scaling. With x=10, sizeX=8 and scale 1.5,
      // minX=ceil(16.5)=17 and the right edge is ceil(25.5)=26, so w=9.
      final int minX = (int) Math.ceil((x + 1) * theScaledX);
      final int minY = (int) Math.ceil((y + 1) * theScaledY);
      final int w = (int) Math.ceil((x + sizeX - 1) * theScaledX) - minX;
      final int h = (int) Math.ceil((y + sizeY - 1) * theScaledY) - minY;

      theGraphic.fillRect(minX, minY, w, h);
    }

    /**
     * Unscaled, and without the one-unit inset used by paint and needToDraw.
     */
    public Rectangle getBoundRectangle() {
      return new Rectangle(x, y, sizeX, sizeY);
    }

    /**
     * With a null clip every on-image box is drawn. Otherwise the same inset, scaled rectangle
     * that paint fills must lie inside or overlap the clip.
     */
    public boolean needToDraw(final Rectangle theClip, final double theScaledX, final double theScaledY) {
      if (x < 0 || y < 0) // don't paint off image boxes
      {
        return false;
      }
      if (theClip == null) {
        return true;
      }

      // scaled bounds, shrunk by one unit on each side
      final int x1 = (int) Math.ceil((x + 1) * theScaledX);
      final int y1 = (int) Math.ceil((y + 1) * theScaledY);
      final int x2 = (int) Math.ceil((x + sizeX - 1) * theScaledX);
      final int y2 = (int) Math.ceil((y + sizeY - 1) * theScaledY);
      final Rectangle scaledRectangle = new Rectangle(x1, y1, x2 - x1, y2 - y1);
      if (SwingUtilities.isRectangleContainingRectangle(theClip, scaledRectangle)) {
        return true;
      }

      if (theClip.intersects(scaledRectangle)) {
        return true;
      }
      return false;
    }

    /**
     * Writes the createLine fields after a prefix and ends the line; private, but the enclosing
     * saveFighterBoxes can still call it.
     */
    private void save(final String thePrefix, final PrintWriter theWriter) {
      theWriter.print(thePrefix);
      theWriter.print(x);
      theWriter.print(delimiter);
      theWriter.print(y);
      theWriter.print(delimiter);
      theWriter.print(kind);
      theWriter.print(delimiter);
      theWriter.print(weaponNum);
      theWriter.print(delimiter);
      theWriter.print(firingArc);
      theWriter.println();
    }
  }

  public void setImageFileDefinition(final ImageFileDefinition theDefinition) {
    fileDef = theDefinition;
  }

  public ImageFileDefinition getImageFileDefinition() {
    return fileDef;
  }

  public void setImageFilename(final String theImageFilename) {
    imageFilename = theImageFilename;
  }

  public String getImageFilename() {
    return imageFilename;
  }

  /**
   * Loading the image first makes a missing file raise FileNotFoundException before any component
   * is built; that case is logged and null is returned.
   */
  public JComponent createUI(final String baseDir, final String theImageFilename, final boolean isResource) {
    try {
      getImageFileDefinition().getImage(theImageFilename, isResource);

      return new FighterSSDComponent(this, theImageFilename, isResource);
    } catch (FileNotFoundException ex) {
      Util.debug("Image " + getImageFileDefinition().getFullPath(theImageFilename, isResource) + " not found");
    }
    return null;
  }

  /**
   * Uses the platform default charset. IOExceptions are printed and not rethrown, and fileName is
   * not set.
   */
  public void loadFighter(final byte[] theBuffer) {
    final BufferedReader aReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(theBuffer)));
    try {
      processFighter(aReader);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public void loadFighter(final String theFileName, final String baseDir, final boolean isFromResource) throws IOException {
    // Recorded before reading, so it stays set even if parsing then fails.
    fileName = theFileName;
    final BufferedReader aReader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, theFileName, isFromResource), isFromResource));
    processFighter(aReader);
  }

  /**
   * Only lines starting with "SSD=" count. The first gives the image file name, with "none"
   * meaning no image, the second gives sizeX,sizeY, and each later one becomes a Box. Other lines
   * are skipped and do not advance the counter.
   */
  public void processFighter(final BufferedReader theReader) throws IOException {
    String aLine = null;
    int lineCtr = 0;
    final ArrayList lines = new ArrayList();

    try {
      while ((aLine = theReader.readLine()) != null) {
        if (aLine.startsWith(prefixSSD)) {
          aLine = aLine.substring(prefixSSD.length());
          if (lineCtr == 0) {
            imageFilename = aLine;
            if ("none".equals(imageFilename)) {
              imageFilename = null;
              fileDef = null;
            } else {
              fileDef = new ImageFileDefinition(imageFilename);
            }
          } else if (lineCtr == 1) {
            final StringTokenizer aParser = new StringTokenizer(aLine, FighterSSD.delimiter);
            int anInt;

            int field = 0;
            while (aParser.hasMoreTokens()) {
              final String token = aParser.nextToken();
              if (token.length() == 0) {
                anInt = -1;
              } else {
                anInt = Integer.parseInt(token);
              }
              switch (field) {
                case 0:
                  sizeX = (short) anInt;
                  break;
                case 1:
                  sizeY = (short) anInt;
                  break;
                default:
                  break;
              }
              field++;
              // Only the first two values are read; parsing stops once both sizes are set, so
              // extra values on the line are ignored.
              if (field > 1) {
                break;
              }
            }
          } else {
            Box aBox = new Box();
            aBox.processLine(aLine);
            lines.add(aBox);
          }
          ++lineCtr;
        }
      }
    } finally {
      // The reader is always closed, even after a parse error, and any failure while closing is
      // ignored.
      if (theReader != null) {
        try {
          theReader.close();
        } catch (Exception e) {
        }
        ;
      }
    }
    // The box array is replaced whole, so boxes from an earlier load are dropped; a layout with no
    // box lines leaves boxes null.
    if (lines.size() == 0) {
      boxes = null;
    } else {
      System.out.println("Num of Boxes loaded = " + lines.size());
      boxes = new Box[lines.size()];
      lines.toArray(boxes);
    }
  }


  /**
   * Writes the three parts in the order processFighter reads them: image name, then box size, then
   * one line per box.
   */
  public void saveFighter(final PrintWriter theWriter) throws IOException {
    theWriter.print(prefixSSD);
    theWriter.println(imageFilename == null ? "none" : imageFilename);
    theWriter.print(prefixSSD);
    theWriter.print(sizeX);
    theWriter.print(delimiter);
    theWriter.println(sizeY);
    saveFighterBoxes(boxes, prefixSSD, theWriter);
  }

  protected void saveFighterBoxes(final Box[] theBoxes, final String thePrefix, final PrintWriter theWriter)
    throws IOException {
    if (theBoxes != null) {
      for (int i = 0; i < theBoxes.length; i++) {
        theBoxes[i].save(thePrefix, theWriter);
      }
    }
  }

  /**
   * Clears the image, file name and boxes, but keeps the box size and changeBuffer.
   */
  public void nullify() {
    imageFilename = null;
    fileName = null;
    fileDef = null;
    boxes = null;
  }


  /*====================================================================*/
  /*====================================================================*/
  /*================Methods for Creating Expendable Boxes===============*/
  /*====================================================================*/

  /*====================================================================*/
  /*================Methods for Creating Expendable Boxes===============*/
  /*====================================================================*/
  /*====================================================================*/
}
