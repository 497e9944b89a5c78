/*
 * A non-modal status dialog shown over an AbbrevSSDDefinitionTool while an import runs. It shows
 * the refit and box type strings the tool sets through setRefit and setBoxType. Its only button,
 * Cancel, calls tool.stopImport. Location and size are kept in static fields shared by every
 * instance, so a dialog built after a Cancel reopens at the last bounds.
 */
package gub.plugins.game.sfb.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AbbrevImportBoxDlg extends JDialog implements ActionListener
{
	JLabel refit;
	JLabel label;
	JButton cancelBtn;
	AbbrevSSDDefinitionTool tool;
	/**
	 * These are written only when Cancel is pressed; until then a new dialog is packed to its
	 * preferred size.
	 */
	static Point prevLocation;
	static Dimension prevSize;

	public AbbrevImportBoxDlg(AbbrevSSDDefinitionTool at)
	{
		super(at, "Select Position", false);
		tool = at;
		init();
	}

	protected void init()
	{
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);

		JPanel q = new JPanel();
		refit = new JLabel("", JLabel.CENTER);
		q.setLayout(new BoxLayout(q, BoxLayout.X_AXIS));
		q.add(new JLabel("Refit : ", JLabel.LEFT));
		q.add(Box.createHorizontalGlue());
		q.add(refit);
		q.add(Box.createHorizontalGlue());
		p.add(q);

		q = new JPanel();
		label = new JLabel("", JLabel.CENTER);
		q.setLayout(new BoxLayout(q, BoxLayout.X_AXIS));
		q.add(new JLabel("Box Type : ", JLabel.LEFT));
		q.add(Box.createHorizontalGlue());
		q.add(label);
		q.add(Box.createHorizontalGlue());
		p.add(q);

		q = new JPanel();
		cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(this);
		q.setLayout(new BoxLayout(q, BoxLayout.X_AXIS));
		q.add(Box.createHorizontalGlue());
		q.add(cancelBtn);
		q.add(Box.createHorizontalGlue());
		p.add(q);
		if(prevLocation == null)
		{
			pack();
		}
		else
		{
			setLocation(prevLocation);
			setSize(prevSize);
		}
	}

	public void setBoxType(String s)
	{
		label.setText(s);
	}

	public void setRefit(String s)
	{
		refit.setText(s);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The bounds are saved before stopImport runs, so the next dialog opens where this one
		// was.
		prevLocation = getLocation();
		prevSize = getSize();

		tool.stopImport();
	}
}
