package gub.plugins;

import gub.GUB;
import gub.event.PluginEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;

import pd.sgbeal.file.DelimitedFile;

/**
 * A Plugin Launcher.
 *<br><br>
 *   Table of contents
 *<pre>
 *      .  Actions
 *<br>
 *      .  Classes
 *         <nl>     MouseHandler  general handler for mouse events
 *         </nl>
 *</pre>
 */
public class PluginLauncher extends BasePlugin  implements ActionListener
{
	/*
	 * Variable Encapsulation
	 */
	
	// Actions
	static final String ACTION_LAUNCH = "ACTION_LAUNCH";
	static final String ACTION_SELECT_FILE = "ACTION_SELECT_FILE";
	static final String ACTION_KILL_EVERY_MOTHERFUCKIN_ONE = "ACTION_KILL_EVERY_MOTHERFUCKIN_ONE";
	DefaultListModel dlmClassList;
	JTree        jtree;
	JButton      jbtnLaunch;
	JButton      jbtnClearAll;
	JTextField   jtfClassName;
	JTextField   jtfTitle;
	JPanel       pnlControls;
	JPanel       pnlText;
	MouseHandler mouseHandler;
	Hashtable hashPlugins = new Hashtable();

/* ------------------------------------------------------------------*/
	/**
 	 * Constructs the launcher panel and reads the plugins table from
 	 * the named file.
 	 *
 	 * @param fileName  name of plugins table
	 */
	public PluginLauncher (String fileName)
	{
		// set higher things
		this.setName("Activity Launcher");
		this.setTabName("Activity Launcher");
		this.setVersion("");
		this.setAboutText(
			"Launches Game Plugins and starts Chat sessions.\n" +
			"by Alex Marlow");
		Hashtable h = new Hashtable();
		hashPlugins = this.readPluginsFile(fileName);
		if (hashPlugins == null)
		{
			hashPlugins = new Hashtable();
		} // end if
		h.put("Root", hashPlugins);

		 // get and save the handler for all mouse actions
		this.mouseHandler = new MouseHandler();

		this.setBorder(new EtchedBorder());
		this.setLayout(new BorderLayout());

		// List of Java Classes available to be launched
		this.dlmClassList = new DefaultListModel();

		//build controls panel which will handle the two text fields
		this.jtfClassName = new JTextField("Type plugin name or select from below.", 20);
		this.jtfClassName.addActionListener((ActionListener) this);
		this.jtfClassName.setToolTipText("Type in class name and hit ENTER");
		this.jtfTitle = new JTextField("Title", 10);
		this.jtfTitle.addActionListener((ActionListener) this);
		this.jtfTitle.setToolTipText("Type in title and hit ENTER");
		this.pnlControls = new JPanel();
		this.pnlControls.setLayout(new BorderLayout());
		this.pnlText = new JPanel();
		this.pnlText.setLayout(new GridLayout(1, 2));
		this.pnlText.add(jtfTitle);
		this.pnlText.add(jtfClassName);
		JLabel jtfLabel = new JLabel("Or type in your own:");
		jtfLabel.setToolTipText("Type in a plugin's class name and tap ENTER");
		this.pnlControls.add(jtfLabel, BorderLayout.NORTH);
		this.pnlControls.add(this.pnlText, BorderLayout.CENTER);
		this.add(pnlControls, BorderLayout.SOUTH);

		// make a buttons panel for the buttons
		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FlowLayout(FlowLayout.CENTER));

		// create the buttons
		this.jbtnLaunch = new JButton("Plug In");
		jbtnLaunch.setToolTipText("Click to plug in selected plugin");
		jbtnLaunch.setActionCommand(ACTION_LAUNCH);
		jbtnLaunch.addActionListener(this);
		pnlButtons.add(this.getAboutButton());
		this.jbtnClearAll = new JButton("Unplug All");
		this.jbtnClearAll.setToolTipText("Click to unplug ALL plugins");
		this.jbtnClearAll.setActionCommand(ACTION_KILL_EVERY_MOTHERFUCKIN_ONE);
		this.jbtnClearAll.addActionListener(this);

		// add the buttons panel to the controls panel
		this.pnlControls.add(pnlButtons, BorderLayout.SOUTH);

