package com.pelnezo.park1_1;

/**
 * 寻车地图页面的标题切换回调
 */
public interface IOnLoadPage {

	/** 路线已得到：显示"寻车" */
	void onFindCarTitle();

	/** 正在查询路线：显示"寻车中" */
	void onCheckRouterTitle();
}
