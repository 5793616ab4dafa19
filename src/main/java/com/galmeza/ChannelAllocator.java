package com.galmeza;

/**
 * Supplies the channel to subscribe to; it is set through GalmeZaConf.channelAllocator.
 */
public interface ChannelAllocator {

	/**
	 * 分配一个订阅频道.
	 * 
	 * @return 频道.
	 */
	Channel allocate();

}
