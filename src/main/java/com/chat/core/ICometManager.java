/*
 * Keeps one push connection alive through the shared ICometClient: every connect first stops the
 * client, then prepares it with the server's host and port and the three callbacks, and then
 * connects. startIMConnect connects on a new thread. A 15-second timer is started with the manager
 * and cancelled by stopIMConnect; it counts ticks while status is 1 and reconnects on its own
 * thread after the fourth tick. Messages are read only once comet() is called on a connected
 * client.
 */
package com.chat.core;

import android.net.Uri;
import android.util.Log;

import com.kyleduo.icomet.ChannelAllocator;
import com.kyleduo.icomet.ICometCallback;
import com.kyleduo.icomet.ICometClient;
import com.kyleduo.icomet.ICometConf;
import com.kyleduo.icomet.IConnCallback;
import com.quarador.bjjt.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ICometManager {

	private ChannelAllocator channelAllocator;
	private IConnCallback connCallback;
	private ICometCallback cometCallback;
	
	private ICometClient client;
	
    private Timer timer;
    
	public AtomicInteger cometCount = new AtomicInteger(0);
    /**
     * 0 while stopped or stopping, and 1 once a connect has been attempted, whether or not it
     * succeeded; volatile because the timer thread reads it.
     */
    private volatile int status = 0;
    
	public ICometManager(IConnCallback connCallback,ICometCallback cometCallback,ChannelAllocator channelAllocator){
		this.connCallback = connCallback;
    	this.cometCallback = cometCallback;
    	this.channelAllocator = channelAllocator;
		startTimer();
	}
	
	public void startIMConnect(){
		if (timer == null) {
			startTimer();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectIComet();
			}
		}).start();
	}
	
    private synchronized void connectIComet(){
        try {
        	stop();
			status = 1;
			cometCount.set(0);
            client = ICometClient.getInstance();

            ICometConf conf = new ICometConf();
            // the push server's address is a setting: the server's (R.string.serverUrl)
            Uri server = Uri.parse(BaseApplication.getContext().getString(com.czt.phone.quarador.R.string.serverUrl));
            conf.host = server.getHost();
            // Uri.getPort() gives -1 when the server URL names no port, so the URL must carry one.
            conf.port = String.valueOf(server.getPort());
            conf.url = "pushlet/stream";
            conf.iConnCallback = connCallback;
            conf.iCometCallback = cometCallback;
            conf.channelAllocator = channelAllocator;
            
            client.prepare(conf);
            client.connect();

        } catch (Exception e) {
            // Setting status back to 1 after stop() keeps the timer counting, so a failed connect
            // is tried again on the fourth tick, about 45 to 60 seconds later.
            stop();
            status = 1;
            e.printStackTrace();
        }
    }
    // reconnects once more than three ticks pass while connected, or after a failed connect
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    if(status == 1){
                        cometCount.incrementAndGet();
                        if(cometCount.get() > 3){
                        	connectIComet();
                        }
                    }
            }
        }, 1L, 15000L);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public void comet(){
    	if(client!=null){
    		client.comet();
    	}
    }
    private synchronized void stop(){
    	try {
    		status = 0;
    		if(client!=null){
    			client.stopComet();
    			client.stopConnect();
    			Log.i("stop", "---stop success---");
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    public void stopIMConnect(){
    	// The timer is cancelled first, so it cannot start a new connect while stop runs on its
    	// own thread.
    	stopTimer();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}).start();
    }
}
