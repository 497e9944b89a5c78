/*
 * Holds a possibly null ExpendableTypeDef, showing an empty string when there is none.
 */
package gub.plugins.game.sfb.expendable;

/**
 * Wraps an ExpendableTypeDef for display.
 */
public class ExpendableTypeWrapper
{
  ExpendableTypeDef def;
  
  public ExpendableTypeWrapper(ExpendableTypeDef def)
  {
    this.def = def;
  }

  public ExpendableTypeWrapper() {}

  public ExpendableTypeDef getDef()
  {
    return def;
  }
  
  public String toString()
  {
    if (def == null) return("");
    return def.toString();
  }

  /**
   * Two wrappers are equal when both defs are the same object, including both null, or the defs
   * compare equal.
   */
  public boolean equals(Object other)
  {
    if (other == null) return false;
    if (!(other instanceof ExpendableTypeWrapper)) return false;
    
    ExpendableTypeWrapper wrapper = (ExpendableTypeWrapper)other;
    
    if (def == wrapper.getDef()) return true;
    if (def == null) return false;
    return def.equals(wrapper.getDef());
  }
  
}
