/*
 * Shows the ships at one board location as counters on a grid and lets the user regroup them among
 * fleet pieces before committing. The constructor loads the pieces at the location and drops those
 * in a terrain stack. It then splits the rest into one FleetInfo per fleet piece plus an
 * unallocated group, and builds a square map stacked from each group's block of rows. Drags arrive
 * through componentChangedCells and modifier clicks through handleMouseClick; both change only the
 * in-dialog ship lists. OK writes the resulting stack membership to the game pieces, then sends a
 * loopback plugin event. Create Fleet makes a new fleet piece through the plugin as soon as it is
 * used.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.filter.Filter;
import gub.plugins.game.fne.FNEGameBoardAttributes;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapComponent;
import pd.pfranz.map.square.SquareMap;

/**
 * The frame is its own listener for its buttons and for cell changes reported by the
 * MultiMapPanel. The order of the fleets list is both the top-to-bottom block order on the map and
 * the index that modifier clicks select by.
 */
public class NewManageFleet extends JFrame implements ActionListener, MultiMapPanel.CellChangeListener {
    final GameController gc;
    /**
     * The default is replaced in the constructor by the value stored in the board attributes; it
     * sets the map width in cells for every block.
     */
    int shipsPerRow = 10;
    BoardLocation loc;
    /**
     * Holds FleetInfo objects; the unallocated group is kept separately so that its block is
     * always laid out and drawn after all of these.
     */
    ArrayList fleets;
    FleetInfo unallocatedFleet;

    MultiMapPanel mapPanel;
    JPanel infoPanels;
    SquareMapDrawingFleetOutLine squareMap;
    MapComponent squareMapComponent;

    /**
     * The pixel size of a map cell and of the scaled counter images. It is also the height unit of
     * the info panels, so each panel matches its block of rows.
     */
    static final int COUNTER_SIZE = 45;
    static final int INFOPANEL_WIDTH = 150;
    /**
     * Lower bound on a block's row count, applied in setBestMapSize.
     */
    static final int MINIMUM_ROWS = 3;

    /**
     * Action command strings that actionPerformed compares against to tell the buttons apart.
     */
    static final String OK_BUTTON = "OK_BUTTON";
    static final String CANCEL_BUTTON = "CANCEL_BUTTON";
    static final String CREATE_FLEET_BUTTON = "CREATE_FLEET_BUTTON";

    public NewManageFleet(Frame owner, BoardLocation loc1, GameController gc1) {
        super("Manage Fleets");
        // When no bounds were saved, the later pack() alone sizes the frame. shipsPerRow is read
        // here because getTotalMapSize and every FleetInfo use it while the panel is built.
        Rectangle bounds = ((FNEGameBoardAttributes)gc1.getGameBoard().getBoardAttributeObject()).getNewManageFleetBounds();
        shipsPerRow = ((FNEGameBoardAttributes)gc1.getGameBoard().getBoardAttributeObject()).getNewManageFleetShipsPerRow();
        if (bounds != null) {
            setBounds(bounds);
        }
        // The listener saves the frame bounds and row width back to the board attributes when the
        // window is closed.
        addWindowListener(new CloseListener(this));
        gc = gc1;
        loc = loc1;
        // Order matters: the pieces must be split into fleets before the panel is built, because
        // the map height comes from each fleet's ship count.
        UnitGamePiece[] pieces = loadPieces();
        parsePieces(pieces);
        setContentPane(createTopLevelPanel());
        pack();
    }

    private UnitGamePiece[] loadPieces() {
        // We are going to manage the fleets at this location
        Vector pieces1 = gc.findGamePieceExistsByAttribute("boardLocation", loc, 2);
        // copyInto throws ArrayStoreException if any found piece is not a UnitGamePiece, so every
        // piece at the location must be one.
        UnitGamePiece[] pieces2 = new UnitGamePiece[pieces1.size()];
        pieces1.copyInto(pieces2);

        System.out.println("Number of pieces before filter: " + pieces1.size());

        // Filter out any pieces that are part of the terrain
        // They wont appear in the manage fleet dialog
        Vector v = gc.filterGamePiecesByFilter(pieces2, new Filter(false) {
            @Override
            public boolean isSelected(GamePiece gp) {
                return !gp.getAttributeObject().isInTerrainStack();
            }
        });
        System.out.println("Number of pieces after filter: " + v.size());
        // The filter result comes back as a Vector, so it is copied into a fresh typed array for
        // the callers.
        pieces2 = new UnitGamePiece[v.size()];
        v.copyInto(pieces2);

        return pieces2;
    }

