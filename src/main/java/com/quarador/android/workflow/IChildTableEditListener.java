package com.quarador.android.workflow;

import com.quarador.LEAP.Base.Objects.EntityBean;

/** Edits a child record when its card's 修改 button is tapped; the edited bean goes back through addBean. */
public interface IChildTableEditListener
{
	void onFJTableEdit(LChildTableView view, EntityBean bean);
}
