/*
 * Runs an Eaf loaded from "test.eaf" in the current directory through two turns. Each startTurn is
 * followed by setValue calls for Warp, Impulse, APR and four torpedo entries, and the program then
 * prints the "Prev_Total" and "TorpA" values.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.Eaf;

public class TestEAF 
{
	public static void main(String args[])
	{
		Eaf eaf = new Eaf();
		eaf.setEngine("test.eaf", ".", false);

		eaf.startTurn();
		eaf.setValue("Warp", "24H");
		eaf.setValue("Impulse", "2RD");
		eaf.setValue("APR", "-2");

		eaf.setValue("TorpA", "2");
		eaf.setValue("TorpB", "2");
		eaf.setValue("TorpC", "2");
		eaf.setValue("TorpD", "2");

		eaf.startTurn();
		eaf.setValue("Warp", "23H");
		eaf.setValue("Impulse", "5RD");
		eaf.setValue("APR", "0");

		eaf.setValue("TorpA", "2");
		eaf.setValue("TorpB", "2");
		eaf.setValue("TorpC", "2");
		eaf.setValue("TorpD", "2");


		System.out.println("Total = " + eaf.getValue("Prev_Total"));
		System.out.println("TorpA = " + eaf.getValue("TorpA"));
	}
}
