/*
 * A view animation that turns a view about the vertical axis from `from` to `to` degrees around
 * the pivot (centerX, centerY) while moving it along the camera's Z axis.
 */
package com.cn.telnoza.szdt_v2.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 绕 Y 轴翻转的动画；reverse 为真时随进度向 depthZ 推远 */
public class Rotate3d extends Animation {
    private final float from, to, centerX, centerY, depthZ;
    private final boolean reverse;
    private final Camera camera = new Camera();

    public Rotate3d(float from, float to, float centerX, float centerY, float depthZ, boolean reverse) {
        this.from = from;
        this.to = to;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float t, Transformation trans) {
        Matrix matrix = trans.getMatrix();
        camera.save();
        // With reverse true the depth grows from 0 to depthZ as t runs from 0 to 1; with reverse
        // false it shrinks from depthZ to 0. For example, depthZ 300 at t 0.5 gives 150 either
        // way.
        camera.translate(0, 0, depthZ * (reverse ? t : 1 - t));
        camera.rotateY(from + (to - from) * t);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to the origin before the camera transform and back after it, so the turn
        // happens about the pivot and not the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
