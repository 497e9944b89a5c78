/*
 * Modal dialog that collects the parameters for defining SSD boxes: grid counts and search offsets
 * (or automatic fill), a designator, a firing arc, a box kind from the kind names, a
 * section and a set of hit types. The constructor builds the form in init and then blocks in show
 * until Ok or Cancel disposes it, after which the caller reads the getters. A validated Ok copies
 * the choices into the static previous* fields, and init reads them back so the next dialog opens
 * with the same settings. itemStateChanged keeps the search fields and the hit types in step with
 * the checkbox and the kind combo.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class SSDDefinitionDlg extends JDialog implements ActionListener, ItemListener
{
	static final String ACTION_HIT_ON			= "ACTION_HIT_ON";
	static final String ACTION_SHOW_STRING		= "ACTION_SHOW_STRING";
	static final String ACTION_CANCEL			= "ACTION_CANCEL";
	static final String ACTION_OK				= "ACTION_OK";
	/**
	 * Index 0 is a blank entry, so getSection returns one less than the selected index: blank
	 * gives -1, Core gives 0, and "3" (index 4) gives 3.
	 */
	static final String sections[] = {"", "Core", "1", "2", "3", "4", "5", "6"};
	
	/**
	 * These are the characters allowed in the designator of kinds that need a numeric one; the
	 * comma lets a list such as 1,2,3 pass.
	 */
	static final String validNumChars			= "0123456789,";
	
	/**
	 * These settings are shared by every instance. They are written only after Ok passes
	 * validation and never on Cancel.
	 */
	static boolean previousAutomatic;
	static int previousSection					= 0;
	static int previousSelection;
	static String previousArc;
	static int [] previousHitOn					= null;
	
	JPanel searchWrapperPanel;
	JPanel searchPanel;
	JTextField numX;
	JTextField numY;
	JTextField offsetX;
	JTextField offsetY;
	JTextField desig;
	JTextField firingArc;
	JCheckBox automatic;
	JComboBox kind;
	JComboBox section;
	boolean wasCancelled = true;
	/**
	 * Hit types for the current kind. They are reset to the kind's defaults whenever a new kind is
	 * selected, and replaced by the Hit On dialog's result when that dialog is not cancelled.
	 */
	int [] hitOn;
	
	/**
	 * The dialog is modal, so show blocks; by the time the constructor returns, the user has
	 * already pressed Ok or Cancel.
	 */
	public SSDDefinitionDlg( final JFrame parent)
	{
		super( parent, "Search Parameters", true);

		init();

		pack();
		UIUtils.centerDialog(this);
		show();
	}
	
	/**
	 * A null label puts the component alone against the left edge; otherwise the label and the
	 * component sit side by side.
	 */
	protected JPanel addField( String label, JComponent comp)
	{
		final JPanel pane = new JPanel();
			
		if( label==null)
		{
			pane.setLayout(new BorderLayout());
			pane.add( comp, BorderLayout.WEST);
		}
		else
		{
			pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
			pane.add( new JLabel(label));
			pane.add( comp);
		}
		return pane;
	}
	
	/**
	 * Returns -1 when automatic fill is on; otherwise it parses the field, which throws
	 * NumberFormatException if the text is not an integer.
	 */
	public int getNumX() 
	{ 
		if( automatic.isSelected())
			return -1;
		return Integer.valueOf(numX.getText()); 
	}
	
	public int getNumY() 
	{
		if( automatic.isSelected())
			return -1;
		return Integer.valueOf(numY.getText()); 
	}
	
	public int getOffsetX() 
	{ 
		return Integer.valueOf(offsetX.getText()); 
	}
	
	public int getOffsetY() 
	{
		return Integer.valueOf(offsetY.getText()); 
	}
	
	public String getDesignator() 
	{
		return desig.getText(); 
	}
	
	public int getFiringArc() 
	{
		return SSD.convertStringToFiringArc( firingArc.getText().trim().toUpperCase());
	}
	
	/**
	 * Maps the selected kind name to its code through SSD and falls back to 0 when SSD returns
	 * null.
	 */
	public int getBoxType() 
	{
		final Integer iKind = SSD.getKindInt( (String)kind.getSelectedItem());
		if( iKind!=null)
			return iKind.intValue();
		
		return 0;
	}
	
	public int getSection() 
	{
		return section.getSelectedIndex() - 1; 
	}
	
	public int[] getHitTypes() { return hitOn; }
	
	public int[] getDefaultHitTypes() { return SSD.getDefaultHits( getBoxType()); }
	
	public boolean wasCancelled() { return wasCancelled; }
	
	protected boolean validated()
	{
		try
		{
			getNumX();
			getNumY();
			getOffsetX();
			getOffsetY();
		}
		catch( NumberFormatException ex)
		{
			JOptionPane.showMessageDialog( this, "Please specify whole numbers for the boxes and offsets");
			return false;
		}
		
		final int kind = getBoxType();
		
		// These box kinds need a numeric designator.
		if( kind==25 || kind==24 || kind==16 || kind==17)
		{
			if( getDesignator().trim().length()==0)
			{
				JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
				return false;
			}
			
			// Only the trimmed text is checked, one character at a time: "1,2" passes, while "A"
			// or "1-2" shows the message and returns false, so Ok leaves the dialog open.
			final StringBuffer b = new StringBuffer( getDesignator().trim());
		
			for( int i=0 ; i<b.length() ; i++)
			{
				if( validNumChars.indexOf( b.charAt(i))<0)
				{
					JOptionPane.showMessageDialog( this, "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
					return false;
				}
			}
		}
		
		return true;
	}
	
	protected void init()
	{
		final JPanel fields = new JPanel();
		final JPanel c = new JPanel();
		final JPanel p = new JPanel();
		
		searchPanel = new JPanel();
		searchWrapperPanel = new JPanel();

		c.setLayout( new BorderLayout());
		
		numX = new JTextField( "1");
		numY = new JTextField( "1");
		offsetX = new JTextField( "1");
		offsetY = new JTextField( "1");
		desig = new JTextField();
		firingArc = new JTextField( previousArc);
		section = new JComboBox( sections);
		section.setSelectedIndex( previousSection);
		automatic = new JCheckBox( "Automatic Fill");
		automatic.setSelected( previousAutomatic);
		kind = new JComboBox();
		
		numX.selectAll();
		numY.selectAll();
		offsetX.selectAll();
		offsetY.selectAll();
		firingArc.selectAll();
		
		// The kind listener is attached only after fillKind, so filling the combo and restoring
		// the previous selection do not fire itemStateChanged and reset hitOn.
		fillKind( kind);
		kind.addItemListener(this);

		fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
		fields.add( addField( null, automatic));
		searchWrapperPanel.setLayout(new BoxLayout(searchWrapperPanel, BoxLayout.Y_AXIS));
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
		searchPanel.add( addField( "# of boxes in the X direction : ", numX));
		searchPanel.add( addField( "# of boxes in the Y direction : ", numY));
		searchPanel.add( addField( "X Search offset : ", offsetX));
		searchPanel.add( addField( "Y Search offset : ", offsetY));
		// The checkbox listener is added later, so the initial automatic state is applied here
		// rather than through hideSearch.
		if( !automatic.isSelected())
			searchWrapperPanel.add(searchPanel);
		fields.add( searchWrapperPanel);
		fields.add( addField( "Designator (A,B,C or 1,2,3) : ", desig));
		fields.add( addField( "Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
		fields.add( addField( "Kind Of Box: ", kind));
		fields.add( addField( "Section: ", section));
		
		c.add( fields, BorderLayout.CENTER);
		
		automatic.addItemListener(this);

		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add( Box.createHorizontalGlue());

		final JButton ok = new JButton("Ok");
		ok.setActionCommand(ACTION_OK);
		ok.addActionListener(this);
		getRootPane().setDefaultButton(ok);
		p.add( ok);
		
		p.add( Box.createHorizontalGlue());

		JButton button = new JButton("Cancel");
		button.setActionCommand(ACTION_CANCEL);
		button.addActionListener(this);
		p.add( button);
		
		p.add( Box.createHorizontalGlue());
		
		button = new JButton("Hit On");
		button.setActionCommand(ACTION_HIT_ON);
		button.addActionListener(this);
		p.add( button);
		
		p.add( Box.createHorizontalGlue());
		
		button = new JButton("Show Box Label");
		button.setActionCommand(ACTION_SHOW_STRING);
		button.addActionListener(this);
		p.add( button);
		
		p.add( Box.createHorizontalGlue());
		
		c.add( p, BorderLayout.SOUTH);

		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( c, BorderLayout.CENTER);
		
		// Falls back to the selected kind's defaults, which is why this step has to run after
		// fillKind has chosen the kind.
		hitOn = previousHitOn;
		
		if( hitOn==null)
			hitOn = getDefaultHitTypes();

		// Focus is requested once the dialog is showing: the designator when automatic fill hides
		// the search fields, and numX otherwise.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (automatic.isSelected())
					desig.requestFocus();
				else
					numX.requestFocus();
			}
		});
	}
	
	/**
	 * Adds the kind names that appear in the filter's box list (all of them when that list is
	 * null) and keeps the combo sorted by insertion. The first match is added directly and i moves
	 * past it. Each later name goes before the first item it compares less than, or is appended;
	 * for example, with "B" and "D" present, "A" goes to position 0 and "E" is appended. If no
	 * name matches, the combo stays empty.
	 */
	protected void fillKind( final JComboBox c)
	{
		final Vector kindStrings = SSD.getKindNames( (short) 1);
		
		if( kindStrings==null || kindStrings.size()==0)
			return;
			
		List list = null;

		int i = 0;

		// Set first element.
		if( list!=null)
		{
			for (; i<kindStrings.size(); i++)
			{
				if( list.contains(kindStrings.get(i)))
				{
					c.addItem( kindStrings.elementAt(i));
					i++;
					break;
				}
			}
		}
		else
		{
			c.addItem( kindStrings.elementAt(i));
			i++;
		}

		// Insert the remaining names in sorted order.
		for( ; i<kindStrings.size() ; i++)
		{
			if( list==null || list.contains((String)kindStrings.get(i)))
			{
				final String str = (String)kindStrings.elementAt(i);
				int pos = 0;
				
				for( pos=0 ; pos<c.getItemCount() ; pos++)
				{
					if( str.compareTo((String)c.getItemAt(pos))<0)
					{
						c.insertItemAt( str, pos);
						break;
					}
				}
				
				if( pos>=c.getItemCount())
					c.addItem(str);
			}
		}

		// The previous selection is stored as an index, not a name, so with another filter it can
		// land on a different kind; it is skipped when out of range.
		if( c.getItemCount()>previousSelection)
			c.setSelectedIndex(previousSelection);
	}
	
	/**
	 * Shared by the kind combo and the automatic checkbox. A newly selected kind resets hitOn to
	 * its defaults, which drops any Hit On edits. Checking or unchecking the box hides or shows
	 * the search fields. A kind being deselected is ignored.
	 */
	public void itemStateChanged(ItemEvent ev)
	{
		if( ev.getStateChange()==ItemEvent.SELECTED)
		{
			if (ev.getSource()==kind)
				hitOn = getDefaultHitTypes();
			else
				hideSearch();
		}
		else if( ev.getStateChange()==ItemEvent.DESELECTED)
		{
			if (ev.getSource()!=kind)
				showSearch();
		}
	}
	
	/**
	 * Removing the panel and calling pack shrinks the dialog to the remaining fields; showSearch
	 * adds the panel back and grows the dialog again.
	 */
	protected void hideSearch()
	{
		searchWrapperPanel.remove(searchPanel);
		searchWrapperPanel.invalidate();
		desig.requestFocus();
		pack();
	}
	
	protected void showSearch()
	{
		searchWrapperPanel.add( searchPanel);
		searchWrapperPanel.invalidate();
		numX.requestFocus();
		pack();
	}


	public void actionPerformed( ActionEvent ev)
	{
		if( ev.getActionCommand().equals(ACTION_CANCEL))
		{
			wasCancelled = true;
			dispose();
		}
		else if( ev.getActionCommand().equals(ACTION_HIT_ON))
		{
			// Opens with the current hit types. If that dialog is cancelled, hitOn keeps its
			// value.
			final SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg( this, hitOn, false);
			if( !dlg.wasCancelled())
				hitOn = dlg.getHitTypes();
		}
		else if( ev.getActionCommand().equals(ACTION_SHOW_STRING))
		{
			JOptionPane.showMessageDialog(null, "The label will be \"" + 
				SSD.getLabel( getBoxType(), getDesignator(), getFiringArc()) + "\"");
		}
		else if( ev.getActionCommand().equals(ACTION_OK))
		{
			if( !validated())
				return;
				
			// Saved only here, after validation, so Cancel or a rejected Ok leaves the remembered
			// settings as they were.
			previousAutomatic = automatic.isSelected();
			previousSelection = kind.getSelectedIndex();
			previousArc = firingArc.getText();
			previousHitOn = hitOn;
			wasCancelled = false;
			previousSection = section.getSelectedIndex(); 
			
			dispose();
		}
	}
}
