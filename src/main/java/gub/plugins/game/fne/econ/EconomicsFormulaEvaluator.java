/*
 * Supplies formula values by reading fields of a Form at a fixed turn, and resolves function names
 * through a name-keyed map of FormulaFunction objects. init runs from the constructor, so sum,
 * max, min, offmap and deficit are always registered first, and adding a function with the same
 * name replaces one of them.
 */
package gub.plugins.game.fne.econ;

import java.util.ArrayList;
import java.util.HashMap;

import pd.pfranz.form.Form;
import pd.pfranz.form.FormEngine;
import pd.pfranz.util.ValueUtil;

/**
 * Functional example and default implementation of the FormulaEvaluator
 * 
 *
 */

public class EconomicsFormulaEvaluator implements FormulaEvaluator {
	
	Form form;
	HashMap<String, FormulaFunction> functions = new HashMap<String, FormulaFunction>();
	int turn;
	
	public EconomicsFormulaEvaluator(Form form, int turn){
		this.form = form;
		this.turn = turn;
		init();
	}
	
	public void addFormulaFunction(FormulaFunction function){
		functions.put(function.name(), function);
	}
	public void removeFormulaFunction(FormulaFunction function){
		// Removal goes by name, so it drops whatever function is registered under that name, not
		// only the instance passed in.
		if (functions.containsKey(function.name()))
			functions.remove(function.name());
	}
	@Override
	public double evaluateVariable(String name) {
		boolean previous = false;
		String shortName = name;
		// A "prev_" prefix reads the same field one turn back: "prev_gold" on turn 5 reads "gold"
		// at turn 4.
		if (name.startsWith("prev_")){
			shortName = shortName.substring("prev_".length());
			previous = true;
		}
		return ValueUtil.getDoubleValue(form.getValue(shortName, previous? turn-1 : turn));
	}

	@Override
	public double evaluateFunction(String name, double... arguments) {
		FormulaFunction function = functions.get(name);
		// An unknown function name evaluates to 0 instead of reporting an error; the range form
		// below does the same, and also returns 0 when either line cannot be found.
		if (function == null) return 0;
		return function.evaluate(arguments);
	}

	@Override
	public double evaluateRangeFunction(String name, String start, String end) {
		FormulaFunction function = functions.get(name);
		if (function == null) return 0;
		ArrayList<Double> holder = new ArrayList<Double>();
		FormEngine.FormLine startLine = form.getLine(start), endLine = form.getLine(end);
		if (startLine == null || endLine == null) return 0; // we couldn't find the lines
		// Every line from the start line number through the end line number inclusive adds one
		// argument; if end comes before start the function gets an empty array.
		for (int n = startLine.getLineNo(); n <= endLine.getLineNo(); n++)
			holder.add(evaluateVariable(form.getLine(n).getRefName()));
		double[] arguments = new double[holder.size()];
		for (int i = 0; i < holder.size(); i++)
			arguments[i] = holder.get(i);
		return function.evaluate(arguments);
	}
	
	private void init(){
		functions.put("sum", new FormulaFunction("sum"){
			public double evaluate(double... args){
				double sum = 0;
				for (double d : args) sum+=d;
				return sum;
			}
			
		});
		functions.put("max", new FormulaFunction("max"){
			public double evaluate(double... args){
				// With no arguments max returns -Double.MAX_VALUE, and min below returns
				// Double.MAX_VALUE.
				double max = -Double.MAX_VALUE;
				for (double d : args)
					if (d > max) max =d;
				return max;
			}
		});
		functions.put("min", new FormulaFunction("min"){
			public double evaluate(double... args){
				double min = Double.MAX_VALUE;
				for (double d : args)
					if (d < min) min = d;
				return min;
			}
		});
		
		functions.put("offmap", new FormulaFunction("offmap"){
			public double evaluate(double... args){
				// Needs at least one argument, since args[0] is read, and only the first is used;
				// each band adds one step per 20, 30, 40, 50 then 60 supply, so 300 gives 10 +
				// floor(50/40) = 11.
				double supply = args[0];
				if (supply < 100) return Math.floor(supply / 20);
				if (supply < 250) return  5 + Math.floor((supply - 100) / 30);
				if (supply < 450)  return 10 + Math.floor((supply - 250)/ 40);
				if (supply < 700) return 15 + Math.floor((supply-450)/50);
				return  20 + Math.floor((supply - 700) / 60);
			}
		});
		
		functions.put("deficit", new FormulaFunction("deficit"){
			public double evaluate(double... args){
				double requirement = args[0];
				// Below 10 the requirement passes through, from 10 up to 50 it is capped at 10,
				// and from 50 on it is a fifth: 30 gives 10, 100 gives 20.
				if (requirement < 10) return requirement;
				if (requirement < 50) return 10;
				return requirement / 5;
			}
		});
		
		
	}

}
