/*
 * Provides the strip above and below the board for stepping through impulses: a toolbar with
 * previous and next buttons, a turn/impulse label and a location label, plus a speed chart along
 * the bottom. The constructor builds the components in init() before installing a mouse-motion
 * listener on the board, because that listener writes to boardLocLabel. The setters for turn,
 * impulse and phase store their value and then rebuild the label text from all three fields.
 * Button clicks come back through actionPerformed and are passed on to the plugin, which moves the
 * game forward or back.
 */
package gub.plugins.game.fc;

import gub.board.GameBoard;
import gub.plugins.game.fc.ui.SpeedChartTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;

/**
 * UI Panel for displaying Impulse information
 */
public class FCImpulsePanel extends JPanel implements ActionListener
{
  public static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
  public static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";

  FCPlugin plugin;
  FCGameBoard board;

  SpeedChartTable impulseChart;
  JLabel turnImpLabel;
  JLabel boardLocLabel;
  JButton prevBtn;
  JButton nextBtn;

  /**
   * Starts at -1 until a setter runs. With -1, the label math gives part 1 and pulse 0, because
   * Java's -1 % 4 is -1.
   */
  int currentImpulse = -1;
  int currentTurn = -1;
  /**
   * Used as an index into FCGameBoardAttributes.phases, so it must stay within that array's bounds
   * or updating the label throws.
   */
  int currentPhase = 0;

  MouseMotionAdapter mouseMotionListener;

  boolean autoFocusCmdLine;

  public FCImpulsePanel(FCPlugin plugin, FCGameBoard board, boolean autoFocusCmdLine)
  {
    super();

    this.plugin = plugin;
    this.board = board;
    this.autoFocusCmdLine = autoFocusCmdLine;

    // Has to run before the listener below is added, since mouseMoved writes to boardLocLabel,
    // which init() creates.
    init();

    mouseMotionListener = new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent me)
      {
        // Skips the board-location lookup when the label is hidden, so no work is done on each
        // mouse move that nobody will see.
        if( boardLocLabel.isVisible() )
        {
          BoardLocation location = getBoard().calcBoardLocation(me.getX(), me.getY());
          // A null location means the pointer is not over a mapped board cell, so a placeholder is
          // shown in place of a formatted location.
          if (location == null)
            boardLocLabel.setText("Loc. : (Unknown)  ");
          else
            boardLocLabel.setText("Loc. : " + getBoard().getMap().formatBoardLocation(location) + "  ");
        }

        super.mouseMoved(me);
      }
    };
    board.addMouseMotionListener(mouseMotionListener);
  }
  public GameBoard getBoard()
  {
    return board;
  }
  public void setCurrentSpeeds(List speeds)
  {
    impulseChart.setSpeeds(speeds);
  }
  public void setCurrentPhase(int phase)
  {
    currentPhase = phase;
    updateTurnImpulseText();
  }
  public void setCurrentImpulse(int value)
  {
    currentImpulse = value;
    updateTurnImpulseText();
  }
  public void setCurrentTurn(int value)
  {
    currentTurn = value;
    updateTurnImpulseText();
  }
  protected void updateTurnImpulseText()
  {
    // Splits the running impulse count into groups of four: the quotient picks the turn part and
    // the remainder picks the pulse inside it. Both are made one-based below. For example,
    // currentImpulse 6 gives part 2, pulse 3, so the label reads "Turn.Imp : T.2 (Pulse 3, ...)".
    int turn_part = currentImpulse / 4;
    int impulse = currentImpulse % 4;

    turn_part++;
    impulse++;

    turnImpLabel.setText("Turn.Imp : " + currentTurn + "." + turn_part + " (Pulse " + impulse + ", " + FCGameBoardAttributes.phases[currentPhase] + " Phase)");
  }
  public void actionPerformed(ActionEvent e)
  {
    // Each button is matched by its action command string instead of by its object, so both
    // buttons can share this one listener.
    if (e.getActionCommand().equals(ACTION_NEXT_IMPULSE))
    {
      plugin.nextImpulse();
    }
    else if (e.getActionCommand().equals(ACTION_PREV_IMPULSE))
    {
      plugin.previousImpulse();
    }
  }
  protected void init()
  {
    JPanel mainIPanel = new JPanel();
    JPanel westIPanel = new JPanel();
    JPanel eastIPanel = new JPanel();


    westIPanel.setLayout(new BoxLayout(westIPanel, BoxLayout.X_AXIS));
    eastIPanel.setLayout(new BoxLayout(eastIPanel, BoxLayout.X_AXIS));
    JButton btn;

    mainIPanel.setLayout(new BorderLayout());
    this.setLayout(new BorderLayout());

    // Previous / next phase buttons
    btn = new JButton("Prev Phase");
    btn.setMargin(new Insets(1, 1, 1, 1));
    westIPanel.add(btn);
    btn.setActionCommand(ACTION_PREV_IMPULSE);
    btn.setMnemonic('P');
    btn.addActionListener(this);
    // Made unfocusable, so clicking the button leaves keyboard focus where it was; the mnemonic
    // still triggers it.
    btn.setFocusable(false);
    btn.setToolTipText("Go to Previous Phase");
    prevBtn = btn;

    btn = new JButton("Next Phase");
    btn.setMargin(new Insets(1, 1, 1, 1));
    btn.setActionCommand(ACTION_NEXT_IMPULSE);
    btn.addActionListener(this);
    btn.setMnemonic('N');
    btn.setToolTipText("Go to Next Phase");
    btn.setFocusable(false);
    nextBtn = btn;

    // Add the speed chart
    impulseChart = new SpeedChartTable();

    // On screens narrower than 800 pixels the chart switches to an 8-point monospaced font so it
    // fits across the panel.
    if (Toolkit.getDefaultToolkit().getScreenSize().width < 800)
      impulseChart.setFont(new Font("Monospaced", Font.PLAIN, 8));

    new JScrollPane(impulseChart);
    // Sizes the viewport to the table's full preferred size, so the whole chart is asked for
    // rather than a scrolled part of it.
    impulseChart.setPreferredScrollableViewportSize(impulseChart.getPreferredSize());

    mainIPanel.add(impulseChart, BorderLayout.CENTER);

    add(mainIPanel, BorderLayout.SOUTH);

    JPanel boardToolBar = new JPanel();
    boardToolBar.setLayout(new BorderLayout());

    JPanel centerPanel = new JPanel();
    turnImpLabel = new JLabel("Turn.Imp : 0.0 (Sub Pulse 0)");
    boardLocLabel = new JLabel("Loc. : 0000");
    centerPanel.setLayout(new BorderLayout());
    centerPanel.add(turnImpLabel,BorderLayout.WEST);
    centerPanel.add(boardLocLabel,BorderLayout.EAST);

    boardToolBar.add(centerPanel, BorderLayout.CENTER);
    boardToolBar.add(westIPanel, BorderLayout.WEST);
    boardToolBar.add(eastIPanel, BorderLayout.EAST);

    // Only the next button goes on the east side; the previous button was already added to the
    // west panel when it was built.
    eastIPanel.add(nextBtn);

    add(boardToolBar, BorderLayout.NORTH);
  }
}
