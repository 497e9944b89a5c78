/*
 * Shows a strip at the top of the game window holding the Previous and Next buttons, the current
 * turn, phase and player, and the board location under the mouse. Button clicks come back to
 * actionPerformed, which either steps the board's phase or, when auto-focus applies, only hands
 * keyboard focus to the command line. A mouse-motion listener attached to the board keeps the
 * location label current. updatePhase must be called from outside whenever the board's turn or
 * phase changes, because nothing in this panel refreshes the turn label on its own.
 */
package gub.plugins.game.sfm;

import gub.board.GameBoard;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;

/**
 * This will be the panel of the phase stuff in the top of the game window.
 * It contains the previous and next phase buttons.
 */
public class StarFleetMarinesPhasePanel extends JPanel implements ActionListener {
   public static final String ACTION_NEXT_PHASE = "ACTION_NEXT_PHASE";
   public static final String ACTION_PREV_PHASE = "ACTION_PREV_PHASE";

   /** The main plug in. */
   StarFleetMarinesGamePlugin plugin;

   /** The game board. */
   StarFleetMarinesGameBoard board;

   /** The label containing the current turn and phase information. */
   JLabel turnImpLabel;

   /** The label for the location of the mouse on the board. */
   JLabel boardLocLabel;

   /** The previous phase button. */
   JButton prevBtn;

   /** The next phase button. */
   JButton nextBtn;

   /** The current impulse. */
   int currentImpulse = -1;

   /** The current turn. */
   int currentTurn = -1;

   /** The listener for the mouse motion. */
   MouseMotionAdapter mouseMotionListener;

   /** If true, the phase buttons give focus to the command line instead of changing the phase. */
   boolean autoFocusCmdLine;

   /**
    * The components are built first because the mouse listener created below writes to
    * boardLocLabel, which init creates.
    */
   public StarFleetMarinesPhasePanel(StarFleetMarinesGamePlugin plugin, StarFleetMarinesGameBoard board, boolean autoFocusCmdLine) {
      this.plugin = plugin;
      this.board = board;
      this.autoFocusCmdLine = autoFocusCmdLine;
      init();
      mouseMotionListener = new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent e) {
            // While the label is hidden, the board lookup is skipped on every mouse move.
            if (boardLocLabel.isVisible()) {
               BoardLocation bl = getBoard().calcBoardLocation(e.getX(), e.getY());
               // A point outside the mapped area gives no location, so the label says so instead
               // of formatting a null.
               if (bl == null) boardLocLabel.setText("Location : (Not Defined)  ");
               else boardLocLabel.setText("Location : " + getBoard().getMap().formatBoardLocation(bl) + "  ");
            }
            super.mouseMoved(e);
         }
      };
      // The listener is registered on the board itself, so the event coordinates are relative to
      // the board, which is what calcBoardLocation is given.
      board.addMouseMotionListener(mouseMotionListener);
   }

   public GameBoard getBoard() { return board; }

   /**
    * Auto-focus only counts when the game panel shares a frame with the board; otherwise the
    * buttons always change the phase whatever the flag says.
    */
   public boolean isAutoFocusCmdLine() {
      if (!getBoard().getGamePanel().sameFrame(getBoard())) return false;  // not in this frame
      else return autoFocusCmdLine;
   }

   protected void init() {
      JPanel innerPanel = new JPanel();
      JPanel panel = new JPanel();
      JPanel panel2 = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
      innerPanel.setLayout(new BorderLayout());
      setLayout(new BorderLayout());

      // Add the previous phase button.
      JButton btn = new JButton("Previous");
      btn.setMargin(new Insets(1, 1, 1, 1));
      panel.add(btn);
      btn.setActionCommand(ACTION_PREV_PHASE);
      btn.setMnemonic('P');
      btn.addActionListener(this);
      // Because the button cannot take focus, a click leaves keyboard focus where it was, for
      // example on the command line.
      btn.setFocusable(false);
      btn.setToolTipText("Go to Previous Step");
      prevBtn = btn;

      // Add the next phase button.
      btn = new JButton("Next");
      btn.setMargin(new Insets(1, 1, 1, 1));
      btn.setActionCommand(ACTION_NEXT_PHASE);
      btn.addActionListener(this);
      btn.setMnemonic('N');
      btn.setToolTipText("Go to Next Step");
      btn.setFocusable(false);
      nextBtn = btn;

      // Add the turn/phase and location labels.
      JPanel barPanel = new JPanel();
      barPanel.setLayout(new BorderLayout());
      JPanel labelPanel = new JPanel();
      turnImpLabel = new JLabel("Turn.Phase (Player) : 0.0 (No-one)");
      boardLocLabel = new JLabel("Location : 0000");
      labelPanel.setLayout(new BorderLayout());
      labelPanel.add(turnImpLabel, BorderLayout.WEST);
      labelPanel.add(boardLocLabel, BorderLayout.EAST);
      barPanel.add(labelPanel, BorderLayout.CENTER);
      // Previous sits at the west edge and Next at the east edge, with the two labels between
      // them.
      barPanel.add(panel, BorderLayout.WEST);
      barPanel.add(panel2, BorderLayout.EAST);

      panel2.add(nextBtn);

      add(barPanel, BorderLayout.NORTH);
   }

   // Listener for the phase buttons.
   public void actionPerformed(ActionEvent e) {
      // With auto-focus on, a click also hands focus to the command line.
      if (isAutoFocusCmdLine()) {
         getBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
      }
      // The command is matched against the two constants, and any other command does nothing.
      if (e.getActionCommand().equals(ACTION_NEXT_PHASE)) {
         board.nextPhase();
      }
      else {
         if (e.getActionCommand().equals(ACTION_PREV_PHASE)) {
            board.previousPhase();
         }
      }
      updatePhase();
   }

   public void updatePhase() {
      String val;
      // Turn zero is treated as setup. Otherwise, for example, turn 3 and phase 2 give "3.2 ("
      // followed by the player and " )".
      if (board.getTurnNumber() == 0) val = "Pre-game (Setup)";
      else val = board.getTurnNumber() + "." + board.getCurrentPhase() + " (" + board.getCurrentPlayer() + " )";
      turnImpLabel.setText("Turn.Phase (Player) : " + val);
   }
}
