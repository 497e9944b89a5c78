/*
 * Shows and edits the player's weapon fire orders in a JTable over a WeaponFireTableModel built
 * from the controller's own pieces. The constructor must create the model first, then install
 * column editors, then set default modes, because each step reads what the previous one built. The
 * target column offers a fixed list of targets taken at construction. The mode and fired-as
 * columns build their choices per row from the weapon's box definition. Most public methods
 * delegate directly to the model, and a wrapping renderer draws rows of destroyed weapons in red.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class WeaponsFireTable extends JTable
{
	/**
	 * Order matters: the editors and the default modes both read the model that createTableModel
	 * installs.
	 */
	public WeaponsFireTable(SFBPlugin sfbPlugin)
	{
		createTableModel(sfbPlugin);		
		initTableEditors(sfbPlugin);
		initWeaponModes();
	}
	
	protected void createTableModel(SFBPlugin sfbPlugin)
	{
		setModel(new WeaponFireTableModel(sfbPlugin.getGameController(),sfbPlugin.getGameController().getMyGamePieces(false)));
	}
	
	protected void initTableEditors(SFBPlugin sfbPlugin)
	{
		WeaponFireTableModel model = getWeaponsFireModel();
		setPreferredScrollableViewportSize(getPreferredSize());
	    // The target choices are captured once here and are not refreshed while the table exists.
	    getTableHeader().getColumnModel().getColumn(WeaponFireTableModel.TARGET_COLUMN).setCellEditor(new ListCellEditor(GamePieceListInfo.createGamePieceListInfo(sfbPlugin.getTargets(false))));
	    getTableHeader().getColumnModel().getColumn(WeaponFireTableModel.MODE_COLUMN).setCellEditor(new DynamicListCellEditor(new ModeList()));
	    getTableHeader().getColumnModel().getColumn(WeaponFireTableModel.FIREDAS_COLUMN).setCellEditor(new DynamicListCellEditor(new FireAsList()));
	}
	
	/**
	 * Each weapon defaults to the first mode its box definition lists, and weapons with no modes
	 * keep a null mode. init admits only kinds that have a definition, so bd is non-null for
	 * model-built rows.
	 */
	protected void initWeaponModes()
	{
	       WeaponFireTableModel model = getWeaponsFireModel(); 
		for(int i=0;i < model.getRowCount();i++) {
			int kind = model.getKind(i);
			SSD.BoxDefinition bd = SSD.getBoxDefinition(kind);
	       	String modes[] = bd.getModes();
	       	if(modes==null || modes.length==0) continue;
	       	model.setInitialWeaponMode(i,modes[0]);
		}
	}
	

    /**
     * A one-entry list holding an empty string, offered as the mode choices when a weapon's kind
     * has no definition.
     */
    static String [] EMPTY_LIST = new String[] { "" };
    
    /**
     * The list is recomputed for the edited row each time the editor opens, so every weapon offers
     * only its own modes.
     */
    class ModeList implements DynamicListCellEditor.ListChooser {
       	public Object[] getList(int row,int column) {
       	   	SSD.BoxDefinition bd = SSD.getBoxDefinition(getWeaponsFireModel().getKind(row));
           	if(bd==null) return EMPTY_LIST;
          	return bd.getModes();
        }
    }
    
    /**
     * Offers the names of the kinds the definition allows the weapon to be fired as. Without a
     * definition, it offers only the weapon's own kind name.
     */
    class FireAsList implements DynamicListCellEditor.ListChooser {
       	public Object[] getList(int row,int column) {
       		WeaponFireTableModel model = getWeaponsFireModel();
       	   	SSD.BoxDefinition bd = SSD.getBoxDefinition(model.getKind(row));
           	if(bd==null) {
           		String [] as = new String[1];
           		as[0] = SSD.getKindName(model.getKind(row));
           		return as;
           	} else {
           		int [] fa = bd.getFireAs();
           		String [] as = new String[fa.length];
           		for(int i=0;i < fa.length;i++) {
           			as[i] = SSD.getKindName(fa[i]);
           		}
           		return as;
           	}
        }
    }

	public WeaponFireTableModel getWeaponsFireModel()
	{
		return (WeaponFireTableModel)getModel();
	}

    public GamePieceSelectInfo[] getPieceList()
    {
    	return getWeaponsFireModel().getPieceList();
    }
    
    public int [] getWeaponList()
    {
    	return getWeaponsFireModel().getWeaponList();
    }
    
    public void clearFire()
    {
    	getWeaponsFireModel().clearFire();
    }
    
    public boolean isWeaponFiring(String id,SystemBoxStatus box)
    {
    	return getWeaponsFireModel().isWeaponFiring(id,box);
    }
    
    public void setWeaponFire(String id,SystemBoxStatus box,GamePiece gp)
    {
    	getWeaponsFireModel().setWeaponFire(id,box,gp);
    }
    
    public void setWeaponsFire(HashMap weapons)
    {
    	getWeaponsFireModel().setWeaponsFire(weapons);
    }
    
    public HashMap getWeaponsFire()
    {
    	return getWeaponsFireModel().getWeaponsFire();
    }
    
    
    /**
     * Created lazily on first use, wrapping the default renderer of the first non-checkbox cell
     * requested, and then reused for every column except 0.
     */
    TPUCellRenderrer cellRenderer;
    
    public TableCellRenderer getCellRenderer(int row, int column) {
    	// Column 0 keeps JTable's checkbox renderer, so destroyed rows show no red there.
    	if(column==0) return super.getCellRenderer(row,column);
    	if(cellRenderer==null) {
    		cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row,column));
    	}
    	return cellRenderer;
    }

  // Shows cells of rows whose weapon box is destroyed in red.
  public class TPUCellRenderrer extends JLabel implements TableCellRenderer {
    TableCellRenderer wrappedRenderer;
    public TPUCellRenderrer(TableCellRenderer renderer) {
      this.wrappedRenderer = renderer;
      setOpaque(true);
    }
    /**
     * For destroyed rows this label replaces the wrapped component and copies the table font. A
     * focused cell swaps to the table's background colour on red, and other cells show red text.
     * Rows that are not destroyed return the wrapped component unchanged.
     */
    public Component getTableCellRendererComponent(JTable table,Object value,
        boolean isSelected,boolean hasFocus,int row,int column)
    {
    	WeaponFireTableModel model = (WeaponFireTableModel)table.getModel();
        Component rc = wrappedRenderer.getTableCellRendererComponent(table,value,
                isSelected,hasFocus,row,column);

        // A null value is turned into an empty string so setText below never receives null.
        if(value==null) value = "";
    	if(model.isBoxDestroyed(row)) {
    		rc = this;
   			setText(value.toString());
   			rc.setFont(table.getFont());
   			if (hasFocus) {
   				rc.setForeground(table.getBackground());
   				rc.setBackground(Color.RED);
   			} else {
   				rc.setForeground(Color.RED);
   				rc.setBackground(table.getBackground());
   			}
    	}
    	return rc;
 	}
    
  }
  
}
