/*
 * Feeds chat messages to a ListView and picks one of eight row layouts for each message. The
 * choice depends on the message kind and on whether the message's account matches the local
 * account name. getItemViewType classifies each row, the private getView(int) inflates the
 * matching layout, and the public getView fills a ViewHolder once per inflated row and rebinds it
 * on every reuse. Content binding branches by message kind, with voice and image rows handed to
 * helper methods, and then the send-state indicators are set. The message list is held by
 * reference: addData appends and refreshes, but setMsgLists does not notify.
 */
package com.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.contants.MsgContants.MsgState;
import com.chat.contants.MsgContants.MsgType;
import com.chat.main.BigImageActivity;
import com.chat.main.R;
import com.chat.main.RequestAlertDialog;
import com.chat.model.MessageData;
import com.chat.model.PushMessage;
import com.chat.utils.CommonUtils;
import com.chat.utils.ImageLoaderUtils;
import com.chat.utils.RecordPlayListener;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	private List<PushMessage> msgLists;
	private Activity context;
	private String accountName;
	private ListView listView;
	
	/**
	 * Row view type codes run from 0 to 7, and getViewTypeCount must stay above the largest one
	 * because ListView recycles rows per type.
	 */
	private static final int SEND_REDORD = 0;
	private static final int REC_REDORD = 1;
	private static final int SEND_IMG = 2;
	private static final int REC_IMG = 3;
	private static final int SEND_TEXT = 4;
	private static final int REC_TEXT = 5;
	private static final int SEND_MAP = 6;
	private static final int REC_MAP = 7;

	/**
	 * Adds a header row showing the current time when the adapter is built. ListView wraps the
	 * header itself, so it is not counted in getCount, and the positions passed to getView start
	 * after it.
	 */
	public MessageAdapter(Activity context,ListView view) {
		this.context = context;
		this.listView = view;
		if(msgLists == null){
			msgLists = new ArrayList<PushMessage>();
			listView.addHeaderView(getHeadView());
		}
		
	}
	public void setAccountName(String accountName){
		this.accountName = accountName;
	}
	/**
	 * Stores the caller's list reference rather than a copy and does not refresh, so
	 * notifyDataSetChanged has to be called afterwards.
	 */
	public void setMsgLists(List<PushMessage> msgLists) {
		this.msgLists = msgLists;
	}
	/**
	 * Returns the live list, so any edit made through it shows on screen only after
	 * notifyDataSetChanged.
	 */
	public List<PushMessage> getMsgLists(){
		return this.msgLists;
	}
	public void addData(PushMessage pushData){
		msgLists.add(pushData);
		notifyDataSetChanged();
	}
	public void addData(List<PushMessage> pushData){
		msgLists.addAll(pushData);
		notifyDataSetChanged();
	}
	
	private View getHeadView(){
		View headView = LayoutInflater.from(context).inflate(R.layout.listview_chat_header, null);
		TextView ltTV = (TextView)headView.findViewById(R.id.listview_header_tv);
		ltTV.setText(CommonUtils.getCurTimeStr());
		return headView;
	}
	
	@Override
	public int getCount() {
		return msgLists != null ? msgLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Direction comes from TextUtils.equals on the local account and the message's account. A
	 * message counts as sent only when the two match, which includes both being null. For example,
	 * an image from another account yields REC_IMG (3). Any kind other than image, voice or map
	 * falls back to a text layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		MessageData msgData = msgLists.get(position).getData();
		int dataType = msgData.getType();
		switch (dataType) {
		case MsgType.IMG:
			type =  TextUtils.equals(accountName, msgData.getAccount())?SEND_IMG:REC_IMG;
			break;
		case MsgType.RECORD:
			type =  TextUtils.equals(accountName, msgData.getAccount())?SEND_REDORD:REC_REDORD;
			break;
		case MsgType.MAP:
			type =  TextUtils.equals(accountName, msgData.getAccount())?SEND_MAP:REC_MAP;
			break;
		default:
			type =  TextUtils.equals(accountName, msgData.getAccount())?SEND_TEXT:REC_TEXT;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Inflates the layout for a view type code without a parent; a code outside 0 to 7 returns
	 * null.
	 */
	private View getView(int type) {
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(context);
		switch (type) {
		case SEND_IMG:
			view = mInflater.inflate(R.layout.adapter_msg_image_item_to, null);
			break;
		case REC_IMG:
			view = mInflater.inflate(R.layout.adapter_msg_image_item_from, null);
			break;
		case SEND_REDORD:
			view = mInflater.inflate(R.layout.adapter_msg_record_item_to, null);
			break;
		case REC_REDORD:
			view = mInflater.inflate(R.layout.adapter_msg_record_item_from, null);
			break;
		case SEND_TEXT:
			view = mInflater.inflate(R.layout.adapter_msg_text_item_to, null);
			break;
		case REC_TEXT:
			view = mInflater.inflate(R.layout.adapter_msg_text_item_from, null);
			break;
		case SEND_MAP:
			view = mInflater.inflate(R.layout.adapter_msg_map_item_to, null);
			break;
		case REC_MAP:
			view = mInflater.inflate(R.layout.adapter_msg_map_item_from, null);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * ListView hands back only a convertView of the same view type, so the holder in its tag
	 * already has the fields that type needs. Fields that were not looked up for a type stay null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushMessage pushMsgData = msgLists.get(position);
		MessageData msgData = pushMsgData.getData();
		
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getView(type);
			
			switch (type) {
			case SEND_IMG:
			case REC_IMG:
				holder.picIV = (ImageView) convertView.findViewById(R.id.msg_item_img);
				break;
			case SEND_REDORD:
			case REC_REDORD:
				holder.layout = (LinearLayout)convertView.findViewById(R.id.msg_item_record);
				holder.picIV = (ImageView) convertView.findViewById(R.id.msg_item_record_img);
				holder.contentTV = (TextView) convertView.findViewById(R.id.msg_item_record_time);
				break;
			case SEND_TEXT:
			case REC_TEXT:
				holder.contentTV = (TextView) convertView.findViewById(R.id.msg_item_text);
				break;
			case SEND_MAP:
			case REC_MAP:
				holder.contentTV = (TextView) convertView.findViewById(R.id.msg_item_map);	
				break;
			default:
				break;
			}
			// These four views are looked up for every type, and the state switch below uses
			// progressBar and failIV on every row.
			holder.leftIcon = (ImageView)convertView.findViewById(R.id.msg_item_icon_left);
			holder.rightIcon = (ImageView)convertView.findViewById(R.id.msg_item_icon_right);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.msg_item_progress);
			holder.failIV = (ImageView)convertView.findViewById(R.id.msg_item_fail);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding is chosen by message kind again, which lands on the same category as the layout
		// chosen above. A kind outside the four known ones gets the text layout but no content.
		switch (msgData.getType()) {
		case MsgType.TEXT:
			holder.contentTV.setText(msgData.getContent());
			break;
		case MsgType.RECORD:
			handlerRecordMessage(holder,pushMsgData);
			break;
		case MsgType.IMG:
			handlerImgMessage(holder,pushMsgData);
			break;
		case MsgType.MAP:
			holder.contentTV.setText(msgData.getContent());
			break;
		default:
			break;
		}
		
		// A state outside the three known codes leaves both indicators as the recycled row last
		// had them.
		int state = pushMsgData.getState();
		switch (state) {
		case MsgState.SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.failIV.setVisibility(View.GONE);
			break;
		case MsgState.FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.failIV.setVisibility(View.VISIBLE);
			break;
		case MsgState.PROGRESS:
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failIV.setVisibility(View.GONE);
			break;
		}
		// The position is stored in the tag and the listener is replaced on each bind, so a
		// recycled row reports its current position. The dialog is started for a result with
		// request code 99.
		holder.failIV.setTag(Integer.valueOf(position));
		holder.failIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RequestAlertDialog.class);
				intent.putExtra("position", (Integer)v.getTag());
				context.startActivityForResult(intent,99);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the looked-up child views in the row's tag so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		private ImageView picIV;
		private ImageView leftIcon;
		private ImageView rightIcon;
		private TextView contentTV;
		private ProgressBar progressBar;
		private ImageView failIV;
		private LinearLayout layout;
	}
	
	/**
	 * Parses the voice length as whole seconds and shows it as minutes and seconds. For example,
	 * 75 gives minute 1 and second 15, shown as 1'15", while 45 gives 45" with no minute part.
	 */
	private void handlerRecordMessage(ViewHolder holder,PushMessage pushMsgData){
		MessageData data = pushMsgData.getData();
		boolean isSend = TextUtils.equals(accountName, data.getAccount());
		int voiceTime = Integer.parseInt(data.getVoiceLength());
		int minute = voiceTime / 60;
		int secord = voiceTime % 60;
		String timeStr = "";
		if(minute > 0){
			timeStr = minute + "'";
		}
		timeStr += secord+"\"";
		holder.contentTV.setText(timeStr);
		if(isSend){
			holder.picIV.setImageResource(R.drawable.chatto_voice_playing);
		}else{
			holder.picIV.setImageResource(R.drawable.chatfrom_voice_playing);
		}
		
		// The click listener receives the icon, the direction, the message and the adapter itself.
		// It is rebuilt on every bind, so it refers to this row's current message.
		holder.layout.setOnClickListener(new RecordPlayListener(context,holder.picIV,isSend,pushMsgData,this));
	}
	
	private void handlerImgMessage(ViewHolder holder,PushMessage pushMsgData){
		MessageData data = pushMsgData.getData();
		String path = "file:///"+data.getLocalPath();
		ImageLoaderUtils.getInstance(context).display(path, holder.picIV);
		holder.picIV.setTag(path);
		holder.picIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BigImageActivity.class);
				intent.putExtra("url", (String)v.getTag());
				context.startActivity(intent);
			}
		});
	}
	
}
