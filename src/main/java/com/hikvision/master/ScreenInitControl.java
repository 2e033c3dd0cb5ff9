/*
 * Keeps the screen density and width read from DisplayMetrics at construction, and acts as a
 * shared holder for layout sizes that other code measures and stores through the setters. Every
 * other size starts at 0 and stays 0 until set, and isTablet stays false until set. isLandScape
 * reads the current configuration on each call rather than a stored value.
 */
package com.hikvision.master;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸类，保存屏幕及各界面区域的尺寸配置
 */
public class ScreenInitControl {

    /**
     * Kept so isLandScape can read the live configuration; MasterApplication passes itself in as
     * the context.
     */
    private Context mContext = null;

    /** 标题栏高度 */
    private int mTitlebarHeight;
    private int mControlbarHeight;
    private int mToolbarHeight;
    /** 视频界面的报警抓图信息，设备信息栏 **/
    private int mWindowInfoHeight;
    /** 视频界面的总高度，除了状态栏 **/
    private int mAllLiveContainerHeight;
    /** 窗口宽度 **/
    private int mLiveWindowWidth;
    /** 窗口高度 **/
    private int mLiveWindowHeight;
    /** 状态栏（StatusBar）高度 **/
    private int mStatusBarHeight;

    private int mScreenWidth;

    /**
     * Not read from DisplayMetrics. It holds whatever setAppHeight last stored, and is 0 before
     * that.
     */
    private int mScreenHeight;

    /**
     * Multiplier from dp to pixels; for example, at density 2.0, a 48 dp size is 96 px.
     */
    private float mScreenDensity;

    private boolean mIsTablet;

    // 视频窗口留白
    private int mSurfaceViewFramePadding;

    // 分个窗口之间的白间距，像素值
    private int mWindowSpace;

    /**
     * Landscape control sizes are only stored and returned here; both are 0 until set.
     */
    private int mLandscapeControlHeight;
    private int mLandscapeControlWidth;

    public ScreenInitControl(Context ctx) {
        mContext = ctx;
        init();
    }

    /**
     * Width is read only once, here. It is not refreshed after rotation, so getScreenWidth keeps
     * returning the width from construction time.
     */
    private void init() {

        // 以下全局变量用DisplayMetrics适配
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        setScreenDensity(dm.density);
        setScreenWidth(dm.widthPixels);
    }

    /**
     * 设置屏幕密度
     */
    private void setScreenDensity(float screenDensity) {
        mScreenDensity = screenDensity;
    }

    public float getScreenDensity() {
        return mScreenDensity;
    }

    /**
     * 设置屏幕的宽度
     *
     * @param screenWidth the application screen width
     */
    private void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * 设置屏幕的高度
     *
     */
    public void setAppHeight(int appHeight) {
        // The value stored here is the one getScreenHeight returns.
        mScreenHeight = appHeight;
    }

    /**
     * 获取屏幕的高度
     *
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * 设置标题栏高度
     *
     */
    public void setTitlebarHeight(int height) {
        mTitlebarHeight = height;
    }

    /**
     * 获取标题栏高度
     *
     */
    public int getTitlebarHeight() {
        return mTitlebarHeight;
    }

    /**
     * 设置底部控制栏高度
     *
     */
    public void setControlbarHeight(int height) {
        mControlbarHeight = height;
    }

    /**
     * 获取底部控制栏高度
     *
     */
    public int getControlbarHeight() {
        return mControlbarHeight;
    }

    /**
     * 设置工具栏高度
     *
     */
    public void setToolbarHeight(int height) {
        mToolbarHeight = height;
    }

    /**
     * 获取工具栏高度
     *
     */
    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    /**
     * 设置总的视频区域高度
     *
     */
    public void setAllWindowContainerHeight(int height) {
        mAllLiveContainerHeight = height;
    }

    /**
     * 获取总视频区域高度
     */
    public int getAllLiveContainerHeight() {
        return mAllLiveContainerHeight;
    }

    /**
     * 设置播放窗口宽
     */
    public void setLiveWindowWidth(int width) {
        mLiveWindowWidth = width;
    }

    /**
     * 获取播放窗口宽
     */
    public int getLiveWindowWidth() {
        return mLiveWindowWidth;
    }

    /**
     * 设置播放窗口高
     */
    public void setLiveWindowHeight(int height) {
        mLiveWindowHeight = height;
    }

    /**
     * 获取播放窗口高
     */
    public int getLiveWindowHeight() {
        return mLiveWindowHeight;
    }

    /**
     * 设置窗口信息高
     */
    public void setWindowInfoHeight(int height) {
        mWindowInfoHeight = height;
    }

    /**
     * 获取窗口信息高
     */
    public int getWindowInfoHeight() {
        return mWindowInfoHeight;
    }

    /**
     * Nothing in this class detects tablets; the flag stays false until a caller sets it.
     */
    public void setIsTablet(boolean isTablet) {
        mIsTablet = isTablet;
    }

    /**
     * 是否是平板
     *
     */
    public boolean isTablet() {
        return mIsTablet;
    }

    /**
     * 设置状态栏高度
     *
     */
    public void setStatusBarHeight(int height) {
        mStatusBarHeight = height;
    }

    /**
     * 获取状态栏高度
     *
     */
    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /**
     * 视频窗口留白
     *
     */
    public void setSurfaceFramePadding(int space) {
        mSurfaceViewFramePadding = space;
    }

    /**
     * 获取视频窗口留白
     */
    public int getSurfaceFramePadding() {
        return mSurfaceViewFramePadding;
    }

    /**
     * Returns the gap stored by setWindowSpace, or 0 if it was never set.
     */
    public int getWindowSpace() {
        return mWindowSpace;
    }

    public void setWindowSpace(int space) {
        mWindowSpace = space;
    }

    public void setLandscapeControlWidth(int width) {
        mLandscapeControlWidth = width;
    }

    public int getLandscapeControlWidth() {
        return mLandscapeControlWidth;
    }

    public void setLandscapeControlHeight(int height) {
        mLandscapeControlHeight = height;
    }

    public int getLandscapeControlHeight() {
        return mLandscapeControlHeight;
    }

    /**
     * Any orientation other than portrait or landscape, such as undefined, falls to default and
     * reports false.
     */
    public boolean isLandScape() {
        boolean isLandscape = false;
        int orientation = mContext.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            default:
                break;
        }
        return isLandscape;
    }
}
