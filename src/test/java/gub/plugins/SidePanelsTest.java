package gub.plugins;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The calculator side panel chains operations. */
public class SidePanelsTest {

	@Test
	void calculatorChainsOperations() {
		Calculator c = new Calculator();
		c.append(1);
		c.append(2);
		c.doOp(c.OP_ADD);
		c.append(3);
		c.append(0);
		c.doOp(c.OP_MUL);   // 12 + 30 is worked out first
		c.append(2);
		c.doOp(c.OP_EQ);
		assertEquals(84.0, Double.parseDouble(c.txtDisp.getText()));
	}
}
