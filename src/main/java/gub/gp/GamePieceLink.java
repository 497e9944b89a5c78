/*
 * Represents a directed link from one game piece to another. equals compares the IDs of both ends,
 * so a link from A to B does not equal one from B to A. Both ends and their IDs must be non-null
 * for equals to work.
 */
package gub.gp;

import java.util.Objects;

public class GamePieceLink {
  private GamePiece from;
  private GamePiece to;

  public GamePieceLink(GamePiece from,GamePiece to) {
    this.from = from;
    this.to = to;
  }

  public GamePiece getFrom() { return from; }
  public void setFrom(GamePiece from) { this.from = from; }
  public GamePiece getTo() { return to; }
  public void setTo(GamePiece to) { this.to = to; }

  @Override
public boolean equals(final Object o) {
    if(o == null || !(o instanceof GamePieceLink)) return false;
    GamePieceLink gpl = (GamePieceLink)o;
    return gpl.getFrom().getID().equals(getFrom().getID())
      && gpl.getTo().getID().equals(getTo().getID());
  }
  @Override
public int hashCode() {
    int h = 7;
    h = 37 * h + Objects.hashCode(from);
    h = 37 * h + Objects.hashCode(to);
    return h;
  }

}
