/*
 * Extends the chat panel so that lines beginning with "/" can act as board commands. processText()
 * splits off the first word and getCommand() maps it to a new Command object. That command then
 * runs against the current GameController, with the rest of the line as its parameter. Lines that
 * match no command go to the parent's processText() unchanged.
 */
package gub;

import gub.board.GameBoard;
import gub.plugins.game.GamePlugin;

/**
 * Extension to chat panel to handle commands specific to the GUB
 */

public class GameChatPanel extends ChatPanel {

  // /////////////////////////////////////////////////////////////////////////
  // PROPERTIES
  // /////////////////////////////////////////////////////////////////////////
  protected GameController controller;

  // /////////////////////////////////////////////////////////////////////////
  // CONSTRUCTOR
  // /////////////////////////////////////////////////////////////////////////
  public GameChatPanel(ChatFrame cf) {
    super(cf);
  } // constructor GameCHatPanel

  public GameChatPanel(ChatFrame cf, Configuration info) {
    super(cf, info);
  } // constructor GameCHatPanel

  public void setGameController(GameController c) {
    controller = c;
  } // setGameController()

  // /////////////////////////////////////////////////////////////////////////
  // GETTERS
  // /////////////////////////////////////////////////////////////////////////
  public GameController getGameController() {
    return controller;
  } // getGameController()

  /**
   * Returns null when no controller has been set.
   */
  public GameBoard getGameBoard() {
    if (controller == null)
      return null;
    return controller.getGameBoard();
  } //getGameBoard()

  /**
   * Requires a controller to have been set with setGameController().
   */
  public GamePlugin getGamePlugin() {
    return controller.getGamePlugin();
  }

  // /////////////////////////////////////////////////////////////////////////
  // COMMANDS
  // /////////////////////////////////////////////////////////////////////////
  public static abstract class Command {
    /**
     * Name given at construction; dispatch never reads it, because getCommand(String) matches the
     * typed text instead.
     */
    String command;

    public Command(String command) {
      this.command = command;
    }

    public String getCommand() {
      return command;
    }

    /**
     * The controller comes from getGameController(), and the parameter is the text after the first
     * space, or null when there is none.
     */
    abstract public void execute(GameController controller, String parameter);
  } // abstract class Command

  /**
   * Clear the selected pieces
   */
  public static class ClearCommand extends Command {

    public ClearCommand() {
      super("clear");
    } // ClearCommand contsructor

    public void execute(GameController controller, String parameter) {
      controller.getGameBoard().clearSelectedGamePiece();
    } // execute()
  } // ClearCommand

  /**
   * Select some bits
   */
  public static class SelectCommand extends Command {

    public SelectCommand() {
      super("select");
    } // SelectCommand contsructor

    /**
     * A null parameter does nothing. One pair of enclosing double quotes is removed, so a
     * parameter typed as "a b" with its quote marks reaches selectPieces() as a b.
     */
    public void execute(GameController controller, String parameter) {
      if (parameter == null)
        return;
      if (parameter.startsWith("\"") && parameter.endsWith("\""))
        parameter = parameter.substring(1, parameter.length() - 1);

      controller.getGameBoard().selectPieces(parameter, true);
    } // execute()
  } // SelectCommand

  /**
   * Deselect some bits
   */
  public static class DeselectCommand extends Command {

    public DeselectCommand() {
      super("deselect");
    } // DeselectCommand contsructor

    /**
     * The parameter is handled as in SelectCommand and passed to deselectPieces().
     */
    public void execute(GameController controller, String parameter) {
      if (parameter == null)
        return;
      if (parameter.startsWith("\"") && parameter.endsWith("\""))
        parameter = parameter.substring(1, parameter.length() - 1);

      controller.getGameBoard().deselectPieces(parameter, true);
    } // execute()
  } // DeselectCommand

  /**
   * Advanced Select some bits
   */
  public static class AdvancedSelectCommand extends Command {

