/*
 * Describes a named part of a game as a numbered range from start to end in steps of inc, with
 * optional nested sub-segments that form a tree. The one-argument constructor sets start and end
 * to -1, which singleInstance reports as a segment that is not counted through a range.
 */
package gub.gd;

public class GameSegment {
    private String name;
    private long startNum;
    private long endNum;
    private long incNum;
    private GameSegment[] subSegments;

    public GameSegment (String name, long start, long end, long inc, GameSegment[] subSegrs) {
        this.name = name;
        this.startNum = start;
        this.endNum = end;
        this.incNum = inc;
        this.subSegments = subSegrs;
    }


    public GameSegment (String name, long start, long end, long inc) {
        this (name, start, end, inc, null);
    }

    public GameSegment (String name, long start, long end) {
        // With no step given, the range counts up by one.
        this (name, start, end, 1L);
    }

    public GameSegment (String name) {
        this (name, -1L, -1L, 0L);
    }

    public boolean singleInstance () {
        return startNum == -1L && endNum == -1L;
    }

    public long getStart () {
        return startNum;
    }

    public long getEnd () {
        return endNum;
    }

    public long getIncrement () {
        return incNum;
    }

    public GameSegment[] getSubSegments () {
        return subSegments;
    }

    public class GameSegmentPosition {
        private long current;
        private long arrayPos;
    }


}
