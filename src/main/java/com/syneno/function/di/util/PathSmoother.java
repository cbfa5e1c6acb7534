/*
 * Smooths a closed polygon into twice as many integer points. Pass one takes the midpoint of each
 * edge. Pass two places a point for each vertex on the segment between the midpoints of its two
 * adjacent edges, at a ratio set by the two edge lengths. Pass three shifts both midpoints by the
 * vector from that point to the vertex and pulls each toward the vertex by correctness. Indices
 * wrap, so the last vertex joins the first; an empty list returns null.
 */
package com.syneno.function.di.util;

import android.graphics.Point;

import java.util.List;

public class PathSmoother {
    public static Point[] smooth(List<Point>  vertices, double correctness) {
        // number of vertices
        int size = vertices.size();

        // return null if not enough data
        if (size == 0) return null;

        // start by adding our vertices
        Point[] signal = new Point[size];

        for (int index = 0; index < size; ++index) {
            Point p1 = vertices.get(index);
            // The modulo closes the polygon: the last vertex pairs with vertex 0.
            Point p2 = vertices.get((index + 1) % size);

            // 1st lerp
            Point p1_p2 = new Point(
                    (p1.x + p2.x) / 2,
                    (p1.y + p2.y) / 2
            );

            signal[index] = p1_p2;
        }

        // then add a point that will act as our "average" point
        Point[] signal2 = new Point[size];

        for (int index = 0; index < size; ++index) {
            Point p1 = vertices.get(index);
            Point p2 = vertices.get((index + 1) % size);
            Point p3 = vertices.get((index + 2) % size);

            // distance of each point:
            double distanceP1P2 = distance(p1, p2);
            double distanceP2P3 = distance(p2, p3);

            // The ratio is the first edge's share of both lengths. With equal edges it is 0.5, so
            // the point lands halfway between the two midpoints.
            double average = distanceP1P2 / (distanceP1P2 + distanceP2P3);

            // 2nd lerp
            Point p1_p2_res = signal[index];
            Point p2_p3_res = signal[(index + 1) % size];

            Point interp = interpolate(p2_p3_res, p1_p2_res, average);
            signal2[index] = interp;
        }

        // finally add the destination points
        Point[] result = new Point[size * 2];
        int pointer = 0;

        for (int index = 0; index < size; ++index) {
            Point avg = signal2[index];
            Point p = vertices.get((index + 1) % size);
            Point avgP1, avgP2;
            int vecX, vecY;

            // get vector to translate avg
            vecX = avg.x - p.x;
            vecY = avg.y - p.y;

            // find good points to feed into signal
            avgP1 = new Point(signal[index].x - vecX, signal[index].y - vecY);
            avgP2 = new Point(signal[(index + 1) % size].x - vecX, signal[(index + 1) % size].y - vecY);

            // Square (0,0),(10,0),(10,10),(0,10) at index 0: the midpoints are (5,0) and (10,5),
            // avg is (7,2) and p is (10,0), so the vector is (-3,2). That gives avgP1 (8,-2) and
            // avgP2 (13,3); at correctness 0.5 these become (9,-1) and (11,1). Correctness 0
            // collapses both onto the vertex.
            Point interp1 = interpolate(avgP1, p, correctness);
            Point interp2 = interpolate(avgP2, p, correctness);

            result[pointer++] = interp1;
            result[pointer++] = interp2;
        }
        return result;
    }

    private static double distance(Point p1, Point p2) {
        int x_stage1 = (p1.x - p2.x) * (p1.x - p2.x);
        int y_stage1 = (p1.y - p2.y) * (p1.y - p2.y);

        return Math.sqrt(y_stage1 + x_stage1);
    }

    private static Point interpolate(Point p1, Point p2, double amount) {
        Point result = new Point();

        // Amount 0 returns p2 and 1 returns p1; the int cast truncates toward zero.
        result.x = (int) ((p1.x - p2.x) * amount + p2.x);
        result.y = (int) ((p1.y - p2.y) * amount + p2.y);

        return result;
    }
}
