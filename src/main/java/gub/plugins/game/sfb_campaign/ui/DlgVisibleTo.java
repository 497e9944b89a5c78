/*
 * Modal dialog that edits a list of per-user actions in a table. Add and Delete change the rows of
 * the UserActionTableModel, OK marks the result as accepted, and getActionList returns the model's
 * list. The constructor blocks in show() until the dialog is disposed, so the caller checks
 * wasCancelled and then reads getActionList.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;
import pd.pfranz.ui.ListCellEditor;

public class DlgVisibleTo extends JDialog implements ActionListener {
	private JButton ok;
	private JButton cancel;
	private JButton btnAdd;
	private JButton btnDelete;
	private JTable users;
	
	/**
	 * Stays true unless onok runs; closing from the title bar disposes the dialog under
	 * DISPOSE_ON_CLOSE and leaves it true.
	 */
	private boolean wasCancelled=true;

	public DlgVisibleTo(Frame owner, List actions) {
		super(owner, "Visible To", true);
		
		Object obj=FoamLoader.loadResource("forms/sfb_campaign/VisibleTo.gui_xml");
		setContentPane((JPanel)obj);
		
		ok=(JButton)DialogResource.getComponentByName((Container)obj,"ok");
		cancel=(JButton)DialogResource.getComponentByName((Container)obj,"cancel");
		btnAdd=(JButton)DialogResource.getComponentByName((Container)obj,"btnAdd");		
		btnDelete=(JButton)DialogResource.getComponentByName((Container)obj,"btnDelete");
		users=(JTable)DialogResource.getComponentByName((Container)obj,"users");
		
		// The model is set before initCellEditors so the editors attach to this model's columns.
		users.setModel(new UserActionTableModel(actions));
		
        ok.addActionListener(this);
        cancel.addActionListener(this);
        btnAdd.addActionListener(this);
        btnDelete.addActionListener(this);
        
        initCellEditors();

        pack();
        setLocationRelativeTo(owner);
        getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel );
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        show();
	}
	
	/**
	 * Starts at column 1, so the first column keeps the table's default editor while every later
	 * column picks from SFBCampaignGameBoardAttributes.rangeActions.
	 */
	protected void initCellEditors() {
		for(int i=1; i<users.getModel().getColumnCount(); i++) 
			users.getTableHeader().getColumnModel().getColumn(i).setCellEditor(new ListCellEditor(SFBCampaignGameBoardAttributes.rangeActions));			
	}

    public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}
	
	public void onok() {
		wasCancelled=false;
		dispose();
	}
	
	public void oncancel() {
		dispose();
	}
	
	public void onbtnAdd() {
		((UserActionTableModel)users.getModel()).addRow();
	}
	
	/**
	 * getSelectedRow returns -1 when no row is selected, and that value is passed to deleteRow
	 * unchanged.
	 */
	public void onbtnDelete() {
		((UserActionTableModel)users.getModel()).deleteRow(users.getSelectedRow());
	}
	
	public List getActionList() {
		return ((UserActionTableModel)users.getModel()).getActionsList();
	}
	
	public boolean wasCancelled() {
		return wasCancelled;
	}
}
