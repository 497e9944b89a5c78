/*
 * Shows each piece event it receives as a line in a scrolling text area once it is installed into
 * a game controller, so the delivery of plugin messages can be watched.
 */
package gub.plugins;

import gub.GameController;
import gub.event.PieceEvent;

import javax.swing.JScrollPane;

import pd.sgbeal.ui.BonusJTextArea;

public class TestPlugin extends gub.plugins.BasePlugin
{
	BonusJTextArea jtaMessages;
	JScrollPane scroller;

	public TestPlugin()
	{
		super();
		this.setName("Test Plugin");
		this.setVersion("0.1");
		this.setTabName("TestPlugin");
		this.setAboutText("For testing receiving of messages for plugins.");
		this.jtaMessages = new BonusJTextArea();
		this.scroller = new JScrollPane(this.jtaMessages);
		this.add("Center", this.scroller);
	}

	public void pieceEvent(PieceEvent be)
	{
		// Each event adds one line holding the event's type, a colon and the event's id.
		this.jtaMessages.append(be.getType() + ": " + be.getId() + "\n");
	}

	// When a plugin is installed
	public void plugin(GameController gc)
	{
		// super.plugin runs first, and only then is the listener registered, so events arrive only
		// after installation.
		super.plugin(gc);
		gc.addPieceListener(this);
	}
}
