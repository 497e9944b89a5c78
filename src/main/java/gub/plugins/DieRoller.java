/*
 * Builds a dice-rolling panel with NUM_CHOICES rows. Each row pairs a dice-count combo box, a d
 * label, a die-type combo box and a Roll button. All buttons share one ActionHandler and tell it
 * their row through an action command such as ROLL_2. The handler reads that row's two selections,
 * rolls, formats a line like 3d6: ( 4 2 6 ) = 12 and hands it to log, which appends it to the
 * scrolling output and fires a plugin event with the same text.
 */
package gub.plugins;

import gub.GUBProperties;
import gub.event.PluginEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.ui.BonusJTextArea;

/**
*      A little plugin that gives the user a basic dice-rolling GUI.
**/

public class DieRoller extends BasePlugin implements GUBPlugin, GUBProperties
{

   // GUI components...
	JPanel pnlControls;
	JPanel pnlDice;
	JPanel pnlNumberOfDice; // panel for number-of-dice comboboxes
	JPanel pnlLables; // panel for the "d" labels
	JPanel pnlDiceNames; // panel for dice-type comboboxes
	JPanel pnlButtons; // panel for Roll button(s)
	JScrollPane scrollerRolls; // output scroller
	
   ActionHandler actionHandler; // class which handles action from all the buttons
   
	Color color = Color.black;
	String strName="";
   
   /**
    * Row count for every column's GridLayout, so the rows line up. It must not exceed
    * straDice.length, because row c starts on die-type index c.
    */
   int NUM_CHOICES = 6; // how many choice boxes we want to start with.
	BonusJTextArea taRolls; // output area for rolls
	
   //  the different allowed number of dice and dice types.
   String straNumbers[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}; //number of dice (pull down comboboxes)
	JComboBox[] choiceaNumbers;
	String straDice[] = { "3", "4", "6", "8", "10", "12", "20", "100"}; //types of dice
	JComboBox[] choiceaDice ;
	JButton[] btnaRoll;

	static int[]	iaIDs = {};

	
	/**
	* Constructor.  Initializes the default GUI.
	**/
	public DieRoller()
	{
		this(true);
	}
	
