/*
 * Draws a password strength bar with one coloured block for each Level constant, laid out left to
 * right with a fixed gap between blocks. onMeasure computes each block's rectangle inside the
 * padding. updateLevel stores the current level and requests a redraw. onDraw fills every block at
 * or below the current level with that block's own colour and the rest with a default colour.
 * Before any level is set, the getters fall back to the DANGEROUS values.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.master.Constants;
import com.hikvision.master.R;

import java.util.ArrayList;

/**
 * 密码安全强度View<br>
 *
 */
public class PasswordLevelView extends View {
    /**
     * 安全级别, 等级从低到高, 代表的强度是从大到小.<br>
     * 注意: {@link Level#DANGEROUS}不可在整个APP中移除, 因为要作为密码安全强度的最低值<br>
     */
    public enum Level {
        DANGEROUS(-1, Constants.PswdLevel.LEVEL_DANGEROUS_STR,
                R.color.pswd_level_dangerous),
        LOW(0, Constants.PswdLevel.LEVEL_LOW_STR, R.color.pswd_level_low),
        MID(1, Constants.PswdLevel.LEVEL_MID_STR, R.color.pswd_level_mid),
        HIGH(2, Constants.PswdLevel.LEVEL_HIGH_STR, R.color.pswd_level_high);

        public final int level;
        public final String levelString;
        public final int colorResId;

        Level(int level, String levelString, int colorResId) {
            this.level = level;
            this.levelString = levelString;
            this.colorResId = colorResId;
        }
    }

    // 不同等级密码, 对应的色块数量
    private static final int LEVEL_COUNT = Level.values().length;

    // 各个密码色块之间的距离
    private static final int DIVIDER_DISTANCE = 10;

    // 当前密码安全级别, 全局
    private Level curLevel = null;
    // 所有密码安全级别色块的区域, 按顺序从左到右, Rect的坐标系相对于整个控件View
    private final ArrayList<Rect> levelRectList = new ArrayList<>();
    private final Paint paint = new Paint();

    public PasswordLevelView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One Rect per level is created up front, so onMeasure can update the rectangles in place
        // and onDraw can index them by ordinal.
        for (int i = 0; i < LEVEL_COUNT; i++) {
            levelRectList.add(new Rect(0, 0, 0, 0));
        }
    }

    public PasswordLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PasswordLevelView(Context context) {
        this(context, null, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Level levelArr[] = Level.values();
        for (int i = 0; i < LEVEL_COUNT; i++) {
            int curColorResId;
            // Blocks are compared by their numeric level, not their ordinal. Example: with
            // curLevel MID (1), the DANGEROUS (-1), LOW (0) and MID blocks get their own colours
            // and HIGH gets the default. With curLevel null, all four blocks use the default
            // colour.
            if (curLevel != null && curLevel.level >= levelArr[i].level) {
                curColorResId = levelArr[i].colorResId;
            } else {
                curColorResId = R.color.pswd_level_default;
            }
            paint.setColor(getResources().getColor(curColorResId));
            canvas.drawRect(levelRectList.get(i), paint);
            // Reset so that no paint state carries over into the next block.
            paint.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 每个色块的左右上下边界
        int rectHeight = getMeasuredHeight() - getPaddingTop()
                - getPaddingBottom();
        int levelLayoutWidth = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();
        // The gaps are subtracted before dividing, and integer division drops any remainder.
        // Example: a measured width of 430 with no padding gives (430 - 3 * 10) / 4 = 100, so the
        // blocks span 0-100, 110-210, 220-320 and 330-430.
        int rectWidth = (levelLayoutWidth - (LEVEL_COUNT - 1) * DIVIDER_DISTANCE)
                / LEVEL_COUNT;

        int leftBound;
        int topBound = getPaddingTop();
        int bottomBound = topBound + rectHeight;

        // 当前色块左边界
        leftBound = getPaddingLeft();
        for (int i = 0; i < LEVEL_COUNT; i++) {
            levelRectList.get(i).set(leftBound, topBound,
                    leftBound + rectWidth, bottomBound);

            leftBound += (rectWidth + DIVIDER_DISTANCE);
        }
    }

    /**
     * 输入密码安全级别<br>
     * <b>注意:</b> 每次只修改全局密码安全级别, 不修改子模块的安全级别字符串资源<br>
     *
     * @param level
     *            安全级别, 若为null, 则不生效
     */
    public void updateLevel(Level level) {
        // A null level is ignored, so once a level is set it can change but can never return to
        // the unset state.
        if (level != null) {
            curLevel = level;
            invalidate();
        }
    }

    /**
     * 获取当前密码安全等级<br>
     *
     * @return 密码安全等级, 若为初始值, 返回-1<br>
     *         注意密码不安全时, 可能小于0<br>
     */
    public int getCurrentLevel() {
        // Before any update this returns -1, the same value DANGEROUS carries, so callers cannot
        // tell the two cases apart.
        return curLevel == null ? -1 : curLevel.level;
    }

    /**
     * 获取当前密码安全等级级别字符串<br>
     *
     * @return 密码安全等级字符串, 若等级为初值, 返回
     *         {@link Constants.PswdLevel#LEVEL_DANGEROUS_STR}<br>
     */
    public String getCurrentLevelStr() {
        return curLevel == null ? Constants.PswdLevel.LEVEL_DANGEROUS_STR
                : curLevel.levelString;
    }
}
