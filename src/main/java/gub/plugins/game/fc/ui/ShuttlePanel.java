/*
 * Shows one shuttle as a table of three of its attributes, with its fighter SSD drawn on the west
 * side when the attributes carry one. The table model combines the plugin's column list with the
 * piece's attribute object, limited to the names in rows.
 */
package gub.plugins.game.fc.ui;

import gub.GUB;
import gub.gp.GamePieceAttributeTableModel;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.FighterSSDComponent;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ShuttlePanel extends JPanel {
    FCShuttleGamePiece gp;
    JComponent ssdComponent;
    
    static String[] rows =  {
	"Label",
	"full_location",
	"current_speed"
    };
    
    GamePieceAttributeTableModel attribModel;
    
    public ShuttlePanel(FCShuttleGamePiece gp) {
	gp.isLocalOwner();
	this.gp = gp;
	
	init();
    }

    protected void init() {
	// get the attributes
	attribModel = new GamePieceAttributeTableModel(gp.getGameController().getGamePlugin().getColumnsList(),gp.getAttributeObject(),rows);
	JTable table = new JTable(attribModel);
	JScrollPane pane = new JScrollPane(table);
	
	setLayout(new BorderLayout());
	add(pane,BorderLayout.CENTER);
	add(createPiecePanel((FCShuttleGamePieceAttributes)gp.getAttributeObject()),BorderLayout.WEST);
	
	// Sizes the scroll viewport to fit the whole table instead of JTable's default viewport size.
	table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    protected JPanel createPiecePanel(FCShuttleGamePieceAttributes attr) {
	FighterSSD ssd = attr.getFighterSSD();
	JPanel panel = new JPanel();
	
	// Without a fighter SSD an empty panel is returned and ssdComponent stays null, so
	// getSSDComponent then returns null.
	if (ssd == null) return panel;
	
	// draw the piece
        String pluginDir = attr.getPluginDir();
	ssdComponent = ssd.createUI(attr.getPluginId(),pluginDir,GUB.loadFilesAsResource());
	
	// Scaling from the attributes is applied only when the created UI is a FighterSSDComponent.
	if (ssdComponent instanceof FighterSSDComponent) {
	    ((FighterSSDComponent)ssdComponent).setScaling(attr.getScaling());
	    ((FighterSSDComponent)ssdComponent).setScale(true);
	}
	    
	ssdComponent.setLocation(0,0);
	ssdComponent.setBorder(BorderFactory.createLineBorder(Color.black));
	
	Dimension size = getSize();
	Dimension d = new Dimension(ssdComponent.getWidth(),ssdComponent.getHeight());
	int width = size.width;
	int height = size.height;
	
	// Only a component with positive width and height sizes the holder, making it 30 wider and
	// half as tall: 200x150 gives 230x75.
	if ((d.width > 0) && (d.height > 0)) {
	    panel.setSize(ssdComponent.getWidth()+30,ssdComponent.getHeight()/2);
	}
	
	panel.setLayout(new BorderLayout());
	panel.add(ssdComponent,BorderLayout.CENTER);
	
	// This panel grows to at least the component's size and never shrinks here: a 0x0 panel with a
	// 200x150 component becomes 200x150.
	if (width < ssdComponent.getWidth()) width = ssdComponent.getWidth();
	if (height < ssdComponent.getHeight()) height = ssdComponent.getHeight();
	
	setSize(width,height);
	
	return panel;
    }
    
    public FCShuttleGamePiece getGamePiece() {
	return gp;
    }

    public JComponent getSSDComponent() {
	return ssdComponent;
    }
    
}
