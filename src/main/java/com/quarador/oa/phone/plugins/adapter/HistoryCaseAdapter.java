/*
 * Binds a list of case records to list rows that show the case type, a state label, an action
 * label and a time. The caller supplies the records with setCaseLists, which replaces the list, or
 * addCaseLists, which appends to it, and sets one click listener that all rows share. getView
 * reuses rows through a ViewHolder kept in each row's tag. It also tags each action view with its
 * row position, so the shared listener can tell which row was tapped.
 */
package com.quarador.oa.phone.plugins.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.List;

public class HistoryCaseAdapter extends BaseAdapter{
	
	private Context context;
	private View.OnClickListener listener;
	/**
	 * Held by reference, not copied; getCount treats a null list as empty, so the list shows no
	 * rows until setCaseLists is called.
	 */
	private List<EntityBean> caseLists;
	public HistoryCaseAdapter(Context context){
		this.context=context;
	}
	
	public void setCaseLists(List<EntityBean> caseLists){
		this.caseLists=caseLists;
	}
	
	public void setListener(View.OnClickListener listener){
		this.listener=listener;
	}
	
	/**
	 * Appends into the list given to setCaseLists, so that call must come first with a list that
	 * accepts additions.
	 */
	public void addCaseLists(List<EntityBean> caseLists){
		this.caseLists.addAll(caseLists);
	}
	
	@Override
	public int getCount() {
		return caseLists!=null ? caseLists.size() : 0;
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			// The row is inflated without a parent; each row's views are looked up once here and
			// cached in the holder for reuse.
			convertView=LayoutInflater.from(this.context).inflate(R.layout.historycase_main_adapter_item, null);
			viewHolder.typeTView=(TextView)convertView.findViewById(R.id.histroycase_type);
			viewHolder.actionTView=(TextView)convertView.findViewById(R.id.histroycase_action);
			viewHolder.stateTView=(TextView)convertView.findViewById(R.id.histroycase_state);
			viewHolder.timeTView=(TextView)convertView.findViewById(R.id.histroycase_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		EntityBean data=caseLists.get(position);
		String type=getCaseType(data.getInt("casetype"));
		viewHolder.typeTView.setText(type);
		int state=data.getInt("state");
		viewHolder.stateTView.setText(getCaseState(state));
		// States 1, 2 and 7 share one yellow action label, 3 and 4 get their own yellow labels,
		// and 6 is green. Every other value falls to the green completed label: for example 5, and
		// also 8, which has its own state text in getCaseState.
		if(state==1 || state==2 || state==7){
			viewHolder.actionTView.setText("处理");
			viewHolder.actionTView.setBackgroundColor(this.context.getResources().getColor(R.color.histroycase_yellow));
		}else if(state==3){
			viewHolder.actionTView.setText("待理赔");
			viewHolder.actionTView.setBackgroundColor(this.context.getResources().getColor(R.color.histroycase_yellow));
		}else if(state==4){
			viewHolder.actionTView.setText("评价");
			viewHolder.actionTView.setBackgroundColor(this.context.getResources().getColor(R.color.histroycase_yellow));
		}else if(state==6){
			viewHolder.actionTView.setText("已撤销");
			viewHolder.actionTView.setBackgroundColor(this.context.getResources().getColor(R.color.histroycase_green));
		}else{
			//5-完成
			viewHolder.actionTView.setText("完成");
			viewHolder.actionTView.setBackgroundColor(this.context.getResources().getColor(R.color.histroycase_green));
		}
		// The position goes into the tag because one listener serves every row's action view.
		viewHolder.actionTView.setTag(position);
		viewHolder.actionTView.setOnClickListener(this.listener);
		String time=data.getString("casedate");
		// Drops a trailing ".0" fraction, so "10:30:00.0" is shown as "10:30:00"; values without
		// it pass through unchanged.
		if(time.endsWith(".0")){
			time=time.substring(0, time.length()-2);
		}
		viewHolder.timeTView.setText(time);
		return convertView;
	}
	
	/**
	 * Unknown type codes fall back to the same label as code 0.
	 */
	private String getCaseType(int type){
		String tempString="单车";
		switch (type) {
		case 0:
			tempString="单车";
			break;
		case 1:
			tempString="双车";
			break;
		case 2:
			tempString="多车";
			break;
		}
		return tempString;
	}
	
	/**
	 * Code 5, code 0 and any unlisted code all reach the default completed label.
	 */
	private String getCaseState(int type){
		String tempString="完成";
		switch (type) {
		case 1:
			//1-待定责
			tempString="待定责";
			break;
		case 2:
			//2-待保险报案
			tempString="待保险报案";
			break;
		case 3:
			//3-待理赔
			tempString="待理赔";
			break;
		case 4:
			//4-待评价
			tempString="待评价";
			break;
		case 6:
			//6-撤销案件
			tempString="撤销案件";
			break;
		case 7:
			//7-照片待审核
			tempString="照片待审核";
			break;
		case 8:
			//8-转现场处理
			tempString="转现场处理";
			break;
		default:
			//5-完成
			tempString="完成";
			break;
		}
		return tempString;
	}
	
	private class ViewHolder{
		private TextView typeTView;
		private TextView actionTView;
		private TextView stateTView;
		private TextView timeTView;
	}
}
