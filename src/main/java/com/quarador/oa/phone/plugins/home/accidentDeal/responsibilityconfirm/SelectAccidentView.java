/*
 * Shows a single-choice list of nine accident types plus a free-text supplement for one case
 * number, and keeps the chosen index in currentSelectType. init inflates the layout, finds the
 * views, registers this object for clicks and messages, and then replays any history set earlier
 * through setHistoryData. On confirm, history mode opens InputInfoView straight away with the
 * stored bean. Otherwise the car-list service is queried first: SelectCarView opens when at least
 * one car comes back, and InputInfoView opens otherwise. The back button and two message codes
 * close the form and detach the listeners.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
  * <p>Title: 我的任务>>>事故受理>>>选择事故类型</p>
 */
public class SelectAccidentView extends LFView implements View.OnClickListener,
		ILSMsgListener
{
	private Context mContext = null;
	private View mView = null;

	private TextView title = null;
	private ImageButton back = null;

	private RelativeLayout accident_rear = null;
	private ImageView accident_rear_image = null;
	private RelativeLayout accident_retrograde = null;
	private ImageView accident_retrograde_image = null;
	private RelativeLayout accident_astern = null;
	private ImageView accident_astern_image = null;
	private RelativeLayout accident_slipCar = null;
	private ImageView accident_slipCar_image = null;
	private RelativeLayout accident_doorSwitch = null;
	private ImageView accident_doorSwitch_image = null;
	private RelativeLayout accident_vts = null;
	private ImageView accident_vts_image = null;
	private RelativeLayout accident_letRow = null;
	private ImageView accident_letRow_image = null;
	private RelativeLayout accident_andTheLine = null;
	private ImageView accident_andTheLine_image = null;
	private RelativeLayout accident_otherResp = null;
	private ImageView accident_otherResp_image = null;
	private EditText supplementaryCase_text = null;

	private Button accident_confirm = null;

	private String caseNo = null;//业务号

	private Dialog processDialog;
	private BaseApplication mApplication;
	/**
	 * Filled by paraAppsearchCarListData from the car-list response and handed to SelectCarView;
	 * it stays null until a response parses far enough to read its data list.
	 */
	private ArrayList<AppsearchCarListData.AppsearchCarListChildData> appsearchCarListChildListData;

    /**
     * Valid values are -1 for no choice and 0 to 8, and onClick and selectAccidentTypeById must
     * use the same index for each type.
     */
    private int currentSelectType = -1;//当前选择的事故类型
    private String desc = null;//事故描述

    /**
     * Set only through setHistoryData; initData reads these flags during init, so setHistoryData
     * has to be called before init for history to show.
     */
    private boolean isHistory = false;
    private EntityBean caseBean;
    private ScrollView selectAccidentRootView;
    private View bottomView;
    /**
     * count, scrollViewY and diffHeight carry state between successive onGlobalLayout callbacks in
     * controlKeyboardLayout; count 1 marks the first pass after a reset, when the baseline values
     * are recorded.
     */
    private int count = 0;
    private int scrollViewY;
    private int diffHeight;

    /**
     * Casts the application context to BaseApplication, so a host whose application class is not
     * BaseApplication fails here with a ClassCastException.
     */
    public SelectAccidentView(Context mContext, String caseNo) {
        super(mContext);
        this.mContext = mContext;
        this.caseNo = caseNo;
        mApplication = (BaseApplication) mContext.getApplicationContext();
    }

	@Override
	public FormParameter getFormParameter()
	{
		FormParameter fp = new FormParameter();
		// The host title is turned off; init writes its own text into the layout's tv_title
		// instead.
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public View getView()
	{
		// Returns null before init has run, after OnDestroy, or if inflation did not happen.
		return mView;
	}

	@Override
	public void init()
	{
		// If mContext is null, the inflater and mView both stay null, so no view is wired and
		// getView returns null.
		LayoutInflater inflater = null;

		if (this.mContext != null)
		{
			inflater = LayoutInflater.from(this.mContext);
		}

		if (inflater != null)
			this.mView = inflater.inflate(R.layout.responsibility_select_accident, null);

		if (this.mView != null)
		{
            this.title = (TextView) this.mView.findViewById(R.id.tv_title);
            if (this.title != null)
                this.title.setText(this.mContext.getResources().getText(R.string.chooseAccident));

            // The back button's id comes from a different R class, and onClick matches that same
            // com.chat.main id.
            this.back = (ImageButton) this.mView.findViewById(com.chat.main.R.id.btn_back);
            this.accident_rear = (RelativeLayout) this.mView.findViewById(R.id.accident_rear);
            this.accident_rear_image = (ImageView) this.mView.findViewById(R.id.accident_rear_image);
            this.accident_retrograde = (RelativeLayout) this.mView.findViewById(R.id.accident_retrograde);
            this.accident_retrograde_image = (ImageView) this.mView.findViewById(R.id.accident_retrograde_image);
            this.accident_astern = (RelativeLayout) this.mView.findViewById(R.id.accident_astern);
            this.accident_astern_image = (ImageView) this.mView.findViewById(R.id.accident_astern_image);
            this.accident_slipCar = (RelativeLayout) this.mView.findViewById(R.id.accident_slipCar);
            this.accident_slipCar_image = (ImageView) this.mView.findViewById(R.id.accident_slipCar_image);
            this.accident_doorSwitch = (RelativeLayout) this.mView.findViewById(R.id.accident_doorSwitch);
            this.accident_doorSwitch_image = (ImageView) this.mView.findViewById(R.id.accident_doorSwitch_image);
            this.accident_vts = (RelativeLayout) this.mView.findViewById(R.id.accident_vts);
            this.accident_vts_image = (ImageView) this.mView.findViewById(R.id.accident_vts_image);
            this.accident_letRow = (RelativeLayout) this.mView.findViewById(R.id.accident_letRow);
            this.accident_letRow_image = (ImageView) this.mView.findViewById(R.id.accident_letRow_image);
            this.accident_andTheLine = (RelativeLayout) this.mView.findViewById(R.id.accident_andTheLine);
            this.accident_andTheLine_image = (ImageView) this.mView.findViewById(R.id.accident_andTheLine_image);
            this.accident_otherResp = (RelativeLayout) this.mView.findViewById(R.id.accident_otherResp);
            this.accident_otherResp_image = (ImageView) this.mView.findViewById(R.id.accident_otherResp_image);
            this.supplementaryCase_text = (EditText) this.mView.findViewById(R.id.supplementaryCase_text);
			this.accident_confirm = (Button) this.mView.findViewById(R.id.accident_confirm);
            selectAccidentRootView = (ScrollView) this.mView.findViewById(R.id.selectAccidentRootView);
            bottomView = this.mView.findViewById(R.id.bottomView);

			// Listeners are registered after every lookup so that each non-null view gets this as
			// its click handler; initData runs last because it toggles the check images found
			// above.
			regEvent(true);

			initData();
		}

	}

    /**
     * 初始化数据
     */
    private void initData() {
        // History is replayed only when the flag is set and a bean is present; otherwise the
        // screen opens with nothing selected and an empty supplement.
        if(isHistory && caseBean != null) {//显示历史记录数据
            String accidentDes = caseBean.getString("accidentdes");
            String accidentType = caseBean.getString("accidenttype");
            if(StringUtils.isEmpty(accidentDes) == false) {
                desc = accidentDes;
                supplementaryCase_text.setText(accidentDes);
            }
            if(!StringUtils.isEmpty(accidentType)) {
                // The stored type must be an integer string. A number outside 0 to 8 leaves every
                // mark hidden but still sets currentSelectType, and non-numeric text throws
                // NumberFormatException out of init.
                currentSelectType = Integer.parseInt(accidentType);

                selectAccidentTypeById(currentSelectType);
            }
        }
    }

    /**
     * Both onSuccess and onFinished call this for the same request, so the isShowing check makes
     * the second call a no-op.
     */
    public void closeProcessDialog()
	{
		if (processDialog != null && processDialog.isShowing())
			processDialog.dismiss();

	}

	/**
	 * 事件注册
	 */
	private void regEvent(boolean flag)
	{

		if (this.back != null)
			this.back.setOnClickListener((flag) ? this : null);

		if (this.accident_rear != null)
			this.accident_rear.setOnClickListener((flag) ? this : null);

		if (this.accident_retrograde != null)
			this.accident_retrograde.setOnClickListener((flag) ? this : null);

		if (this.accident_astern != null)
			this.accident_astern.setOnClickListener((flag) ? this : null);

		if (this.accident_slipCar != null)
			this.accident_slipCar.setOnClickListener((flag) ? this : null);

		if (this.accident_doorSwitch != null)
			this.accident_doorSwitch.setOnClickListener((flag) ? this : null);

		if (this.accident_vts != null)
			this.accident_vts.setOnClickListener((flag) ? this : null);

		if (this.accident_letRow != null)
			this.accident_letRow.setOnClickListener((flag) ? this : null);

		if (this.accident_andTheLine != null)
			this.accident_andTheLine.setOnClickListener((flag) ? this : null);

		if (this.accident_confirm != null)
			this.accident_confirm.setOnClickListener((flag) ? this : null);

		if (this.accident_otherResp != null)
			this.accident_otherResp.setOnClickListener((flag) ? this : null);

        if (selectAccidentRootView != null && supplementaryCase_text != null)
        {
        }

		if (flag)
			addILSMsgListener(this);
		else
			removeILSMsgListener(this);

	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void refreshByTime()
	{
	}

	@Override
	public void OnDestroy()
	{
		// Listeners are detached before the view fields are nulled, because regEvent reads those
		// fields to find what to detach.
		regEvent(false);
		this.mView = null;
		this.title = null;
		this.back = null;
        // Resetting the selection means a reused instance would prompt for a type again on
        // confirm.
        currentSelectType = -1;
        desc = null;
	}

	/**
	 * 重置所有事故类型的选中状态
	 */
	private void clearAllSelect() {
		accident_rear_image.setVisibility(View.GONE);
		accident_retrograde_image.setVisibility(View.GONE);
		accident_astern_image.setVisibility(View.GONE);
		accident_slipCar_image.setVisibility(View.GONE);
		accident_doorSwitch_image.setVisibility(View.GONE);
		accident_letRow_image.setVisibility(View.GONE);
		accident_andTheLine_image.setVisibility(View.GONE);
		accident_otherResp_image.setVisibility(View.GONE);
		accident_vts_image.setVisibility(View.GONE);
	}

    /**
     * 根据事故类型选中相应的类型
     */
	private void selectAccidentTypeById(int accidentType) {
        clearAllSelect();
        switch (accidentType) {
            case 0:
                accident_rear_image.setVisibility(View.VISIBLE);
                break;
            case 1:
                accident_retrograde_image.setVisibility(View.VISIBLE);
                break;
            case 2:
                accident_astern_image.setVisibility(View.VISIBLE);
                break;
            case 3:
                accident_slipCar_image.setVisibility(View.VISIBLE);
                break;
            case 4:
                accident_doorSwitch_image.setVisibility(View.VISIBLE);
                break;
            case 5:
                accident_vts_image.setVisibility(View.VISIBLE);
                break;
            case 6:
                accident_letRow_image.setVisibility(View.VISIBLE);
                break;
            case 7:
                accident_andTheLine_image.setVisibility(View.VISIBLE);
                break;
            case 8:
                accident_otherResp_image.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.chat.main.R.id.btn_back://返回
                // The form is closed first and then torn down, which clears click and message
                // listeners along with the selection.
                closeForm();
                OnDestroy();
                break;
			case R.id.accident_rear://追尾
                clearAllSelect();
                accident_rear_image.setVisibility(View.VISIBLE);
                currentSelectType = 0;
				break;
			case R.id.accident_retrograde://逆行
                clearAllSelect();
                accident_retrograde_image.setVisibility(View.VISIBLE);
                currentSelectType = 1;
				break;
			case R.id.accident_astern://倒车
                clearAllSelect();
                accident_astern_image.setVisibility(View.VISIBLE);
                currentSelectType = 2;
				break;
			case R.id.accident_slipCar://溜车
                clearAllSelect();
                accident_slipCar_image.setVisibility(View.VISIBLE);
                currentSelectType = 3;
				break;
			case R.id.accident_doorSwitch://开关车门
                clearAllSelect();
                accident_doorSwitch_image.setVisibility(View.VISIBLE);
                currentSelectType = 4;
				break;
			case R.id.accident_vts://VTS
                clearAllSelect();
                accident_vts_image.setVisibility(View.VISIBLE);
                currentSelectType = 5;
				break;
			case R.id.accident_letRow://让行
                clearAllSelect();
                accident_letRow_image.setVisibility(View.VISIBLE);
                currentSelectType = 6;
				break;
			case R.id.accident_andTheLine://车道线
                clearAllSelect();
                accident_andTheLine_image.setVisibility(View.VISIBLE);
                currentSelectType = 7;
				break;
			case R.id.accident_otherResp://其他责任
                clearAllSelect();
                accident_otherResp_image.setVisibility(View.VISIBLE);
                currentSelectType = 8;
				break;
			case R.id.accident_confirm://确认
                //如果选择的事故类型为空则提示用户选择类型,否则进入输入其他信息模块
                if(currentSelectType == -1) {//提醒用户选择事故类型
                    UiUtil.showToast(mContext, "请选择事故类型");
                } else {
                    // History mode skips the car query and passes the stored case bean on, so the
                    // next form can show its saved data.
                    if(isHistory) {
                        //需要将历史数据传递给输入其他信息模块
                        desc = supplementaryCase_text.getText().toString();
                        InputInfoView iiv = new InputInfoView(mContext, caseNo, currentSelectType, desc);
                        iiv.setHistoryData(isHistory, caseBean);
                        showForm(iiv);
                    } else {
                        // The next form is opened from the service callback, not here; this branch
                        // only starts the request.
                        desc = supplementaryCase_text.getText().toString();
                        //先查询车辆信息,再进行判断
                        loadCarListData();
                    }
                }
				break;

			default:
				break;
		}
	}

    /**
     * 查询车辆信息
     */
    private void loadCarListData()
    {
        // The progress dialog is shown before the request and closed in every callback path,
        // including errors.
        processDialog = UiUtil.showProcessDialog(getContext(), "查询车辆信息中...");
        EntityBean parameters = new EntityBean();
        // Only the first page of at most 100 cars is requested, so any further cars never reach
        // SelectCarView.
        parameters.set("userflag", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
        parameters.set("token", mApplication.getToken());
        parameters.set("pagenum", "1");
        parameters.set("pagesize", "100");

        LoadDataManager.getInstance().callService(null, mApplication.getBaseServerUrl(), "appbase/appsearchcarlist", parameters, new LoadDataManager.OnRequestCallListener()
        {

            @Override
            public void onSuccess(String key, String service, Object result)
            {
                closeProcessDialog();
                // The result is turned back into a JSON string so that both JSONObject and Gson
                // can read it in paraAppsearchCarListData.
                String data = StringUtils.Changetojsonstring((EntityBean) result);
                boolean flag = paraAppsearchCarListData(data);

                // flag is true only when restate is "1" and the data list has at least one entry.
                // For example, {"restate":"1","data":[]} gives false and leads to InputInfoView.
                if (flag)
                {
                    SelectCarView scv = new SelectCarView(mContext, caseNo);
                    scv.setData(appsearchCarListChildListData, currentSelectType, desc);
                    scv.setAccidentType("moretype");
                    showForm(scv);
                }
                else
                {
                    InputInfoView iiv = new InputInfoView(mContext, caseNo, currentSelectType, desc);
                    showForm(iiv);
                }
            }

            @Override
            public void onFinished(String key, String service)
            {
                closeProcessDialog();
            }

            @Override
            public void onError(String key, String service, Throwable ex, boolean isOnCallback)
            {
                closeProcessDialog();
                UiUtil.showToast(mContext, "车辆信息获取失败,请检测网络状态是否良好");
            }

        });
    }

    /**
     * Reads restate with JSONObject, and only if it equals "1" maps the whole string onto
     * AppsearchCarListData with Gson and stores its data list. Any exception is caught and yields
     * false: a missing restate key, malformed JSON, or a null data list reaching size().
     */
    protected boolean paraAppsearchCarListData(String data)
    {
        boolean flag = false;
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("restate").equals("1"))
            {
                Gson gson = new Gson();
                AppsearchCarListData mAppsearchCarListData = gson.fromJson(data, AppsearchCarListData.class);
                if (mAppsearchCarListData != null)
                {
                    // The list field is overwritten even when it turns out empty, so a later empty
                    // response replaces an earlier non-empty list.
                    this.appsearchCarListChildListData = mAppsearchCarListData.data;
                    if (appsearchCarListChildListData.size() > 0)
                        flag = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 软键盘遮挡处理
     */
    public void controlKeyboardLayout(final ScrollView root, final View scrollToView, final View bottomView)
    {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The first callback after a reset saves the current scroll offset as the position
                // to return to.
                count++;
                if (count == 1)
                    scrollViewY = root.getScrollY();

                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                // root不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                // 若不可视区域高度大于100，则键盘显示,其实相当于键盘的高度
                if (rootInvisibleHeight > 100)
                {
                    bottomView.setVisibility(View.VISIBLE);
                    int[] location = new int[2];
                    // 获取scrollToView在窗体的坐标,location[0]为x坐标，location[1]为y坐标
                    scrollToView.getLocationInWindow(location);

                    // diffHeight is the gap below scrollToView when the keyboard first appears.
                    // For example, a view at y=1500 that is 100 high in a 1920 window gives 320.
                    if (count == 1)
                        diffHeight = root.getRootView().getHeight() - location[1] - scrollToView.getHeight();

                    // 计算root滚动高度，使scrollToView在可见区域,这里的基本思路就是 : scrollView往上移动的高度 = 键盘的高度 + 上一次移动的高度 - 根元素和输入框的y坐标差
                    int srollHeight = (scrollViewY + rootInvisibleHeight) - diffHeight;
                    root.scrollTo(0, srollHeight);

                }
                else
                {
                    // When the keyboard is judged hidden, root goes back to the saved offset and
                    // count returns to 0, so the next layout pass records a new baseline.
                    bottomView.setVisibility(View.GONE);
                    root.scrollTo(0, scrollViewY);
                    count = 0;
                }

            }

        });
    }

    @Override
    public Object onLSMsg(int code, Object... args)
    {
        // Codes 4358 and 4369 both close and destroy the form, other codes are ignored, and the
        // method always returns null.
        switch (code)
        {
            case 4358:
                closeForm();
                OnDestroy();
                break;
            case 4369:
                closeForm();
                OnDestroy();
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 设置历史数据
     */
    public void setHistoryData(boolean isHistory, EntityBean caseBean) {
        this.isHistory = isHistory;
        this.caseBean = caseBean;
    }
}
