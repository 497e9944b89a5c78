/*
 * Modal dialog that lists chat style names in a two-column table and lets the user edit or clear
 * the text attributes stored for each. The names come from the caller's Vector and the attributes
 * live in the caller's Hashtable keyed by style name; the table model keeps and changes those same
 * objects, so edits go straight into the caller's settings. Buttons reach actionPerformed through
 * their action commands; Edit opens a DefineTextAttributesDlg and stores its result through the
 * model, whose table events make the renderer redraw the sample cell in the style's font and
 * colours.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import pd.sgbeal.ui.UIUtils;

public class ChatColorDlg extends JDialog implements ActionListener
{ public static final String ADD = "ACTION_ADD";
  public static final String EDIT = "ACTION_EDIT";
  public static final String DELETE = "ACTION_DELETE";
  public static final String CLOSE = "ACTION_CLOSE";

  StyleTable table;
  /**
   * The same Vector object becomes the model's names list, so rows and this field always match.
   */
  Vector availableStyles;

  /**
     settings maps style names to ChatPanel.ChatTextAttributes;
     colors is the Vector of style names shown in the table.
  */
  public ChatColorDlg(Frame owner,String name, Hashtable settings, Vector colors)
  { super(owner,name,true);
    this.availableStyles = colors;
    // init ends with show, and the dialog is modal, so the constructor returns only after the
    // dialog is closed.
    init(settings);
  }

  protected void init(Hashtable settings)
  { table = new StyleTable(new StyleTableModel(availableStyles,settings,"Sample", "Default"));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
    JPanel tmp = new JPanel(new FlowLayout(FlowLayout.CENTER));
    getContentPane().add(tmp,BorderLayout.SOUTH);
    tmp.add(addButton("Edit",EDIT,'E'));
    tmp.add(addButton("Clear",DELETE,'L'));
    tmp.add(addButton("Close",CLOSE,'C'));
    
    // Sizing the viewport to the table's full preferred size lets pack show every row without
    // scrolling.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
    pack();
    UIUtils.centerDialog(this);
    show();
  }
  protected JButton addButton(String name,String listener, char mneumonic)
  { JButton b = new JButton(name);
    b.addActionListener(this);
    b.setActionCommand(listener);
    b.setMnemonic(mneumonic);
    return b;
  }
  public void actionPerformed(ActionEvent e)
  { if(e.getActionCommand().equals(DELETE)) {
      // With no row selected the index is -1 and the action is ignored.
      int index = table.getSelectedRow();
      if (index < 0) return;
      String style = table.getStyleModel().getName(index);
      // Only a YES answer clears; No, Cancel or closing the confirm box leave the style unchanged.
      // Clearing removes the settings entry, so the row falls back to the "Default" attributes.
      if ( JOptionPane.showConfirmDialog
        (table, "Are you sure you want to clear \""+style+"\" ?")
           == JOptionPane.YES_OPTION)
        table.getStyleModel().removeName(style);
    }
    else if(e.getActionCommand().equals(CLOSE))
      dispose();
    else if(e.getActionCommand().equals(ADD)) {
      int index = table.getSelectedRow();
      if (index < 0) return;
      String style = table.getStyleModel().getName(index);
      DefineTextAttributesDlg dlg = new DefineTextAttributesDlg
        ((Frame)getParent(),"Define Style"+style,style,null,availableStyles,null);
      if (dlg.wasCancelled()) return;

    } else if (e.getActionCommand().equals(EDIT)) {
      int index = table.getSelectedRow();
      if (index < 0) return;
      String style = table.getStyleModel().getName(index);
      Color color = null;

      String title;
      ChatPanel.ChatTextAttributes srcval;
      // A defined row is edited in place; an undefined one starts from cloneAttribute of row 0's
      // attributes, which are the "Default" entry when row 0 itself is undefined.
      if (table.getStyleModel().isDefined(index)) {
	title = "Edit Style " + style;
	srcval = table.getStyleModel().getAttributes(index);
      } else {
	title = "Define Style " + style;
        srcval = table.getStyleModel().getAttributes(0).cloneAttribute();
      }

      DefineTextAttributesDlg dlg = new DefineTextAttributesDlg
      ((Frame)getParent(),title,style,srcval,null,null);

      if (dlg.wasCancelled()) return;
      // Defined styles go through update, which repaints only the sample cell, and new ones
      // through addName, which repaints the whole row. Both look up dlg.getStyleName() in the
      // names list, so a name that is not listed is dropped with no change.
      if (table.getStyleModel().isDefined(index))
	table.getStyleModel().update(dlg.getStyleName(),dlg.getAttributes());
      else
	table.getStyleModel().addName(dlg.getStyleName(),dlg.getAttributes());
    }
  }

  /**
   * Rows are the names Vector; column 0 shows the name and column 1 a sample label. A row counts
   * as defined when settings has a key equal to its name.
   */
  public static class StyleTableModel extends AbstractTableModel
  { Hashtable settings;
    Vector names;
    String sampleName;
    String defaultName;
    public StyleTableModel(){}
    public StyleTableModel(Vector availableStyles, Hashtable settings, String sample, String defaultName) 
    { this.names = availableStyles;
      this.settings = settings;
      sampleName = sample;
      this.defaultName = defaultName;
    }
    public String getColumnName(int col) { return col==0?"Name":sampleName; }
    /**
     * With no settings table there are no columns at all, so nothing is shown.
     */
    public int getColumnCount() 
      { return settings==null?0:2; }
    public int getRowCount() 
      { return names==null?0:names.size(); }
    /**
     * Column 1 returns only a label string; the font and colours of the sample come from the
     * renderer.
     */
    public Object getValueAt(int row,int col) 
    { if (col ==1) {
	if (!settings.containsKey(names.elementAt(row)))
	  return defaultName;
	else
	  return sampleName;
      }
      return names.elementAt(row);
    }
    public boolean isCellEditable(int x, int y) 
      { return false; }
    public void setValueAt(Object aVal,int x, int y) {}

    /** Does nothing if 'style' is not in the current list of known styles.
    */
    public void addName(String style, ChatPanel.ChatTextAttributes tv)
    { int index = names.indexOf(style);
      if (index<0) return;
      settings.put(style,tv);
      fireTableRowsUpdated(index,index);
    }
    public String getName(int row)
      { return(String) names.elementAt(row); }
    public boolean isDefined(int index) {
      return settings.containsKey(names.elementAt(index));
    }
    public ChatPanel.ChatTextAttributes getAttributes(int row)
    {  
      // Undefined rows fall back to the entry under the literal key "Default", not the defaultName
      // field; if that key is absent the result is null.
      if (!settings.containsKey(names.elementAt(row)))
	return (ChatPanel.ChatTextAttributes)settings.get("Default");
      else
	return (ChatPanel.ChatTextAttributes)settings.get(names.elementAt(row));
    }
    public Font getFont(int row) { return getAttributes(row).createFont(); }
    public Color getBackground(int row) { return getAttributes(row).getBackgroundColor(); }
    public Color getForeground(int row) { return getAttributes(row).getForegroundColor(); }

    public void update(String style, ChatPanel.ChatTextAttributes tv)
    { int index = names.indexOf(style);
      if (index<0) return;
      settings.put(style,tv);
      fireTableCellUpdated(index,1);
    }
    public void removeName(String style)
    { int index = names.indexOf(style);
      if (index<0) return;
      settings.remove(style);
      fireTableRowsUpdated(index,index);
    }
  }
  public static class StyleTable extends JTable
  { public StyleTable(StyleTableModel tm)
    { super(tm);
    }
    public StyleTableModel getStyleModel() { return(StyleTableModel) getModel(); }
    /**
     * A new wrapper is made on every cell request, around the renderer JTable would otherwise use
     * for that cell.
     */
    public TableCellRenderer getCellRenderer(int row, int column) 
    { 
      return new StyleSampleCellRenderrer(super.getCellRenderer(row,column));
    }
    public class StyleSampleCellRenderrer extends JLabel implements TableCellRenderer
    { TableCellRenderer wrappedRenderer;
      public StyleSampleCellRenderrer(TableCellRenderer tr)
      { this.wrappedRenderer = tr;
	// A JLabel paints its background only when opaque, so without this the style's background
	// colour would not show.
	setOpaque(true);
      }
      public Component getTableCellRendererComponent(JTable table,
						     Object value,
						     boolean isSelected,
						     boolean hasFocus,
						     int row, int column) 
      { if (column != 1)
	  return wrappedRenderer.getTableCellRendererComponent
	    (table,value,isSelected,hasFocus,row,column);
	else
	{ StyleTableModel model = getStyleModel();
	  setText(value.toString());
	  setFont(model.getFont(row));
	  setForeground(model.getForeground(row));
	  setBackground(model.getBackground(row));
	  return this;
	}
      }
    }
  }
}
