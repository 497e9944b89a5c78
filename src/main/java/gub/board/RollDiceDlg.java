/*
 * A non-modal dialog that asks for a number of rolls, dice per roll and sides per die, as in "3 of
 * 2d6", and passes them to the game plugin's rollDice. The last texts entered are kept in static
 * fields, so every new dialog opens with the values from the previous roll made in any instance.
 * The input is parsed and checked against upper limits before rolling. The dialog stays open after
 * a roll, and Close only hides it.
 */
package gub.board;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class RollDiceDlg 
	extends JDialog
	implements ActionListener, RestoreSavePosition {
	
	protected JTextField 	numOfRolls,
									numOfDice,
									numOfSides;
	/**
	 * These are static so they survive across dialog instances; the starting values give one roll
	 * of one six-sided die.
	 */
	protected static String lastNumOfRolls = "1",
							 lastNumOfDice = "1",
							 lastNumOfSides= "6";
	GameController 
		game;
								
	public RollDiceDlg(Frame parent,GameController game) {
		super(parent,"Roll Dice",false);
		this.game = game;
		init();									
	}
	
	protected void init() {
		JPanel mainPanel = new JPanel();
		numOfRolls  = new JTextField(lastNumOfRolls);
		numOfDice   = new JTextField(lastNumOfDice);
		numOfSides  = new JTextField(lastNumOfSides);
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.X_AXIS));
		mainPanel.add(new JLabel("# Of Rolls :"));
		mainPanel.add(numOfRolls);
		mainPanel.add(new JLabel(" of "));
		mainPanel.add(numOfDice);
		mainPanel.add(new JLabel("d"));
		mainPanel.add(numOfSides);
		
		JPanel buttonPanel = new JPanel();
		JButton okBtn = new JButton("Roll");
		okBtn.setActionCommand("OK");
		okBtn.addActionListener(this);
		okBtn.setDefaultCapable(true);
		// Roll is the root pane's default button, so pressing Enter in any field rolls.
		getRootPane().setDefaultButton(okBtn);
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okBtn);
		
		buttonPanel.add(Box.createHorizontalGlue());
		JButton cancelBtn = new JButton("Close");
		cancelBtn.setActionCommand("CANCEL");
		cancelBtn.addActionListener(this);
		buttonPanel.add(cancelBtn);
		buttonPanel.add(Box.createHorizontalGlue());
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		Dimension size = getSize();
		// The packed width is doubled because the text fields pack to the width of their short
		// starting text and would otherwise leave little room to type.
		size.width *=2;
		this.setSize(size);
		UIUtils.centerDialog(this);
		// init calls show(), so constructing the dialog also displays it.
		this.show();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			int 
				iNumOfRolls=0,
				iNumOfDice=0,
				iNumOfSides=0;
			// The field texts are saved before parsing, so even rejected input is what the next
			// dialog shows.
			lastNumOfRolls = numOfRolls.getText();
			lastNumOfDice  = numOfDice.getText();
			lastNumOfSides = numOfSides.getText();
			// Any parse failure, such as empty or non-numeric text, shows one message and cancels
			// the roll.
			try {
				iNumOfRolls = Integer.valueOf(numOfRolls.getText()).intValue();
				iNumOfDice  = Integer.valueOf(numOfDice.getText()).intValue();
				iNumOfSides = Integer.valueOf(numOfSides.getText()).intValue();
			} catch(Throwable t) {
				JOptionPane.showMessageDialog(
					numOfRolls,"Please enter integers for all fields");
				return;
			}
			// Both limits are strict: 50 rolls or 20 dice are already rejected.
			if (iNumOfRolls >=50) {
				JOptionPane.showMessageDialog(
					numOfRolls,"Number of Rolls needs to be less then 50");
				return;
			}

			if (iNumOfDice >=20) {
				JOptionPane.showMessageDialog(
					numOfRolls,"Number of Dice needs to be less then 20");
				return;
			}

			if (iNumOfDice * iNumOfRolls >= 1000) {
				JOptionPane.showMessageDialog(
					numOfRolls,"Total Number of Dice (needs to be less then 1000");
				return;
			}

			game.getGamePlugin().rollDice(iNumOfRolls,iNumOfDice,iNumOfSides);
		} else if (e.getActionCommand().equals("CANCEL")) {
			// Close hides the dialog instead of disposing of it, so the fields keep their text if
			// it is shown again.
			this.hide();
		}
	}

  /**
   * @see gub.board.RestoreSavePosition#getWindowName()
   */
  public String getWindowName() {
  	// Fixed key under which this dialog's position is stored.
  	return "RollDiceDlg";
  } 							
}
