/*
 * Adapts the generic board controller to this game. It builds an SFBGameBoard, calls savePieceInfo
 * before each save, and names per-impulse image files from the plugin's current turn and impulse
 * plus a prefix that is asked for once. A main method loads a game file and writes it back out as
 * JSON.
 */
package gub.plugins.game.sfb;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.GamePlugin;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SFBGameBoardController extends GameBoardController
{
   /**
    * Null until the user enters a prefix; once set, it is reused for every later image name.
    */
   private String strImagePrefix;
 
   public SFBGameBoardController(GenericMessageListener msgListener, Properties props,
            GamePlugin gamePlugin)
   {
      super(msgListener, props, gamePlugin);
   }

   /**
    * Builds prefix + user turn + "_" + user impulse + ".gif"; with prefix "game", turn 0 and
    * impulse 4, the name ends in game1_5.gif. Cancelling the prompt returns null and leaves the
    * prefix unset, so the next call asks again.
    */
   public String getGameImageFilename()
   {
      int currentTurn = ((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse().turn + 1;
      int currentImpulse = ((SFBPlugin)getGamePlugin()).getCurrentTurnImpulse().impulse + 1;
      
      if (strImagePrefix == null)
      {
         strImagePrefix =
            (String)JOptionPane.showInputDialog(null, "Enter Game Image Prefix:", 
               "Game Image Prefix", JOptionPane.WARNING_MESSAGE, null, null, getGamePanel().getChannelName().substring(1) );
                // default drops the leading character of the channel name
         
         if (strImagePrefix == null)
            return null;
         else
            return (new File(super.getGameImageFilename()).isDirectory() ? super.getGameImageFilename() : new File(super.getGameImageFilename()).getParent()) + File.separator + strImagePrefix + currentTurn + "_" + currentImpulse + ".gif";
      }
      else
      {
         // Once a prefix exists, the superclass name is used as the folder if it is a directory;
         // otherwise its parent folder is used.
         File f = new File(super.getGameImageFilename());
         if (f.isDirectory() == true)
            return super.getGameImageFilename() + File.separator + strImagePrefix + currentTurn + "_" + currentImpulse + ".gif";
         else
            return f.getParent() + File.separator + strImagePrefix + currentTurn + "_" + currentImpulse + ".gif";    
      }
   }

   public GameBoard createGameBoard()
   {
      return new SFBGameBoard(this);
   }
  
    /**
     * savePieceInfo runs before the superclass save, so its results are on the board when the game
     * is written; both save paths follow this order.
     */
    public String saveGame()
    {
        ((SFBGameBoard)getGameBoard()).savePieceInfo();
        return super.saveGame();
    }
    
    public void saveGameFile(String filename) throws IOException
    {
        ((SFBGameBoard)getGameBoard()).savePieceInfo();
        super.saveGameFile(filename);
    }
  
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    // args[0] is the game file to load and args[1] receives the JSON; with fewer than two
    // arguments, the index error is not caught here.
    SFBGameBoardController controller = new SFBGameBoardController(
            null, new Properties(), new SFBPlugin()
       );
      try {
          controller.loadGameFile(args[0], true);
          controller.saveJsonGameFile(args[1]);
      } catch (LoadFailedException ex) {
          Logger.getLogger(SFBGameBoardController.class.getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
          Logger.getLogger(SFBGameBoardController.class.getName()).log(Level.SEVERE, null, ex);
      }

    }  
}
