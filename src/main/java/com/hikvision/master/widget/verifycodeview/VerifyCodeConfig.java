/*
 * Holds the drawing constants for the verify-code view and reads the line color array from the
 * application's resources.
 */
package com.hikvision.master.widget.verifycodeview;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;

public class VerifyCodeConfig {
    /**
     * 随机验证码个数
     */
    public static int TEXT_LENGTH = 4;

    /**
     * 随机验证码字体大小
     */
    public static int TEXT_SIZE = 36;

    /**
     * 干扰线个数
     */
    public static final int LINE_NUM = 4;

    /**
     * 随机噪点数
     */
    public static final int POINT_NUM = 100;

    /**
     * 控件背景色
     */
    public static final int COLOR = 0xff888888;

    /**
     * Read once when the class initializes, so MasterApplication.getIns() must already return an
     * instance before any member here is first used.
     */
    private static int[] colorResIdArr = MasterApplication.getIns().getApplicationContext()
            .getResources().getIntArray(R.array.verify_code_line_color_arr);

    /**
     * 获取颜色资源id
     * 
     * @return 颜色资源id
     */
    public static int[] getColorResIdArr() {
        return colorResIdArr;
    }
}
