/*
 * Builds the floating palette used by the map creator. Its top row has Color and Erase mode
 * buttons, with Color selected at start, and a depth selector under them. Below that are a terrain
 * color chooser and a tab holding six cliff-side and six road check boxes around a small hex-map
 * preview. The inherited fields (btns, current, currentMode, clicker, chkBtns, chkLineBtns,
 * colorSelection, colorMap, pane) are filled here so the base palette's listeners can use them.
 * getCurrentText reports the chosen depth, and createColorHandler supplies the terrain colors.
 */
package gub.plugins.game.sfm.tools;

import gub.plugins.game.sfm.StarFleetMarinesGameBoard;
import gub.tools.MapOverlayToolPalette;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.JColorChoiceBox;
import pd.sgbeal.util.ColorHandler;

public class StarFleetMarineMapOverlayToolPalette extends MapOverlayToolPalette {

	/**
	 * Created in init, so getCurrentText must not be called before init has run.
	 */
	JComboBox depth;

	public StarFleetMarineMapOverlayToolPalette(JFrame parent) {
		super(parent);
	}

	@Override
	protected void init() {
		JPanel controlPanel = new JPanel(new GridLayout(2,1));
		JPanel panel = new JPanel();
		
		// The blank entry sits in the middle as the neutral level between the -3 and +3 depths,
		// and it is selected by default.
		String[] elevations = {"-3","-2","-1","","+1","+2","+3"};
		depth = new JComboBox(elevations);
		depth.setSelectedItem("");
		
		// set up GUI
		setResizable(false);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// The palette itself listens to the mode buttons and check boxes.
		clicker = new MouseClicker();
		
		String[] toolbuttons = { "Color", "Erase"};
		String[] toolcommands = { "color", "erase"};
		btns = new JToggleButton[toolbuttons.length];
		panel.setLayout(new GridLayout(1, toolbuttons.length));
		controlPanel.add(panel);
		for (int i = 0; i < toolbuttons.length; i++) {
			btns[i] = new JToggleButton(toolbuttons[i]);
			btns[i].setActionCommand(toolcommands[i]);
			btns[i].addActionListener(this);
			btns[i].setMargin(new Insets(1, 1, 1, 1));
			panel.add(btns[i]);
		}
		// currentMode, current and the button's selected state must agree at start, so all three
		// point to the first button, Color.
		currentMode = toolcommands[0];
		current = btns[0];
		btns[0].setSelected(true);
		
		JPanel p2 = new JPanel(new BorderLayout());
		JLabel lblDepth = new JLabel("Depth:");
		lblDepth.setLabelFor(depth);
		p2.add(lblDepth, BorderLayout.WEST);
		p2.add(depth, BorderLayout.CENTER);
		controlPanel.add(p2);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(controlPanel, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		
		JPanel cpanel = new JPanel(new BorderLayout());
		
		// The chooser offers the same terrain colors as the map legend, because both read
		// StarFleetMarinesGameBoard.getTerrainColors.
		ColorHandler ch = createColorHandler();
		colorSelection = new JColorChoiceBox(ch,true);
		
		
		cpanel.add(colorSelection, BorderLayout.CENTER);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		
		
		
		JPanel cliffTypeBox;
		JPanel cliffPanel = new JPanel();
		cliffPanel.setLayout(new BorderLayout());
		cliffTypeBox = new JPanel();
		cliffTypeBox.setLayout(new BoxLayout(cliffTypeBox, BoxLayout.X_AXIS));
		
		JCheckBox chk;
		// one check box per hex side
		for (int i = 0; i < 6; i++) {
			chk = new JCheckBox(""+(i+1));
			chk.setMargin(new Insets(0,0,0,0));
			cliffTypeBox.add(chk);
			// Box i stands for hex side i+1. Adding it to chkBtns lets inherited code read which
			// sides are checked.
			chkBtns.add(chk);
			chk.addItemListener(this);
		}
		cliffPanel.add(new JLabel("Cliff Sides: "), BorderLayout.WEST);
		cliffPanel.add(cliffTypeBox, BorderLayout.EAST);
		rightPanel.add(cliffPanel, BorderLayout.NORTH);
		
		// The preview is a 3 by 3 hex map built with 20 as its HexMap argument, and the side check
		// boxes are shown around it.
		colorMap = new ColorMapComponent(new HexMap(20));
		colorMap.getMap().setMapSize(new BoardLocation(3,3));
		JPanel cmPanel = new JPanel();
		cmPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		cmPanel.add(colorMap);
		rightPanel.add(cmPanel, BorderLayout.CENTER);
		
		JPanel lineTypeBox;
		JPanel linePanel = new JPanel();
		linePanel.setLayout(new BorderLayout());
		lineTypeBox = new JPanel();
		lineTypeBox.setLayout(new BoxLayout(lineTypeBox, BoxLayout.X_AXIS));
		// These six road boxes go into chkLineBtns, which keeps them separate from the cliff boxes
		// even though both sets are labelled 1 to 6.
		for (int i = 0; i < 6; i++) {
			chk = new JCheckBox(""+(i+1));
			chk.setMargin(new Insets(0,0,0,0));
			lineTypeBox.add(chk);
			chkLineBtns.add(chk);
			chk.addItemListener(this);
		}
		linePanel.add(new JLabel("Roads: "), BorderLayout.WEST);
		linePanel.add(lineTypeBox, BorderLayout.EAST);
		rightPanel.add(linePanel, BorderLayout.SOUTH);

		pane = new JTabbedPane();
		pane.addTab("Cliff/Roads", rightPanel);
	

		centerPanel.add(cpanel, BorderLayout.NORTH);
		centerPanel.add(pane, BorderLayout.CENTER);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// pack must run before restoreLocation and setVisible, so the frame has its computed size
		// before it is placed and shown.
		pack();
		restoreLocation();
		setVisible(true);
	}

	@Override
	public ColorHandler createColorHandler() {
		// The handler wraps the same terrain color table that the map legend uses.
		return new ColorHandler(StarFleetMarinesGameBoard.getTerrainColors());
	}

	@Override
	public String getCurrentText() {
		// Returns the depth string exactly as shown in the list. For example, choosing +2 gives
		// "+2", and the default gives an empty string.
		return (String)depth.getSelectedItem();
	}
	
}
