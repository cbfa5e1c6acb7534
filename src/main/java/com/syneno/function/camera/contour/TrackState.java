/*
 * Groups per-track lists and the current position and velocity around a ContourBuilder config
 * fixed at construction.
 */
package com.syneno.function.camera.contour;

import java.util.ArrayList;

class TrackState {
    final ContourBuilder config;
    public ArrayList<Boolean> flags;
    public ArrayList<Vector2> positions;
    public ArrayList<Triplet> triplets;
    public Vector2 position;
    public Vector2 velocity;

    TrackState(ContourBuilder config) {
        this.config = config;
    }
}
