/*
 * Builds a tabbed notes editor with a fixed "General" tab and any number of named extra tabs.
 * Buttons add, rename and delete tabs, and cut, copy and paste in the current tab. The notes list
 * holds one text area per tab in tab order, so every tab operation must change pane and notes
 * together. Callers read and write the General text through getDocument and setDocument, and the
 * other tabs through the sub-document methods.
 */
package gub.board.notes;

import gub.board.GameBoardAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class NotesPanel extends JPanel implements ActionListener
{
    JTabbedPane pane;
    
    /**
     * Kept parallel to the tabs of pane: index 0 is the General area, and each later index is the
     * area of the tab at the same position. Changing one list without the other would make cut,
     * copy, paste and the getters use the wrong text.
     */
    ArrayList notes = new ArrayList();
    
    public static final String ACTION_ADD = "ACTION_ADD";
    public static final String ACTION_RENAME = "ACTION_RENAME";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    
    public static final String ACTION_CUT = "ACTION_CUT";
    public static final String ACTION_COPY = "ACTION_COPY";
    public static final String ACTION_PASTE = "ACTION_PASTE";
    
	/**
	 * Lays out two button bars side by side at the top, one to manage tabs and one to edit, with
	 * glue spreading the buttons evenly. The panel starts with only the General tab.
	 */
	public NotesPanel()
	{
	    JButton button;
	    JTextArea area;
	    
		pane = new JTabbedPane();
		
		JPanel panel2 = new JPanel();
		JPanel tabPanel = new JPanel();
		JPanel editPanel = new JPanel();
		
	    button = new JButton("Add");
	    button.setMnemonic('a');
	    button.setActionCommand(ACTION_ADD);
	    button.addActionListener(this);
	    
	    tabPanel.setBorder(LineBorder.createBlackLineBorder());
	    tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.X_AXIS));
	    tabPanel.add(Box.createHorizontalGlue());
	    tabPanel.add(button);
	    
	    button = new JButton("Rename");
	    button.setMnemonic('R');
	    button.setActionCommand(ACTION_RENAME);
	    button.addActionListener(this);
	    tabPanel.add(Box.createHorizontalGlue());
	    tabPanel.add(button);
	    
	    button = new JButton("Delete");
	    button.setMnemonic('D');
	    button.setActionCommand(ACTION_DELETE);
	    button.addActionListener(this);
	    tabPanel.add(Box.createHorizontalGlue());
	    tabPanel.add(button);
	    tabPanel.add(Box.createHorizontalGlue());
	   
	    button = new JButton("Cut");
	    button.setMnemonic('u');
	    button.setActionCommand(ACTION_CUT);
	    button.addActionListener(this);
	    editPanel.setBorder(LineBorder.createBlackLineBorder());
	    editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.X_AXIS));
	    editPanel.add(Box.createHorizontalGlue());
	    editPanel.add(button);
	    
	    button = new JButton("Copy");
	    button.setMnemonic('C');
	    button.setActionCommand(ACTION_COPY);
	    button.addActionListener(this);
	    editPanel.add(Box.createHorizontalGlue());
	    editPanel.add(button);
	    
	    button = new JButton("Paste");
	    button.setMnemonic('P');
	    button.setActionCommand(ACTION_PASTE);
	    button.addActionListener(this);
	    editPanel.add(Box.createHorizontalGlue());
	    editPanel.add(button);
	    editPanel.add(Box.createHorizontalGlue());
	    
	    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
	    panel2.add(tabPanel);
	    panel2.add(editPanel);
	    
	    area = new JTextArea();
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        
        // The General area is added first so it sits at index 0 in both notes and pane.
        // getDocument, setDocument and the rename and delete guards rely on that position.
        notes.add(area);
        
        pane.addTab("General",new JScrollPane(area));
        
        setLayout(new BorderLayout());
        add(pane,BorderLayout.CENTER);
        add(panel2,BorderLayout.NORTH);
	}
	
    public String getDocument()
    {
        JTextArea area = (JTextArea)notes.get(0);
        
        return(area.getText());
    }
	
    /**
     * Starts at index 1, so only the extra tabs are returned, in tab order, each paired with its
     * current title. With only General present, the array is empty.
     */
    public GameBoardAttributes.Note[] getSubDocuments()
    {
        ArrayList list = new ArrayList();
        JTextArea area;
        GameBoardAttributes.Note note;
        
        for (int i = 1; i < pane.getTabCount(); i++)
        {
            area = (JTextArea)notes.get(i);
            note = new GameBoardAttributes.Note(pane.getTitleAt(i),area.getText());
            list.add(note);
        }

        GameBoardAttributes.Note[] notes = new GameBoardAttributes.Note[list.size()];
        list.toArray(notes);
        
        return(notes);
    }
    
    public void setDocument(String val)
    {
        JTextArea area = (JTextArea)notes.get(0);
        
        // A null value clears the General text instead of failing.
        if (val == null)
            val = "";
        
        area.setText(val);
    }
    
    public void setSubDocument(String title, String val)
    {
        JTextArea area;
        
        if (val == null)
            val = "";
        
        // The search starts at index 0, so the title "General" writes the main document. When no
        // title matches, a new wrapping tab is appended. The title must not be null.
        for (int i = 0; i < pane.getTabCount(); i++)
        {
            if (title.equals(pane.getTitleAt(i)))
            {
                area = (JTextArea)notes.get(i);
                area.setText(val);
                return;
            }
        }
        area = new JTextArea();
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setText(val);
        notes.add(area);
        pane.addTab(title,new JScrollPane(area));
    }
    
    public void clearSubDocuments()
    {
        // Removes tab 1 repeatedly until only General remains, and takes the matching area out of
        // notes each time so the two lists stay aligned.
        while (pane.getTabCount() > 1)
        {
            pane.remove(1);
            notes.remove(1);
        }
    }
    
	@Override
	public void actionPerformed(ActionEvent event)
	{
        // The selected tab picks the area for cut, copy and paste. General cannot be deleted, so a
        // tab is always present to select.
        JTextArea area = (JTextArea)notes.get(pane.getSelectedIndex());

        if (event.getActionCommand().equals(ACTION_CUT))
        {
            area.cut();
        }
        else if (event.getActionCommand().equals(ACTION_COPY))
        {
            area.copy();
        }
        else if (event.getActionCommand().equals(ACTION_PASTE))
        {
            area.paste();
        }
        else if (event.getActionCommand().equals(ACTION_ADD))
        {
            String name = JOptionPane.showInputDialog(pane,"Enter name of tab: ");
            
            // Cancelling the dialog gives null and leaves the tabs unchanged.
            if (name == null)
                return;
            
            // Names are compared exactly, so "Notes" and "notes" can coexist. A name equal to any
            // existing title, including General, is refused.
            for (int i = 0; i < pane.getTabCount(); i++)
            {
                if (name.equals(pane.getTitleAt(i)))
                {
                    JOptionPane.showMessageDialog(pane,"A tab is already named \"" + name + "\".");
                    return;
                }
            }
            
            area = new JTextArea();
            notes.add(area);
            pane.addTab(name,new JScrollPane(area));
            
            // The new tab is always the last one, so it is selected here.
            pane.setSelectedIndex(pane.getTabCount()-1);
        }
        else if (event.getActionCommand().equals(ACTION_RENAME))
        {
            if (pane.getSelectedIndex() == 0)
            {
                JOptionPane.showMessageDialog(pane,"You can not rename the \"General\" tab.");
                return;
            }
            
            String name = JOptionPane.showInputDialog(pane,"Enter new name of tab: ");
            
            if (name == null)
                return;
            
            for (int i = 0; i < pane.getTabCount(); i++)
            {
                if (name.equals(pane.getTitleAt(i)))
                {
                    // Entering the current name again finds the selected tab itself and returns
                    // quietly, without a message.
                    if (i != pane.getSelectedIndex())
                    {
                        JOptionPane.showMessageDialog(pane,"A tab is already named \"" + name + "\".");
                    }
                    return;
                }
            }
            
            pane.setTitleAt(pane.getSelectedIndex(),name);
        }
        else if (event.getActionCommand().equals(ACTION_DELETE))
        {
            if (pane.getSelectedIndex() == 0)
            {
                JOptionPane.showMessageDialog(pane,"You can not delete the \"General\" tab.");
                return;
            }
            
            if (JOptionPane.showConfirmDialog(pane,"Are you sure you want to delete " + pane.getTitleAt(pane.getSelectedIndex()) + " ?","Delete confirmation",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                // The same index is removed from pane and from notes so the parallel lists stay
                // aligned.
                int index = pane.getSelectedIndex();
                pane.remove(index);
                notes.remove(index);
            }
        }
	}	
}
