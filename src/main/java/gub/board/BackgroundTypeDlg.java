/*
 * Modal dialog choosing how a map overlay's background image is drawn: not at all, at an offset
 * (with an optional size), tiled from the offset, centred on the map or scaled over the whole
 * map. The caller shows it and then reads getBackgroundType, which is -1 when the dialog was
 * cancelled, together with the offset and image size.
 */
package gub.board;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

public class BackgroundTypeDlg extends JDialog implements ActionListener
{
	/**
	 * Index in this list is the background type of the overlay.
	 */
	static final String TYPES[] = { "None", "At Offset", "Tiled", "Centered", "Scaled to Map" };

	JComboBox cbType;
	JTextField tfX, tfY, tfWidth, tfHeight;
	int type = -1;
	Point offset;
	Dimension size;

	public BackgroundTypeDlg(Frame parent, int type, Point offset, Dimension size)
	{
		super(parent, "Background Type", true);
		this.offset = offset == null ? new Point(0, 0) : offset;
		this.size = size == null ? new Dimension(0, 0) : size;

		cbType = new JComboBox(TYPES);
		if(type >= 0 && type < TYPES.length)
			cbType.setSelectedIndex(type);

		JPanel fields = new JPanel(new GridLayout(5, 2, 5, 5));
		fields.add(new JLabel("Type:"));
		fields.add(cbType);
		fields.add(new JLabel("Offset X:"));
		fields.add(tfX = new JTextField("" + this.offset.x, 5));
		fields.add(new JLabel("Offset Y:"));
		fields.add(tfY = new JTextField("" + this.offset.y, 5));
		fields.add(new JLabel("Width (0 = image width):"));
		fields.add(tfWidth = new JTextField("" + this.size.width, 5));
		fields.add(new JLabel("Height (0 = image height):"));
		fields.add(tfHeight = new JTextField("" + this.size.height, 5));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent ev)
	{
		if("OK".equals(ev.getActionCommand())) {
			try {
				Point p = new Point(Integer.parseInt(tfX.getText().trim()), Integer.parseInt(tfY.getText().trim()));
				Dimension d = new Dimension(Integer.parseInt(tfWidth.getText().trim()), Integer.parseInt(tfHeight.getText().trim()));
				if(d.width < 0 || d.height < 0) {
					JOptionPane.showMessageDialog(this, "The size can not be negative");
					return;
				}
				offset = p;
				size = d;
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Offset and size need to be numbers");
				return;
			}
			type = cbType.getSelectedIndex();
		}
		dispose();
	}

	public int getBackgroundType()
	{
		return type;
	}

	public Point getOffset()
	{
		return offset;
	}

	public Dimension getImageSize()
	{
		return size;
	}
}
