package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wraps one service interface in a proxy. A call whose method name has a MethodHook in handlers
 * goes to that hook; every other call goes to the original.
 */
public abstract class ServiceHookHandler implements InvocationHandler {
    public final Context context;
    protected final Map<String, MethodHook> handlers = new HashMap<>();
    final IInterface original;
    final String serviceName;
    private IInterface proxy;

    protected ServiceHookHandler(Context context, IInterface original, String serviceName) {
        this.context = context;
        this.original = original;
        this.serviceName = serviceName;
    }

    protected abstract boolean shouldInstallHooks();

    protected abstract void installHandlers();

    static int indexOfInstance(Object[] args, Class<?> type, int start) {
        if (args != null) {
            for (int i = start; i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    MethodHook hookFor(Method method) {
        return handlers.get(method.getName());
    }

    /** Handlers are installed on the first call, after the subclass constructor has run. */
    public final synchronized IInterface getProxy() {
        if (proxy == null) {
            if (shouldInstallHooks()) {
                installHandlers();
            }
            Set<Class<?>> interfaces = new LinkedHashSet<>();
            for (Class<?> c = original.getClass(); c != null; c = c.getSuperclass()) {
                for (Class<?> i : c.getInterfaces()) {
                    interfaces.add(i);
                }
            }
            proxy = (IInterface) Proxy.newProxyInstance(original.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), this);
        }
        return proxy;
    }

    /** The original binder, answering queryLocalInterface with the proxy. */
    public final IBinder getBinder() {
        return new BinderProxy(original.asBinder(), getProxy());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        MethodHook hook = hookFor(method);
        try {
            return hook != null ? hook.invoke(original, method, args, context) : method.invoke(original, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
