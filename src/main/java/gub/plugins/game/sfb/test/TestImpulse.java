/*
 * Opens a 100 by 200 frame whose center holds a scrolling JTable over an ImpulseChartTableModel
 * built with 32. The model, table and scroller are kept in static fields, and main returns as soon
 * as the frame is shown.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.ImpulseChartTableModel;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TestImpulse
{
	public static JFrame w = new JFrame();
	public static ImpulseChartTableModel impModel;
	public static JTable impulseChart;
	public static JScrollPane scroller;
	public static String str;

	public static void main(String args[])
	{
		impModel = new ImpulseChartTableModel(SFBPlugin.NUM_OF_IMPULSES); 
		impulseChart = new JTable(impModel);
		scroller = new JScrollPane(impulseChart);
		
		w.setSize(100,200);
		w.getContentPane().setLayout(new BorderLayout());
		w.getContentPane().add(scroller, BorderLayout.CENTER);
		w.show();
		
	}
}
