/*
 * Wraps a form-loaded panel with text fields for a counter set name, a row count and a column
 * count, converting the counts between int and text. The one-cell GridLayout lets the loaded form
 * fill the whole panel.
 */
package gub.tools.countercutter;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class RowsColumnsPanel extends JPanel 
{
	private JTextField name;
	private JTextField rows;
	private JTextField columns;
	
	public RowsColumnsPanel(){
		JPanel contentPane = FoamLoader.loadResource( "forms/base/tools/RowsColumns.gui_xml");
		rows = (JTextField)DialogResource.getComponentByName(contentPane, "rows");
		columns = (JTextField)DialogResource.getComponentByName(contentPane, "columns");
		name = (JTextField)DialogResource.getComponentByName(contentPane, "name");
		
		setLayout( new GridLayout( 1, 1 ));
		add( contentPane );
	}

	public void setCounterSetName( String name ) {
		this.name.setText( name );
	}
	
	public String getCounterSetName() {
		return name.getText();
	}
	
	public void setRows( int rows ) {
		this.rows.setText( "" + rows );
	}
	
	public void setColumns( int columns ) {
		this.columns.setText( "" + columns );
	}
	
	/**
	 * Any failure to parse the trimmed text, including an empty field, returns -1 rather than
	 * throwing.
	 */
	public int getRows(){
		try {
			return Integer.valueOf( rows.getText().trim());
		}
		catch( Throwable t ){
			return -1;
		}
	}
	
	public int getColumns(){
		try {
			return Integer.valueOf( columns.getText().trim());
		}
		catch( Throwable t ){
			return -1;
		}
	}
	
	/**
	 * Checks only that both fields parse as integers, so zero or negative counts still pass. Named
	 * apart from Component.isValid, which Swing asks to decide whether the panel needs laying out.
	 */
	public boolean isValidated(){
		try {
			Integer.valueOf( rows.getText().trim());
			Integer.valueOf( columns.getText().trim());
		} catch( Throwable t ){
			return false;
		}
		return true;
	}
}
