/*
 * Loads data/sfbol/weapons.chart under the name "weapons" and shows a frame with a single button.
 * Each click opens a new ChartsDlg titled "Weapons Charts" for that name, so the charts are loaded
 * before any click can happen.
 */
package gub.plugins.game.sfb.test;

import gub.charts.Charts;
import gub.charts.ChartsDlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class TestWeapons
{
	public static JFrame w = new JFrame();

	public static void main(String args[])
	{
		JButton b = new JButton("Weapons");
		Charts.loadCharts("weapons", "data/sfbol/weapons.chart");
		b.addActionListener(new OpenCharts());
		w.getContentPane().setLayout(new BorderLayout());
		w.getContentPane().add(b, BorderLayout.CENTER);
		w.pack();
		w.show();
		
	}
	public static class OpenCharts implements ActionListener
	{
		public void	actionPerformed(ActionEvent e)
		{
			new ChartsDlg("Weapons Charts", "weapons");
		}
	}
}
