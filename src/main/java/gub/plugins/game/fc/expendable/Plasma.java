/*
 * Defines the plasma torpedo kinds as shared ExpendableTypeDef constants, plus pseudo variants
 * flagged by isPseudo. It also holds the wrapper arrays used as the choice lists in plasma
 * launcher and plasma rack editors. getPlasma maps an integer size back to one of the four real
 * constants. The convert methods build new instances rather than returning the shared constants.
 */
package gub.plugins.game.fc.expendable;

/**
 * The types of torpedo ammo plasmas there are.
 */
public class Plasma extends ExpendableTypeDef {
  static private final long serialVersionUID = -7945500458463853084L;

  public static final Plasma rTorp = new Plasma("R", 50);
  public static final Plasma sTorp = new Plasma("S", 30);
  public static final Plasma fTorp = new Plasma("F", 20);
  public static final Plasma dTorp = new Plasma("D", 10);

  /**
   * Pseudo constants share letter and size with the real ones and differ only in the pseudo flag.
   */
  public static final Plasma pseudoRTorp = new Plasma("R", 50, true);
  public static final Plasma pseudoSTorp = new Plasma("S", 30, true);
  public static final Plasma pseudoFTorp = new Plasma("F", 20, true);


  // plasmas are ranked here in order of highest power to lowest
  static ExpendableTypeWrapper[] plasmas = new ExpendableTypeWrapper[4];
  static ExpendableTypeWrapper[] plasmaRackAmmo;
  static {
    // Slot 0 is the shared empty wrapper, so a chooser built from this list always offers
    // "nothing" first. The D torpedo is left out of this list and appears only in plasmaRackAmmo.
    plasmas[0] = ExpendableTypeWrapper.emptyWrapper;
    plasmas[1] = new ExpendableTypeWrapper(rTorp);
    plasmas[2] = new ExpendableTypeWrapper(sTorp);
    plasmas[3] = new ExpendableTypeWrapper(fTorp);
    plasmaRackAmmo = new ExpendableTypeWrapper[2];
    plasmaRackAmmo[0] = ExpendableTypeWrapper.emptyWrapper;
    plasmaRackAmmo[1] = new ExpendableTypeWrapper(dTorp);
  }



  /** Given an integer size, try and look up a
    * matching plasma object. Returns null if there is no
    * appropriate plasma.
    * @see getPlasmaWrapperList
    */
  public static Plasma getPlasma(int size) {
    // Checks R, S, F, then D and returns the first match. The pseudo constants are never returned.
    if(rTorp.getSize() == size) {
      return rTorp;
    }
    else if(sTorp.getSize() == size) {
      return sTorp;
    }
    else if(fTorp.getSize() == size) {
      return fTorp;
    }
    else if(dTorp.getSize() == size) {
      return dTorp;
    }
    return null;
  }


  /** Get an array of ExpendableTypeWrappers which hold the R, S and F
    * plasmas. This includes the empty wrapper, too.
    @see getPlasmaRackWrapperList
    */
  public static ExpendableTypeWrapper[] getPlasmaWrapperList() {
    return plasmas;
  }

  public static Plasma convertToReal(Plasma plasma) {
    // Passes getDoesDamage() as the size argument. The result is a fresh object, so an == test
    // against rTorp or the other constants is false.
    return new Plasma(plasma.getPlasmaType(), plasma.getDoesDamage());
  }
  public static Plasma convertToPseudo(Plasma plasma) {
    return new Plasma(plasma.getPlasmaType(), plasma.getDoesDamage(), true);
  }


  /** "plasmas" that can be loaded into plasma racks, including the
    * empty wrapper.
    * @see getPlasmaWrapperList
    */
  public static ExpendableTypeWrapper[] getPlasmaRackWrapperList() {
    return plasmaRackAmmo;
  }


  String letter;
  boolean pseudo;

  private Plasma(String letter, int size) {
    this(letter, size, false);
  }
  private Plasma(String letter, int size, boolean isPseudo) {
    // The size feeds three arguments: for R, created with 50, the fourth argument is 100 and the
    // last two are 50.
    super(ExpendableType.PLASMA, "Type-" + letter, 32, size*2, size, size);
    this.letter = letter;
    this.pseudo = isPseudo;
  }

  /** "R", "S", "F" or "D" */
  public String getPlasmaType() {
    return letter;
  }

  public boolean isPseudo() {
    return pseudo;
  }

  public String toString() {
    return "Plasma-" + letter;
  }
}
