/*
 * Base for the pager screens: keeps the context and offers empty hooks that subclasses override to
 * load or clear data.
 */
package com.quarador.oa.phone.plugins.maintenance.basepager;

import android.content.Context;

public class BasePager {

	public Context context;

	public BasePager(Context context) {//传过来的是子界面的上下文
		super();
		this.context = context;
		// 初始化视图布局;
		initViews();
	}

	private void initViews() {

	}

	// 子界面加载自己所需要的数据用
	public void initData() {

	};

	public void clearcache() {

	};

}
