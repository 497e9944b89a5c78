/*
 * Builds the impulse control strip for the game board. It holds a turn and impulse label, a label
 * that follows the mouse over the board, the Previous, Simul., Fire, Activity and Next buttons,
 * and a speed chart table at the bottom. Each button press first records the command-line focus
 * choice and then calls the matching impulse method on the plugin. The plugin updates the panel
 * through setCurrentTurn, setCurrentImpulse and setCurrentSpeeds. setCurrentSpeeds filters by
 * currentImpulse, so set the impulse before the speeds. All buttons start disabled, and
 * enableCancelButton and disableCancelButton switch Next to Cancel and back.
 */
package gub.plugins.game.sfb;

import gub.board.GameBoard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;

public class SFBImpulsePanel extends JPanel implements ActionListener,ItemListener
{
     public static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
     public static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";
     public static final String ACTION_FIRE = "ACTION_FIRE";
     public static final String ACTION_SIMUL = "ACTION_SIMUL";
     public static final String ACTION_ACTIVITY = "ACTION_ACTIVITY";

     SpeedChartTableModel impModel;
     SpeedChartTable impulseChart;
    JLabel turnImpLabel;
    JLabel boardLocLabel;

    JButton fireBtn, activityBtn, prevBtn, nextBtn, simulBtn;
    /**
     * Both start at -1, so the label reads -1 until the turn and impulse are set.
     */
    int currentImpulse =-1;
    int currentTurn=-1;
    MouseMotionAdapter mouseMotionListener;
    SFBPlugin plugin;
    SFBGameBoard board;
    /**
     * Used only while the board shares a frame with the game panel; see isAutoFocusCmdLine.
     */
    boolean autoFocusCmdLine;
    int numberOfImpulses;

    public SFBImpulsePanel(SFBPlugin plugin0,SFBGameBoard board0,boolean autoFocusCmdLine0)
    {
        super();
        plugin = plugin0;
        board = board0;
        autoFocusCmdLine = autoFocusCmdLine0;
        // Must be set before init, because init sizes the speed chart model from it.
        numberOfImpulses=plugin.getNumberOfImpulses();
        init();

        // The listener is added to the board, not to this panel, so pointer pixels are board
        // coordinates and can be turned into a map location.
        mouseMotionListener =  new MouseMotionAdapter() {
            public void mouseMoved( MouseEvent e ) {
                // The location lookup is skipped while the label is hidden.
                if ( boardLocLabel.isVisible() ) {
                    BoardLocation loc = getBoard().calcBoardLocation( e.getX(), e.getY() );
                    if ( loc == null )
                        boardLocLabel.setText("Location : (Not Defined)  ");
                    else
                        boardLocLabel.setText("Location : "+getBoard().getMap().formatBoardLocation( loc )+"  ");

                }
                super.mouseMoved(e);
            }
        };
        board.addMouseMotionListener( mouseMotionListener );
    }

    public GameBoard getBoard()
    {
        return board;
    }

    /** set number of impulses for ImpulseTable */
    public void setNumberOfImpulses(int i)
    {
	numberOfImpulses=i;
	impModel.setNumberOfImpulses(i);
    }

    public boolean isAutoFocusCmdLine()
    {
        // Returns false whenever the board sits in a different frame from the game panel, whatever
        // the constructor flag says.
        if ( ! getBoard().getGamePanel().sameFrame( getBoard() ) ) { return false; }
        return autoFocusCmdLine;
    }

    public void setCurrentSpeeds( List speeds )
    {
	// Collects chart entries only for the speeds that move during the current impulse.
	List ims = new ArrayList();
        // cur is the number of impulses per turn, read from the board's plugin.
        int cur =  ((SFBPlugin)getBoard().getGamePlugin()).getNumberOfImpulses();
	for ( int i=0; i < speeds.size(); i++ ) {
	    // A speed is kept only if getMovementCountThisImpulse reports at least one move for it at
	    // currentImpulse.
	    if (  SFBPlugin.getMovementCountThisImpulse( ((Integer)speeds.get(i)).intValue(), currentImpulse, cur ) > 0 ) {
		int s = ((Integer)speeds.get(i)).intValue();
		// Example with cur = 32: speed 20 adds 20, speed 40 adds 8 and then 32, and speed -5 adds
		// 5 because the sign is dropped.
		int ti = Math.abs(s) % cur;
		if ( ti > 0 ) ims.add( new Integer(ti) );
		// A speed of one full cycle or more also adds an entry equal to cur.
		if (s >= cur){ ims.add( new Integer(cur) ); }
	    }
	}
	impulseChart.setSpeeds( ims );
    }

