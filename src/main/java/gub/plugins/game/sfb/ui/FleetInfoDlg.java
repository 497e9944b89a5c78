/*
 * Non-modal window that wraps a FleetInfoPanel with a Close button. Closing by the button or the
 * window frame only hides it, so the same instance can be shown again and refreshed through
 * updateInfo.
 */
package gub.plugins.game.sfb.ui;

import gub.GameController;
import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class FleetInfoDlg extends JDialog implements ActionListener, RestoreSavePosition
{
	static final String CLOSE_ACTION = "CLOSE_ACTION";

	FleetInfoPanel fleetInfo;

	public FleetInfoDlg(Frame owner, String title, GameController gc)
	{
		// false makes the dialog non-modal, so play continues while it is open.
		super(owner, title, false);

		init(gc);
	}

	protected void init(GameController gc)
	{
		fleetInfo = new FleetInfoPanel(gc);
		JPanel buttons = new JPanel();
		JButton closeButton = new JButton("Close");
		closeButton.setActionCommand(CLOSE_ACTION);
		closeButton.addActionListener(this);
		closeButton.setMnemonic('C');
		buttons.add(closeButton);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(fleetInfo, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		pack();
		// The dialog shows itself at the end of construction; callers need not call setVisible.
		this.setVisible(true);
	}

	public String getWindowName()
	{
		// Fixed key for the RestoreSavePosition interface.
		return "FleetInfo";
	}

	public void updateInfo(GameController gc)
	{
		fleetInfo.updateInfo(gc);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Only the Close command is handled; it hides the dialog rather than disposing it,
		// matching HIDE_ON_CLOSE.
		if (CLOSE_ACTION.equals(evt.getActionCommand()))
			hide();
	}
}
