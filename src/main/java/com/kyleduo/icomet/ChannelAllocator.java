package com.kyleduo.icomet;

/**
 * Supplies the channel to subscribe to; it is set through ICometConf.channelAllocator.
 */
public interface ChannelAllocator {

	/**
	 * 分配一个订阅频道.
	 * 
	 * @return 频道.
	 */
	Channel allocate();

}
