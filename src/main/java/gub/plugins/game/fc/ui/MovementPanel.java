/*
 * Drives ship movement from a table of all pieces, with speed and move buttons above it, remove
 * and recover buttons below it and the impulse display at the bottom. Button commands act on the
 * rows selected in the table, resolved either to attribute objects or to live pieces through the
 * controller, and speed changes end with one board speed refresh. Board events keep the rows and
 * their selection in step with the board, and table selection is pushed back to the board. The
 * updateSelection flag breaks that loop: it is cleared while board events change the table, so the
 * table's own selection events are not echoed back.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.MovementButtonPanel;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceEditableTable;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FCImpulsePanel;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MovementPanel extends JPanel implements TabPanel, ActionListener, PieceListener, BoardListener, ListSelectionListener
{
  
  protected GameController gc;
  protected MultiGamePieceEditableTable onBoard;
  protected MovementButtonPanel movementPanel;
  /**
   * False until init finishes and during board-driven selection changes; valueChanged ignores
   * table selection while it is false.
   */
  boolean updateSelection;

  /**
   * Holds the speed buttons in creation order: the numbered increase buttons, then EM.
   */
  protected ArrayList incSpeedBtns;
  protected JButton btnDecreaseSpeed;
  protected JCheckBox het;
  private FCImpulsePanel impPanel;
  
  /**
   * Attribute keys shown as the table's columns, in this order.
   */
  static final String columns[] = { "Label", "full_location", "speed_status", "num_of_moves", "movement_status", "is_cloaked" };
  static final String ACTION_SIMUL = "ACTION_SIMUL";
  static final String ACTION_RECOVER = "ACTION_RECOVER";
  static final String ACTION_REMOVE = "ACTION_REMOVE";
  /**
   * A prefix: the increase buttons append their move cost, so "+1" sends ACTION_INCREASE_SPEED_1
   * and actionPerformed parses 1 from the suffix.
   */
  static final String ACTION_INCREASE_SPEED = "ACTION_INCREASE_SPEED_";
  static final String ACTION_EM = "ACTION_EM";
  static final String ACTION_ED = "ACTION_ED";
  static final String ACTION_CANCEL_MOVE = "ACTION_CANCEL_MOVE";
  
  
  public MovementPanel(GameController gc) {
    this.gc = gc;
    init(); 
  }
	
  protected void init()
  {
    // The table is seeded with the attribute objects of every piece returned here; later board
    // events add or remove rows.
    Vector allPieces = gc.getGamePieces(true);
    Vector gpAttributes = new Vector();

    for (int i = 0; i < allPieces.size(); i++)
      gpAttributes.add(((GamePiece)allPieces.elementAt(i)).getAttributeObject());

    setLayout(new BorderLayout());

    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel centerPanel = new JPanel(new BorderLayout());

    JPanel tablePanel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Pieces", SwingConstants.CENTER);

    JPanel buttonPanel = new JPanel(new BorderLayout());

    // Grid cells are fixed at four, though only two buttons go in each panel.
    JPanel incPanel = new JPanel(new GridLayout(1,4));
    JPanel decPanel = new JPanel(new GridLayout(1,4));

    incSpeedBtns = new ArrayList();
    // The loop runs once, so the only increase button is "+1" with move cost 1.
    for (int i = 1; i <=1 ; i++)
    {
      JButton btnIncSpeed = new JButton("+" + i);
      btnIncSpeed.setActionCommand(ACTION_INCREASE_SPEED + i);
      btnIncSpeed.addActionListener(this);
      incSpeedBtns.add(btnIncSpeed);
      incPanel.add(btnIncSpeed);
    }

    JButton btnIncVector = new JButton("EM");
    btnIncVector.setActionCommand(ACTION_EM);
    btnIncVector.addActionListener(this);
    incSpeedBtns.add(btnIncVector);
    incPanel.add(btnIncVector);

    buttonPanel.add(incPanel, BorderLayout.EAST);

    btnDecreaseSpeed = new JButton("Cancel Move");
    btnDecreaseSpeed.setActionCommand(ACTION_CANCEL_MOVE);
    btnDecreaseSpeed.addActionListener(this);
    decPanel.add(btnDecreaseSpeed);
    
    JButton btnDecreaseVector = new JButton("ED");
    btnDecreaseVector.setActionCommand(ACTION_ED);
    btnDecreaseVector.addActionListener(this);
    decPanel.add(btnDecreaseVector);

    buttonPanel.add(decPanel, BorderLayout.WEST);

    buttonPanel.add(label, BorderLayout.CENTER);

    tablePanel.add(buttonPanel, BorderLayout.NORTH);

    onBoard = new MultiGamePieceEditableTable(gc, gpAttributes, columns, true, null);

    tablePanel.add(new JScrollPane(onBoard), BorderLayout.CENTER);

    centerPanel.add(tablePanel, BorderLayout.CENTER);

    add(centerPanel, BorderLayout.CENTER);

    JPanel p = new JPanel();
    p.setLayout(new GridLayout(1, 2));

    JButton removeButton = new JButton("Remove");
    removeButton.setActionCommand(ACTION_REMOVE);
    removeButton.addActionListener(this);
    p.add(removeButton);

    JButton recoverButton = new JButton("Recover from Discard");
    recoverButton.setActionCommand(ACTION_RECOVER);
    recoverButton.addActionListener(this);
    p.add(recoverButton);

    tablePanel.add(p, BorderLayout.SOUTH);

    JButton simulButton = new JButton("Simultaneous Decision");
    simulButton.setActionCommand(ACTION_SIMUL);
    simulButton.addActionListener(this);    	
    centerPanel.add(simulButton, BorderLayout.SOUTH);

    het = new JCheckBox("HET");

    // This panel is given as the button panel's listener, so its commands reach actionPerformed as
    // well.
    movementPanel = new MovementButtonPanel(false,this);
    JPanel phPanel = new JPanel();
    phPanel.setLayout(new BoxLayout(phPanel,BoxLayout.X_AXIS));
    phPanel.add(movementPanel);
    phPanel.add(het);
    JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel2.add(phPanel);
    add(panel2, BorderLayout.NORTH);

    FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
    impPanel = new FCImpulsePanel(plugin,(FCGameBoard)gc.getGameBoard(),false);
    add(impPanel, BorderLayout.SOUTH);

    // Size the viewport to the table's full preferred size so the scroll pane opens showing every
    // row it can.
    onBoard.setPreferredScrollableViewportSize(onBoard.getPreferredSize());

    // Listeners go on last, after the table exists, since board and piece events write to it;
    // enabling updateSelection after that lets selections flow to the board.
    addListeners();
    updateSelection = true;
  }

  public void setCurrentSpeeds(List speeds)
  {
    impPanel.setCurrentSpeeds(speeds);
  }

  public void setCurrentPhase(int phase)
  {
    impPanel.setCurrentPhase(phase);
  }

  public void setCurrentImpulse(int impulse)
  {
    impPanel.setCurrentImpulse(impulse);
  }

  public void setCurrentTurn(int turn){
    impPanel.setCurrentTurn(turn);
  }

  // Listen to the buttons
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals(ACTION_SIMUL))
    {
      FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
      plugin.simultaneousDecision();
    } else if (ae.getActionCommand().equals(ACTION_RECOVER)) {
      Vector discardedPieces = gc.getDiscardedGamePieces(true);
      List units = new ArrayList();
      for (int i = 0; i < discardedPieces.size(); i++)
      {
        GamePiece gp = (GamePiece)discardedPieces.get(i);
        if (gp.isLocalOwner())
          units.add(gp);
      }
      // Only discarded pieces owned locally are offered; a cancelled dialog returns null and
      // nothing moves.
      Object selection = JOptionPane.showInputDialog(this, "Select Unit:", "Recover Unit", JOptionPane.PLAIN_MESSAGE, null, units.toArray(), null);
      if (selection != null)
        gc.movePieceTo((GamePiece)selection, 2);
    } else if (ae.getActionCommand().equals("ACTION_MOVE_4")) {
      Vector sp = getSelectedPieces();
      if (sp == null || sp.size() == 0)
        return;
      
      gc.getGamePanel().getFrame().requestFocus();
      gc.getGameBoard().requestFocus();
      gc.getGameBoard().setCurrentGamePiece(gc.getGamePiece(((GamePieceAttributes)sp.elementAt(0)).getID()), true);
    } else if (ae.getActionCommand().startsWith("ACTION_MOVE_") ||
        ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE")){
      
      int direction;
      
      // A take-back becomes direction -1; otherwise the suffix after ACTION_MOVE_ is parsed, so
      // ACTION_MOVE_2 gives 2, and a non-numeric suffix throws NumberFormatException.
      if (ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE"))
        direction = -1;
      else
        direction = Integer.valueOf(ae.getActionCommand().substring("ACTION_MOVE_".length())).intValue();
      
      Vector currentGamePieces = getSelectedPieces();
      // getSelectedPieces returns null, not an empty list, when no row is selected.
      if(currentGamePieces==null)
        return;
      // With HET ticked, each selected attribute object of the moving kind gets allocateMoves(5)
      // before the move. The box is cleared after each success; a failure shows a message and
      // leaves it ticked for that piece, and the move still runs.
      if(het.isSelected())
      {
        for(int i=0;i<currentGamePieces.size();i++)
        {
          try {
            if(currentGamePieces.get(i) instanceof FCMovingGamePieceAttributes)
            {
              ((FCMovingGamePieceAttributes)currentGamePieces.get(i)).allocateMoves(5);
            }
            het.setSelected(false);
          }catch(IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Problem with HETting :"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      // Moves act on the attribute objects from the table rows, not on live pieces.
      GameBoard.movePieces(gc, direction, currentGamePieces);
    } else if (ae.getActionCommand().startsWith(ACTION_INCREASE_SPEED))
    {
      List gamePieces = getSelectedGamePieces();
      FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
      // The move cost is parsed from the button's command suffix before the selection is checked.
      int moveCost = Integer.valueOf(ae.getActionCommand().substring(ACTION_INCREASE_SPEED.length())).intValue();
      boolean updateSpeeds = false;
      if(gamePieces == null)
        return;
      for(int i=0;i<gamePieces.size();i++)
      {
        try {
          // A failing piece only shows a message; the loop goes on, and updateSpeeds is set only
          // after a successful addMoves.
          if(gamePieces.get(i) instanceof FCMovingGamePiece)
          {
            ((FCMovingGamePiece)gamePieces.get(i)).addMoves(plugin.getCurrentImpulse(), moveCost);
            updateSpeeds = true;
          }
        }catch(IllegalArgumentException e) {
          JOptionPane.showMessageDialog(this, "Problem with adding moves :"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      // The board recomputes speeds once after all pieces are changed, and only if at least one
      // change succeeded.
      if(updateSpeeds)
      {
        FCGameBoard board = (FCGameBoard)gc.getGameBoard();
        board.updateSpeeds();
      }
    } else if (ae.getActionCommand().equals(ACTION_CANCEL_MOVE))
    {
      List gamePieces = getSelectedGamePieces();
      FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
      boolean updateSpeeds = false;
      if(gamePieces == null)
        return;
      for(int i=0;i<gamePieces.size();i++)
      {
        if(gamePieces.get(i) instanceof FCMovingGamePiece)
        {
          try {
            ((FCMovingGamePiece)gamePieces.get(i)).cancelMove(plugin.getCurrentImpulse());
            updateSpeeds = true;
          }catch(IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Problem with cancelling move :"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      if(updateSpeeds)
      {
        FCGameBoard board = (FCGameBoard)gc.getGameBoard();
        board.updateSpeeds();
      }
    } else if (ae.getActionCommand().equals(ACTION_EM))
    {
      List gamePieces = getSelectedGamePieces();
      FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
      boolean updateSpeeds = false;
      if(gamePieces == null)
        return;
      for(int i=0;i<gamePieces.size();i++)
      {
        // Toggles evasive maneuvers on each selected ship, so a second press turns it off again.
        if(gamePieces.get(i) instanceof FCShipGamePiece)
        {
          ((FCMovingGamePiece)gamePieces.get(i)).setEvasiveManuevers(!((FCMovingGamePiece)gamePieces.get(i)).isEvasiveManuevers());
          updateSpeeds=true;
        }
      }
      if(updateSpeeds)
      {
        FCGameBoard board = (FCGameBoard)gc.getGameBoard();
        board.updateSpeeds();
      }
    }else if(ae.getActionCommand().equals(ACTION_ED))
    {
      List gamePieces = getSelectedGamePieces();
      FCPlugin plugin = (FCPlugin)gc.getGamePlugin();
      boolean updateSpeeds = false;
      if(gamePieces == null)
        return;
      // Anything but the Yes answer, whose value is 0, including closing the dialog, stops the
      // deceleration.
      if(JOptionPane.showConfirmDialog(null, "Are you sure you want to ED?", "Emergency Decleration", JOptionPane.YES_NO_OPTION) != 0)
        return;
      // Fraction of the turn left, from the current view impulse out of 32: at impulse 8 it is (32
      // - 8) / 32 = 0.75.
      double shields = ((double)(32 - plugin.getCurrentTurnImpulse().getViewImpulse()))/32.0;
      for(int i=0;i<gamePieces.size();i++)
      {
        if(gamePieces.get(i) instanceof FCShipGamePiece)
        {
          FCShipGamePiece piece = (FCShipGamePiece)gamePieces.get(i);
          // Half of base speed times that fraction times movement cost: base 20 and cost 1 at
          // impulse 8 give 20 * 0.75 * 1 / 2 = 7.5.
          double speed = ((double)piece.getBaseSpeed())*shields*piece.getMovementCost()/2.0;
          // The amount is capped by the number of SSD boxes found for this kind, and is 0 when
          // none are found; with 5 boxes, 7.5 becomes 5.
          SSD.Box box[] = piece.getSSD().findBoxByKind(18,true);
          if(box != null)
            speed = Math.min(speed, (double)box.length);
          else
            speed = 0.0;
          // Math.floor returns a double, so the message shows values such as 5.0.
          plugin.sendMessage(piece.getLabel()+" has "+Math.floor(speed)+" Shield Reinforcement available from Emergency Deceleration", "Speed Announcements",true);
          // Base speed is set to zero after the message is sent, so the amount above uses the
          // speed before the stop.
          piece.setBaseSpeed(0);
          updateSpeeds=true;
        }
      }
      if(updateSpeeds)
      {
        FCGameBoard board = (FCGameBoard)gc.getGameBoard();
        board.updateSpeeds();
      }
    } else if (ae.getActionCommand().equals(ACTION_REMOVE))
    {
      List gamePieces = getSelectedGamePieces();
      if(gamePieces == null)
        return;
      try
      {
        // The board's parent is locked around the removals and unlocked in finally, so a failing
        // removePiece cannot leave it locked.
        gc.getGameBoard().lockParentComp();

        for (int i = 0; i < gamePieces.size(); i++)
        {
          GamePiece gp = (GamePiece)gamePieces.get(i);
          if (gp != null)
            gp.removePiece(this);
        }
      } finally
      {
        gc.getGameBoard().unlockParentComp();
      }
    }
  }

  /**
   * Returns the table's attribute objects for the selected rows, in row order, or null when
   * nothing is selected.
   */
  protected Vector getSelectedPieces()
  {
    int rows[] = onBoard.getSelectedRows();
    Vector currentGamePieces = new Vector();
    if (rows == null || rows.length == 0)
      return null;
    for (int i = 0; i < rows.length; i++)
    {
      currentGamePieces.addElement(onBoard.getGamePieces()[rows[i]]);
    }
    return currentGamePieces;
  }
  
  /**
   * Resolves each selected row to its live piece through the controller, dropping rows whose piece
   * is not found; it returns null on no selection but may return an empty list.
   */
  protected List getSelectedGamePieces(){
    int rows[] = onBoard.getSelectedRows();
    List currentGamePieces = new ArrayList();
    if (rows == null || rows.length == 0)
      return null;
    for (int i = 0; i < rows.length; i++)
    {
      GamePieceAttributes attribute = onBoard.getGamePieces()[rows[i]];
      GamePiece gamePiece = gc.getGamePiece(attribute.getID());
      if(gamePiece != null)
        currentGamePieces.add(gamePiece);
    }
    return currentGamePieces;
  }
  
  public void pieceEvent(PieceEvent pe)
  {
  	// Only updates and changes refresh a row, and only for pieces the controller still knows.
  	if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
  			PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
  		GamePiece gamePiece = gc.getGamePiece(pe.getId());
  		if (gamePiece == null)
  			return;
  		updatePiece(gamePiece.getAttributeObject());
  	}
  }
  
  public void boardEvent(BoardEvent be) {
    if ("MsgBoardPcAdded".equals(be.getType()))
    {
      GamePieceAttributes att = (GamePieceAttributes)be.getObject();
      if (att != null)
        updateList(att.getID());
    } else if ("MsgBoardPcReAdded".equals(be.getType()))
    {
      GamePieceAttributes att = (GamePieceAttributes)be.getObject();
      if (att != null)
        updateList(att.getID());
    } else if ("MsgBoardPcRemoved".equals(be.getType()))
    {
      // The old value says whether the piece should be looked up again after removal; when true,
      // updateList puts it back if it is still on the board.
      Boolean rmFrom = (Boolean)be.getOldValue();
      GamePieceAttributes att = (GamePieceAttributes)be.getObject();
      removePiece(att.getID());

      if (rmFrom != null && rmFrom.booleanValue())
        updateList(att.getID());
    } else if ("MsgBoardAddPiecSelect".equals(be.getType())) {
      try
      {
        // Each selection message below clears updateSelection while the table changes and restores
        // it in finally, so the table's selection events are not sent back to the board that
        // caused them.
        updateSelection = false;
        onBoard.selectPiece((String)be.getOldValue());
      } finally {
        updateSelection = true;
      }
    } else if ("MsgBoardRemovePiecSelect".equals(be.getType())) {
      try
      {
        updateSelection = false;
        onBoard.unselectPiece((String)be.getOldValue());
      } finally {
        updateSelection = true;
      }
    } else if ("MsgBoardClearPiecSelection".equals(be.getType())) {
      try
      {
        updateSelection = false;
        onBoard.clearSelection();
      } finally {
        updateSelection = true;
      }
    } else if ("MsgBoardSetPiecSelection".equals(be.getType())) {
      try
      {
        updateSelection = false;
        onBoard.clearSelection();
        onBoard.selectPieces((Vector)be.getOldValue());

      } finally {
        updateSelection = true;
      }
    } else if ("MsgBoardLoaded".equals(be.getType()))
    {
      try
      {
        updateSelection = false;
        // A loaded board replaces every row with the attributes of all current pieces.
        onBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getGamePieces(true)));
      } finally {
        updateSelection = true;
      }
    }
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    // Skipped while the board itself is changing the selection, which stops the echo between board
    // and table.
    if (!updateSelection)
      return;
      
    gc.getGameBoard().setSelectedGamePiece(getSelectedGamePieces());
  }
  
  protected void removePiece(String id)
  {
    onBoard.removePiece(id);
  }
  
  protected void updatePiece(GamePieceAttributes gamePiece)
  {    
    String id = gamePiece.getID();
    
    // Pieces no longer on the board are left as they are in the table.
    if (gc.isOnBoard(id))
      onBoard.updatePiece(gamePiece);
  }

  protected void updateList(String piece)
  {
    GamePieceAttributes gamePieceAtt = null;

    if(gc == null)
      return;

    if (gc.isOnBoard(piece))
    {
      Vector allPieces = gc. getGamePieces(true);
      Vector gpAttributes = GamePiece.getGamePieceAttributes(allPieces);

      int onIndex = onBoard.findPiece(piece);

      // A piece already in the table needs no change; a missing one causes the whole list to be
      // reset from the controller's pieces, not just that one added.
      if (onIndex < 0)
        onBoard.setPieceList(gpAttributes, true);
    }
  }
  
  protected void addListeners()
  {
    gc.addPieceListener(this);
    gc.addBoardListener(this);
    onBoard.getSelectionModel().addListSelectionListener(this);
  }

  protected void removeListeners()
  {
    gc. removePieceListener(this);
    gc.removeBoardListener(this);
    onBoard.getSelectionModel().removeListSelectionListener(this);
  }
  
  /**
   * Movement needs no work when its tab is shown or hidden.
   */
  public void selectPanel() {
    
  }

  public void unselectPanel() {
    
  }

}
