/*
 * Extends piece attributes with an integer card_type entry that defaults to 0 and is parsed from
 * the text after the last '|' of a piece string.
 */
package gub.cards;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

/**
 * Game piece attributes with an additional "card_type" attribute, encoded
 * after the last '|' of the piece representation.
 **/

public class CardGamePieceAttributes extends GamePieceAttributes
{
   static final long serialVersionUID = 8703136699608369504L;

   public CardGamePieceAttributes(GamePiece gp)
   {
      super(gp);
   }

   protected void initAttributes()
   {
      super.initAttributes();
      setAttribute("card_type", new Integer(0));
   }

   public int getCardType()
   {
      return ((Integer)getAttribute("card_type")).intValue();
   }
   public void setCardType(int type)
   {
      setAttribute("card_type", new Integer(type));
   }
   
   /**
    * Returns false and changes nothing when the text has no '|'. For "p|7", the card type becomes
    * 7 and "p|" goes to the base decoder; a tail that is not numeric throws NumberFormatException.
    */
   public boolean decode(String rep, String gameType)
   {
      if (rep.indexOf("|") < 0)
	     return false;

      setCardType(Integer.valueOf(rep.substring((rep.lastIndexOf("|"))+1)).intValue());  
      String tmp = rep.substring(0, rep.lastIndexOf("|")+1);
      return super.decode(tmp, gameType);
   }
}
