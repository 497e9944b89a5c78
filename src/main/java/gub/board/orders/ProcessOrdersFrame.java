/*
 * Swing window that loads order lists from files into tabs and runs each order through the
 * executor registered for its order type, appending each non-empty result message to a text area.
 * actionPerformed passes every button click to DlgUtils.invokeHandler, and the public on-prefixed
 * methods carry the component names. Orders can be run one at a time from the selected tab, all at
 * once, or up to a sync point marker, with currentPt holding the last sync point chosen or
 * reached. Before each run the distance combo sets the shared filter's minimum distance, and
 * closing the window saves its bounds and unregisters it from the game panel.
 */
package gub.board.orders;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;
import com.cim.util.swing.beans.GroupBox;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import pd.foam.FoamLoader;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.JFileSaver;

/**
 * The frame for processing orders
 */
public class ProcessOrdersFrame extends JFrame implements ActionListener {

	private JButton processTopOrder;
	private JButton processAllOrders;
	private JButton btnClse;
	private JButton btnFileOpen;
	private JButton btnFileClose;
	private JButton btnSaveToFile;
	private JButton btnProcessToSyncPt;
	private JButton btnSelectSync;
	private JComboBox distanceFilter;
	private JLabel distanceLabel;
	private JTabbedPane orderPane;
	private JTextArea messageArea;
	private JLabel labelSyncPoint;
	private GroupBox filterGroup;
	/**
	 * Shared by every processing path; its minimum distance is reset from the combo's selected
	 * index before each run.
	 */
	MoveToOrderFilter filter = new MoveToOrderFilter();
	/**
	 * Maps an order type string to its OrderExecutor and is fetched from the game plugin once, in
	 * the constructor; a type with no entry produces a "No Executor" message instead of an
	 * exception.
	 */
	HashMap executors;
	GameController gc;
	/**
	 * Starting folder for the open dialog; after each successful load it becomes the loaded file's
	 * folder.
	 */
	File ordersDir = new File(".");

	/**
	 * Last sync point selected or reached; null until one is selected, and process-to-sync refuses
	 * to run while it is null.
	 */
	SyncPoint currentPt;
	/**
	 * Constructor 
	 */
	public ProcessOrdersFrame(GameController gc, String title)
	{
		super(title);
		this.gc = gc;
		executors = gc.getGamePlugin().getOrderExecutors();
		// The layout comes from a gui_xml resource, and the components below are looked up by
		// name, so each name must match one in that resource.
		JPanel p = FoamLoader.loadResource("forms/base/orders/ProcessOrders.gui_xml");
		setContentPane(p);
		processTopOrder = (JButton) DialogResource.getComponentByName(p,"processTopOrder");
		processAllOrders = (JButton) DialogResource.getComponentByName(p,"processAllOrders");
	    btnClse = (JButton) DialogResource.getComponentByName(p,"btnClse");
	    btnFileOpen = (JButton) DialogResource.getComponentByName(p,"btnFileOpen");
	    btnFileClose = (JButton) DialogResource.getComponentByName(p,"btnFileClose");
	    btnSaveToFile = (JButton) DialogResource.getComponentByName(p,"btnSaveToFile");
	    btnProcessToSyncPt = (JButton) DialogResource.getComponentByName(p,"btnProcessToSyncPt");
	    btnSelectSync = (JButton) DialogResource.getComponentByName(p,"btnSelectSync");
	    distanceFilter = (JComboBox) DialogResource.getComponentByName(p,"distanceFilter");
	    distanceLabel = (JLabel) DialogResource.getComponentByName(p,"distanceLabel");
	    messageArea = (JTextArea) DialogResource.getComponentByName(p,"messageArea");
   	    orderPane = (JTabbedPane) DialogResource.getComponentByName(p,"orderPane");
   	    labelSyncPoint = (JLabel) DialogResource.getComponentByName(p,"labelSyncPoint");
   	    filterGroup = (GroupBox ) DialogResource.getComponentByName(p,"filterGroup");
   	    Vector filterModel = new Vector();
   	    // Choices are 0 through 100 as strings, so each entry equals its position and
   	    // getSelectedIndex gives the distance directly: picking "25" gives index 25.
   	    for(int i = 0; i < 101; i++)
   	    {
   	    	filterModel.addElement(i + "");
   	    }
   	    distanceFilter.setModel(new DefaultComboBoxModel(filterModel));
		processTopOrder.addActionListener(this);
		processAllOrders.addActionListener(this);
		btnClse.addActionListener(this);
		btnFileOpen.addActionListener(this);
		btnFileClose.addActionListener(this);
		btnSaveToFile.addActionListener(this);
		btnProcessToSyncPt.addActionListener(this);
		btnSelectSync.addActionListener(this);
		pack();
		// Pressing Enter processes the top order of the selected tab.
		getRootPane().setDefaultButton(processTopOrder);
		Util.restoreWindowBounds(this, "ProcessOrders");
		// A title-bar close is routed through RestoreBounds, so it saves bounds and unregisters
		// the window just like the close button.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new RestoreBounds());
		show();
	}
	
