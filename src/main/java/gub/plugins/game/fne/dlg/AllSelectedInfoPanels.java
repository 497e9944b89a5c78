/*
 * Stacks one SelectedInfoPanel per model vertically, below a row holding an Add button. The models
 * list is the caller's own list: Add appends a new model built from the controller to it and shows
 * a panel for it, so the caller sees every added summary.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AllSelectedInfoPanels extends JPanel implements ActionListener {
	private static String ACTION_ADD = "ACTION_ADD";
	private ArrayList<SelectedInfoPanelModel> models;
	private GameController controller;

	public AllSelectedInfoPanels(ArrayList<SelectedInfoPanelModel> models, GameController controller) {
		this.models = models;
		this.controller = controller;
		init();
	}

	protected void init() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(initActionPanel());
		for (SelectedInfoPanelModel model : models) {
			SelectedInfoPanel panel = new SelectedInfoPanel(model);
			add(panel);
		}
	}
	protected JPanel initActionPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		JButton b = new JButton("Add");
		p.add(b);
		b.setActionCommand(ACTION_ADD);
		b.setMnemonic('A');
		b.addActionListener(this);
		b.setToolTipText("Add a new sumamry");
		p.add(b);
		return p;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Add command is handled; any other command is ignored.
		if (e.getActionCommand().equals(ACTION_ADD)) {
			SelectedInfoPanelModel model = new SelectedInfoPanelModel(controller);
			models.add(model);
			SelectedInfoPanel panel = new SelectedInfoPanel(model);
			add(panel);
			// Without revalidate the new panel is not laid out until some other layout change
			// occurs.
			revalidate();
		}
	}

}
