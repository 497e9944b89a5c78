/*
 * Builds a race's construction table in a scroll pane, next to a column of Add and Remove buttons.
 * init also creates a conversion table model, and createButtons gives each button an action
 * command formed from a prefix, so one listener can tell the tables apart. Every button reports to
 * this panel's actionPerformed.
 */
package gub.plugins.game.fne;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class BuildPanel extends JPanel implements ActionListener
{
	GameController gc;
	
	ConversionTableModel convModel;
	ActivationConstructionTableModel constrModel;
	
	public BuildPanel(GameController gc, String race)
	{
		this.gc = gc;
		
		init(race);
	}
	
	protected void init(String race)
	{
		setLayout( new GridLayout(2,1) );
		
		convModel = new ConversionTableModel();
		// The construction model is built for the race given to the constructor.
		constrModel = new ActivationConstructionTableModel(race);
		
		JTable t;
		
		t = new JTable( constrModel );
		JPanel p = new JPanel( new BorderLayout() );
		p.add( new JScrollPane(t), BorderLayout.CENTER );
		JPanel p1 = createButtons("BUILD");
		p.add( p1, BorderLayout.EAST);
		add( p );
	}

	/**
	 * The command is the prefix plus "_ADD" or "_REMOVE", so the prefix "BUILD" gives "BUILD_ADD"
	 * and "BUILD_REMOVE".
	 */
	protected JPanel createButtons(String prefix)
	{
		JPanel retval = new JPanel( new BorderLayout() );
		JPanel p2 = new JPanel( new GridLayout(2,1) );
		JButton b = new JButton("Add");
		b.setActionCommand(prefix+"_ADD");
		b.addActionListener(this);
		p2.add(b);
		b = new JButton("Remove");
		b.setActionCommand(prefix+"_REMOVE");
		b.addActionListener(this);
		p2.add(b);
		
		retval.add( p2, BorderLayout.NORTH );
		return retval;
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}
	
}
