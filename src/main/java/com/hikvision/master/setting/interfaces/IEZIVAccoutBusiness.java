package com.hikvision.master.setting.interfaces;

/**
 * @description: 萤石云视频设置界面的业务逻辑方法接口
 */
public interface IEZIVAccoutBusiness {
	/**
     * 添加萤石云账户
     * @param send  账户内容
     */
	public void addEZAccount(String send);
	/**
	 * 删除萤石云账户
	 */
	public void delEZAccount();
}