    // This method takes the pieces at a specific location, builds a FleetInfo
    // for every fleet piece with the ships stacked in it, and collects the
    // remaining ships in the unallocated fleet.
    private void parsePieces(UnitGamePiece[] pieces) {
        // Find all pieces whose unit type marks them as fleet pieces
        Filter f = GamePieceAttributes.createAttributeFilter("unit_type", new Integer(UnitGamePieceAttributes.FLEET_PIECE));
        // fl holds the fleet pieces. Their order here becomes the block order and the modifier-key
        // index of each fleet.
        Vector fl = gc.filterGamePiecesByFilter(pieces, f);

        // Pieces that are not stack pieces themselves are the candidate ships.
        Vector pieces3 = gc.filterGamePiecesByFilter(pieces, new Filter(false) {
            @Override
            public boolean isSelected(GamePiece gp) {
                if (gp.isStackPiece()) return false;
                else return true;
            }
        });

        // Create FleetInfos to manage the fleet pieces and the ships
        fleets = new ArrayList();
        for (int i = 0; i < fl.size(); i++) {
            // Takes a snapshot of the pool as it stands now. The pool shrinks after every fleet,
            // so each ship can be claimed by at most one fleet.
            UnitGamePiece[] pieces4 = (UnitGamePiece[]) pieces3.toArray(new UnitGamePiece[0]);
            final UnitGamePiece gp = (UnitGamePiece) fl.get(i);
            FleetInfo fi = new FleetInfo(this, gp);

            Filter f2 = new Filter(false) {
                @Override
                public boolean isSelected(GamePiece gpC) {
                    // A ship belongs to this fleet when its top of stack is the fleet piece's ID.
                    // A ship stacked under anything else stays in the pool.
                    return gpC.getTopOfStack().equals(gp.getID());
                }
            };
            Vector ships = gc.filterGamePiecesByFilter(pieces4, f2);
            System.out.println("Number of ships in fleet " + gp.getLabel() + " is " + ships.size());
            // Ships assigned to this fleet are removed from the remaining pool
            pieces3 = gc.filterGamePiecesByFilter(pieces4, f2.not());

            fi.setShips(new ArrayList(ships));
            fleets.add(fi);
        }
        
        // Whatever is left becomes the unallocated group. For example, fleet A holding s1 and s2
        // plus a loose ship s3 gives fleets = [A:{s1,s2}] and unallocated = {s3}.
        unallocatedFleet = new FleetInfo(this);
        unallocatedFleet.setShips(new ArrayList(pieces3));
        System.out.println("Number of ships not in a fleet is " + pieces3.size());
    }

    private JPanel createTopLevelPanel() {
        JPanel topLevelPanel = new JPanel(new BorderLayout());
        topLevelPanel.add(createFleetsPanel(), BorderLayout.CENTER);
        topLevelPanel.add(createCompletePanel(), BorderLayout.SOUTH);
        return topLevelPanel;
    }

    private JScrollPane createFleetsPanel() {
        // Registering here is what routes dragged counters to componentChangedCells.
        mapPanel = new MultiMapPanel();
        mapPanel.addCellChangeListener(this);

        squareMap = new SquareMapDrawingFleetOutLine(this);
        // Must run before setMapSize and layoutShips: it sets each FleetInfo's numRows, which
        // getMapSize and the row offsets depend on.
        BoardLocation minimumBoardSize = getTotalMapSize();
        squareMap.setCellSize(COUNTER_SIZE);
        squareMap.setMapSize(minimumBoardSize);

        // The component is kept so that addFleet can hand it the resized map later.
        squareMapComponent = mapPanel.addMap(squareMap, new Point(0, 0));

        // Runs after addMap because the layout reads squareMap's size and registers counters with
        // mapPanel.
        layoutShips();

        JPanel fleetPanel = new JPanel();
        fleetPanel.setLayout(new GridBagLayout());

        infoPanels = new JPanel();
        infoPanels.setLayout(new BoxLayout(infoPanels, BoxLayout.Y_AXIS));
        // Panel i gets modifier label i. The unallocated panel gets index fleets.size(); with
        // three fleets it reads Shift + Ctrl, which is exactly the combination handleMouseClick
        // maps to the unallocated group.
        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi = (FleetInfo) fleets.get(i);
            JPanel infoPanel = fi.createInfoPanel(i);
            infoPanels.add(infoPanel);
        }
        JPanel unallocatedFleetInfoPanel = unallocatedFleet.createInfoPanel(fleets.size());
        infoPanels.add(unallocatedFleetInfoPanel);

        JScrollPane fleetScrollPane = new JScrollPane(fleetPanel);

        // Info panels go in column 0 beside the map in column 1. Each panel is COUNTER_SIZE times
        // its row count high, so the panels line up with the map blocks.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        fleetPanel.add(infoPanels, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        fleetPanel.add(mapPanel, gbc);

