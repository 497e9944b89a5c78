/*
 * Holds a game or scenario as key=value text. parse() reads the title, board size and scaling,
 * piece definitions, string end pairs and a free-text block, and save() writes the current state
 * back as the same kind of text. load() reads the file through the TextFile parent, points the
 * controller's game board at the file's directory, then parses. save() takes board size, style and
 * strings from the board given to setGameBoard(), if one was set. Every parsed pair is also kept
 * in hashVals for getValue() and getInt().
 */
package gub;

import gub.board.GameBoard;
import gub.board.StringEndPair;
import gub.gp.GamePiece;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import pd.sgbeal.file.TextFile;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.OrderedHash;

/**
 * This class keeps track of the scenario/game information
 */

public class GameFile extends TextFile implements GUBProperties, FileKeys, Serializable {
  static final long serialVersionUID = -1331889925670989729L;
  String strTitle = "Game Piece List";
  /**
   * Piece format used by parse() until a PIECE_FORMAT line appears, and by save() when none was
   * read.
   */
  String DEFAULT_PIECE_FORMAT = "LSIF";
  String strFormat = DEFAULT_PIECE_FORMAT;
  String strBoardFile = null;
  /**
   * Stays 0 until a BOARD_HEIGHT line is read, while the width starts at 10.
   */
  int boardHeight;
  int boardWidth = 10;
  int boardScaling = 0;

  ColorHandler colorHandler = Util.getColorHandler();

  /**
   * Look copied onto pieces parsed by format; it is replaced by a PIECE named _DEFAULT_.
   */
  GamePiece pcSample = new GamePiece();
  private StringBuffer sbGameInfo = new StringBuffer();
  Vector vecPieces = new Vector(50, 50);
  Vector vecPiecesInPlay = new Vector(50, 50);
  Vector vecStrings = new Vector(10, 10); // the ranges we have to store for
  // the strings
  OrderedHash hashVals = new OrderedHash(true);

  // IN: a board if we are saving it
  GameBoard board;
  /**
   * load() reaches the game board through this controller, so it must be set before load().
   */
  GameController game;

  // /////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  // /////////////////////////////////////////////////////////////////////////
  public GameFile(GameController controller) {
    super();
    this.game = controller;
  } // constructor

  public GameFile(GameController controller, String filename) {
    super(filename);
    this.game = controller;
  } // constructor

  // /////////////////////////////////////////////////////////////////////////
  // PARSING METHODS
  // /////////////////////////////////////////////////////////////////////////
  /**
   * This method is mapped to the getText() from TextFile so will be loaded
   */
  public void load(String filename) throws FileNotFoundException {
    // A null name calls the parent's no-argument readFile().
    if (filename != null) {
      super.readFile(filename);
    } else {
      super.readFile();
    } // if

    // set the home directory
    game.getGameBoard().setHomeDir(getPath());

    // parse the text
    parse();
  } // load()

  public void load() throws FileNotFoundException {
    load(null);
  } // load()

  public String getValue(String key, String defaultValue) {
    String value = getValue(key);
    if (value == null)
      return defaultValue;
    return value;
  } // getValue()

  public String getValue(String key) {
    return (String) hashVals.get(key);
  } // getValue()

  /**
   * Returns everything after the first "=", so "TITLE=a=b" gives "a=b".
   */
  private String getVal(String line) {
    try {
      return line.substring(line.indexOf("=") + 1);
    } catch (Exception e) {
    } // catch
    return null;
  } // getVal()

  /**
   * Returns the text before the first "="; with no "=" the substring call fails and null is
   * returned.
   */
  private String getKey(String key) {
    try {
      return key.substring(0, key.indexOf("="));
    } catch (Exception e) {
    } // catch
    return null;
  } // getKey()

  /**
   * A missing key gives null, which parseInt rejects with NumberFormatException, so the default is
   * returned just as for a bad number.
   */
  public int getInt(String key, int defval) {
    try {
      return Integer.parseInt(getValue(key));
    } catch (NumberFormatException nfe) {
    } // catch
    return defval;
  } // getInt()

  private int geti(String val, int defval) {
    try {
      return Integer.parseInt(val);
    } catch (NumberFormatException nfe) {
    } // catch
    return defval;
  } // geti()

