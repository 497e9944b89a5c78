/*
 * Evaluates a formula string to a double by recursive descent over a StreamTokenizer: expression
 * handles sums, term handles products, factor handles numbers, names and bracketed groups, and
 * function sends each name to a variable read, a range call or an argument-list call. Every
 * form-dependent value comes from the FormulaEvaluator given to the constructor, so the engine
 * only knows the grammar. Parse problems never throw; each is added to errors and the method
 * carries on, often with 0. All methods share the tokenizer's current token, and the constructor
 * reads none, so nextToken must be called once before expression.
 */
package gub.plugins.game.fne.econ;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This formula engine is basically a parser - meant to convert a formula
 * for a form into values.  It uses a faily simple grammar 
 * (when cleaned up for the sake of implementation):
 * <p>
 * <expression> := [+|-] <term> [(+|-) <expressoin>]
 * <term> := <factor> [(*|/) <term>]
 * <factor> := <function> | <number> | (<expression>)
 * <funciton> := <variable> | <variable> (<range_argument>) | <variable> (<expression_list>)
 * <range_argument> := <variable2>:<variable3>
 * <expression_list> := [<expression>[,<expression>]] 
 */
public class EconomicFormulaEngine {
	StreamTokenizer tokenizer;
	ArrayList<Object[]> pending = new ArrayList<Object[]>();
	/**
	 * Token kinds keyed by the StreamTokenizer ttype they match: -1, -2 and -3 are its TT_EOF,
	 * TT_NUMBER and TT_WORD constants, 10 is TT_EOL, and the others are single characters the
	 * tokenizer returns as their own code.
	 */
	enum Symbol {
		EOF(-1), EOL(10), Word(-3), Number(-2), 
		Plus('+'), Minus('-'), 
		LeftParen('('), RightParen(')'), 
		Star('*'), Slash('/'), 
		Colon(':'), Comma(',');
		private final int  tokenType;
		private Symbol(int tokenType){ this.tokenType = tokenType;}
		private int tokenType(){return tokenType;}
	}
	
	FormulaEvaluator evaluator;
	/**
	 * Messages are added in the order problems are found and nothing clears the list, so they pile
	 * up across every call on this instance.
	 */
	ArrayList<String> errors = new ArrayList<String>();
	public EconomicFormulaEngine(String expression, FormulaEvaluator evaluator){
		this.evaluator = evaluator;
		tokenizer = new StreamTokenizer(new StringReader(expression));
		tokenizer.ordinaryChar('/');
		tokenizer.ordinaryChar('-');
	}
	public ListIterator<String> errors(){return errors.listIterator();}
	void error(String message){
		errors.add(message);
	}
	/**
	 * Get the next token.
	 */
	
	void nextToken(){
		if (!pending.isEmpty()) { restoreToken(pending.remove(0)); return; }
		try {
			tokenizer.nextToken();
		} catch (IOException e) {error("An IO error occurred reading the next token."); e.printStackTrace();}
	}
	
	private Object[] saveToken(){ return new Object[]{tokenizer.ttype, tokenizer.sval, tokenizer.nval}; }
	
	private void restoreToken(Object[] t){
		tokenizer.ttype = (Integer) t[0]; tokenizer.sval = (String) t[1]; tokenizer.nval = (Double) t[2];
	}
	
	/**
	 * If the expected token is next - consume it.
	 * @param expectedTokenSymbol
	 * @return whether the token matched
	 */
	boolean accept(Symbol expectedTokenSymbol){
		boolean match = false;
		// On a match the tokenizer moves on, so ttype, sval and nval afterwards describe the token
		// after the one matched.
		if (tokenizer.ttype == expectedTokenSymbol.tokenType()) { nextToken();  match = true;}
		return match;
	}
	
	/**
	 * Just check and don't consume the token.
	 * @param expectedTokenSymbol
	 * @return whether the token matched
	 */
	boolean expect(Symbol expectedTokenSymbol){
		boolean match = false;
		// Unlike accept, a mismatch is logged as an error, and a match leaves the caller to
		// advance.
		if (tokenizer.ttype == expectedTokenSymbol.tokenType()) match = true;
		else error("Expected token " + expectedTokenSymbol);
		return match;
	}
	
