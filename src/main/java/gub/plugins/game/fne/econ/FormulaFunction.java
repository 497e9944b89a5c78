/*
 * A named function a formula can call, such as sum or max, registered with an
 * EconomicsFormulaEvaluator under its name.
 */
package gub.plugins.game.fne.econ;

public abstract class FormulaFunction {
	private String name;

	public FormulaFunction(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public abstract double evaluate(double... args);
}
