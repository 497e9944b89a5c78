/*
 * Implements a button-driven calculator panel with the four operations, memory, square root, sign
 * change, percentage and a repeat-constant mode. Each CalcButton passes its click to append for
 * digits and the decimal point, or to doOp for every other key. Both work on the shared display
 * text and a set of fields: mdReg holds the running result, mnOp holds the operator waiting for
 * its right operand, and mbNewNumber tells whether the next digit starts a fresh entry. doOp reads
 * the display back with a Double parse, so only numeric text should ever be written into it.
 */
package gub.plugins;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import pd.sgbeal.ui.BonusJTextArea;

/************************************************************
 Implementation of a simple calculator in Java, usable as a
 GUB plugin.
 
 Bugs/missing features:
 + The calculator has no interface suitable for keyboard
 usage.
 ************************************************************/
public class Calculator extends BasePlugin
{
	//variables declaration
	JTextField txtDisp;
	
	//buttons function codes
	public final int OP_NONE = 0, OP_ADD = 1,
			OP_SUB = 2, OP_MUL = 3, OP_DIV = 4, OP_NEG = 5,
			OP_SQRT = 6, OP_EQ = 7, OP_C = 8, OP_AC = 9,
			OP_MC = 10, OP_MR = 11, OP_MM = 12, OP_MP = 13,
			OP_PCT = 14;
	
	//"outsider" numbers...
	public final int DECSEP = -1;
	
	/**
	 * Set in the constructor from the text of 0.1: of "0.1" the last two characters ".1" are kept,
	 * and their first, ".", becomes the separator that append writes.
	 */
	String msDecimal; //decimal separator char
	
	/**
	 * Operator left pending by an earlier key; doOp applies it to mdReg and the display when the
	 * next operator or equals-like key arrives, then replaces it with that key's code.
	 */
	int mnOp = OP_NONE;	 //function to execute in math calculation
	/**
	 * Set after every operator and evaluated result, so the next digit replaces the display instead
	 * of extending it.
	 */
	boolean mbNewNumber = true;	//true:when we enter a new number
	boolean mbDecimal = false; //true:if a decimal separator is pressed
	/**
	 * True while the display holds a value that counts as an entered operand but that the next
	 * digit or separator replaces.
	 */
	boolean mbValueSet = false;
	/**
	 * Accumulator that holds the left operand and, after each evaluation, the result that is
	 * shown.
	 */
	double mdReg = 0;
	/**
	 * M+ and M- change this by mdReg, not by the display, so they act on the value just evaluated.
	 */
	double mdMemory = 0; //memory
	/**
	 * Turned on when the same operator is pressed twice with no digits between; each later
	 * evaluation then reloads mdConstant and mnConstantOp before it computes.
	 */
	boolean mbConstant = false; //constants mode
	double mdConstant = 0;
	int mnConstantOp = OP_NONE;
	/**
	 * True while a % result waits to be added to or subtracted from mdFirst; at the start of doOp,
	 * any key other than + or - clears it.
	 */
	boolean mbPercent = false;
	/**
	 * Accumulator value saved just before a percentage is computed, used as the base that a
	 * following + or - applies it to.
	 */
	double mdFirst = 0;
	
	BonusJTextArea jta;
	
	//Construct the Calculator object
	public Calculator()
	{
    		setLayout(new BorderLayout());
    		JPanel panel = new JPanel();
    
    		panel.setBorder(new EtchedBorder());
    		// With a null layout every key sits at fixed pixel bounds; columns are 56 pixels apart
    		// and rows 32, so the 0 key at width 104 spans two columns and the + key at height 56
    		// spans two rows.
    		panel.setLayout(null);
    		panel.setFont(new Font("Helvetica", Font.PLAIN, 12));
    		
    		// Digit keys pass OP_NONE, which makes CalcButton call append with the digit value
    		// instead of doOp.
    		CalcButton calcButton0 = new CalcButton("0", OP_NONE, 0);
    		calcButton0.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton0);
    		calcButton0.setBounds(64, 144, 104, 24);
    		
