/*
 * Shows a non-modal dialog for editing the free-text note of one game piece. setGamePiece loads
 * the piece's name, label, id and note, centres and shows the dialog, and puts focus in the text
 * field. OK, or Enter in the field, writes the text back with setNote, while Cancel only hides the
 * dialog, so the note stays as it was.
 */
package gub.gp;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.sgbeal.ui.LabeledJComponent;
import pd.sgbeal.ui.TippedJTextField;

/**
Basic game piece editor, no graphics, just note info available.
*/
public class GamePieceEditorDialog extends JDialog implements ActionListener,Serializable {
  public static final String ACTION_OK				       = "ACTION_OK";
  public static final String ACTION_CANCEL			     = "ACTION_CANCEL";
  public static final String ACTION_REMOVE			     = "ACTION_REMOVE";
  public static final String ACTION_INFO				     = "ACTION_INFO";
	public static final String ACTION_BG_COLOR_CHANGE 	= "ACTION_BG_COLOR_CHANGE";
  public static final String ACTION_WIDTH_CHANGE		 = "ACTION_WIDTH_CHANGE_";
  public static final String ACTION_HEIGHT_CHANGE		 = "ACTION_HEIGHT_CHANGE_";
  public static final String ACTION_SIZE_CHANGE		   = "ACTION_SIZE_CHANGE_";
  public static final String ACTION_LABEL_COLOR		   = "ACTION_LABEL_COLOR_";
  public static final String ACTION_BORDER_COLOR		 = "ACTION_BORDER_COLOR_";
  public static final String ACTION_COVER_COLOR		   = "ACTION_COVER_COLOR_";
  public static final String ACTION_BACKGROUND_COLOR = "ACTION_BACKGROUND_COLOR_";
  public static final String TOGGLE_SCALE_IMAGE		   = "TOGGLE_SCALE_IMAGE";
  public static final String TOGGLE_SHOW_LABEL		   = "TOGGLE_SHOW_LABEL";
  public static final String TOGGLE_SHOW_BORDER		   = "TOGGLE_SHOW_BORDER";
  public static final String TOGGLE_COVERED			     = "TOGGLE_COVERED";
	public static final String ACTION_EDIT_PIECE     	 = "ACTION_EDIT_PIECE";
	public static final String ACTION_COLOR			       = "ACTION_COLOR_";
	public static final String ACTION_NONE			       = "ACTION_NONE";
  public static final String TOGGLE_TRANSPARENT      = "TOGGLE_TRANSPARENT";
  
  GamePiece piece;
  
  TippedJTextField tfNote;
  JLabel lbl;
  
  public GamePieceEditorDialog(Frame owner) {
    // false makes the dialog non-modal, so setVisible(true) in setGamePiece returns at once and
    // the caller keeps running while the note is edited.
    super(owner,"GamePiece Note Editor",false);
    setSize(400,110);
    setResizable(false);
    
    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    
    tfNote = new TippedJTextField();
    // Enter in the field fires ACTION_OK, so it commits the note in the same way as the OK button.
    tfNote.setActionCommand(ACTION_OK);
    tfNote.addActionListener(this);
    lbl = new JLabel("Piece: ");
    
    JPanel p = new JPanel(new FlowLayout());
    p.add(Util.makeButton("OK",ACTION_OK,this));
    p.add(Util.makeButton("Cancel",ACTION_CANCEL,this));
    // The string constraints are the BorderLayout position names: the label sits at the top, the
    // note field in the centre and the buttons at the bottom.
    c.add("North",lbl);
    c.add("Center",new LabeledJComponent("Note: ",tfNote));
    c.add("South",p);
  }
  
  /** watch events - update piece note and close on ok and cancel */
  public void actionPerformed(ActionEvent e) {
    // With no piece loaded, every command is ignored and the dialog stays open.
    if(piece == null) return;
    // Any command other than OK, Cancel included, leaves the note untouched but still hides the
    // dialog on the next line.
    if(e.getActionCommand().equals(ACTION_OK)) piece.setNote(tfNote.getText());
    if(e.getActionCommand().equals(ACTION_CANCEL)) {}
    setVisible(false);
  }
  
  /** receive arrival of a piece and make note of it in the title etc. */
  public void setGamePiece(final GamePiece gp) {
    // A null piece is ignored, and any previously loaded piece stays current.
    if(gp == null) return;
    piece = gp;
    setTitle("GamePiece Note Editor: "+gp.getPieceName());
    lbl.setText("Piece: "+piece.getLabel()+" ("+piece.getID()+")");
    tfNote.setText(piece.getNote());
    // The dialog is centred before it is shown. Focus and select-all come after setVisible so that
    // the field is displayable when it requests focus, and typing then replaces the old note.
    Util.centerComponent(this);
    setVisible(true);
    tfNote.requestFocus();
    tfNote.selectAll();
  }

}
