/*
 * A list variant of the activity dialog. Its segment selector is a JList of the leaf segments for
 * listName, set above the tabs without a split. The list selection and setActivitySegment drive
 * each other: picking an item sets the segment, and setting a segment selects its item. show
 * restores the saved bounds or sizes the dialog itself. It then queues the selection of the
 * initial segment and action on the event thread.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionListDlg extends ActivityDecisionDlg implements ListSelectionListener {

	protected JList segments;

	public ActivityDecisionListDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction initialAction, String initialSegment) {
		super(plugin, listName, lastSegment, initialAction, initialSegment);
	}

	@Override
	protected JComponent createSegmentSelector() {
		// The entries are ImpulseSegment objects; findKey matches them by getKey.
		segments = new JList(ImpulseSegment.getImpulseSegmentLeafs(listName));
		JScrollPane scroll = new JScrollPane(segments);

		segments.addListSelectionListener(this);
		return scroll;
	}

	@Override
	protected JPanel createTextOrderPanel(JComponent segmentSelector, JComponent right) {
		JPanel result = new JPanel(new BorderLayout());

		JPanel left = new JPanel(new BorderLayout());
		left.add(segmentSelector, BorderLayout.NORTH);
		left.add(right, BorderLayout.CENTER);

		result.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
		result.add(left, BorderLayout.CENTER);

		return result;
	}

	@Override
	public void show() {

		SFBGameBoardAttributes b = (SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		if (b.getActivityDlgBounds() == null) {

			// Width becomes two thirds of the screen, for example 1920 gives 1280, and height
			// comes from the packed layout.
			final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

			pack();
			size.height = getBounds().height;
			size.width *= 2;
			size.width /= 3;

			setSize(size);
			UIUtils.centerFrame(this);
		} else {
			setBounds(b.getActivityDlgBounds());
		}

		// Queued so the selection and focus happen after the dialog is displayed.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				ImpulseSegment sg = findKey(getActivitySegment());
				// An unknown or null segment falls back to the first entry, which assumes the list
				// is non-empty.
				if (sg == null) {
					segments.setSelectedIndex(0);
					setActivitySegment(((ImpulseSegment) segments.getModel().getElementAt(0)).getKey());
				} else
					segments.setSelectedValue(sg, true);

				if (initialAction != null) {
					setCurrentAction(initialAction);
				}

				activityOrders.requestFocus();
				activityOrders.selectAll();
			}
		});

		super.show();
	}

	/**
	 * Linear search by key; returns null for a null key or no match.
	 */
	protected ImpulseSegment findKey(String key) {
		if (key == null) {
			return null;
		}

		for (int i = 0; i < segments.getModel().getSize(); i++) {
			ImpulseSegment sg = (ImpulseSegment) segments.getModel().getElementAt(i);

			if (key.equals(sg.getKey()))
				return sg;
		}

		return null;
	}

	@Override
	protected void setActivitySegment(String segment) {
		super.setActivitySegment(segment);

		// Keeps the list in step: selecting an item fires valueChanged, which calls back here, and
		// the repeat stops because that item is then already selected. An unknown key falls back
		// to the first entry's key.
		ImpulseSegment sg = findKey(segment);
		if (sg == null) {
			segments.setSelectedIndex(0);
			setActivitySegment(((ImpulseSegment) segments.getModel().getElementAt(0)).getKey());
		} else if (sg != segments.getSelectedValue())
			segments.setSelectedValue(sg, true);
	}

	public void valueChanged(ListSelectionEvent e) {
		ImpulseSegment sg = (ImpulseSegment) segments.getSelectedValue();
		if (sg == null)
			return;
		setActivitySegment(sg.getKey());
	}

}
