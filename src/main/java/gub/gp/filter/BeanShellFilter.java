/*
 * Decides selection by running a BeanShell script against each piece: the piece is bound as
 * "piece", and the script selects it by assigning any non-null value to "selected".
 */
package gub.gp.filter;

import bsh.Interpreter;

import gub.gp.GamePiece;

import java.io.StringReader;

public class BeanShellFilter extends Filter {
    
    private static final long serialVersionUID = 3666855195420024623L;
    
    String filter;
    transient Interpreter interpreter = new Interpreter();
    
    public BeanShellFilter() {
        super(false);
    }
    
    public BeanShellFilter(String filter) {
        super(true);
        setFilter(filter);
    }
    
    public void setFilter(String filter) {
        this.filter = filter;
    }
    
    public String getFilter() {
        return filter;
    }
        
    public boolean isSelected(GamePiece piece) throws Exception{
        if(filter==null) return true;
        // the interpreter is transient and therefore missing after deserialization
        if(interpreter==null) interpreter = new Interpreter();
        interpreter.set("piece",piece);
        // Clearing "selected" first keeps the previous piece's result from carrying into this
        // evaluation, since one interpreter is reused across calls.
        interpreter.unset("selected");
        interpreter.eval(new StringReader(filter));
        if(interpreter.get("selected")==null)
            return false;
        return true;
    }

}
