/*
 * Keeps one ship-card window per piece owner in step with the game by listening to piece and board
 * events. initGameBoardController must run first, because it creates the controller and registers
 * this panel as its listener. Events go to showShipCard, removeShipCard or renameShipCard, which
 * resolve the owner's window in shipCards. showPanel builds a missing window through a
 * PanelAction, which supplies the title, content and container, then updates and optionally
 * selects the piece. removeTab disposes a window once its last piece is gone.
 */
package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.starmada_nova.gp.StarmadaMovingGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabWindow;

/**
 * Provides a place to display various pieces of information to the users.
 */
public class StarmadaGamePanel extends GamePanel implements PieceListener, BoardListener {
	/**
	 * Maps an owner name, or "" for a null owner, to a window that is both a TabWindow and a
	 * MultiPiecePanel; show, remove, rename and convert all share this map.
	 */
	HashMap shipCards = new HashMap();
	static Image shipImage;
	static {
		// Any failure while loading the icon is swallowed, leaving shipImage null.
		try {
			shipImage = Util.loadImage("data/starmada/icons/shipicon.gif", true).getImage();
		} catch (Throwable e) {
		}
	}

	public StarmadaGamePanel(ChatFrame chatFrame, GamePanel.Configuration panelConfig) {
		super(chatFrame, panelConfig);
	}

	public void initGameBoardController(GamePlugin gPlugin) {
		// Registering this panel for both piece and board events is what routes controller traffic
		// into pieceEvent and boardEvent.
		controller = new StarmadaGameBoardController(null, GUB.getGUB().getProperties(), gPlugin);
		controller.addPieceListener(this);
		controller.addBoardListener(this);
	}

	public void pieceEvent(PieceEvent event) {
		GamePieceAttributes attrs;
		// For a full update the old value is the previous attributes object, so the card leaves
		// the previous owner's window before being shown under the current owner.
		if (PieceEvent.PIECE_UPDATE_ALL.equals(event.getType())) {
			GamePiece piece = getGameController().getGamePiece(event.getId());
			if (piece == null) {
				return;
			}
			attrs = piece.getAttributeObject();
			removeShipCard(attrs, ((GamePieceAttributes) event.getOldValue()).getOwner());
			showShipCard(attrs, false, false);
			attrs = null;
			piece = null;
		} else if (PieceEvent.PIECE_UPDATE.equals(event.getType()) || PieceEvent.PIECE_CHANGE.equals(event.getType())) {
			GamePiece piece = getGameController().getGamePiece(event.getId());
			if (piece == null) {
				return;
			}
			// On an owner change the old value is the previous owner name, so the card moves to
			// the new owner's window; no previous owner means the unowned window, "".
			if ("owner".equals(event.getAttribute())) {
				attrs = piece.getAttributeObject();
				removeShipCard(attrs, event.getOldValue() == null ? "" : (String) event.getOldValue());
				showShipCard(attrs, false, false);
				attrs = null;
			} else if ("Label".equals(event.getAttribute())) {
				renameShipCard(piece.getAttributeObject(), (String) event.getOldValue(), (String) event.getNewValue());
			}
			piece = null;
		}
	}