	/**
	 * A action has occurred
	 */
	public void actionPerformed(ActionEvent e)
	{
		DlgUtils.invokeHandler(this,e);
		return;
	}
	
	/**
	 * Process the top orders
	 */
	public void onprocessTopOrder()
	{
		int idx = orderPane.getSelectedIndex();
		JTable table = ((OrderWrapperPanel) orderPane.getComponentAt(idx)).getTable();
		Order order = ((OrderTableModel) table.getModel()).getTopOrder();
		if(order != null)
		{
			filter.setMinimumDistance(distanceFilter.getSelectedIndex());
			try {
			    OrderExecutor executor = (OrderExecutor) executors.get(order.getOrderType());
				String ret = null;
				if(executor == null)
					ret = "No Executor for Order " + order.getOrderType();
				else
					ret = executor.execute(gc, order, this.filter);
			    ((OrderTableModel) table.getModel()).deleteTopOrder();
				// Empty results add no line to the message area.
				if(ret.length() > 0)
					messageArea.getDocument().insertString(messageArea.getDocument().getLength(), ret + "\n", null);
			
			} catch(Throwable t) {
				 t.printStackTrace();
				 JOptionPane.showMessageDialog(
						 orderPane,
						 "Problem processing order. Error:" + t.getMessage(),
						 "Processing Order Error",
						 JOptionPane.ERROR_MESSAGE);
			}
		}
		return;
	}
	
	/**
	 * Process all the orders
	 */
	public void onprocessAllOrders()
	{
		
		try {
			for(int i = 0;i < orderPane.getTabCount(); i++)
			{
				JTable table = ((OrderWrapperPanel) orderPane.getComponentAt(i)).getTable();
				// Each tab is run in full and then emptied; an exception ends the loop, leaving
				// the failing tab and all later tabs uncleared.
				processAllOrders(((OrderTableModel) table.getModel()).getOrders());
				((OrderTableModel) table.getModel()).clearOrders();
			}
		}catch(Throwable t) {
			 t.printStackTrace();
		}
		return;
	}
	
	/**
	 * Process all the orders
	 */
	public void processAllOrders(List orders) throws Exception
	{
		if(orders != null)
			  System.out.println("num of orders = " + orders.size());
		// Orders are not removed here; callers clear the list after this returns. An exception
		// from an executor ends the loop and propagates, so the remaining orders are not run.
		if(orders != null && orders.size() > 0)
		{
			filter.setMinimumDistance(distanceFilter.getSelectedIndex());
			for(int i = 0; i < orders.size(); i++)
			{
				Order order = (Order) orders.get(i);
				OrderExecutor executor = (OrderExecutor) executors.get(order.getOrderType());
				String ret = null;
				if(executor == null)
					ret = "No Executor for Order " + order.getOrderType();
				else
					ret = executor.execute(gc, order, filter);
				if(ret.length() > 0)
				  messageArea.getDocument().insertString(messageArea.getDocument().getLength(), ret + "\n", null);
			}
		}
		  
		return;
	}
	
