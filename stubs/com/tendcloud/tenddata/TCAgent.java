package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's TCAgent (not served by any registry): only the log switch
 * that Logger reads. Off unless a caller turns it on.
 */
public class TCAgent {
    public static boolean LOG_ON = false;
}
