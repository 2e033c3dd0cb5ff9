/*
 * Fixed description of one side-menu row: an icon resource, a label and the activity to open.
 * MenuFuncAdapter leaves the icon unset when imgResId is 0.
 */
package com.hikvision.master.menu.bean;

/**
 * 侧滑菜单项: 图标, 名称, 点击后启动的界面(null 表示退出登录)
 */
public class MenuFuncItemBean {
    private final int imgResId;
    private final String name;
    private final Class<?> actionCls;

    public MenuFuncItemBean(int imgResId, String name, Class<?> actionCls) {
        this.imgResId = imgResId;
        this.name = name;
        this.actionCls = actionCls;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getName() {
        return name;
    }

    public Class<?> getActionCls() {
        return actionCls;
    }
}
