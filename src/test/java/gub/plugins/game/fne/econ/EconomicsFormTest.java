/*
 * Fills and submits turn 1 of an economics form, opens turn 2, and checks what the formula
 * evaluator derives for turn 2 from single lines, from lines carried over from turn 1, and from a
 * sum over a range.
 */
package gub.plugins.game.fne.econ;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pd.pfranz.form.Form;

/** An economics form read the way EconomicsFormPanel reads it, and evaluated turn by turn. */
public class EconomicsFormTest {

	@Test
	void formulasCarryTheTreasuryFromTurnToTurn() {
		Form form = new Form("EF=", "economics.form", "econtest", true);
		assertTrue(form.setValue("income", 1, "10"));
		form.setValue("maint", 1, "3");
		form.submit();
		assertFalse(form.setValue("income", 1, "99"), "a submitted turn is closed");
		form.startTurn();
		form.setValue("income", 2, "12");
		form.setValue("maint", 2, "4");

		EconomicsFormulaEvaluator ev = new EconomicsFormulaEvaluator(form, 2);
		assertEquals(15, ev.evaluateVariable("bank"), 1e-9);
		assertEquals(7, ev.evaluateVariable("prev_net"), 1e-9);
		assertEquals(8, ev.evaluateVariable("spend"), 1e-9);
		assertEquals(12 + 4 + 8, ev.evaluateRangeFunction("sum", "income", "net"), 1e-9);
		// A range that ends at a line the form lacks sums to 0.
		assertEquals(0, ev.evaluateRangeFunction("sum", "income", "nosuchline"), 1e-9);
	}
}
