/*
 * Modal dialog for choosing which of a box's individual boxes are selected, one list row per box
 * up to its maximum count. After layout, the current selection is copied into the list on the
 * event queue. OK writes a new boolean array back to the box, and Cancel closes without changing
 * it.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiBoxSelectionDlg extends JDialog implements ActionListener
{
	SSD.Box box;
	StatusSelectionList list;
	
	public MultiBoxSelectionDlg( Frame owner, SSD.Box box )
	{
		super( owner, "Select Boxes for " + box.getLabel(), true );

		this.box = box;
		
		init();
	}
	
	protected void init()
	{
		StatusText ss [] = new StatusText[ this.box.getMaxNumOfBoxes() ];
		
		for( int i = 0; i < this.box.getMaxNumOfBoxes(); i++ )
		{
			// Each row shows the label for the box's kind, its per-box designation and its firing
			// arc, together with the state of that box.
			ss[i] = new StatusText( SSD.getLabel( this.box.getKind(), box.getDesignation(i), box.getFiringArc()), box.getState(i) );
		}
		
		list = new StatusSelectionList(ss);
		
		list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		
		
		this.getContentPane().setLayout( new BorderLayout() );
		this.getContentPane().add( new JScrollPane(list), BorderLayout.CENTER );
		this.getContentPane().add( UIUtil.getOkCancelButtons( this, this ), BorderLayout.SOUTH );
        
		pack();

		UIUtils.centerDialog( this );
		
		// Deferred to the event queue so the selection is applied after construction and layout
		// finish.
		SwingUtilities.invokeLater( new Runnable() {
				public void run() 
				{
			        boolean buffer [] = box.getSelectedBoxes();

			        // A box with no selection array starts with nothing selected.
			        if( buffer == null )
			        	    return;
			        
			        int count = 0;
					for( int i = 0; i < buffer.length; i++ )
					{
						if( buffer[i] == true )
							count++;
					}

					// Two passes turn the flags into indexes, for example {false, true, true,
					// false} gives count 2 and selections {1, 2}.
					int selections [] = new int[count];
					
					for( int i = 0, pos = 0; i < buffer.length; i++ )
					{
						if( buffer[i] == true )
							selections[pos++] = i;
					}
					
					if( count > 0 )
						list.setSelectedIndices( selections );
				}
		});
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		if( e.getActionCommand().equals( "CANCEL" ))
			dispose();
		else
		if( e.getActionCommand().equals( "OK" ))
		{
			int [] selectedBoxes = list.getSelectedIndices();
			// The array always has the full box count; any box not selected in the list becomes
			// false.
			boolean [] newBuffer = new boolean[ this.box.getMaxNumOfBoxes() ];

			if( selectedBoxes != null 
			    &&
			    selectedBoxes.length > 0 )
			{
				for(int i = 0; i < selectedBoxes.length; i++ )
					newBuffer[selectedBoxes[i]] = true;
			}
			
			// Selection is written back only on OK; cancel leaves the box untouched.
			box.setSelectedBoxes( newBuffer );

			dispose();
		}
	}
}