	public void boardEvent(BoardEvent event) {
		// Selecting an auxiliary piece highlights its card (bSelect true) without bringing the
		// window to the front; non-ship pieces are ignored.
		if ("MsgBoardAuxilaryPieceSelect".equals(event.getType())) {
			String id = (String) event.getObject();
			GamePiece piece = getGameController().getGamePiece(id);
			if (piece == null) {
				return;
			}
			GamePieceAttributes attributes = piece.getAttributeObject();
			if (attributes instanceof StarmadaShipGamePieceAttributes) {
				showShipCard(attributes, true, false);
			}
			piece = null;
			attributes = null;
		} else if ("MsgBoardPcAdded".equals(event.getType())) {
			GamePieceAttributes attributes = (GamePieceAttributes) event.getObject();
			// showShipCard returns on null attributes itself, so it can run before the null check
			// that guards the announcement.
			showShipCard(attributes, false, false);
			if (attributes != null && attributes.isShown()) {
				// Moving pieces also announce facing and speed, for example "Hawk (Type:Frigate)
				// has been added at <location>, direction <facing>, speed 3". Hidden pieces are
				// never announced.
				if (attributes instanceof StarmadaMovingGamePieceAttributes) {
					StarmadaMovingGamePieceAttributes a = (StarmadaMovingGamePieceAttributes) attributes;
					StringBuffer buf = new StringBuffer(attributes.getLabel());
					buf.append(" (Type:");
					buf.append(attributes.getPieceName());
					buf.append(") has been added at ");
					buf.append(attributes.getFormattedAttribute("boardLocation"));
					buf.append(", direction ");
					buf.append(FacingGamePieceAttributes.getFacingString(a.getFacing()));
					buf.append(", speed ");
					buf.append(a.getCurrentSpeed());
					message(1, buf.toString(), "Game Piece Announcements");
					a = null;
					buf = null;
				} else {
					message(1, attributes.getLabel() + " (Type:" + attributes.getPieceName() + ") has been added at " + attributes.getFormattedAttribute("boardLocation"), "Game Piece Announcements");
				}
			}
			attributes = null;
		} else if ("MsgBoardPcReAdded".equals(event.getType())) {
			// Re-additions are handled only when the event did not originate locally.
			if (!event.isLocal()) {
				showShipCard((GamePieceAttributes) event.getObject(), false, false);
			}
		} else if ("MsgBoardPcRemoved".equals(event.getType())) {
			GamePieceAttributes attributes = (GamePieceAttributes) event.getObject();
			removeShipCard(attributes);
			if (attributes != null && attributes.isShown()) {
				// An old value of Boolean true marks the removal as a discard; null or false reads
				// as a plain removal.
				if (event.getOldValue() != null && ((Boolean) event.getOldValue()).booleanValue()) {
					message(1, attributes.getLabel() + " has been discarded", "Game Piece Announcements");
				} else {
					message(1, attributes.getLabel() + " has been removed", "Game Piece Announcements");
				}
			}
			attributes = null;
		} else if ("MsgBoardLoaded".equals(event.getType())) {
			// After a local load, every card is rebuilt by walking the on-board pieces and then
			// the off-board pieces.
			if (event.isLocal()) {
				//get those that are on the board
				Vector pieces = controller.getGamePieces(true);
				if (pieces != null) {
					for (int i = 0; i < pieces.size(); i++) {
						GamePiece piece = (GamePiece) pieces.elementAt(i);
						piece.getAttributeObject();
						showShipCard(piece.getAttributeObject(), false, false);
					}
				}
				//And the ones that are off the board 
				pieces = controller.getOffBoardGamePieces(true);
				if (pieces != null) {
					for (int i = 0; i < pieces.size(); i++) {
						GamePiece piece = (GamePiece) pieces.elementAt(i);
						showShipCard(piece.getAttributeObject(), false, false);
					}
				}
			}
		}
	}

	/**
	 * Passes bFront true, so the window is shown, the piece selected and the window raised.
	 */
	public void showShipCard(GamePieceAttributes attributes) {
		showShipCard(attributes, false, true);
	}

	/**
	 * brings up the ship card for the specified game piece.
	 */
	public void showShipCard(GamePieceAttributes attributes, boolean bSelect, boolean bFront) {
		GameController controller = getGameController();
		// Pieces with no label and hidden pieces get no card.
		if (attributes == null || attributes.getLabel() == null) {
			return;
		}
		if (attributes.isShown() == false) {
			return;
		}
		// Off-board pieces get a card only when they are local.
		if (controller != null && controller.isOffBoard(attributes.getID())) {
			if (!attributes.isLocal()) {
				return;
			}
		}
		if (attributes instanceof StarmadaShipGamePieceAttributes) {
			showShipCardTab(attributes, bSelect, bFront);
		}
	}