        return fleetScrollPane;
    }

    /**
     * Width is shipsPerRow; height is the sum of every block's rows. With 10 per row, fleets of 12
     * and 25 ships give 3 and 4 rows, and an empty unallocated group gives (-1)/10+2 = 2, raised
     * to 3, for a total of 10.
     */
    private BoardLocation getTotalMapSize() {
        int sizeX = shipsPerRow;
        int sizeY = 0;

        unallocatedFleet.setBestMapSize(squareMap);
        sizeY += unallocatedFleet.getMapSize().y;

        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi = (FleetInfo) fleets.get(i);
            fi.setBestMapSize(squareMap);
            sizeY += fi.getMapSize().y;
        }

        return new BoardLocation(sizeX, sizeY);
    }

    /**
     * Gives each block a starting row equal to the sum of the rows above it. With blocks of 3 and
     * 4 rows, fleet 0 covers rows 1–3, fleet 1 covers rows 4–7, and the unallocated group starts
     * at row 8.
     */
    private void layoutShips() {
        int minimumRow = 0;

        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi = (FleetInfo) fleets.get(i);
            fi.layoutShips(minimumRow);
            minimumRow += fi.getMapSize().y;
        }

        unallocatedFleet.layoutShips(minimumRow);
    }

    /**
     * Computes the same cumulative offsets as layoutShips but only moves existing counters, which
     * is needed when blocks shift after a fleet is added.
     */
    private void reLayoutShips() {
        int minimumRow = 0;

        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi = (FleetInfo) fleets.get(i);
            fi.reLayoutShips(minimumRow);
            minimumRow += fi.getMapSize().y;
        }

        unallocatedFleet.reLayoutShips(minimumRow);
    }

    private JPanel createCompletePanel() {
        JPanel cp = new JPanel();
        JButton b;

        b = new JButton("OK");
        cp.add(b);
        b.addActionListener(this);
        b.setActionCommand(OK_BUTTON);

        b = new JButton("Cancel");
		cp.add(b);
        b.addActionListener(this);
		b.setActionCommand(CANCEL_BUTTON);

        b = new JButton("Create Fleet");
        cp.add(b);
        b.addActionListener(this);
        b.setActionCommand(CREATE_FLEET_BUTTON);

        return cp;
    }

    private void addFleet() {
        // wasCancelled is read as soon as setVisible returns, so the CreateFleet dialog must block
        // until it is closed.
        CreateFleet fleetDialog = new CreateFleet(Util.getFirstFrame(this), ((FNEGameBoardAttributes)gc.getGameBoard().getBoardAttributeObject()).getFactionList().toArray(new String[0]));
        fleetDialog.setVisible(true);
        if (fleetDialog.wasCancelled()) return;

        // The fleet piece is created in the game at this location right away, not when OK is
        // pressed; its returned ID is then used to look the piece up.
        String fleetPieceID = ((FNEGamePlugin)gc.getGamePlugin()).createFleet(fleetDialog.getRace(), fleetDialog.getFleetName(), loc, false);
        UnitGamePiece fleetPiece = (UnitGamePiece) gc.getGamePiece(fleetPieceID);

        FleetInfo fi = new FleetInfo(this, fleetPiece);
        fi.setShips(new ArrayList());
        // The new fleet is appended after the existing fleets, so it sits just above the
        // unallocated block and takes the next modifier index.
        fleets.add(fi);

        // Recomputes every block's numRows and grows the map by the new fleet's rows before any
        // counters are moved.
        squareMap.setMapSize(getTotalMapSize());
        squareMapComponent.setMap(squareMap);
        mapPanel.validate();

        // Gives the new fleet its row offset and moves the unallocated counters down past the new
        // empty block.
        reLayoutShips();

        // All info panels are rebuilt because the unallocated panel's index, and so its modifier
        // label, has changed.
        infoPanels.removeAll();
        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi2 = (FleetInfo) fleets.get(i);
            JPanel infoPanel2 = fi2.createInfoPanel(i);
            infoPanels.add(infoPanel2);
        }
        JPanel unallocatedFleetInfoPanel2 = unallocatedFleet.createInfoPanel(fleets.size());
        infoPanels.add(unallocatedFleetInfoPanel2);
        infoPanels.revalidate();

        // pack lets the frame grow to fit the taller map and info column.
        pack();
        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // OK commits the in-dialog changes to the pieces before closing. Cancel only closes, so
        // nothing done by drag or click reaches the game, though a fleet made with Create Fleet
        // remains.
        if (ae.getActionCommand().equals(OK_BUTTON)) {
            processFleetChanges();
            dispose();
        } else if (ae.getActionCommand().equals(CANCEL_BUTTON)) {
            dispose();
        } else if (ae.getActionCommand().equals(CREATE_FLEET_BUTTON)) {
            addFleet();
        }
    }

    /**
     * The source and target groups are found from the row of each cell. A drop into another group
     * removes the ship and inserts it at the drop cell; a drop within the same group reorders it.
     */
    public void componentChangedCells(MultiMapPanel.CellChangedEvent e) {
        // Swap ships around within the fleet infos when the counters are moved
        FleetInfo fi1 = getFleetAt(e.getOriginalLocation());
        FleetInfo fi2 = getFleetAt(e.getNewLocation());

        ShipInfo si = fi1.getShipAtLocation(e.getOriginalLocation());
        // Logs the two cells and both groups' ship lists so that the mismatch can be traced from
        // the output.
        if (si == null) {
            System.err.println("NULLERROR:Somehow a componentChangedCells event happened with a null ship.");
            System.err.println("          Check the output file for details.");
            System.out.println("Somehow a componentChangedCells event happened with a null ship.");
            System.out.println("Original Location = " + gc.getGameBoard().formatBoardLocation(e.getOriginalLocation()));
            System.out.println("New Location = " + gc.getGameBoard().formatBoardLocation(e.getNewLocation()));
            fi1.dump(System.out);
            fi2.dump(System.out);
        } else if (fi1 != fi2) {
            fi1.removeShip(si);
            // Given a location, addShip inserts the ship before whichever ship occupies that cell.
            fi2.addShip(si, e.getNewLocation());
        } else {
            fi1.moveShip(si, e.getNewLocation());
        }
    }

    /**
     * Blocks cover disjoint row ranges, so at most one group matches. Returns null for a row
     * outside every block.
     */
    protected FleetInfo getFleetAt(BoardLocation loc) {
        if (unallocatedFleet.contains(loc)) {
            return unallocatedFleet;
        }

        for (int i = 0; i < fleets.size(); i++) {
            FleetInfo fi = (FleetInfo) fleets.get(i);
            if (fi.contains(loc)) {
                return fi;
            }
        }
        return null;
    }

    /**
     * Each ship sits in exactly one list, so it is reconciled exactly once. The MANAGE_FLEET event
     * goes out only after all stacks are updated.
     */
    protected void processFleetChanges() {
        for (int i = 0; i < fleets.size(); i++) {
            ((FleetInfo)fleets.get(i)).processFleetChanges();
        }
        unallocatedFleet.processFleetChanges();

        gc.getGamePlugin().loopbackGamePluginEvent("MANAGE_FLEET", loc, true);
    }

    /**
     * The modifier tests are mutually exclusive, so at most one sets the index. Valid indexes run
     * up to fleets.size(), and that top value selects the unallocated group. With two fleets, Alt
     * (index 2) moves the ship to the unallocated group, while Ctrl+Alt (index 5) is ignored.
     */
    void handleMouseClick(int modifiersEx, ShipInfo si) {
        FleetInfo oldFI = si.getFleet();

        boolean shiftKey = (modifiersEx & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
        boolean controlKey = (modifiersEx & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
        boolean altKey = (modifiersEx & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;

        // Each modifier combination selects a target fleet by index:
        // 'Shift'                    - 0
        // 'Control'                  - 1
        // 'Alt'                      - 2
        // 'Shift' + 'Control'        - 3
        // 'Shift' + 'Alt'            - 4
        // 'Control' + 'Alt'          - 5
        // 'Shift' + 'Control' + 'Alt - 6
        // The index just past the last fleet selects the unallocated fleet.
        int index = -1;
        if (shiftKey == true && controlKey == false && altKey == false) {
            index = 0;
        }
        if (controlKey == true && shiftKey == false && altKey == false) {
            index = 1;
        }
        if (altKey == true && shiftKey == false && controlKey == false) {
            index = 2;
        }
        if (shiftKey == true && controlKey == true && altKey == false) {
            index = 3;
        }
        if (shiftKey == true && altKey == true && controlKey == false) {
            index = 4;
        }
        if (controlKey == true && altKey == true && shiftKey == false) {
            index = 5;
        }
        if (controlKey == true && altKey == true && shiftKey == true) {
            index = 6;
        }
        // A click with no modifier, or with a combination not in the table, does nothing.
        if (index < 0) {
            return;
        }
        // The test is greater-than rather than greater-or-equal because index == fleets.size() is
        // the unallocated group.
        if (index > fleets.size()) {
            return;
        }

        FleetInfo checkFI = unallocatedFleet;
        if (index < fleets.size())
            checkFI = (FleetInfo) fleets.get(index);

        // Don't do anything if dropping into the same fleet
        if (oldFI == checkFI) {
            return;
        }

        // Move the ship to that fleet
        oldFI.removeShip(si);
        checkFI.addShip(si);
        checkFI.reLayoutShips();
        oldFI.reLayoutShips();
    }

    /**
     * Pairs a game piece with the group it is currently listed in, its current cell and its on-map
     * counter.
     */
    class ShipInfo {
        private UnitGamePiece gp;
        private FleetInfo currentFleet;
        FleetInfo oldFleet;
        BoardLocation loc;
        JComponent counter;

        public ShipInfo(UnitGamePiece gp1) {
            gp = gp1;
        }

        public UnitGamePiece getGamePiece() {
            return gp;
        }

        public String getID() {
            return gp.getID();
        }

        public void setFleet(FleetInfo fi) {
            currentFleet = fi;
        }

        public FleetInfo getFleet() {
            return currentFleet;
        }

        public void setBoardLocation(BoardLocation loc1) {
            loc = loc1;
        }

        public BoardLocation getBoardLocation() {
            return loc;
        }

        /**
         * Returns the piece's icon scaled to COUNTER_SIZE. If the icon cannot be fetched the
         * result is null and the counter shows no image; if only scaling fails, the unscaled icon
         * is returned.
         */
        public ImageIcon getImage() {
            ImageIcon img = null;
            try {
                img = gp.getImageIcon();
                img = new ImageIcon(img.getImage().getScaledInstance(COUNTER_SIZE, COUNTER_SIZE, 0));
            } catch (Throwable e) {
                System.err.println("Cannot obtain image for fleet piece: " + getGamePiece().toString());
                e.printStackTrace();
            }
            return img;
        }

        /**
         * Makes a new label on every call, named by the piece ID. All its sizes are fixed to
         * COUNTER_SIZE so that no layout can stretch it.
         */
        public void createCounter() {
            ImageIcon img = getImage();
            counter = new JLabel(img);
            counter.setName(getID());
            Dimension d = new Dimension(COUNTER_SIZE, COUNTER_SIZE);
            counter.setSize(d);
            counter.setPreferredSize(d);
            counter.setMinimumSize(d);
            counter.setMaximumSize(d);
        }

        public JComponent getCounter() {
            return counter;
        }

        public void dump(PrintStream ps) {
            ps.println("Ship Race = " + gp.getRace());
            ps.println("Ship Designator = " + gp.getDesignator());
        }
    }

    /**
     * One block of map rows. The order of the ships list decides each ship's cell, filling rows
     * left to right from minimumRow + 1.
     */
    class FleetInfo {
        // Information about the fleet
        boolean unallocatedFleet = false;
        UnitGamePiece fleetPiece = null;
        /**
         * Zero-based offset of the block: it occupies map rows minimumRow + 1 through minimumRow +
         * numRows. numRows stays 0 until setBestMapSize runs.
         */
        int minimumRow = 0;
        int numRows = 0;
        FixedSizePanel infoPanel;
        JPanel idPanel;
        JPanel summaryPanel;
        NewManageFleet nmDialog = null;

        ArrayList ships;
        /**
         * Running totals shown in the summary panel, kept in step by setShips, addShip and
         * removeShip.
         */
        FNEPiecesSummary summary = new FNEPiecesSummary();
        
        public UnitGamePiece getFleetPiece() {
            return fleetPiece;
        }

        /**
         * This constructor builds the unallocated group; the two-argument constructor chains to it
         * and then clears the flag.
         */
        public FleetInfo(NewManageFleet dialog) {
            unallocatedFleet = true;
            ships = new ArrayList();
            nmDialog = dialog;
        }

        public FleetInfo(NewManageFleet dialog, UnitGamePiece gp1) {
            this(dialog);
            unallocatedFleet = false;
            fleetPiece = gp1;
        }

        /**
         * Replaces both the list and the summary. The new ShipInfo objects have no cell or counter
         * until layoutShips runs.
         */
        public void setShips(ArrayList ships1) {
            ships = new ArrayList();
            summary = new FNEPiecesSummary();
            for (int i = 0; i < ships1.size(); i++) {
                UnitGamePiece gp2 = (UnitGamePiece) ships1.get(i);
                ShipInfo si = new ShipInfo(gp2);
                si.setFleet(this);
                ships.add(si);
                summary.addShip(gp2);
            }
        }

        public void addShip(ShipInfo si) {
            addShip(si, null);
        }

        /**
         * Null ships are ignored. With a location on an occupied cell, the ship is inserted at
         * that ship's index and the block is laid out again; on an empty cell it is simply
         * appended.
         */
        public void addShip(ShipInfo si, BoardLocation loc) {
            if (si == null)
                return;
            if (ships == null)
                ships = new ArrayList();

            // If adding a ship from the board map, try and insert the
            // ship at that location; this means adding it to the array list at
            // the position of the oldShip.
            if (loc != null) {
                ShipInfo oldShip = getShipAtLocation(loc);
                if (oldShip != null) {
                    int index = ships.indexOf(oldShip);
                    ships.add(index, si);
                    // Inserting shifts the following ships, so the whole fleet is laid out again.
                    reLayoutShips();
                } else {
                    ships.add(si);
                }
            } else {
                ships.add(si);
                reLayoutShips();
            }

            // Now that the ships are in place, set some internal data
            si.setBoardLocation(loc);
            si.setFleet(this);
            // The summary panel is rebuilt here, so createInfoPanel must already have run for this
            // group, since it creates summaryPanel.
            summary.addShip(si.getGamePiece());
            layoutSummaryPanel();
        }

        /**
         * Reorders a ship inside its own group. With [a,b,c] in cells 1–3, dropping c on a removes
         * c, inserts it at a's index 0 to give [c,a,b], and the relayout puts them in cells 1, 2
         * and 3.
         */
        public void moveShip(ShipInfo si, BoardLocation loc) {
            // Move the ship to the new board location, taking the place of the
            // ship that was there (if any).
            if (loc != null) {
                ShipInfo oldShip = getShipAtLocation(loc);
                if (oldShip == si) {
                    return;  // Dropped onto its own cell; nothing to do
                }
                System.out.println("STBTMP:Moving ship " + si.getGamePiece().getDesignator() + " to location " + gc.getGameBoard().formatBoardLocation(loc));
                if (oldShip != null) {
                    // Remove the ship and then put it back at the position of oldShip
                    ships.remove(si);
                    int index = ships.indexOf(oldShip);
                    System.out.println("STBTMP:Removing ship at index " + index + ":" + oldShip.getGamePiece().getDesignator());
                    ships.add(index, si);
                    reLayoutShips();
                } else {
                    // On an empty cell the ship moves to the end of the list and keeps the drop
                    // cell; no relayout runs.
                    ships.remove(si);
                    ships.add(si);
                }
                si.setBoardLocation(loc);
                // The ship stays in the same fleet
            }
        }

        /**
         * Updates the list and summary only; callers decide when the block is laid out again.
         */
        public void removeShip(ShipInfo si) {
            if (si == null)
                return;
            if (ships == null)
                return;
            if (ships.contains(si)) {
                ships.remove(si);
                summary.removeShip(si.getGamePiece());
                layoutSummaryPanel();
            }
        }

        /**
         * Width comes from the dialog's shipsPerRow; height is numRows as last set by
         * setBestMapSize.
         */
        public BoardLocation getMapSize() {
            int sizeX = NewManageFleet.this.shipsPerRow;
            if (nmDialog != null)
                sizeX = nmDialog.shipsPerRow;
            int sizeY = numRows;
            return new BoardLocation(sizeX, sizeY);
        }

        /**
         * A linear scan that compares each ship's cell, so every listed ship must hold a non-null
         * location while this runs.
         */
        public ShipInfo getShipAtLocation(BoardLocation loc) {
            if (ships == null)
                return null;
            for (int i = 0; i < ships.size(); i++) {
                ShipInfo si = (ShipInfo) ships.get(i);
                if (si.getBoardLocation().equals(loc)) return si;
            }
            return null;
        }

        /**
         * Cells are 1-based. With minimumRow 3 and 4 rows, rows 4 through 7 match.
         */
        protected boolean contains(BoardLocation loc) {
            return loc.y >= minimumRow + 1 && loc.y < minimumRow + getMapSize().y + 1;
        }

        /**
         * Gives the zero-based row inside the block, for example 1 for row 5 when minimumRow is 3,
         * or -1 outside the block.
         */
        protected int relativeRow(BoardLocation loc) {
            if (contains(loc)) {
                return loc.y - minimumRow - 1;
            } else {
                return -1;
            }
        }

        public FixedSizePanel createInfoPanel(int fleetNumber) {
            // The height matches the block's pixel height, for example 3 rows × 45 = 135, so the
            // panel sits beside its rows.
            infoPanel = new FixedSizePanel(INFOPANEL_WIDTH, COUNTER_SIZE * getMapSize().y);
            infoPanel.setBorder(BorderFactory.createLineBorder(Color.black, 4));
            infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
            infoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

            idPanel = new JPanel();
            layoutIDPanel(fleetNumber);

            summaryPanel = new JPanel();
            layoutSummaryPanel();

            infoPanel.add(idPanel);
            infoPanel.add(summaryPanel);
            // The glue takes up the spare height and keeps the ID and summary at the top.
            infoPanel.add(Box.createVerticalGlue());
            infoPanel.add(new JLabel());
            return infoPanel;
        }

        public void layoutIDPanel(int fleetNumber) {
			// Cleared first so that the panel can be filled again without duplicating labels.
			idPanel.removeAll();

			idPanel.setLayout(new BoxLayout(idPanel, BoxLayout.Y_AXIS));
			idPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

            ImageIcon img = null;
            JLabel icon;
            if (unallocatedFleet != true) {
                // Try and display the icon for the fleet piece
                try {
                    img = getFleetPiece().getImageIcon();
                    img = new ImageIcon(img.getImage().getScaledInstance(COUNTER_SIZE, COUNTER_SIZE, 0));
                } catch (Throwable e) {
                    System.err.println("Cannot obtain image for fleet piece: " + getFleetPiece().toString());
                    e.printStackTrace();
                }
                // img is null if the icon lookup failed, which leaves a blank 45-pixel label.
                icon = new JLabel(img);
                Dimension d = new Dimension(COUNTER_SIZE, COUNTER_SIZE);
                icon.setPreferredSize(d);
                icon.setMinimumSize(d);
                icon.setMaximumSize(d);
            } else {
                icon = new JLabel("Unallocated");
            }

			idPanel.add(icon);

			JLabel modifierKeys = new JLabel(getModifierTextForFleet(fleetNumber));
			idPanel.add(modifierKeys);

            if (unallocatedFleet != true) {
                JLabel empireName = new JLabel(fleetPiece.getRace());
                idPanel.add(empireName);

                JLabel fleetName = new JLabel(fleetPiece.getLabel());
                idPanel.add(fleetName);
            }
		}

        /**
         * Each line is a label, a 5-pixel strut, the total and a horizontal glue cell. The panel
         * is cleared and refilled every time a ship is added or removed.
         */
        public void layoutSummaryPanel() {
            summaryPanel.removeAll();
            summaryPanel.setLayout(new GridBagLayout());
            summaryPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0; gbc.gridy = 0;
            JLabel shipsLabel = new JLabel("Ships");
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            summaryPanel.add(shipsLabel, gbc);
            gbc.gridx = 1;
            summaryPanel.add(Box.createHorizontalStrut(5), gbc);
            gbc.gridx = 2;
            JLabel totalShipsLabel = new JLabel("" + summary.getShipEquivalents());
            summaryPanel.add(totalShipsLabel, gbc);
            gbc.gridx = 3; gbc.fill = GridBagConstraints.HORIZONTAL;
            summaryPanel.add(Box.createHorizontalGlue(), gbc);

            gbc.gridx = 0; gbc.gridy = 1;
            JLabel attackLabel = new JLabel("Attack");
            gbc.fill = GridBagConstraints.NONE;
            summaryPanel.add(attackLabel, gbc);
            gbc.gridx = 1;
            summaryPanel.add(Box.createHorizontalStrut(5), gbc);
            gbc.gridx = 2;
            JLabel totalAttackLabel = new JLabel("" + summary.getAttack());
            summaryPanel.add(totalAttackLabel, gbc);
            gbc.gridx = 3; gbc.fill = GridBagConstraints.HORIZONTAL;
            summaryPanel.add(Box.createHorizontalGlue(), gbc);

            gbc.gridx = 0; gbc.gridy = 2;
            JLabel fightersLabel = new JLabel("Fighters");
            gbc.fill = GridBagConstraints.NONE;
            summaryPanel.add(fightersLabel, gbc);
            gbc.gridx = 1;
            summaryPanel.add(Box.createHorizontalStrut(5), gbc);
            gbc.gridx = 2;
            JLabel totalFightersLabel = new JLabel("" + summary.getFighters());
            summaryPanel.add(totalFightersLabel, gbc);
            gbc.gridx = 3; gbc.fill = GridBagConstraints.HORIZONTAL;
            summaryPanel.add(Box.createHorizontalGlue(), gbc);

            summaryPanel.revalidate();
        }

        /**
         * Returns the empty string for 7 and above, matching handleMouseClick, which can never
         * select those indexes.
         */
        protected String getModifierTextForFleet(int fleetNumber) {
            // See comments in handleMouseClick().
            String keyPressed = "";

            if (fleetNumber == 0)
                keyPressed = "<Shift>";
            if (fleetNumber == 1)
                keyPressed = "<Ctrl>";
            if (fleetNumber == 2)
                keyPressed = "<Alt>";
            if (fleetNumber == 3)
                keyPressed = "<Shift> + <Ctrl>";
            if (fleetNumber == 4)
                keyPressed = "<Shift> + <Alt>";
            if (fleetNumber == 5)
                keyPressed = "<Ctrl> + <Alt>";
            if (fleetNumber == 6)
                keyPressed = "<Shift> + <Ctrl> + <Alt>";
            return keyPressed;
        }

        public void setBestMapSize(Map m) {
            setBestMapSize(m, false);
        }

        /**
         * Only numRows is changed. With finalUpdate set, it throws if the computed size differs
         * from the map's current size.
         */
        public void setBestMapSize(Map m, boolean finalUpdate) {
            BoardLocation mapSize = m.getMapSize();
            int shipsPerRow1 = NewManageFleet.this.shipsPerRow;
            if (nmDialog != null)
                shipsPerRow1 = nmDialog.shipsPerRow;
            // Enough rows for all ships plus one spare row, but at least MINIMUM_ROWS
            numRows = (ships.size() - 1) / shipsPerRow1 + 2;
            if (numRows < MINIMUM_ROWS) numRows = MINIMUM_ROWS;

            BoardLocation newSize = new BoardLocation(shipsPerRow1, numRows);
            if (finalUpdate && !newSize.equals(mapSize)) {
                throw new RuntimeException("Need to recode this.");
            }
        }

        public void layoutShips() {
            layoutShips(minimumRow);
        }

        /**
         * Fills cells row by row until the ships run out. With minimumRow 3 and 10 per row, ship 0
         * goes to (1,4), ship 9 to (10,4) and ship 10 to (1,5). It makes new counters and
         * listeners each time, so later changes go through reLayoutShips.
         */
        public void layoutShips(int minimumRow1) {
            minimumRow = minimumRow1;
            BoardLocation mapSize = nmDialog.squareMap.getMapSize();
            int shipNum = 0;
            for (int rows = 0; rows < mapSize.y; rows++) {
                for (int cols = 0; cols < mapSize.x && shipNum < ships.size(); cols++, shipNum++) {
                    final ShipInfo si = (ShipInfo) ships.get(shipNum);
                    BoardLocation loc = new BoardLocation(cols + 1, minimumRow + rows + 1);
                    si.setBoardLocation(loc);
                    si.createCounter();
                    JComponent counter = si.getCounter();

                    counter.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                // The listener captures this ship, so a click passes both the ship
                                // and the modifier state to the dialog.
                                FleetInfo.this.nmDialog.handleMouseClick(e.getModifiersEx(), si);
                            }
                        });

                    // The counter is positioned at the cell's image position before mapPanel
                    // registers it as draggable at that cell.
                    counter.setLocation(nmDialog.squareMap.getImagePosition(loc));
                    nmDialog.mapPanel.addDraggableComponent(counter, nmDialog.squareMap, loc);
                }
            }
        }

        protected void reLayoutShips() {
            reLayoutShips(minimumRow);
        }

        /**
         * Works out the same cells as layoutShips but reuses the existing counters. It requires
         * every listed ship to already have a counter.
         */
        protected void reLayoutShips(int minimumRow1) {
            minimumRow = minimumRow1;
            BoardLocation mapSize = nmDialog.squareMap.getMapSize();
            int shipNum = 0;
            for (int rows = 0; rows < mapSize.y; rows++) {
                for (int cols = 0; cols < mapSize.x && shipNum < ships.size(); cols++, shipNum++) {
                    ShipInfo si = (ShipInfo) ships.get(shipNum);
                    BoardLocation loc = new BoardLocation(cols + 1, minimumRow + rows + 1);

                    // Only move the counters whose cell has changed
                    if (si.getBoardLocation() == null || !si.getBoardLocation().equals(loc)) {
                        si.setBoardLocation(loc);
                        nmDialog.mapPanel.moveDraggableComponent(si.getCounter(), nmDialog.squareMap, loc);
                    }
                }
            }
        }

        /**
         * Brings each ship's stacking into line with the list it ended up in. An unallocated ship
         * is taken out of its current stack. A fleet ship stacked anywhere else is removed from
         * that stack and added to this fleet's piece. A ship already in the right place is left
         * alone.
         */
        public void processFleetChanges() {
            FNEGamePlugin gamePlugin = (FNEGamePlugin)gc.getGamePlugin();

            for (int i = 0; i < ships.size(); i++) {
                ShipInfo si = (ShipInfo) ships.get(i);
                UnitGamePiece shipPiece = si.getGamePiece();
                String curPieceGuid = shipPiece.getStackPiece();
                // oldPiece is the piece the ship is currently stacked in
                UnitGamePiece oldPiece = (UnitGamePiece) gc.getGamePiece(curPieceGuid);

                if (unallocatedFleet == true) {
                    // A stack piece ID equal to the empty string skips the removal; oldPiece is
                    // only used when the ID is non-empty.
                    if (!curPieceGuid.equals("")) {
                        oldPiece.removeFromStack(shipPiece.getID());
                        shipPiece.setStackPiece("");
                    }
                } else {
                    if (shipPiece.getStackPiece().equals(fleetPiece.getID()) == false) {
                        if (!curPieceGuid.equals("")) {
                            oldPiece.removeFromStack(shipPiece.getID());
                        }
                        shipPiece.setStackPiece(fleetPiece.getID());
                        fleetPiece.addPieceToStack(shipPiece.getID());
                    }
                }
            }
        }

        protected void handleMouseClick(Component source, int modifiersEx) {
            
        }

        public void dump(PrintStream out) {
            if (this.fleetPiece == null) {
                out.println("Unallocated Fleet");
            } else {
                out.println("Fleet Empire = " + fleetPiece.getLabel());
                out.println("Fleet Name = " + fleetPiece.getName());
            }
            ShipInfo si;
            for (int i = 0; i < ships.size(); i++) {
                si = (ShipInfo) ships.get(i);
                if (si != null)
                    si.dump(out);
            }
        }
    }

    /**
     * Reports a fixed width for every size query while taking the height from the normal JPanel
     * calculation.
     */
    class FixedWidthPanel extends JPanel {
        private int width;

        public FixedWidthPanel(int wid) {
            width = wid;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(width, super.getPreferredSize().height);
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(width, super.getMinimumSize().height);
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(width, super.getMaximumSize().height);
        }

        @Override
        public Dimension getSize() {
            return new Dimension(width, super.getSize().height);
        }
    }

    /**
     * Reports the same fixed width and height for preferred, minimum, maximum and current size,
     * and for getWidth and getHeight. As a result, BoxLayout cannot stretch or shrink the panel.
     */
    class FixedSizePanel extends JPanel {
        protected int width;
        protected int height;

        @Override
        public int getWidth() { return width; }
        public void setWidth(int w1) { width = w1; }
        @Override
        public int getHeight() { return height; }
        public void setHeight(int h1) { height = h1; }

        public FixedSizePanel(int w1, int h1) {
            width = w1;
            height = h1;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(width, height);
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(width, height);
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(width, height);
        }

        @Override
        public Dimension getSize() {
            return new Dimension(width, height);
        }
    }

    /**
     * Draws the normal grid, then 6-pixel lines at the top and below each block, walking the
     * blocks in layout order. With 45-pixel cells and blocks of 3, 4 and 3 rows, the lines fall at
     * y = 0, 135, 315 and 450.
     */
    class SquareMapDrawingFleetOutLine extends SquareMap {
        NewManageFleet dlg;

        public SquareMapDrawingFleetOutLine(NewManageFleet dialog) {
            super();
            dlg = dialog;
        }

        @Override
        public void draw(Graphics g, Rectangle bounds, ImageObserver observer) {
            super.draw(g, bounds, observer);

            int y = 0;
            Graphics2D g2 = (Graphics2D) g;
            g2.setStroke(new BasicStroke(6));

            g2.drawLine(bounds.x, y, bounds.x + bounds.width, y);

            // Draw a separator line below each fleet's block of rows
            for (int i = 0; i < dlg.fleets.size(); i++) {
                y += ((FleetInfo) dlg.fleets.get(i)).getMapSize().y * this.getCellSize();
                g2.drawLine(bounds.x, y, bounds.x + bounds.width, y);
            }
            y += dlg.unallocatedFleet.getMapSize().y * this.getCellSize();
            g2.drawLine(bounds.x, y, bounds.x + bounds.width, y);
        }
    }

    /**
     * windowClosed fires after dispose, so OK and Cancel both save the frame bounds and row width
     * for the next time the dialog opens.
     */
    class CloseListener extends WindowAdapter {
        NewManageFleet nmDialog;

        public CloseListener(NewManageFleet nmDialog_) {
            nmDialog = nmDialog_;
        }

        @Override
        public void windowClosed(WindowEvent we) {
            ((FNEGameBoardAttributes)nmDialog.gc.getGameBoard().getBoardAttributeObject()).setNewManageFleetBounds(nmDialog.getBounds());
            ((FNEGameBoardAttributes)nmDialog.gc.getGameBoard().getBoardAttributeObject()).setNewManageFleetShipsPerRow(shipsPerRow);
        }
    }
}
