/*
 * Runs workflow server calls for a form on background threads and reports each result to a
 * registered listener on the thread that built the helper. Every public action starts a named
 * worker thread that calls Global.getInstance().call with _serviceName, then posts a handleData
 * through threadCallBack to _handler, whose message code picks the toast and the listener. send
 * chains a save, reads the next actions and then sends directly with wmb_DoAction, asks for
 * confirmation in an LAlert, or opens LWorkFlowView or LWorkFlowPhoneView, whose results come back
 * through the listener interfaces this class implements. The progress dialog, the saved data, the
 * reminder and the pending confirmation are shared between these steps as fields, and OnDestroy
 * clears the dialog, saved data and reminder.
 */
package com.quarador.android.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.quarador.LEAP.BO.Authority.leapusertable;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganTreeNode;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganizationTree;
import com.quarador.LWFP.BLL.Mobile.Object.WMBAction;
import com.quarador.LWFP.BLL.Mobile.Object.WMBModule;
import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;
import com.quarador.LWFP.BLL.Object.Remind;
import com.quarador.LWFP.BLL.Object.opinions;
import com.quarador.LWFP.BO.Extend.lwfpattachment;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.widget.LAlert;
import com.quarador.android.widget.LProgressDialog;

/**
 * Implements the view, note-save and alert listener interfaces so the send-to pages and the
 * confirm alert report back here; the helper must be constructed on a thread with a Looper, since
 * _handler is created with the no-argument Handler constructor during construction.
 */
