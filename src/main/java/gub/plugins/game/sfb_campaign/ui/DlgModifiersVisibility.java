/*
 * Hosts a set of ModifierRangeUI editors as tabs of one modal dialog and routes the dialog's
 * buttons to them. addModUI keeps the modUIs list and the tab pane in step, so the selected tab
 * index picks the editor that Import and Export act on through a CSV file chooser. OK asks every
 * editor to save, in the order the editors were added, then disposes. Cancel and the window close
 * button dispose without saving. The constructor only builds the dialog, so a subclass adds its
 * tabs and then shows it.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.foam.FoamLoader;
import pd.pfranz.util.ExtensionFilter;

public class DlgModifiersVisibility extends JDialog implements ActionListener
	{
		private JButton btnImport;
		private JButton btnExport;
		private JButton btnOk;
		private JButton btnCancel;
		private JLabel	lblType;
		private JTabbedPane paneModVis;
		/**
		 * Index i holds the editor shown in tab i. Adding tabs to paneModVis by any route other
		 * than addModUI would break the mapping that import and export use.
		 */
		ArrayList modUIs = new ArrayList();
		//	+----------------------------------------------------------------------+
		//	|                           DlgModifiersVisibility                     |
		//	+----------------------------------------------------------------------+
		public DlgModifiersVisibility( java.awt.Frame parent, String title, String type )
		{
			// The dialog is modal, so a later show() blocks the caller until the dialog is
			// disposed.
			super(parent, title, true);
			JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/ModifiersVisibility.gui_xml");
			setContentPane(panel);
			btnImport = (JButton) DialogResource.getComponentByName(
							panel, "btnImport");
						btnExport = (JButton) DialogResource.getComponentByName(
							panel, "btnExport");
						btnOk = (JButton) DialogResource.getComponentByName(
							panel, "btnOk");
						btnCancel = (JButton) DialogResource.getComponentByName(
							panel, "btnCancel");
						lblType = (JLabel) DialogResource.getComponentByName(
							panel, "lblType");
						paneModVis = (JTabbedPane) DialogResource.getComponentByName(
							panel, "paneModVis");
				btnImport.addActionListener(this);
				btnExport.addActionListener(this);
				btnOk.addActionListener(this);
				btnCancel.addActionListener(this);
				lblType.setText(type);
		
				pack();
				setLocationRelativeTo(parent);
				getRootPane().setDefaultButton(btnOk);
				DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);
				// Closing the window disposes the dialog without calling save on any editor.
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
		//	+----------------------------------------------------------------------+
		//	|                               addModUI                               |
		//	+----------------------------------------------------------------------+
		public void addModUI( ModifierRangeUI ui )
		{
			// List and tab are added together so their indexes stay equal.
			modUIs.add(ui);
			paneModVis.addTab(ui.getTitle(), ui.getComponent());
		}
		//	+----------------------------------------------------------------------+
		//	|                          actionPerformed                             |
		//	+----------------------------------------------------------------------+
		public void actionPerformed(ActionEvent e)
		{
			DlgUtils.invokeHandler(this, e);
		}
		//	+----------------------------------------------------------------------+
		//	|                           onbtnImport                                |
		//	+----------------------------------------------------------------------+
		public void onbtnImport()
		{
			// The editor of the selected tab receives the chosen file.
			ModifierRangeUI ui = (ModifierRangeUI)modUIs.get(paneModVis.getSelectedIndex());
			// The chooser opens in the current working directory.
			JFileChooser chooser = new JFileChooser(new File(".").getPath());
			chooser.setFileFilter(new ExtensionFilter("csv", "Comma Separated Value"));
			chooser.setDialogTitle("Select CSV file");
			// Only an approved choice reaches importFile. Any Throwable from it is printed and
			// reported in an error box instead of leaving the handler.
			if (chooser.showOpenDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION)
				try
				{
					ui.importFile(chooser.getSelectedFile().getPath());
				} catch (Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog( paneModVis,
						"Problem reading file",
						"Bad File", JOptionPane.ERROR_MESSAGE);
				}
		}
		//	+----------------------------------------------------------------------+
		//	|                               onbtnExport                            |
		//	+----------------------------------------------------------------------+
		public void onbtnExport()
		{
			ModifierRangeUI ui = (ModifierRangeUI)modUIs.get(paneModVis.getSelectedIndex());
			JFileChooser chooser = new JFileChooser(new File(".").getPath());
			chooser.setFileFilter(new ExtensionFilter("csv", "Comma Separated Value"));
			chooser.setDialogTitle("Select CSV file");
			if (chooser.showSaveDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION)
			{
				// The chosen name is passed through enforceExtension with ".csv" before the editor
				// writes to it.
				File dest = Util.enforceExtension(chooser.getSelectedFile(), ".csv");
				try
				{
					ui.exportFile(dest.getPath());
				} catch (Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog( paneModVis,
						"Problem saving file",
						"Bad File", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		//	+----------------------------------------------------------------------+
		//	|                              onbtnOk                                 |
		//	+----------------------------------------------------------------------+
		public void onbtnOk()
		{
			// Saves in the order the editors were added; for DlgModifiers the terrain editor saves
			// before the hex visibility editor.
			for (int i = 0; i < modUIs.size(); i++)
			{
				ModifierRangeUI item = (ModifierRangeUI)modUIs.get(i);
				item.save();
			}
			dispose();
		}
		//	+----------------------------------------------------------------------+
		//	|                               onbtnCancel                            |
		//	+----------------------------------------------------------------------+
		public void onbtnCancel()
		{
			// Closes without calling save on any editor.
			dispose();
		}
		
	}
