// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A confirm dialog that does not block: it shows at once and, when answered, hands the answer
 * (JOptionPane.YES_OPTION, NO_OPTION, ..., or CLOSED_OPTION when closed) to a ConfirmExec.
 */
public class ModelessConfirmDialog {
	public interface ConfirmExec {
		public void execute(int answer);
	}

	public static void showConfirmDialog(Component parent, Object message, String title, int optionType, final ConfirmExec exec) {
		final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
		final JDialog dlg = pane.createDialog(parent, title);
		dlg.setModal(false);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
			if (e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE)
				return;
			dlg.dispose();
			Object v = e.getNewValue();
			exec.execute(v instanceof Integer ? ((Integer) v).intValue() : JOptionPane.CLOSED_OPTION);
		});
		dlg.setVisible(true);
	}
}
