/*
 * Base game piece whose attributes object is a StarFleetMarinesBaseGamePieceAttributes, so race
 * and unit type are read and written through casts of the inherited attribs field. It also builds
 * the one-line HTML text shown when several pieces are listed in one tooltip.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.GamePieceAttributes;

public class StarFleetMarinesBaseGamePiece extends CalcFacingGamePiece {
   public StarFleetMarinesBaseGamePiece(String path, String name) {
      super(path, name);
   }

   public StarFleetMarinesBaseGamePiece(GamePieceAttributes attribs) {
      super(attribs);
   }

   public StarFleetMarinesBaseGamePiece() {
      super();
   }

   /**
    * The parent calls this to create attribs. Subclasses override it to supply their own attribute
    * types, and the casts below depend on the result.
    */
   protected GamePieceAttributes createAttributes() {
      return new StarFleetMarinesBaseGamePieceAttributes(this);
   }

   /**
    * Format:
    * Label (Type : Piece Name) Note : Note
    */
   public String getMultiPieceToolTipTextLine() {
      try {
         // A covered piece reveals nothing about itself.
         if (isCovered()) return "Covered Piece";
         StringBuffer ret = new StringBuffer();
         // For label "A1", piece "Marine" and note "n" the result is "A1 (<b>Type :</b> Marine)
         // <b>Note :</b> n". With no label, the parenthesis is dropped.
         if (getLabel() != null && getLabel().length() > 0) {
            ret.append(getLabel());
            ret.append(" " + "(" +
               		   "<b>Type :</b> ");
            ret.append(getPieceName()+ ")");
         }
         else {
            ret.append("<b>Type :</b> ");
            ret.append(getPieceName());
         }
         if (getNote() != null && getNote().length() > 0) {
            ret.append(" <b>Note :</b> ");
            ret.append(getNote());
         }

         return ret.toString();

      }
      catch (NullPointerException e) { return getPieceName(); }
      catch (Throwable t) {
         t.printStackTrace();
      }
      return "";
   }

   public void setCounterFile(String counterFile) {
      // The counter file is kept under a plain key that initAttributes gives no default.
      attribs.setAttribute("counter_file", counterFile);
   }

   public String getCounterFile() {
      return (String)attribs.getAttribute("counter_file");
   }

   public void setRace(String race) {
      ((StarFleetMarinesBaseGamePieceAttributes)attribs).setRace(race);
   }

   public String getRace() {
      return ((StarFleetMarinesBaseGamePieceAttributes)attribs).getRace();
   }

   public void setUnitType(String type) {
      ((StarFleetMarinesBaseGamePieceAttributes)attribs).setUnitType(type);
   }

   public String getUnitType() {
      return ((StarFleetMarinesBaseGamePieceAttributes)attribs).getUnitType();
   }

}
