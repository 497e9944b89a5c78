/*
 * Checks that each form resource, loaded through FoamLoader, holds exactly the named components
 * listed for it in form_components.txt, each of the listed type. It also checks that two dialogs
 * record which button closed them. Each resource line is one run of the parameterized test. The
 * listed names are checked by lookup and instanceof, and then collectNames walks the whole panel
 * tree so the two name sets can be compared.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import com.cim.dlgedit.loader.DialogResource;

import pd.foam.FoamLoader;

/**
 * Each form holds exactly the components its dialog looks up (form_components.txt: form, then
 * name:type as the dialog casts them), and form dialogs act on their buttons.
 */
class FormFilesTest {

	/**
	 * Each line of the resource, a form name followed by name:type pairs, becomes one argument of
	 * the parameterized test.
	 */
	static Stream<String> forms() {
		return new BufferedReader(new InputStreamReader(FormFilesTest.class.getResourceAsStream("/form_components.txt"))).lines();
	}

	@ParameterizedTest
	@MethodSource("forms")
	void formHoldsExactlyTheNamedComponentsOfItsDialog(String line) throws Exception {
		// A line such as "f a:JButton b:javax.swing.JLabel" splits into the form name at index 0,
		// then one name:type pair for each later part.
		String[] parts = line.split(" ");
		JPanel panel = FoamLoader.loadResource("forms/" + parts[0] + ".gui_xml");
		Map<String, String> expected = new TreeMap<>();
		for (int i = 1; i < parts.length; i++) {
			String[] nt = parts[i].split(":");
			expected.put(nt[0], nt[1]);
			Component c = DialogResource.getComponentByName(panel, nt[0]);
			// A type with no dot is taken as a short Swing name, so JButton resolves to
			// javax.swing.JButton. A dotted type is used as a full class name.
			Class<?> type = Class.forName(nt[1].contains(".") ? nt[1] : "javax.swing." + nt[1]);
			assertTrue(type.isInstance(c), parts[0] + " " + nt[0]);
		}
		Map<String, String> named = new TreeMap<>();
		collectNames(panel, named);
		// Only the names are compared here, because the types were checked above; an extra named
		// component or a missing listed one fails the test.
		assertEquals(expected.keySet(), named.keySet());
	}

	static void collectNames(Container c, Map<String, String> names) {
		for (Component child : c.getComponents()) {
			// Names containing a dot are skipped, so they need no listing and never count as
			// extras.
			if (child.getName() != null && child.getName().indexOf('.') < 0)
				names.put(child.getName(), child.getClass().getName());
			if (child instanceof Container)
				collectNames((Container) child, names);
		}
	}

	@Test
	void confirmationReadsCancelledUnlessOkIsPressed() {
		DlgMessageConfirmation dlg = new DlgMessageConfirmation(null, "Confirm", "Go on?");
		button(dlg, "doNotShowInFuture").doClick();
		button(dlg, "cancelBtn").doClick();
		assertTrue(dlg.wasCancelled());
		assertTrue(dlg.isDoNotShowInFuture());
		dlg = new DlgMessageConfirmation(null, "Confirm", "Go on?");
		button(dlg, "okBtn").doClick();
		assertFalse(dlg.wasCancelled());
	}

	@Test
	void bottomOkCancelRecordsWhichButtonClosedIt() {
		DlgBottomOkCancel dlg = new DlgBottomOkCancel(null, "Pick");
		assertNotNull(dlg.getThePanel());
		button(dlg, "btnCancel").doClick();
		assertTrue(dlg.isCancelled());
		button(dlg, "btnOk").doClick();
		assertFalse(dlg.isCancelled());
	}

	static AbstractButton button(javax.swing.JDialog dlg, String name) {
		return (AbstractButton) DialogResource.getComponentByName(dlg.getContentPane(), name);
	}
}
