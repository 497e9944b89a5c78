/*
 * Parses one line at construction time. The first token becomes the command and the remaining
 * tokens become the arguments, and the getters return null or zero rather than failing when tokens
 * are absent.
 */
package gub.net;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A text line split on spaces and commas into a command and its arguments.
 */
public class NetworkMsg	 {
	String command;
	String[] args;

	public NetworkMsg(String msg) {
		processLine(msg);

	}


	public String getCommand() {
		return command;
	}

	public String getArg(int index) {
		if (args == null)
			return null;
		if (index >= args.length)
			return null;
		return args[index];
	}

	public int getNumArgs() {
		if (args == null)
			return 0;
		return args.length;
	}
	

	private void processLine(String line) {

		// Runs of delimiters count as one, so "move  a,,b" yields command move with arguments a
		// and b.
		StringTokenizer st = new StringTokenizer(line,
												" ,");
		Vector vector = new Vector();
		while (st.hasMoreTokens()) {
		   vector.addElement(st.nextToken());
		}
		String sArray[] = new String[vector.size()];
		vector.copyInto(sArray);

		// An empty or delimiter-only line leaves both fields null.
		if (vector.size() == 0) {
			command = null;
			args = null;
		} else if (vector.size() == 1) {
			args = null;
			command = (String)vector.get(0);
		} else {
			args = new String[vector.size()-1];
			System.arraycopy(sArray, 1, args, 0, args.length);
			command = (String)vector.get(0);
		}
	}
}
