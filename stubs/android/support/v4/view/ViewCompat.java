package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, which no reachable registry serves: only the
 * member GraphView calls, handed on to the framework's View.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