  private void parse() {
    int idx;
    String content = getText();
    String line;
    String key;
    String val;

    // Each parse starts from empty values, pieces, strings and game text; the pieces in play are
    // left as they were.
    hashVals = new OrderedHash();
    vecPieces.removeAllElements();
    vecStrings.removeAllElements();
    sbGameInfo = new StringBuffer();

    // first break the string into lines
    StringTokenizer contentTokens = new StringTokenizer(content, "\n");
    // StringTokenizer skips empty tokens, so blank lines never reach this loop, including those
    // inside a TEXT>> block.
    while (contentTokens.hasMoreElements()) {
      line = (String) contentTokens.nextElement();

      // skip any comments
      if (!line.startsWith(";") && !line.startsWith("#") && (line.indexOf("=") >= 0)) {
        // Keys are case-sensitive and stored before the checks below, so unknown keys stay
        // readable through getValue(). For a repeated key, the last value is the one left in the
        // fields.
        key = getKey(line);
        val = getVal(line);

        if (key == null || val == null)
          continue;

        // store it
        hashVals.put(key, val);

        if (key.equals("TITLE")) {
          strTitle = val;
        } else if (key.equals("PIECE_FORMAT")) {
          strFormat = val;
        } else if (key.equals("BOARD_FILE")) {
          strBoardFile = val;
        } else if (key.equals("BOARD_WIDTH")) {
          // A non-numeric width or height falls back to 10, and scaling falls back to 0.
          boardWidth = geti(val, 10);
        } else if (key.equals("BOARD_HEIGHT")) {
          boardHeight = geti(val, 10);
        } else if (key.equals("BOARD_SCALING")) {
          boardScaling = geti(val, 0);
        } else if (key.equals("PIECE")) {
          GamePiece tmpPiece = new GamePiece();
          // A line that decode() rejects is parsed with the PIECE_FORMAT in effect at that point,
          // so that key must come earlier to apply. Such a piece copies the current sample's look
          // while frozen and is unfrozen afterwards, so a _DEFAULT_ piece must precede the pieces
          // meant to copy it.
          if (!tmpPiece.decode(val)) {
            tmpPiece = GamePiece.getGamePiece(val, strFormat);
            if (tmpPiece != null) {
              tmpPiece.setIsFrozen(true);

              tmpPiece.setLocation(-1, -1);
              tmpPiece.setSize(pcSample.getSize());
              tmpPiece.setBackground(pcSample.getBackground());
              tmpPiece.setTextColor(pcSample.getTextColor());
              tmpPiece.setCoverColor(pcSample.getCoverColor());
              tmpPiece.setBorderColor(pcSample.getBorderColor());
              tmpPiece.setShowBorder(pcSample.getShowBorder());
              tmpPiece.setShowLabel(pcSample.getShowLabel());
              tmpPiece.setScaleImage(pcSample.getScaleImage());
              tmpPiece.setTransparent(pcSample.isTransparent());
              tmpPiece.setCovered(pcSample.isCovered());

              // redo it so we can set these
              tmpPiece.setIsFrozen(false);
            } // if
          } // if

          // store in list
          if (tmpPiece != null) {
            // A _DEFAULT_ piece becomes the sample and stays frozen instead of being listed.
            if (tmpPiece.getPieceName().equals("_DEFAULT_")) {
              pcSample = tmpPiece;
              pcSample.setIsFrozen(true);
            } else {
              vecPieces.addElement(tmpPiece);
            } // if
          } // if
          // A piece that neither decode() nor the format could read is logged and dropped.
          if (tmpPiece == null)
            Util.debug("Bad Piece Definition: " + val);
        } else if (key.equals("STRING")) {
          // Lines that StringEndPair.fromString() cannot read are dropped without a message.
          StringEndPair st = StringEndPair.fromString(val);
          if (st != null) {
            vecStrings.addElement(st);
            Util.debug("GameFile.parse(): StringEndPair: " + st.toString());
          } // if
        } // if
      } // if

      // Checked on every line, so the marker may appear anywhere in a line. Lines after it, up to
      // the one holding "<<TEXT", become the game text; that closing line is discarded, and a
      // missing end marker takes the rest of the file.
      if ((idx = line.indexOf("TEXT>>")) >= 0) {
        // great - grab the next lines until we hit "<<TEXT"
        while (contentTokens.hasMoreElements()) {
          line = (String) contentTokens.nextElement();
          if ((idx = line.indexOf("<<TEXT")) >= 0)
            break;
          sbGameInfo.append(line + "\n");
        } // while
      } // if

    } // while

    return;
  } // parse()

  // /////////////////////////////////////////////////////////////////////////
  // GETTER METHODS
  // /////////////////////////////////////////////////////////////////////////
  public GamePiece getSamplePiece() {
    return pcSample;
  } // getSamplePiece

  public void setSamplePiece(GamePiece piece) {
    pcSample = piece;
  } // setSamplePiece()

  public Vector getGamePieces() {
    return vecPieces;
  } // getGamePieces()

  public void setGamePieces(Vector vec) {
    vecPieces = vec;
  } // setGamePieces()

  public Vector getPiecesInPlay() {
    return vecPiecesInPlay;
  } // getPiecesInPlay

  public void setPiecesInPlay(Vector vec) {
    vecPiecesInPlay = vec;
  } // setPiecesInPlay()

