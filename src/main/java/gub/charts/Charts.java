/*
 * Loads comma-delimited chart files into a static registry keyed by chart type, where each type
 * holds named chart groups and charts by id. loadCharts parses a file once per type, and the
 * getters read the result, returning null for a type that was never loaded. The dialogs take a
 * group's id list and look up each Chart with getChart.
 */
package gub.charts;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.matrix.Matrix;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;
import pd.sgbeal.util.OrderedHash;

public class Charts
{
   /**
    * Shared by all callers and never cleared, so a type's data lasts for the whole run.
    */
   protected static OrderedHash chartTypes = new OrderedHash();

   static class ChartType
   {
      public OrderedHash chartGroups = new OrderedHash();
      public OrderedHash charts = new OrderedHash();
   }

   /**
    * Loads a table of charts into one of several types.
    *
    * Loads the data in the charts file and organizes it based on the chart
    * type and it's charts and chart groups.
    * A chart file is a comma delimited file, and is composed of three parts:
    * 1) Chart Groups
    *         Each line begins with the 'group name', followed by the 'chart id'
    *         of each chart to be included in that group.
    *         The Chart Groups section ends with a blank line.
    *         CryoBolts // group name    Frost // charts to be used in that group
    *		    Laser Boomers // group name   Energy // Charts to be used in
    *		                                       // that group
    *	  ( blank line for end of groups // )
    *         
    * 2) Chart Data
    *         Each line of the chart is a series of character strings.
    *         The first line of a chart is two entries: The 'id', and the 'name
    *         of the chart.
    *         Subsequent lines of data are preset to the chart constructor.
    *         A blank line seperates individual charts, and multiple Charts
    *         can appear within one file.
    *         An example of a chart matrix:
    *            Energy, a4 // charts abbreviated id, and the chart's name
    *	   Z,1,.01,.07,.07,.1,.3,.7,1
    *	   1,1,1,1,1,1,1,1
    *            2, 1,1,1,1,1,1,1,1
    *		blank line for end of chart id='Energy'
    * 3)If Pictures then picture ChartID,ChartName,PicPath
    **/
   public static void loadCharts(String chartType, String fileName)
   {
      // The type is registered before the file is read, so a second call returns at once even when
      // the first call found no file.
      if (chartTypes.get(chartType) != null)
	return;
      ChartType type = new ChartType();
      chartTypes.put(chartType, type);
      // A missing file leaves the type registered but with no groups and no charts.
      try
      {
	 int x;
	 boolean readGroups = true;
	 Vector cells;
	 DelimitedLine line = null;

	 String id = null;
	 String name = null;
	 String picPath = null;
	 cells = new Vector();
         DelimitedFile chartFile = new DelimitedFile(fileName, ",", false,
                                                     GUB.loadFilesAsResource());
	 chartFile.readFile();
         for(int lineCount=0;lineCount<chartFile.getRowCount();lineCount++)
         {
            line = chartFile.getRow(lineCount);
	    // Group lines are read until the first row with fewer than two cells. After that, each
	    // chart is a header row, then data rows, then a short closing row.
	    if (readGroups)
	    {
	       // Any row with fewer than two cells counts as the blank separator, not only an empty
	       // line.
	       if (line.size()<2)
	       {
	         readGroups = false;
	         line = null;
	         continue;
	       }
	       String groupName = line.elementAt(0);
	       Vector group = new Vector();
	       for(x=1;x<line.size();x++)
	         group.addElement(line.elementAt(x).trim());
	       group.trimToSize();
	       type.chartGroups.put(groupName.trim(), group);
	    }
	    else if (line.size()<2)
	    {
	       // A finished chart with data rows becomes a matrix chart, and one with only a picture
	       // path becomes an image chart, so a path is ignored when rows follow the header.
	       if (cells.size() > 0)
	       {
		  type.charts.put(id, new Chart(id, name, new Matrix(cells)));
		  cells = new Vector();
	       }
	       else if (picPath != null)
	       {
		  type.charts.put(id, new Chart(id, name, picPath));
		  cells = new Vector();
	       }
	       // Clearing the id makes the next row a chart header again.
	       id = null;
	       picPath = null;
	    }
	    else if (id == null)
	    {
	       id = line.elementAt(0).trim();
	       name = line.elementAt(1).trim();
	       if (line.size()>2)
		 picPath = line.elementAt(2).trim();
	    }
	    else
	    {
	       // Null cells become empty strings, so the table and click code always find strings.
	       for(x=0;x<line.size();x++)
		 if (line.elementAt(x) == null)
		    line.setElementAt("", x);
	       cells.addElement(line.getVector());
	    }
	 }
	 // The last chart needs no closing short row and is stored here. Example: the rows
	 // "Fire,Energy", "", "Energy,a4", "Z,1,.5" and "1,1,1" give group Fire -> [Energy] and chart
	 // Energy, named a4, with two rows.
	 if (cells.size() > 0)
	 {
	   cells.trimToSize();
	   type.charts.put(id, new Chart(id, name, new Matrix(cells)));
	 }
	 else if (picPath != null)
	   type.charts.put(id, new Chart(id, name, picPath));
      }
      catch(FileNotFoundException fnfe)
      {
      }
      type.chartGroups.trimToSize();
      type.charts.trimToSize();
   }

   public static Enumeration getChartGroups(String chartType)
   {
      ChartType type = getChartType(chartType);
      if (type == null)
	return null;
      // Keys come in the OrderedHash's stored order, which sets the tab order in the dialogs.
      return type.chartGroups.getKeys().elements();
   }

   public static Vector getChartGroupIds(String chartType, String groupName)
   {
      ChartType type = getChartType(chartType);
      if (type == null)
	return null;
      // Returns null for an unknown group; both the stored ids and the group names were trimmed
      // when loaded.
      return (Vector)type.chartGroups.get(groupName);
   }
   public static Enumeration getCharts(String chartType)
   {
      ChartType type = getChartType(chartType);
      if (type == null)
	return null;
      return type.charts.getKeys().elements();
   }
   public static Chart getChart(String chartType, String chartName)
   {
      ChartType type = getChartType(chartType);
      if (type == null)
	return null;
      return (Chart)type.charts.get(chartName);
   }

   protected static ChartType getChartType(String chartType)
   {
      return (ChartType)chartTypes.get(chartType);
   }
}
