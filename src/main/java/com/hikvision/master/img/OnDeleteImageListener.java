/*
 * Single-method callback the caller implements to be told, with no arguments, that a delete went
 * ahead.
 */
package com.hikvision.master.img;

/**
 * 删除确认回调
 */
public interface OnDeleteImageListener {
    void onDeleteImage();
}
