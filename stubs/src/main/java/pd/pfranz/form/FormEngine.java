// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads form definitions and works out their formulas.
 * <p>
 * A form file (for example economics.form) is text, one form line per text line, with three
 * fields split by '|':
 * <pre>
 * # comment; blank lines are skipped too
 * refName|Label shown in the first column|formula
 * </pre>
 * refName names the line in formulas (letters, digits, '_'). A line without a formula is entered
 * by the player, one value per turn; a line with one is computed. Lines are numbered from 0 in
 * file order, so a range a:b covers every line from a to b.
 * <p>
 * Formulas: numbers, + - * /, brackets, line names (the line's value in the same turn),
 * prev_name (the value one turn before), and the functions sum, max and min, called on a range
 * of lines, sum(a:b), or on a list of expressions, max(0, income - upkeep). Names that are not
 * lines, other function names, and lines caught in a loop of formulas, count as 0.
 */
public class FormEngine {
	/** One line of a form. */
	public static class FormLine implements Serializable {
		int lineNo;
		String refName, label, formula;

		FormLine(int lineNo, String refName, String label, String formula) {
			this.lineNo = lineNo;
			this.refName = refName;
			this.label = label;
			this.formula = formula;
		}

		public int getLineNo() {
			return lineNo;
		}

		public String getRefName() {
			return refName;
		}

		public String getLabel() {
			return label;
		}

		/** The formula, or null for a line the player enters. */
		public String getFormula() {
			return formula;
		}
	}

	static List<FormLine> parse(Reader in) throws IOException {
		List<FormLine> lines = new ArrayList<FormLine>();
		BufferedReader r = new BufferedReader(in);
		for (String s; (s = r.readLine()) != null;) {
			s = s.trim();
			if (s.length() == 0 || s.startsWith("#"))
				continue;
			String[] f = s.split("\\|", 3);
			String formula = f.length > 2 && f[2].trim().length() > 0 ? f[2].trim() : null;
			lines.add(new FormLine(lines.size(), f[0].trim(), f.length > 1 ? f[1].trim() : f[0].trim(), formula));
		}
		return lines;
	}

	/** Works out a formula of the form for a turn. */
	static double evaluate(Form form, String formula, int turn, Set<String> busy) {
		return new FormEngine(form, formula, turn, busy).expression();
	}

	final Form form;
	final String text;
	final int turn;
	final Set<String> busy;
	int pos;

	FormEngine(Form form, String text, int turn, Set<String> busy) {
		this.form = form;
		this.text = text;
		this.turn = turn;
		this.busy = busy == null ? new HashSet<String>() : busy;
	}

	char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	boolean take(char c) {
		if (peek() != c)
			return false;
		pos++;
		return true;
	}

	double expression() {
		double v = take('-') ? -term() : (take('+') ? term() : term());
		while (true) {
			if (take('+'))
				v += term();
			else if (take('-'))
				v -= term();
			else
				return v;
		}
	}

	double term() {
		double v = factor();
		while (true) {
			if (take('*'))
				v *= factor();
			else if (take('/'))
				v /= factor();
			else
				return v;
		}
	}

	double factor() {
		char c = peek();
		if (take('(')) {
			double v = expression();
			take(')');
			return v;
		}
		if (Character.isDigit(c) || c == '.') {
			int start = pos;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			return Double.parseDouble(text.substring(start, pos));
		}
		if (take('-'))
			return -factor();
		String name = name();
		if (name.length() == 0)
			throw new IllegalArgumentException("Bad formula at " + pos + ": " + text);
		if (!take('('))
			return variable(name);
		List<Double> args = new ArrayList<Double>();
		int mark = pos;
		String first = name();
		if (first.length() > 0 && take(':')) {
			String last = name();
			take(')');
			FormLine a = form.getLine(first), b = form.getLine(last);
			if (a != null && b != null)
				for (int n = a.getLineNo(); n <= b.getLineNo(); n++)
					args.add(variable(form.getLine(n).getRefName()));
		} else {
			pos = mark;
			if (!take(')')) {
				do
					args.add(expression());
				while (take(','));
				take(')');
			}
		}
		return function(name, args);
	}

	String name() {
		peek();
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		return text.substring(start, pos);
	}

	double variable(String name) {
		int t = turn;
		if (name.startsWith("prev_")) {
			name = name.substring(5);
			t--;
		}
		String key = name + "@" + t;
		if (!busy.add(key))
			return 0;
		try {
			return form.getDouble(name, t, busy);
		} finally {
			busy.remove(key);
		}
	}

	static final List<String> FUNCTIONS = java.util.Arrays.asList("sum", "max", "min");

	static double function(String name, List<Double> args) {
		double v = "max".equals(name) ? -Double.MAX_VALUE : "min".equals(name) ? Double.MAX_VALUE : 0;
		for (double d : args) {
			if ("max".equals(name))
				v = Math.max(v, d);
			else if ("min".equals(name))
				v = Math.min(v, d);
			else if ("sum".equals(name))
				v += d;
		}
		return args.isEmpty() || !FUNCTIONS.contains(name) ? 0 : v;
	}
}
