/*
 * What EconomicFormulaEngine asks while it evaluates an expression: the value of a variable, of a
 * function applied to values, and of a function applied to a range of form lines.
 */
package gub.plugins.game.fne.econ;

public interface FormulaEvaluator {
	public double evaluateVariable(String name);

	public double evaluateFunction(String name, double... arguments);

	public double evaluateRangeFunction(String name, String start, String end);
}
