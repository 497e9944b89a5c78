/*
 * A non-modal dialog that drives recording and playback through the GameController. Each button
 * sends an action command, and actionPerformed routes it to step, stop, play, rewind or record.
 * Play starts a repeating Swing Timer whose ticks call stepForward, which advances the controller
 * one record and moves the progress bar. When the end is reached it stops the timer and queues the
 * return to idle. The buttons switch between an idle set and an active set in which only stop is
 * enabled.
 */
package gub.record;

import gub.GameController;
import gub.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlaybackDlg extends JDialog implements ActionListener, ChangeListener {
	public static final String EJECT = "ACTION_EJECT";
	public static final String STEP = "ACTION_STEP";
	public static final String STOP = "ACTION_STOP";
	public static final String PLAY = "ACTION_PLAY";
	public static final String REWIND = "ACTION_REWIND";
	public static final String RECORD = "ACTION_RECORD";
	
	String baseTitle;
	GameController gc;
	JProgressBar bar;
	JSlider speedBar;
	JButton step, play, stop, rewind, eject, record;
	Timer timer;
	
	public PlaybackDlg(Frame parent, GameController gc) {
		// Passing false makes the dialog non-modal, so the game window stays usable while this
		// panel is open.
		super(parent, gc.getGameBoard().getGamePanel().getChannelName()+" - Recording Control Panel", false);
		baseTitle = gc.getGameBoard().getGamePanel().getChannelName()+" - Recording Control Panel";
		this.gc = gc;
		this.init();
	}
	protected void init() {
		// create buttons with their icons
		try {
			step = new JButton(Util.loadImage("playbtns/StepForward16.gif", true));
			play = new JButton(Util.loadImage("playbtns/Play16.gif", true));
			stop = new JButton(Util.loadImage("playbtns/Pause16.gif", true));
			rewind = new JButton(Util.loadImage("playbtns/Rewind16.gif", true));
			eject = new JButton(Util.loadImage("playbtns/Eject16.gif", true));
			record = new JButton(Util.loadImage("playbtns/Record16.gif", true));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// Create a progress bar
		bar = new JProgressBar(0, gc.numOfRecords());
		
		// Create a speed slider bar
		speedBar = new JSlider(1, 5000);
		
		JPanel toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.X_AXIS));
		
		// Layout window
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		this.getContentPane().add(bar);
		this.getContentPane().add(speedBar);
		this.getContentPane().add(toolBarPanel);
		toolBarPanel.add(stop);
		toolBarPanel.add(step);
		toolBarPanel.add(play);
		toolBarPanel.add(record);
		
		
		step.addActionListener(this);
		step.setActionCommand(STEP);
		step.setToolTipText("Step Playback forward");
		
		stop.addActionListener(this);
		stop.setActionCommand(STOP);
		stop.setEnabled(false);
		stop.setToolTipText("Stop Playback/Recording");
		
		play.addActionListener(this);
		play.setActionCommand(PLAY);
		play.setToolTipText("Start Playback Recording");
		
		rewind.addActionListener(this);
		rewind.setActionCommand(REWIND);
		
		record.addActionListener(this);
		record.setActionCommand(RECORD);
		record.setToolTipText("Start recording");
		
		// A value of 4000 maps to a delay of 5000-4000 = 1000 ms, matching the timer's starting
		// delay. The listener is added after this call, so setting the value fires no change here.
		speedBar.setValue(speedBar.getMaximum()-1000);
		// 5000/10 gives ticks every 500.
		speedBar.setMajorTickSpacing(speedBar.getMaximum()/10);
		speedBar.addChangeListener(this);
		
		// The timer keeps firing until stepForward or stop() stops it.
		timer = new Timer(1000,new PlaybackTimer());
		timer.setRepeats(true);
		
		this.pack();
		
		// Show the window
		this.show();
	}
	class PlaybackTimer implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			stepForward();
		}
	}
	
	class StopPlayback implements Runnable {
		/**
		 * The guard means a second queued stop, for example from the timer end plus the stop
		 * button, changes nothing.
		 */
		public void run() {
			if (gc.isPlayingBack()) {
				gc.setPlayingBack(false);
				setTitle(baseTitle);
				stop.setEnabled(false);
				step.setEnabled(true);
				play.setEnabled(true);
				rewind.setEnabled(true);
				record.setEnabled(true);
			}
		}
	}
	/**
	 * Everything except stop is disabled, so only stop can end playback.
	 */
	protected void startPlayback() {
		gc.setPlayingBack(true);
		setTitle("Playing: "+baseTitle);
		stop.setEnabled(true);
		step.setEnabled(false);
		play.setEnabled(false);
		rewind.setEnabled(false);
		record.setEnabled(false);
	}
	
	protected void stopPlayback() {
		// The return to idle is queued on the event thread, so it runs after the current event
		// finishes.
		SwingUtilities.invokeLater(new StopPlayback());
	}
	
	protected void startRecording() {
		stop.setEnabled(true);
		step.setEnabled(false);
		play.setEnabled(false);
		rewind.setEnabled(false);
		record.setEnabled(false);
		gc.startRecording(false);
		setTitle("Recording: "+baseTitle);
	}
	
	protected void stopRecording() {
		gc.stopRecording();
		stop.setEnabled(false);
		step.setEnabled(true);
		play.setEnabled(true);
		rewind.setEnabled(true);
		record.setEnabled(true);
		setTitle(baseTitle);
	}
	
	public void stateChanged(ChangeEvent ce) {
		// The delay is the slider maximum minus its value. Over the 1 to 5000 range this gives
		// 4999 ms down to 0 ms, so moving right plays faster.
		timer.setDelay(speedBar.getMaximum() - speedBar.getValue());
	}
	
	protected void step() {
		startPlayback();
		// stepForward returns true when not at the end, and the controls are then put back to idle
		// here. At the end, stepForward has already queued that itself.
		if (stepForward()) stopPlayback();
	}
	protected boolean stepForward() {
		gc.step();
		bar.setValue(gc.currentPlaybackPosition());
		// The check runs after stepping. With 10 records, position 10 after the last step stops
		// the timer and returns false.
		if (gc.currentPlaybackPosition() == gc.numOfRecords()) {
			timer.stop();
			stopPlayback();
			
			return false;
		}
		return true;
	}
	
	protected void stop() {
		// Recording takes priority: the timer is only stopped when not recording.
		if (gc.isRecording()) {
			stopRecording();
		}
		else {
			timer.stop();
			stopPlayback();
		}
	}
	protected void play() {
		startPlayback();
		
		timer.start();
	}
	protected void rewind() {
		// The controller position isn't changed here; only the bar is resynced to it.
		bar.setValue(gc.currentPlaybackPosition());
	}
	protected void record() {
		startRecording();
	}
	/**
	 * Commands that match none of these branches are ignored.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(PlaybackDlg.STEP)) {
			step();
		}
		else if (ae.getActionCommand().equals(PlaybackDlg.STOP)) {
			stop();
		}
		else if (ae.getActionCommand().equals(PlaybackDlg.PLAY)) {
			play();
		}
		else if (ae.getActionCommand().equals(PlaybackDlg.REWIND)) {
			rewind();
		}
		else if (ae.getActionCommand().equals(PlaybackDlg.RECORD)) {
			record();
		}
	}
}
