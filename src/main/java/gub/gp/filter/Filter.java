/*
 * Base type for piece selectors, with combinators that build new filters out of existing ones.
 * Each combinator returns an anonymous Filter that holds references to this filter and the other
 * one and evaluates them on every call. Later changes to a wrapped filter therefore show up in
 * every combination built from it. Results are never default filters and get names derived from
 * their parts, such as "A_AND_B".
 */
package gub.gp.filter;

import gub.gp.GamePiece;

import java.io.Serializable;

public abstract class Filter implements Serializable,Cloneable{

    private static final long serialVersionUID = 3213988613834039198L;
    String name;
    
    /**
     * Set only through the constructor: NoFilter and script filters built from a string pass true,
     * while combined and attribute filters pass false.
     */
    boolean isDefault;
    public Filter(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName(){
        return name;
    }
    
    public String toString() {
        return getName();
    }
    
    public abstract boolean isSelected(GamePiece piece) throws Exception;
    
    /**
     * The clone is a delegating wrapper rather than a copy: it keeps the same name but calls back
     * into this filter on every evaluation.
     */
    public Object clone() {
        Filter clone = new Filter(false){
            public boolean isSelected(GamePiece piece) throws Exception {
                return Filter.this.isSelected(piece);
            }
        };
        clone.setName(getName());
        return clone;
    }
    
    public Filter and(Filter other) {
        Filter ret = new Filter(false) {
            public boolean isSelected(GamePiece piece) throws Exception {
                // Java's && short-circuits, so the other filter is not run, and so cannot throw,
                // when this one rejects the piece.
                return Filter.this.isSelected(piece) &&
                    other.isSelected(piece);
            }
        };
        ret.setName(getName() + "_AND_" + other.getName());
        return ret;
    }
    
    public Filter or(Filter other) {
        Filter ret = new Filter(false) {
            public boolean isSelected(GamePiece piece) throws Exception {
                return Filter.this.isSelected(piece) ||
                    other.isSelected(piece);
            }
        };
        ret.setName(getName() + "_OR_" + other.getName());
        return ret;
    }
    
    public Filter not() {
        Filter clone = new Filter(false){
            public boolean isSelected(GamePiece piece) throws Exception {
                return !Filter.this.isSelected(piece);
            }
        };
        clone.setName("NOT_" + getName());
        return clone;
    }
    
    public Filter andNot(Filter other) {
        Filter ret = new Filter(false) {
            public boolean isSelected(GamePiece piece) throws Exception {
                return Filter.this.isSelected(piece) &&
                    !other.isSelected(piece);
            }
        };
        ret.setName(getName() + "_ANDNOT_" + other.getName());
        return ret;
    }
    
    public Filter orNot(Filter other) {
        Filter ret = new Filter(false) {
            public boolean isSelected(GamePiece piece) throws Exception {
                return Filter.this.isSelected(piece) ||
                    !other.isSelected(piece);
            }
        };
        ret.setName(getName() + "_ORNOT_" + other.getName());
        return ret;
    }
    
    

}
