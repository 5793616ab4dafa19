/*
 * Waits for a traffic police responsibility decision on one case and lets the user give up
 * waiting. initValues opens a long connection on a channel named after the case number, and each
 * connect or reconnect success queries the server for an unreceived decision. A decision found
 * that way, or pushed with msgtype "2", goes through mHandler. The handler acknowledges it by id,
 * stores fastsingleno and dutylist into entityBean and shows a confirm dialog that opens
 * RespPoliceDetailView. Back, the cancel button and LF code -10 lead to a dialog whose give-up
 * choice posts the cancellation; LS codes 4358 and 4369 close the form.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chat.core.ICometManager;
import com.chat.utils.CommonUtils;
import com.czt.phone.quarador.R;
import com.kyleduo.icomet.Channel;
import com.kyleduo.icomet.ChannelAllocator;
import com.kyleduo.icomet.ICometCallback;
import com.kyleduo.icomet.IConnCallback;
import com.kyleduo.icomet.message.Message;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AlertDialogTips;
import com.quarador.bjjt.util.UiUtil;

/**
 * 交警指导定责界面,接收推送信息
 *
 */
public class GuideResponseView extends LFView implements View.OnClickListener,
		ILSMsgListener {
	private Context mContext;
	private View mView;
	private ImageButton backIBtn;
	private TextView titleTView;
	private EntityBean entityBean;
	private BaseApplication application;
	/**
	 * Created in initValues with the looper of the thread running init; the connection and request
	 * callbacks pass their work to it, so dialogs and comet restarts run on that thread.
	 */
	private Handler mHandler;

	/**
	 * REC_MSG_CODE carries a decision in obj, and REC_MSG_FAIL_CODE only resumes the long
	 * connection. REC_MSG_FAIL_CODE is also put in arg1 of a REC_MSG_CODE message to request that
	 * resume. SEARCH_MSG_CODE starts the unread query.
	 */
	private static final int REC_MSG_CODE = 3;
	private static final int REC_MSG_FAIL_CODE = 4;
	private static final int SEARCH_MSG_CODE = 5;

	/**
	 * 是否放弃交警指导定责
	 */
	private boolean isGiveUpResp = false;

	/**
	 * Shared by the guide dialog and the cancel dialog: whichever method builds it first is reused
	 * later, and it goes back to null only when the guide dialog is confirmed.
	 */
	private AlertDialogTips dialog;
	private Button cancelBtn;

	/**
	 * 长连接管理者
	 */
	private ICometManager cometManager;

	/**
	 * 
	 * @desc：聊天 服务器连接接口
	 */
	private IConnCallback connCallback = new IConnCallback() {

		@Override
		public void onSuccess() {
			// Connect success and reconnect success both start the unread query through the
			// handler.
			if (mHandler != null)
				mHandler.sendEmptyMessage(SEARCH_MSG_CODE);
		}

		@Override
		public void onFail(String reason) {
			// The callback thread has no Looper: the toast is shown on mHandler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UiUtil.showToast(mContext, "网络连接异常，请检查网络!");
				}
			});
		}

		@Override
		public void onDisconnect() {

		}

		@Override
		public void onStop() {

		}

		@Override
		public boolean onReconnect(int arg0) {
			return false;
		}

		@Override
		public void onReconnectSuccess(int arg0) {
			if (mHandler != null)
				mHandler.sendEmptyMessage(SEARCH_MSG_CODE);
		}

	};

	/**
	 * 
	 * @desc：长连接管理者回调接口
	 */
	private ICometCallback cometCallback = new ICometCallback() {

		@Override
		public void onMsgFormatError() {

		}

		@Override
		public void onMsgArrived(Message msg) {
			// Every arrived message resets the manager's cometCount to zero.
			if (cometManager != null) {
				cometManager.cometCount.set(0);
			}
		}

		@Override
		public void onErrorMsgArrived(Message errormsgs) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onDataMsgArrived(String data) {
			EntityBean respBean = (EntityBean) JSONSerializer.getInstance()
					.DeSerialize(data, EntityBean.class);
			// Only msgtype "2" reaches the handler and other pushes are dropped; arg1 stays 0
			// here, so the handler does not call comet for a pushed decision.
			String msgType = respBean.getString("msgtype");
			if (TextUtils.equals("2", msgType)) {// 2-交警指导定责
				android.os.Message msg = android.os.Message.obtain();
				msg.obj = respBean;
				msg.what = REC_MSG_CODE;
				mHandler.sendMessage(msg);
			}
		}

	};

	private ChannelAllocator channel = new ChannelAllocator() {

		@Override
		public Channel allocate() {
			Channel channel = new Channel();
			// The push channel is named by the case number and carries no token.
			channel.cname = entityBean.getString("caseNo");// 推送频道是根据报案号
			channel.token = null;
			return channel;
		}
	};

	public GuideResponseView(Context context, EntityBean entityBean) {
		super(context);
		this.mContext = context;
		this.entityBean = entityBean;
		
	}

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
		if (mContext != null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.responsibility_guide, null);
			if (mView != null) {
				backIBtn = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
				titleTView = (TextView) mView.findViewById(R.id.tv_title);
				cancelBtn = (Button) mView.findViewById(R.id.guide_cancel_btn);
				initValues();
				// On code -10 the long connection is stopped and cleared. If the user has not
				// given up, the cancel dialog opens and false is returned instead of null;
				// otherwise the flag is cleared and null is returned.
				addILFMsgListener(new ILFMsgListener() {
					@Override
					public Object onLFMsg(int code, Object... args) {
						Object result = null;
						switch (code) {
						case -10:
							if (cometManager != null) {
								cometManager.stopIMConnect();
								cometManager = null;
							}
							if (!isGiveUpResp) {
								showCancelDialog();
								result = false;
							} else {
								isGiveUpResp = false;
							}
							break;

						default:
							break;
						}
						return result;
					}
				});
				application = (BaseApplication) mContext
						.getApplicationContext();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void initValues() {
		titleTView.setText(mContext.getResources().getString(
				R.string.guide_response));
		backIBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		addILSMsgListener(this);
		// The null check keeps one handler per view even if initValues runs again.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case SEARCH_MSG_CODE:
						searchUnReadMsg();
						break;
					case REC_MSG_FAIL_CODE:
						if (cometManager != null) {
							cometManager.comet();
						}
						break;
					case REC_MSG_CODE:
						// arg1 equal to REC_MSG_FAIL_CODE marks a decision found by
						// searchUnReadMsg; the connection resumes first, and then the decision is
						// handled like a pushed one.
						if (msg.arg1 == REC_MSG_FAIL_CODE) {
							if (cometManager != null) {
								cometManager.comet();
							}
						}
						EntityBean respBean = (EntityBean) msg.obj;
						if (respBean != null) {
							// The message id is acknowledged before the dialog opens; the outcome
							// of the acknowledgement is only logged.
							receiveMsgCallback(respBean.getString("id"));// 返回收到消息的接口
							EntityBean dataBean = respBean.getBean("msgdata");
							showGuideDialog(dataBean);
						}
						break;

					default:
						break;
					}
				}
			};
		}
		// The manager is created after mHandler exists, because its callbacks send messages to
		// mHandler.
		cometManager = new ICometManager(connCallback, cometCallback, channel);
		cometManager.startIMConnect();
	}

	/**
	 * 查询所有未读消息
	 */
	private void searchUnReadMsg() {
		EntityBean bean = new EntityBean();
		bean.set("appcaseno", entityBean.getString("caseNo"));// 报案号
		// msgtype 2 limits the query to guide decisions, matching the "2" check on the reply.
		bean.set("msgtype", 2);// 2-交警指导定责
		bean.set("username", application.getKckpName());
		bean.set("password", application.getKckpPass());
		LoadDataManager.getInstance().callService(null,
				application.getServerUrl(),
				"kckpzcslrest/zdsearchunreceivemsg", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						// msg starts as a plain resume, and only restate "0" with a data bean of
						// msgtype "2" turns it into REC_MSG_CODE. For example, restate "0" with no
						// data still just resumes the connection.
						android.os.Message msg = android.os.Message.obtain();
						msg.what = REC_MSG_FAIL_CODE;
						EntityBean respBean = (EntityBean) result;
						String restate = respBean.getString("restate");
						if ("0".equals(restate)) {
							EntityBean dataBean = respBean.getBean("data");
							if (dataBean != null) {
								String msgType = dataBean.getString("msgtype");
								if (TextUtils.equals("2", msgType)) {
									msg.obj = dataBean;
									msg.arg1 = REC_MSG_FAIL_CODE;
									msg.what = REC_MSG_CODE;
								}
							}
						}
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFinished(String key, String service) {

					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						// A failed query is like one that found no decision: the long connection resumes.
						mHandler.sendEmptyMessage(REC_MSG_FAIL_CODE);
					}
				});
	}

	/**
	 * 
	 * @desc：返回收到消息的接口
	 * @param msgId
	 */
	private void receiveMsgCallback(String msgId) {
		EntityBean bean = new EntityBean();
		bean.set("id", msgId);
		bean.set("msgtype", 2);
		bean.set("username", application.getKckpName());
		bean.set("password", application.getKckpPass());
		LoadDataManager.getInstance().callService(null,
				application.getServerUrl(),
				"kckpzcslrest/zdreceivermsgcallback", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						Log.i("zdreceivermsgcallback", "onSuccess---"
								+ result.toString());
					}

					@Override
					public void onFinished(String key, String service) {

					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						Log.i("zdreceivermsgcallback", "onError---"
								+ ex.getMessage());
					}
				});
	}

	/**
	 * 是否查看详情对话框
	 */
	private void showGuideDialog(Object object) {
		EntityBean bean = (EntityBean) object;
		// Copies the decision into entityBean, so RespPoliceDetailView, which receives entityBean,
		// sees fastsingleno and dutylist.
		entityBean.set("fastsingleno", bean.getString("fastsingleno"));
		entityBean.set("dutylist", bean.getBeans("dutylist"));
		String content = mContext.getResources().getString(
				R.string.guide_opition);
		String rightStr = mContext.getResources().getString(R.string.confirm);
		if (null == dialog) {
			dialog = new AlertDialogTips(mContext).builder();
		}
		dialog.isSingleConfirm(true);
		// With a single confirm button and no cancel, the only way out of this dialog is opening
		// the detail view.
		dialog.setCancelable(false);
		dialog.setContent(content);
		dialog.setPositiveButton(rightStr, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isGiveUpResp is set before closeForm so that a following -10 code skips the
				// cancel dialog, and dialog is cleared so the next one is built anew.
				isGiveUpResp = true;
				dialog = null;
				RespPoliceDetailView rdv = new RespPoliceDetailView(mContext,
						entityBean);
				showForm(rdv);
				closeForm();
				OnDestroy();
			}
		});
		dialog.show();
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			showCancelDialog();
			break;
		case R.id.guide_cancel_btn:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 是否放弃交警指导定责
	 */
	private void showCancelDialog() {
		if (dialog == null) {
			String content = mContext.getResources().getString(
					R.string.guide_cancel_info);
			String leftStr = mContext.getResources().getString(
					R.string.un_giveup);
			String rightStr = mContext.getResources().getString(
					R.string.giveup);
			// The left choice keeps waiting and restarts the connection if it was stopped; the
			// right choice sends the cancellation.
			dialog = UiUtil.showDialogTips(mContext, false, content, leftStr,
					rightStr, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Not giving up after the back key, which stopped the long connection: it starts again.
							if (cometManager == null) {
								cometManager = new ICometManager(connCallback, cometCallback, channel);
								cometManager.startIMConnect();
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAppcase();
						}
					});
		} else {
			// An existing dialog is shown again unchanged, with whatever content it was built
			// with.
			dialog.show();
		}
	}

	/**
	 * 放弃交警指导定责
	 */
	private void cancelAppcase() {
		EntityBean bean = new EntityBean();
		// casestate is sent as the string "1", and statedate is the current time from CommonUtils.
		bean.put("appcaseno", entityBean.getString("caseNo"));// 报案号
		bean.put("appphone", entityBean.getString("phoneNumberValue"));// 手机号
		bean.put("casestate", String.valueOf(1));// 报案状态，1-客户放弃报案
		bean.put("statedate", CommonUtils.getTimeStr());// 状态时间
		bean.put("username", application.getKckpName());
		bean.put("password", application.getKckpPass());
		LoadDataManager.getInstance().callService(null,
				application.getServerUrl(), "kckpzcslrest/zdsubmitcanel", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						if ("0".equals(restate)) {
							UiUtil.showToast(mContext, "放弃交警定责成功！");
							EntityBean dataBean = bean.getBean("data");
							// The form closes only when the response carries a data bean; with
							// restate "0" and no data the toast appears but the view stays open.
							if (dataBean != null) {
								isGiveUpResp = true;
								closeForm();
								OnDestroy();
							}
						} else {
							String redes = bean.getString("redes");
							UiUtil.showToast(mContext, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {

					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						UiUtil.showToast(mContext, "操作失败!");
					}
				});
	}


	@Override
	public Object onLSMsg(int code, Object... args) {
		Object result = null;
		switch (code) {
		// Codes 4358 and 4369 both close the form and release the view; every code returns null.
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
		return result;
	}
}
