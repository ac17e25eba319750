package com.melvabex.sandbox.core.adapters.gms;

/**
 * Concrete broker stub with no overrides, so every transaction takes the inherited onTransact
 * path.
 */
public final class GmsServiceBrokerImpl extends IGmsServiceBrokerInterface.GmsServiceBrokerStub {
    
}
