/*
 * Swing form of labelled text fields for entering integer grid sizes and, optionally, X and Y
 * offsets. Each value is read back through a getter that parses the trimmed text. The boolean
 * constructor decides whether the offset fields are shown, but all four fields are always created,
 * so every setter and getter works in both layouts.
 */
package gub.plugins.game.sfb.tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridSettingsPanel extends JPanel
{
    private JTextField offsetY;
    private JTextField offsetX;
    private JTextField gridX;
    private JTextField gridY;

    /**
     * Puts the label on the left and lets the field take the remaining width, so rows line up in
     * the panel's grid.
     */
    public static JPanel addField(String label,JTextField field)
    {
        final JPanel res = new JPanel();
        res.setLayout(new BorderLayout());
        res.add(new JLabel(label),"West");
        res.add(field,"Center");
        return(res);
    }
    
    public GridSettingsPanel()
    {
        this(true);
    }
    
    /**
     * When part is true, a 2x2 grid holds grid X, grid Y, offset X and offset Y in that order.
     * When it is false, a single column holds only the two grid fields.
     */
    public GridSettingsPanel(boolean part)
    {
        super();        
        if (part)
        {
            setLayout(new GridLayout(2,2));
        }
        else
        {
            setLayout(new GridLayout(2,1));
        }

        offsetY = new JTextField();
        offsetX = new JTextField();
        gridX = new JTextField();
        gridY = new JTextField();

        add(addField("Grid X:",gridX));
        add(addField("Grid Y:",gridY));
        if (part)
        {
            add(addField("Offset X:",offsetX));
            add(addField("Offset Y:",offsetY));
        }
    }
    
    public void setGridX(int gx)
    {
        // Writes the number as plain decimal text, which the matching getter parses back
        // unchanged.
        gridX.setText(""+gx);
    }
    
    /**
     * Whitespace is trimmed first, so " 12 " gives 12, while empty or non-numeric text such as
     * "abc" gives -1. A caller can't tell a typed -1 from a parse failure.
     */
    public int getGridX()
    {
        try
        {
            return(Integer.valueOf(gridX.getText().trim()));
        }
        catch (Throwable t)
        {
            return(-1);
        }
        
    }
    
    public void setGridY(int gx)
    {
        gridY.setText(""+gx);
    }
    
    public int getGridY()
    {
        try
        {
            return(Integer.valueOf(gridY.getText().trim()));
        }
        catch (Throwable t)
        {
            return(-1);
        }
    }
    
    public void setOffsetX(int gx)
    {
        offsetX.setText(""+gx);
    }
    
    public int getOffsetX()
    {
        try
        {
            return(Integer.valueOf(offsetX.getText().trim()));
        }
        catch (Throwable t)
        {
            return(-1);
        }
    }
    
    public void setOffsetY(int gx)
    {
        offsetY.setText(""+gx);
    }
    
    public int getOffsetY()
    {
        try
        {
            return(Integer.valueOf(offsetY.getText().trim()));
        }
        catch (Throwable t)
        {
            return(-1);
        }
    }
    
    /**
     * Returns true only when the grid fields, and the offset fields if the panel shows them, parse
     * as integers after trimming. The first failure stops the checks and gives false.
     */
    public boolean isValidated()
    {
        try
        {
            Integer.valueOf(gridX.getText().trim());
            Integer.valueOf(gridY.getText().trim());
            if (isAncestorOf(offsetX))
            {
                Integer.valueOf(offsetX.getText().trim());
                Integer.valueOf(offsetY.getText().trim());
            }
            return(true);
        }
        catch (Throwable t)
        {
            return(false);
        }
    }
}
