/*
 * Builds a strip that shows the current turn/phase and the board location under the mouse, flanked
 * by Prev Phase and Next Phase buttons that ask the plugin to step the phase. The constructor
 * builds the widgets in init before it attaches a mouse-motion listener to the board, because the
 * listener writes to boardLocLabel. The turn label changes only when setCurrentTurnPhase is
 * called; the buttons only call the plugin and never change the label themselves.
 */
package gub.plugins.game.fne;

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
 * A self contained component used to step through game turn phases
 * and show the board location under the mouse.
 */

public class FNEInfoPanel
   extends JPanel
   implements ActionListener
{

   public static final String ACTION_NEXT_PHASE = "ACTION_NEXT_PHASE";
   public static final String ACTION_PREV_PHASE = "ACTION_PREV_PHASE";

   private static final String LABEL_TURN_PHASE = "Turn/Phase : ";

   FNEGamePlugin plugin ;
   GameBoard board;
   JLabel turnImpLabel;
   JLabel boardLocLabel;
   JButton prevBtn;
   JButton nextBtn;

   TurnPhase currentTurnPhase;
   MouseMotionAdapter mouseMotionListener;
   boolean autoFocusCmdLine = false;


   public FNEInfoPanel(FNEGamePlugin plugin, GameBoard board, boolean autoFocusCmdLine) {
      this.plugin =  plugin;
      this.board = board;
      this.autoFocusCmdLine = autoFocusCmdLine;
      init();
      mouseMotionListener = new MouseMotionAdapter(){
         public void mouseMoved(MouseEvent e) {
            // A location is computed only while the label is visible. A point that maps to no
            // location (null) shows "(Not Defined)".
            if( boardLocLabel.isVisible() ) {
               BoardLocation bl = getBoard().calcBoardLocation(e.getX(), e.getY());
               if( bl == null ) {
                  boardLocLabel.setText("Location : (Not Defined)  ");
               } else {
                  boardLocLabel.setText( "Location : " +
                      getBoard().getMap().formatBoardLocation(bl)+ "  ");
               }
            }
            super.mouseMoved(e);
         }
      };
      board.addMouseMotionListener(mouseMotionListener);
   }

   public GameBoard getBoard() {
      return board;
   }


   /**
    * Auto-focus applies only when the game panel reports that the board is in the same frame;
    * otherwise this returns false whatever the flag says.
    */
   public boolean isAutoFocusCmdLine() {
      //  CHECK IF THIS IS THE SAME FRAME AS THE BOARD
      if( !getBoard().getGamePanel().sameFrame(getBoard()) )
         return false;

      return autoFocusCmdLine;
   }


   public void setCurrentTurnPhase(TurnPhase currentTurnPhase) {
      this.currentTurnPhase  = currentTurnPhase;
      updateTurnPhase();
   }

   public void disableNextPrevButtons() {
      prevBtn.setEnabled(false);
      nextBtn.setEnabled(false);
   }

   public void enableNextPrevButtons() {
      prevBtn.setEnabled(true);
      nextBtn.setEnabled(true);
   }

   protected final void updateTurnPhase() {
      turnImpLabel.setText(LABEL_TURN_PHASE + currentTurnPhase.toUserString());
   }

   /**
    * Focus moves to the command line before the plugin changes the phase, and unknown action
    * commands are ignored.
    */
   public void actionPerformed(ActionEvent e) {
      // FOCUS THE CMD LINE IF CHECKED
      if( isAutoFocusCmdLine() ) {
         getBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
      }

      if(e.getActionCommand().equals(ACTION_NEXT_PHASE) ) {
         plugin.nextPhase();
      } else if(e.getActionCommand().equals(ACTION_PREV_PHASE)) {
         plugin.previousPhase();
      }
   }

   protected void init() {

      JPanel southPanel = new JPanel();
      JPanel leftButtonPanel = new JPanel();
      JPanel rightButtonPanel = new JPanel();
      leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel, BoxLayout.X_AXIS));
      rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel, BoxLayout.X_AXIS));
      southPanel.setLayout(new BorderLayout());
      setLayout(new BorderLayout());

      JButton previousButton = new JButton(
            "Prev Phase");
      previousButton.setMargin(new Insets(1,1,1,1));
      leftButtonPanel.add(previousButton);
      previousButton.setActionCommand(ACTION_PREV_PHASE);
      previousButton.setMnemonic( 'P' );
      previousButton.addActionListener(this);
      previousButton.setToolTipText("Go to Previous Phase");
      // Both buttons are kept in fields so disableNextPrevButtons and enableNextPrevButtons can
      // switch them together.
      prevBtn = previousButton;



      JButton nextButton = new JButton(
         "Next Phase");
      nextButton.setMargin(new Insets(1,1,1,1));
      rightButtonPanel.add(nextButton);
      nextButton.setActionCommand(ACTION_NEXT_PHASE);
      nextButton.addActionListener(this);
      nextButton.setMnemonic('N');
      nextButton.setToolTipText("Go to Next Phase");
      nextBtn = nextButton;



      JPanel labelContainerPanel = new JPanel();
      labelContainerPanel.setLayout(new BorderLayout());

      JPanel labelPanel = new JPanel();
      // These initial texts stay until the first phase is set and the first mouse move arrives.
      turnImpLabel = new JLabel(LABEL_TURN_PHASE + "0 ()");
      boardLocLabel = new JLabel("Location : " + "0000");
      labelPanel.setLayout(new BorderLayout());
      labelPanel.add(turnImpLabel, BorderLayout.WEST);
      labelPanel.add(boardLocLabel, BorderLayout.EAST);
      labelContainerPanel.add(labelPanel, BorderLayout.CENTER);

      southPanel.add(labelContainerPanel, BorderLayout.CENTER);
      southPanel.add(leftButtonPanel, BorderLayout.WEST);
      southPanel.add(rightButtonPanel, BorderLayout.EAST);
      // The whole strip sits at the top (NORTH) of this panel's BorderLayout.
      add(southPanel, BorderLayout.NORTH);
   }


}
