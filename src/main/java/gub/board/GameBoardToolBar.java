/*
 * Toolbar shown with a GameBoard. A motion listener on the board writes the board location under
 * the pointer into a read-only field, and board events refill the size fields and file path when a
 * board is loaded. It also holds a scaling combo box and width and height fields: choosing a
 * scaling entry resizes the board from those fields and then rewrites them with the size the board
 * actually took. An image file selector with a preview accessory shows the board's file.
 */
package gub.board;

import gub.GUBProperties;
import gub.event.BoardEvent;
import gub.event.BoardListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.file.GenericFileFilter;
import pd.sgbeal.ui.ImageFilePreviewer;
import pd.sgbeal.ui.LabeledJTextField;
import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class GameBoardToolBar extends JPanel implements GUBProperties,
    PathSelectorListener, ItemListener, ActionListener, BoardListener
{
  JTextField jtfXYTracker;
  MouseMotionAdapter mouseMotionListener;
  GameBoard board;
  JComboBox choiceScaling;
  LabeledJTextField tfHeight, tfWidth;
  PathSelector pathSelector;
  final static String SCALE_NORMAL = "Normal";
  final static String SCALE_TILED = "Tiled";
  final static String SCALE_CENTERED = "Centered";
  final static String SCALE_STRETCHED = "Scaled to fit";
  final static String DEFAULT_HEIGHT = "800";
  final static String DEFAULT_WIDTH = "800";

  final static String ACTION_RESIZE = "ACTION_RESIZE";

  public GameBoardToolBar(GameBoard board)
  {
    super(new BorderLayout());
    // With a null board the constructor stops here, leaving every component null and nothing added
    // to the panel.
    if (board == null)
      return;
    this.board = board;
    mouseMotionListener = new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e)
      {
        // The location is computed and formatted only while the tracker field is visible.
        if (jtfXYTracker.isVisible())
          jtfXYTracker.setText(GameBoardToolBar.this.board
              .formatBoardLocation(GameBoardToolBar.this.board
                  .calcBoardLocation(e.getX(), e.getY())));
        super.mouseMoved(e);
      }
    };

    board.addMouseMotionListener(mouseMotionListener);
    board.addBoardListener(this);

    jtfXYTracker = new JTextField("X/Y Location");
    jtfXYTracker.setEditable(false);
    jtfXYTracker.setToolTipText("X/Y Location of mouse over game board");

    JPanel jpMain = new JPanel();
    jpMain.setLayout(new BoxLayout(jpMain, BoxLayout.X_AXIS));

    choiceScaling = new JComboBox();
    choiceScaling.setEditable(false);
    choiceScaling.addItem(SCALE_NORMAL);
    choiceScaling.addItem(SCALE_TILED);
    choiceScaling.addItem(SCALE_CENTERED);
    choiceScaling.addItem(SCALE_STRETCHED);
    choiceScaling.addItemListener(this);
    choiceScaling.setToolTipText("Layout of game board graphic");

    tfWidth = new LabeledJTextField("Wt:", DEFAULT_WIDTH);
    tfWidth.setResizeText(false);
    tfWidth.addActionListener(this);
    tfWidth.setActionCommand(ACTION_RESIZE);

    tfHeight = new LabeledJTextField("Ht:", DEFAULT_HEIGHT);
    tfHeight.setResizeText(false);
    tfHeight.addActionListener(this);
    tfHeight.setActionCommand(ACTION_RESIZE);

    pathSelector = new PathSelector("File: ", 0);
    pathSelector.setResizeText(false);
    pathSelector.setPathSelectorListener(this);
    JFileChooser fc = pathSelector.getJFileChooser();
    pathSelector.setAccessory(new ImageFilePreviewer(fc));
    // filter is an instance field, and its initializer runs before this constructor body, so it is
    // already built here.
    pathSelector.setFileFilter(filter);

    jpMain.add(pathSelector);
    jpMain.add(Box.createHorizontalGlue());

    add("Center", jpMain);
    add("East", jtfXYTracker);
  }

  /**
   * Image extensions accepted by the path selector's file chooser.
   */
  String[] straExtensions = { "gif", "jpg", "jpeg" };

  GenericFileFilter filter = new GenericFileFilter(straExtensions,
      "Image Files");

  public void pathSelectorUpdated(PathSelector ps)
  {
  }

  public void boardEvent(BoardEvent event)
  {
    // Only the board-loaded event is handled; its new value is taken to be the image path, and
    // other event types are ignored.
    if (event.getType().equals("MsgBoardLoaded"))
    {
      tfHeight.setText("" + board.getSize().height);
      tfWidth.setText("" + board.getSize().width);
      pathSelector.setPath((String) event.getNewValue(), false);
    }
  }

  public void itemStateChanged(ItemEvent ie)
  {
    // Index 3 is "Scaled to fit"; every other entry resizes the board from the fields. JComboBox
    // reports both the deselection and the selection, so this usually runs twice per change.
    if (choiceScaling.getSelectedIndex() != 3)
    {
      try
      {
        board.setSize(Integer.parseInt(tfWidth.getText()), Integer
            .parseInt(tfHeight.getText()));
        System.out.println("board.setSize is called");
      }
      catch (Exception e)
      {
        // A non-numeric or empty field resets both fields to 800 and leaves the board size
        // unchanged, because both values are parsed before setSize is called.
        tfHeight.setText(DEFAULT_HEIGHT);
        tfWidth.setText(DEFAULT_WIDTH);
      }
    }

    // The fields are overwritten with the board's real size, so after a failed parse they show the
    // current size rather than 800.
    tfWidth.setText("" + board.getSize().width);
    tfHeight.setText("" + board.getSize().height);

    board.repaint();
  }

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().equals(ACTION_RESIZE))
    {
    }
  }
}
