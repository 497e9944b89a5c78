/*
 * Builds a 3x3 grid of movement buttons and an "Undo Move" button, and sends every press to one
 * ActionListener supplied by the caller. Each grid button's action command is ACTION_MOVE followed
 * by its index 0 to 8, so the listener can find the move by parsing that suffix; the undo button
 * uses ACTION_TAKE_BACK_MOVE. The constructor runs init, which fills moveBtns in icon order.
 * changeMovementButtons and setEnabledButtons later depend on that order because they address
 * buttons by index. Number-row and numpad keys are bound as well, so the buttons also work from
 * the keyboard while the window has focus.
 */
package gub.board;

import gub.GUBUI;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MovementButtonPanel extends JPanel {


	/**
	 * Prefix of each grid button's action command, with the button index appended; for example,
	 * "ACTION_MOVE_7" is the About Face button.
	 */
	public static final String 
    ACTION_MOVE 
      = "ACTION_MOVE_";
	
	public static final String 
    ACTION_TAKE_BACK_MOVE 
      = "ACTION_TAKE_BACK_MOVE";
	
	/**
	 * When true, icons are scaled to 10x10 pixels; init reads this flag and changeMovementButtons
	 * rewrites it.
	 */
	boolean 
    useSmallButtons
      = false;
	
	/**
	 * Grid buttons in creation order, so index i matches icons[i] and the command suffix i; index
	 * 4 is the Go to button.
	 */
	ArrayList 
		moveBtns
			= new ArrayList();
	
	JButton
	takeBackBtn;
	
	public MovementButtonPanel(boolean useSmallBtns, ActionListener listener) {
		useSmallButtons = useSmallBtns;
		init(listener);
	}
	
	protected void init(ActionListener listener) {
		setLayout(new BorderLayout());
		JPanel moveBtnPanel 
			= new JPanel(new GridLayout(3,3));
						
		// The icon file names and tool tips are parallel arrays in row-major grid order;
		// changeMovementButtons repeats the same icon order and must stay in step with it.
		String icons[]	
		 = new String[] { 
			"left.gif","straight.gif","right.gif",
			"slipleft.gif","goto.gif","slipright.gif",
			"quickleft.gif","aboutface.gif","quickright.gif"
		};

		String toolTips[]
		 = new String[] { 
			"Turn Left","Go Straight","Turn Right",
			"Slip Left","Go to","Slip Right",
			"Quick Left Turn","About Face","Quick Right"
		};
				
		for(int i= 0; i < icons.length; i++) {
			ImageIcon icon = null;
			try {
				icon = Util.loadImage("movebtns/" + icons[i],true);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			// getScaledInstance returns a new image, so a fresh ImageIcon wraps it instead of the
			// loaded icon being resized.
			if (useSmallButtons)
				icon =  new ImageIcon(
						      icon.getImage().getScaledInstance(10,10,BufferedImage.SCALE_DEFAULT));
									
			JButton btn = new JButton(icon);
			btn.setActionCommand(ACTION_MOVE + i);
			btn.addActionListener(listener);
			btn.setToolTipText(toolTips[i]);
			btn.setMargin(new Insets(0,0,0,0));
			// The buttons are not focusable, so clicking one leaves keyboard focus where it was.
			btn.setFocusable(false);
			moveBtnPanel.add(btn);
			moveBtns.add(btn);
			
			// Hot keys follow the numeric keypad layout: 7, 8 and 9 for the top row, 4 and 6 for
			// the slips, and 1, 2 and 3 for the bottom row, each bound on both the number row and
			// the numpad with the hot-key mask, while 5 is left unbound. For example, the hot-key
			// mask plus numpad 7 fires ACTION_MOVE_0, Turn Left. The final true argument makes
			// each stroke fire on key release.
			switch(i) {
				case 0:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_7,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,GUBUI.getHotKeyMask(),true));
					break;
				case 1:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_8,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,GUBUI.getHotKeyMask(),true));
					break;
				case 2:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_9,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,GUBUI.getHotKeyMask(),true));
					break;
				case 3:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_4,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,GUBUI.getHotKeyMask(),true));
					break;
				case 4:
					// No hot key assigned...
					break;
				case 5:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_6,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,GUBUI.getHotKeyMask(),true));
					break;
				case 6:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_1,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,GUBUI.getHotKeyMask(),true));
					break;
				case 7:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_2,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,GUBUI.getHotKeyMask(),true));
					break;
				case 8:
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_3,GUBUI.getHotKeyMask(),true));
					// hot key on numlock
					addKeyStrokeBinding(listener,btn,ACTION_MOVE+i,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,GUBUI.getHotKeyMask(),true));
					break;
			}
		}
		
		// The undo button sits at NORTH in its own BorderLayout panel, which keeps it at its
		// preferred height instead of stretching it over the CENTER area.
		JPanel takeBackBtnPanel = new JPanel(new BorderLayout());
		JButton undoMoveBtn = new JButton("Undo Move");
		undoMoveBtn.setActionCommand(ACTION_TAKE_BACK_MOVE);
		undoMoveBtn.addActionListener(listener);
		undoMoveBtn.setMnemonic('T');
		undoMoveBtn.setToolTipText("Undo/Take Back Last Move");
		undoMoveBtn.setFocusable(false);
		// Besides the T mnemonic, the hot-key mask plus B also triggers take-back while the window
		// has focus.
		addKeyStrokeBinding(listener,undoMoveBtn,ACTION_TAKE_BACK_MOVE,KeyStroke.getKeyStroke(KeyEvent.VK_B,GUBUI.getHotKeyMask(),true));
		takeBackBtn = undoMoveBtn;
		takeBackBtnPanel.add(undoMoveBtn,BorderLayout.NORTH);
				
		add(moveBtnPanel,BorderLayout.NORTH);
		add(takeBackBtnPanel,BorderLayout.CENTER);
	}
					
	/**
	 * Uses WHEN_IN_FOCUSED_WINDOW, so the stroke fires whenever any component in the containing
	 * window has focus, and it sends the listener the same command that a click would.
	 */
	protected void addKeyStrokeBinding(
		ActionListener listener,
		JComponent component,String actionCommand, KeyStroke ks) {
			component.registerKeyboardAction(
				listener, actionCommand,ks,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public JButton getTakeBackButton() {
		return takeBackBtn;
	}
	/**
	 * Returns the panel's own list rather than a copy, so callers reach the actual buttons.
	 */
	public List getMovementButtons() {
		return moveBtns;
	}
		
  /**
   * @param use
   * 
   * Uses the smaller size buttons if set to true, scales to 10x10
   */
	public void changeMovementButtons(boolean use) {
		// Reloads each icon from its file instead of rescaling the current one, so switching back
		// to large buttons restores the full-size images; buttons are matched to icons by list
		// index.
		useSmallButtons = use;
		String icons[]	
			= new String[] { 
					"left.gif","straight.gif","right.gif",
					"slipleft.gif","goto.gif","slipright.gif",
					"quickleft.gif","aboutface.gif","quickright.gif"
					};
				
		for(int i= 0; i < icons.length; i++) {
			JButton btn = (JButton)moveBtns.get(i);
			ImageIcon icon= null;
				try {
					icon = Util.loadImage("movebtns/" + icons[i],true);
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				}
				if (useSmallButtons) 
					icon =	new ImageIcon(
							icon.getImage().getScaledInstance(10,10,BufferedImage.SCALE_DEFAULT));
			btn.setIcon(icon);			
		}
	}
	
	/**
	 * Sets the undo button, if it exists, and every grid button except index 4, so the Go to
	 * button keeps whatever state it already has.
	 */
	public void setEnabledButtons(boolean enabled) {
		if (takeBackBtn !=null) takeBackBtn.setEnabled(enabled);
		for(int i=0; i < moveBtns.size(); i++) {
			// the goto button keeps its enabled state
			if (i ==4) continue;
			JButton b = (JButton)moveBtns.get(i);
			b.setEnabled(enabled);
		}
	}
}
