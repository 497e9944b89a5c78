/*
 * Modal dialog that asks for a naming scheme and whether to apply it to every counter group. The
 * caller shows it, then reads isCancelled, getNamingScheme and isApplyToAll after setVisible
 * returns. Its components come from a form resource and are looked up by name, and all their
 * action events go through DlgUtils.invokeHandler.
 */
package gub.tools.countercutter;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class DlgAutoNaming extends JDialog implements ActionListener 
{
	private JButton ok;
	private JButton cancel;
	private JCheckBox applyToAll;
	private JTextField namingScheme;
	
	/**
	 * Starts true and only onok clears it, so closing the window and pressing cancel both read as
	 * cancelled.
	 */
	boolean cancelled = true;
	
	public DlgAutoNaming( Frame parent )
	{
		super( parent, "Auto Naming", true);
		JPanel contentPane = FoamLoader.loadResource( "forms/base/tools/AutoNaming.gui_xml");
		setContentPane(contentPane);

		ok = (JButton)DialogResource.getComponentByName(contentPane, "ok");
		cancel = (JButton)DialogResource.getComponentByName(contentPane, "cancel");
		applyToAll = (JCheckBox) DialogResource.getComponentByName(contentPane, "applyToAll");
		namingScheme = (JTextField) DialogResource.getComponentByName(contentPane, "namingScheme");
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		applyToAll.addActionListener(this);
		
		this.pack();
		this.setLocationRelativeTo(parent);

		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
	}

	public boolean isApplyToAll() {
		return applyToAll.isSelected();
	}

	public String getNamingScheme() {
		return namingScheme.getText();
	}
	
	public boolean isCancelled(){
		return cancelled;
	}


	public void actionPerformed( ActionEvent ev )
	{
		DlgUtils.invokeHandler( this, ev );
	}
	
	public void onok() {
		cancelled = false;
		this.dispose();
	}

	public void oncancel() {
		this.dispose();
	}
	
	/**
	 * Empty because ticking the box needs no immediate action; its state is read later through
	 * isApplyToAll.
	 */
	public void onapplyToAll(){
	}

}
