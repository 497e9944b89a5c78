/*
 * Builds an SSDComponent for "testship" from the current directory, then exits.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.SSDComponent;

public class	TestDAC
{
	public static void main(String args[])
	{
		SSDComponent dac = new SSDComponent("testship", ".", false);
	}
}
