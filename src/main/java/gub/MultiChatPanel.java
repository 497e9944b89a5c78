/*
 * ChatPanel variant that first retitles its tab in the owning MultiChatFrame, by identity, and
 * then records the new channel name through ChatPanel.
 */
package gub;

/**
 *
 * a subclass of ChatPanel that simply adds tab name setting
 *
 */
public class MultiChatPanel extends ChatPanel {

	MultiChatFrame frame;

	public MultiChatPanel (ChatFrame fr) {
		super (fr);
		}

	public MultiChatPanel (ChatFrame fr, ChatPanel.Configuration config) {
		super (fr, config);
		}

	public void setChannelName (String channelName) {
		((MultiChatFrame) container).updateChatPanelName (this, channelName);
		super.setChannelName (channelName);
		} // END setChannelName

	} // END class MultiChatPanel extends ChatPanel
