package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's push service controller (not served by any registry). Its
 * handling of a deferred message is not part of this build; the message is logged.
 */
final class ServiceController {
    static void access$3000(ServiceController host, String message) {
        Logger.logInfo("ServiceController: " + message);
    }
}
