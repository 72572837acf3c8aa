package com.quavomex.lacateespaiculturalfigueres.utils;

import java.util.ArrayList;

/**
 * Cubic Bézier helpers for path animations. A path point is [x, y, incoming control x/y,
 * outgoing control x/y, alpha]; the curve from a to b is P0 = a(x,y), P1 = a's outgoing control,
 * P2 = b's incoming control, P3 = b(x,y).
 */
public class MyMath {

    private static final int LENGTH_SAMPLES = 50;

    public static float approximateFullBezierCurveLength(ArrayList<ArrayList<Float>> points) {
        float length = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            length += approximateBezierCurveLength(points.get(i), points.get(i + 1));
        }
        return length;
    }

    /**
     * Length of the polyline through evenly spaced points of the curve.
     */
    public static float approximateBezierCurveLength(ArrayList<Float> a, ArrayList<Float> b) {
        float length = 0;
        float previousX = a.get(0);
        float previousY = a.get(1);
        for (int i = 1; i <= LENGTH_SAMPLES; i++) {
            float t = (float) i / LENGTH_SAMPLES;
            float x = cubicBezierCurve(t, a, b, true);
            float y = cubicBezierCurve(t, a, b, false);
            length += (float) Math.hypot(x - previousX, y - previousY);
            previousX = x;
            previousY = y;
        }
        return length;
    }

    /**
     * x (isX) or y of B(t) = (1-t)³P0 + 3(1-t)²tP1 + 3(1-t)t²P2 + t³P3.
     */
    public static float cubicBezierCurve(float t, ArrayList<Float> a, ArrayList<Float> b, boolean isX) {
        int c = isX ? 0 : 1;
        float u = 1 - t;
        return u * u * u * a.get(c) + 3 * u * u * t * a.get(4 + c) + 3 * u * t * t * b.get(2 + c) + t * t * t * b.get(c);
    }

    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
     */
    public static int symRound(float value) {
        return value < 0 ? -Math.round(-value) : Math.round(value);
    }
}