		jtree = new JTree(h);
		jtree.addMouseListener(this.mouseHandler);
		jtree.setFont(new Font("Monospaced",Font.PLAIN,12));
		this.add(new JScrollPane(jtree), BorderLayout.CENTER);

		// 'double-click to launch' label on top
		JLabel labelDoubleClick = new JLabel("Double-click to launch:");
		labelDoubleClick.setToolTipText("Double-click a plugin's name to launch it");
		this.add(labelDoubleClick, BorderLayout.NORTH);
	}

	private Hashtable readPluginsFile(String fileName)
	{
		Hashtable hash = null;
		// process a delimited file
		DelimitedFile file =
			new DelimitedFile(fileName, ",", true, GUB.loadFilesAsResource());
		if (fileName == null)
		{
			return hash;
		} // end if
		try
		{
			hash = file.loadIntoHash();
		} // end try
		catch (FileNotFoundException fnfe)
		{
			hash = null;
		} // end catch
		return hash;
	} // end readPluginsFile


/* ------------------------------------------------------------------*/
	/**
	 * Sends a message to Launcher telling it to open a plugin of the
 	 * selected type.
  	 */
	void requestForm (String title, String className)
	{
		firePluginEvent(
			new PluginEvent(
				this,
				"MsgPluginRequestPlugin",
				title,
				className));
	} // end requestForm



/* ------------------------------------------------------------------*/
	/**
 	 * overload requestForm allowing default parameter
 	 */
	void requestForm (String name)
	{
		requestForm(null, name);
	} // end 


/* ------------------------------------------------------------------*/
	/**
 	 * Based upon the class name and title typed in.  Create a plugin of
  	 * this type
 	 */
	void chooseClass ()
	{
		String title = this.jtfTitle.getText();
		String className = this.jtfClassName.getText();
		this.jtfClassName.select(0, 0);

		// check the name for spaces
		if (className.indexOf(" ") > -1)
		{
			this.jtfClassName.setCaretPosition(className.indexOf(" "));
			firePluginEvent(
				new PluginEvent(
					this,
					"MsgPluginGenericError",
					"The name '" + className + "' is not a valid class name. It has spaces.",
					null));
			return;
		}
		if (title.length() < 1)
		{
			try
			{
				title = className.substring(className.lastIndexOf(".")+1);
			}
			catch (Exception e)
			{
				title = className;
			}
		}
		this.requestForm(title, className);
	} //end of chooseClass


/* ------------------------------------------------------------------*/
	/**
 	 * Interface to respond to ENTER in the text fields and to launch the
 	 * selected plugin.  The unplug-all command is ignored.
 	 */
	public void actionPerformed (java.awt.event.ActionEvent e)
	{
		if (!e.getActionCommand().equals(ACTION_KILL_EVERY_MOTHERFUCKIN_ONE)
			&& !e.getActionCommand().equals(ACTION_LAUNCH))
		{
			if (e.getSource() == this.jtfClassName)
			{
				// send a request to choose a plugin class
				chooseClass();
			} // end if
			else if (e.getSource() == this.jtfTitle)
			{
				this.jtfClassName.requestFocus();
				this.jtfClassName.selectAll();
			} // end else if
		} // end if
		else if (e.getActionCommand().equals(ACTION_LAUNCH))
		{
			Object node = this.jtree.getLastSelectedPathComponent();
			if (node != null && this.hashPlugins.containsKey(node.toString()))
			{
				requestForm(node.toString());
			} // end if
		} // end else if
	}


/* ------------------------------------------------------------------*/
	/**
 	 * Returns the name of this Plugin Launcher object.
 	 *
 	 * @return The plugin name <code>String</code> value.
	 */
	public String getName ()
	{
		return "Plugin Launcher";
	}
	
  /**
 	 * A Handler for mouse events on the tree.
 	 */
	class MouseHandler extends MouseAdapter implements Serializable
	{
 	/*
 	 * Interfaces
 	 */
		public void mouseClicked (MouseEvent e)
		{
			if (e.getSource() == jtree)
			{
				if (e.getClickCount() > 1) // double-click
				{
					// launch
					PluginLauncher.this.actionPerformed(
						new ActionEvent(this, ActionEvent.ACTION_FIRST, ACTION_LAUNCH));
				} // end if
			} // end if

		} // end of mouseClicked

	} // end of inner class MouseHandler

	

} // end of class PluginLauncher
