/*
 * Selects game pieces whose named attribute compares against a fixed value under a
 * ComparisonOperator. The piece's attribute is always the left operand and the value the right, so
 * GT selects pieces whose attribute is greater than the value. String values are converted for
 * each piece before comparing.
 */
package gub.gp.filter;

import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

public class AttributeComparisonFilter extends Filter{
    
    private static final long serialVersionUID = -9094213959465077531L;
    
    GamePlugin.ColumnDescription column;
    ComparisonOperator operator;
    Object value;

    public AttributeComparisonFilter(GamePlugin.ColumnDescription column, ComparisonOperator operator, Object value) {
        super(false);
        this.column = column;
        this.operator = operator;
        this.value = value;
        // The generated name embeds the attribute, operator and value; a null value leaves the
        // name ending in "_OBJECT_".
        if(value==null) {
            setName("ATTRIB_"+column.getAttributeName()+"_"+operator.getName()+"_OBJECT_");
        }else 
            setName("ATTRIB_"+column.getAttributeName()+"_"+operator.getName()+"_OBJECT_"+value.toString());
    }
    
    public boolean isSelected(GamePiece piece) {
        Object obj = piece.getAttributeObject().getAttribute(column.getAttributeName());
        return operator.evaluate(obj, getComparableValue(piece,value));
    }

    private Object getComparableValue(GamePiece piece, Object object) {
        // string values are parsed into the attribute's own type before comparing
        if(object != null && object.getClass() == String.class) {
            return piece.getAttributeObject().parseField(column.getAttributeName(), (String)object);
        }else {
            return object;
        }
    }

}
