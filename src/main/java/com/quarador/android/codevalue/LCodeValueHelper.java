package com.quarador.android.codevalue;

import android.content.Context;

import com.quarador.LEAP.BO.Extend.leapcodevalue;
import com.quarador.android.service.LServiceHelper;

/** Fetches a code table's values (getCodeValues2) for showing coded fields by their names. */
public class LCodeValueHelper
{
	private LServiceHelper _service = null;

	public LCodeValueHelper(Context context)
	{
		_service = new LServiceHelper(context);
	}

	/** The values of code table table (within parentTable when one is given), or null. */
	public leapcodevalue[] getCodeValue(String table, String parentTable)
	{
		if (_service == null || table == null || "".equals(table))
			return null;
		if (parentTable == null || "".equals(parentTable))
			return (leapcodevalue[]) _service.call("getCodeValues2", leapcodevalue[].class, table);
		return (leapcodevalue[]) _service.call("getCodeValues2", leapcodevalue[].class, table, parentTable);
	}

	public void OnDestroy()
	{
		if (_service != null)
			_service.OnDestroy();
		_service = null;
	}
}