	/**
	 * Process the orders until the given synchronization point
	 */
	public int processOrdersToSynchPoint(List orders, SyncPoint pt) throws Exception
	{
		if(orders != null)
			  System.out.println("num of orders = " + orders.size());
		if(orders != null && orders.size() > 0)
		{
			filter.setMinimumDistance(distanceFilter.getSelectedIndex());
			for(int i = 0; i < orders.size(); i++)
			{
				Order order = (Order) orders.get(i);
				// SyncPoint entries are never executed. One matches when its unit name equals pt's
				// name and its first parameter equals pt's value; other sync points are passed
				// over.
				if("SyncPoint".equals(order.getOrderType()))
				{
					// if this is the synch point, then stop
					if (pt.getName().equals(order.getUnitName()) && pt.getValue().equals(order.getParameters()[0]))
					{
						// Returns the marker's index, which is the count of entries handled before
						// it: a marker at position 3 means entries 0 to 2 were processed.
						return i;
					}
				}
				else
				{
				    OrderExecutor executor = (OrderExecutor) executors.get(order.getOrderType());
					String ret = null;
					if(executor == null)
						ret = "No Executor for Order " + order.getOrderType();
					else
						ret = executor.execute(gc, order, filter);
					if(ret.length() > 0)
					  messageArea.getDocument().insertString(messageArea.getDocument().getLength(), ret + "\n", null);
			    }
			}
		}
		// When no marker matches, every order was run, and the list size is returned.
		return orders.size();
		
	}
	
	/**
	 * Close this window
	 */
	public void onbtnClse()
	{
		  // Same shutdown as RestoreBounds.windowClosing: save bounds, unregister from the game
		  // panel, drop the controller, dispose.
		  Util.saveWindowBounds(this, "ProcessOrders");
		  gc.getGamePanel().removeFloatingWindow(this);
		  gc = null;
		  this.dispose();
	}
	
	/**
	 * Open a file
	 */
	public void onbtnFileOpen()
	{
		 JFileChooser chooser = new JFileChooser(ordersDir.getPath());
		 chooser.setFileFilter(new ExtensionFilter("orders","Orders File"));
		 chooser.setDialogTitle("Select orders file");
		 int returnVal = chooser.showOpenDialog(this);
		 if(returnVal == JFileChooser.APPROVE_OPTION) {
			 File f = chooser.getSelectedFile();
			 try
			 {	
				 // The tab and the remembered folder change only after loading succeeds.
				 List loaded = Order.loadOrders(f.getPath());
				 String tabName = f.getName();
				 // The tab title is the file name without its last extension, so "turn3.orders"
				 // becomes "turn3"; a name with no dot is used whole.
				 int dotidx = tabName.lastIndexOf(".");
				 if(dotidx >= 0)
					 tabName = tabName.substring(0,dotidx);
				 orderPane.addTab(tabName, new OrderWrapperPanel(loaded));
				 // Appending a separator and "." makes getPath name the folder itself for the next
				 // chooser.
				 ordersDir = new File(f.getParent() + File.separator + ".");
			 }catch(IOException ioe) {
				 ioe.printStackTrace();
				 JOptionPane.showMessageDialog(
					 	 orderPane,
						 "Problem loading file. Error:" + ioe.getMessage(),
						 "Loading Orders Errors",
						JOptionPane.ERROR_MESSAGE);
			 }
		 }
	}
	
	/**
	 * close a file
	 */
	public void onbtnFileClose()
	{
		// Discards the selected tab and its orders without running them.
		orderPane.remove(orderPane.getSelectedIndex());
	}
	
