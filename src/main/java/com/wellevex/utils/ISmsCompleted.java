/*
 * Callback invoked with the event arguments once an SMS is parsed.
 */
package com.wellevex.utils;

/**
 * 短信解析完成监听
 */
public interface ISmsCompleted {
	void DoEvent(SMSCompletedEventArgs event);
}
