/*
 * A compact variant of the activity dialog, used with the abbreviated segment lists. Its segment
 * selector is a combo box of the leaf segments for listName. The combo selection and
 * setActivitySegment drive each other: picking an entry sets the segment, and setting a segment
 * selects its entry. show packs the dialog and queues the selection of the initial segment and
 * action on the event thread.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionShortDlg extends ActivityDecisionDlg {

	protected JComboBox segments;

	public ActivityDecisionShortDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction initialAction, String initialSegment) {
		super(plugin, listName, lastSegment, initialAction, initialSegment);
	}

	@Override
	protected JComponent createSegmentSelector() {
		// The entries are ImpulseSegment objects; findKey matches them by getKey.
		segments = new JComboBox(ImpulseSegment.getImpulseSegmentLeafs(listName));
		segments.addItemListener(this);
		return segments;
	}

	@Override
	public void show() {
		SFBGameBoardAttributes b = (SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		if (b.getActivityDlgBounds() == null) {
			pack();
			UIUtils.centerFrame(this);
		} else {
			setBounds(b.getActivityDlgBounds());
		}

		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				ImpulseSegment sg = findKey(getActivitySegment());
				// An unknown or null segment falls back to lastSegment, then to the first entry.
				if (sg == null)
					sg = findKey(lastSegment);
				if (sg == null && segments.getItemCount() > 0)
					sg = (ImpulseSegment) segments.getItemAt(0);
				if (sg != null)
					setActivitySegment(sg.getKey());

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
		for (int i = 0; i < segments.getItemCount(); i++) {
			ImpulseSegment sg = (ImpulseSegment) segments.getItemAt(i);
			if (key.equals(sg.getKey()))
				return sg;
		}
		return null;
	}

	@Override
	protected void setActivitySegment(String segment) {
		super.setActivitySegment(segment);

		ImpulseSegment sg = findKey(segment);
		if (sg != null && sg != segments.getSelectedItem())
			segments.setSelectedItem(sg);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == segments) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setActivitySegment(((ImpulseSegment) segments.getSelectedItem()).getKey());
			}
			return;
		}
		super.itemStateChanged(e);
	}
}
