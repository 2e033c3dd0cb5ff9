package com.hikvision.master.component;

/**
 * 播放组件构造工厂<br>
 */
public class PlayComponentFactory {

    /**
     * 创建播放组件句柄
     *
     * @param param 创建播放组件的参数 {@link BasePCParam}
     * @return 返回相应的组件类型，不支持的参数返回null
     */
    public static IPlayComponent createPlayComponent(BasePCParam param) {
        // Only file playback is built; any other param type, or null, yields null.
        if (param instanceof FilePCParam) {
            return new FilePC(param);
        }
        return null;
    }

}