    /**
     * Built for "/aselect", but its name reads "select"; only getCommand() returns that name.
     */
    public AdvancedSelectCommand() {
      super("select");
    } // AdvancedSelectCommand

    /**
     * Uses the same quote stripping, then calls advancedSelectPieces().
     */
    public void execute(GameController controller, String parameter) {
      if (parameter == null)
        return;
      if (parameter.startsWith("\"") && parameter.endsWith("\""))
        parameter = parameter.substring(1, parameter.length() - 1);

      controller.getGameBoard().advancedSelectPieces(parameter, true);
    } // execute()
  } // AdvancedSelectCommand

  /**
   * Advanced deselect some bits
   */
  public static class AdvancedDeselectCommand extends Command {

    public AdvancedDeselectCommand() {
      super("deselect");
    } // AdvancedDeselectCommand

    /**
     * Uses the same quote stripping, then calls advancedDeselectPieces().
     */
    public void execute(GameController controller, String parameter) {
      if (parameter == null)
        return;
      if (parameter.startsWith("\"") && parameter.endsWith("\""))
        parameter = parameter.substring(1, parameter.length() - 1);

      controller.getGameBoard().advancedDeselectPieces(parameter, true);
    } // execute()
  } // advanced DeselectCommand

  /**
   * Move the current piece that is selected ...
   */
  public static class MoveCommand extends Command {
    /**
     * Code passed to GameBoard.movePieces; getCommand(String) gives 0 for /left, 1 for /straight,
     * 2 for /right, 3 for /slipleft and 5 for /slipright.
     */
    int val;

    public MoveCommand(int val) {
      super("move");
      this.val = val;
    } // MoveCommand

    /**
     * The parameter is ignored; the pieces currently selected on the board are moved.
     */
    public void execute(GameController controller, String parameter) {
    	gub.board.GameBoard.movePieces(controller, val, controller.getGameBoard().getSelected());
    }
  } // MoveCommand

  /**
   * Matches the already lowercased word exactly and builds a new command on each call. An unknown
   * word such as "/help" returns null, so the line is treated as normal chat.
   */
  protected Command getCommand(String text) {
    if (text == null)
      return null;

    if (text.equals("/clear"))
      return new ClearCommand();
    if (text.equals("/select"))
      return new SelectCommand();
    if (text.equals("/deselect"))
      return new DeselectCommand();
    if (text.equals("/aselect"))
      return new AdvancedSelectCommand();
    if (text.equals("/adeselect"))
      return new AdvancedDeselectCommand();
    if (text.equals("/right"))
      return new MoveCommand(2);
    if (text.equals("/left"))
      return new MoveCommand(0);
    if (text.equals("/slipleft"))
      return new MoveCommand(3);
    if (text.equals("/slipright"))
      return new MoveCommand(5);
    if (text.equals("/straight"))
      return new MoveCommand(1);

    return null;
  } // getCommand()

  // /////////////////////////////////////////////////////////////////////////
  // OVERRIDE METHODS
  // /////////////////////////////////////////////////////////////////////////
  public void processText(String l) {
    // The trimmed line decides the command, but an unmatched line is passed on untrimmed.
    String line = l != null ? l.trim() : "";
    Command cmd = null;
    String parameter = null;

    if (line.startsWith("/")) {
      // get the command
      int idx = line.indexOf(" ");
      // For "/Select king queen" the word becomes "/select" and the parameter becomes "king
      // queen"; everything after the first space is kept whole. A trailing space is trimmed away,
      // so "/select " gives a null parameter.
      String commandString = (idx < 0 ? line : line.substring(0, idx)).toLowerCase();
      cmd = getCommand(commandString);
      parameter = idx < 0 ? null : line.substring(idx + 1);
    } // if

    if (cmd == null)
      super.processText(l);
    else
      cmd.execute(getGameController(), parameter);
  } // processText()

} // class GameChatPanel
