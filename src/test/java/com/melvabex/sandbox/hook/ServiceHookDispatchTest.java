package com.melvabex.sandbox.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceHookDispatchTest {

    public interface IService extends IInterface {
        String name(String callingPackage);

        int count();

        void fail();
    }

    static final class Service extends Binder implements IService {
        int countCalls;

        @Override
        public String name(String callingPackage) {
            return "name:" + callingPackage;
        }

        @Override
        public int count() {
            return ++countCalls;
        }

        @Override
        public void fail() {
            throw new IllegalStateException("from the service");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    static final class Hook extends ServiceHookHandler {
        private final boolean install;

        Hook(Context context, IInterface original, boolean install) {
            super(context, original, "svc");
            this.install = install;
        }

        @Override
        protected boolean shouldInstallHooks() {
            return install;
        }

        @Override
        protected void installHandlers() {
            handlers.put("name", MethodHook.forFirstArgument());
            handlers.put("count", new MethodHook.ResultHook(7));
        }
    }

    @Test
    public void hookedMethodsGoToTheirMethodHookOthersToTheOriginal() {
        Context context = RuntimeEnvironment.getApplication();
        Service original = new Service();
        Hook hook = new Hook(context, original, true);
        IService proxy = (IService) hook.getProxy();

        assertEquals("name:" + context.getPackageName(), proxy.name("com.guest"));
        assertEquals(7, proxy.count());
        assertEquals(0, original.countCalls);
        assertThrows(IllegalStateException.class, proxy::fail);
        assertSame(proxy, hook.getBinder().queryLocalInterface(IService.class.getName()));
    }

    @Test
    public void withoutInstalledHooksEveryCallReachesTheOriginal() {
        Service original = new Service();
        IService proxy = (IService) new Hook(RuntimeEnvironment.getApplication(), original, false).getProxy();

        assertEquals("name:com.guest", proxy.name("com.guest"));
        assertEquals(1, proxy.count());
    }
}
