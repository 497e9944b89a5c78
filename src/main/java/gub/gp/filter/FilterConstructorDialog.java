/*
 * Modal dialog in which the user builds a filter row by row in a FilterConstructorTable. The
 * caller constructs it, shows it, and after setVisible returns reads selectedFilter or
 * selectedModel. Both return null unless OK was pressed, so cancelling or closing the window
 * yields null. Passing a previously saved model reopens it for editing; otherwise the table starts
 * with one empty row.
 */
package gub.gp.filter;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FilterConstructorDialog extends JDialog implements ActionListener {

    GameController gc;
    FilterConstructorTable table;
    
    JPanel content;
    JButton okButton;
    JButton cancelButton;
    JButton insertButton;
    JButton deleteButton;
    
    public static final String ACTION_OK = "ACTION_OK";
    public static final String ACTION_CANCEL = "ACTION_CANCEL";
    public static final String ACTION_INSERT = "ACTION_INSERT";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    
    private boolean okSelected = false;
        
    /**
     * @return the user-defined filter
     */
    public Filter selectedFilter() {
        // okSelected is set only by the OK action, and only after the table passes validation.
        if(!okSelected) return null;
        return table.constructedFilter();
    }
    
    /**
     * @return the user-defined model
     */
    public FilterConstructorTableModel selectedModel() {
        if(!okSelected) return null;
        // cleanModel returns only the valid rows, dropping the blank trailing row, so the result
        // can be handed back to the three-argument constructor.
        return table.cleanModel();
    }
    
    public FilterConstructorDialog(Frame parent, GameController gc) {
        this(parent,gc,(FilterConstructorTableModel)null);
    }
    
    public FilterConstructorDialog(Frame parent, GameController gc, FilterConstructorTableModel model) {
        super(parent,"Filter Constructor Table",true);
        this.gc = gc;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        init(model);
    }

    protected void init(FilterConstructorTableModel model) {
        content = new JPanel(new BorderLayout());
        setContentPane(content);
        // A null model makes the table create a fresh one that holds a single empty row.
        if(model==null) {
            table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),
                    gc.getGamePlugin().getColumnsList());
        }else {
            table = new FilterConstructorTable(gc,gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList(),model);
        }
        JScrollPane sp = new JScrollPane(table);
        content.add(sp, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        okButton = addButton(buttonPanel,"OK", ACTION_OK);
        
        cancelButton = addButton(buttonPanel, "CANCEL", ACTION_CANCEL);
        
        content.add(buttonPanel,BorderLayout.SOUTH);
    }

    private JButton addButton(JPanel panel, String caption, String actionCommand) {
        // Each button sits alone in a BorderLayout panel so that it fills that panel; it gets a
        // one-pixel margin and is not focusable.
        JPanel buttonPanel = new JPanel(new BorderLayout());
        JButton button = new JButton(caption);
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        button.setMargin(new Insets(1,1,1,1));
        button.setFocusable(false);
        buttonPanel.add(button,BorderLayout.CENTER);
        panel.add(buttonPanel);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(ACTION_CANCEL)) {
            okSelected  = false;
            setVisible(false);
        }else if(e.getActionCommand().equals( ACTION_OK)) {
            // An invalid table shows a message and leaves the dialog open with okSelected
            // unchanged.
            if(!table.checkForValidity()) return;
            okSelected = true;
            setVisible(false);
        }
    }
    
    
}
