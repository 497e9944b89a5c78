/*
 * Lists candidate targets and selects one as the user types into a search field. Each edit of the
 * field's document calls findTarget, which selects the first entry whose label contains the typed
 * text. setTarget preselects an entry by id, and getTarget reads back the selection. The list is
 * built over the same Vector that the search loops scan, so their indices line up.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelectTargetPanel extends JPanel
{
	JTextField searchField;
	JList targets;
	Vector targetList;
	
	public SelectTargetPanel(Vector targets)
	{
		this.targetList=targets;
		init();
	}
	
	protected final void init()
	{
		JPanel topPanel= new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(new JLabel("Search:"), BorderLayout.WEST);
		searchField = new JTextField();
		searchField.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent evt) { findTarget(); } 
			public void removeUpdate(DocumentEvent evt) { findTarget(); } 
			public void changedUpdate(DocumentEvent evt) { findTarget(); } 
			
		});
		topPanel.add(searchField, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		targets = new JList(targetList);
		targets.setAutoscrolls(true);
		JScrollPane scroll = new JScrollPane(targets);
		add(scroll, BorderLayout.CENTER);
		// do this so that we can type stuff in and watch the selection change.
		searchField.requestFocus(); 
	}
	
	public GamePieceSelectInfo getTarget()
	{
		return (GamePieceSelectInfo) targets.getSelectedValue();
	}

	/**
	 * Matches on getId rather than on object identity, so an info with an equal id selects the
	 * listed entry; with no match the selection is left unchanged.
	 */
	public void setTarget(GamePieceSelectInfo target)
	{
		if( target == null) // just return. This should not happen but just in case.
			return;
		for( int i=0; i< targetList.size(); i++)
		{
			if(  ((GamePieceSelectInfo)targetList.get(i)).getId().equals( target.getId()))
			{
				targets.setSelectedIndex(i);
				break;
			}
		}
	}
	
	protected void findTarget()
	{
		String text = searchField.getText().trim();
		for( int i=0; i< targetList.size(); i++)
		{
			// This is a case-sensitive substring match. An empty field matches index 0, so
			// clearing the search selects the first entry.
			if( ((GamePieceSelectInfo)targetList.get(i)).getLabel().indexOf(text) >= 0)
			{
				targets.setSelectedIndex(i);
				break;
			}
		}
	}
}
