/*
 * Three implementations of the interface android.support.v7.widget.a.b that draw and reset a
 * RecyclerView child. b passes dX and dY to aq.a and aq.b, and its a(View) passes zero to both.
 * c_2 extends b: while the action is active it first saves the value read by aq.K in the
 * item_touch_helper_previous_elevation tag and applies one above the highest among the other
 * children, then restores the saved value in a(View). a instead toggles visibility and draws the
 * child onto the canvas itself.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.aq;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {
    static class c_2 extends b {
        c_2() {
        }

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag doubles as a guard, so only the first active call saves and raises. Later
            // calls see the tag and just delegate, so the saved value is not overwritten by the
            // raised one.
            if (isCurrentlyActive && view.getTag(android.support.v7.e.b.c.item_touch_helper_previous_elevation) == null) {
                Float previousElevation = Float.valueOf(aq.K(view));
                // Example: if the other children read 2 and 4 through aq.K, the view gets 5; with
                // no other children it gets 1.
                float newElevation = 1.0F + this.a(recyclerView, view);
                aq.m(view, newElevation);
                view.setTag(android.support.v7.e.b.c.item_touch_helper_previous_elevation, previousElevation);
            }

            super.a(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        // highest elevation among the other children
        private float a(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            float maxElevation = 0.0F;

            for (int i = 0; i < childCount; ++i) {
                View child = recyclerView.getChildAt(i);
                if (child != view) {
                    float elevation = aq.K(child);
                    if (elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }

            return maxElevation;
        }

        public void a(View view) {
            Object tag = view.getTag(android.support.v7.e.b.c.item_touch_helper_previous_elevation);
            // Restores the saved value if one was stored, then clears the tag so the next active
            // draw saves afresh.
            if (tag != null && tag instanceof Float) {
                aq.m(view, ((Float) tag).floatValue());
            }

            view.setTag(android.support.v7.e.b.c.item_touch_helper_previous_elevation, (Object) null);
            super.a(view);
        }
    }

    static class b implements android.support.v7.widget.a.b {
        b() {
        }

        public void a(View view) {
            aq.a(view, 0.0F);
            aq.b(view, 0.0F);
        }

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            aq.a(view, dX);
            aq.b(view, dY);
        }

        public void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        public void b(View view) {
        }
    }

    static class a implements android.support.v7.widget.a.b {
        a() {
        }

        public void a(View view) {
            // Visibility 0 is View.VISIBLE; b(View) below uses 4, which is View.INVISIBLE.
            view.setVisibility(0);
        }

        public void b(View view) {
            view.setVisibility(4);
        }

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Action state 2 is drawn by b() instead of here; every other state is drawn here.
            if (actionState != 2) {
                this.a(canvas, recyclerView, view, dX, dY);
            }

        }

        public void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == 2) {
                this.a(canvas, recyclerView, view, dX, dY);
            }

        }

        private void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY) {
            // Save and restore keep the translation from carrying over into later drawing on the
            // same canvas; the child is drawn with drawing time 0.
            canvas.save();
            canvas.translate(dX, dY);
            recyclerView.drawChild(canvas, view, 0L);
            canvas.restore();
        }
    }
}
