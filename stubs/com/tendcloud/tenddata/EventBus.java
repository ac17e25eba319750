package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's EventBus (not served by any registry). The SDK's subscribers
 * are not part of this build, so a posted event reaches no one.
 */
final class EventBus {
    private static final EventBus instance = new EventBus();

    static EventBus getInstance() {
        return instance;
    }

    void post(Object event) {
        Logger.logDebug("EventBus: no subscriber for " + event);
    }
}
