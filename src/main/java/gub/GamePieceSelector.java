/*
 * Lets the user pick a piece type offered by the game controller, adjust its options and add a
 * copy to the board. init loads the controller's piece types into vecPieces and the list;
 * selecting a row puts a clone of that type into the option panel, and a double-click runs
 * addSelectedPiece, which clones the edited piece, prompts for it and adds it on or off the board.
 * The Hex Position field can move the board's add location first. In pre-load mode the list has no
 * preview checkbox and the option panel is left out of the split.
 */
package gub;

import gub.gp.GamePiece;
import gub.gp.GamePieceOptionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.PercentLayout;

public class GamePieceSelector extends JPanel
  implements GUBProperties, ActionListener, ListSelectionListener {
  /**
   * Proportion of the split's height given to the top part; a proportional location only takes
   * effect once the split pane has a size, hence the deferred calls that set it.
   */
  double DIVIDER_LOCATION = 0.73;

  GameController game;
  GamePieceList listPieces;
  
  GamePieceOptionPanel optionPanel = new GamePieceOptionPanel();
  GamePiece piece = optionPanel.getGamePiece();
  /**
   * Holds the piece types in list order, so a list index also indexes this vector.
   */
  Vector vecPieces = new Vector();
  MouseHandler mouseHandler = new MouseHandler();
  JCheckBox offBoard;
  JTextField boardHex;
  JTextArea jtaGameInfo = new JTextArea();
  JSplitPane splitTB;
  
  public GamePieceSelector(GameController gamectrl) {
    this(gamectrl, false);
  }
  public GamePieceSelector(GameController gamectrl, boolean preLoadOnly) {
    super();
    System.out.println("Selector start creation");
    long start = System.currentTimeMillis();
    jtaGameInfo.setFont(new Font("Monospaced", Font.PLAIN, 12));
    game = gamectrl;
    
    setLayout(new BorderLayout());
    listPieces = new GamePieceList(preLoadOnly);
    listPieces.setAutoscrolls(false);
    listPieces.addMouseListener(mouseHandler);
    listPieces.addListSelectionListener(this);


    JPanel framed = new JPanel(new PercentLayout());
    JPanel bottom = new JPanel(new BorderLayout());
    JPanel top = new JPanel(new BorderLayout());
    JPanel addPanel = new JPanel();
    JPanel holdBoardHex = new JPanel(new BorderLayout());
    JLabel boardLabel = new JLabel("Hex Position: ");
    offBoard = new JCheckBox("Add Off Board");

    boardHex = new JTextField();
    boardLabel.setDisplayedMnemonic('P');
    boardLabel.setLabelFor(boardHex);

    holdBoardHex.add(boardLabel, BorderLayout.WEST);
    holdBoardHex.add(boardHex, BorderLayout.CENTER);
  
    addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.Y_AXIS));
    addPanel.add(offBoard);
    addPanel.add(holdBoardHex);
  
    // The field starts with the board's current add location, formatted by the board.
    boardHex.setText(gamectrl.getGameBoard().formatBoardLocation(gamectrl.getGameBoard().getAddPieceLocation()));
    
    top.add("North", new JLabel("Double-click to add piece"));
    top.add("Center", addPanel);
    framed.setBorder( new EtchedBorder(EtchedBorder.RAISED));
    bottom.add("North", top );
    bottom.add("Center", listPieces.getUserInterface());
    
    splitTB = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitTB.setOneTouchExpandable(true);
    splitTB.setTopComponent(bottom);
    
    if(!preLoadOnly) splitTB.setBottomComponent(optionPanel);
    splitTB.setDividerSize(10);
    
    add("Center", splitTB);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        splitTB.setDividerLocation(DIVIDER_LOCATION);
      }
    });
  
    ComponentAdapter fixSplitter = new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        // apply the divider location once the UI is first shown
        splitTB.setDividerLocation(DIVIDER_LOCATION);
        // The listener removes itself, so the divider is reset only the first time the UI center
        // is shown.
        Util.getUICenter().removeComponentListener(this);
      }
    };
    Util.getUICenter().addComponentListener(fixSplitter);

    init();
    System.out.println("Selector creation time = "+(System.currentTimeMillis() - start));
  }
  public JTextField getBoardHex() { return boardHex; }
  public void doLayout() {
    super.doLayout();
  }
  
  public void actionPerformed(ActionEvent ae) {
  }

  public void valueChanged(ListSelectionEvent lse) {
    int index = listPieces.getSelectedIndex();
    if(index < 0) return;
    // A clone goes to the option panel, so editing options there leaves the stored type unchanged.
    GamePiece temp = ((GamePiece)vecPieces.elementAt(index)).getClone();
    optionPanel.setGamePiece(temp);
  }
  
  public void init() {

    // Icon previews start switched on; without a preview checkbox this has no effect.
    listPieces.setPreview(true);

    GamePiece[] restricted = game.getGamePieceTypes();
    vecPieces = new Vector();
    
    if(restricted != null) {
      for(int i=0;i<restricted.length;i++) {
        vecPieces.addElement(restricted[i]);
      }
    }
    listPieces.setListData(vecPieces);
    jtaGameInfo.setText(game.getGameInfo());
  }

  class MouseHandler extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      if(e.getSource() == listPieces) {
        if(e.getClickCount() > 1) { addSelectedPiece(); }
      }
    }
  }

  public void addSelectedPiece() { 
    try {
      // If the user entered a board hex position, then process it, but
      // only if it's formatted correctly, otherwise throw a message.
      String btext = boardHex.getText();
      // Empty text keeps the board's current add location, and a parse that returns null does too.
      if (btext != null && btext.length() > 0) {
        try {
          BoardLocation bl = game.getGameBoard().getMap().convertStringToBoardLocation(btext);
          if(bl != null) {
            game.getGameBoard().setAddPieceLocation(bl);
          }
        } catch (Throwable th) {
          JOptionPane.showMessageDialog(this, "The format for the position is bad.", 
                                        "Position Format Error", 
                                        JOptionPane.ERROR_MESSAGE);
          // An unparseable position aborts the add after the error message.
          return;
        }
      }
      GamePiece temp = optionPanel.getGamePiece().getClone();
      optionPanel.removeGamePiece(temp);
      temp.setIsFrozen(true);
      temp.reAddListeners();
      // While frozen, the clone is reset to an unplaced, uncovered state, and then it is unfrozen.
      temp.setLocation(-1,-1);
      temp.setCovered(false);
      temp.setIsFrozen(false);
      while(true) {
        // The prompt repeats until its entries validate; a false return from prompt ends the add
        // with nothing placed.
        if(!temp.prompt(this, game)) return;
        else if(temp.validatePrompt(this, game)) break;
      }
      // The add location is saved here and put back after adding, so it ends up as it was before
      // the piece was added.
      BoardLocation bl = game.getGameBoard().getAddPieceLocation();
      // With Add Off Board unchecked the piece goes on the board, moves to the front and becomes
      // the board's current piece.
      if (!offBoard.isSelected()) {
        game.addPieceToBoard(temp);
        temp.moveToFront();
        game.getGameBoard().setCurrentGamePiece(temp);
      } else {
        game.addPieceOffBoard(temp);
      }
      game.getGameBoard().setAddPieceLocation(bl);
    } catch(Exception e) { e.printStackTrace(); }
  }
  public Component getGameInfoUI() {
    // A new scroll pane is made on each call, always around the same text area.
    return new JScrollPane(jtaGameInfo);
  }
  public String getGameInfo() {
    return jtaGameInfo.getText();
  }
}
