/*
 * Shows a modal dialog with a plugin's name and version at the top, its about text in a wrapped,
 * read-only scroll area, and an OK button that hides the dialog. The constructor builds everything
 * from the GUBPlugin passed in, and setAboutText can replace the text afterwards.
 */
package gub.plugins;

import java.awt.FlowLayout;

import javax.swing.JTextArea;

public class PluginAboutDialog extends javax.swing.JDialog
{
	javax.swing.JPanel jpnlButton;
	javax.swing.JButton jbtnOK;
	javax.swing.JTextArea jtaAboutText;
	public PluginAboutDialog(java.awt.Frame owner, GUBPlugin plugin)
	{
		super(owner,"About "+plugin.getName(),true);
		setSize(400,300);
		// Centers the 400x300 dialog over its owner: an owner at (100, 100) sized 800x600 puts the
		// dialog at (300, 250). With no owner, the default location is kept.
		if(owner != null)
			setLocation((owner.getLocation().x + owner.getSize().width / 2) - getSize().width/ 2,
					(owner.getLocation().y + owner.getSize().height / 2) - getSize().height / 2);
		
		java.awt.Container c = getContentPane();
		c.setLayout(new java.awt.BorderLayout());
		
		jtaAboutText = new JTextArea(plugin.getAboutText());
		jtaAboutText.setEditable(false);
		jtaAboutText.setFont(new java.awt.Font("MonoSpaced",java.awt.Font.PLAIN, 12));
		c.add(java.awt.BorderLayout.CENTER, new javax.swing.JScrollPane(jtaAboutText));
		jtaAboutText.setWrapStyleWord(true);
		jtaAboutText.setLineWrap(true);
		jbtnOK = new javax.swing.JButton("OK");
		jbtnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The dialog is hidden, not disposed, so the same instance can be shown again.
				PluginAboutDialog.this.setVisible(false);
		}});
		jpnlButton = new javax.swing.JPanel(new java.awt.FlowLayout(FlowLayout.CENTER));
		jpnlButton.add(jbtnOK);
		c.add(java.awt.BorderLayout.SOUTH,jpnlButton);
		
		javax.swing.JPanel pnlNamesVersions = new javax.swing.JPanel(new java.awt.BorderLayout());
		javax.swing.JPanel pnlLeft = new javax.swing.JPanel(new java.awt.GridLayout(2,1));
		pnlLeft.add(new javax.swing.JLabel("Name:  "));
		pnlLeft.add(new javax.swing.JLabel(("Version:  ")));
		pnlNamesVersions.add(java.awt.BorderLayout.WEST, pnlLeft);
		javax.swing.JPanel pnlRight = new javax.swing.JPanel(new java.awt.GridLayout(2,1));
		javax.swing.JLabel
			lblName = new javax.swing.JLabel(plugin.getName()),
			lblVer = new javax.swing.JLabel(plugin.getVersion());
		pnlRight.add(lblName);
		pnlRight.add(lblVer);
		pnlNamesVersions.add(java.awt.BorderLayout.CENTER, pnlRight);
		c.add(java.awt.BorderLayout.NORTH, pnlNamesVersions);
	};
	
	public void setAboutText(String s)
	{
		jtaAboutText.setText(s);
	}
}