    public void setCurrentImpulse( int currentImpulse0 )
    {
        currentImpulse = currentImpulse0;
        // The label shows turn and impulse as turn.impulse, for example 3.17.
        turnImpLabel.setText("Turn.Impulse : "+currentTurn+"."+currentImpulse);
    }

    public void setCurrentTurn( int currentTurn0 )
    {
        currentTurn = currentTurn0;
        turnImpLabel.setText("Turn.Impulse : "+currentTurn+"."+currentImpulse);
    }

    public void actionPerformed( ActionEvent e )
    {
        // The focus choice goes to the plugin on every press, before the command is dispatched.
        plugin.setAutoFocusCommandLine( isAutoFocusCmdLine() );
        if ( isAutoFocusCmdLine() ) { getBoard().getGameFrame().getGamePanel().requestFocusForCommandLine(); }
        // Commands are matched by string; the "CANCEL" command is only set by enableCancelButton.
        if ( e.getActionCommand().equals(ACTION_FIRE) ) {
            plugin.fireDecision();
        } else if ( e.getActionCommand().equals(ACTION_ACTIVITY) ) {
            plugin.activityDecision();
        } else if ( e.getActionCommand().equals(ACTION_SIMUL) ) {
            plugin.simultaneousDecision();
        } else if ( e.getActionCommand().equals(ACTION_NEXT_IMPULSE) ) {
            plugin.nextImpulse();
        } else if ( e.getActionCommand().equals(ACTION_PREV_IMPULSE) ) {
            plugin.previousImpulse();
        } else if ( e.getActionCommand().equals("CANCEL") ) {
            plugin.cancelNextImpulse();
        }
    }

    public void disableActivityFireButtons()
    {
        fireBtn.setEnabled( false );
        activityBtn.setEnabled( false );
        prevBtn.setEnabled( false );
        nextBtn.setEnabled( false );
        simulBtn.setEnabled( false );
    }

    public void enableActivityFireButtons()
    {
        fireBtn.setEnabled( true );
        activityBtn.setEnabled( true );
        prevBtn.setEnabled( true );
        nextBtn.setEnabled( true );
        simulBtn.setEnabled( true );
    }

    /**
     * While a step is pending, only Next stays active. It is relabelled Cancel and its command
     * becomes CANCEL, so actionPerformed calls cancelNextImpulse.
     */
    public void enableCancelButton()
    {
        activityBtn.setEnabled( false );
        fireBtn.setEnabled( false );
        prevBtn.setEnabled( false );
        nextBtn.setEnabled( true );
        simulBtn.setEnabled( false );
        nextBtn.setText("Cancel");
        nextBtn.setActionCommand("CANCEL");
    }

    public void disableCancelButton()
    {
        // Re-enables all five buttons, then gives Next back its label and the command matching
        // ACTION_NEXT_IMPULSE.
        enableActivityFireButtons();
        nextBtn.setText("Next");
        nextBtn.setActionCommand("ACTION_NEXT_IMPULSE");
    }

