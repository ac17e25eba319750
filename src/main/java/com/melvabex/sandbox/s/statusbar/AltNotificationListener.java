/*
 * Callback contract for observers of the virtual status bar: an initial snapshot, then batched
 * removals and single posts.
 */
package com.melvabex.sandbox.s.statusbar;

import java.util.Collection;

/**
 * 通知处理器
 */
public interface AltNotificationListener {
    void onInitialize(Collection<AltStatusBarNotification>  activeNotifications);

    void onNotificationRemoved(Collection<AltStatusBarNotification>  notifications);
    /**
     *添加一条通知
     */
    void onNotificationPosted(AltStatusBarNotification notification);
}
