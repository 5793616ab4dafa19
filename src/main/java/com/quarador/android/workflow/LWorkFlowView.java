package com.quarador.android.workflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.BO.Authority.leapusertable;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganTreeNode;
import com.quarador.LWFP.BLL.Mobile.Object.WMBAction;
import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;
import com.quarador.android.FormParameter;
import com.quarador.android.Global;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.widget.LProgressDialog;
import com.quarador.android.widget.LTreeViewNotifyChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The send-to form (发送): the entry's next actions, the candidate owners of the chosen one
 * (wmb_GetNextOwner2) as an organisation tree to tick (units open to the tree expansion level, a tap
 * on a unit opens or closes it), and an opinion; 发送 runs the action (wmb_DoAction) for the ticked
 * owners with the opinion as its note. The OnLWorkFlowViewResultListener hears 1 when sent (the form
 * then closes), -1 when the server refused or the note was not saved (the form stays), 0 when closed
 * unsent. Type 1 hides the actions (the first one is taken), type 2 lists the owners without their
 * units. With the note cache on, the form starts with the last note sent.
 */
public class LWorkFlowView extends LFView implements ILFMsgListener, View.OnClickListener,
		LTreeViewNotifyChangedListener
{
	private static final String NOTE_KEY = "lworkflowview_note";

	private WMBRunningData _data = null;
	private String _serviceName = "leap";
	private int _type = 0;
	private int _treeExpansionLevel = 1;
	private int _tabTitleHeight = -1;
	private String _progressDialogTips = "数据处理中，请稍候....";
	private boolean _noteCache = true;
	private OnLWorkFlowViewResultListener _resultListener = null;
	private OnLWorkFlowViewNoteSaveBackgroundThreadLinstener _noteListener = null;

	private LinearLayout _view = null;
	private LinearLayout _actions = null;
	private LinearLayout _tree = null;
	private EditText _note = null;
	private Button _send = null;
	private Button _cancel = null;
	private LWorkFlowViewLTreeViewAdapter _adapter = null;
	private LProgressDialog _pdig = null;
	private WMBAction _action = null;
	private boolean _done = false;
	/** the tree's rows and their nodes, in the adapter's order */
	private final List<View> _rows = new ArrayList<View>();
	private final List<OrganTreeNode> _nodes = new ArrayList<OrganTreeNode>();
	private final Set<String> _open = new HashSet<String>();

	/** 0 the owners of the chosen action came (obj the answer), 1 the send ended (obj the answer) */
	private final Handler _handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (_pdig != null && _pdig.isShowing())
				_pdig.cancel();
			if (_view == null)
				return;
			WMBRunningData data = (WMBRunningData) msg.obj;
			if (0 == msg.what)
			{
				_adapter.setData(data != null && data.getOrganizationTree() != null ? data.getOrganizationTree().getNodes() : null);
				_adapter.notifyDataSetChanged();
			}
			else if (data != null)
			{
				Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
				if (_noteCache)
					preferences().edit().putString(NOTE_KEY, _note.getText().toString().trim()).apply();
				result(data, 1);
				closeForm();
			}
			else
			{
				Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
				if (_resultListener != null)
					_resultListener.onLWorkFlowViewResult(_data, -1);
			}
		}
	};

	public LWorkFlowView(Context context)
	{
		super(context);
	}

	@Override
	public void init()
	{
		Context c = getContext();
		float d = getDensity();
		_view = new LinearLayout(c);
		_view.setOrientation(LinearLayout.VERTICAL);
		_view.setBackgroundColor(Color.WHITE);
		_view.setPadding((int) (8 * d), (int) (8 * d), (int) (8 * d), (int) (8 * d));
		TextView step = new TextView(c);
		step.setTextColor(Color.parseColor("#333333"));
		step.setText("当前步骤：" + (_data != null && _data.getCurrentStep() != null ? _data.getCurrentStep().getName() : ""));
		_view.addView(step);
		_actions = new LinearLayout(c);
		_actions.setOrientation(2 == _type ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		_actions.setVisibility(1 == _type ? View.GONE : View.VISIBLE);
		_view.addView(_actions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				_tabTitleHeight > 0 && 2 != _type ? (int) (_tabTitleHeight * d) : LinearLayout.LayoutParams.WRAP_CONTENT));
		WMBAction[] actions = _data != null ? _data.getNextActions() : null;
		for (int i = 0; actions != null && i < actions.length; i++)
		{
			Button b = new Button(c);
			b.setText(actions[i].getAliasName() != null && !"".equals(actions[i].getAliasName()) ? actions[i].getAliasName()
					: actions[i].getActionName());
			b.setTag(actions[i]);
			b.setOnClickListener(this);
			_actions.addView(b);
		}
		TextView owners = new TextView(c);
		owners.setTextColor(Color.parseColor("#333333"));
		owners.setText("下一步办理人");
		_view.addView(owners);
		ScrollView scroll = new ScrollView(c);
		_tree = new LinearLayout(c);
		_tree.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(_tree);
		_view.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		_note = new EditText(c);
		_note.setHint("请填写意见");
		if (_noteCache)
			_note.setText(preferences().getString(NOTE_KEY, ""));
		_view.addView(_note);
		LinearLayout buttons = new LinearLayout(c);
		_send = new Button(c);
		_send.setText("发送");
		_send.setOnClickListener(this);
		buttons.addView(_send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		_cancel = new Button(c);
		_cancel.setText("取消");
		_cancel.setOnClickListener(this);
		buttons.addView(_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		_view.addView(buttons);
		_adapter = new LWorkFlowViewLTreeViewAdapter(c);
		_adapter.setListener(this);
		addILFMsgListener(this);
		setTitleText("发送");
		if (actions != null && actions.length > 0)
			choose(actions[0]);
	}

	private SharedPreferences preferences()
	{
		return getContext().getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
	}

	private void showDialog()
	{
		if (_progressDialogTips == null || "".equals(_progressDialogTips))
			return;
		if (_pdig == null)
		{
			_pdig = new LProgressDialog(getContext());
			_pdig.setText(_progressDialogTips);
			_pdig.setCancelable(false);
		}
		_pdig.show();
	}

	/** Takes the action and asks for its candidate owners (an action that finishes the flow has none). */
	private void choose(final WMBAction action)
	{
		_action = action;
		for (int i = 0; i < _actions.getChildCount(); i++)
			_actions.getChildAt(i).setBackgroundColor(Color.parseColor(_actions.getChildAt(i).getTag() == action ? "#9CC3EA" : "#E3EEF9"));
		_tree.removeAllViews();
		_rows.clear();
		_nodes.clear();
		_open.clear();
		if (action.isToFinish())
		{
			_tree.addView(tip("办结，无需选择办理人"));
			return;
		}
		final String stepId = _data.getCurrentStep() != null ? _data.getCurrentStep().getId() : null;
		showDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Object ret = null;
				try
				{
					ret = Global.getInstance().call(_serviceName, "wmb_GetNextOwner2", WMBRunningData.class,
							action.getActionName(), stepId);
				}
				finally
				{
					_handler.obtainMessage(0, ret).sendToTarget();
				}
			}
		}, "LWorkFlowView_GetNextOwner").start();
	}

	private TextView tip(String text)
	{
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setText(text);
		return tv;
	}

	/** Shows the adapter's tree: units indented by depth (type 2: users only), opened to the expansion level. */
	@Override
	public void onNotifyChanged()
	{
		_tree.removeAllViews();
		_rows.clear();
		_nodes.clear();
		_open.clear();
		Map<String, String> parents = new HashMap<String, String>();
		for (int i = 0; i < _adapter.getCount(); i++)
		{
			OrganTreeNode node = (OrganTreeNode) _adapter.getItem(i);
			if (node != null)
				parents.put(node.getID(), node.getParentID());
		}
		for (int i = 0; i < _adapter.getCount(); i++)
		{
			OrganTreeNode node = (OrganTreeNode) _adapter.getItem(i);
			boolean user = node != null && node.getOrgObject() instanceof leapusertable;
			ViewGroup row = (2 == _type && !user) ? null : _adapter.getView(i);
			if (row == null)
				continue;
			int depth = 0;
			for (String p = node.getParentID(); 2 != _type && parents.containsKey(p) && depth < parents.size(); p = parents.get(p))
				depth++;
			row.setPadding((int) (depth * 24 * getDensity()), 0, 0, 0);
			row.setVisibility(2 == _type || depth <= _treeExpansionLevel ? View.VISIBLE : View.GONE);
			if (!user)
			{
				checkBox(row).setVisibility(View.GONE);
				if (depth < _treeExpansionLevel)
					_open.add(node.getID());
				row.setOnClickListener(this);
			}
			_rows.add(row);
			_nodes.add(node);
			_tree.addView(row);
		}
		if (_rows.isEmpty())
			_tree.addView(tip("没有可选的办理人"));
	}

	private static CheckBox checkBox(ViewGroup row)
	{
		for (int i = 0; i < row.getChildCount(); i++)
		{
			if (row.getChildAt(i) instanceof CheckBox)
				return (CheckBox) row.getChildAt(i);
		}
		return new CheckBox(row.getContext());
	}

	/** Shows (show) or hides the rows under the unit id; shown units show their own rows when open. */
	private void showUnder(String id, boolean show)
	{
		for (int i = 0; i < _nodes.size(); i++)
		{
			if (id.equals(_nodes.get(i).getParentID()))
			{
				_rows.get(i).setVisibility(show ? View.VISIBLE : View.GONE);
				showUnder(_nodes.get(i).getID(), show && _open.contains(_nodes.get(i).getID()));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag() instanceof WMBAction)
			choose((WMBAction) v.getTag());
		else if (v == _cancel)
			closeForm();
		else if (v == _send)
			send();
		else if (_rows.contains(v))
		{
			String id = _nodes.get(_rows.indexOf(v)).getID();
			if (!_open.remove(id))
				_open.add(id);
			showUnder(id, _open.contains(id));
		}
	}

	/** Runs the chosen action for the ticked owners, the note saved first by the note listener. */
	private void send()
	{
		if (_action == null)
			return;
		List<EntityBean> owners = new ArrayList<EntityBean>();
		for (int i = 0; i < _rows.size(); i++)
		{
			if (_nodes.get(i).getOrgObject() instanceof leapusertable && checkBox((ViewGroup) _rows.get(i)).isChecked())
			{
				EntityBean owner = new EntityBean();
				owner.setbeanname("leapusertable");
				owner.set("id", ((leapusertable) _nodes.get(i).getOrgObject()).getid());
				owners.add(owner);
			}
		}
		final EntityBean[] ebs = owners.isEmpty() ? null : owners.toArray(new EntityBean[owners.size()]);
		final String note = _note.getText().toString().trim();
		final String stepId = _data.getCurrentStep() != null ? _data.getCurrentStep().getId() : null;
		final String actionName = _action.getActionName();
		showDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Object ret = null;
				try
				{
					if ("".equals(note) || _noteListener == null || _noteListener.onLWorkFlowViewNoteSave(note))
						ret = Global.getInstance().call(_serviceName, "wmb_DoAction", WMBRunningData.class, stepId,
								actionName, "".equals(note) ? null : note, ebs, null, null);
				}
				finally
				{
					_handler.obtainMessage(1, ret).sendToTarget();
				}
			}
		}, "LWorkFlowView_DoAction").start();
	}

	/** The one end of the form that its listener hears (a send, or the close of an unsent form). */
	private void result(WMBRunningData data, int type)
	{
		if (_done)
			return;
		_done = true;
		removeILFMsgListener(this);
		if (_resultListener != null)
			_resultListener.onLWorkFlowViewResult(data, type);
	}

	@Override
	public Object onLFMsg(int msgtype, Object... params)
	{
		if (-10 == msgtype)
			result(_data, 0);
		return null;
	}

	@Override
	public View getView()
	{
		return _view;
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
	public FormParameter getFormParameter()
	{
		return null;
	}

	@Override
	public void OnDestroy()
	{
		super.OnDestroy();
		if (_pdig != null && _pdig.isShowing())
			_pdig.cancel();
		if (_adapter != null)
			_adapter.OnDestroy();
		_resultListener = null;
		_noteListener = null;
		_view = null;
	}

	public void setData(WMBRunningData data)
	{
		_data = data;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	/** 0 the actions as tabs, 1 the actions hidden (the first one is taken), 2 a list of the owners alone. */
	public void setType(int type)
	{
		_type = type;
	}

	/** The unit depth to which the tree starts open (1: the top units show their units and people). */
	public void setTreeExpansionLevel(int level)
	{
		_treeExpansionLevel = level;
	}

	/** The height (dp) of the row of action tabs. */
	public void setLTabTitleViewHeight(int height)
	{
		_tabTitleHeight = height;
	}

	public void setProgressDialogTips(String tips)
	{
		_progressDialogTips = tips;
	}

	public void setNoteCache(boolean isopen)
	{
		_noteCache = isopen;
	}

	public void setOnLWorkFlowViewResultListener(OnLWorkFlowViewResultListener listener)
	{
		_resultListener = listener;
	}

	public void setOnLWorkFlowViewNoteSaveBackgroundThreadLinstener(OnLWorkFlowViewNoteSaveBackgroundThreadLinstener listener)
	{
		_noteListener = listener;
	}

	/** Saves the note on the send's thread before the action runs; false stops the send. */
	public interface OnLWorkFlowViewNoteSaveBackgroundThreadLinstener
	{
		boolean onLWorkFlowViewNoteSave(String noteText);
	}
}
