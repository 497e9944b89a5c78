/*
 * Lets the user load a counter-sheet image, mark rectangular regions on it, split each region into
 * a grid of rows and columns, and save every grid cell as a separate JPEG. Menu commands all go
 * through actionPerformed. MouseClicked turns presses, drags and releases on the CounterSheet into
 * new regions, region moves or selections. Regions are stored in unscaled image coordinates and
 * are multiplied by the shared sizeMultiplier only when drawn or hit-tested, so changing the zoom
 * never alters stored data. Pixelator keeps a grabbed pixel copy of the loaded image to report the
 * color under the mouse.
 */
package gub.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.tools.countercutter.DlgCounterNaming;
import gub.tools.countercutter.RowsColumnsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pd.pfranz.util.ExtensionFilter;

/**
 * Frame that owns all the tool's state. Its inner classes read the enclosing fields
 * sizeMultiplier, sheet and lookup directly, so they only work as members of one live instance.
 */
public class CounterCutterTool extends JFrame implements  ActionListener {
    /**
     * Action command strings routed by actionPerformed. Scale commands are ACTION_SCALE followed
     * by a signed ratio number, so they are matched with startsWith rather than equals.
     */
    final static public String ACTION_LOAD_IMAGE = "LI";
    final static public String ACTION_EXTRACT_IMAGES = "EXTRACT";
    final static public String ACTION_SCALE = "ACTION_SCALE";
    final static public String ACTION_EXIT = "EXIT";
    final static public String ACTION_NORMAL_MODE = "ACTION_NORMAL_MODE";
    final static public String ACTION_SELECTION_MODE = "ACTION_SELECTION_MODE";

    /**
     * When true, the menu bar is attached to this frame and closing exits the JVM. Otherwise the
     * host UI's global menu bar may be swapped out while the tool is open.
     */
    static boolean startedFromMain = false;

    /**
     * Checkbox menu items that act as radio groups: setCheckBoxMenuGroup leaves only the clicked
     * item of each list checked.
     */
    ArrayList scales = new ArrayList();
    ArrayList modes = new ArrayList();
    /**
     * Host menu bar replaced in initMenu and put back when the tool closes. It stays null when the
     * tool's own bar is attached to this frame.
     */
    JMenuBar savedMenuBar;
    CounterCutterToolFrameMonitor monitorFrame;
    
    /**
     * Screen pixels per image pixel, for example 2.0 at 2:1 and 0.25 at 1:4. Every conversion
     * between mouse coordinates and stored image coordinates divides or multiplies by it.
     */
    double sizeMultiplier = 1.0;
    CounterSheet sheet;
    /**
     * Pixel copy of the loaded image, filled by pg and shared with lookup for the color readout.
     * It is replaced each time an image is opened.
     */
    int[] pixels;
    PixelGrabber pg;
    Pixelator lookup;
    
    /**
     * In selection mode a release picks an existing region under the dragged box instead of
     * creating a new region.
     */
    private boolean selectionMode;
    
    JPanel panel;
    JLabel mouseLocation;
    
    public CounterCutterTool() {
        initWindow();
        initMenu();
    }
    
    protected void initWindow() {
        panel = new JPanel();
        // Closing is routed through CounterCutterToolFrameMonitor, which asks for confirmation
        // before disposing or exiting.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Counter Cutter Tool");
        // The sheet starts without an image; setImage sizes it once a file is opened.
        sheet = new CounterSheet(null);
        JScrollPane scrollPane = new JScrollPane(sheet);
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        mouseLocation = new JLabel("Mouse : (-1,-1) Color: ");
        panel.add(mouseLocation, BorderLayout.SOUTH);

        // One listener handles both clicks and motion because drags depend on the anchor saved at
        // press time.
        MouseClicked mc = new MouseClicked();
        sheet.addMouseListener(mc);
        sheet.addMouseMotionListener(mc);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);