	/**
	* Constructor.  Initializes the GUI; bDefaultGUI selects the full buttons
	* panel instead of only an About button.
	**/
	public DieRoller(boolean bDefaultGUI)
	{
		setName("Dice Roller");
		setVersion("0.9");
		setAboutText("Dice roller for GUB games.\nby Alex Sample");
		setTabName("Dice");
		setBorder(new javax.swing.border.EtchedBorder());

		pnlControls = new JPanel();
		pnlControls.setLayout(new java.awt.GridLayout(1,3));

		pnlDice = new JPanel();
		pnlDice.setLayout(new java.awt.BorderLayout(0,0));
		
		pnlNumberOfDice = new JPanel();
		pnlNumberOfDice.setLayout(new java.awt.GridLayout(NUM_CHOICES,1,0,0));
		
		pnlLables  = new JPanel();
		pnlLables.setLayout(new java.awt.GridLayout(NUM_CHOICES,1,0,0));
		pnlDice.add(pnlLables, java.awt.BorderLayout.WEST);

		pnlDiceNames  = new JPanel();
		pnlDiceNames.setLayout(new java.awt.GridLayout(NUM_CHOICES,1,0,0));
		pnlDice.add(pnlDiceNames, java.awt.BorderLayout.CENTER);
		
		pnlButtons = new JPanel();
		pnlButtons.setLayout(new java.awt.GridLayout(NUM_CHOICES,1,0,0));
		// The three columns sit side by side in the 1x3 grid; the d labels and die-type boxes
		// share the middle column through pnlDice.
		pnlControls.add(pnlNumberOfDice);
		pnlControls.add(pnlDice);
		pnlControls.add(pnlButtons);
		
		// Output area
		taRolls = new BonusJTextArea("Rolls:\n");
		taRolls.setEditable(false);
		taRolls.setLineWrap(true);
		taRolls.setWrapStyleWord(true);
		scrollerRolls = new JScrollPane(taRolls);
		
		actionHandler = new ActionHandler();
		int c=0, // counter for iterating over choices.
			i = 0; // counter for iterating over dice.
		
		// Controls for selecting number of dice to roll
		choiceaNumbers = new JComboBox[NUM_CHOICES];
		for (c=0;c<NUM_CHOICES;c++)
		{
			choiceaNumbers[c] = new JComboBox();
			choiceaNumbers[c].setToolTipText("Number of dice to roll");
			for (i=0;i<straNumbers.length;i++)
			{
				choiceaNumbers[c].addItem(straNumbers[i]);
			}
			pnlNumberOfDice.add(choiceaNumbers[c]);
		}

		// Controls for selecting type of die to roll
		choiceaDice = new JComboBox[NUM_CHOICES];
      
		// controls for 'roll' button
		btnaRoll = new javax.swing.JButton[NUM_CHOICES];
		for (c=0;c<NUM_CHOICES;c++)
		{
			choiceaDice[c] = new JComboBox();
			choiceaDice[c].setToolTipText("Type of die to roll");
			for (i=0;i<straDice.length;i++)
			{
				 choiceaDice[c].addItem(straDice[i]);
			}
			// Each row starts on a different die type, so six rows default to d3, d4, d6, d8, d10
			// and d12. setSelectedIndex throws if a row has no matching entry.
			choiceaDice[c].setSelectedIndex(c);
			
			btnaRoll[c] = new javax.swing.JButton("Roll");
			btnaRoll[c].setToolTipText("Roll these dice");
			// The row index carried in the command is how ActionHandler finds this row's combo
			// boxes.
			btnaRoll[c].setActionCommand("ROLL_"+c);
			btnaRoll[c].addActionListener(actionHandler);
			
			pnlLables.add(new javax.swing.JLabel("d", javax.swing.SwingConstants.RIGHT));
			pnlDiceNames.add(choiceaDice[c]);
			pnlButtons.add(btnaRoll[c]);
		}
   
      
		JPanel myWindow = new JPanel();
		myWindow.setLayout(new BorderLayout());
		
		// Standalone use from main passes false and gets only the About button.
		if(bDefaultGUI)
			myWindow.add(BorderLayout.SOUTH,getButtonsPanel());
		else
			myWindow.add(BorderLayout.SOUTH,getAboutButton());
		myWindow.add(BorderLayout.CENTER, scrollerRolls);
		setLayout(new pd.sgbeal.ui.PercentLayout());
		add("0,0,99,50",pnlControls);
		add("0,51,100,100",myWindow);
	}
	
	
	/**
	* Convenience method.  appends the given string to the output area and
	* fires a plugin event for it.
	**/
	public void log(String s)
	{
		taRolls.append(""+s+"\n");
		// Moving the caret to the end scrolls the output to the newest roll.
		taRolls.setCaretPosition(taRolls.getText().length());
		firePluginEvent(new PluginEvent(this,"MsgPluginDiceRoll",s,s));
	}
	
	
	/**
	* Handles action events from "roll" buttons.
	**/
	class ActionHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			String sCommand = ae.getActionCommand();
			// Commands without the ROLL_ prefix are ignored.
			if(sCommand.startsWith("ROLL_"))
			{
				int whichDie=-1, numDice=-1;
				int numSides = -1;
				try
				{
					// A row index or selection that will not parse, or an index outside the
					// arrays, ends the click silently and logs nothing.
					whichDie = java.lang.Integer.parseInt(sCommand.substring(sCommand.indexOf("_")+1));
					numDice = java.lang.Integer.parseInt((String)choiceaNumbers[whichDie].getSelectedItem());
					numSides = java.lang.Integer.parseInt((String)choiceaDice[whichDie].getSelectedItem());
				}
				catch(java.lang.NumberFormatException nfe)
				{
					// just fail if we are unable to parse the numbers
					return;
				}
				catch(java.lang.ArrayIndexOutOfBoundsException aioobe)
				{
					return;
				}
				StringBuffer out = new StringBuffer(numDice+"d"+numSides+": ( ");
				int rollTotal = 0;
				for(int y=0; y < numDice; y++)
				{
					// Math.random() * numSides lies from 0 to just under numSides, so adding 1
					// gives each face from 1 to numSides with equal chance.
					int x = (int)(Math.random() * numSides)+1;
					out.append(x+" ");
					rollTotal += x;
				}
				out.append(") = " + rollTotal);
				log(out.toString());
			}
		}
	}
	
	/**
	* A main() method, for debugging purposes (the plugin is fully functional
	like this, it could even be used as a standalone app ;) ). When this
	plugin is used standalone, we initialize the GUI w/out buttons.
	**/
	public static void main(String argv[])
	{
		javax.swing.JFrame f = new javax.swing.JFrame("DieRoller");
		Container c = f.getContentPane();
		f.setSize(200,350);
		f.setBackground(Color.lightGray);
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER,new DieRoller(false));
		
		f.addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent e) {
			e.getComponent().setVisible(false);
			((java.awt.Frame)e.getComponent()).dispose();
			// Closing the window hides and disposes the frame, then ends the JVM.
			System.exit(0);
		}});
		f.show();
	}
}
