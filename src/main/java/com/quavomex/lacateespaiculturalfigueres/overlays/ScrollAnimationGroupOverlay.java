package com.quavomex.lacateespaiculturalfigueres.overlays;

/**
 * A group holding a scroll animation and the overlay it moves. targetID is the animation's target
 * as written in the XML, before any id shift.
 */
public class ScrollAnimationGroupOverlay extends GroupOverlay {

    public int targetID;
}
