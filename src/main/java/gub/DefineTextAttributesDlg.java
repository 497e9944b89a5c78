/*
 * Modal dialog where the user picks a style name, font family, size, bold, italic and foreground
 * and background colors, with a preview on a sample text field. The constructor calls init, which
 * builds the layout, loads the initial attributes and calls show(). Because the dialog is modal,
 * the constructor returns only after OK, Cancel or the window close disposes it. The caller then
 * checks wasCancelled and reads getStyleName and getAttributes, which rebuild a ChatTextAttributes
 * from the widgets. Item listeners on the font widgets keep the preview current.
 */
package gub;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;

import pd.sgbeal.ui.UIUtils;

public class DefineTextAttributesDlg
  extends javax.swing.JDialog
  implements java.awt.event.ActionListener, java.awt.event.ItemListener
{
  public static final String CHOOSE_FORE = "ACTION_CHOOSE_FORE";
  public static final String CHOOSE_BACK = "ACTION_CHOOSE_BACK";
  public static final String OK = "ACTION_OK";
  public static final String CANCEL = "ACTION_CANCEL";
  java.util.Vector availableStyles;
  java.util.Vector usedStyles;
  /**
   * The sample field also stores the chosen colors; getAttributes reads them back from its
   * foreground and background.
   */
  javax.swing.JTextField sampleLabel;
  javax.swing.JComboBox style;
  javax.swing.JComboBox font;
  javax.swing.JComboBox fontSize;
  javax.swing.JCheckBox bold;
  javax.swing.JCheckBox italic;
  /**
   * Starts true, so closing the dialog from the window frame counts as a cancel; only OK clears
   * it.
   */
  boolean wasCancelled = true;
  
  public DefineTextAttributesDlg(Frame owner, String title, String defaultStyleName, ChatPanel.ChatTextAttributes initialAttributes, java.util.Vector availableStyles, java.util.Vector usedStyles)
  {
    super(owner, title, true);
    this.availableStyles = availableStyles;
    this.usedStyles = usedStyles;
    init(defaultStyleName, initialAttributes);
  }
  
  public boolean wasCancelled()
  {
    return wasCancelled;
  }
  
  public String getStyleName() {
    return (String)style.getSelectedItem();
  }
  
  public ChatPanel.ChatTextAttributes getAttributes()
  {
    int fsize = 12;
    // Builds the attribute string from the check boxes: bold alone gives "B", both give "BI" and
    // neither gives an empty string.
    String fattrs = (bold.getModel().isSelected() ? "B" : "") + (italic
      .getModel().isSelected() ? "I" : "");
    try {
      // Keeps the default of 12 when the selection is missing or not a number; the list itself
      // holds only 8 through 24.
      fsize = Integer.valueOf((String)fontSize
        .getSelectedItem())
        .intValue();
    }
    catch (Throwable e) {}
    return new ChatPanel.ChatTextAttributes(
      (String)font.getSelectedItem(), 
      fsize, 
      fattrs, 
      sampleLabel.getForeground(), 
      sampleLabel.getBackground());
  }
  
  protected void init(String defaultStyleName, ChatPanel.ChatTextAttributes initialAttributes)
  {
    getContentPane().setLayout(new java.awt.BorderLayout());
    
    javax.swing.JPanel buttons = new javax.swing.JPanel();
    buttons.setLayout(new javax.swing.BoxLayout(buttons, 1));
    getContentPane().add(buttons, 
      "East");
    
    addButton(buttons, "Choose Foreground...", "ACTION_CHOOSE_FORE", 'F');
    // The background chooser button is left out when java.version starts with "1.1".
    if (!System.getProperty("java.version").startsWith("1.1"))
    {
      addButton(buttons, "Choose Background...", "ACTION_CHOOSE_BACK", 'B');
    }
    addButton(buttons, "OK", "ACTION_OK", 'O');
    addButton(buttons, "Cancel", "ACTION_CANCEL", 'C');
    
    sampleLabel = new javax.swing.JTextField("Sample Text");
    getContentPane().add(sampleLabel, 
      "South");
    
    javax.swing.JPanel grid = new javax.swing.JPanel();
    grid.setLayout(new javax.swing.BoxLayout(grid, 1));
    
    javax.swing.JPanel nameRow = new javax.swing.JPanel();
    nameRow.setLayout(new javax.swing.BoxLayout(nameRow, 0));
    // With no style list the combo shows only the default name and is disabled, so getStyleName
    // returns that name.
    if (availableStyles == null) {
      style = new javax.swing.JComboBox();
      style.addItem(defaultStyleName);
      style.setEnabled(false);
    } else {
      style = new javax.swing.JComboBox(availableStyles);
    }
    String[] names = null;
    // If looking up the graphics environment throws, the older Toolkit font list is used instead.
    try
    {
      java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
      names = ge.getAvailableFontFamilyNames();
    }
    catch (Throwable c) {
      names = Toolkit.getDefaultToolkit().getFontList();
    }
    font = new javax.swing.JComboBox(names);
    fontSize = new javax.swing.JComboBox();
    // Sizes 8 through 24 are stored as strings, so setupFields selects by string form and the
    // readers parse them back.
    for (int i = 8; i < 25; i++) {
      fontSize.addItem("" + i);
    }
    nameRow.add(new javax.swing.JLabel("Name:", 2));
    nameRow.add(style);
    
    grid.add(nameRow);
    
    javax.swing.JPanel fontRow = new javax.swing.JPanel();
    fontRow.setLayout(new javax.swing.BoxLayout(fontRow, 0));
    fontRow.add(new javax.swing.JLabel("Font:", 2));
    fontRow.add(font);
    grid.add(fontRow);
    
    javax.swing.JPanel sizeRow = new javax.swing.JPanel();
    sizeRow.setLayout(new javax.swing.BoxLayout(sizeRow, 0));
    sizeRow.add(new javax.swing.JLabel("Font Size:", 2));
    sizeRow.add(fontSize);
    grid.add(sizeRow);
    
    javax.swing.JPanel center = new javax.swing.JPanel();
    center.setLayout(new javax.swing.BoxLayout(center, 1));
    
    javax.swing.JPanel attrs = new javax.swing.JPanel(new java.awt.FlowLayout(1));
    
    bold = new javax.swing.JCheckBox("Bold");
    italic = new javax.swing.JCheckBox("Italic");
    // Listeners are attached before setupFields, so loading the initial values already fires
    // preview updates.
    bold.addItemListener(this);
    italic.addItemListener(this);
    font.addItemListener(this);
    fontSize.addItemListener(this);
    attrs.add(bold);
    attrs.add(italic);
    center.add(grid);
    center.add(attrs);
    
    getContentPane().add(center, 
      "Center");
    
    setupFields(initialAttributes);
    // This explicit refresh covers the case where setupFields changed nothing, for example with
    // null initial attributes.
    updateSampleLabel(false);
    pack();
    
    UIUtils.centerDialog(this);
    // Blocks here until dispose, because the dialog was created modal.
    show();
  }
  
  protected javax.swing.JButton addButton(javax.swing.JPanel panel, String label, String action, char mnemonic)
  {
    javax.swing.JPanel b = new javax.swing.JPanel(new java.awt.BorderLayout());
    javax.swing.JButton button = new javax.swing.JButton(label);
    button.addActionListener(this);
    button.setActionCommand(action);
    button.setMnemonic(mnemonic);
    b.add(button, "Center");
    panel.add(b);
    return button;
  }
  
  protected void setupFields(ChatPanel.ChatTextAttributes a) {
    // Null attributes leave every widget at its default.
    if (a == null) {
      return;
    }
    font.setSelectedItem(a.getFontFamily());
    // When the family did not become the selection, it is appended to the list and then
    // selected.
    if (font.getSelectedItem() == null || !font.getSelectedItem().equals(a.getFontFamily())) {
      font.addItem(a.getFontFamily());
      font.setSelectedItem(a.getFontFamily());
    }
    // A size outside 8 through 24 matches no item in this non-editable combo, so the previous
    // selection stays.
    fontSize.setSelectedItem(a.getFontSize() + "");
    bold.getModel().setSelected(a.isFontAttributeSet("B"));
    italic.getModel().setSelected(a.isFontAttributeSet("I"));
    sampleLabel.setForeground(a.getForegroundColor());
    sampleLabel.setBackground(a.getBackgroundColor());
  }
  
  protected void updateSampleLabel(boolean repaint) {
    // Bold counts 1 and italic 2, the values of Font.BOLD and Font.ITALIC, so both together give
    // 3.
    int attributes = (bold.getModel().isSelected() ? 1 : 0) + (italic
      .getModel().isSelected() ? 2 : 0);
    int size = 12;
    try {
      size = Integer.valueOf((String)fontSize.getSelectedItem())
        .intValue();
    }
    catch (Throwable e) {}
    final Font labelFont = new Font((String)font.getSelectedItem(), attributes, size);
    
    sampleLabel.setFont(labelFont);
    
    // repaint is false only in the call from init, which runs before the dialog is packed and
    // shown.
    if (repaint) {
      sampleLabel.invalidate();
      sampleLabel.repaint();
    }
  }
  



  protected void removeListeners()
  {
    bold.removeItemListener(this);
    italic.removeItemListener(this);
    font.removeItemListener(this);
    fontSize.removeItemListener(this);
  }
  
  public void actionPerformed(java.awt.event.ActionEvent e) {
    java.awt.Color color;
    if (e.getActionCommand().equals("ACTION_CANCEL")) {
      // Both OK and Cancel detach the item listeners before disposing.
      removeListeners();
      dispose();
    }
    else if (e.getActionCommand().equals("ACTION_OK"))
    {
      removeListeners();
      wasCancelled = false;
      dispose();
    }
    else if (e.getActionCommand().equals("ACTION_CHOOSE_FORE"))
    {
      color = javax.swing.JColorChooser.showDialog(
        sampleLabel, 
        "Select Foreground Color", 
        sampleLabel.getForeground());
      // A null color means the chooser was cancelled, so the current color is kept.
      if (color == null)
        return;
      sampleLabel.setForeground(color);
    }
    else if (e.getActionCommand().equals("ACTION_CHOOSE_BACK"))
    {
      color = javax.swing.JColorChooser.showDialog(
        sampleLabel, 
        "Select Background Color", 
        sampleLabel.getBackground());
      if (color == null)
        return;
      sampleLabel.setBackground(color);
    }
  }
  
  public void itemStateChanged(java.awt.event.ItemEvent e) {
    updateSampleLabel(true);
  }
}
