/*
 * A line segment between two points, with its slope and an equality that ignores direction.
 */
package com.syneno.function.di.model;

public class Segment {
    public Point start;
    public Point end;

    public Segment(Point start, Point end) {
        this.start = start;
        this.end = end;
    }

    public float slope() {
        return (end.getY() - start.getY()) / (end.getX() - start.getX());
    }

    /**
     * Segments match in either orientation, so edge A–B equals edge B–A.
     */
    @Override
    public boolean equals(Object o) {
        Segment s = (Segment) o;
        return (s.start.equals(start) && s.end.equals(end)) || (s.start.equals(end) && s.end.equals(start));
    }
}
