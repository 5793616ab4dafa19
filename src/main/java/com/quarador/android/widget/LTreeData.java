package com.quarador.android.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.android.R;

/**
 * What a tree row (LTreeViewAdapter) carries as its tag: the node's name, id and parent id and the
 * row's parts (expander, icon, check box or null, text). A node with children shows its expander.
 */
public class LTreeData {

	private String _name = null;
	private String _id = null;
	private String _fatherId = null;
	private ImageView _expView = null;
	private ImageView _iconView = null;
	private CheckBox _checkBox = null;
	private TextView _textView = null;
	private boolean _hasExp = false;

	public LTreeData(String name, String id, String fatherId, ImageView expView, ImageView iconView, CheckBox checkBox, TextView textView) {
		_name = name;
		_id = id;
		_fatherId = fatherId;
		_expView = expView;
		_iconView = iconView;
		_checkBox = checkBox;
		_textView = textView;
	}

	public void setHasExp(boolean hasExp) {
		_hasExp = hasExp;
		if (_expView != null) {
			_expView.setImageResource(R.drawable.treeview_closed);
			_expView.setVisibility(hasExp ? View.VISIBLE : View.GONE);
		}
	}
}
