/*
 * Custom view that paints the stored code as text over a solid background, then overlays random
 * lines and dots whose positions and colors come from CheckUtil. A single Paint is shared across
 * all of this. initPaint resets it, the line loop recolors it, and the reset near the end of
 * onDraw prepares it for the dots and for the next frame's text.
 */
package com.hikvision.master.widget.verifycodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class VerifyCodeView extends View {

    Paint mTempPaint = new Paint();

    /**
     * 验证码
     */
    private String strVerifyCode = "0000";

    Context mContext;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {

        final int spacePixel = 20;
        // 绘制验证码
        canvas.drawColor(VerifyCodeConfig.COLOR);
        int height = getHeight();
        int width = getWidth();
        // Text starts at x = 20 and each of the four characters steps by a fifth of the width, so
        // at width 200 they sit at 20, 60, 100 and 140.
        int dx = spacePixel;

        // 绘制验证码，即数字
        for (int i = 0; i < 4; i++) {

            String char_num = strVerifyCode.substring(i, i + 1);
            canvas.drawText(char_num, dx, CheckUtil.getPositon(height), mTempPaint);
            dx += width / 5;
        }

        // 画线
        for (int i = 0; i < VerifyCodeConfig.LINE_NUM; i++) {
            int[] lineArr = CheckUtil.getLine(height, width);
            int lineColor = CheckUtil.getLineColorResId();
            // A value of -1 from CheckUtil means no color, and the line falls back to black.
            mTempPaint.setColor(-1 == lineColor ? Color.BLACK : lineColor);
            canvas.drawLine(lineArr[0], lineArr[1], lineArr[2], lineArr[3], mTempPaint);
        }

        // Resets the paint so the dots do not keep the last line color, and so the next onDraw
        // draws its text with a fresh paint.
        initPaint();
        for (int i = 0; i < VerifyCodeConfig.POINT_NUM; i++) {
            int[] pointArr = CheckUtil.getPoint(height, width);
            canvas.drawCircle(pointArr[0], pointArr[1], 1, mTempPaint);
        }
    }

    /**
     * 
     * @Description: 初始化画笔
     */
    private void initPaint() {
        mTempPaint.reset();
        mTempPaint.setAntiAlias(true);
        mTempPaint.setTextSize(VerifyCodeConfig.TEXT_SIZE);
        mTempPaint.setStrokeWidth(3);
    }

    /**
     * 
     * @Description: 设置验证码
     * @param code 验证码
     */
    public void setCheckNum(String code) {
        // Stores the code without invalidate, so it only appears on the next redraw.
        strVerifyCode = code;
    }

    /**
     * 
     * @Description: 获取验证码
     * @return 验证码
     */
    public String getVerifyCode() {
        return strVerifyCode;
    }

    /**
     * 
     * @Description: 对外接口用于更新随机码
     * @param verifyCode 随机码
     */
    public void updateVarifyCode(String verifyCode) {
        // Null or empty codes are ignored; otherwise invalidate schedules a redraw with the new
        // code.
        if (false == TextUtils.isEmpty(verifyCode)) {
            this.strVerifyCode = verifyCode;
            invalidate();
        }
    }
}
