/*
 * Runs a chat screen for one case. It opens a comet push connection on the case's channel and
 * shows sent and received messages in a list through MessageAdapter. It sends text, location,
 * image and voice messages through AppActionImpI. Network and push callbacks hand their work to
 * the `hander` Handler by message code, so list refreshes and follow-up requests run on the
 * activity's thread. After each connect or reconnect it fetches pending messages, then starts
 * comet polling. Outgoing messages enter the list in state 2 and are switched to 0 or 1 once the
 * server answers; file messages first upload the file and then submit its returned URL.
 */
package com.chat.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.chat.adapter.MessageAdapter;
import com.chat.adapter.MoreMsgAdapter;
import com.chat.core.ActionCallBackListener;
import com.chat.core.AppActionImpI;
import com.chat.core.ICometManager;
import com.chat.model.MessageData;
import com.chat.model.MoreData;
import com.chat.model.PushMessage;
import com.chat.utils.CameraUtils;
import com.chat.utils.CommonUtils;
import com.chat.utils.RecordHelper;
import com.chat.utils.RecordHelper.onRecordFinishListener;
import com.chat.utils.RecordPlayListener;
import com.kyleduo.icomet.Channel;
import com.kyleduo.icomet.ChannelAllocator;
import com.kyleduo.icomet.ICometCallback;
import com.kyleduo.icomet.IConnCallback;
import com.kyleduo.icomet.message.Message;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.ui.AlertDialogTips;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the screen's buttons and as touch listener for the hold-to-record
 * button; both handlers catch and print any exception rather than letting it escape.
 */
