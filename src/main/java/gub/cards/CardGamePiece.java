/*
 * Wraps a game piece whose attributes object also stores an integer card type, which getCardType
 * and setCardType reach by casting to the card attribute class.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

/**
 * A game piece that carries a card type in its attributes.
 **/

public class CardGamePiece extends GamePiece
{
   public CardGamePiece(String type, String pieceName, int cardType)
   {
      super(type, pieceName);
      setCardType(cardType);
   }
   
   public CardGamePiece(String type, String pieceName)
   {
      super(type, pieceName);
   }
   
   public CardGamePiece(GamePieceAttributes attribs)
   {
      super(attribs);
   }

   public int getCardType()
   {
      return ((CardGamePieceAttributes)attribs).getCardType();
   }
   public void setCardType(int type)
   {
      ((CardGamePieceAttributes)attribs).setCardType(type);
   }

   /**
    * Supplies card attributes so that the casts in getCardType and setCardType match; a piece
    * built from some other attributes object would fail those casts.
    */
   protected GamePieceAttributes createAttributes()
   {
      return new CardGamePieceAttributes(this);
   }
}
