/*
 * Watches piece and board events from its controller and posts chat announcements, under the "Game
 * Piece Announcements" style, when shown pieces are added or removed. initGameBoardController
 * creates the controller and registers this panel for both event kinds, so no events reach it
 * before that call. Board events are told apart by their type string. Added pieces are described
 * by label, piece name and formatted location, plus facing for moving pieces; removals say
 * discarded or removed according to the event's old value.
 */
package gub.plugins.game.sfm;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfm.gp.StarFleetMarinesMovingGamePieceAttributes;

import java.awt.Image;
import java.util.HashMap;
import java.util.Vector;

public class StarFleetMarinesGamePanel extends GamePanel implements PieceListener, BoardListener
{
    HashMap shipCards = new HashMap();

    static Image shipImage;
    /**
     * Runs once when the class loads; on any Throwable shipImage stays null, so code reading it
     * must allow for null.
     */
    static
    {
        try
        {
            shipImage = Util.loadImage("data/sfm/icons/shipicon.gif", true).getImage();
        }
        catch (Throwable e)
        {
            // a missing icon is ignored
        }
    }

    /**
     * Method StarFleetMarinesGamePanel
     *
     * @param   cf                      a  ChatFrame
     * @param   config                  a  Configuration
     *
     */
    public StarFleetMarinesGamePanel( ChatFrame cf, GamePanel.Configuration config)
    {
        super(cf, config);
    }

    /**
     * Method initGameBoardController
     *
     * @param   gp                      a  GamePlugin
     *
     */
    public void initGameBoardController(GamePlugin gp)
    {
        controller = new StarFleetMarinesGameController(null, GUB.getGUB().getProperties(), gp); // no message listener used for Marines
        // Registering both listeners here is what routes pieceEvent and boardEvent calls to this
        // panel.
        controller.addPieceListener(this);
        controller.addBoardListener(this);
    }

    /**
     * Dispatches on the event type; each branch reads the piece from the controller by id and
     * returns when it is no longer there.
     */
    public void pieceEvent(PieceEvent pe)
    {
        Object obj = pe.getType();

        if (PieceEvent.PIECE_UPDATE_ALL.equals(obj))
        {
            GamePiece pc = getGameController().getGamePiece(pe.getId());
            if (pc == null)
            {
                return;
            }

            GamePieceAttributes attribs = pc.getAttributeObject();
            GamePieceAttributes oldAttribs = (GamePieceAttributes)pe.getOldValue();

            String owner = oldAttribs.getOwner();
            String oldOwner = null;
        }
        else if (PieceEvent.PIECE_UPDATE.equals(obj) || PieceEvent.PIECE_CHANGE.equals(obj))
        {
            GamePiece pc = getGameController().getGamePiece(pe.getId());
            if (pc == null)
            {
                return;
            }
            if ("owner".equals(pe.getAttribute()))
            {
                GamePieceAttributes attribs = pc.getAttributeObject();
                String oldOwner = null;
            }
            else if ("Label".equals(pe.getAttribute()))
            {
                GamePieceAttributes attribs = pc.getAttributeObject();
            }
        }
    }

    public void boardEvent(BoardEvent be)
    {
        Object obj = be.getType();

        if ("MsgBoardAuxilaryPieceSelect".equals(obj))
        {
            String pcid = (String)be.getObject();
            GamePiece pc = getGameController().getGamePiece(pcid);
            if (pc == null)
            {
                return;
            }

            GamePieceAttributes attribs = pc.getAttributeObject();
        }
        else if ("MsgBoardPcAdded".equals(obj))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)be.getObject();
            // Only attributes that report shown are announced; null or hidden ones produce no
            // message.
            if (attribs != null && attribs.isShown())
            {
                // Moving pieces also report their facing. For a piece labelled Alpha of type
                // Scout, the text is "Alpha (Type:Scout) has been added at " followed by the
                // formatted boardLocation, then ", direction " and the facing string.
                if (attribs instanceof StarFleetMarinesMovingGamePieceAttributes)
                {
                    StarFleetMarinesMovingGamePieceAttributes facingAttribs = (StarFleetMarinesMovingGamePieceAttributes)attribs;
                    StringBuffer buf = new StringBuffer(attribs.getLabel());
                    buf.append(" (Type:");
                    buf.append(attribs.getPieceName());
                    buf.append(") has been added at ");
                    buf.append(attribs.getFormattedAttribute("boardLocation"));
                    buf.append(", direction ");
                    buf.append(FacingGamePieceAttributes.getFacingString(facingAttribs.getFacing()));
                    message(1, buf.toString(), "Game Piece Announcements");
                }
                else
                {
                    message(1, attribs.getLabel() + " (Type:" + attribs.getPieceName() + ") has been added at " + attribs.getFormattedAttribute("boardLocation"), "Game Piece Announcements");
                }
            }
        }
        else if ("MsgBoardPcReAdded".equals(obj) && !be.isLocal())
        {
            GamePieceAttributes attribs = (GamePieceAttributes)be.getObject();
        }
        else if ("MsgBoardPcRemoved".equals(obj))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)be.getObject();
            if (attribs != null && attribs.isShown())
            {
                // The old value is read as a Boolean flag: true gives "discarded", while false or
                // null gives "removed".
                if (be.getOldValue() != null && (((Boolean)be.getOldValue()).booleanValue()))
                {
                    message(1, attribs.getLabel() + " has been discarded", "Game Piece Announcements");
                }
                else
                {
                    message(1, attribs.getLabel() + " has been removed", "Game Piece Announcements");
                }
            }
        }
        else if ("MsgBoardLoaded".equals(obj) && be.isLocal())
        {
            Vector v = controller.getGamePieces(true);
            if (v != null)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    GamePiece gp = (GamePiece)v.elementAt(i);
                    GamePieceAttributes attribs = gp.getAttributeObject();
                }
            }
            v = controller.getOffBoardGamePieces(true);
            if (v != null)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    GamePiece gp = (GamePiece)v.elementAt(i);
                }
            }
        }
    }
}
