/*
 * Data for one home tile. Everything is fixed at construction except the unread flag, which
 * MainActivity sets after counting unread messages.
 */
package com.hikvision.master.main.bean;

/**
 * 首页功能项: 名称, 图标, 是否可用, 点击后启动的界面, 是否显示未读标记
 */
public class HomeItemInfo {
    private final String name;
    private final int icon;
    private final boolean enable;
    /**
     * Activity launched on click; MainActivity also compares it by identity to find the message
     * tile and the live tile.
     */
    private final Class<?> target;
    /**
     * Starts false, so no badge shows until the first count finishes.
     */
    private boolean message = false;

    public HomeItemInfo(String name, int icon, boolean enable, Class<?> target) {
        this.name = name;
        this.icon = icon;
        this.enable = enable;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getEnable() {
        return enable;
    }

    public Class<?> getTarget() {
        return target;
    }

    public boolean getMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }
}
