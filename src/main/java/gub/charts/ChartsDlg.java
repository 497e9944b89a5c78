/*
 * Opens a frame with one tab per chart group of a type, each tab a ChartsGroupPanel holding that
 * group's charts. Charts.loadCharts must already have run for the type, since the group
 * enumeration is used directly. Closing saves every table's column widths and hides the frame so
 * it can be shown again.
 */
package gub.charts;

import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Window showing the charts of one chart type, one tab per chart group.
 */

public class ChartsDlg extends JFrame implements RestoreSavePosition
{
   String chartType;
   JTabbedPane tabs;

   public ChartsDlg(String title, String chartType)
   {
      super(title);
      this.chartType = chartType;
      init();
   }

   protected void init()
   {
      tabs = new JTabbedPane();
      getContentPane().setLayout(new BorderLayout());

      getContentPane().add(tabs, BorderLayout.CENTER);
      Enumeration chartGroups = Charts.getChartGroups(chartType);
      String groupName;
      while(chartGroups.hasMoreElements())
      {
	 groupName = (String)chartGroups.nextElement();
	 tabs.addTab(groupName,
		     new ChartsGroupPanel(getCharts(Charts.getChartGroupIds(chartType,
		                                            groupName))));
      }
      setSize(400,275);
      show();
      // Tables are fitted only after the frame is shown, once every tab and table has been added.
      for(int i=0;i<tabs.getTabCount();i++)
      {
	 ((ChartsGroupPanel)tabs.getComponentAt(i)).minimizeTables();
      }

      // Closing goes through CloseCleanup, which saves the widths before hiding.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new CloseCleanup());
   }

   /**
    * Builds a name for each type; for example, type Foo gives ChartFooWindows.
    */
   public String getWindowName()
   {
      return "Chart" + chartType + "Windows";
   }
   /**
    * Ids with no loaded chart are skipped. A null list gives null, which ChartsGroupPanel turns
    * into an empty tab.
    */
   protected Vector getCharts(Vector chartIds)
   {
      if (chartIds == null)
	return null;
      Vector ret = new Vector();
      Chart chart;
      for(int i=0;i<chartIds.size();i++)
      {
         chart = Charts.getChart(chartType, (String)chartIds.elementAt(i));
	 if (chart != null)
	   ret.addElement(chart);
      }
      return ret;
   }

   class CloseCleanup extends WindowAdapter
   {
      public void windowClosing(WindowEvent we)
      {
	for(int i=0;i<tabs.getTabCount();i++)
	{
	  ((ChartsGroupPanel)tabs.getComponentAt(i)).saveChartColumnWidths();
	}
	hide();
      }
   }
}
