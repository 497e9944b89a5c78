/*
 * Shows one chart either as an image panel or as a table of its matrix, and turns table clicks
 * into numeric values for registered listeners. init picks the view from isImageChart. The table
 * view adds a title label, a click listener and column widths stored under the chart name plus
 * ".colWidths". A press on a data cell reads the matching matrix entry, parses it as a double and
 * passes it to each listener in the order they were added.
 */
package gub.charts;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.MatrixTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.ui.SwingImagePanel;

public class ChartPanel extends JPanel
{
   Chart chart;
   Vector listeners = new Vector();
   JTable table;
   ImageIcon img;

   public ChartPanel(Chart chart)
   {
      this.chart = chart;
      init();
   }

   protected void init()
   {
      if (chart.isImageChart())
	 initImage();
      else
	 initTable();
   }

   protected void initImage()
   {
      SwingImagePanel panel = new SwingImagePanel();
      // If the image file is missing, the stack trace is printed and the panel stays empty with no
      // layout set.
      try
      {
	 panel.setImage(Util.loadImage(chart.getImagePath(), true).getImage());
	 setLayout(new BorderLayout());
	 add(panel, BorderLayout.CENTER);
      }
      catch(FileNotFoundException fnfe)
      {
	 fnfe.printStackTrace();
      }
   }

   protected void initTable()
   {
     table = new JTable(new MatrixTableModel(chart.getMatrix()));
     JLabel tmpLabel = new JLabel(chart.getName());
     table.addMouseListener(new ClickListener(table));

     table.getTableHeader().setReorderingAllowed(false);
     setLayout(new BorderLayout());
     add(tmpLabel, BorderLayout.NORTH);
     table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

     // Minimizing runs before the viewport size is taken, so the scroll area matches the fitted
     // columns.
     minimizeTable();

     table.setPreferredScrollableViewportSize(table.getPreferredSize());
     add(new JScrollPane(table), BorderLayout.CENTER);
   }

   public void minimizeTable()
   {
      if (table == null)
	return;
      // Widths saved earlier under this chart's key are applied after optimizing, so they override
      // the fitted sizes.
      UIUtil.optimizeTable(table);
      Util.restoreColumnWidths(table, chart.getName() + ".colWidths");
   }

   public void saveChartColumnWidths()
   {
      if (table == null)
	return;

      Util.saveColumnWidths(table, chart.getName() + ".colWidths");
   }

   public void addValueListener(ValueSelectedListener l)
   {
      if (l == null)
	return;
      // Null is ignored, and adding the same listener twice makes it fire twice.
      listeners.addElement(l);
   }
   public void removeValueListener(ValueSelectedListener l)
   {
      if (l == null)
	return;
      listeners.removeElement(l);
   }
   protected void notifyValueListeners(ValueSelectedEvent v)
   {
      for(int i=0;i<listeners.size();i++)
      {
	 ((ValueSelectedListener)listeners.elementAt(i)).valueSelected(v);
      }
   }

   public static abstract class ValueSelectedListener
   {
      public abstract void valueSelected(ValueSelectedEvent v);
   }
   public class ValueSelectedEvent
   {
      double value;
      
      public ValueSelectedEvent(double value)
      {
	 this.value = value;
      }
      public double getValue()
      {
	 return value;
      }
   }
   class ClickListener extends MouseAdapter
   {
      JTable table;
      public ClickListener(JTable table)
      {
	 this.table = table;
      }

      protected void handleEvent(MouseEvent me)
      {
        int col = table.columnAtPoint(me.getPoint());
        int row = table.rowAtPoint(me.getPoint());
	// Clicks in the first column and outside any row are ignored. Matrix rows are offset by one
	// from table rows, so a click on table row 0 reads matrix row 1.
	if ((col < 1) || (row < 0))
	  return;
	
	String tmp = (String)chart.getMatrix().get(col, row+1);
	double dVal;
	// Entries that do not parse as numbers are dropped without notifying anyone.
	try
	{
	   dVal = ValueUtil.getDoubleValue(tmp);
	   notifyValueListeners(new ValueSelectedEvent(dVal));
	}
	catch(Throwable t)
	{
	}
      }

      public void mousePressed(MouseEvent me)
      {
	 handleEvent(me);
      }
   }
}
