/*
 * Lazily creates one shared Otto Bus on the first call and returns that stored instance on later
 * calls.
 */
package com.quavito.library.utils;

import com.squareup.otto.Bus;

/**bus事件工具类
 * */
public class EventUtils {

	private volatile static Bus bus = null;
	private EventUtils(){
	}
	/**
	 * 获得一个bus实例
	 * 单例实现
	 * @return
	 * */
	public static Bus getBusInstance(){
		if(bus==null){
			bus = new Bus();
			return bus;
		}
		return bus;
	}
	
}
