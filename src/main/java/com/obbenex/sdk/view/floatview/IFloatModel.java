package com.obbenex.sdk.view.floatview;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What the floating icon asks of its model: where it is, moving it, the frame it lives in, and
 * switching its state (StateCallback codes; GAMING opens the side menu).
 */
public interface IFloatModel {

    public Point getLastPosition();

    /**
     * Implementations may clamp x and y, so getLastPosition can differ from what was passed.
     */
    public void updateFloatViewXY(int x, int y);

    public Rect getDisplayFrame();

    public void switchFloatView(int state, boolean flag);
}