    		CalcButton calcButton1 = new CalcButton("1", OP_NONE, 1);
    		calcButton1.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton1);
    		calcButton1.setBounds(64, 112, 50, 24);
    		
    		CalcButton calcButton2 = new CalcButton("2", OP_NONE, 2);
    		calcButton2.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton2);
    		calcButton2.setBounds(120, 112, 50, 24);
    		
    		CalcButton calcButton3 = new CalcButton("3", OP_NONE, 3);
    		calcButton3.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton3);
    		calcButton3.setBounds(176, 112, 50, 24);
    		
    		CalcButton calcButton4 = new CalcButton("4", OP_NONE, 4);
    		calcButton4.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton4);
    		calcButton4.setBounds(64, 80, 50, 24);
    		
    		CalcButton calcButton5 = new CalcButton("5", OP_NONE, 5);
    		calcButton5.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton5);
    		calcButton5.setBounds(120, 80, 50, 24);
    		
    		CalcButton calcButton6 = new CalcButton("6", OP_NONE, 6);
    		calcButton6.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton6);
    		calcButton6.setBounds(176, 80, 50, 24);
    		
    		CalcButton calcButton7 = new CalcButton("7", OP_NONE, 7);
    		calcButton7.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton7);
    		calcButton7.setBounds(64, 48, 50, 24);
    		
    		CalcButton calcButton8 = new CalcButton("8", OP_NONE, 8);
    		calcButton8.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton8);
    		calcButton8.setBounds(120, 48, 50, 24);
    		
    		CalcButton calcButton9 = new CalcButton("9", OP_NONE, 9);
    		calcButton9.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButton9);
    		calcButton9.setBounds(176, 48, 50, 24);
    		
    		// DECSEP is negative, so it can never be confused with a digit value in append.
    		CalcButton calcButtonDecimal = new CalcButton(".", OP_NONE, DECSEP);
    		calcButtonDecimal.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonDecimal);
    		calcButtonDecimal.setBounds(176, 144, 50, 24);
    		
    		CalcButton calcButtonNeg = new CalcButton("+/-", OP_NEG, 0);
    		calcButtonNeg.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonNeg);
    		calcButtonNeg.setBounds(8, 48, 50, 24);
    		
    		CalcButton calcButtonSqrt = new CalcButton("Sqrt", OP_SQRT, 0);
    		calcButtonSqrt.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonSqrt);
    		calcButtonSqrt.setBounds(8, 80, 50, 24);
    		
    		CalcButton calcButtonAdd = new CalcButton("+", OP_ADD, 0);
    		calcButtonAdd.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonAdd);
    		calcButtonAdd.setBounds(232, 112, 50, 56);
    		
    		CalcButton calcButtonSub = new CalcButton("-", OP_SUB, 0);
    		calcButtonSub.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonSub);
    		calcButtonSub.setBounds(288, 112, 50, 24);
    		
    		CalcButton calcButtonMul = new CalcButton("*", OP_MUL, 0);
    		calcButtonMul.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonMul);
    		calcButtonMul.setBounds(232, 80, 50, 24);
    		
    		CalcButton calcButtonDiv = new CalcButton("/", OP_DIV, 0);
    		calcButtonDiv.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonDiv);
    		calcButtonDiv.setBounds(288, 80, 50, 24);
    		
    		CalcButton calcButtonEq = new CalcButton("=", OP_EQ, 0);
    		calcButtonEq.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonEq);
    		calcButtonEq.setBounds(288, 144, 50, 24);
    		
    		CalcButton calcButtonC = new CalcButton("C", OP_C, 0);
    		calcButtonC.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonC);
    		calcButtonC.setBounds(8, 112, 50, 24);
    		
    		CalcButton calcButtonAC = new CalcButton("AC", OP_AC, 0);
    		calcButtonAC.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonAC);
    		calcButtonAC.setBounds(8, 144, 50, 24);
    		
    		CalcButton calcButtonMC = new CalcButton("MC", OP_MC, 0);
    		calcButtonMC.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonMC);
    		calcButtonMC.setBounds(344, 48, 50, 24);
    		
    		CalcButton calcButtonMR = new CalcButton("MR", OP_MR, 0);
    		calcButtonMR.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonMR);
    		calcButtonMR.setBounds(344, 80, 50, 24);
    		
    		CalcButton calcButtonMM = new CalcButton("M-", OP_MM, 0);
    		calcButtonMM.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonMM);
    		calcButtonMM.setBounds(344, 112, 50, 24);
    		
    		CalcButton calcButtonMP = new CalcButton("M+", OP_MP, 0);
    		calcButtonMP.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonMP);
    		calcButtonMP.setBounds(344, 144, 50, 24);
    		
    		CalcButton calcButtonPct = new CalcButton("%", OP_PCT, 0);
    		calcButtonPct.setFont(new Font("Dialog", Font.PLAIN, 10));
    		panel.add(calcButtonPct);
    		calcButtonPct.setBounds(232, 48, 50, 24);
    		
    		//text field for display
    		txtDisp = new JTextField("0", 80);
    		// Not editable, so only append and doOp change the text.
    		txtDisp.setEditable(false);
    		panel.add(txtDisp);
    		txtDisp.setBounds(64, 8, 268, 31);
    		
    		//Initialize msDecimal to contain decimal point separator char
    		String s2 = new Double(0.1).toString();
    		
    		//retrieve decimal from there
    		msDecimal = s2.substring(s2.length() - 2).substring(0, 1);
    		
    		jta = new BonusJTextArea();
    		
    		JPanel myWindow = new JPanel(new BorderLayout());
    		myWindow.add("Center", panel);
    		add(myWindow, BorderLayout.CENTER);
    		add(getButtonsPanel(), BorderLayout.SOUTH);
    
    		setName("Calc Plugin");
    		setTabName("Calc");
		setVersion("0.6");
		setAboutText(	"Simple calculator for use in GUB games.\n"+
				"Does not support keyboard.\n" +
				"By Alex Sample, based on code by Jordan Example.\n"+
				"All attempts to contact Jordan for his blessing\n"+
				"have failed.");
	}
	
	/**
	 * Adds one digit, or the separator for DECSEP, to the display. A second separator in the same
	 * number is ignored. A separator that starts a number is put after a 0, so pressing . then 5
	 * shows 0.5.
	 */
	protected void append(int nValue)
	{
		String ms;
		if (mbValueSet)
		{
			mbValueSet = false;
			mbNewNumber = true;
		}
		
		if (nValue == DECSEP)
		{
			if (mbDecimal) return;
			if (mbNewNumber)
			{
				//need to put zero before decimal point in that case
				txtDisp.setText("0");
				// Clearing the flag here makes the separator below be appended to the 0 rather
				// than replace it.
				mbNewNumber = false;
			}
			
			mbDecimal = true;
			ms = msDecimal;
		}
		else
			ms = new Integer(nValue).toString();
		//replace the display if a new number is started
		if (mbNewNumber)
		{
			txtDisp.setText(ms);
			// A zero typed first counts as an entered operand, yet the next digit still overwrites
			// it: 0 then 5 shows 5, not 05.
			mbNewNumber = false;
			mbValueSet = (nValue == 0);
		}
		else
			txtDisp.setText(txtDisp.getText() + ms);
		return;
	}
	
	//Op function code is passed as argument
	public void doOp(int nOp)
	{
		// Records whether nOp is an arithmetic or equals-like key that goes through the evaluation
		// block; the switch below clears it for every other key.
		boolean b = true;
		// The display is parsed first as the right operand. Trace 3 + 4 =: the + key finds mnOp
		// OP_NONE, so it loads mdReg with 3 and stores OP_ADD. The = key applies OP_ADD to get 7,
		// shows 7.0 and stores OP_EQ.
		double d2 = new Double(txtDisp.getText()).doubleValue();
		double d;
		
		// A pending percentage lasts only into a following + or -, and that key is then handled
		// only by the second switch. Any other key drops the percentage and is evaluated normally.
		if (mbPercent)
			if (!((nOp == OP_ADD) || (nOp == OP_SUB))) mbPercent = false;
		
		if (!mbPercent)
		{
			switch (nOp)
			{
				//Ops that mutually share the same code that detects if we have
				//new number. We then check for repeat of a previous operation.
				//If so set BCONSTANT flag.
				case OP_ADD:
				case OP_SUB:
				case OP_MUL:
				case OP_DIV:
					// Pressing the same operator again with no digits between turns on constant
					// mode and captures the display and the operator. For 2 * * 5 = the result is
					// 10. A following 3 = gives 6, because mdReg and mnOp are reloaded with 2 and
					// OP_MUL each time. Any other sequence of operators turns the mode off.
					if (mbNewNumber)
					{
						if ((nOp == mnOp) && !mbConstant)
						{
							mbConstant = true;
							mdConstant = d2;
							mnConstantOp = nOp;
						}
						else
							mbConstant = false;
					}
					else
						mbConstant = false;
					break;

				//Same as above but we don't check BCONSTANT.
				case OP_EQ:
				case OP_MM:
				case OP_MP:
				case OP_PCT:
					break;

				//all other ops are handled below only
				default:
					b = false;
					break;
			}

			if (b)
			{
				// Evaluation happens if digits were entered since the last operator, or for any
				// equals-like key. An operator pressed right after another only replaces mnOp, so
				// 3 + - 4 = gives -1.
				if (!mbNewNumber || isEqOp(nOp))
				{
					//in constants mode the stored operand and operator are repeated
					if (mbConstant)
					{
						mdReg = mdConstant;
						mnOp = mnConstantOp;
					}
					// For %, the base is saved in mdFirst and the pending operator is applied
					// before dividing by 100. So 200 * 10 % shows 20.0, and a following + turns it
					// into 220.0.
					mbPercent = nOp == OP_PCT;
					if (mbPercent) mdFirst = mdReg;

					switch (mnOp)
					{
						// Here there is no operator to apply, so the display value simply becomes
						// the new accumulator.
						case OP_NONE:
						case OP_EQ:
						case OP_MM:
						case OP_MP:
						case OP_PCT:
							mdReg = d2;
							break;
						case OP_ADD:
							mdReg += d2;
							break;
						case OP_SUB:
							mdReg -= d2;
							break;
						case OP_MUL:
							mdReg *= d2;
							break;
						case OP_DIV:
							// A zero divisor follows double arithmetic and gives Infinity or NaN;
							// Double.toString writes that text and the next Double parse accepts
							// it.
							mdReg /= d2;
							break;
					}
					
					if (mbPercent) mdReg /= 100.0;
					txtDisp.setText(new Double(mdReg).toString());
				}

				// The key just pressed becomes the pending operator, and the next digit starts a
				// new number.
				mnOp = nOp;
				mbNewNumber = true;
				mbDecimal = false;
			}
		}

		//Operations that act on the display, the memory or a pending percentage
		switch (nOp)
		{
			case OP_ADD:
				//apply a pending percentage as an addition to the first operand
				if (mbPercent)
				{
					mdReg = mdFirst + mdReg;
					txtDisp.setText(new Double(mdReg).toString());
					mbPercent = false;
				}
				break;
			case OP_SUB:
				//apply a pending percentage as a subtraction from the first operand
				if (mbPercent)
				{
					mdReg = mdFirst - mdReg;
					txtDisp.setText(new Double(mdReg).toString());
					mbPercent = false;
				}
				break;
			// C clears only the current entry. A pending operator and its left operand in mdReg
			// survive, unless the last key was equals-like; then the shown result in mdReg is
			// cleared too.
			case OP_C:
				d = 0;
				txtDisp.setText("0");
				if (isEqOp(mnOp)) mdReg = d;
				mbNewNumber = true;
				mbDecimal = false;
				break;
			// Resets the display, operator, accumulator and constant mode, but leaves mdMemory
			// untouched.
			case OP_AC:
				txtDisp.setText("0");
				mnOp = OP_NONE;
				mbNewNumber = true;
				mbDecimal = false;
				mdReg = 0;
				mbConstant = false;
				break;
			case OP_MC: 
				mdMemory = 0;
				break;
			// Shows memory as a finished entry, so a following digit replaces it; like C, it
			// overwrites mdReg only after an equals-like key.
			case OP_MR: 
				d = mdMemory;
				txtDisp.setText(new Double(d).toString());
				if (isEqOp(mnOp)) mdReg = d;
				mbNewNumber = false;
				mbValueSet = true;
				mbDecimal = false;
				break;
			// M- and M+ get here after the first block has evaluated the pending operation, so
			// they use the fresh result in mdReg.
			case OP_MM: 
				mdMemory -= mdReg;
				break;
			case OP_MP: 
				mdMemory += mdReg;
				break;
			// Sign change leaves mbNewNumber as it is and updates mdReg only when the last key was
			// equals-like.
			case OP_NEG:
				d = new Double(txtDisp.getText()).doubleValue();
				d = -d;
				String sText = txtDisp.getText();
				txtDisp.setText(sText.startsWith("-") ? sText.substring(1) : "-" + sText);
				if (isEqOp(mnOp)) mdReg = d;
				break;
			// Math.sqrt of a negative display value gives NaN, which is then shown.
			case OP_SQRT:
				d = new Double(txtDisp.getText()).doubleValue();
				d = Math.sqrt(d);
				txtDisp.setText(new Double(d).toString());
				if (isEqOp(mnOp)) mdReg = d;
				mbNewNumber = false;
				mbValueSet = true;
				mbDecimal = false;
				break;
		}
	}
	
	// used by doOp() to tell if the current key is, like, a "=" key ;)
	private boolean isEqOp(int nOp)
	{
		// These keys evaluate the pending operation even when no new digits were entered. After
		// them, C, MR, sign change and square root also replace mdReg.
		return((nOp == OP_EQ) || (nOp == OP_MM) ||
			(nOp == OP_MP) || (nOp == OP_PCT)) ;
	}
	
	//Calc button that passes its clicks on to the enclosing Calculator
	class CalcButton extends JButton implements ActionListener
	{
		//A button has a display number and a calculator function
		int mnOp;
		/**
		 * Digit value for number keys, or DECSEP for the decimal point; it is ignored unless mnOp
		 * is OP_NONE.
		 */
		int mnValue;
		
		CalcButton(String sName, int nOp, int nValue)
		{
			
			super(sName);
			setToolTipText(sName);
			
			mnOp = nOp;
			mnValue = nValue;
			
			//as an action listener
			addActionListener(this);
		}
		
		//Buttons are connected to actionlisteners. On a click
		//event. a function is called.
		public void actionPerformed(ActionEvent evt)
		{
			//Check if function or number key has been clicked
			//or math function is pressed
			if (mnOp == OP_NONE)
				append(mnValue);
			else
				doOp(mnOp);
		}
	}
	
	public int getDisplayStyle()
	{
		return 1;
	}
	
}
