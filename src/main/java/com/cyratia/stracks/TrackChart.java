/*
 * Draws the altitudes as a line from left to right, scaled so the lowest point touches the bottom
 * and the highest the top. add and clear lock the same monitor as onDraw, so the list never
 * changes while it is drawn, and postInvalidate asks for a redraw from any thread.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The track's altitude profile; add and clear may be called off the UI thread. */
public final class TrackChart extends View {

    final List<Float> altitudes = new ArrayList<>();
    final Paint paint = new Paint();

    public TrackChart(Context context, AttributeSet attributes) {
        super(context, attributes);
        paint.setColor(context.getColor(R.color.dark_cyan));
    }

    synchronized void add(double altitude) {
        altitudes.add((float) altitude);
        postInvalidate();
    }

    synchronized void clear() {
        altitudes.clear();
        postInvalidate();
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        if (altitudes.size() < 2) return;
        // Three points on a 300-pixel width give dx 150; screen y grows downward, so heights are
        // subtracted from getHeight().
        float min = Collections.min(altitudes), dx = getWidth() / (altitudes.size() - 1f);
        // A flat profile has range 0; the floor of 1 avoids a division by zero and draws it along
        // the bottom edge.
        float dy = getHeight() / Math.max(1, Collections.max(altitudes) - min);
        for (int i = 1; i < altitudes.size(); i++)
            canvas.drawLine((i - 1) * dx, getHeight() - (altitudes.get(i - 1) - min) * dy, i * dx,
                getHeight() - (altitudes.get(i) - min) * dy, paint);
    }
}
