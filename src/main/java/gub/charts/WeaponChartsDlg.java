/*
 * Opens a frame of weapon chart tabs, one per chart group, above a row with Clear and Display
 * buttons and a total-damage field. Every ChartPanel shares one AddDamage listener, so pressing a
 * chart cell adds its value to the field. Display sends the total as a message through the game
 * plugin in the given style. Closing saves the column widths and resets the total.
 * Charts.loadCharts must already have run for the weapons type.
 */
package gub.charts;

import gub.board.RestoreSavePosition;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.util.ValueUtil;

/**
 * Window showing weapon charts; clicking a chart value adds it to the total
 * damage, which can be cleared or sent as a message.
 */

public class WeaponChartsDlg extends JFrame implements ActionListener,
                                                       RestoreSavePosition
{
   /**
    * Action commands that actionPerformed uses to tell the two buttons apart.
    */
   final static String CLEAR_DAMAGE = "CLEAR_DAMAGE";
   final static String DISPLAY_DAMAGE = "DISPLAY_DAMAGE";

   JTextField totalDamage;
   AddDamage damageListener;
   GamePlugin plugin;
   String weaponsType;
   /**
    * Style string passed unchanged with each damage message that is sent.
    */
   String damageStyle;

   JTabbedPane tabs;


   public WeaponChartsDlg(String title, String weaponsType, GamePlugin plug, String style)
   {
      super(title);
      plugin = plug;
      this.weaponsType = weaponsType;
      damageStyle = style;
      init();
   }

   protected void init()
   {
      tabs = new JTabbedPane();
      JPanel canvas = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton clearBtn = new JButton("Clear");
      JButton displayBtn = new JButton("Display");
      clearBtn.setActionCommand(CLEAR_DAMAGE);
      clearBtn.addActionListener(this);
      displayBtn.setActionCommand(DISPLAY_DAMAGE);
      displayBtn.addActionListener(this);

      totalDamage = new JTextField(6);
      totalDamage.setText("0");
      damageListener = new AddDamage();

      canvas.add(clearBtn);
      canvas.add(displayBtn);
      canvas.add(new JLabel("Total Damage: "));
      canvas.add(totalDamage);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(tabs, BorderLayout.CENTER);
      getContentPane().add(canvas, BorderLayout.SOUTH);
      Enumeration chartGroups = Charts.getChartGroups(weaponsType);
      String groupName;
      while(chartGroups.hasMoreElements())
      {
	groupName = (String)chartGroups.nextElement();
	tabs.addTab(groupName,
		     new ChartsGroupPanel(getWeaponCharts(Charts.getChartGroupIds(weaponsType,
		                    groupName)),  damageListener));
      }
		    
      setSize(400,275);
      show();
      addWindowListener(new ClearOnClose());
      // Tables are fitted only after the frame is shown, once all tabs exist.
      for(int i=0;i<tabs.getTabCount();i++)
      {
	 ((ChartsGroupPanel)tabs.getComponentAt(i)).minimizeTables();
      }

   }

   public String getWindowName()
   {
      return "WeaponsChart" + weaponsType + "Windows";
   }
   /**
    * Unknown ids are skipped, and a null list gives null.
    */
   protected Vector getWeaponCharts(Vector chartIds)
   {
      if (chartIds == null)
	return null;
      Vector ret = new Vector();
      Chart chart;
      for(int i=0;i<chartIds.size();i++)
      {
         chart = Charts.getChart(weaponsType, (String)chartIds.elementAt(i));
	 if (chart != null)
	   ret.addElement(chart);
      }
      return ret;
   }
   /**
    * Clear sets the text back to 0. Display sends the field text as typed, without parsing it.
    */
   public void actionPerformed(ActionEvent ae)
   {
      if (ae.getActionCommand().equals(CLEAR_DAMAGE))
	totalDamage.setText("0");
      else if (ae.getActionCommand().equals(DISPLAY_DAMAGE))
	plugin.sendMessage("Total Weapons Damage = " + totalDamage.getText(), damageStyle);
   }
   class AddDamage extends ChartPanel.ValueSelectedListener
   {
      public void valueSelected(ChartPanel.ValueSelectedEvent event)
      {
	 // Text that cannot be parsed, such as after a user edit, counts as 0, so the next click
	 // starts over from the clicked value. Example: field "2.5" and a click on 3 give "5.5"; field
	 // "0" and a click on 1 give "1.0".
	 String val = totalDamage.getText();
	 double curDamage = 0;
	 try
	 {
	    curDamage = ValueUtil.getDoubleValue(val);
	 }
	 catch(Throwable t)
	 {
	 }
	 totalDamage.setText((curDamage + event.getValue()) + "");
      }
   }

   class ClearOnClose extends WindowAdapter
   {
      /**
       * The default close operation is left unchanged, so the frame still hides after this, and
       * the cleared total is ready for the next opening.
       */
      public void windowClosing(WindowEvent we)
      {
	for(int i=0;i<tabs.getTabCount();i++)
	{
	  ((ChartsGroupPanel)tabs.getComponentAt(i)).saveChartColumnWidths();
	}
	totalDamage.setText("0");
      }
   }
}
