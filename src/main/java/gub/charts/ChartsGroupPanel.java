/*
 * Stacks one ChartPanel per chart vertically inside a scroll pane, with a blank label between
 * charts. Table fitting and width saving are passed on to every panel. An optional value listener
 * is attached to each panel.
 */
package gub.charts;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChartsGroupPanel extends JPanel
{
   Vector charts;
   Vector panels = new Vector();

   public ChartsGroupPanel(Vector charts, ChartPanel.ValueSelectedListener l)
   {
      this.charts = charts;
      init(l);
   }
   public ChartsGroupPanel(Vector charts)
   {
     this(charts, null);
   }

   public void minimizeTables()
   {
      for(int i=0;i<panels.size();i++)
        ((ChartPanel)panels.elementAt(i)).minimizeTable();
   }

   public void saveChartColumnWidths()
   {
      for(int i=0;i<panels.size();i++)
        ((ChartPanel)panels.elementAt(i)).saveChartColumnWidths();
   }

   protected void init(ChartPanel.ValueSelectedListener l)
   {
      // With no charts, the panel gets no layout and no children.
      if (charts == null)
	return;

      JComponent comp;
      JPanel canvas = new JPanel();
      canvas.setLayout(new BoxLayout(canvas, BoxLayout.Y_AXIS));

      for(int i=0;i<charts.size();i++)
      {
	comp = createCharts((Chart)charts.elementAt(i), l);
        // Panels are kept in the same order as the charts, so the minimize and save loops reach
        // every table.
        panels.addElement(comp);
	canvas.add(comp);
	canvas.add(new JLabel("  "));
	comp = null;
      }
      setLayout(new BorderLayout());
      add(new JScrollPane(canvas), BorderLayout.CENTER);
   }
   protected JComponent createCharts(Chart chart, ChartPanel.ValueSelectedListener l)
   {
     ChartPanel pan = new ChartPanel(chart);
     if (l != null)
       pan.addValueListener(l);
     return pan;
   }
}