	/**
	 * Save message area to a file
	 */
	public void onbtnSaveToFile()
	{
		JFileSaver saver = new JFileSaver();
		// The text is captured when the button is pressed.
		saver.setTextToSave(messageArea.getText());
		saver.setFileFilter(new ExtensionFilter("txt","Text File"));
		saver.setExtension("txt");
		saver.showSaveDialog(this);
	}
	
	
	/**
	 * Update the sync point
	 */
	protected void updateSyncPoint()
	{
		// The label shows currentPt's toString, or is blanked when no point is chosen.
		if(currentPt == null)
			labelSyncPoint.setText("");
		else
			labelSyncPoint.setText(currentPt.toString());
	}
	
	/**
	 * Process the orders through the synchronizationPoint
	 */
	public void onbtnProcessToSyncPt()
	{
		if(currentPt == null)
		{
			JOptionPane.showMessageDialog(
					orderPane,
					"Please select a starting Synch Point",
					"No Synch Point selected",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The target is the plugin's next sync point after the current one, not the current one
		// itself.
		SyncPoint pt = gc.getGamePlugin().nextSyncPoint(currentPt);
		String options[] = {"Process the Rest of the Orders","Skip the orders list","Skip to the Next Synch Point","Cancel Processing"};
		int option = 0;
		// The target moves forward each time some tab lacks it and the user picks "Skip to the
		// Next Synch Point". The loop ends when every tab has the target or the user picks option
		// 0 or 1.
		while(true)
		{
			// check if all lists have this syncpoint
			boolean containsOrder = true;
			for(int i = 0; i < orderPane.getTabCount(); i++)
			{
				 if(!((OrderWrapperPanel) orderPane.getComponentAt(i)).syncPtExists(pt.getName(), pt.getValue()))
				 {
					containsOrder = false;
					break;
				 }
			}
			if(containsOrder)
				// We found it
				break;
		    String response = (String) JOptionPane.showInputDialog(
					orderPane,
					"One or more order list missing sync point " + pt.toString() + ". Action: ",
					"Missing Synch Point",
					JOptionPane.QUESTION_MESSAGE,
					 null,options,null);
			if(response == null)
				return;
			// The chosen label is mapped back to its index. option starts at 0 and keeps its
			// previous value if nothing matches.
			for(int i= 0; i < options.length; i++)
			{
			    if(response.equals(options[i]))
			    {
				    option = i;
					break;
			    }
			}
			if(option == 3)
				// cancel
				return;
			// see if we must continue looking for the next synch point
			if(option != 2)
				break;
			pt = gc.getGamePlugin().nextSyncPoint(pt);
		}
		// Now that we know the point to go to, process
		// all the lists to this point
		for(int i = 0; i < orderPane.getTabCount(); i++)
		{
			// first check that this list has the synch point
			OrderWrapperPanel panel = (OrderWrapperPanel) orderPane.getComponentAt(i);
			if(!panel.syncPtExists(pt.getName(), pt.getValue()))
			{
				// A tab lacking the target is run in full and cleared for option 0, "Process the
				// Rest of the Orders". For option 1, "Skip the orders list", the tab is left
				// untouched. When every tab has the target, this branch is never reached.
				if (option != 1)
				{
					// process all orders
					try {
						processAllOrders(panel.getOrders());
						panel.clearOrders();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				continue;
			}
			// process to the synch point
			try {
			 // Runs the orders before the marker, then drops them via removeUpToSyncPt. If running
			 // throws, the removal is skipped and the list keeps all its orders.
			 processOrdersToSynchPoint(panel.getOrders(), pt);
			 panel.removeUpToSyncPt(pt.getName(), pt.getValue());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// currentPt advances to the target even if some tab failed or was skipped.
		currentPt = pt;
		updateSyncPoint();
	}
	
	/**
	 * Select a synchronization point
	 */
	public void onbtnSelectSync()
	{
		// scan all the orders and collect unique list
		// of synchronization points
		ArrayList sync = new ArrayList();
		HashMap syncMap = new HashMap();
		for(int i = 0; i < orderPane.getTabCount(); i++)
		{
			OrderWrapperPanel panel = (OrderWrapperPanel) orderPane.getComponentAt(i);
			List orders = panel.getOrders();
			for(int j = 0; j < orders.size(); j++)
			{
				Order order = (Order) orders.get(j);
				if("SyncPoint".equals(order.getOrderType()))
				{
					// if the list does not contain the synchronization point
				    // then add it
					String key = order.getUnitName() + " " + order.getParameters()[0];
					if(!sync.contains(key))
					{
						SyncPoint pt = new SyncPoint(order.getUnitName(), order.getParameters()[0]);
						sync.add(key);
						syncMap.put(key, pt);
					}
				}
			}
			
		}
		
		// prompt the user to select the synch point
		SortUtil.bubbleSort(sync, SortUtil.stringCompare);
		// The sorted keys become the choices, and the current point's toString is passed as the
		// initial selection.
		String options[] = new String[sync.size()];
		String selected = null;
		sync.toArray(options);
		if(currentPt != null)
			selected = currentPt.toString();
		String response = (String) JOptionPane.showInputDialog(
				orderPane,
				"Select Synch Point:",
				"Synch Point",
				JOptionPane.QUESTION_MESSAGE,
				 null,options,selected);
		if(response == null)
			return;
		// The response is one of the keys, so the lookup returns the matching SyncPoint.
		SyncPoint pt = (SyncPoint) syncMap.get(response);
		// remove all orders up to that point
		for(int i = 0; i < orderPane.getTabCount(); i++)
		{
			OrderWrapperPanel panel = (OrderWrapperPanel) orderPane.getComponentAt(i);
			// Selecting only discards orders before the point in every tab; nothing is executed.
			panel.removeUpToSyncPt(pt.getName(), pt.getValue());
		}
		currentPt = pt;
		updateSyncPoint();
	}
	
	/**
	 * The Window Adapter for restoring bounds
	 */
	class RestoreBounds extends WindowAdapter
	{
		public void windowClosing(WindowEvent e) 
		{
			Util.saveWindowBounds(ProcessOrdersFrame.this, "ProcessOrders");
			gc.getGamePanel().removeFloatingWindow(ProcessOrdersFrame.this);
			gc = null;
			ProcessOrdersFrame.this.dispose();
		}
	}
	
	/**
	 * Tab content: one JTable in a scroll pane, whose OrderTableModel holds the tab's order list.
	 * The other methods forward to that model, so a tab's orders and what its table shows are the
	 * same data.
	 */
	static class OrderWrapperPanel extends JPanel
	{
		 JTable table;
		 
		 public OrderWrapperPanel(List orders)
		 {
			 super();
			 init(orders);
		 }
		 
		 protected void init(List orders)
		 {
			 table = new JTable();
			 table.setModel(new OrderTableModel(orders));
			 setLayout(new BorderLayout());
			 add(new JScrollPane(table),BorderLayout.CENTER);
		 }
		 
		 public JTable getTable()
		 {
			 return table;
		 }
		 
		 public List getOrders()
		 {
			return ((OrderTableModel) table.getModel()).getOrders(); 
		 }
		 
		 public void clearOrders()
		 {
			 ((OrderTableModel) table.getModel()).clearOrders();
		 }
		 
		 public void removeUpToSyncPt(String pt, String pt2)
		 {
			 ((OrderTableModel) table.getModel()).removeUpToSyncPt(pt,pt2);
		 }
		 
		 public boolean syncPtExists(String pt, String pt2)
		 {
		 	return ((OrderTableModel) table.getModel()).syncPtExists(pt,pt2);
		 }
	}
}