        monitorFrame = new CounterCutterToolFrameMonitor();
        addWindowListener(monitorFrame);
        // A missing or unreadable icon is ignored and the frame keeps the default icon.
        try {
            ImageIcon tempIcon = Util.loadImage("data/countericon.gif", true);
            setIconImage(tempIcon.getImage());
        } catch (Throwable th) {
            	// no icon 
        }
    }
    
    protected void initMenu() {
        JMenuBar menuBar = new JMenuBar();
        // Platform shortcut modifier, Ctrl on most systems and Cmd on macOS, used for every
        // accelerator below.
        int accMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // File
        JMenu menuFile = new JMenu("File");
        menuFile.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menuFile);

        JMenuItem item = new JMenuItem("Open");
        item.setMnemonic(KeyEvent.VK_O);
        item.setActionCommand(ACTION_LOAD_IMAGE);
        item.addActionListener(this);
        // The true argument makes the shortcut fire on key release.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, accMask, true));
        menuFile.add(item);

        item = new JMenuItem("Extract Counter Images");
        item.setMnemonic(KeyEvent.VK_E);
        item.setActionCommand(ACTION_EXTRACT_IMAGES);
        item.addActionListener(this);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, accMask, true));
        menuFile.add(item);

        item = new JMenuItem("Close");
        item.setMnemonic(KeyEvent.VK_X);
        item.setActionCommand(ACTION_EXIT);
        item.addActionListener(this);
        // On macOS, Close uses the conventional Cmd-W instead of the X shortcut.
        if(Util.isRunningOnMac())
        	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, accMask, true));
        else
        	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, accMask, true));
        menuFile.add(item);
        
        JMenu menuTool = new JMenu("Tool");
        menuTool.setMnemonic(KeyEvent.VK_T);
        menuBar.add(menuTool);
        
        JMenu menu = new JMenu("Scale");
        menu.setMnemonic('S');
        menuTool.add(menu);
        
        // Each scale item's command carries its ratio after ACTION_SCALE. Negative numbers are
        // reductions, which actionPerformed turns into fractional multipliers.
        JMenuItem zoomOut = new JCheckBoxMenuItem("1:4");
        zoomOut.setActionCommand(ACTION_SCALE + "-4");
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        zoomOut = new JCheckBoxMenuItem("1:3");
        zoomOut.setActionCommand(ACTION_SCALE + "-3");
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        zoomOut = new JCheckBoxMenuItem("1:2");
        zoomOut.setActionCommand(ACTION_SCALE + "-2");
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        // 1:1 starts checked to match the initial sizeMultiplier of 1.0.
        zoomOut = new JCheckBoxMenuItem("1:1");
        zoomOut.setMnemonic('1');
        zoomOut.setActionCommand(ACTION_SCALE + "1");
     	((JCheckBoxMenuItem)zoomOut).setState(true);
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        zoomOut = new JCheckBoxMenuItem("2:1");
        zoomOut.setMnemonic('2');
        zoomOut.setActionCommand(ACTION_SCALE + "2");
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        zoomOut = new JCheckBoxMenuItem("4:1");
        zoomOut.setMnemonic('4');
        zoomOut.setActionCommand(ACTION_SCALE + "4");
        zoomOut.addActionListener(this);
        menu.add(zoomOut);
        scales.add(zoomOut);
        
        // Normal Mode starts checked because selectionMode starts false.
        zoomOut = new JCheckBoxMenuItem("Normal Mode");
        zoomOut.setMnemonic('M');
        zoomOut.setActionCommand(ACTION_NORMAL_MODE);
     	((JCheckBoxMenuItem)zoomOut).setState(true);
     	zoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, accMask));
        zoomOut.addActionListener(this);
        menuTool.add(zoomOut);
        modes.add(zoomOut);
        
        zoomOut = new JCheckBoxMenuItem("Selection Mode");
        zoomOut.setMnemonic('M');
        zoomOut.setActionCommand(ACTION_SELECTION_MODE);
     	zoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, accMask));
        zoomOut.addActionListener(this);
        menuTool.add(zoomOut);
        modes.add(zoomOut);
        
        // Standalone runs, and hosts without a global menu, get the bar on this frame. Otherwise
        // the host's bar is saved and temporarily replaced, to be restored on close.
        if (startedFromMain || !GUBUI.globalMenu()) {
            setJMenuBar(menuBar);
        } else {
            savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
            GUB.getGUB().getUI().setJMenuBar(menuBar);
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selMode) {
        this.selectionMode = selMode;
    }

    /**
     * Mouse handler shared by press, release, move and drag. anchor holds the last screen point of
     * a press or move. It is non-null while a rubber-band box or a region move is in progress, and
     * whether it is set decides what motion events do.
     */
    class MouseClicked extends MouseAdapter implements MouseMotionListener {
        protected boolean processing;
        Point anchor;
        
    	public void mouseClicked(MouseEvent event) {
    	}
    	
    	/**
    	 * A press inside an existing region selects it. A double click then schedules the
    	 * rows/columns editor and drops the selection, while a single click records the anchor so
    	 * a drag moves the region. A press elsewhere starts a 1 by 1 rubber-band box at the press
    	 * point.
    	 */
    	public void mousePressed(MouseEvent event) {
            if (sheet.selectSelection(event.getX(), event.getY())) {
               if (event.getClickCount() > 1) {
            	    // The editor opens later on the event thread, after this press has finished
            	    // processing.
            	    SwingUtilities.invokeLater(new EditRowsColumns(sheet.getSelection()));
            	    sheet.clearSelection();       
               }
               else {
            	   anchor = new Point(event.getX(), event.getY());
               }
            	return;
            }
    	    anchor = new Point(event.getX(), event.getY());
    	    
    	    sheet.setSelectionRect(new Rectangle(event.getX(),event.getY(),1,1));
    	}
    	
    	/**
    	 * What a release does depends on the mode and on whether a region is selected: it picks a
    	 * region, ends a move, or turns the rubber-band box into a new region.
    	 */
    	public void mouseReleased(MouseEvent event) {
            if (isSelectionMode()) {
            	// The picking box spans the release point and the anchor, using the absolute
            	// distances between them as its width and height. The first region it intersects
            	// becomes selected, and no new region is created.
            	if (anchor != null)
            		sheet.selectSelection(Math.min(event.getX(), anchor.x), Math.min(event.getY(), anchor.y), (int)Math.abs(anchor.getX() - event.getX()), (int)Math.abs(anchor.getY() - event.getY()));
            	sheet.setSelectionRect(null);
            	anchor = null;
        		return;
            }

        	
            // A region selected at press time means the gesture was a move. Releasing ends the
            // move and removes the highlight.
            if (sheet.getSelection() != null) {
            	sheet.clearSelection();
        		return;
            }
            
        	if (sheet.selectSelection(event.getX(), event.getY())) {
        		sheet.setSelectionRect(null);
        		anchor = null;
        		return;
        	}
        	
    	    // store the new selection in unscaled image coordinates
    	    Rectangle selectRect = sheet.getSelectionRect();
    	    Rectangle newRect = new Rectangle();
    	    newRect.x = (int)Math.round(selectRect.x / sizeMultiplier);
    	    newRect.y = (int)Math.round(selectRect.y / sizeMultiplier);
    	    newRect.width = (int)Math.round(selectRect.width / sizeMultiplier);
    	    newRect.height = (int)Math.round(selectRect.height / sizeMultiplier);
    		sheet.addCounterSelection(new CounterSelection(newRect));
    		// Clearing the rubber band after storing the region stops it being drawn over the new
    		// outline.
    		sheet.setSelectionRect(null);
    		anchor = null;
    	}

    	public void mouseEntered(MouseEvent event) {
    	}
    	
    	public void mouseExited(MouseEvent event) {
    	}

    	/**
    	 * Normalises the box so dragging up or left still gives a positive width and height. For
    	 * example, anchor (50,50) and mouse (20,80) give x 20, y 50, width 30, height 30.
    	 */
    	protected void updateSelect(MouseEvent event) {
    		if (anchor != null) {
    			int end_x = Math.max(event.getX(), anchor.x);
    			int end_y = Math.max(event.getY(), anchor.y);
    			int start_x = Math.min(event.getX(), anchor.x);
    			int start_y = Math.min(event.getY(), anchor.y);
    			sheet.updateSelectionRect(start_x, start_y, end_x - start_x, end_y - start_y);
    		}
    	}
    	
    	public void mouseMoved(MouseEvent e) {
            // While a region is being moved, the screen distance since the last event is converted
            // to image pixels and applied. The anchor then moves to the current point, so each
            // event adds only its own step. At 2:1 a 10-pixel move shifts the region by 5 image
            // pixels.
            if (anchor != null && sheet.getSelection() != null) {
            	double x = (int)Math.round((e.getX() - anchor.getX()) / sizeMultiplier);
            	double y = (int)Math.round((e.getY() - anchor.getY()) / sizeMultiplier);
            	CounterSelection selection = sheet.getSelection();
            	selection.shift((int)x, (int)y);
            	anchor = new Point(e.getX(), e.getY());
            	CounterCutterTool.this.repaint();
            	return;
            }
    	    updateLocationInfo(e);
    	    updateSelect(e);
    	}
    	
    	/**
    	 * Dragging follows the same rules as plain movement: a selected region with an anchor is
    	 * moved, otherwise the readout and rubber band are updated.
    	 */
    	public void mouseDragged(MouseEvent e) {
    	    if (anchor != null && sheet.getSelection() != null) {
            	double x = (int)Math.round((e.getX() - anchor.getX()) / sizeMultiplier);
            	double y = (int)Math.round((e.getY() - anchor.getY()) / sizeMultiplier);
            	CounterSelection selection = sheet.getSelection();
            	selection.shift((int)x, (int)y);
            	anchor = new Point(e.getX(), e.getY());
            	CounterCutterTool.this.repaint();
            	return;
            }
    	    updateLocationInfo(e);
    	    updateSelect(e);
    	}

        /**
         * Shows the mouse position in screen pixels and, once an image is loaded, the color of the
         * image pixel under it, found by dividing by the zoom. Points outside the image read as
         * black.
         */
        public void updateLocationInfo(MouseEvent event) {
            String msg = "Mouse : (" + event.getX() + "," + event.getY() + ") Color: ";
            if (lookup != null) {
            	int x = (int)Math.round(event.getX() / sizeMultiplier);
            	int y = (int)Math.round(event.getY() / sizeMultiplier);
            	Color color = lookup.getColor(x, y);
            	msg = msg + "r = " + color.getRed() + " , g = " + color.getGreen() + " , b =" + color.getBlue();
            }
            mouseLocation.setText(msg);
        }
    } // class MouseClicked

    /**
     * Color lookup over a row-major array of packed RGB ints. The pixel at (x,y) is at index y *
     * width + x, so in a 200-wide image (3,2) is index 403.
     */
    class Pixelator {
    	int[] pixels;
    	int width;
    	int height;
    	
    	public Pixelator(int[] pixels, int width, int height) {
    		this.pixels = pixels;
    		this.width = width;
    		this.height = height;
    	}
    	
    	/**
    	 * Drops the array reference so this lookup no longer holds the old pixel data once a new
    	 * image replaces it.
    	 */
    	public void nullify() {
    		pixels = null;
    	}
    	
    	/**
    	 * Coordinates outside the image return black instead of indexing past the array.
    	 */
    	public Color getColor(int x, int y) {
    		if (x < 0 || x >= width || y < 0 || y >= height) {
    			return java.awt.Color.black;
    		}
    		return new Color(pixels[y * width + x]);
    	}
    	
    	/**
    	 * Checks that every pixel of an inclusive rectangle equals the given color, stopping and
    	 * printing the first mismatch. A null color always gives false.
    	 */
    	public boolean sameColor(int start_x, int end_x, int start_y, int end_y, Color color) {
    		if (color == null) return false;
    		for (int x = start_x; x <= end_x; x++) {
    			for (int y = start_y; y <= end_y; y++) {
    				if (!color.equals(getColor(x, y))) {
    					System.out.println("Found color = " + getColor(x,y) + " at (" + x + "," + y + ")");
    					return false;
    				}
    			}
    		}
    		return true;
    	}
    }
    
    /**
     * Scrollable component that paints the loaded image at the current zoom, with all region
     * outlines on top. It keeps three kinds of state: counterSelections in image coordinates,
     * selectionRect as the rubber-band box in screen coordinates, and selection as the highlighted
     * region.
     */
    public class CounterSheet extends JComponent {
        ImageIcon img;
        List counterSelections;
        Rectangle selectionRect;
        CounterSelection selection;
        
        public CounterSheet(ImageIcon img) {
            this.img = img;
        }
        
        public ImageIcon getImageIcon() {
        	return img;
        }
        
        /**
         * The list is created lazily, so getCounterSelections returns null until the first region
         * is added.
         */
        public void addCounterSelection(CounterSelection selection) {
        	if (counterSelections == null)
        		counterSelections = new ArrayList();
        	counterSelections.add(selection);
        	this.repaint();
        }
        
        public boolean hasSelectionRect() {
        	return selectionRect != null;
        }
        
        /**
         * Repaints only when a different rectangle object is set. Changing the fields of the
         * current one goes through updateSelectionRect, which repaints by itself.
         */
        public void setSelectionRect(Rectangle selection) {
        	boolean setRect = selectionRect != selection;
        	this.selectionRect = selection;
        	
    	    if (setRect)
        		this.repaint();
        }
        
        public List getCounterSelections() {
        	return counterSelections;
        }
        
        public Rectangle getSelectionRect() {
        	return selectionRect;
        }
        
        /**
         * Does nothing when no box is active, so mouse moves without a preceding press draw no
         * box.
         */
        public void updateSelectionRect(int x, int y, int width, int height) {
        	if (selectionRect == null) return;
        	selectionRect.x = x;
        	selectionRect.y = y;
        	selectionRect.width = width;
        	selectionRect.height = height;
        	this.repaint();
        }
        
        /**
         * Renders the icon at its natural size, ignoring zoom, so that the unscaled region
         * coordinates line up with it when cells are cut out.
         */
        public Image getImage() {
            Image bufImg = createImage(img.getIconWidth(), img.getIconHeight());
            Graphics g = bufImg.getGraphics();
            g.setClip(0, 0, img.getIconWidth(), img.getIconHeight());
            g.drawImage(img.getImage(), 0, 0, this);
            g.dispose();
            return bufImg;
        }
        
        /**
         * Flushes the previous image, then fixes preferred, minimum and maximum size to the scaled
         * image size so the scroll pane shows scrollbars instead of stretching the sheet, and
         * repacks the frame. A null image leaves the old size in place.
         */
        public void setImage(ImageIcon image) {
            if (this.img != null) {
                this.img.getImage().flush();
            }
            this.img = image;
            System.gc();
            if (image == null) {
              return;
            }
            Dimension d = new Dimension();
            d.width = (int)Math.round(image.getIconWidth() * sizeMultiplier);
            d.height = (int)Math.round(image.getIconHeight() * sizeMultiplier);
            setSize(d.width, d.height);
            setPreferredSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
            CounterCutterTool.this.pack();
            invalidate();
            repaint();
        }
        
        /**
         * Same sizing as setImage but without packing, so the caller decides whether the frame
         * must be repacked.
         */
        public void resize() {
            if (img != null) {
            	Dimension d = new Dimension();
            	d.width = (int)Math.round(img.getIconWidth() * sizeMultiplier);
            	d.height = (int)Math.round(img.getIconHeight() * sizeMultiplier);
            	setSize(d.width, d.height);
            	setPreferredSize(d);
            	setMinimumSize(d);
            	setMaximumSize(d);
            }
        }
        
        /**
         * Drawing order matters: image first, then every region outline, then the highlighted
         * region, then the white rubber-band box, so later layers stay visible on top.
         */
        public void paintComponent(Graphics g) {
        	getLocation();
        	super.paintComponent(g);
            if (img != null) {
                g.drawImage(img.getImage(), 0, 0, 
                        (int)Math.round(img.getIconWidth() * sizeMultiplier), (int)Math.round(img.getIconHeight() * sizeMultiplier), null);
                if (counterSelections != null) {
                	// draw selections after image
                	Rectangle clip = g.getClipBounds();
                	Dimension dim = getSize();
                	Rectangle bounds = new Rectangle(0, 0, dim.width, dim.height);
                	clip.intersection(bounds);
                	for (int i = 0; i < counterSelections.size(); i++) {
                		CounterSelection selection = (CounterSelection)counterSelections.get(i);
                		drawCounterSelection(g, selection);
                	}
                }
                if (this.selection != null) {
                	drawSelectedCounterSelection(g, selection);
                }
                if (this.selectionRect != null) {
                	g.setColor(Color.white);
                	g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
                }
            }
        }
        
        /**
         * XOR mode with black as the XOR color makes the cyan fill XOR the pixels under the
         * region, so the highlight shows on any background. The mode stays set on g for the
         * outline and anything drawn after it in this paint.
         */
        protected void drawSelectedCounterSelection(Graphics g, CounterSelection selection) {
        	g.setXORMode(Color.BLACK);
        	g.setColor(Color.CYAN);
        	Rectangle counterSelection = selection.getScaledSelection(sizeMultiplier);
        	g.fillRect(counterSelection.x, counterSelection.y, counterSelection.width, counterSelection.height);
        	
        	drawCounterSelection(g, selection);
        }
        
        /**
         * Draws the region's border and the grid between its cells. Cell size is width over
         * columns and height over rows, so a 90-wide region with 3 columns gets lines at offsets
         * 0, 30 and 60, with the border covering the right edge.
         */
        protected void drawCounterSelection(Graphics g, CounterSelection selection) {
        	g.setColor(Color.CYAN);
        	Rectangle counterSelection = selection.getScaledSelection(sizeMultiplier);
        	g.drawRect(counterSelection.x, counterSelection.y, counterSelection.width, counterSelection.height);
        	// grid lines between the individual counters
        	double width = counterSelection.width / (double)selection.getColumns();
        	double height = counterSelection.height / (double)selection.getRows();
        	int end_x = counterSelection.x + counterSelection.width;
        	int end_y = counterSelection.y + counterSelection.height;
        	for (double x = counterSelection.x; x < end_x; x += width)
        		g.drawLine((int)Math.round(x), counterSelection.y, (int)Math.round(x), end_y);
        	for (double y = counterSelection.y; y < end_y; y += height)
        		g.drawLine(counterSelection.x, (int)Math.round(y), end_x, (int)Math.round(y));
        }
        
        /**
         * Hit-tests the point in screen coordinates against each region scaled by the zoom. The
         * first region in list order that contains the point becomes the selection. The old and
         * new areas are repainted separately, and a miss clears any selection and returns false.
         */
        public boolean selectSelection(int x, int y) {
        	if (counterSelections == null) return false;
        	int count = 0;
        	int size = counterSelections.size();
        	while (count < size) {
        		CounterSelection sel = (CounterSelection)counterSelections.get(count);
        		if (sel == null) {
        			count++;
        			continue;
        		}
        		Rectangle rect = sel.getScaledSelection(sizeMultiplier);
        		if (rect.contains(x, y)) {
        			if (this.selection != null) {
        				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
        				this.selection = null;
        				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
        			}
        			this.selection = sel;
        			if (this.selection != null) {
        				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
        				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
        			}
        			return true;
        		}
        		count++;
        	}
			if (this.selection != null) {
				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
				this.selection = null;
				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
			}
        	return false;
        }
        
        /**
         * Like the point version, but selects the first region whose scaled rectangle intersects
         * the given box.
         */
        public boolean selectSelection(int x, int y, int width, int height) {
        	Rectangle select = new Rectangle(x, y, width, height);
        	if (counterSelections == null) return false;
        	int count = 0;
        	int size = counterSelections.size();
        	while (count < size) {
        		CounterSelection sel = (CounterSelection)counterSelections.get(count);
        		if (sel == null) {
        			count++;
        			continue;
        		}
        		Rectangle rect = sel.getScaledSelection(sizeMultiplier);
        		if (rect.intersects(select)) {
        			if (this.selection != null) {
        				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
        				this.selection = null;
        				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
        			}
        			this.selection = sel;
        			if (this.selection != null) {
        				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
        				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
        			}
        			return true;
        		}
        		count++;
        	}
			if (this.selection != null) {
				Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
				this.selection = null;
				repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
			}
        	return false;
        }
        
        public CounterSelection getSelection() {
        	return this.selection;
        }
        
        /**
         * Expects a current selection and repaints only the area it covered.
         */
        public void clearSelection() {
			Rectangle lastRect = this.selection.getScaledSelection(sizeMultiplier);
			this.selection = null;
			repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
        }
    } 
    
    /**
     * A marked region of the sheet in unscaled image coordinates, split into rows by columns
     * counter cells. Both counts are 1 by default, and an optional name is edited through the
     * rows/columns dialog.
     */
    public static class CounterSelection {
    	private String name;
    	private Rectangle selection;
    	
    	private int rows = 1;
    	private int columns = 1;
    	
    	public CounterSelection(Rectangle selection) {
    		this.selection = selection;
    	}
    	
    	public Rectangle getSelection() {
    		return selection;
    	}
    	
    	/**
    	 * Moves the stored rectangle in place by image pixels; its size is unchanged.
    	 */
    	public void shift(int x, int y) {
    		selection.x += x;
    		selection.y += y;
    	}	
    	
    	/**
    	 * Returns a new rectangle with each field scaled and rounded separately, leaving the
    	 * stored one untouched. At 0.333, a rectangle (10,10,30,30) becomes (3,3,10,10).
    	 */
    	public Rectangle getScaledSelection(double scale) {
    		Rectangle orgRect = getSelection();
    		Rectangle selection = new Rectangle();
    		selection.x = (int)Math.round(orgRect.x * scale);
    		selection.y = (int)Math.round(orgRect.y * scale);
    		selection.width = (int)Math.round(orgRect.width * scale);
    		selection.height = (int)Math.round(orgRect.height * scale);
    		return selection;
    	}
    	
    	public void setSelection(Rectangle sel) {
    		selection = sel;
    	}
    	
    	public int getRows() {
    		return rows;
    	}
    	
    	public void setRows(int rows) {
    		this.rows = rows;
    	}
    	
    	public int getColumns() {
    		return columns;
    	}
    	
    	public void setColumns(int columns) {
    		this.columns = columns;
    	}
    	
    	/**
    	 * Cuts one cell out of the image as an RGB image. Cell size is the region size divided by
    	 * the grid, rounded, and the source is drawn shifted so the cell's corner lands at the
    	 * origin. For region (100,50,90,60) with 3 columns and 2 rows, cells are 30 by 30, and row
    	 * 1, column 2 draws the image at (-160,-80).
    	 */
    	public BufferedImage create(Image image, int crow, int ccol, ImageObserver obs) {
    		double width = (double)getSelection().width / (double)columns;
    		double height = (double)getSelection().height / (double)rows;
    		int wid = (int)Math.round(width);
    		int hei = (int)Math.round(height);
    		
    		BufferedImage bufImage = new BufferedImage(wid, hei, BufferedImage.TYPE_INT_RGB);
    		Graphics g = bufImage.getGraphics();
			g.setClip(0, 0, wid, hei);
    		// The offset multiplies the unrounded cell size by the index and rounds once, so
    		// rounding does not build up across cells.
    		g.drawImage(image, -1 * (getSelection().x + (int)Math.round(width  * ccol)), -1 * (getSelection().y + (int)Math.round(height * crow)), obs);
    		g.dispose();
    		return bufImage;
    	}
    	
    	/**
    	 * Builds a cell image through the component's createImage, printing the region size and
    	 * the computed cell size to standard output.
    	 */
    	public Image createImage(JComponent comp, Image image, int crow, int ccol, ImageObserver obs) {
    		double width = (double)getSelection().width / (double)getColumns();
    		double height = (double)getSelection().height / (double)getRows();
    		System.out.println("sel.width = " + getSelection().width + " sel.height = " + getSelection().height);
    		System.out.println("width = " + width + " height = " + height);
    		int wid = (int)Math.round(width);
    		int hei = (int)Math.round(height);
    		System.out.println("imageWidth = " + wid + " imageHeight = " + hei);
    		
    		Image bufImage = comp.createImage(wid, hei);
    		Graphics g = bufImage.getGraphics();
			g.setClip(0, 0, wid, hei);
    		g.drawImage(image, -1 * (getSelection().x + (int)Math.round(width  * ccol)), -1 * (getSelection().y + (int)Math.round(height * crow)), obs);
    		g.dispose();
    		return bufImage;
    	}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
    	
    	
    }
    
    /**
     * Handles the window close button, since the frame itself does nothing on close. The dialog
     * offers OK and Cancel, and OK_OPTION and YES_OPTION share the value 0, so the comparison
     * accepts OK.
     */
    class CounterCutterToolFrameMonitor extends WindowAdapter {
        public void windowClosing(WindowEvent evt) {
            int retVal = JOptionPane.showConfirmDialog(panel, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION);
            if (retVal == JOptionPane.YES_OPTION) {
                // Bounds are saved under the same key that createFrame restores from.
                Util.saveWindowBounds(CounterCutterTool.this, "CounterCutterToolWin");
                if (startedFromMain) {
                    System.exit(0);
                } else {
                    // Puts back the host menu bar swapped in by initMenu before the frame goes
                    // away.
                    if (GUBUI.globalMenu()) {
                        GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
                    }
                    CounterCutterTool.this.removeWindowListener(this);
                    CounterCutterTool.this.dispose();
                }
            }
        }
    }
    
    /**
     * Starts the tool inside a host application rather than as a standalone program.
     */
    public static void startTool() {
    	createFrame(false);
    }
    
	/**
	 * Packs first and then restores the saved bounds, so a saved size overrides the packed one.
	 */
	public static void createFrame(boolean useGlobal) {
	        CounterCutterTool frame = new CounterCutterTool();
	        frame.pack();
	        Util.restoreWindowBounds(frame, "CounterCutterToolWin");
	        frame.setVisible(true);
	    }

	/**
	 * Dispatches every menu command: scale commands are matched by prefix, the others by exact
	 * string.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().startsWith(ACTION_SCALE)) {
			try {
				// negative values denote reduction ratios 1:n
				sizeMultiplier = Integer.parseInt(evt.getActionCommand().substring(ACTION_SCALE.length()));
				if (sizeMultiplier <= -4)
					sizeMultiplier = 0.25;
				else if (sizeMultiplier <= -3)
					sizeMultiplier = 0.333;
				else if (sizeMultiplier <= -2)
					sizeMultiplier = 0.5;
				// Repacks only when the sheet got smaller, so the window shrinks with it. When the
				// sheet grows, the scroll pane absorbs the extra size.
				Dimension orgSize = sheet.getSize();
                sheet.resize();
                sheet.repaint();
                Dimension newSize = sheet.getSize();
                if (newSize.getHeight() < orgSize.getHeight() || newSize.getWidth() < orgSize.getWidth())
                	pack();
                setCheckBoxMenuGroup(evt.getSource(), scales);
			} catch (Throwable th) {
			}
		} else if (evt.getActionCommand().equals(ACTION_LOAD_IMAGE)) {
            JFileChooser fc = new JFileChooser(new File(".").getPath());
            fc.setFileFilter(new ExtensionFilter(new String[]{"gif", "jpg"}, "Graphic Image"));
            // Starts in the last used image directory, falling back to the library directory. The
            // trailing "/." makes the chooser open inside that directory.
            fc.setSelectedFile(new File(GUB.getUserInfoProp("CounterCutterTool.imageDir", GUB.getLibraryDir("SFB")) + "/."));
            fc.setDialogTitle("Select image file");
            if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                if (fc.getSelectedFile().exists()) {
                    ImageIcon image = new ImageIcon(fc.getSelectedFile().getPath());
                    GUB.setUserInfoProp("CounterCutterTool.imageDir", fc.getSelectedFile().getParent());
                    sheet.setImage(image);
                    // Pixel buffer sized width times height. The grabber writes rows of scansize
                    // width into it from offset 0, matching Pixelator's indexing.
                    pixels = new int[image.getIconWidth() * image.getIconHeight()];
                    pg = new PixelGrabber(image.getImage(), 0, 0, image.getIconWidth(), image.getIconHeight(), pixels, 0, image.getIconWidth());
                    if (lookup != null) {
                    	lookup.nullify();
                    	lookup = null;
                    }
                    // The new lookup shares the same array, so it sees the pixels once grabPixels
                    // has filled it.
                    lookup = new Pixelator(pixels, image.getIconWidth(), image.getIconHeight());
                    try {
                    	// Blocks until the pixels are delivered. If interrupted, unfilled entries
                    	// stay 0 and read as black.
                    	pg.grabPixels();
                    } catch (InterruptedException interruptEx) {
                    	System.out.println("Pixel grab interrupted for some reason.");
                    }
                    pg = null;
                }
            }
		} else if (evt.getActionCommand().equals(ACTION_EXTRACT_IMAGES)) {
			// The naming dialog returns one name per cell of each region, and extraction stops if
			// it was cancelled.
			if (sheet.getImageIcon() == null) {
				return;
			}
			DlgCounterNaming namer = new DlgCounterNaming(this, sheet);
			namer.setVisible(true);
			if (namer.isCancelled()) {
				return;
			}
			List names = namer.getCounterNames();
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showDialog(panel, "Extract Images") == JFileChooser.APPROVE_OPTION) {
				// The unscaled image is used so the stored image-coordinate regions apply to it
				// directly.
				Image image = sheet.getImage();
				File output = fc.getSelectedFile();
				Iterator itr = names.iterator();
				while (itr.hasNext()) {
					DlgCounterNaming.CounterNaming naming = (DlgCounterNaming.CounterNaming) itr.next();
					// Every cell of every region is written as names[row][col].jpg in the chosen
					// directory. A failed write is printed and the loop carries on with the next
					// cell.
					for (int row = 0; row < naming.selection.getRows(); row++) {
						for (int col = 0; col < naming.selection.getColumns(); col++) {
							BufferedImage img = naming.selection.create(image, row, col, sheet);
							naming.selection.createImage(sheet, image, row, col, sheet);
							try {
								ImageIO.write(img, "jpg", new File(output.getPath() + "/" + naming.names[row][col] + ".jpg"));
		        			} catch (IOException e) {
		        				e.printStackTrace();
		        			}
						}
					}
				}
			}
        } else if (evt.getActionCommand().equals(CounterCutterTool.ACTION_NORMAL_MODE)) {
        	boolean wasSelectionMode = isSelectionMode();
        	setCheckBoxMenuGroup(evt.getSource(), modes);
        	if (wasSelectionMode)
        		sheet.repaint();
        	setSelectionMode(false);
        } else if (evt.getActionCommand().equals(CounterCutterTool.ACTION_SELECTION_MODE)) {
        	isSelectionMode();
        	setCheckBoxMenuGroup(evt.getSource(), modes);
        	setSelectionMode(true);
        } else if (evt.getActionCommand().equals(ACTION_EXIT)) {
            int retVal = JOptionPane.showConfirmDialog(panel, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION);
            if (retVal == JOptionPane.YES_OPTION) {
                Util.saveWindowBounds(this, "CounterCutterToolWin");
                if (startedFromMain) {
                    System.exit(0);
                } else {
                    if (GUBUI.globalMenu()) {
                        GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
                    }
                    this.removeWindowListener(monitorFrame);
                    this.dispose();
                }
            }
        }
	}

    /**
     * Checks only the item identical to the event source and unchecks the rest of the group, so
     * clicking the checked item cannot leave the group empty.
     */
    static void setCheckBoxMenuGroup(Object cbObject, List group) {
        for (int i = 0; i < group.size(); i++) {
          JCheckBoxMenuItem mi = (JCheckBoxMenuItem)group.get(i);
          mi.setState(mi == cbObject);
        }
    }

	/**
	 * Runnable for the event thread that edits one region's rows, columns and name in a modal
	 * confirm dialog.
	 */
	class EditRowsColumns implements Runnable {
		CounterSelection selection;
		
		public EditRowsColumns(CounterSelection selection) {
			this.selection = selection;
		}
		
		public void run() {
			RowsColumnsPanel panel = new RowsColumnsPanel();
			panel.setRows(selection.getRows());
			panel.setColumns(selection.getColumns());
			panel.setCounterSetName(selection.getName());
			int value = javax.swing.JOptionPane.showConfirmDialog(null, panel, "Rows/Columns Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// 0 is OK_OPTION; Cancel or closing the dialog leaves the region unchanged. The
			// repaint redraws the grid with the new counts.
			if (value == 0) {
				selection.setRows(panel.getRows());
				selection.setColumns(panel.getColumns());
				selection.setName(panel.getCounterSetName());
				sheet.repaint();
			}
		}

	}

}
