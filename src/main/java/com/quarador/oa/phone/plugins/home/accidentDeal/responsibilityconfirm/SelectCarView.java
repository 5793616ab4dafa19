/*
 * Shows a pull-to-refresh list of the user's cars so one can be picked, then opens the next
 * accident form for that car. loadData asks the appbase/appsearchcarlist service for the first
 * page. paraAppsearchCarListData parses the reply into listData, and addLastData appends an "其他"
 * row and a last row that the adapter draws as the confirm button. Tapping a row stores its index
 * in selectPositon. The confirm button reads that index and accidentType to choose between
 * InputInfoView and SelfInputInfoView. setAccidentType must therefore be called before confirming.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectCarView extends LFView implements View.OnClickListener, ILSMsgListener, AdapterView.OnItemClickListener {

	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	private SelectCarAdapter adapter;
	private String caseNo = null;
	/**
	 * Passed unchanged to InputInfoView when confirming; set by setData and reset to -1 in
	 * OnDestroy.
	 */
	private int currentSelectType = -1;
	private String desc = null;

	/**
	 * The two view types must be 0 and 1, because getViewTypeCount returns 2 and ListView expects
	 * types from 0 up to that count minus one.
	 */
	private final static int ITEM_DATA = 0;
	private final static int ITEM_CONFIRM = 1;
	private PullToRefreshListView listView;
	private BaseApplication mApplication;
	/**
	 * Chooses the next form: "moretype" opens InputInfoView, "singletype" opens SelfInputInfoView,
	 * and any other value makes confirm do nothing.
	 */
	private String accidentType;

	/**
	 * Used only as the enclosing instance needed to create the inner AppsearchCarListChildData
	 * rows in addLastData.
	 */
	AppsearchCarListData acd = new AppsearchCarListData();
	/**
	 * Check image of the row tapped last, kept so onItemClick can hide it when a different row is
	 * tapped.
	 */
	private ImageView oldView;

	public SelectCarView(Context context, String caseNo) {
		super(context);
		mContext = context;
		this.caseNo = caseNo;
		mApplication = (BaseApplication) context.getApplicationContext();
	}

	/**
	 * Rows the adapter shows; after addLastData the last two entries are the "其他" row and the
	 * placeholder for the confirm button.
	 */
	private ArrayList<AppsearchCarListData.AppsearchCarListChildData> listData;

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		LayoutInflater inflater = null;
		if (mContext != null) {
			inflater = LayoutInflater.from(mContext);
		}
		if (inflater != null) {
			mView = inflater.inflate(R.layout.responsibility_select_car, null);
		}
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			if (title != null) {
				title.setText(mContext.getResources().getText(R.string.chooseCar));
			}
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			adapter = new SelectCarAdapter();
			listView = (PullToRefreshListView) mView.findViewById(R.id.selectCarPullToRefreshList);
			// Refresh is only by pulling down, and each refresh reloads the whole list rather than
			// paging.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setAdapter(adapter);
			listView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
			listView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
			listView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadData();
				}
			});

			// Listeners are attached only after back and listView are found, since regEvent skips
			// any that are null.
			regEvent(true);
		}
	}

	/**
	 * true attaches this view as click, item-click and message listener; false detaches all three,
	 * as OnDestroy does.
	 */
	private void regEvent(boolean flag) {
		if (back != null) {
			back.setOnClickListener(flag ? this : null);
		}
		if (listView != null) {
			listView.setOnItemClickListener(flag ? this : null);
		}
		if (flag) {
			this.addILSMsgListener(this);
		} else {
			this.removeILSMsgListener(this);
		}
	}

	/**
	 * -1 means nothing is selected; otherwise the listData index (the list has no header row).
	 */
	private int selectPositon = -1;

	/**
	 * The trailing rows are appended to the caller's list object itself, and the selection is
	 * cleared.
	 */
	public void setData(ArrayList<AppsearchCarListData.AppsearchCarListChildData> list, int currentSelectType, String desc) {
		this.listData = list;
		this.currentSelectType = currentSelectType;
		this.desc = desc;
		addLastData();
	}

	@Override
	public void refresh() {
		loadData();
	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * Requests page 1 with size 100 using the login's userflag and token, so at most one page is
	 * ever loaded. Every callback ends the pull-to-refresh animation, so it stops on success and
	 * on failure alike.
	 */
	private void loadData() {
		EntityBean bean = new EntityBean();
		bean.set("userflag", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
		bean.set("token", mApplication.getToken());
		bean.set("pagenum", "1");
		bean.set("pagesize", "100");
		LoadDataManager.getInstance().callService(null, mApplication.getBaseServerUrl(), "appbase/appsearchcarlist", bean, new LoadDataManager.OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				String changetojsonstring = StringUtils.Changetojsonstring((EntityBean) result);

				LogUtils.sf("APPSEARCH_CARLIST获得返回值:" + changetojsonstring);
				paraAppsearchCarListData(changetojsonstring);
				listView.onRefreshComplete();
			}

			@Override
			public void onFinished(String key, String service) {
				listView.onRefreshComplete();
			}

			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Only restate "1" replaces listData; any other value shows a toast and keeps the old rows. A
	 * parse exception is printed and also keeps the old rows. Example: a reply with 3 cars gives
	 * listData of size 5, where indices 0–2 are cars, 3 is "其他" and 4 is the confirm row.
	 */
	protected void paraAppsearchCarListData(String changetojsonstring) {
		try {
			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String jstate = jsonObject.getString("restate");
			if (jstate.equals("1")) {
				Gson gson = new Gson();
				AppsearchCarListData mAppsearchCarListData = gson.fromJson(changetojsonstring, AppsearchCarListData.class);
				if (mAppsearchCarListData != null) {
					listData = mAppsearchCarListData.data;
				} else {
					// A null Gson result still becomes a list, so the "其他" and confirm rows appear
					// even with no cars.
					listData = new ArrayList<AppsearchCarListData.AppsearchCarListChildData>();
				}
				addLastData();
				adapter.notifyDataSetChanged();
			} else {
				UiUtil.showToast(getContext(), "已经是最后一页了");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 末尾追加“其他”选项和确认按钮行的占位项
	private void addLastData() {
		// Resetting selectPositon is needed because the old index may now point to a different
		// row.
		if (listData != null) {
			AppsearchCarListData.AppsearchCarListChildData otherData = acd.new AppsearchCarListChildData();
			otherData.carno = "其他";
			AppsearchCarListData.AppsearchCarListChildData placeholderData = acd.new AppsearchCarListChildData();
			listData.add(otherData);
			listData.add(placeholderData);
			selectPositon = -1;
		}
	}

	class SelectCarAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			int returnValue;
			// Only the last position is the confirm row; every other row, "其他" included, is drawn
			// as a selectable car row.
			if (position == listData.size() - 1) {
				returnValue = ITEM_CONFIRM;
			} else {
				returnValue = ITEM_DATA;
			}
			return returnValue;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return listData != null ? listData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (listData != null && position < listData.size()) ? listData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			HolderView1 holderView1 = null;
			HolderView2 holderView2 = null;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Holder pattern: a new view is inflated and tagged only when none is recycled.
			// Because the adapter reports two view types, a recycled view always has the holder
			// class its type needs.
			if (convertView == null) {
				switch (type) {
				case ITEM_DATA:
					convertView = inflater.inflate(R.layout.responsibility_select_item, null);
					holderView1 = new HolderView1();
					holderView1.carText = (TextView) convertView.findViewById(R.id.carText);
					holderView1.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
					convertView.setTag(holderView1);
					break;
				case ITEM_CONFIRM:
					convertView = inflater.inflate(R.layout.responsibility_select_item_button, null);
					holderView2 = new HolderView2();
					holderView2.textConfirm = (TextView) convertView.findViewById(R.id.selectCarConfirm);
					// Attached once when the row is inflated; it reads selectPositon and listData
					// when clicked, so recycling the row does not make it stale.
					holderView2.textConfirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Example with size 5: selecting index 2 opens the form prefilled with
							// that car, index 3 ("其他") opens it empty, and -1 shows the "请选择车辆"
							// toast.
							if (selectPositon != -1 && selectPositon < listData.size()) {
								LFView view = null;
								if (selectPositon >= 0) {
									if ("moretype".equals(accidentType)) {
										view = new InputInfoView(mContext, caseNo, currentSelectType, desc);
										// The "其他" row (index size-2) opens the form without a prefilled car.
										if (selectPositon != listData.size() - 2) {
											((InputInfoView) view).setData(listData.get(selectPositon));
										}
									} else if ("singletype".equals(accidentType)) {
										view = new SelfInputInfoView(getContext(), caseNo);
										if (selectPositon != listData.size() - 2) {
											((SelfInputInfoView) view).setData(listData.get(selectPositon));
										}
									}
								}

								// view stays null when accidentType matches neither value, and
								// then no form is shown.
								if (view != null)
									showForm(view);
							} else {
								UiUtil.showToast(mContext, "请选择车辆");
							}
						}
					});
					convertView.setTag(holderView2);
					break;
				}
			} else {
				switch (type) {
				case ITEM_DATA:
					holderView1 = (HolderView1) convertView.getTag();
					break;
				case ITEM_CONFIRM:
					holderView2 = (HolderView2) convertView.getTag();
					break;
				}
			}
			// Only car rows are rebound; the confirm row's content never changes.
			switch (type) {
			case ITEM_DATA:
				AppsearchCarListData.AppsearchCarListChildData bean = listData.get(position);
				holderView1.carText.setText(bean.carno);
				// The check mark is set from selectPositon on every bind, so a recycled row does
				// not keep the check of the row it showed before.
				if (selectPositon == position) {
					holderView1.selectImg.setVisibility(View.VISIBLE);
				} else {
					holderView1.selectImg.setVisibility(View.INVISIBLE);
				}
				break;
			}
			return convertView;
		}

		class HolderView2 {
			TextView textConfirm;
		}

		class HolderView1 {
			TextView carText;
			ImageView selectImg;
		}
	}

	@Override
	public void OnDestroy() {
		regEvent(false);
		mView = null;
		title = null;
		back = null;
		currentSelectType = -1;
		desc = null;
	}

	private void clearAllSelect() {

	}

	@Override
	public void onClick(View v) {
		clearAllSelect();
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		}
	}

	@Override
	public Object onLSMsg(int code, Object... args) {
		switch (code) {
		case 4358:
			closeForm();
			OnDestroy();
			break;
		case 4360:
			closeForm();
			OnDestroy();
			break;
		case 4369:
			closeForm();
			OnDestroy();
			break;
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The check is shown directly on the tapped row's image, without waiting for
		// notifyDataSetChanged.
		ImageView currentImageView = (ImageView) view.findViewById(R.id.selectImg);
		currentImageView.setVisibility(View.VISIBLE);
		// The previous check is hidden only when an earlier row was selected and the tap is on a
		// different row and image.
		if (selectPositon != -1 && position != selectPositon && oldView != currentImageView) {
			oldView.setVisibility(View.INVISIBLE);
		}
		selectPositon = position;
		oldView = currentImageView;
	}

	public String getAccidentType() {
		return accidentType;
	}

	public void setAccidentType(String accidentType) {
		this.accidentType = accidentType;
	}
}
