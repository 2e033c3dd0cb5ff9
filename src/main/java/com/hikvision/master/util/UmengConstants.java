/*
 * Holds string constants: platform keys and the platform name, a main-view key, and a Chinese
 * label for several app modules. Some of those labels are paired with a lowercase key.
 */
package com.hikvision.master.util;

public final class UmengConstants {

    public static final String PLATFORM = "platform";                                //平台

    public static final String PLATFORM_NAME = "智慧易";                              //平台名称
    
    public static final String PLATFORM_VERSION = "platform_version";                              //平台版本号

    public static final String MAIN_VIEW = "MainView";                               //主界面

    public static final String VISITOR_CHINESE = "访客";
    public static final String VISITOR = "visitor";                                  //访客


    public static final String DOOR_CONTROL_CHINESE = "门禁";

    public static final String PARK_CHINESE = "车辆查询";
    public static final String PARK = "park";                                       //车辆查询


    public static final String IMAGE_MANAGER_CHINESE = "图像管理";


    public static final String VIDEO_CHINESE = "视频";
    public static final String VIDEOINTERCOM = "videointercom";                      //视频


    public static final String MAP_CHINESE = "电子地图";


    public static final String MESSAGE_CHINESE = "消息";
    public static final String MESSAGE = "message";                                  //消息


    public static final String ALARM_CHINESE  = "入侵报警";
    
    //名称
    public static final String DISPLAYNAME = "dispalyname";                                 

    
}
