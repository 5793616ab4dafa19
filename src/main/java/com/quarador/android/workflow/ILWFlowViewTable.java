package com.quarador.android.workflow;

import android.view.View;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;
import com.quarador.LWFP.BLL.Object.opinions;
import com.quarador.LWFP.BO.Extend.lwfpattachment;
import com.quarador.android.widget.checkmenu.LImgCheckButton;

import java.util.List;

/**
 * Contract for one table inside a workflow form. It is configured through the setters, rendered by
 * init, refreshed by refresh or refreshByTime, and releases its resources in OnDestroy.
 */
public interface ILWFlowViewTable {
	
	/**
	 * 渲染视图并设置基本参数
	 */
	void init();

	/**
	 * 设置表对应的实体Id
	 * 
	 * @param entityId
	 */
	void setEntityId(String entityId);

	/**
	 * 设置步骤历史Id
	 * 
	 * @param stepHistoryId
	 */
	void setStepHistoryId(String stepHistoryId);


	/**
	 * 设置是否只读 false 为不是只读 true 为只读
	 * 
	 * @param readOnly
	 */
	void setReadOnly(boolean readOnly);

	/**
	 * 发起流程 true为发起流程 false为不是发起流程
	 * 
	 * @param isStartFlow
	 */
	void setStartFlow(boolean isStartFlow);

	/**
	 * 获取本表下先有的数据
	 */
	EntityBean getData();

	/**
	 * 获取本表的值 成功返回ture 失败返回false
	 * 
	 * @return
	 */
	boolean isExist();

	/**
	 * 刷新 清空表，清空数据源，重新渲染，填数据
	 */
	void refresh();
	/**
	 * 按照默认时间刷新 (该方法主要是在刷新多个标签时用到)
	 */
	void refreshByTime();
	/**
	 * 附件的View
	 * 
	 * @param attachmentView
	 */
	void setAttachmentView(View attachmentView);

	/**
	 * 获取子表数据
	 * 
	 * @return EntityBean[]
	 */
	EntityBean[] getchildBeans();

	/**
	 * 获取本表对应的视图
	 * 
	 * @return View
	 */
	View getView();

	/**
	 * 获取本表对应的意见
	 * 
	 * @return opinions[]
	 */
	opinions[] getOpinions();

	/**
	 * 获取本表对应的附件
	 * 
	 * @return lwfpattachment[]
	 */
	lwfpattachment[] getAttachments();

	/**
	 * 设置本表对应的子表会话全局变量
	 * 
	 * @param wmbRunningData
	 */
	void setRunningData(WMBRunningData wmbRunningData);

	/**
	 * 表格加载时表格需要的数据来源
	 * @param dataSource
	 */
	void setSQQKData(EntityBeanSet dataSource);
    
	/**
	 * 表格删除
	 */
	void OnDestroy();
	
	void setLWorkFlowHelper(LWorkFlowHelper lWorkFlowHelper);
	
	/**
	 * Returns the error text kept by the implementation, for display after a failed operation.
	 */
	String getError();
	/*
	 * 权力列表类型 0普通权力，1隐藏权力列表，2 展现为列表
	 */
	void setType(int iType);

	void showHistory(boolean b);

	void setExtraModes(List<String> extraModes);

	/**
	 * position is the index of the clicked title button, passed in by the caller.
	 */
	void onTitleBtnClick(View arg0,int position);

	void setYWXZTBeans(EntityBean[] ywxztBeans);

	/**
	 * Called when a menu entry is toggled; menuId identifies the entry and position its index.
	 */
	void onMenuBtnClick(LImgCheckButton iCheckBtn, String menuId, int position);
	/*
	 * 强制设置当前表的级别
	 */
	void setLFormLevel(int LFormLevel);
}
