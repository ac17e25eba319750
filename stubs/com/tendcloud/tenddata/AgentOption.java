package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's AgentOption (not served by any registry): the SDK counts as
 * enabled once it has been given a context.
 */
final class AgentOption {
    static boolean isEnabled() {
        return AppInfo.mContext != null;
    }
}
