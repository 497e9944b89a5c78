/*
 * Modal dialog whose content is loaded from a form resource with an OK and a Cancel button.
 * Callers reach the inner panel through getThePanel and read isCancelled once the dialog closes.
 * Both buttons report to actionPerformed, which passes the event to DlgUtils.invokeHandler;
 * onbtnOk and onbtnCancel record the result and dispose.
 */
package gub;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.foam.FoamLoader;

public class DlgBottomOkCancel extends JDialog implements ActionListener {

	private JButton btnOk;
	private JButton btnCancel;
	private JPanel thePanel;
	/**
	 * Defaults to false, so closing from the window frame without pressing a button reads as not
	 * cancelled.
	 */
	private boolean cancelled;
	public DlgBottomOkCancel(Frame fr, String title) {
		super(fr, title,true);
		JPanel panel = FoamLoader.loadResource("forms/base/BottomOkCancel.gui_xml");
		setContentPane(panel);
		
		btnOk = (JButton)DialogResource.getComponentByName(panel, "btnOk");
		btnCancel = (JButton)DialogResource.getComponentByName(panel, "btnCancel");
		thePanel = (JPanel)DialogResource.getComponentByName(panel, "thePanel");
		
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		pack();
		setLocationRelativeTo(fr);
		// Enter triggers OK through the root pane's default button.
		getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
	}
    /**
     * Returns the component named thePanel from the loaded form.
     */
    public JPanel getThePanel()
    {
        return thePanel;
    }
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);		
	}
	
	public void onbtnOk() {
		setCancelled(false);
		dispose();
	}
	public void onbtnCancel() {
		setCancelled(true);
		dispose();
	}
	public boolean isCancelled() {
		return cancelled;
	}
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
