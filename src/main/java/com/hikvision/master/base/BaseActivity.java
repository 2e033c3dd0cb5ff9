/*
 * Base activity that registers itself with ActivityUtil for its lifetime and offers two ways to
 * bind a title bar. initeBaseView binds the title_* views into protected fields that subclasses
 * use directly. initHeadView binds the activity_head_* views and routes their back and menu clicks
 * to onClickBack and onClickMenu. The title, menu, custom-title and status-bar helpers all rely on
 * views that only initHeadView finds, so subclasses call it after setContentView before using
 * them.
 */
package com.hikvision.master.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.util.ActivityUtil;

public class BaseActivity extends Activity  {

    protected TextView mTitle;
    protected View mTitleBar;
    protected View mBack;
    protected ImageView mRightImg;
    protected ImageView mRightText;
    protected View lin_tab_change;

    /** 标题栏根部 **/
    private View rootView = null;
    /** 标题栏 ，左侧返回键 **/
    private ImageView leftBtn = null;
    /** 标题栏，标题 **/
    private TextView title = null;
    /** 标题栏，中间自定义的**/
    private FrameLayout title_container = null;
    /** 标题栏，右侧菜单键 **/
    private ImageView rightBtn = null;
    /**
     * Lets anonymous listeners and subclasses refer to the activity without writing the
     * outer-class this.
     */
    protected final Activity mActivity = this;

    /**
     * Must run after setContentView; any view missing from the layout leaves its field null.
     */
    protected void initeBaseView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mBack = findViewById(R.id.title_back);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightText = (ImageView) findViewById(R.id.title_ic_right);
        lin_tab_change= findViewById(R.id.lin_tab_change);

    }

    protected void setTitleText(int id) {
        setTitleText(getString(id));
    }

    protected void setTitleText(CharSequence text) {
        // title is assigned only in initHeadView; without that call it is null and this line
        // throws NullPointerException.
        title.setText(text);
    }

    public TextView getTitleTxtView() {
        return title;
    }


    /**
     * Visibility is set first so the image shows even when the menu button starts out hidden.
     */
    protected void setMenuImage(int resourceId) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resourceId);
    }

    public void setMenuImage(Drawable drawable) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageDrawable(drawable);
    }



    /**
     * 自定义标题栏中间部分
     */
    public View customTitleView(int layoutId) {
        // 隐藏原来 FrameLayout 中标题,显示自定义布局
        title.setVisibility(View.GONE);
        title_container.setVisibility(View.VISIBLE);
        
        // 用布局填充器填充view实例
        LayoutInflater inflater = LayoutInflater.from(this);
        // With title_container as root, inflate attaches the layout and returns the container
        // itself rather than the new layout's root view; a second call adds another layout next to
        // the first.
        View v = inflater.inflate(layoutId,title_container);
        return v;
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so ActivityUtil holds only activities that have not
        // been destroyed.
        ActivityUtil.addActivity(this);

    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 点击左上返回
     */
    protected void onClickBack() {
        finish();
    }

    /**
     * 点击 menu 菜单操作
     */
    protected void onClickMenu() {
        // 由子类实现
    }

    /**
     * 设置透明状态栏，并调整标题栏高度与顶部内边距
     */
    protected void changeSystemStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            //设置透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int headHeight = getResources().getDimensionPixelSize(
                    R.dimen.head_and_status_height);
            int statusHeight = getResources().getDimensionPixelSize(
                    R.dimen.head_status_height);
            // The header is made tall enough for status bar plus title, with top padding equal to
            // the status bar height so its content sits below it; skipped when initHeadView has
            // not run.
            if (rootView != null) {
                rootView.setMinimumHeight(headHeight);
                rootView.setPadding(0, statusHeight, 0, 0);
            }

        }

    }

    public View getRootView() {
        return rootView;
    }

    protected void initHeadView() {
        rootView = findViewById(R.id.activity_head_root);
        leftBtn = (ImageView) findViewById(R.id.activity_head_back);
        title = (TextView) findViewById(R.id.activity_head_title);
        title_container = (FrameLayout) findViewById(R.id.activity_head_title_container);
        rightBtn = (ImageView) findViewById(R.id.activity_head_menu);


        // Both buttons must exist in the layout, otherwise these calls throw NullPointerException.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMenu();
            }
        });
    }

    protected ImageView getLeftBtn() {
        return leftBtn;
    }

    protected ImageView getRightBtn() {
        return rightBtn;
    }

}
