/*
 * Modal dialog that shows one tab per counter selection of a sheet, each holding a JTable over a
 * CounterNamingModel, so the user can type a name for every counter. The auto button opens
 * DlgAutoNaming and fills the cells from a scheme with $r$, $c$ and $n$ placeholders, either in
 * the selected tab or in all tabs. After the dialog closes, the caller checks isCancelled and
 * collects the results with getCounterNames. That method reads them back through the tab, scroll
 * pane and table layout built in the constructor.
 */
package gub.tools.countercutter;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.tools.CounterCutterTool.CounterSelection;
import gub.tools.CounterCutterTool.CounterSheet;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;

import pd.foam.FoamLoader;

public class DlgCounterNaming extends JDialog implements ActionListener 
{
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnAuto;
	private JTabbedPane counterGroups;
	
	/**
	 * Stays true unless onbtnOk runs, so the window's close box counts as cancel.
	 */
	boolean cancelled = true;
	
	/**
	 * Result pair for one selection; names is the model's own array, indexed [row][column] like
	 * the selection grid.
	 */
	public static class CounterNaming {
		public CounterSelection selection;
		public String names[][];
	}
	
	public DlgCounterNaming( Frame parent, CounterSheet sheet )
	{
		super( parent, "Counter Naming", true);
		JPanel contentPane = FoamLoader.loadResource( "forms/base/tools/CounterNaming.gui_xml");
		setContentPane(contentPane);

		btnOk = (JButton)DialogResource.getComponentByName(contentPane, "btnOk");
		btnCancel= (JButton)DialogResource.getComponentByName(contentPane, "btnCancel");
		btnAuto = (JButton)DialogResource.getComponentByName(contentPane, "btnAuto");
		counterGroups = (JTabbedPane)DialogResource.getComponentByName(contentPane, "counterGroups");
		
		List selections = sheet.getCounterSelections();
		
		// Until its first region is added the sheet has no list, and the dialog gets no tabs.
		for( int i = 0; selections != null && i < selections.size(); i++ ) {
			CounterSelection selection = (CounterSelection) selections.get( i );
			JTable table = new JTable( new CounterNamingModel( selection ));
			
			// The tab title is the selection name, and onbtnAuto later passes it as the $n$ value.
			counterGroups.addTab( selection.getName(), new JScrollPane( table));
		}
		
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnAuto.addActionListener(this);

		this.pack();
		this.setLocationRelativeTo(parent);

		getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}


	
	public boolean isCancelled(){
		return cancelled;
	}

	public List getCounterNames(){
		List result = new LinkedList();
		for( int i = 0; i < counterGroups.getTabCount(); i++ ) {
			// Relies on each tab being a JScrollPane whose viewport's first child is the table
			// added in the constructor.
			JTable table = (JTable) ((JViewport)((JScrollPane) counterGroups.getComponentAt( i )).getComponent( 0 )).getComponent( 0 );
			CounterNamingModel model = (CounterNamingModel) table.getModel();
			CounterNaming naming = new CounterNaming();
			naming.selection = model.getSelection();
			naming.names = model.getNames();
			result.add( naming );
		}
		return result;
	}
	

	public void actionPerformed( ActionEvent ev )
	{
		DlgUtils.invokeHandler( this, ev );
	}
	
	public void onbtnOk() {
		cancelled = false;
		this.dispose();
	}

	public void onbtnCancel() {
		this.dispose();
	}

	public void onbtnAuto() {
		// The dialog is modal, so setVisible blocks until it is disposed; only then can its fields
		// be read.
		DlgAutoNaming dlg = new DlgAutoNaming( null );
		dlg.setVisible( true );
		if( !dlg.isCancelled() ) {
			int fromTab = 0;
			int toTab = counterGroups.getTabCount();
			// Without apply-to-all, the range narrows to the one selected tab.
			if( !dlg.isApplyToAll() ) {
				fromTab = Math.max( counterGroups.getSelectedIndex(), 0 );
				toTab = counterGroups.getSelectedIndex() + 1;
			}
			String namingScheme = dlg.getNamingScheme();
			for( int t = fromTab; t < toTab; t++ ) {
				JTable table = (JTable) ((JViewport)((JScrollPane) counterGroups.getComponentAt( t )).getComponent( 0 )).getComponent( 0 );
				CounterNamingModel model = (CounterNamingModel) table.getModel();
				
				// Rows are passed 1-based as r+1. Table column c is already 1-based because column
				// 0 is the label, so the top-left counter gets row 1, column 1.
				for( int r = 0; r < model.getRowCount(); r++ )
					for( int c = 1; c < model.getColumnCount(); c++ )
						model.setValueAt( applyNamingScheme( namingScheme, counterGroups.getTitleAt( t ), r + 1, c), r, c );
				
			}
		}
	}
	
	/**
	 * Copies text outside $...$ pairs unchanged and replaces $r$, $c$ and $n$ with row, col and
	 * groupName. Any other token, including an empty $$, is written back with its dollar signs. An
	 * unclosed final $ drops the rest of the text. For example, scheme "$n$-$r$$c$" with group
	 * "A", row 2 and col 3 gives "A-23".
	 */
	public static String applyNamingScheme( String scheme, String groupName, int row, int col ) {
		StringBuffer s = new StringBuffer( scheme ), result = new StringBuffer(), token = new StringBuffer();
		boolean parsing = false;
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			switch( c ) {
			case '$':
				if( parsing ) {
					String sToken = token.toString();
					if( sToken.equals( "r" )) {
						result.append( row );
					}
					else if( sToken.equals( "c" )) {
						result.append( col );
					}
					else if( sToken.equals( "n" )) {
						result.append( groupName ); 
					}
					else {
						result.append( '$' );
						result.append( sToken );
						result.append( '$' );
					}
					
					token = new StringBuffer();
					parsing = false;
				}
				else {
					parsing = true;
				}
				break;
			default:
				if( parsing ) {
					token.append( c );
				}
				else {
					result.append( c );
				}
			}
		}
		
		return result.toString();
	}
	
}
