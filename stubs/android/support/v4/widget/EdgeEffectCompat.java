package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Stand-in for the support library's EdgeEffectCompat, which no reachable registry serves: only
 * the members GraphView calls, handed on to the framework's EdgeEffect. The boolean answers say
 * whether the host view has to be redrawn.
 */
public class EdgeEffectCompat {

    private final EdgeEffect edgeEffect;

    public EdgeEffectCompat(Context context) {
        edgeEffect = new EdgeEffect(context);
    }

    public boolean isFinished() {
        return edgeEffect.isFinished();
    }

    public void setSize(int width, int height) {
        edgeEffect.setSize(width, height);
    }

    public boolean draw(Canvas canvas) {
        return edgeEffect.draw(canvas);
    }

    public boolean onPull(float deltaDistance) {
        edgeEffect.onPull(deltaDistance);
        return true;
    }

    public boolean onRelease() {
        edgeEffect.onRelease();
        return !edgeEffect.isFinished();
    }
}
