/*
 * Shows several maps with draggable components stacked above them, and snaps a dropped component
 * onto a map cell. Maps go into mapPanel through addMap and components into basePanel through
 * addDraggableComponent. The code treats a point in mapPanel coordinates as the same point in
 * basePanel. mousePressed picks the drag record, the drag and move handlers move the component,
 * and mouseReleased picks the target cell and reports a change through ChangeCell to the
 * registered listeners. A map must be added before components are placed on it, since placement
 * looks up its MapComponent.
 */
package gub.plugins.game.fne.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapComponent;
import pd.pfranz.map.square.SquareMap;

/**
 * Registers itself only on draggable components, so every mouse event it receives has one of them
 * as its source.
 */
public class MultiMapPanel extends JPanel implements MouseListener, MouseMotionListener {
	private JPanel basePanel; // for adding draggable components
	private JPanel mapPanel; // for adding maps

	private ArrayList mapComponents = new ArrayList();

	private ArrayList draggableComponents = new ArrayList();
	private ArrayList cellChangeListeners = new ArrayList();

	/**
	 * basePanel is added first, and in Swing the first child is painted on top, so the see-through
	 * basePanel draws its components over the opaque mapPanel.
	 */
	public MultiMapPanel() {
		// set up the layout so that we can overlay images
		setLayout(new OverlayLayout(this));

		basePanel = new JPanel();
		basePanel.setLayout(null);
		basePanel.setOpaque(false);
		basePanel.setBackground(new Color(3));
		basePanel.setVisible(true);
		add(basePanel);

		mapPanel = new JPanel();
		mapPanel.setLayout(null);
		mapPanel.setOpaque(true);
		mapPanel.setVisible(true);
		add(mapPanel);
	}

	/**
	 * Places the map's component at position with its preferred size and grows both panels so
	 * neither clips it. The test is against the panels' current size: before the first layout
	 * (0x0), a 500x500 map at (30,30) sets both preferred sizes to 530x530. The returned component
	 * is what removeMap takes.
	 */
	public MapComponent addMap(Map map, Point position) {
		MapComponent rc = new MapComponent(map);
		mapPanel.add(rc);
		Dimension size = rc.getPreferredSize();
		rc.setBounds(position.x, position.y, size.width, size.height);
		mapComponents.add(rc);
		// resize panels

		if ((position.x + size.width > mapPanel.getWidth() || position.y + size.height > mapPanel.getHeight())) {
			Dimension newSize = new Dimension(Math.max(mapPanel.getWidth(), mapPanel.getPreferredSize().width),
				Math.max(mapPanel.getHeight(), mapPanel.getPreferredSize().height));
			if (position.x + size.width > newSize.width) {
				newSize.width = position.x + size.width;
			}
			if (position.y + size.height > newSize.height) {
				newSize.height = position.y + size.height;
			}
			// Both layers get the same size so the overlay keeps them the same extent.
			mapPanel.setMinimumSize(newSize);
			mapPanel.setPreferredSize(newSize);
			basePanel.setMinimumSize(newSize);
			basePanel.setPreferredSize(newSize);
		}
		System.out.println("Minimum size (mapPanel) is " + mapPanel.getMinimumSize());
		System.out.println("size (mapPanel) is " + mapPanel.getSize());
		// Invalidate and repack so the enclosing frame grows to the new preferred size; nothing is
		// packed while the panel has no top-level ancestor.
		mapPanel.invalidate();
		if (getTopLevelAncestor() != null) {
			((JFrame) getTopLevelAncestor()).pack();
		}

		return rc;
	}

	/**
	 * Drops the map from the lookup list and the panel; panel sizes and any draggable components
	 * placed on that map are left as they are.
	 */
	public void removeMap(MapComponent mapComponent) {
		mapComponents.remove(mapComponent);
		mapPanel.remove(mapComponent);
	}