	/**
	 * Embeds the owner's cards as a tab in the main tab area; the key passed to PanelAction is
	 * null.
	 */
	protected void showShipCardTab(GamePieceAttributes attributes, boolean bSelect, boolean bFront) {
		showPanel(attributes, bSelect, bFront, new PanelAction(null) {
			public String getTitle(String owner) {
				// The title differs depending on whether the owner equals the current user name.
				if (owner.equals(GUB.getGUB().getUserName())) {
					return "My Ship Cards (" + owner + ")";
				} else {
					return "Opponent Ship Cards (" + owner + ")";
				}
			}
			public JComponent createComponent(GamePlugin gPlugin, boolean bMy) {
				return new MultiShipCardPanel((StarmadaGamePlugin) gPlugin, bMy);
			}
			public TabWindow createContainer(String title, JComponent panel) {
				return new MultiPieceJPanel(getTabsMain(), title, panel);
			}
			public void setupHotKey(String gamePiecePlugin, JComponent panel) {}	
			public HashMap getHash() {
				return shipCards;
			}
		});
	}	

	/**
	 * Builds the owner's cards as a separate frame. All local pieces share the key "MyShipCard";
	 * each opponent gets "OppShipCard" plus its stable number, so the second opponent seen gets
	 * "OppShipCard1".
	 */
	protected void showShipCardDialog(GamePieceAttributes attributes, boolean bSelect, boolean bFront) {
		String key;
		if (attributes.isLocal()) {
			key = "MyShipCard";
		} else {
			key = "OppShipCard" + ((StarmadaGameBoard) getGameBoard()).getOpponentShipCardNumber(attributes.getOwner());
		}
		showPanel(attributes, bSelect, bFront, new PanelAction(key) {
			public String getTitle(String owner) {
				if (owner.equals(GUB.getGUB().getUserName())) {
					return "My Ship Cards (" + owner + ") - " + getChannelName();
				} else {
					return "Opponent Ship Cards (" + owner + ") - " + getChannelName();
				}
			}
			public JComponent createComponent(GamePlugin gPlugin, boolean bMy) {
				return new MultiShipCardPanel((StarmadaGamePlugin)gPlugin, bMy);
			}
			public TabWindow createContainer(String title, JComponent panel) {
				MultiPiecePanelFrame frame =  new MultiPiecePanelFrame(title, panel, name);
				// The frame shows the ship icon loaded in the static block.
				frame.setIconImage(shipImage);
				return frame;
			}
			public void setupHotKey(String gamePiecePlugin, JComponent panel) {}
			public HashMap getHash() {
				return shipCards;
			}
		});
	}

	public void removeShipCard(GamePieceAttributes attributes, String owner) {
		removeTab(attributes, shipCards, owner);
	}

	public void removeShipCard(GamePieceAttributes attributes) {
		removeTab(attributes, shipCards);
	}

	public void renameShipCard(GamePieceAttributes attributes, String oldName, String newName, String owner) {
		renameTab(attributes, shipCards, oldName, newName, owner);
	}

	public void renameShipCard(GamePieceAttributes attributes, String oldName, String newName) {
		renameTab(attributes, shipCards, oldName, newName);
	}

	/**
	 * @param bSelect if true, then it will perform appropriate
	 *  action to set up things for highlighting.
	 * 
	 * This function will always cause a ship card panel to be created or updated.
	 * it may or may not bring them up.
	 *
	 * @see MultiPiecePanel#updatePiece(gub.gp.GamePieceAttributes attributes)
	 * @see MultiPiecePanel#selectPiece(gub.gp.GamePieceAttributes attributes)
	 */
	protected void showPanel(GamePieceAttributes attributes, boolean bSelect, boolean bFront, PanelAction action) {
		if (attributes == null) {
			return;
		}
		// A window is shown if the caller asked for the front, and always when it is first
		// created.
		boolean bShowIt = bFront;
		String owner = attributes.getOwner();
		if (attributes.getLabel() == null) {
			return;
		}
		// A null owner maps to "", the same key removeTab and renameTab use, so all three find the
		// same window.
		if (owner == null) {
			owner = "";
		}
		TabWindow window = null;
		try {
			// If getHash or the cast fails, the error is printed and nothing is shown.
			window = (TabWindow) action.getHash().get(owner);
		} catch (Throwable x) {
			x.printStackTrace();
			return;
		}
		if (window == null) {
			String title = action.getTitle(owner);
			// The component is built as "my" cards when the owner equals the current user name.
			JComponent cPanel = action.createComponent((StarmadaGamePlugin) getGamePlugin(), owner.equals(GUB.getGUB().getUserName()));
			window = action.createContainer(title, cPanel);
			// Only containers that are real Windows are registered as floating windows; embedded
			// tabs are not.
			if (window instanceof Window) {
				addFloatingWindow((Window) window);
			}
			action.getHash().put(owner, window);
			cPanel = null;

			bShowIt = true;
		}
		if (bShowIt) {
			window.makeVisible();
		}
		((MultiPiecePanel) window).updatePiece(attributes);
		if (bFront) {
			((MultiPiecePanel) window).selectPiece(attributes);
			window.bringToFront();
		} else if (bSelect) {
			((MultiPiecePanel) window).selectPiece(attributes);
		}
		// Invalidating and repainting makes the window redraw after the update.
		window.getComponent().invalidate();
		window.getComponent().repaint();
		window = null;
	}

