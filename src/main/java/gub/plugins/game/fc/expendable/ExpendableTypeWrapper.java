/*
 * Wraps an ExpendableTypeDef so it can be offered as a choice in a list. The shared emptyWrapper
 * has a null def and shows as an empty string. Two wrappers are equal when their defs are the same
 * object or the def's equals accepts the other def.
 */
package gub.plugins.game.fc.expendable;

public class ExpendableTypeWrapper {
  ExpendableTypeDef def;

  public static final ExpendableTypeWrapper emptyWrapper = new ExpendableTypeWrapper();
  /**
   * One-element list holding only emptyWrapper, returned by getEmptyWrapperList.
   */
  static ExpendableTypeWrapper[] empty = new ExpendableTypeWrapper[1];
  static {
    empty[0] = emptyWrapper;
  }
  public static ExpendableTypeWrapper[] getEmptyWrapperList() {
    return empty;
  }
  public ExpendableTypeWrapper(ExpendableTypeDef def) {
    this.def = def;
  }
  public ExpendableTypeWrapper() {
  }

  public ExpendableTypeDef getDef() {
    return def;
  }

  public String toString() {
    if(def == null) {
      return "";
    }
    return def.toString();
  }
  public boolean equals(Object other) {
    if(other == null) {
      return false;
    }
    // Any non-null argument that is not a wrapper throws ClassCastException here.
    ExpendableTypeWrapper oD = (ExpendableTypeWrapper)other;
    if(def == oD.getDef()) {
      return true;
    }
    // Reached only when the defs differ, so a null def here means the other def is non-null.
    if(def == null) {
      return false;
    }
    return def.equals(oD.getDef());
  }
}
