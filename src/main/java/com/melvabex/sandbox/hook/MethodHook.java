/*
 * Base for intercepting one proxied service method. invoke clears the state, then asks
 * beforeInvoke whether to answer early; otherwise it calls the real method by reflection and
 * passes the return value through afterInvoke. A hook answers early only by calling setResult and
 * returning true; returning true without setResult still runs the real call. ResultHook always
 * answers with a fixed value. ArgumentHook rewrites one package argument and then lets the real
 * call run.
 */
package com.melvabex.sandbox.hook;

import android.content.AttributionSource;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class MethodHook {
    private Object result;
    private boolean handled;

    public MethodHook()
    {
        super();
        this.result = null;
        this.handled = false;
    }

    public static MethodHook forFirstArgument()
    {
        return new ArgumentHook(0);
    }

    public static MethodHook forLastArgument()
    {
        // -1 counts from the end; with four arguments it resolves to index 3.
        return new ArgumentHook(-1);
    }

    protected Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context)
    {
        return result;
    }

    /**
     * Records the answer and marks the call handled. invoke resets both fields at its start, so a
     * value set during one call never carries into the next.
     */
    protected final void setResult(Object result)
    {
        this.result = result;
        this.handled = true;
    }

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
        return false;
    }

    /**
     * Synchronized because result and handled are per-instance fields shared by every call through
     * this hook, so concurrent calls take turns. Failures thrown by the target surface as
     * InvocationTargetException from method.invoke.
     */
    public final synchronized Object invoke(Object receiver, Method method, Object[] args, Context context)
            throws Throwable
    {
        this.handled = false;
        this.result = null;
        // The real call runs when beforeInvoke returns false or never called setResult. For
        // example, returning true after setResult(null) returns null with no call.
        return ((!this.beforeInvoke(receiver, method, args, context)) || (!this.handled)) ? this.afterInvoke(receiver, method, args, method.invoke(receiver, args), context) : this.result;
    }

    public static final class ResultHook extends MethodHook {
        private Object result;

        public ResultHook(Object result)
        {
            super();
            this.result = result;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
        {
            this.setResult(this.result);
            return true;
        }
    }

    public static final class ArgumentHook extends MethodHook {
        private int argIndex;

        public ArgumentHook(int index)
        {
            super();
            this.argIndex = index;
        }

        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context)
        {
            return super.afterInvoke(receiver, method, args, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
        {
            int realIndex;
            if ((args != null))
            {
                if (this.argIndex >= 0)
                {
                    realIndex = this.argIndex;
                }
                else
                {
                    // A negative index counts back from the end; for example, -1 with five
                    // arguments gives 4. A position outside the array leaves args unchanged.
                    realIndex = args.length + this.argIndex;
                }
                if ((realIndex >= 0) && (realIndex < args.length))
                {
                    Object arg = args[realIndex];
                    // A null or String argument becomes the context's package name, an
                    // AttributionSource (SDK 31+) the context's own. Other types are left alone.
                    if ((arg == null) || (arg instanceof String))
                    {
                        args[realIndex] = context.getPackageName();
                    }
                    else if (Build.VERSION.SDK_INT >= 31 && arg instanceof AttributionSource)
                    {
                        args[realIndex] = context.getAttributionSource();
                    }
                }
            }
            // The base beforeInvoke returns false, so the real method always runs with the edited
            // arguments.
            return super.beforeInvoke(receiver, method, args, context);
        }
    }
}
