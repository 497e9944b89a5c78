/*
 * Popup menu for one terrain piece, titled with its chat line id, that routes each chosen item to
 * the piece by action command. Items are built once at construction, so the release item appears
 * only if the piece was a stack piece holding ids at that moment.
 */
package gub.tp;

import gub.GameController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TerrainPieceMenu extends JMenu implements ActionListener {
  
      static final String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
      static final String ACTION_CHANGE_LABEL = "ACTION_CHANGE_LABEL";
      static final String ACTION_RELEASE_STACKED_PIECES = "ACTION_RELEASE_STACKED_PIECES";
      
      protected TerrainPiece piece;
      protected GameController gc;

      
      public TerrainPieceMenu(GameController gc,TerrainPiece piece) {
        super(piece.getAttributes().getChatLineID());
        this.gc = gc;
        this.piece = piece;
        init();
      }
      
      protected void init() {
        JMenuItem mi = new JMenuItem("View Info...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_VIEW_INFO);
        add(mi);
        mi = new JMenuItem("Change Label...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_CHANGE_LABEL);
        add(mi);
        // Needs both the "IsStackPiece" flag and a non-empty stack list.
        if(piece.getAttributes().isStackPiece() && 
           piece.getAttributes().getStackPieceIds() != null && 
           piece.getAttributes().getStackPieceIds().size() > 0) {
          mi = new JMenuItem("Release Stacked Pieces");
          mi.addActionListener(this);
          mi.setActionCommand(ACTION_RELEASE_STACKED_PIECES);
          add(mi);
        }
        
      }
      
      public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(ACTION_VIEW_INFO))  {
          piece.viewInfo();
          return;
        }
        if(e.getActionCommand().equals(ACTION_CHANGE_LABEL)) {
          piece.changeLabel();
          return;
        }
        if(e.getActionCommand().equals(ACTION_RELEASE_STACKED_PIECES)) {
          clearStack();
          return;
        }
      }
      
      /**
       * Calls setStackPiece("") on each stacked piece found through the controller, then empties
       * this piece's list, which rewrites "PiecesInStack" and fires an event unless the attributes
       * are frozen.
       */
      void clearStack() {
        Iterator i = piece.getAttributes().getStackPieceIds().iterator();
        while(i.hasNext()) {
          gc.getGamePiece((String)i.next()).setStackPiece("");
        }
        piece.getAttributes().clearStack();
      }
        
}
