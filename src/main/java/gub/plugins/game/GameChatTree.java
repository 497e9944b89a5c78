/*
 * A tree of games and chat rooms whose tooltip lists the users of the channel under the mouse.
 * Callers supply a map from node names to channel names and refresh the user list of each channel.
 * Only channels whose name starts with "#" get a user tooltip; all other nodes use the default
 * tooltip.
 */
package gub.plugins.game;

import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class GameChatTree	extends JTree
{
	Hashtable hashPredefinedChatRooms;
	Hashtable roomUsers = new java.util.Hashtable();

	public GameChatTree(java.util.Hashtable hashTreeNodes)
	{
		super(hashTreeNodes);
		// A non-null tooltip registers the tree with Swing's tooltip manager, so
		// getToolTipText(MouseEvent) is called on hover.
		this.setToolTipText("");
	}

	public void setPrefinedChatRooms(Hashtable ht)
	{
		this.hashPredefinedChatRooms = ht;
	}

	public void clearRoomUsers()
	{
		roomUsers.clear();
	}

	public void addRoomUsers(String channelName, List users)
	{
		roomUsers.put(channelName, users);
	}

	public String getToolTipText(MouseEvent event)
	{
		if (this.getRowForLocation(event.getX(), event.getY()) == -1)
			return super.getToolTipText(event);
		TreePath path = this.getPathForLocation(event.getX(), event.getY());
		DefaultMutableTreeNode lastNode =
			(DefaultMutableTreeNode) path.getPathComponent(path.getPathCount() - 1);
		if (
			(lastNode.getUserObject() != null) &&
	 		(lastNode.getUserObject() instanceof String))
		{
			String channel = (String) lastNode.getUserObject();
			// setPrefinedChatRooms must have been called first. A node name found in that map is
			// replaced by its channel: node "Lobby" mapped to "#lobby" with users ann and bob
			// shows "User(s): ann, bob".
			if (hashPredefinedChatRooms.containsKey(channel))
				channel = (String) hashPredefinedChatRooms.get(channel);

			if (channel.startsWith("#"))
			{
				List users = (List) roomUsers.get(channel);
				if ((users == null) || (users.size() == 0))
					return "User(s): none";
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append("User(s): ");
					for (int i = 0; i < users.size(); i++)
					{
						if (i > 0)
							sb.append(", ");
						sb.append(users.get(i));
					} // end for
					return sb.toString();
				} // end else
			}
			else
				return super.getToolTipText(event);
		} // end of if ()
		else
		{
			return super.getToolTipText(event);
		}
	}
}
