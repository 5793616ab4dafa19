/*
 * Connects a PersionInfoView to MainActivity. bindActivity stores the view and registers this
 * object with MainActivity for returned results, and startNewActivityForResult starts activities
 * through MainActivity. activityReturnBitmap passes each result on to the stored view. Calls with
 * any other context do nothing.
 */
package com.quarador.oa.phone.plugins.set;

import android.content.Context;
import android.content.Intent;

import com.quarador.bjjt.set.personinfo.PersionInfoView;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.MainActivity.OnActivityReturnBitmap;

public class SetCallBack implements PersionInfoView.ClientCallBack,OnActivityReturnBitmap {

	private PersionInfoView infoView;
	
	@Override
	public void bindActivity(Context context,Object object) {
		if(object!=null && object instanceof PersionInfoView)
		{
			infoView=(PersionInfoView) object;
		}
		if (context != null && context instanceof MainActivity) {
			((MainActivity)context).setOnActivityReturnBitmap(this);
		}
	}

	@Override
	public void startNewActivityForResult(Context context,Intent intent, int code) {
		if (context != null && context instanceof MainActivity) {
			((MainActivity)context).startActivityForResult(intent, code);
		}
	}

	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
		// A result that arrives before bindActivity has stored a view is dropped.
		if(infoView!=null)
		{
			infoView.activityResult(requestCode, resultCode, data);
		}
	}

}