public class ChatActivity extends Activity implements OnClickListener,
		OnTouchListener {
	/**
	 * SELECT_PIC_CODE, TAKE_CAMERA_CODE and GET_MAP_CODE are request codes for onActivityResult,
	 * while the other codes are `what` values for `hander`; the values only need to be distinct
	 * within each of those two uses.
	 */
	private static final int SELECT_PIC_CODE = 0;
	private static final int TAKE_CAMERA_CODE = 1;
	private static final int UPLOAD_MSG_CODE = 5;
	private static final int SEND_MSG_CODE = 4;
	private static final int REC_MSG_CODE = 3;
	private static final int REC_RES_MSG_CODE = 9;
	private static final int GET_MAP_CODE = 2;
	private static final int SEARCH_UNMSG_HAS_CODE = 6;
	private static final int SEARCH_UNMSG_NOHAS_CODE = 7;
	private static final int SEARCH_UNREAD_CODE = 8;

	/**
	 * Keys of the intent extras that a caller uses to pass login, case and server details; getData
	 * reads each one and substitutes a fixed default for most of the string extras when they are
	 * empty.
	 */
	public static final String KCKP_ACCOUNT = "account";
	public static final String KCKP_USERNAME = "username";
	public static final String KCKP_PASSWORD = "password";
	public static final String KCKP_CASENO = "appcaseno";
	public static final String KCKP_ORIGIN = "origin";
	public static final String KCKP_URL = "url";
	public static final String KCKP_LOCATION = "location";

	private ImageButton backIBtn;
	private LinearLayout layout_2;
	private ListView mMsgLV;
	private EditText mContentET;
	private ImageButton mMoreIV;
	private ImageButton mRecordIV;
	private Button mRecordBtn;
	private Button mSendIV;
	private GridView mMoreGV;
	private MessageAdapter msgAdapter;

	/**
	 * A first connect and a reconnect both post SEARCH_UNREAD_CODE, so pending messages are
	 * fetched again after every successful connection.
	 */
	private IConnCallback connCallback = new IConnCallback() {

		@Override
		public void onSuccess() {
			Log.i("connect", "onSuccess---");
			if (hander != null) {
				hander.sendEmptyMessage(SEARCH_UNREAD_CODE);
			}

		}

		@Override
		public void onStop() {

		}

		@Override
		public void onReconnectSuccess(int paramInt) {
			Log.i("connect", "onReconnectSuccess---");
			if (hander != null) {
				hander.sendEmptyMessage(SEARCH_UNREAD_CODE);
			}
		}

		@Override
		public boolean onReconnect(int paramInt) {
			return false;
		}

		@Override
		public void onFail(String paramString) {
			Log.i("connect", "onFail---" + paramString);
			// runOnUiThread makes the toast run on the UI thread, whichever thread calls onFail.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "服务连接异常，请检查网络!", 50).show();
				}
			});
		}

		@Override
		public void onDisconnect() {

		}
	};

	private ICometCallback cometCallback = new ICometCallback() {

		@Override
		public void onMsgFormatError() {

		}

		@Override
		public void onMsgArrived(Message paramMessage) {
			if (cometManager != null) {
				// Any arriving message resets the manager's cometCount to zero.
				cometManager.cometCount.set(0);
			}
		}

		@Override
		public void onErrorMsgArrived(Message message) {

		}

		// The manager is checked because onDestroy sets it to null, so pushes that arrive after
		// destroy are dropped.
		@Override
		public void onDataMsgArrived(String content) {
			if (cometManager != null) {
				Log.i("onDataMsgArrived", content);
				PushMessage pushMsg = new PushMessage(content);
				// A type "0" push becomes a chat message only if its id is non-empty and differs
				// from the last accepted id. For example, ids "a", "a", "b" pass, are rejected,
				// then pass. Every other push, a rejected duplicate included, is parsed as an
				// EntityBean, and only msgtype "2" is forwarded.
				if (TextUtils.equals("0", pushMsg.getType()) && checkMsgId(pushMsg.getId())) {
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = pushMsg;
					msg.what = REC_MSG_CODE;
					hander.sendMessage(msg);
				}else {
					EntityBean respBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(content, EntityBean.class);
					String msgType = respBean.getString("msgtype");
					if (TextUtils.equals("2", msgType)) {
						android.os.Message msg = android.os.Message.obtain();
						msg.obj = respBean;
						msg.what = REC_RES_MSG_CODE;
						hander.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * The handler is created while the activity is being constructed, on its thread, so every case
	 * below runs there even when posted from network or push callbacks.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_MSG_CODE:
				msgAdapter.notifyDataSetChanged();
				break;
			case UPLOAD_MSG_CODE:
				sendFileMessage(msg.getData());
				break;
			case REC_MSG_CODE:
				PushMessage pushMsg = (PushMessage) msg.obj;
				receiveMessage(pushMsg);
				break;
			case SEARCH_UNREAD_CODE:
				// Both searches start together; only searchUnreadMsg's outcome decides whether
				// polling starts with or without setMsgIsRead.
				searchUnReceiveMsg();
				searchUnreadMsg();
				break;
			case SEARCH_UNMSG_HAS_CODE:
				// cometManager is checked again because onDestroy may already have cleared it by
				// the time this message is handled.
				if (cometManager != null) {
					cometManager.comet();
					setMsgIsRead();
				}
				break;
			case SEARCH_UNMSG_NOHAS_CODE:
				if (cometManager != null) {
					cometManager.comet();
				}
				break;
			case REC_RES_MSG_CODE:
				EntityBean respBean = (EntityBean) msg.obj;
				if (respBean != null) {
					// Acknowledges the notice with type 2, then builds the dialog from its msgdata
					// bean.
					receiveMsgCallback(respBean.getString("id"), 2);
					EntityBean dataBean = respBean.getBean("msgdata");
					showGuideDialog(dataBean);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private AlertDialogTips dialog;
	private String appcaseno;
	private String userName;
	private String pwd;
	private String account;
	private int origin;
	private String url;

	private String location;

	private RecordHelper recordHelper;

	private AppActionImpI actionImpI;

	private ICometManager cometManager;

	private String lastMsgId;
	private float eventY;

	/**
	 * Each allocation names the channel after the current case number and leaves the token null,
	 * so appcaseno must already be set by getData when the connection starts; initValues keeps
	 * that order.
	 */
	private ChannelAllocator channel = new ChannelAllocator() {

		@Override
		public Channel allocate() {
			Channel channel = new Channel();
			channel.cname = appcaseno;
			channel.token = null;
			return channel;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// initViews must run first, because initValues attaches listeners to the views it looks
		// up.
		initViews();
		initValues();
	}

	private void initViews() {
		backIBtn = (ImageButton) findViewById(R.id.public_back);
		layout_2 = (LinearLayout) findViewById(R.id.chat_layout);
		mMsgLV = (ListView) findViewById(R.id.chat_msg_lv);
		mRecordIV = (ImageButton) findViewById(R.id.chat_record_iv);
		mContentET = (EditText) findViewById(R.id.chat_content_et);
		mRecordBtn = (Button) findViewById(R.id.chat_record_btn);
		mMoreIV = (ImageButton) findViewById(R.id.chat_more_iv);
		mSendIV = (Button) findViewById(R.id.chat_send_iv);
	}

	private void initValues() {
		backIBtn.setOnClickListener(this);
		mRecordIV.setOnClickListener(this);
		mContentET.addTextChangedListener(textWatcher);
		mContentET.setOnClickListener(this);
		mRecordBtn.setOnTouchListener(this);
		mMoreIV.setOnClickListener(this);
		mSendIV.setOnClickListener(this);
		// Always-scroll transcript mode keeps the list at its newest entry whenever the adapter
		// adds data.
		mMsgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		msgAdapter = new MessageAdapter(this, mMsgLV);
		mMsgLV.setAdapter(msgAdapter);
		mMsgLV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftKeyboard(ChatActivity.this, mContentET);
				// Returning false leaves the touch to the list, so it still scrolls and takes
				// clicks after the keyboard hides.
				return false;
			}
		});
		actionImpI = new AppActionImpI();
		// getData must run before setUrl and before the comet manager is built, since both the
		// server URL and the channel name come from it.
		getData();
		actionImpI.setUrl(url);
		msgAdapter.setAccountName(account);
		cometManager = new ICometManager(connCallback, cometCallback, channel);
		cometManager.startIMConnect();
	}
	
	/**
	 * Called lazily on the first press of the record button; the finish listener sends every
	 * completed recording to sendRecordMsg.
	 */
	private void initRecord(){
		recordHelper = RecordHelper.getInstance(this);
		recordHelper.setOnRecordFinishListener(new onRecordFinishListener() {
			
			@Override
			public void recordFinish(int time, String path) {
				sendRecordMsg(time, path);
				
			}
		});
	}

	/**
	 * On restate 0 each bean in `data` is serialized back to JSON, parsed into a MessageData and
	 * wrapped in a PushMessage; all of them are added to the adapter in one batch. A non-zero
	 * restate, a missing data array, an exception or a request error all post
	 * SEARCH_UNMSG_NOHAS_CODE instead, so polling still starts.
	 */
	private void searchUnreadMsg() {
		actionImpI.searchUnreadMsg(appcaseno, userName, pwd,
				new OnRequestCallListener() {

					@Override
					public void onSuccess(String arg0, String arg1, Object arg2) {
						Log.i("zdsearchunreadmsgs", "onSuccess" + arg2.toString());
						try {
							EntityBean bean = (EntityBean) arg2;
							int restate = bean.getInt("restate");
							if (restate == 0) {
								EntityBean[] dataBeans = bean.getBeans("data");
								if (dataBeans != null) {
									List<PushMessage> msgs = new ArrayList<PushMessage>();
									for (int i = 0; i < dataBeans.length; i++) {
										EntityBean msgBean = dataBeans[i];
										PushMessage pushMsg = new PushMessage(
												0);
										pushMsg.setCaseno(msgBean
												.getString("appcaseno"));
										String json = JSONSerializer
												.getInstance().Serialize(
														msgBean);
										pushMsg.setData(new MessageData(json));
										msgs.add(pushMsg);
									}
									msgAdapter.addData(msgs);
									hander.sendEmptyMessage(SEARCH_UNMSG_HAS_CODE);
								}else {
									hander.sendEmptyMessage(SEARCH_UNMSG_NOHAS_CODE);
								}
							} else {
								hander.sendEmptyMessage(SEARCH_UNMSG_NOHAS_CODE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hander.sendEmptyMessage(SEARCH_UNMSG_NOHAS_CODE);
						}
					}

					@Override
					public void onFinished(String arg0, String arg1) {

					}

					@Override
					public void onError(String arg0, String arg1, Throwable arg2,
							boolean arg3) {
						Log.i("zdsearchunreadmsgs", "onError" + arg2.getMessage());
						hander.sendEmptyMessage(SEARCH_UNMSG_NOHAS_CODE);
					}
				});
	}

	/**
	 * Asks for the pending item of kind 2. Only a bean whose msgtype is "2" is passed on to
	 * REC_RES_MSG_CODE; request errors are ignored, so nothing is shown when the call fails.
	 */
	private void searchUnReceiveMsg() {
		actionImpI.searchUnReceiveMsg(appcaseno, 2, userName, pwd,
				new OnRequestCallListener() {

					@Override
					public void onSuccess(String arg0, String arg1, Object arg2) {
						EntityBean respBean = (EntityBean) arg2;
						String restate  = respBean.getString("restate");
						if ("0".equals(restate)) {
							EntityBean dataBean = respBean.getBean("data");
							if (dataBean != null) {
								String msgType = dataBean.getString("msgtype");
								if (TextUtils.equals("2", msgType)) {
									android.os.Message msg = android.os.Message.obtain();
									msg.obj = dataBean;
									msg.what = REC_RES_MSG_CODE;
									hander.sendMessage(msg);
								}
							}
						}
					}

					@Override
					public void onFinished(String arg0, String arg1) {
						
					}

					@Override
					public void onError(String arg0, String arg1, Throwable arg2,
							boolean arg3) {
						
					}
				});
	}

	/**
	 * Reuses a single dialog instance. It cannot be cancelled, so confirm is the only way out.
	 * Confirm returns fastsingleno and the dutylist beans, serialized to JSON, to the caller with
	 * RESULT_OK, then closes the chat.
	 */
	private void showGuideDialog(final Object object) {
		if (dialog == null) {
			dialog = new AlertDialogTips(this).builder();
		}
		dialog.isSingleConfirm(true);
		dialog.setCancelable(false);
		dialog.setContent("交警给您发来事故指导责任意见，请查收。");
		dialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				EntityBean bean = (EntityBean) object;
				Intent data = new Intent();
				data.putExtra("fastsingleno", bean.getString("fastsingleno"));
				String dutys = JSONSerializer.getInstance().Serialize(bean.getBeans("dutylist"));
				data.putExtra("dutylist", dutys);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Reads every extra into fields that the requests, the channel and outgoing messages use; it
	 * runs once, before the connection starts.
	 */
	private void getData() {
		appcaseno = getIntent().getStringExtra(KCKP_CASENO);
		if (TextUtils.isEmpty(appcaseno)) {
			appcaseno = "2015110160003333302656534";
		}

		userName = getIntent().getStringExtra(KCKP_USERNAME);
		if (TextUtils.isEmpty(userName)) {
			userName = "100000000001";
		}

		pwd = getIntent().getStringExtra(KCKP_PASSWORD);
		if (TextUtils.isEmpty(pwd)) {
			pwd = "PASSWORD_PLACEHOLDER";
		}

		account = getIntent().getStringExtra(KCKP_ACCOUNT);
		if (TextUtils.isEmpty(account)) {
			account = "10000000000";
		}

		// origin is 2 when the caller passes no such extra.
		origin = getIntent().getIntExtra(KCKP_ORIGIN, 2);

		url = getIntent().getStringExtra(KCKP_URL);
		if (TextUtils.isEmpty(url)) {
			// The default endpoint is the shared serverUrl resource followed by the service path.
			url = getString(com.czt.phone.quarador.R.string.serverUrl) + "kckpzcslrest/";
		}
		
		// location may stay null or empty; the map item then shows a toast instead of sending.
		location = getIntent().getStringExtra(KCKP_LOCATION);
	}

	/**
	 * Stops the connection and clears the manager; the comet callbacks and the handler check it
	 * before use, so late pushes are ignored.
	 */
	@Override
	protected void onDestroy() {
		if (cometManager != null) {
			cometManager.stopIMConnect();
			cometManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice clip that is still playing when the screen leaves the foreground.
		if (RecordPlayListener.isPlaying && RecordPlayListener.listener != null) {
			RecordPlayListener.listener.stopMPlayer();
		}
	}

	/**
	 * Keeps a recording only if the finger was not above the button when it lifted (eventY not
	 * negative) and time is at least 2; otherwise the file is deleted. For example, time 5 with
	 * eventY -30 is deleted silently, while time 1 is deleted and shows the too-short toast.
	 */
	private void sendRecordMsg(int time, String path) {
		if (!(eventY < 0) && time >= 2) {
			PushMessage pushMsg = new PushMessage(0);
			pushMsg.setCaseno(appcaseno);
			MessageData msgData = new MessageData(0);
			msgData.setAccount(account);
			msgData.setOrigin(origin);
			// Size in kilobytes with two decimals: a 2560-byte file gives 2560 / 1024.0 = 2.5,
			// stored as "2.50".
			double size =new File(path).length()/1024.0;
			msgData.setSize(String.format("%.2f",size));
			msgData.setLocalPath(path);
			msgData.setVoiceLength(Integer.toString(time));
			msgData.setDate(CommonUtils.getTimeStr());
			pushMsg.setData(msgData);
			pushMsg.setState(2);
			msgAdapter.addData(pushMsg);
			uploadFile(pushMsg, 2, path);
		} else {
			new File(path).delete();
			if (time < 2) {
				Toast.makeText(ChatActivity.this, "录音时间太短!", 50).show();
			}
		}
	}

	/**
	 * Remembers only the last accepted id, so a repeat is caught only when it comes straight after
	 * the same id; empty ids are always rejected.
	 */
	private boolean checkMsgId(String id) {
		boolean result = false;
		if (!TextUtils.isEmpty(id) && !TextUtils.equals(lastMsgId, id)) {
			lastMsgId = id;
			result = true;
		}
		return result;
	}

	/**
	 * Marks the case's messages as read on the server; both outcomes are only logged.
	 */
	private void setMsgIsRead() {
		actionImpI.setMsgIsRead(appcaseno, userName, pwd,
				new OnRequestCallListener() {

					@Override
					public void onSuccess(String arg0, String arg1, Object arg2) {
						Log.i("zdsetmsgisread", "onSuccess---"+arg2.toString());
					}

					@Override
					public void onFinished(String arg0, String arg1) {
						
					}

					@Override
					public void onError(String arg0, String arg1, Throwable arg2,
							boolean arg3) {
						Log.i("zdsetmsgisread", "onError---"+arg2);
					}
				});
	}

	/**
	 * Type 2 messages are shown and acknowledged at once. Every other type is first downloaded to
	 * a new cache file, mp3 for type 0 and jpg for the rest, and is shown and acknowledged only
	 * after the download succeeds. A failed download is just logged, so that message never appears
	 * in the list.
	 */
	private void receiveMessage(final PushMessage pushMsg) {
		int msgType = pushMsg.getData().getType();
		if (msgType == 2) {
			pushMsg.setState(0);
			msgAdapter.addData(pushMsg);
			receiveMsgCallback(pushMsg.getId(), 0);
		} else {
			String savePath = CommonUtils.getCacheFilePath(msgType == 0 ? "mp3" : "jpg");
			if (savePath != null) {
				// Creates the cache folder before the download writes into it.
				File file = new File(savePath).getParentFile();
				if (!file.exists()) {
					file.mkdirs();
				}
				actionImpI.downloadFile(pushMsg.getData().getUrl(),
						savePath, new ActionCallBackListener<String>() {

							@Override
							public void onSuccess(String data) {
								Log.i("downloadFile", "onSuccess---"+data);
								pushMsg.getData().setLocalPath(data);
								pushMsg.setState(0);
								msgAdapter.addData(pushMsg);
								receiveMsgCallback(pushMsg.getId(), 0);
							}

							@Override
							public void onFailure(String errorMsg) {
								Log.i("downloadFile", "onFailure---"+errorMsg);
							}
						});
			}
		}
	}

	/**
	 * Reports receipt of a message to the server; this screen passes 0 for chat messages and 2 for
	 * the notice, and only logs the result.
	 */
	private void receiveMsgCallback(String msgId,int type) {
		actionImpI.receiverMsgCallback(msgId,type,userName,pwd,new OnRequestCallListener() {
			
			@Override
			public void onSuccess(String arg0, String arg1, Object arg2) {
				Log.i("zdreceivermsgcallback", "onSuccess---"+arg2.toString());
			}
			
			@Override
			public void onFinished(String arg0, String arg1) {
				
			}
			
			@Override
			public void onError(String arg0, String arg1, Throwable arg2,
					boolean arg3) {
				Log.i("zdreceivermsgcallback", "onError---"+arg2.getMessage());
			}
		});
	}

	/**
	 * Second step of a file send. It takes the uploaded file URL and the pending message from the
	 * bundle built in uploadFile, then submits the message metadata with that URL. sendMsgResult
	 * sets the final state.
	 */
	private void sendFileMessage(Bundle data) {
		String url = data.getString("url");
		final PushMessage pushMsg = (PushMessage) data.get("pushmsg");
		MessageData msgData = pushMsg.getData();
		actionImpI.sendFileMsg(appcaseno, account, msgData.getType(), origin, url, msgData.getSize(), msgData.getImgWidth(), msgData.getImgHeight(), msgData.getVoiceLength(), userName, pwd, new OnRequestCallListener() {
			
			@Override
			public void onSuccess(String arg0, String arg1, Object arg2) {
				Log.i("zdsubmitvoicemessage", "onSuccess---" + arg2.toString());
				sendMsgResult(arg2,pushMsg);
			}
			
			@Override
			public void onFinished(String arg0, String arg1) {
				
			}
			
			@Override
			public void onError(String arg0, String arg1, Throwable arg2,
					boolean arg3) {
				Log.i("zdsubmitvoicemessage", "onError---" + arg2.getMessage());
				sendMsgResult(null,pushMsg);
			}
		});
	}

	/**
	 * Sets state 0 only when the result is an EntityBean with restate 0; a null result or any
	 * other restate sets 1. In both cases the list refresh is posted to the handler rather than
	 * done here.
	 */
	private void sendMsgResult(Object result , PushMessage pushMsg){
		if (result != null) {
			EntityBean resBean = (EntityBean) result;
			int restate = resBean.getInt("restate");
			if (restate == 0) {
				pushMsg.setState(0);
				hander.sendEmptyMessage(SEND_MSG_CODE);
				return;
			}
		}
		pushMsg.setState(1);
		hander.sendEmptyMessage(SEND_MSG_CODE);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// The record toggle swaps between text input and hold-to-record; the more panel is
			// closed first so only one input area is open.
			if (id == R.id.chat_record_iv) {
				CommonUtils.hideSoftKeyboard(this, mContentET);
				if (mMoreGV != null && mMoreGV.getVisibility() == View.VISIBLE) {
					mMoreGV.setVisibility(View.GONE);
					layout_2.removeView(mMoreGV);
				}

				if (mContentET.getVisibility() == View.VISIBLE) {
					mContentET.setVisibility(View.INVISIBLE);
					mRecordBtn.setVisibility(View.VISIBLE);
					mMoreIV.setVisibility(View.VISIBLE);
					mSendIV.setVisibility(View.GONE);
					mRecordIV.setBackgroundResource(R.drawable.chat_keyboard_bg_up);
				} else {
					mContentET.setVisibility(View.VISIBLE);
					mRecordBtn.setVisibility(View.INVISIBLE);
					String str = mContentET.getText().toString();
					// When switching back to text, the send button shows only if text is already
					// typed, the same rule textWatcher applies.
					if (TextUtils.isEmpty(str)) {
						mMoreIV.setVisibility(View.VISIBLE);
						mSendIV.setVisibility(View.GONE);
					} else {
						mMoreIV.setVisibility(View.GONE);
						mSendIV.setVisibility(View.VISIBLE);
					}
					mRecordIV.setBackgroundResource(R.drawable.chat_record_bg);
				}
			} else if (id == R.id.chat_more_iv) {
				CommonUtils.hideSoftKeyboard(this, mContentET);
				// The panel is built on its first use, then attached to or detached from layout_2
				// on each tap; visibility and attachment change together so the visibility checks
				// elsewhere match what is on screen.
				if (mMoreGV == null) {
					addMoreView();
					layout_2.addView(mMoreGV);
				} else {
					if (mMoreGV.getVisibility() == View.VISIBLE) {
						mMoreGV.setVisibility(View.GONE);
						layout_2.removeView(mMoreGV);
					} else {
						mMoreGV.setVisibility(View.VISIBLE);
						layout_2.addView(mMoreGV);
					}
				}
			} else if (id == R.id.chat_send_iv) {
				String content = mContentET.getText().toString().trim();
				sendTextMsg(null, 2, content);
			} else if (id == R.id.chat_content_et) {
				if (mMoreGV != null && mMoreGV.getVisibility() == View.VISIBLE) {
					mMoreGV.setVisibility(View.GONE);
					layout_2.removeView(mMoreGV);
				}

			} else if (id == R.id.public_back) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When msg is null, it builds a new message of the given type (2 for typed text, 3 for
	 * location), adds it in state 2 and clears the input. When msg is given, as from
	 * reSendMessage, it resends that same object. Either way the outcome goes through
	 * sendMsgResult.
	 */
	private void sendTextMsg(PushMessage msg, int type, String content) {
		if (msg == null) {
			msg = new PushMessage(0);
			msg.setCaseno(appcaseno);
			MessageData data = new MessageData(type);
			data.setAccount(account);
			data.setOrigin(origin);
			data.setContent(content);
			data.setDate(CommonUtils.getTimeStr());
			msg.setData(data);
			msg.setState(2);
			msgAdapter.addData(msg);
			mContentET.setText("");
		}
		final PushMessage pushMsg = msg;
		actionImpI.sendTextMsg(appcaseno, account, origin, content, userName, pwd, new OnRequestCallListener() {
			
			@Override
			public void onSuccess(String arg0, String arg1, Object arg2) {
				Log.i("zdsubmittextmessage", "onSuccess----"+arg2.toString());
				sendMsgResult(arg2,pushMsg);
			}
			
			@Override
			public void onFinished(String arg0, String arg1) {
			}
			
			@Override
			public void onError(String arg0, String arg1, Throwable arg2,
					boolean arg3) {
				Log.i("zdsubmittextmessage", "onFailed---"+arg2.getMessage());
				sendMsgResult(null,pushMsg);
			}
		});
	}

	/**
	 * Shows the send button when the input has text and the more button when it is empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {
				mMoreIV.setVisibility(View.VISIBLE);
				mSendIV.setVisibility(View.GONE);
			} else {
				mMoreIV.setVisibility(View.GONE);
				mSendIV.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void addMoreView() {
		mMoreGV = new GridView(this);
		mMoreGV.setBackgroundColor(getResources().getColor(R.color.chat_view_bg));
		// Lays the items out in three columns; the transparent selector removes the press
		// highlight.
		mMoreGV.setNumColumns(3);
		mMoreGV.setPadding(0, 20, 0, 20);
		mMoreGV.setSelector(new ColorDrawable(0));
		mMoreGV.setBackgroundColor(getResources().getColor(R.color.chat_view_bg));
		MoreMsgAdapter adapter = new MoreMsgAdapter(this);
		adapter.setDataLists(initMoreData());
		mMoreGV.setAdapter(adapter);

		mMoreGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表从照相(键值2)开始，位置加2得到键值
				switch (position + 2) {
				case 1:
					CameraUtils.selectPic(ChatActivity.this, SELECT_PIC_CODE);
					break;
				case 2:
					takeCamera();
					break;
				case 3:
					if (TextUtils.isEmpty(location)) {
						Toast.makeText(ChatActivity.this, "暂未获取到位置信息", 100).show();
					}else {
						sendTextMsg(null, 3, location);
					}
					break;
				case 0:
					addFaceView();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The keys 2 and 3 are what the item-click switch reaches, since position 0 maps to 2 (camera)
	 * and position 1 maps to 3 (map).
	 */
	private List<MoreData> initMoreData() {
		List<MoreData> lists = new ArrayList<MoreData>();
		MoreData camera = new MoreData(2, "照相", R.drawable.chat_camera_bg);
		lists.add(camera);
		MoreData location = new MoreData(3, "地图", R.drawable.chat_location_bg);
		lists.add(location);
		return lists;
	}

	private void addFaceView() {
		Toast.makeText(ChatActivity.this, "暂未实现", 100).show();
		
	}

	private String cameraPath;
	/**
	 * Opens the in-app camera screen with isShowInfo set to false; the photo path it returns
	 * arrives in onActivityResult under TAKE_CAMERA_CODE.
	 */
	private void takeCamera() {
		try {
			Intent intent = new Intent(this, SurfaceViewCameraActivity.class);
			intent.putExtra("isShowInfo", false);
			startActivityForResult(intent, TAKE_CAMERA_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChatActivity.this, "拍照无法打开，请检查权限", 100).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; other results are passed straight to super.
		if (resultCode == RESULT_OK) {
			String picturePath;
			switch (requestCode) {
			case SELECT_PIC_CODE:   //选图片
				if (data != null) {
					Uri selectImage = data.getData();
					// Queries the MediaStore DATA column to turn the picked content Uri into a
					// file path; only a file that exists is sent.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
					if (new File(picturePath).exists()) {
						sendImgMsg(picturePath);
					}
				}
				break;
			case TAKE_CAMERA_CODE:
				String path = data.getStringExtra("path");
				if (path != null && new File(path).exists()) {
					sendImgMsg(path);
				}
				break;
			case GET_MAP_CODE:
				String addStr = data.getStringExtra("address");
				sendTextMsg(null, 3, addStr);
				break;
			// Request 99 carries a list position to resend; the -1 default, used when the extra is
			// missing, is ignored by reSendMessage.
			case 99:
				int pos = data.getIntExtra("position", -1);
				reSendMessage(pos);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resends in place. Types 2 and 3 go through sendTextMsg again, type 1 (image) is uploaded as
	 * upload type 1, and type 0 (voice) is uploaded as upload type 2, matching sendRecordMsg.
	 */
	private void reSendMessage(int pos) {
		if (pos != -1) {
			PushMessage pushMsg = (PushMessage) msgAdapter.getMsgLists().get(pos);
			MessageData msgData = pushMsg.getData();
			int type = msgData.getType();
			switch (type) {
			case 2:
				sendTextMsg(pushMsg, type, msgData.getContent());
				break;
			case 1:
				uploadFile(pushMsg, 1 , msgData.getLocalPath());
				break;
			case 0:
				uploadFile(pushMsg, 2 , msgData.getLocalPath());
				break;
			case 3:
				sendTextMsg(pushMsg, type, msgData.getContent());
				break;
			default:
				break;
			}
		}
	}

	private void sendImgMsg(String filePath) {
		try {
			PushMessage pushMsg = new PushMessage(0);
			pushMsg.setCaseno(appcaseno);
			MessageData data = new MessageData(1);
			data.setAccount(account);
			data.setOrigin(origin);
			data.setLocalPath(filePath);
			data.setDate(CommonUtils.getTimeStr());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image's width and height without loading the
			// pixels; these sizes are sent with the message.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			data.setImgHeight(Integer.toString(options.outHeight));
			data.setImgWidth(Integer.toString(options.outWidth));
			double size = new File(filePath).length()/1024.0;
			data.setSize(String.format("%.2f",size));
			pushMsg.setData(data);
			pushMsg.setState(2);
			msgAdapter.addData(pushMsg);
			uploadFile(pushMsg, 1, filePath);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChatActivity.this, "上传图片失败，请重新上传", 50).show();
		} catch (OutOfMemoryError error){
			System.gc();
			Toast.makeText(ChatActivity.this, "上传图片失败，请重新上传", 50).show();
		}
	}

	/**
	 * type is 1 for images and 2 for voice. On restate 0 with a data bean, fileurl and the message
	 * are bundled and posted as UPLOAD_MSG_CODE, so sendFileMessage runs on the handler's thread.
	 * Every other outcome marks the message failed.
	 */
	private void uploadFile(final PushMessage pushMsg,int type,String filePath){
		actionImpI.uploadFile(filePath, type, userName, pwd, new OnRequestCallListener() {
			
			@Override
			public void onSuccess(String arg0, String arg1, Object arg2) {
				Log.i("kckpAppUploadFile", "onSuccess---"+arg2.toString());
				EntityBean bean = (EntityBean) arg2;
				int restate = bean.getInt("restate");
				if (restate == 0) {
					EntityBean childBean = bean.getBean("data");
					if (childBean != null) {
						String url = childBean.getString("fileurl");
						android.os.Message msg = android.os.Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putSerializable("pushmsg", pushMsg);
						msg.setData(bundle);
						msg.what = UPLOAD_MSG_CODE;
						hander.sendMessage(msg);
						return;
					}
				}
				sendMsgResult(null,pushMsg);
			}
			
			@Override
			public void onFinished(String arg0, String arg1) {
				
			}
			
			@Override
			public void onError(String arg0, String arg1, Throwable arg2,
					boolean arg3) {
				Log.i("kckpAppUploadFile", "onError---");
				sendMsgResult(null,pushMsg);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Stops parent views from taking over the gesture while the finger is held on the
			// button.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// eventY is relative to the button, so a negative value means the finger is above its
			// top edge; sendRecordMsg reads it to decide whether to keep the clip.
			eventY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRecordBtn.setText(getResources().getString(R.string.record_up));
				mRecordBtn.setBackgroundResource(R.drawable.chat_recordbutton_corner_highlight_bg);
				// Each press records to a new mp3 data file; a null path means storage is
				// unavailable, and the user gets a toast instead.
				String recordPath = CommonUtils.getDataFilePath(".mp3");
				if (recordPath != null) {
					File file = new File(recordPath).getParentFile();
					if (!file.exists()) {
						file.mkdirs();
					}
					if(recordHelper == null){
						initRecord();
					}
					recordHelper.startRecord(recordPath);
				} else {
					Toast.makeText(this, "内存卡不存在或已损坏！", 50).show();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recordHelper.finishRecord();
				mRecordBtn.setText(getResources().getString(R.string.record_down));
				mRecordBtn.setBackgroundResource(R.drawable.chat_recordbutton_corner_normal_bg);
				break;
			case MotionEvent.ACTION_MOVE:
				// Passes whether the finger is still below the button's top, for example eventY 12
				// gives true and eventY -40 gives false, so the helper can change its toast.
				recordHelper.showRecordToast(eventY > 0);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the event to the button as well, so its normal touch handling
		// still runs.
		return false;
	}

}
