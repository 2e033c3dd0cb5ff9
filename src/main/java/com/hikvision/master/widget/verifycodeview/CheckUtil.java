/*
 * Picks random positions and colors for drawing a verification code: a vertically centred text
 * baseline, endpoints for noise lines, coordinates for noise dots and a line color from the
 * configured array, all drawn from one shared Random.
 */
package com.hikvision.master.widget.verifycodeview;

import java.util.Random;

/**
 * 验证码绘制位置、干扰线与噪点的随机取值
 */
public class CheckUtil {

    private static final Random RANDOM = new Random();

    /**
     * 文字基线的纵坐标，使文字在控件中垂直居中
     */
    public static int getPositon(int height) {
        // For height 60 and a text size of 40 this gives 50 - 5 = 45; subtracting an eighth of the
        // text size raises the baseline slightly.
        return (height + VerifyCodeConfig.TEXT_SIZE) / 2 - VerifyCodeConfig.TEXT_SIZE / 8;
    }

    /**
     * 干扰线的起止坐标 x0, y0, x1, y1
     */
    public static int[] getLine(int height, int width) {
        return new int[] {nextInt(width), nextInt(height), nextInt(width), nextInt(height)};
    }

    /**
     * 干扰线颜色，取自配置的颜色数组（ARGB值）
     */
    public static int getLineColorResId() {
        int[] colors = VerifyCodeConfig.getColorResIdArr();
        if (colors == null || colors.length == 0) {
            return -1;
        }
        return colors[RANDOM.nextInt(colors.length)];
    }

    /**
     * 噪点坐标 x, y
     */
    public static int[] getPoint(int height, int width) {
        return new int[] {nextInt(width), nextInt(height)};
    }

    private static int nextInt(int bound) {
        // Random.nextInt rejects a non-positive bound, so an unmeasured or zero-sized view gets
        // coordinate 0.
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }
}
