package com.hikvision.master.live.interfaces;

import com.hikvision.master.live.base.IndoorDevice;

/**
 * 
 * @description 瞬时信号业务接口
 */
public interface IInstantSignalBusiness {

    /**
     * 
     * @description: 远程开门
     * @param remoteUser 当前远程用户
     * @return boolean 成功标志
     */
    public boolean liveViewUnlock(IndoorDevice remoteUser, int nSignal);

    /**
     * 
     * @description: 查询设备直播信息
     * @return boolean 查询成功
     */
    public boolean getOutDoorDeviceInfo(IndoorDevice remoteUser);

    /**
     * 
     * @description: 删除萤石云用户
     */
    public void deleteEzvizUser(IndoorDevice remoteUser);

}