  public Vector getStrings() {
    return vecStrings;
  } // getStrings()

  public void setStrings(Vector vec) {
    vecStrings = vec;
  } // setStrings()

  public String getTitle() {
    return strTitle;
  } // getTitle()

  public String getGameInfo() {
    return sbGameInfo.toString();
  } // getGameInfo()

  public void setGameInfo(String info) {
    sbGameInfo = new StringBuffer(info);
  } // setGameInfo

  public String getBoardFileName() {
    return strBoardFile;
  } // getBoardFileName()

  public void setBoardFileName(String fn) {
    strBoardFile = fn;
  } // setBoardFileName()

  public int getBoardHeight() {
    return boardHeight;
  } // getBoardHeight

  public void setBoardHeight(int h) {
    boardHeight = h;
  } // setBoardHeight()

  public int getBoardWidth() {
    return boardWidth;
  } // getBoardWidth

  public void setBoardWidth(int w) {
    boardWidth = w;
  } // setBoardWidth()

  public int getBoardScaling() {
    return boardScaling;
  } // getBoardScaling

  public void setBoardScaling(int s) {
    boardScaling = s;
  } // setBoardScaling()

  public void setGameBoard(GameBoard b) {
    board = b;
  } // setGameBoard()

  // /////////////////////////////////////////////////////////////////////////
  // SAVE METHODS
  // /////////////////////////////////////////////////////////////////////////
  public GameFile save() {
    return save(null);
  } // save()

  /**
   * Rebuilds the whole text from the fields in the form parse() reads: title, text block, board
   * size and style, sample piece, PIECE_FORMAT before the pieces, pieces in play, strings and user
   * text. It returns this so calls can chain.
   */
  public GameFile save(String userText) {
    // first set the text
    setText("");

    StringBuffer sb = new StringBuffer(15000); // 50 pieces * 300? I hope this
                                               // isn't too large
    sb.append("# GUB Save Game\n; Saved with GUB version 1.0\n");
    sb.append("TITLE=" + getTitle() + "\n");

    // game info
    sb.append("\n# Game Text:\n");
    // The markers match the ones parse() scans for.
    sb.append("TEXT>>\n" + sbGameInfo.toString() + "\n<<TEXT\n");

    // store board stuff ...
    if (board != null) {
      sb.append("\n# Game Board Info:\n");
      sb.append("BOARD_WIDTH=" + board.getSize().width + "\n");
      sb.append("BOARD_HEIGHT=" + board.getSize().height + "\n");

      // BOARD_SCALING is written from the board's style value.
      sb.append("BOARD_SCALING=" + board.getStyle() + "\n");
    } // if

    // sample piece
    sb.append("\n# Default Piece Look and Feel:\n");
    sb.append(GamePiece.toSaveLine(pcSample) + "\n");

    // game pieces
    sb.append("\n# Pieces available:\n");
    Object piece;
    int size = vecPieces.size();

    // get the format we want to store in
    String format = getValue("PIECE_FORMAT", DEFAULT_PIECE_FORMAT);
    // The format is the last PIECE_FORMAT parsed, or the default. It is written before the PIECE
    // lines so that parse() reads them with it.
    sb.append("PIECE_FORMAT=" + format + "\n");

    for (int idx = 0; idx < size; idx++) {
      piece = vecPieces.elementAt(idx);
      // Elements that are not GamePiece instances are logged and left out.
      if (piece instanceof GamePiece) {
        sb.append("PIECE=" + GamePiece.getFormatLine((GamePiece) piece, format) + "\n");
      } else {
        Util.debug("Bad Piece: " + vecPieces.elementAt(idx));
      } // if
    } // for

    // pieces in play
    sb.append("# Pieces in play:" + "\n");
    size = vecPiecesInPlay.size();
    for (int idx = 0; idx < size; idx++) {
      // Pieces in play are written with GamePiece.toSaveLine() rather than in the chosen format.
      if (vecPiecesInPlay.elementAt(idx) instanceof GamePiece)
        sb.append((GamePiece.toSaveLine((GamePiece) vecPiecesInPlay.elementAt(idx))) + "\n");
    } // for

    // strings
    sb.append("# Strings:\n");
    if (board != null) {
      // Strings come only from a board set with setGameBoard(); vecStrings itself is not written.
      List strs = board.getStringEndPairs();
      for (int idx = 0; idx < strs.size(); idx++)
        sb.append("STRING=" + ((StringEndPair) strs.get(idx)).toString() + "\n");
    } // if

    // append any user text
    sb.append("# User-defined text:\n" + (userText != null ? userText : "") + "\n");

    setText(sb.toString());
    Util.debug("GameFile.save():\n" + sb.toString());

    return this;
  } // save()

} // class GameFile
