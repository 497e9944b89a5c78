/*
 * Assembles a full ship card from a ship's attributes: hull and engine tracks with a
 * special-traits box on the upper left, shield track and shield facets on the upper right, and one
 * BatteryPanel per weapon battery below. setAttrs refreshes the card in place by pushing new data
 * into the existing table models and battery panels rather than rebuilding components. The getters
 * cast each table's model back to the type init gave it, so those tables must keep the models set
 * there.
 */
package gub.plugins.game.starmada.shipcard;

import gub.plugins.game.starmada.BatteryWeaponTracking;
import gub.plugins.game.starmada.gp.StarmadaShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ShipCard extends JPanel {
	/**
	 * Row and column limits passed to every TrackTableModel on the card.
	 */
	static final int GRID_MAXROW = 3;
	static final int GRID_MAXCOL = 6;
	private StarmadaShipGamePieceAttributes attrs;
	JTable shieldFacetTable;
	JTable shieldTable;
	JTable engineTable;
	JTable hullTable;
	JTextArea specialText;
	/**
	 * Holds only BatteryPanel children, in battery order, which setAttrs relies on when casting by
	 * index.
	 */
	JPanel batteryPanel;
	
	public ShipCard(StarmadaShipGamePieceAttributes inAttrs) {
		init(inAttrs);
	}

	
	protected void init(StarmadaShipGamePieceAttributes inAttrs) {
		JPanel metaInfoPanel = new JPanel();
		JPanel leftPanel = new JPanel();
		JPanel topLeftPanel = new JPanel();
		// the tables do not exist yet, so only the field is set here
		this.attrs = inAttrs;
		metaInfoPanel.setLayout(new BorderLayout());
		topLeftPanel.setLayout(new BoxLayout(topLeftPanel,BoxLayout.X_AXIS));
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));
		// Top Row
		JPanel hullPanel = new JPanel();
		hullPanel.setBorder(createSpacerBorder());		
		hullTable = new JTable(new TrackTableModel(inAttrs.getHullTrack(),GRID_MAXROW,GRID_MAXCOL));
		hullTable.setBorder(createWrappedBorder());
		hullTable.setShowGrid(true);
		hullPanel.setLayout(new BorderLayout());
		hullPanel.add(new JLabel("HULL"),BorderLayout.NORTH);
		hullPanel.add(hullTable,BorderLayout.CENTER);
		topLeftPanel.add(hullPanel);

		JPanel enginePanel = new JPanel();
		enginePanel.setBorder(createSpacerBorder());
		engineTable = new JTable(new TrackTableModel(inAttrs.getEngineTrack(),GRID_MAXROW,GRID_MAXCOL));
		engineTable.setShowGrid(true);
		engineTable.setBorder(createWrappedBorder());
		enginePanel.setLayout(new BorderLayout());
		enginePanel.add(new JLabel("ENGINE"),BorderLayout.NORTH);
		enginePanel.add(engineTable,BorderLayout.CENTER);
		topLeftPanel.add(enginePanel);
		leftPanel.add(topLeftPanel);
		// The left column takes the centre, so the extra width goes to hull, engine and special
		// traits, while the shields sit on the east edge.
		metaInfoPanel.add(leftPanel,BorderLayout.CENTER);
		// Bottom Left Corner
		JPanel specialPanel = new JPanel();
		specialPanel.setBorder(createSpacerBorder());
		specialPanel.setLayout(new BorderLayout());
		specialPanel.add(new JLabel("SPECIAL"),BorderLayout.NORTH);
		// Word wrapping keeps long trait text inside the card's 600-pixel width.
		specialText = new JTextArea(inAttrs.getSpecialTraits());
			specialText.setLineWrap(true);
			specialText.setWrapStyleWord(true);
		specialText.setBorder(createWrappedBorder());
		specialPanel.add(specialText,BorderLayout.CENTER);
		leftPanel.add(specialPanel);
		
		
		// Right side
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel,BoxLayout.Y_AXIS));
		JPanel shieldPanel = new JPanel();
		shieldPanel.setBorder(createSpacerBorder());
		shieldPanel.setLayout(new BorderLayout());
		shieldTable = new JTable(new TrackTableModel(inAttrs.getShieldTrack(),GRID_MAXROW,GRID_MAXCOL));
		shieldTable.setBorder(createWrappedBorder());
		shieldPanel.add(new JLabel("SHIELDS"),BorderLayout.NORTH);
		shieldPanel.add(shieldTable,BorderLayout.CENTER);
		JPanel eachShieldPanel = new JPanel();
		eachShieldPanel.setBorder(createSpacerBorder());
		eachShieldPanel.setLayout(new BorderLayout());
		// Unlike the track tables, this model shows facet strengths and any "X" damage marks from
		// setFacetDamageIndex.
		shieldFacetTable = new JTable(new ShieldFacetsTableModel(inAttrs.getShieldFacets()));
		shieldFacetTable.setBorder(createWrappedBorder());
		shieldFacetTable.setShowGrid(true);
		eachShieldPanel.add(new JLabel("SHIELD FACETS"),BorderLayout.NORTH);
		eachShieldPanel.add(shieldFacetTable,BorderLayout.CENTER);
		rightPanel.add(shieldPanel);
		rightPanel.add(eachShieldPanel);
		metaInfoPanel.add(rightPanel,BorderLayout.EAST);

		// Setup Weapons on panel
		setLayout(new BorderLayout());
		// Ship data sits on top and the batteries fill the remaining space below.
		add(metaInfoPanel,BorderLayout.NORTH);
		batteryPanel = new JPanel();
		batteryPanel.setLayout(new BoxLayout(batteryPanel,BoxLayout.Y_AXIS));
		// Panels are created once here, so the number of battery panels is fixed by the first
		// attributes.
		for (BatteryWeaponTracking bwt : inAttrs.getWeaponBatteries()) {
			batteryPanel.add(new BatteryPanel(bwt));
		}
		add(batteryPanel, BorderLayout.CENTER);
		// Width capped at 600 while height may grow with the number of batteries.
		setMaximumSize(new Dimension(600,Integer.MAX_VALUE));
		setPreferredSize(new Dimension(600,Math.max(600,getLayout().preferredLayoutSize(this).height)));
	}
	
	public StarmadaShipGamePieceAttributes getAttrs() {
		return attrs;
	}

	/**
	 * Replaces the attributes and refreshes the existing tables and batteries rather than building
	 * new components.
	 */
	public void setAttrs(StarmadaShipGamePieceAttributes attrs) {
		this.attrs = attrs;
		getHullTableModel().setTrack(attrs.getHullTrack());
		getEngineTableModel().setTrack(attrs.getEngineTrack());
		getShieldTableModel().setTrack(attrs.getShieldTrack());
		getShieldFacetsTableModel().setFacets(attrs.getShieldFacets());
		specialText.setText(attrs.getSpecialTraits());
		BatteryWeaponTracking[] newBatteries = attrs.getWeaponBatteries();
		// Pairs panels and batteries by index: extra panels keep their old arc colours, and extra
		// batteries get no panel.
		int panelCount = batteryPanel.getComponentCount();
		for (int index = 0; index < panelCount; index++) {
			if (index < newBatteries.length) {
				((BatteryPanel) batteryPanel.getComponent(index)).setBattery(newBatteries[index]); 
			}
		}
	}
	
	protected TrackTableModel getHullTableModel() {		
		// The cast holds because init always builds this table with a TrackTableModel.
		return (TrackTableModel) hullTable.getModel();
	}
	protected TrackTableModel getEngineTableModel() {
		return (TrackTableModel) engineTable.getModel();
	}	
	protected TrackTableModel getShieldTableModel() {
		return (TrackTableModel) shieldTable.getModel();
	}
	protected ShieldFacetsTableModel getShieldFacetsTableModel() {
		return (ShieldFacetsTableModel) shieldFacetTable.getModel();
	}
	/**
	 * A new border per call, so no border instance is shared between components.
	 */
	protected final Border createWrappedBorder() {
		return LineBorder.createBlackLineBorder();
	}
	protected final Border createSpacerBorder() {
		return new EmptyBorder(10,10,10,10);
	}

}