	/**
	 * Records the component with its map and cell, then places it at the cell's image position.
	 * That position is converted from the MapComponent's coordinates into mapPanel's and used
	 * as-is in basePanel. The size is pinned to the preferred size because basePanel has no layout
	 * manager.
	 */
	public void addDraggableComponent(JComponent component, Map map, BoardLocation loc) {
		DraggableComponent dc = new DraggableComponent();
		dc.c = component;
		dc.map = map;
		dc.loc = loc;
		draggableComponents.add(dc);

		Point position = SwingUtilities.convertPoint(getMapComponent(map), map.getImagePosition(loc), mapPanel);

		Dimension size = component.getPreferredSize();
		component.setSize(size);
		component.setMinimumSize(size);
		component.setMaximumSize(size);

		component.setBounds(position.x, position.y, size.width, size.height);
		basePanel.add(component);
		basePanel.repaint();

		// Listening on the component itself means event coordinates are relative to it and
		// e.getComponent() is the component.
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	public void moveDraggableComponent(JComponent component, Map map, BoardLocation loc) {
		DraggableComponent dc = getDraggableComponent(component);
		if (dc == null) {
			addDraggableComponent(component, map, loc);
			return;
		}
		dc.map = map;
		dc.loc = loc;
		component.setLocation(SwingUtilities.convertPoint(getMapComponent(map), map.getImagePosition(loc), mapPanel));
		basePanel.repaint();
	}

	public void addCellChangeListener(CellChangeListener l) {
		this.cellChangeListeners.add(l);
	}

	public void removeCellChangeListener(CellChangeListener l) {
		this.cellChangeListeners.remove(l);
	}

	/**
	 * Returns a new array, so changing it does not change the registered list.
	 */
	public CellChangeListener[] getCellChangeListeners() {
		return (CellChangeListener[]) cellChangeListeners.toArray(new CellChangeListener[]{});
	}

	/**
	 * Drag record under the mouse: set by a plain left press on a registered component and cleared
	 * on left release, so it is null whenever no drag is in progress.
	 */
	DraggableComponent draggingComponent = null;

	/**
	 * Keeps the grab point under the cursor by adding the stored offset to the mouse position in
	 * basePanel coordinates. With offset (-12,-5) and the mouse at (150,260), the component moves
	 * to (138,255).
	 */
	public void dragComponent(MouseEvent e) {
		if (draggingComponent == null) {
			return;
		}

		Point pt = SwingUtilities.convertPoint(draggingComponent.c, e.getX(), e.getY(), basePanel);
		draggingComponent.c.setLocation(pt.x + draggingComponent.offset.x, pt.y + draggingComponent.offset.y);

	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

		// Only a left press with no Alt, AltGr, Meta or Ctrl held starts a drag; Shift is allowed.
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if ((e.getModifiersEx() & (MouseEvent.ALT_GRAPH_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) > 0) {
			return;
		}

		JComponent c = (JComponent) e.getComponent();
		draggingComponent = getDraggableComponent(c);

		if (draggingComponent == null) {
			return;
		}

		// offset is the component's origin minus the press point, both in basePanel coordinates: a
		// press at (12,5) inside a component whose origin is (100,200) gives (-12,-5).
		Point zp = SwingUtilities.convertPoint(c, 0, 0, basePanel);
		Point zero = SwingUtilities.convertPoint(c, e.getX(), e.getY(), basePanel);
		draggingComponent.offset = new Point(zp.x - zero.x, zp.y - zero.y);
		c.setLocation(zp);

		c.setVisible(true);
		basePanel.repaint();

	}

	/**
	 * Finishes a drag by snapping the component onto a cell and, when the map or cell differs,
	 * telling the listeners. The release point is taken in basePanel coordinates and then read as
	 * a mapPanel point against each map.
	 */
	public void mouseReleased(MouseEvent e) {
		if (draggingComponent == null) {
			return;
		}
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		Point position = SwingUtilities.convertPoint(draggingComponent.c, e.getX(), e.getY(), basePanel);

		MapComponent target = getMapComponent(draggingComponent.map);
		BoardLocation targetLocation = draggingComponent.loc;
		// Maps are tried in the order they were added, and the first whose bounds contain the
		// point wins; points on an edge count as inside. If none contains it, target and
		// targetLocation end as the original map and cell, so the component snaps back.
		for (int i = 0; i < mapComponents.size(); i++) {
			target = (MapComponent) mapComponents.get(i);
			Point componentPoint = SwingUtilities.convertPoint(mapPanel, position.x, position.y, target);
			if (componentPoint.x < 0 || componentPoint.y < 0 || componentPoint.x > target.getWidth()
				|| componentPoint.y > target.getHeight()) {
				target = getMapComponent(draggingComponent.map);
				targetLocation = draggingComponent.loc;
				continue;
			}
			targetLocation = target.getMap().getLocation(componentPoint);
			if (targetLocation == null) { // no cell at this point: fall back to the original cell
				target = getMapComponent(draggingComponent.map);
				targetLocation = draggingComponent.loc;
			}
			break;
		}

		// The original map was removed and no remaining map takes the drop: leave the component where it is.
		if (target == null) {
			draggingComponent = null;
			return;
		}

		// The component is always snapped to the chosen cell's image position, even when that is
		// its original cell.
		Point componentPosition = SwingUtilities.convertPoint(target, target.getMap().getImagePosition(targetLocation), mapPanel);

		draggingComponent.c.setLocation(componentPosition);
		draggingComponent.c.repaint();
		repaint();

		// Cells are compared by value, and maps by their MapComponent.
		if (!targetLocation.equals(draggingComponent.loc) || target != getMapComponent(draggingComponent.map)) {
			// Target location or map has changed
			ChangeCell(draggingComponent, target, targetLocation);
		}
		draggingComponent = null;

	}

	/**
	 * Linear search by identity; returns null for a component not added through
	 * addDraggableComponent, which makes mousePressed ignore it.
	 */
	protected DraggableComponent getDraggableComponent(JComponent c) {
		for (int i = 0; i < draggableComponents.size(); i++) {
			if (((DraggableComponent) draggableComponents.get(i)).c == c) {
				return (DraggableComponent) draggableComponents.get(i);
			}
		}

		return null;
	}

	/**
	 * Drag record of one component: its current map and cell, plus the grab offset set in
	 * mousePressed and used while dragging.
	 */
	class DraggableComponent {
		JComponent c;
		Map map;
		BoardLocation loc;
		Point offset = new Point(0, 0);
	}

	/**
	 * The event is built before the record changes, so it carries the old map and cell. Listeners
	 * run in registration order, and only then does the record take the new map and cell, which
	 * the next drop compares against.
	 */
	protected void ChangeCell(DraggableComponent draggedComponent, MapComponent targetComponent, BoardLocation newCell) {
		CellChangedEvent event = new CellChangedEvent(this, draggedComponent.c, draggedComponent.map, draggedComponent.loc,
			targetComponent.getMap(), newCell);

		for (int j = 0; j < cellChangeListeners.size(); j++) {
			((CellChangeListener) cellChangeListeners.get(j)).componentChangedCells(event);
		}

		draggedComponent.map = targetComponent.getMap();
		draggedComponent.loc = newCell;
	}

	/**
	 * Describes one move: the dragged component with its old and new map and cell.
	 */
	public static class CellChangedEvent {
		private Object sender;
		private JComponent draggedComponent;
		private Map originalMap;
		private BoardLocation originalLocation;
		private Map newMap;
		private BoardLocation newLocation;

		public CellChangedEvent(Object sender, JComponent draggedComponent, Map originalMap,
			BoardLocation originalLocation, Map newMap, BoardLocation newLocation) {
			this.sender = sender;
			this.draggedComponent = draggedComponent;
			this.originalMap = originalMap;
			this.originalLocation = originalLocation;
			this.newMap = newMap;
			this.newLocation = newLocation;
		}

		public Object getSender() {
			return sender;
		}

		public JComponent getDraggedComponent() {
			return draggedComponent;
		}

		public Map getOriginalMap() {
			return originalMap;
		}

		public BoardLocation getOriginalLocation() {
			return originalLocation;
		}

		public Map getNewMap() {
			return newMap;
		}

		public BoardLocation getNewLocation() {
			return newLocation;
		}
	}

	public interface CellChangeListener {
		public void componentChangedCells(MultiMapPanel.CellChangedEvent e);
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseDragged(MouseEvent e) {
		dragComponent(e);
	}

	public void mouseMoved(MouseEvent e) {
		dragComponent(e);
	}

	/**
	 * Returns the first MapComponent showing this exact Map object, or null if the map was never
	 * added or was removed.
	 */
	protected MapComponent getMapComponent(Map map) {
		for (int i = 0; i < mapComponents.size(); i++) {
			MapComponent mapComponent = (MapComponent) mapComponents.get(i);
			if (mapComponent.getMap() == map) {
				return mapComponent;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MultiMapPanel.Test.createAndShowGUI();
			}
		});
	}

	/**
	 * Demo frame with two square maps, the second below the first, random labels on each, and a
	 * listener that shows a message for each move.
	 */
	public static class Test {

		public static void createAndShowGUI() {
			JFrame f = new JFrame("Test");
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			MultiMapPanel mmp = new MultiMapPanel();
			JScrollPane scrollPane = new JScrollPane(mmp);
			f.getContentPane().add(scrollPane, BorderLayout.CENTER);
			f.pack();
			f.setVisible(true);

			SquareMap map = new SquareMap();
			map.setMapSize(new BoardLocation(10, 10));
			map.setCellSize(50);
			map.setDrawLines(true);
			mmp.addMap(map, new Point(30, 30));

			SquareMap map2 = new SquareMap();
			map2.setMapSize(new BoardLocation(5, 5));
			map2.setCellSize(50);
			map2.setDrawLines(true);
			mmp.addMap(map2, new Point(10, 525));

			createRandomShowableComponents(mmp, map, 10);
			createRandomShowableComponents(mmp, map2, 5);

			mmp.addCellChangeListener(new CellChangeListener() {

				public void componentChangedCells(CellChangedEvent e) {
					String msg = "Icon " + e.getDraggedComponent().getName() + " moved to " + e.getNewLocation().toString()
						+ "on map " + e.getNewMap().toString();
					JOptionPane.showMessageDialog(null, msg);
				}

			});

			mmp.invalidate();
			f.pack();
		}

		/**
		 * Places labels on 40% of a dimension x dimension map at distinct random cells: 40 labels
		 * for dimension 10, 10 for dimension 5. Each round picks free among the count-i unused
		 * slots and walks to the (free+1)-th unused one. With slots 0 and 2 taken and free 1, the
		 * walk ends at slot 3.
		 */
		public static void createRandomShowableComponents(MultiMapPanel multiMapPanel, Map map, int dimension) {
			int count = dimension * dimension;
			JComponent[] occupied = new JComponent[count];
			for (int i = 0; i < 0.4 * count; i++) {
				int free = (int) Math.floor(Math.random() * (count - i));
				JLabel label = new JLabel();
				int pos = -1;
				for (int j = 0; j < free + 1; j++) {
					pos++;
					while (occupied[pos] != null)
						pos++;
				}
				occupied[pos] = label;
				// Slot numbers become 1-based cell coordinates: slot 37 with dimension 10 becomes
				// (4, 8).
				int x = pos / dimension + 1;
				int y = pos % dimension + 1;
				label.setBackground(Color.BLACK);
				label.setForeground(Color.BLUE);
				label.setName("Label " + i);
				label.setText("Label " + i);
				multiMapPanel.addDraggableComponent(label, map, new BoardLocation(x, y));
			}
		}
	}

}
