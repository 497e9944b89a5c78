package gub.plugins;

import gub.GUBProperties;
import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * List of active (in play) pieces.
 *  
 */
public class ActivePiecesList
            extends BasePlugin
            implements GUBProperties, BoardListener
{
	/**
	 * Provides the data model used in the list.
	 */
	DefaultListModel dlmList;

	/**
	 * A map of names to the game piece attributes the board events carry.
	 */
	Hashtable hash;

	/**
	 * Handles mouse clicks on the list.
	 */
	MouseHandler mouseHandler;

	/**
	 * THe list.
	 */
	JList jlist;

	public ActivePiecesList()
	{
		setName("Active Playing Pieces");
		setTabName("Pcs in Play");
		setVersion("0.6 Beta");
		setAboutText("Scrolls selected piece to the center of the screen "
		             + "(or close by) and moves it to the top of the stack."
		             + "\n" + "by Alex Sample");

		setBorder(new EtchedBorder());

		mouseHandler = new MouseHandler();
		dlmList = new DefaultListModel();
		hash = new Hashtable();
		jlist = new JList(dlmList);
		jlist.addMouseListener(mouseHandler);

		add(new JLabel("Double-click to scroll to a piece"), BorderLayout.NORTH);

		add(new JScrollPane(jlist), BorderLayout.CENTER);

		add(getButtonsPanel(), BorderLayout.SOUTH);

	}

	public void plugin(GameController game)
	{
		super.plugin(game);
		game.addBoardListener(this);
	}

	/**
	 * Implementation of BoardEvent.
	 */
	public void boardEvent(BoardEvent be)
	{
		String key = "";
		if(be.getType().equals("MsgBoardPcAdded"))
		{
		    try{
			GamePieceAttributes piece = (GamePieceAttributes)be.getObject();
			key = piece.getPieceName() +" (id "+piece.getID()+")";
		    }catch(Exception ex){
		    }
		    hash.put(key, be.getObject());
		    dlmList.addElement(key);
		}
		else if(be.getType().equals("MsgBoardPcRemoved"))
		{
		    try{
			GamePieceAttributes piece = (GamePieceAttributes)be.getObject();
			key = piece.getPieceName() +" (id "+piece.getID()+")";
		    }catch(Exception ex){
		    }
		    hash.remove(key);
		    dlmList.removeElement(key);
		}
	}

	/**
	 * Handles mouse clicks for *this.
	 */
	class MouseHandler
	            extends MouseAdapter
	{

		/**
		 * Looks for double-clicks on the list. If it finds one, it scrolls
		 * the selected piece into view and moves it to the front of its
		 * layered pane. NOTE that not all
		 * GamePiece objects must have an associated panel displayed,
		 * depending on the game's implementation. Too bad.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (e.getSource() != jlist || e.getClickCount() < 2)
				return;
			try
			{
				JComponent piece = game.getGamePiece(((GamePieceAttributes) hash.get(jlist.getSelectedValue())).getID());
				piece.scrollRectToVisible(new Rectangle(piece.getX(), piece.getY(),
				                                        piece.getWidth(), piece.getHeight()));
				Container parent = piece.getParent();
				if (parent instanceof JLayeredPane)
					((JLayeredPane) parent).moveToFront(piece);
			}
			catch (Exception ex)
			{
			}
		}
	}

}
