/*
 * Serves as a Swing panel base for plugins. It stores display metadata (name, tab name, version,
 * about text), lays out an Unplug/About button row at the bottom, and keeps a list of plugin
 * listeners to which it fires PluginEvents. plugin attaches a GameController and then fires a
 * plug-in message. The Unplug button asks for confirmation and hands the plugin back to that
 * controller. The listener methods are empty, so subclasses override only the events they need.
 */
package gub.plugins;

import gub.GUBProperties;
import gub.GameController;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Base class for Plugins for GUB.
 */
public class BasePlugin extends JPanel
            implements GUBPlugin,
            GUBProperties,
            PieceListener,
            BoardListener,
            PluginListener,
            GenericMessageListener
{

	/**
	 * This is null until plugin is called; unplugMe checks for null before using it.
	 */
	protected GameController game = null;

	private String strAbout = "";
	private String strName = "BasePlugin";
	private String strVersion = "0.1";
	private String strTabName = "Plugin";

	/**
	 * Holds the listeners notified by firePluginEvent, in the order they were added; null is never
	 * stored.
	 */
	private Vector vecPluginListeners = new Vector();
	private ButtonsPanel buttons;

	public BasePlugin()
	{
		setLayout(new BorderLayout());
		buttons = new ButtonsPanel();

		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		add(BorderLayout.SOUTH, buttons);
	}

	/**
	 * Returns the button display panel for this plugin. Subclasses can customize
	 * the about/unplug buttons by calling methods on the object they get from
	 * this method.
	 */
	protected ButtonsPanel getButtonsPanel()
	{
		return buttons;
	}

	public String getAboutText()
	{
		return strAbout;
	}

	protected void setAboutText(String strAbout)
	{
		this.strAbout = strAbout;
	}

	/**
	 * Returns the fully qualified name of the class.
	 */
	public String getPluginId()
	{
		return this.getClass().getName();
	}

	/**
	 * Overrides Component.getName, so the panel's Swing name is this plugin's display name, which
	 * also titles the unplug confirmation.
	 */
	public String getName()
	{
		return strName;
	}

	public void setName(String strName)
	{
		this.strName = strName;
	}

	public String getTabName()
	{
		return strTabName;
	}

	public void setTabName(String strTabName)
	{
		this.strTabName = strTabName;
	}

	public String getVersion()
	{
		return strVersion;
	}

	protected void setVersion(String strVersion)
	{
		this.strVersion = strVersion;
	}

	/**
	 * Returns <code>this</code>. Subclasses would want to override to return
	 * differnet components.
	 */
	public Component getUserInterface()
	{
		return this;
	}

	public int getDisplayStyle()
	{
		return 0;
	}

	public void plugin(GameController game)
	{
		this.game = game;
		// Announces the plug-in as a MsgPluginGeneric event carrying the display name as both old
		// and new value.
		firePluginEvent("MsgPluginGeneric", getName() + " plugging in.");
	}

	/**
	 * Returns the GameController associated with this plugin object.
	 */
	protected GameController getGameController()
	{
		return game;
	}

	/** Does nothing by default. */
	public void unplug()
	{

	}

	public void boardEvent(BoardEvent be)
	{
	}

	public void pieceEvent(PieceEvent pe)
	{
	}

	public void pluginEvent(PluginEvent pe)
	{
	}

	public void genericMessageEvent(GenericMessageEvent ge)
	{
	}

	public void firePluginEvent(PluginEvent pe)
	{
		// Listeners are called synchronously on the calling thread in insertion order.
		for (int i = 0; i < vecPluginListeners.size(); i++)
		{
			((PluginListener) vecPluginListeners.elementAt(i)).pluginEvent(pe);
		}
	}

	public void firePluginEvent(String type, Object obj)
	{
		// Passing obj twice makes the event's old and new values the same object.
		firePluginEvent(new PluginEvent(this, type, obj, obj));
	}

	public void firePluginEvent(String type, Object oldObj, Object newObj)
	{
		firePluginEvent(new PluginEvent(this, type, oldObj, newObj));
	}

	public void addPluginListener(PluginListener pl)
	{
		if (pl == null)
		{
			return;
		}
		vecPluginListeners.addElement(pl);
	}

	public void removePluginListener(PluginListener pl)
	{
		if (pl == null)
		{
			return;
		}
		vecPluginListeners.removeElement(pl);
	}

	private void message(String type, String message)
	{
		firePluginEvent(type, message);
	}

	protected void about()
	{
		Frame f = Util.getFirstFrame(this);
		PluginAboutDialog dlg = new PluginAboutDialog(f, this);
		dlg.show();
	}

	private String getMyName()
	{
		return getName();
	}

	private void unplugMe()
	{
		// When the plugin is not plugged in, there is no controller to hand it back to, so no
		// dialog is shown.
		if (getGameController() == null)
			return;
		int answer = JOptionPane.showConfirmDialog(Util.getFirstFrame(this),
		             "Are you sure you want to unplug " + getMyName() + "?",
		             "Unplug " + getMyName() + "?",
		             JOptionPane.YES_NO_OPTION,
		             JOptionPane.WARNING_MESSAGE);
		// Any other answer, including closing the dialog, leaves the plugin in place.
		if (answer == JOptionPane.YES_OPTION)
		{
			getGameController().unplug(this);
		}
	}

	/**
	 * Returns this plugin's "About" button.
	 */
	public JButton getAboutButton()
	{
		return buttons.getAboutButton();
	}

	/**
	 * Returns this plugin's "Unplug" button.
	 */
	public JButton getUnplugButton()
	{
		return buttons.getUnplugButton();
	}

	protected class ButtonsPanel
	            extends JPanel
	            implements ActionListener
	{
		JButton jbtnAbout = new JButton("About");
		JButton jbtnUnplug = new JButton("Unplug");

		public ButtonsPanel()
		{
			setLayout(new GridLayout(1, 2));
			// The unplug button is added first, so in the one-row, two-column grid it sits on the
			// left and About on the right.
			add(jbtnUnplug);
			jbtnUnplug.setActionCommand("ACTION_UNPLUG");
			jbtnUnplug.addActionListener(this);
			add(jbtnAbout);
			jbtnAbout.setActionCommand("ACTION_ABOUT");
			jbtnAbout.addActionListener(this);
		}

		/** Returns this plugin's unplug button. */
		private JButton getUnplugButton()
		{
			return jbtnUnplug;
		}

		/** Returns this plugin's "about" button. */
		private JButton getAboutButton()
		{
			return jbtnAbout;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Dispatches on the action commands set in the constructor rather than on the source
			// button.
			if (e.getActionCommand().equals("ACTION_ABOUT"))
			{
				about();
			}
			if (e.getActionCommand().equals("ACTION_UNPLUG"))
			{
				unplugMe();
			}
		}
	}

}