    protected void init()
    {
        JPanel imPanel = new JPanel();
        JPanel npLeftPanel = new JPanel();
        JPanel npRightPanel = new JPanel();
        npLeftPanel.setLayout(new BoxLayout(npLeftPanel,BoxLayout.X_AXIS));
        npRightPanel.setLayout(new BoxLayout(npRightPanel,BoxLayout.X_AXIS));

        imPanel.setLayout(new BorderLayout() );
        this.setLayout(new BorderLayout() );

        JPanel fireBar = new JPanel();
        fireBtn = new JButton("Fire");
        fireBtn.setMargin(new Insets(1,1,1,1));
        fireBtn.setActionCommand(ACTION_FIRE);
        fireBtn.addActionListener( this );
        // Buttons are not focusable, so clicking them does not take keyboard focus away from the
        // board or command line.
        fireBtn.setFocusable( false );
        fireBar.setLayout( new BoxLayout( fireBar, BoxLayout.LINE_AXIS) );

        fireBar.add(Box.createHorizontalGlue() );
        fireBar.add(fireBtn);
        fireBar.add(Box.createHorizontalGlue() );

        JButton tmp = new JButton( "Previous");
        tmp.setMargin(new Insets(1,1,1,1));
        npLeftPanel.add( tmp );
        tmp.setActionCommand(ACTION_PREV_IMPULSE);
        tmp.setMnemonic('P');
        tmp.addActionListener( this );
        tmp.setFocusable( false );
        tmp.setToolTipText( "Go to Previous Step" );

        prevBtn = tmp;
        tmp = new JButton( "Next" );
        tmp.setMargin(new Insets(1,1,1,1));
        tmp.setActionCommand( ACTION_NEXT_IMPULSE );
        tmp.addActionListener( this );
        tmp.setMnemonic('N');
        tmp.setToolTipText( "Go to Next Step" );
        tmp.setFocusable( false );
        nextBtn = tmp;

        // Uses the numberOfImpulses value set in the constructor before init ran.
        impModel = new SpeedChartTableModel( (numberOfImpulses ) );
        impulseChart = new SpeedChartTable( impModel );

        // smaller font on narrow screens
        if ( Toolkit.getDefaultToolkit().getScreenSize().width < 800 ) {
            // On screens narrower than 800 pixels the chart uses an 8-point monospaced font.
            impulseChart.setFont( new Font( "Monospaced", Font.PLAIN, 8 ) );
        }

        new JScrollPane( impulseChart );
        impulseChart.setPreferredScrollableViewportSize( impulseChart.getPreferredSize() );

        imPanel.add( impulseChart, BorderLayout.CENTER );

        add( imPanel, BorderLayout.SOUTH );

        JPanel np = new JPanel();
        np.setLayout(new BorderLayout() );
        JPanel upperNorth = new JPanel();

        // These texts are placeholders, replaced by setCurrentTurn, setCurrentImpulse and the
        // mouse listener.
        turnImpLabel = new JLabel("Turn.Impulse : 0.0" );
        boardLocLabel = new JLabel( "Location : 0000" );
        upperNorth.setLayout( new BorderLayout() );

        upperNorth.add( turnImpLabel, BorderLayout.WEST );
        upperNorth.add( fireBar, BorderLayout.CENTER );

        upperNorth.add( boardLocLabel, BorderLayout.EAST );
        np.add( upperNorth, BorderLayout.CENTER );
        // The top row reads Previous and Simul. on the left, the turn label, Fire and location in
        // the middle, and Activity and Next on the right.
        np.add( npLeftPanel, BorderLayout.WEST );
        np.add( npRightPanel, BorderLayout.EAST );

        JButton tmpSimul = new JButton("Simul.");
        tmpSimul.setMargin(new Insets(1,1,1,1));
        tmpSimul.setFocusable( false );
        // Added after Previous, so Simul. sits to its right in the left group.
        npLeftPanel.add( tmpSimul );
        tmpSimul.setActionCommand( ACTION_SIMUL );
        tmpSimul.setMnemonic('S');
        tmpSimul.addActionListener( this );
        tmpSimul.setToolTipText( "Used to help resolve simultaneous" );

        simulBtn = tmpSimul;

        tmpSimul = new JButton("Activity");
        tmpSimul.setMargin(new Insets(1,1,1,1));

        npRightPanel.add( tmpSimul );
        npRightPanel.add( nextBtn );
        // The Activity button's mnemonic is I.
        tmpSimul.setMnemonic('I');
        tmpSimul.setActionCommand( ACTION_ACTIVITY );
        tmpSimul.addActionListener(this);
        tmpSimul.setToolTipText( "Announce impulse activity/fire" );
        tmpSimul.setFocusable( false );
        activityBtn = tmpSimul;

        add( np, BorderLayout.NORTH );
        // Every button starts disabled until enableActivityFireButtons is called.
        disableActivityFireButtons();

    }
    public void itemStateChanged( ItemEvent e )
    {

        // Maps the Simul. button's selected state to impulse UI mode 2 when selected and 0
        // otherwise.
        board.setImpulseUI(simulBtn.isSelected()?2:0);

    }

}
