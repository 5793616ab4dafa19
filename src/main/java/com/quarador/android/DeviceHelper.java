/*
 * Wraps phone features: it checks the SIM, starts a call, and sends SMS either through the
 * messaging app or directly with broadcast reports. All three go through the Context given at
 * construction, which OnDestroy clears.
 */
package com.quarador.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * 电话、短信与SIM卡。自定义发送的短信结果由广播com.quarador.sms.send/delivered报告(LFActivity接收)
 */
public class DeviceHelper
{
	private Context _context;

	public DeviceHelper(Context c)
	{
		_context = c;
	}

	public boolean hasSimCard()
	{
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the ready state counts, so a SIM that is absent, locked or still loading gives
		// false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public void callPhone(String phoneNum)
	{
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		// Needed because the stored Context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	/**
	 * @param getSendType true：交给系统短信应用发送，false：直接发送并广播结果
	 */
	public void sendMessage(String phoneNum, String txt, boolean getSendType)
	{
		if(getSendType)
		{
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
			intent.putExtra("sms_body", txt);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		}
		else
		{
			// Both PendingIntents use request code 0 but different actions, so they stay distinct.
			PendingIntent sent = PendingIntent.getBroadcast(_context, 0, new Intent("com.quarador.sms.send"), PendingIntent.FLAG_IMMUTABLE);
			PendingIntent delivered = PendingIntent.getBroadcast(_context, 0, new Intent("com.quarador.sms.delivered"), PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(phoneNum, null, txt, sent, delivered);
		}
	}

	public void OnDestroy()
	{
		// Any later call on this helper fails with a NullPointerException.
		_context = null;
	}
}
