/*
 * Relays completed-SMS events to registered listeners through a process-wide singleton, Instance.
 * Listeners join and leave through addCompletedListener and removeListener. OnCompleting hands
 * each event to notifyListeners, which calls DoEvent on every registered listener. Before the
 * first listener is added the set is null, and OnCompleting does nothing.
 */
package com.wellevex.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 短信解析告知监听者
 */
public class SmsCompleteManager {

    public static SmsCompleteManager Instance = new SmsCompleteManager();

    /**
     * Walks the HashSet, whose order is unspecified, so listeners are not called in registration
     * order.
     */
    private void notifyListeners(SMSCompletedEventArgs e) {
        Iterator iter = completedlisteners.iterator();

        while (iter.hasNext()) {
            ISmsCompleted listener = (ISmsCompleted) iter.next();
            listener.DoEvent(e);
        }
    }


    /// <summary>
    /// 事件监听器
    /// </summary>
    private Collection completedlisteners;

    private Collection itemCompletedlisteners;

    /// <summary>
    /// 增加事件
    /// </summary>
    public void addCompletedListener(ISmsCompleted listener) {
        // The set is created lazily on the first add; completedlisteners stays null until then.
        if (completedlisteners == null) {
            completedlisteners = new HashSet();
        }

        // A HashSet keeps one copy of each listener, so a listener added twice is notified once,
        // and a single removeListener detaches it.
        completedlisteners.add(listener);
    }

    /// <summary>
    /// 删除事件
    /// </summary>
    public void removeListener(ISmsCompleted listener) {
        // Removing before any add, or removing an absent listener, has no effect.
        if (completedlisteners != null) {
            completedlisteners.remove(listener);
        }
    }

    /// <summary>
    /// 事件触发
    /// </summary>
    public void OnCompleting(SMSCompletedEventArgs e) {
        if (completedlisteners != null) {
            notifyListeners(e);
        }
    }
}