public class LWorkFlowHelper implements OnLWorkFlowViewResultListener,
		LWorkFlowView.OnLWorkFlowViewNoteSaveBackgroundThreadLinstener,
		LWorkFlowPhoneView.OnLWorkFlowPhoneViewResultListener,
		LWorkFlowPhoneView.OnLWorkFlowPhoneViewNoteSaveBackgroundThreadLinstener,
		LAlert.OnLAlertButtonClickListener, LAlert.OnLAlertCancelListener {
	private Context _context = null;
	/**
	 * A value of 2 opens LWorkFlowPhoneView as the send-to page; any other value opens
	 * LWorkFlowView and is passed to its setType.
	 */
	private int _type = 0;
	private int _treeExpansionLevel = 1;
	/**
	 * Running data returned by the save step of the latest send; written by the worker thread and
	 * reported to the send listener when the user cancels or declines, so the caller still gets
	 * the saved state.
	 */
	private WMBRunningData _oldRunData = null;
	private OnLWorkFlowHelperSendFinishListener _sendListener = null;
	private OnLWorkFlowHelperSaveFinishListener _saveListener = null;
	private OnLWorkFlowHelperDoReadFinishListener _doreadLinstener = null;
	private OnLWorkFlowHelperStartFlowFinishListener _startflowLinstener = null;
	private OnLWorkFlowHelperGetStartDataFinishListener _getstartdataLinstener = null;
	private OnLWorkFlowHelperGetRunningDataFinishListener _getrunningdataLinstener = null;
	private OnLWorkFlowHelperGetQongQianDataFinishListener _getsongqiandataLinstener = null;
	private OnLWorkFlowHelperNoteSaveBackgroundThreadListener _notesaveLinstener = null;
	private OnLWorkFlowHelperBeforSaveBackgroundThreadListener _beforSaveListener = null;
	private OnLWorkFlowHelperAfterSaveBackgroundThreadListener _afterSaveListener = null;
	/**
	 * When true, send opens the send-to page even when exactly one next action could be sent
	 * directly.
	 */
	private boolean _alwaysShowWindow = false;
	private LAlert _alert = null;
	/**
	 * Confirm text whose [userflag] is replaced by the action's alias or name; null or empty makes
	 * send skip the confirm alert and call wmb_DoAction at once.
	 */
	private String _sendToConfirm = "是否发送到 [userflag]";
	/**
	 * Reminder passed to wmb_DoAction; showConfirm and the single-owner direct path overwrite it
	 * with getRemind, so a value from setRemind reaches the server only on the finish-or-split
	 * path without a confirm text.
	 */
	private Remind _remind = null;
	/**
	 * Each of the four tip texts is shown as a short toast by the handler; null or empty
	 * suppresses that toast.
	 */
	private String _saveSuccessTips = "保存成功";
	private String _saveFailTips = "保存失败";
	private String _sendSuccessTips = "发送成功";
	private String _sendFailTips = "发送失败";
	private LProgressDialog _pdig = null;
	/**
	 * Null or empty suppresses the progress dialog in showDialog; the text is applied only when
	 * the dialog is first created.
	 */
	private String _progressDialogTips = "数据处理中，请稍候....";
	/**
	 * -1 means unset; only a positive height is forwarded to LWorkFlowView.
	 */
	private int _LTabTitleViewHeight = -1;
	private boolean _isNoteCache = true;
	private handleData _handleData = null;
	/**
	 * Set only by showConfirm and read when the Yes button starts the wmb_DoAction thread.
	 */
	private handleData _confirmData = null;
	/**
	 * First argument of every Global.getInstance().call, naming the server-side service; also
	 * handed to the send-to views.
	 */
	private String _serviceName = "leap";

	/**
	 * Maps message codes from threadCallBack to results: 0 save, 1 send result, 2 open the send-to
	 * page, 3 confirm, 4 read, 5 start flow, 6 start data, 7 running data, 8 songqian data, 9 send
	 * ended before any action was chosen. Exceptions are swallowed, so a throwing listener ends
	 * handling silently.
	 */
	private Handler _handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Each message replaces _handleData, so it always holds the payload of the latest
				// message handled. showConfirm keeps the confirm message's payload for the Yes
				// thread.
				_handleData = null;
				// Every message ends a worker step, so the progress dialog is closed first; for
				// code 3 the Yes button shows it again.
				if (_pdig != null && _pdig.isShowing())
					_pdig.cancel();
				if (msg != null) {
					if (msg.obj != null && msg.obj instanceof handleData) {
						_handleData = (handleData) msg.obj;
					}
					// Save result: a non-null value means wmb_BeanRecord returned data and is
					// passed on; null reaches the save listener as a failure.
					if (msg.what == 0) {
						if (_handleData != null && _handleData.getValue() != null) {
							if (_saveSuccessTips != null
									&& !"".equals(_saveSuccessTips)) {
								Toast.makeText(_context, _saveSuccessTips,
										Toast.LENGTH_SHORT).show();
							}
							saveFinish((WMBRunningData) _handleData.getValue());
						} else {
							if (_saveFailTips != null
									&& !"".equals(_saveFailTips)) {
								Toast.makeText(_context, _saveFailTips,
										Toast.LENGTH_SHORT).show();
							}
							saveFinish(null);
						}
					} else if (1 == msg.what) {
						// Send result: returned data is reported as type 1, a null value as type
						// -1.
						if (_handleData != null && _handleData.getValue() != null) {
							if (_sendSuccessTips != null
									&& !"".equals(_sendSuccessTips)) {
								Toast.makeText(_context, _sendSuccessTips,
										Toast.LENGTH_SHORT).show();
							}
							sendToFinish( (WMBRunningData) _handleData.getValue(), 1);
						} else {
							if (_sendFailTips != null
									&& !"".equals(_sendFailTips)) {
								Toast.makeText(_context, _sendFailTips,
										Toast.LENGTH_SHORT).show();
							}
							sendToFinish(null, -1);
						}
					} else if (2 == msg.what) {
						// The send-to page receives the data returned by the save; showSendToPage
						// reports type 0 instead if it is null.
						if (_handleData != null)
							showSendToPage( (WMBRunningData) _handleData.getValue());
					} else if (3 == msg.what) {
						if (_handleData != null)
							showConfirm();
					} else if (4 == msg.what) {
						// threadCallBack always wraps the payload in a handleData, so _handleData
						// is non-null here; a null Boolean from the server reads as false through
						// Boolean.TRUE.equals.
						doreadFinish(Boolean.TRUE.equals(_handleData.getValue()));
					} else if (5 == msg.what) {
						startFlowFinish((WMBRunningData) _handleData.getValue());
					} else if (6 == msg.what) {
						getStartDataFinish((WMBRunningData) _handleData.getValue());
					} else if (7 == msg.what) {
						getRunningDataFinish((WMBRunningData) _handleData
								.getValue());
					} else if (8 == msg.what) {
						getSongQianDataFinish((EntityBeanSet) _handleData
								.getValue());
					} else if (9 == msg.what) {
						// Code 9 carries no data and is reported as type -2, separate from -1 for
						// a failed server action.
						sendToFinish(null, -2);
					}
				}
			} catch (Exception e) {}
		}
	};

	public LWorkFlowHelper(Context context) {
		_context = context;
	}

	/**
	 * Result types seen by the send listener: 1 sent with the returned data, -1 the action call
	 * failed, -2 the save failed or the single action was null, 0 nothing sent because there was
	 * no data, no step or action, or the user cancelled or declined; types from the send-to views
	 * are passed through.
	 */
	private void sendToFinish(WMBRunningData runData, int type) {
		if (_sendListener != null) {
			_sendListener.onLWorkFlowHelperSendFinish(runData, type);
		}
	}

	private void saveFinish(WMBRunningData runData) {
		if (_saveListener != null) {
			_saveListener.onLWorkFlowHelperSaveFinish(runData);
		}
	}

	/**
	 * Like the other finish helpers, this calls its listener only if one is set; besides the
	 * handler, the public methods call these directly when they reject their input.
	 */
	private void doreadFinish(boolean runData) {
		if (_doreadLinstener != null) {
			_doreadLinstener.onLWorkFlowHelperDoReadFinish(runData);
		}
	}

	private void startFlowFinish(WMBRunningData runData) {
		if (_startflowLinstener != null) {
			_startflowLinstener.onLWorkFlowHelperStartFlowFinish(runData);
		}
	}

	private void getStartDataFinish(WMBRunningData runData) {
		if (_getstartdataLinstener != null) {
			_getstartdataLinstener.onLWorkFlowHelperGetStartDataFinish(runData);
		}
	}

	private void getRunningDataFinish(WMBRunningData runData) {
		if (_getrunningdataLinstener != null) {
			_getrunningdataLinstener
					.onLWorkFlowHelperGetRunningDataFinish(runData);
		}
	}

	private void getSongQianDataFinish(EntityBeanSet bean) {
		if (_getsongqiandataLinstener != null) {
			_getsongqiandataLinstener
					.onLWorkFlowHelperGetQongQianDataFinish(bean);
		}
	}

	/**
	 * Called from worker threads; Handler.sendMessage hands the payload to the Looper thread.
	 * stepid, actionName, aliasName and ebs are only filled for code 3, where showConfirm needs
	 * them. A null _handler after OnDestroy drops the result.
	 */
	private void threadCallBack(int what, Object runData, String stepid,
			String actionName, String aliasName,EntityBean[] ebs) {
		try {
			if (_handler != null) {
				Message msg = _handler.obtainMessage();
				if (msg != null) {
					msg.what = what;
					msg.obj = new handleData(runData, stepid, actionName,aliasName, ebs);
					_handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the reminder for wmb_DoAction from the running data's default remind type, or returns
	 * null if there is no data, no type, the three bits are all zero, or anything throws.
	 */
	private Remind getRemind(WMBRunningData runData) {
		boolean sendMail = false;
		boolean sendIM = false;
		boolean sendSMS = false;
		String remindContent = "系统提醒您:有新的事务等待您处理！";
		try {
			if (runData != null) {
				Integer defaultRemind = runData.getRemindDefaultType();
				if (defaultRemind != null) {
					// the lowest three bits select mail, IM and SMS reminders
					String bin = Integer.toBinaryString(defaultRemind);
					if (bin != null && !"".equals(bin)) {
						// Padding keeps the three-character cut valid for short strings: 5 gives
						// "101", padded "00000101", cut "101", so mail and SMS are set and
						// remindType is 5; 10 gives "1010", cut "010", so only IM is set and
						// remindType is 2.
						bin = "00000" + bin;
						byte[] bytes = bin.substring(bin.length() - 3)
								.getBytes();
						if (bytes != null) {
						if (bytes[0] == '1') {
								sendMail = true;
							}
							if (bytes[1] == '1') {
								sendIM = true;
							}
							if (bytes[2] == '1') {
								sendSMS = true;
							}
						}
						String remindBinary = new StringBuilder()
								.append(sendMail ? "1" : "0")
								.append(sendIM ? "1" : "0")
								.append(sendSMS ? "1" : "0").toString();
						if (remindBinary != null && !"".equals(remindBinary)) {
							// Reassembling the flags in the same order makes remindType equal to
							// the lowest three bits of the default type, so 0 means no channel and
							// no reminder.
							Integer remindType = Integer.valueOf(remindBinary,
									2);
							if (remindType != null) {
								if (remindType == 0)
									return null;
								Remind remind = new Remind();
								if (remind != null) {
									if (runData.getEntry() != null) {
										if (runData.getEntry().getEventName() != null
												&& !""
														.equals(runData
																.getEntry()
																.getEventName())) {
											// The event name is preferred in the text, then the
											// event code; if both are empty the generic text above
											// is kept.
											remindContent = "系统提醒您:有标题为【"
													+ runData.getEntry()
															.getEventName()
													+ "】的事务等待您处理！";
										} else if (runData.getEntry()
												.getEventCode() != null
												&& !""
														.equals(runData
																.getEntry()
																.getEventCode())) {
											remindContent = "系统提醒您:有编号为【"
													+ runData.getEntry()
															.getEventCode()
													+ "】的事务等待您处理！";
										}
									}
									remind.setRemindType(remindType);
									remind.setRemindContent(remindContent);
									return remind;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Needs both a step id and an action name in the latest message; without them the send ends as
	 * type 0. The alert is built once and reused, and its button ids 0 and 1 are what
	 * onLAlertButtonClick checks, 1 being the one that sends.
	 */
	private void showConfirm() {
		try {
			if (_handleData != null && _handleData.getStepId() != null
					&& !"".equals(_handleData.getStepId())
					&& _handleData.getActionName() != null
					&& !"".equals(_handleData.getActionName())) {
				// The reminder is computed now from the saved data so the Yes thread can pass it
				// unchanged.
				_remind = getRemind((WMBRunningData) _handleData.getValue());
				_confirmData = _handleData;
				if (_alert == null && _context != null) {
					_alert = new LAlert(_context);
					if (_alert != null) {
						_alert.setTitle("提示");
						_alert.setCancelable(false);
						_alert.addButton(0, "否");
						_alert.addButton(1, "是");
						_alert.setOnLAlertButtonClickListener(this);
						_alert.setOnLAlertCancelListener(this);
					}
				}
				if (_alert != null) {
					// The alias is shown when present, otherwise the action name.
					_alert.setContent(_sendToConfirm.replace("[userflag]",
							(_handleData.getAliasName() != null && !"".equals(_handleData.getAliasName())) ? _handleData.getAliasName() : _handleData.getActionName()));
					_alert.show();
				}
			} else {
				sendToFinish(null, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the send-to page for the saved data; it reports back through onLWorkFlowViewResult or
	 * onLWorkFlowPhoneViewResult. Without data or a context the send ends as type 0.
	 */
	private void showSendToPage(WMBRunningData runData) {
		try {
			if (runData == null || _context == null) {
				sendToFinish(null, 0);
			} else {
				if (2 == _type) {
					LWorkFlowPhoneView phoneview = new LWorkFlowPhoneView(
							_context);
					if (phoneview != null) {
						try {
							phoneview.setServiceName(_serviceName);
							phoneview.setData(runData);
							phoneview.setNoteCache(_isNoteCache);
							phoneview
									.setProgressDialogTips(_progressDialogTips);
							phoneview
									.setOnLWorkFlowPhoneViewResultListener(this);
							phoneview
									.setOnLWorkFlowPhoneViewNoteSaveBackgroundThreadLinstener(_notesaveLinstener != null ? this
											: null);
							FrameworkManager.getInstance().showNewForm(
									_context, phoneview);
						} catch (Exception e) {
						}
					}
				} else {
					LWorkFlowView view = new LWorkFlowView(_context);
					if (view != null) {
						try {
							view.setServiceName(_serviceName);
							view.setType(_type);
							view.setTreeExpansionLevel(_treeExpansionLevel);
							if (_LTabTitleViewHeight > 0) {
								view.setLTabTitleViewHeight(_LTabTitleViewHeight);
							}
							view.setProgressDialogTips(_progressDialogTips);
							view.setOnLWorkFlowViewResultListener(this);
							view.setData(runData);
							view.setNoteCache(_isNoteCache);
							view.setOnLWorkFlowViewNoteSaveBackgroundThreadLinstener(_notesaveLinstener != null ? this
									: null);
							FrameworkManager.getInstance().showNewForm(_context,
									view);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the form through wmb_BeanRecord with the entry id and current step id, either of which
	 * may be null, plus the module's data, child data, opinions and attachments. Runs on a worker
	 * thread, so the before and after listeners also run there; their return values are ignored,
	 * and the after listener is skipped if the call throws. Returns null without a module or on
	 * any exception.
	 */
	private WMBRunningData AsynSave(WMBRunningData runData) {
		WMBRunningData ret = null;
		if (runData != null) {
			try {
				String entryid = null;
				String csid = null;
				if (runData.getEntry() != null) {
					entryid = runData.getEntry().getEntryId();
				}
				if (runData.getCurrentStep() != null) {
					csid = runData.getCurrentStep().getId();
				}
				
				WMBModule module = runData.getModule();
				if (module != null) {
					if (_beforSaveListener != null) {
						_beforSaveListener.onLWorkFlowHelperBeforSave();
					}
					ret = (WMBRunningData) Global.getInstance().call(
							_serviceName, "wmb_BeanRecord",
							WMBRunningData.class, entryid, csid,
							module.getData(), module.getChildData(),
							runData.getOpinions(), runData.getAttachments());
					if (_afterSaveListener != null) {
						_afterSaveListener.onLWorkFlowHelperAfterSave();
					}
				}
			} catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Asks WfHasRead about the current step; gives false without a step or on an exception, while
	 * a null server answer is returned as null.
	 */
	private Boolean AsynDoRead(WMBRunningData runData) {
		try {
			if (runData != null && runData.getCurrentStep() != null)
				return (Boolean) Global.getInstance().call(_serviceName,
						"WfHasRead", Boolean.class, runData.getCurrentStep().getId());
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Starts a new flow through wmb_StartFlow; any exception yields null, which startFlowFinish
	 * reports as is.
	 */
	private WMBRunningData AsynStartFlow(String businessName,EntityBean bean,EntityBean[] childBeans, opinions[] opinions,lwfpattachment[] attachments) {
		WMBRunningData data = null;
		try {
			data = (WMBRunningData) Global.getInstance().call(_serviceName,
					"wmb_StartFlow", WMBRunningData.class, businessName, bean,
					childBeans, opinions, attachments);
		} catch (Exception e) {
		}
		return data;
	}

	private WMBRunningData AsynGetStartData(String businessName) {
		WMBRunningData data = null;
		try {
			data = (WMBRunningData) Global.getInstance().call(_serviceName,
					"wmb_mobile_GetStartData", WMBRunningData.class,
					businessName);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * csid is passed even when null, since getRunningData checks only entryid.
	 */
	private WMBRunningData AsynGetRunningData(String entryid, String csid) {
		WMBRunningData data = null;
		try {
			data = (WMBRunningData) Global.getInstance().call(_serviceName,
					"wmb_GetRunningData", WMBRunningData.class, entryid, csid);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Returns null for a null or empty id without a server call.
	 */
	private EntityBeanSet AsynGetSongQianData(String lfid) {
		EntityBeanSet set = null;
		try {
			if (lfid != null && !"".equals(lfid))
				set = (EntityBeanSet) Global.getInstance().call(_serviceName,
						"lbcpfawensq", EntityBeanSet.class, lfid);
			else
				set = null;
		} catch (Exception e) {
		}
		return set;
	}

	/**
	 * Closes the progress dialog and clears the result and note-save listeners, tip texts, saved
	 * data, reminder, context and _handler; worker threads still running then have their results
	 * dropped in threadCallBack.
	 */
	public void OnDestroy() {
		if (_pdig != null) {
			if (_pdig.isShowing()) {
				_pdig.cancel();
			}
			_pdig = null;
		}
		_handleData = null;
		_notesaveLinstener = null;
		_doreadLinstener = null;
		_getrunningdataLinstener = null;
		_getsongqiandataLinstener = null;
		_getstartdataLinstener = null;
		_saveListener = null;
		_sendListener = null;
		_startflowLinstener = null;
		_oldRunData = null;
		_remind = null;
		_saveFailTips = null;
		_saveSuccessTips = null;
		_sendFailTips = null;
		_sendSuccessTips = null;
		_sendToConfirm = null;
		_sendListener = null;
		_saveListener = null;
		_handler = null;
		_context = null;
	}

	public void setServiceName(String serviceName) {
		_serviceName = serviceName;
	}

	public void setNoteCache(boolean isopen) {
		_isNoteCache = isopen;
	}

	public void setOnLWorkFlowHelperNoteSaveListener(
			OnLWorkFlowHelperNoteSaveBackgroundThreadListener listener) {
		_notesaveLinstener = listener;
	}

	public void setType(int type) {
		_type = type;
	}

	public void setOnLWorkFlowHelperBeforSaveBackgroundThreadListener(
			OnLWorkFlowHelperBeforSaveBackgroundThreadListener linstener) {
		_beforSaveListener = linstener;
	}

	public void setOnLWorkFlowHelperAfterSaveBackgroundThreadListener(
			OnLWorkFlowHelperAfterSaveBackgroundThreadListener linstener) {
		_afterSaveListener = linstener;
	}

	public void setOnLWorkFlowHelperSendFinishListener(
			OnLWorkFlowHelperSendFinishListener listener) {
		_sendListener = listener;
	}

	public void setOnLWorkFlowHelperSaveFinishListener(
			OnLWorkFlowHelperSaveFinishListener listener) {
		_saveListener = listener;
	}

	public void setOnLWorkFlowHelperDoReadFinishListener(
			OnLWorkFlowHelperDoReadFinishListener listener) {
		_doreadLinstener = listener;
	}

	public void setOnLWorkFlowHelperStartFlowFinishListener(
			OnLWorkFlowHelperStartFlowFinishListener listener) {
		_startflowLinstener = listener;
	}

	public void setOnLWorkFlowHelperGetStartDataFinishListener(
			OnLWorkFlowHelperGetStartDataFinishListener listener) {
		_getstartdataLinstener = listener;
	}

	public void setOnLWorkFlowHelperGetRunningDataFinishListener(
			OnLWorkFlowHelperGetRunningDataFinishListener listener) {
		_getrunningdataLinstener = listener;
	}

	public void setOnLWorkFlowHelperGetQongQianDataFinishListener(
			OnLWorkFlowHelperGetQongQianDataFinishListener listener) {
		_getsongqiandataLinstener = listener;
	}

	public void setSendToConfirm(String msg) {
		_sendToConfirm = msg;
	}

	public void setAlwaysShowWindow(boolean isshow) {
		_alwaysShowWindow = isshow;
	}

	public void setTreeExpansionLevel(int level) {
		_treeExpansionLevel = level;
	}

	public void setLTabTitleViewHeight(int height) {
		_LTabTitleViewHeight = height;
	}

	public void setRemind(Remind remind) {
		_remind = remind;
	}

	public void setSaveSuccessTips(String tips) {
		_saveSuccessTips = tips;
	}

	public void setSaveFailTips(String tips) {
		_saveFailTips = tips;
	}

	public void setSendSuccessTips(String tips) {
		_sendSuccessTips = tips;
	}

	public void setSendFailTips(String tips) {
		_sendFailTips = tips;
	}

	public void setProgressDialogTips(String tips) {
		_progressDialogTips = tips;
	}

	/**
	 * Creates the progress dialog on first use, not cancelable by touch outside, and shows it on
	 * every call; the handler closes it when the next message arrives.
	 */
	private void showDialog() {
		if (_progressDialogTips != null && !"".equals(_progressDialogTips)) {
			if (_pdig == null) {
				_pdig = new LProgressDialog(_context);
				if (_pdig != null) {
					_pdig.setText(_progressDialogTips);
					_pdig.setCancelable(false);
					_pdig.setCanceledOnTouchOutside(false);
				}
			}
			if (_pdig != null)
				_pdig.show();
		}
	}

	/**
	 * Saves on the LWorkFlowHelper_DoSave thread and reports through code 0; a null runData is
	 * reported at once on the caller's thread without a dialog.
	 */
	public void save(final WMBRunningData runData) {
		try {
			if (runData == null) {
				saveFinish(null);
				return;
			}
			showDialog();
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					WMBRunningData ret = null;
					try {
						ret = AsynSave(runData);
					} catch (Exception e) {
					} finally {
						// Posting in finally makes sure the save listener is called even when
						// AsynSave throws, then with null.
						threadCallBack(0, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_DoSave");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Saves, then picks how to send from the next actions: the send-to page, a confirm alert or a
	 * direct wmb_DoAction. A null runData ends at once as type 0 without starting a thread.
	 */
	public void send(final WMBRunningData runData) {
		try {
			if (runData == null) {
				sendToFinish(null, 0);
				return;
			}
			showDialog();
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						WMBRunningData ret = null;
						String stepId = null;
						WMBAction[] actions = null;
						String actionName = null;
						String aliasName = null;
						OrganizationTree orgTree = null;
						leapusertable man = null;
						int mans = 0;
						String nextusername = null;
						EntityBean ebean = null;
						try {
							ret = AsynSave(runData);
							// A failed save ends the send as type -2 without opening any page.
							if (ret == null) {
								threadCallBack(9, null, null,
										null, null, null);
								return;
							}
							// Kept so a cancelled or declined send still reports the saved data.
							_oldRunData = ret;
							if (ret.getCurrentStep() != null) {
								stepId = ret.getCurrentStep().getId();
							}
							actions = ret.getNextActions();
							// Having no next actions array is reported as a failed send, type -1.
							if (actions == null) {
								threadCallBack(1, null, null, null, null, null);
								return;
							} else {
								// several actions, a forced window or an action with its own
								// form go to the send-to page
								if (1 != actions.length) {
									threadCallBack(2, ret, null, null, null,
											null);
									return;
								}
								if (_alwaysShowWindow) {
									threadCallBack(2, ret, null, null, null,
											null);
									return;
								}
								if (actions[0] == null) {
									threadCallBack(9, null, null,
											null, null, null);
									return;
								} else {
									if (actions[0].getModule() != null) {
										threadCallBack(2, ret, null,
												null, null, null);
										return;
									}
								}
								actionName = actions[0].getActionName();
								aliasName = actions[0].getAliasName();
								// Finishing or splitting needs no owner, so the action is sent
								// with a null owner array.
								if (actions[0].isToFinish()
										|| (actions[0].getToSplit() != null && actions[0]
												.getToSplit())) {
									if (_sendToConfirm != null
											&& !"".equals(_sendToConfirm)) {
										threadCallBack(3, ret, stepId,
												actionName, aliasName, null);
									} else {
										// Without a confirm text the action runs here on the
										// worker thread with the current _remind, not one built by
										// getRemind.
										ret = (WMBRunningData) Global
												.getInstance().call(
														_serviceName,
														"wmb_DoAction",
														WMBRunningData.class,
														stepId, actionName,
														null, null, _remind,
														null);
										threadCallBack(1, ret, null,
												null, null, null);
									}
								} else {
									// Any other action needs the next owners; a null answer ends
									// the send as type -1.
									WMBRunningData rd = (WMBRunningData) Global.getInstance()
											.call(_serviceName,
													"wmb_GetNextOwner2",
													WMBRunningData.class,
													actionName, stepId);
									if (rd == null) {
										threadCallBack(1, null, null,
												null, null, null);
										return;
									}
									orgTree = rd.getOrganizationTree();
									if (orgTree != null
											&& orgTree.getNodes() != null) {
										OrganTreeNode[] nodes = orgTree
												.getNodes();
										if (nodes != null) {
											// send directly only when exactly one user is the next owner
											for (int s = 0; s < nodes.length; s++) {
												if (nodes[s] != null
														&& nodes[s]
																.getOrgObject() != null
														&& nodes[s]
																.getOrgObject() instanceof leapusertable) {
													// The first user node found builds the owner bean,
													// named leapusertable and carrying its id; later
													// user nodes only raise the count. For example two
													// users leave mans at 2, and the send-to page opens
													// so one can be chosen.
													mans++;
													if (1 == mans) {
														man = (leapusertable) nodes[s]
																.getOrgObject();
														nextusername = man
																.getuserflag();
														ebean = new EntityBean();
														ebean.setbeanname("leapusertable");
														ebean.set(
																"id",
																((leapusertable) nodes[s]
																		.getOrgObject())
																		.getid());
													}
												}
											}
										}
									}
									// A single user with a user flag is sent directly or after
									// confirmation; zero or several users, or a missing flag, open
									// the send-to page.
									if (1 == mans && ebean != null
											&& nextusername != null) {
										EntityBean[] ebs = new EntityBean[1];
										ebs[0] = ebean;
										if (_sendToConfirm != null
												&& !"".equals(_sendToConfirm)) {
											threadCallBack(3, ret, stepId,
													actionName, aliasName, ebs);
										} else {
											// The reminder is rebuilt from the saved data for this
											// direct send.
											_remind = getRemind(ret);
											ret = (WMBRunningData) Global
													.getInstance()
													.call(_serviceName,
															"wmb_DoAction",
															WMBRunningData.class,
															stepId, actionName,
															null, ebs,
															_remind, null);
											threadCallBack(1, ret,
													null, null, null, null);
										}
									} else {
										threadCallBack(2, ret, null, null,
												null, null);
									}
								}
							}

						} catch (Exception e) {
							// Any exception while deciding or sending is reported as a failed
							// send, type -1.
							threadCallBack(1, null, null, null, null, null);
						}
					} catch (Exception e) {
					}
				}
			}, "LWorkFlowHelper_DoSend");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the server to mark the current step read, without a progress dialog; the result comes
	 * back through code 4, and a null runData gives false at once.
	 */
	public void doRead(final WMBRunningData runData) {
		try {
			if (runData == null) {
				doreadFinish(false);
				return;
			}
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					Boolean ret = false;
					try {
						ret = AsynDoRead(runData);
					} catch (Exception e) {
					} finally {
						threadCallBack(4, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_DoRead");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a flow by business name on a worker thread and reports through code 5; an empty name
	 * ends at once with null. The beans, opinions and attachments are passed as given.
	 */
	public void startFlow(final String businessName,final EntityBean bean,
			final EntityBean[] childBeans, final opinions[] opinions,
			final lwfpattachment[] attachments) {
		try {
			if (businessName == null || "".equals(businessName)) {
				startFlowFinish(null);
				return;
			}
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					WMBRunningData ret = null;
					try {
						ret = AsynStartFlow(businessName,bean, childBeans, opinions,
								attachments);
					} catch (Exception e) {
					} finally {
						threadCallBack(5, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_startFlow");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the data for starting a flow by business name and reports it through code 6; an empty
	 * name ends at once with null.
	 */
	public void getStartData(final String businessName) {
		try {
			if (businessName == null || "".equals(businessName)) {
				getStartDataFinish(null);
				return;
			}
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					WMBRunningData ret = null;
					try {
						ret = AsynGetStartData(businessName);
					} catch (Exception e) {
					} finally {
						threadCallBack(6, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_getStartData");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads running data for an entry and optional current step; only entryid is required, and the
	 * result comes through code 7.
	 */
	public void getRunningData(final String entryid, final String csid) {
		try {
			if (entryid == null || "".equals(entryid)) {
				getRunningDataFinish(null);
				return;
			}
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					WMBRunningData ret = null;
					try {
						ret = AsynGetRunningData(entryid, csid);
					} catch (Exception e) {
					} finally {
						threadCallBack(7, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_getRunningData");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the data set for lfid through lbcpfawensq and reports it through code 8; an empty id
	 * ends at once with null.
	 */
	public void getSongQianData(final String lfid) {
		try {
			if (lfid == null || "".equals(lfid)) {
				getSongQianDataFinish(null);
				return;
			}
			Thread tmp = new Thread(new Runnable() {

				@Override
				public void run() {
					EntityBeanSet ret = null;
					try {
						ret = AsynGetSongQianData(lfid);
					} catch (Exception e) {
					} finally {
						threadCallBack(8, ret, null, null, null, null);
					}
				}
			}, "LWorkFlowHelper_getSongQianData");
			tmp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Result from the send-to page; for types 0 and -1 the data saved before the page opened is
	 * reported instead of the view's data.
	 */
	@Override
	public void onLWorkFlowViewResult(WMBRunningData data, int type) {
		sendToFinish((type == 0 || -1 == type ? _oldRunData : data), type);
	}

	@Override
	public void onLWorkFlowPhoneViewResult(WMBRunningData data, int type) {
		sendToFinish((type == 0 || -1 == type ? _oldRunData : data), type);
	}

	/**
	 * Relays the view's note text to the helper's note-save listener, returning true when none is
	 * set.
	 */
	@Override
	public boolean onLWorkFlowViewNoteSave(String noteText) {
		return _notesaveLinstener != null ? _notesaveLinstener
				.onLWorkFlowHelperNoteSave(noteText) : true;
	}

	@Override
	public boolean onLWorkFlowPhoneViewNoteSave(String noteText) {
		return _notesaveLinstener != null ? _notesaveLinstener
				.onLWorkFlowHelperNoteSave(noteText) : true;
	}

	/**
	 * Handled like declining: the send ends as type 0 with the saved data.
	 */
	@Override
	public void onLAlertCancel(View v) {
		try {
			sendToFinish(_oldRunData, 0);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Button 1 sends on the LWFSendToThread and reports through code 1; any other button declines
	 * as type 0 with the saved data. The alert is closed in every case.
	 */
	@Override
	public void onLAlertButtonClick(View v, View buttonView) {
		if (v != null && buttonView != null) {
			try {
				// The thread uses the confirm message's step, action and owner, kept by
				// showConfirm, whatever messages were handled since.
				if (1 == buttonView.getId()) {
					showDialog();
					final handleData confirmData = _confirmData;
					Thread tmp = new Thread(new Runnable() {

						@Override
						public void run() {
							WMBRunningData ret = null;
							try {
								ret = (WMBRunningData) Global
										.getInstance()
										.call(_serviceName,
												"wmb_DoAction",
												WMBRunningData.class,
												confirmData.getStepId(),
												confirmData.getActionName(),
												null, confirmData.getEBS(),
												_remind, null);
							} catch (Exception e) {
							} finally {
								// Posted in finally so a throwing call still ends as a failed
								// send, type -1.
								threadCallBack(1, ret, null, null, null, null);
							}
						}
					}, "LWFSendToThread");
					tmp.start();
				} else {
					sendToFinish(_oldRunData, 0);
				}
			} catch (Exception e) {
			} finally {
				if (_alert != null)
					_alert.cancel();
			}
		} else {
			if (_alert != null)
				_alert.cancel();
		}
	}

	/**
	 * Message payload: the result value for every code, plus the step id, action name, alias and
	 * owner beans that only code 3 fills.
	 */
	class handleData {
		private String _stepId = null;
		private String _actionName = null;
		private String _aliasName = null;
		private EntityBean[] _ebs = null;
		private Object _value;

		public handleData(Object value, String stepid, String actionName,String aliasName, EntityBean[] ebs) {
			_value = value;
			_stepId = stepid;
			_actionName = actionName;
			_aliasName = aliasName;
			_ebs = ebs;
		}

		public EntityBean[] getEBS() {
			return _ebs;
		}

		public String getStepId() {
			return _stepId;
		}

		public String getActionName() {
			return _actionName;
		}
		
		public String getAliasName() {
			return _aliasName;
		}

		public Object getValue() {
			return _value;
		}
	}

	public interface OnLWorkFlowHelperSaveFinishListener {
		public void onLWorkFlowHelperSaveFinish(WMBRunningData runData);
	}

	/**
	 * result carries the send types listed at sendToFinish.
	 */
	public interface OnLWorkFlowHelperSendFinishListener {
		public void onLWorkFlowHelperSendFinish(WMBRunningData runData,
				int result);
	}

	/**
	 * Called when a send-to view saves a note; the returned boolean goes back to the view.
	 */
	public interface OnLWorkFlowHelperNoteSaveBackgroundThreadListener {
		public boolean onLWorkFlowHelperNoteSave(String notetext);
	}

	/**
	 * Called on the save worker thread just before wmb_BeanRecord; the returned value is ignored.
	 */
	public interface OnLWorkFlowHelperBeforSaveBackgroundThreadListener {
		public boolean onLWorkFlowHelperBeforSave();
	}

	/**
	 * Called on the save worker thread after wmb_BeanRecord returns without throwing; the returned
	 * value is ignored.
	 */
	public interface OnLWorkFlowHelperAfterSaveBackgroundThreadListener {
		public boolean onLWorkFlowHelperAfterSave();
	}

	/**
	 * flag is false when there was no current step, the call failed, or the server did not answer
	 * true.
	 */
	public interface OnLWorkFlowHelperDoReadFinishListener {
		public void onLWorkFlowHelperDoReadFinish(boolean flag);
	}

	public interface OnLWorkFlowHelperStartFlowFinishListener {
		public void onLWorkFlowHelperStartFlowFinish(WMBRunningData runData);
	}

	public interface OnLWorkFlowHelperGetStartDataFinishListener {
		public void onLWorkFlowHelperGetStartDataFinish(WMBRunningData runData);
	}

	public interface OnLWorkFlowHelperGetRunningDataFinishListener {
		public void onLWorkFlowHelperGetRunningDataFinish(WMBRunningData runData);
	}

	public interface OnLWorkFlowHelperGetQongQianDataFinishListener {
		public void onLWorkFlowHelperGetQongQianDataFinish(EntityBeanSet bean);
	}
}