	/**
	 * Check for several tokens in a row - but don't consume any of them.
	 * @param expectedTokens
	 * @return whether all tokens matched
	 */
	boolean lookAhead(Symbol ...expectedTokens){
		boolean match = true;
		ArrayList<Object[]> seen = new ArrayList<Object[]>();
		for (Symbol s : expectedTokens){
			if (tokenizer.ttype == s.tokenType()) {seen.add(saveToken()); nextToken();}
			else {match = false; break;}
		}
		if (!seen.isEmpty()){
			pending.add(0, saveToken());
			for (int i = seen.size() - 1; i > 0; i--) pending.add(0, seen.get(i));
			restoreToken(seen.get(0));
		}
		return match;
	}
	
	
	double expression(){
		double result = 0;
		// A leading sign applies only to the first term, so "-a+b" is (-a)+b; signs met in the
		// loop below are binary operators.
		if (accept(Symbol.Plus))	result = term(); // ignored.
		else if (accept(Symbol.Minus))	result = -term();
		else result = term();

		// Looping instead of recursing keeps operators left-associative: "a-b-c" is (a-b)-c, and
		// term does the same, so "a/b*c" is (a/b)*c.
		while (true){
			if (accept(Symbol.Plus))
				result = result + term();
			else if (accept(Symbol.Minus))
				result = result - term();
			else
				break;
		}
		return result;
	}
	
	double term(){
		double result = factor();
		while (true){
			if (accept(Symbol.Star))
				result = result * factor();
			else if (accept(Symbol.Slash))
				result = result / factor();
			else break;
		}
		return result;
	}
	
	double factor(){
		double result = 0;
		// read the word before accept moves on to the next token
		String variableName = tokenizer.sval;
		if (accept(Symbol.Word))
			result = function(variableName);
		else if (accept(Symbol.Number))
			result = tokenizer.nval;
		else if (accept(Symbol.LeftParen)){
			result = expression();
			// A missing closing parenthesis is logged by expect, and the inner value is still
			// returned.
			if (expect(Symbol.RightParen)) nextToken();
		} else if (accept(Symbol.Minus))
			result = -factor();
		else error("Expected a word a number or a parenthesis for factor.");
		return result;
	}
	
	double function(String variableName){
		double result = 0;
		if (accept(Symbol.LeftParen)){
			// A word followed by a colon right after the opening parenthesis picks the range form,
			// as in sum(a:c); anything else, including an empty list, goes to expressionList.
			if (lookAhead(Symbol.Word, Symbol.Colon))
				result = rangeArgument(variableName);
			else
				result = expressionList(variableName);
		} else {
			// A bare name with no parenthesis after it is read as a variable.
			result = evaluator.evaluateVariable(variableName);
		}
		return result;
	}
	
	double rangeArgument(String function){
		String start = tokenizer.sval;
		nextToken();
		expect(Symbol.Colon);
		nextToken();
		expect(Symbol.Word);
		String end = tokenizer.sval;
		nextToken();
		expect(Symbol.RightParen);
		nextToken();
		return evaluator.evaluateRangeFunction(function, start, end);		
	}
	
	double expressionList(String function){
		ArrayList<Double> arguments = new ArrayList<Double>();
		// Arguments are comma-separated expressions up to the closing parenthesis, so "f()" passes
		// an empty array; reaching end of input logs the missing parenthesis and evaluates with
		// the arguments read so far.
		while (true){
			if (accept(Symbol.RightParen)) break;
			// unterminated argument list
			if (tokenizer.ttype == Symbol.EOF.tokenType()) { expect(Symbol.RightParen); break; }
			arguments.add(expression());
			while (accept(Symbol.Comma)){
				arguments.add(expression());
			}
			if (!expect(Symbol.RightParen)) break;
		}
		double[] args = new double[arguments.size()];
		for (int i = 0; i < arguments.size(); i++)
			args[i] = arguments.get(i);
		return evaluator.evaluateFunction(function, args);
		
	}
	
}
