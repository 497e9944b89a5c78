/*
 * Modal dialog that collects the settings for adding text-based SSD boxes: a box count, a
 * designator, a firing arc, a box kind and a section. It follows SSDDefinitionDlg but has no
 * automatic fill, search offsets, kind filter or Hit On editing, so hit types are always the
 * kind's defaults. The constructor blocks in show until Ok or Cancel, and the caller reads the
 * getters afterwards. A validated Ok saves the kind index, the arc and the section in static
 * fields that the next instance restores.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class TextSSDDefinitionDlg extends JDialog implements ActionListener
{
	static final String ACTION_SHOW_STRING		= "ACTION_SHOW_STRING";
	static final String ACTION_CANCEL			= "ACTION_CANCEL";
	static final String ACTION_OK					= "ACTION_OK";
	static final String sections[] = {"", "Core", "1", "2", "3", "4", "5", "6"};
	/**
	 * Restored by init and written only after Ok passes validation.
	 */
	static int previousSection					= 0;
	static int previousSelection					= 0;
	static String previousArc;
	JTextField numOfBoxes;
	JTextField desig;
	JTextField firingArc;
	JComboBox kind;
	JComboBox section;
	boolean wasCancelled = true;
	
	public TextSSDDefinitionDlg( final JFrame parent)
	{
		super( parent, "Add Text-based SSD boxes", true);

		init();

		pack();
		UIUtils.centerDialog(this);
		show();
	}
	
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
	 * Throws NumberFormatException when the field does not hold an integer.
	 */
	public int getNumOfBoxes() { return Integer.valueOf(numOfBoxes.getText()); }
	
	public String getDesignator() { return desig.getText(); }
	
	public int getFiringArc() 
	{
		return SSD.convertStringToFiringArc( firingArc.getText().trim().toUpperCase());
	}
	
	public int getSection() 
	{
		// Subtracts one for the blank entry at index 0: Core gives 0, "2" gives 2, and the blank
		// entry gives -1.
		return section.getSelectedIndex() - 1; 
	}
	
	public int getBoxType() 
	{
		final Integer iKind = SSD.getKindInt( (String)kind.getSelectedItem());
		if( iKind!=null)
			return iKind.intValue();
		
		return 0;
	}
	
	/**
	 * Always returns the defaults of the selected kind, because this dialog offers no way to
	 * change them.
	 */
	public int[] getHitTypes() { return SSD.getDefaultHits( getBoxType()); }
	
	public boolean wasCancelled() { return wasCancelled; }
	
	protected void init()
	{
		final JPanel fields = new JPanel();
		final JPanel c = new JPanel();
		final JPanel p = new JPanel();
		
		c.setLayout( new BorderLayout());
		
		numOfBoxes = new JTextField( "1");
		desig = new JTextField();
		firingArc = new JTextField( previousArc);
		kind = new JComboBox();
		section = new JComboBox( sections);
		section.setSelectedIndex( previousSection);
		
		numOfBoxes.selectAll();
		firingArc.selectAll();
		
		// Fills the combo and reselects the remembered kind index before the fields are laid out.
		fillKind( kind);

		fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
		fields.add( addField( "Number Of Boxes: ", numOfBoxes));
		fields.add( addField( "Designator (A,B,C or 1,2,3) : ", desig));
		fields.add( addField( "Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
		fields.add( addField( "Kind Of Box: ", kind));
		fields.add( addField( "Section: ", section));
		
		c.add( fields, BorderLayout.CENTER);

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
		
		button = new JButton("Show Box Label");
		button.setActionCommand(ACTION_SHOW_STRING);
		button.addActionListener(this);
		p.add( button);
		
		p.add( Box.createHorizontalGlue());

		c.add( p, BorderLayout.SOUTH);

		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( c, BorderLayout.CENTER);
	}
	
	protected boolean validated()
	{
		final int kind = getBoxType();
		
		// These box kinds need a numeric designator.
		if( kind==26 || kind==22 || kind==3 || kind==4)
		{
			if( getDesignator().length()==0)
			{
				JOptionPane.showMessageDialog( desig, "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
				return false;
			}
			
			// The designator must parse as a single integer, unlike in SSDDefinitionDlg: "12"
			// passes, while "1,2" or "A" shows the message anchored on the designator field and
			// keeps the dialog open.
			try {
				Integer.valueOf( getDesignator()).intValue();
			} catch (Throwable t) {
				JOptionPane.showMessageDialog( desig, "Please specify a numeric designator for the " + this.kind.getSelectedItem() + " hit");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Adds every kind name and keeps the combo sorted by inserting each name before the first item
	 * it compares less than, or appending it; for example, with "A" and "D" present, "C" goes to
	 * position 1. It then reselects the saved index.
	 */
	protected void fillKind( final JComboBox c)
	{
		final Vector kindStrings = SSD.getKindNames( (short) 1);
		
		if( kindStrings==null || kindStrings.size()==0)
			return;

		c.addItem( kindStrings.elementAt(0));
		
		// Insert the remaining names in sorted order.
		for( int i=1 ; i<kindStrings.size() ; i++)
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
		
		c.setSelectedIndex(previousSelection);
	}
	
	public void actionPerformed( ActionEvent ev)
	{
		if( ev.getActionCommand().equals(ACTION_CANCEL))
		{
			wasCancelled = true;
			dispose();
		}
		else if( ev.getActionCommand().equals(ACTION_SHOW_STRING))
		{
			// The label is built from the current field values without validation, so it can be
			// previewed before Ok.
			String label = SSD.getLabel( getBoxType(), getDesignator(), getFiringArc());
			
			JOptionPane.showMessageDialog( desig, "The label will be \"" + label + "\"");
		}
		else if( ev.getActionCommand().equals(ACTION_OK))
		{	
			if( !validated())
				return;
	
			// Saved only after validation, so Cancel keeps the earlier settings for the next
			// dialog.
			previousSelection = kind.getSelectedIndex();
			previousArc = firingArc.getText();
			wasCancelled = false;
			previousSection = section.getSelectedIndex(); 
			
			dispose();
		}
	}
}