	public void removeTab(GamePieceAttributes attributes, HashMap hash) {
		removeTab(attributes, hash, null);
	}

	/**
	 * An explicit owner overrides the attributes' owner, so callers can remove a card from a
	 * previous owner's window after ownership has changed.
	 */
	public void removeTab(GamePieceAttributes attributes, HashMap hash, String owner) {
		if (attributes == null) {
			return;
		}
		if (owner == null) {
			owner = attributes.getOwner();
		}
		if (attributes.getLabel() == null) {
			return;
		}
		if (owner == null) {
			owner = "";
		}
		MultiPiecePanel shipCard = (MultiPiecePanel) hash.get(owner);
		if (shipCard != null) {
			shipCard.removePiece(attributes);
			// When the last piece leaves, the window is disposed and its key dropped, so the next
			// showPanel for that owner builds a fresh window.
			if (shipCard.getNumOfPieces() == 0) {
				if (shipCard instanceof MultiPiecePanelFrame) {
					((MultiPiecePanelFrame) shipCard).remove();
				}
				if (shipCard instanceof MultiPieceJPanel) {
					((MultiPieceJPanel) shipCard).remove();
				}
				hash.remove(owner);
			}
		}
	}

	public void renameTab(GamePieceAttributes attributes, HashMap hash, String oldName, String newName) {
		renameTab(attributes, hash, oldName, newName, null);
	}

	/**
	 * Resolves the owner the same way removeTab does; if that owner has no window, nothing
	 * happens.
	 */
	public void renameTab(GamePieceAttributes attributes, HashMap hash, String oldName, String newName, String owner) {
		if (attributes == null) {
			return;
		}
		if (owner == null) {
			owner = attributes.getOwner();
		}
		if (attributes.getLabel() == null) {
			return;
		}
		if (owner == null) {
			owner = "";
		}
		MultiPiecePanel shipCard = (MultiPiecePanel) hash.get(owner);
		if (shipCard != null) {
			shipCard.renamePiece(oldName, newName);
		}
	}

	/**
	 * Switches existing ship-card windows between embedded tabs and separate frames, rewriting
	 * each title through the converter.
	 */
	public void convertShipCards(boolean bToSeparate) {
		convertPopup(bToSeparate, shipCards, new ConvertMultiPiecePanel() {
			public String convertTitle(String oldTitle, boolean bToSeparate) {
				// Going to separate frames appends the channel name; going back cuts that suffix
				// off again, so "My Ship Cards (bob) - lobby" becomes "My Ship Cards (bob)".
				if (bToSeparate) {
					return oldTitle + " - " + getChannelName();
				} else {
					int index = oldTitle.lastIndexOf(" - " + getChannelName());
					if (index < 0) {
						return oldTitle;
					}
					return oldTitle.substring(0, index);
				}
			}
			public Image getIconImage() {
				return shipImage;
			}
		}, new StarmadaWindowNameResolver(1));
	}

	/**
	 * Names a separate frame "OppShipCard" plus the owner's opponent number, the same form of key
	 * that showShipCardDialog uses.
	 */
	class StarmadaWindowNameResolver implements WindowNameResolver {
		int which;
		public StarmadaWindowNameResolver(int which) {
			this.which = which;
		}
		public String getName(String owner) {
			return "OppShipCard" + ((StarmadaGameBoard) getGameBoard()).getOpponentShipCardNumber(owner);
		}
	}

}
