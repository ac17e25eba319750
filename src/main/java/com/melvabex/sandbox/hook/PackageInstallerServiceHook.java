/*
 * Answers package-installer binder calls from PackageInstallerProxy instead of passing them to the
 * service. Each handler pulls typed arguments, calls the matching static method of
 * PackageInstallerProxy, records any value with setResult, and returns true. None of them calls
 * super.beforeInvoke. installHandlers picks the uninstall argument positions by SDK level. Calls
 * whose arguments do not match get a default result: null, or -1 for createSession.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.PackageInstaller;
import android.content.pm.VersionedPackage;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.activity.PackageInstallerProxy;

import java.lang.reflect.Method;

public final class PackageInstallerServiceHook
  extends ServiceHookHandler
{
  /**
   * Binder service name; the constructor passes the same literal to the superclass.
   */
  private static String serviceName = "PackageInstaller";
  private IBinder binder;
  
  protected PackageInstallerServiceHook(Context context, IInterface service)
  {
    super(context, service, "PackageInstaller");
  }
  
  @Override
  protected final boolean shouldInstallHooks()
  {
    return true;
  }
  
  @Override
  protected final void installHandlers()
  {
    this.handlers.put("createSession", new CreateSessionHook((byte)0));
    this.handlers.put("updateSessionAppIcon", new UpdateSessionAppIconHook((byte)0));
    this.handlers.put("updateSessionAppLabel", new UpdateSessionAppLabelHook((byte)0));
    this.handlers.put("abandonSession", new AbandonSessionHook((byte)0));
    this.handlers.put("openSession", new OpenSessionHook((byte)0));
    this.handlers.put("getSessionInfo", new GetSessionInfoHook((byte)0));
    this.handlers.put("getAllSessions", new GetAllSessionsHook((byte)0));
    this.handlers.put("getMySessions", new GetMySessionsHook((byte)0));
    this.handlers.put("registerCallback", new RegisterCallbackHook((byte)0));
    this.handlers.put("unregisterCallback", new UnregisterCallbackHook((byte)0));
    // From API 23 the IntentSender is at index 3 and at least four arguments are needed. On API 21
    // and 22 it is at index 2 with at least three. Below API 21 no uninstall handler is
    // registered.
    if (Build.VERSION.SDK_INT >= 23) {
      this.handlers.put("uninstall", new UninstallHook(3, 4));
    } else if (Build.VERSION.SDK_INT >= 21) {
      this.handlers.put("uninstall", new UninstallHook(2, 3));
    }
    this.handlers.put("setPermissionsResult", new SetPermissionsResultHook((byte)0));
  }
  
  static final class SetPermissionsResultHook
    extends MethodHook
  {
    private SetPermissionsResultHook() {}
    
    SetPermissionsResultHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The first two arguments must be an Integer and a Boolean. Either way the call is answered
      // with null.
      if ((args != null) && ((args[0] instanceof Integer)) && ((args[1] instanceof Boolean)))
      {
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.setPermissionsResult2(((Integer)args[0]).intValue(), ((Boolean)args[1]).booleanValue());
      }
      setResult(null);
      return true;
    }
  }
  
  static final class UninstallHook
    extends MethodHook
  {
    private int packageNameIndex = -1;
    private int intentSenderIndex = -1;
    private int minArgCount = -1;
    
    /**
     * packageNameIndex is fixed at 0. Both configurations pass minArgCount as intentSenderIndex
     * plus 1.
     */
    public UninstallHook(int intentSenderIndex, int minArgCount)
    {
      this.packageNameIndex = 0;
      this.intentSenderIndex = intentSenderIndex;
      this.minArgCount = minArgCount;
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // From API 26 the package comes as a VersionedPackage.
      if ((Build.VERSION.SDK_INT >= 26) && (args != null) && (args.length > 0) && ((args[0] instanceof VersionedPackage))) {
        args[0] = ((VersionedPackage)args[0]).getPackageName();
      }
      // Because args.length must be at least minArgCount, args[intentSenderIndex] is in range. For
      // example, with 3 and 4, index 3 exists whenever there are four arguments.
      if ((args != null) && (args.length >= this.minArgCount) && (this.packageNameIndex >= 0) && ((args[this.packageNameIndex] instanceof String)))
      {
        // A missing or non-IntentSender value, including null, is forwarded as null.
        IntentSender intentSender = (this.intentSenderIndex >= 0) && ((args[this.intentSenderIndex] instanceof IntentSender)) ? (IntentSender)args[this.intentSenderIndex] : null;
        String packageName = (String)args[this.packageNameIndex];
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.uninstall2(packageName, intentSender);
      }
      // A null result is set even when the package argument did not match and nothing was
      // uninstalled.
      setResult(null);
      return true;
    }
  }
  
  static final class UnregisterCallbackHook
    extends MethodHook
  {
    private UnregisterCallbackHook() {}
    
    UnregisterCallbackHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The callback may sit at any position, including 0, because the check here is index >= 0.
      int index = ServiceHookHandler.indexOfInstance(args, IPackageInstallerCallback.class, 0);
      if (index >= 0)
      {
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.unregisterCallback2((IPackageInstallerCallback)args[index]);
      }
      setResult(null);
      return true;
    }
  }
  
  static final class RegisterCallbackHook
    extends MethodHook
  {
    private RegisterCallbackHook() {}
    
    RegisterCallbackHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The callback is found by type at any position. Without one, nothing is registered, but the
      // call is still answered with null.
      int index = ServiceHookHandler.indexOfInstance(args, IPackageInstallerCallback.class, 0);
      if (index >= 0)
      {
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.registerCallback2((IPackageInstallerCallback)args[index]);
      }
      setResult(null);
      return true;
    }
  }
  
  static final class GetMySessionsHook
    extends MethodHook
  {
    private GetMySessionsHook() {}
    
    GetMySessionsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The first String argument is used. If there is none, true is returned without any
      // setResult call.
      int index = ServiceHookHandler.indexOfInstance(args, String.class, 0);
      if (index >= 0)
      {
        PackageInstallerProxy.getInstance();
        setResult(PackageInstallerProxy.getMySessions2((String)args[index]));
      }
      return true;
    }
  }
  
  static final class GetAllSessionsHook
    extends MethodHook
  {
    private GetAllSessionsHook() {}
    
    GetAllSessionsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // No arguments are read; the proxy's full session list is the result.
      PackageInstallerProxy.getInstance();
      setResult(PackageInstallerProxy.getAllSessions2());
      return true;
    }
  }
  
  static final class GetSessionInfoHook
    extends MethodHook
  {
    private GetSessionInfoHook() {}
    
    GetSessionInfoHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The session id must be an Integer at index 0; otherwise the result is null.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof Integer)))
      {
        PackageInstallerProxy.getInstance();
        setResult(PackageInstallerProxy.getSessionInfo2(((Integer)args[0]).intValue()));
      }
      else
      {
        setResult(null);
      }
      return true;
    }
  }
  
  static final class OpenSessionHook
    extends MethodHook
  {
    private OpenSessionHook() {}
    
    OpenSessionHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The session id must be an Integer at index 0; otherwise the result is null.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof Integer)))
      {
        PackageInstallerProxy.getInstance();
        setResult(PackageInstallerProxy.openSession2(((Integer)args[0]).intValue()));
      }
      else
      {
        setResult(null);
      }
      return true;
    }
  }
  
  static final class AbandonSessionHook
    extends MethodHook
  {
    private AbandonSessionHook() {}
    
    AbandonSessionHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // A missing or non-Integer session id skips the abandon, but the call is still answered with
      // null.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof Integer)))
      {
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.abandonSession2(((Integer)args[0]).intValue());
      }
      setResult(null);
      return true;
    }
  }
  
  static final class UpdateSessionAppLabelHook
    extends MethodHook
  {
    private UpdateSessionAppLabelHook() {}
    
    UpdateSessionAppLabelHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if ((args != null) && (args.length >= 2) && ((args[0] instanceof Integer)))
      {
        // A non-String label, including null, is forwarded as null. The update still happens as
        // long as the session id is an Integer.
        String label = (args[1] instanceof String) ? (String)args[1] : null;
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.updateSessionAppLabel2(((Integer)args[0]).intValue(), label);
      }
      setResult(null);
      return true;
    }
  }
  
  static final class UpdateSessionAppIconHook
    extends MethodHook
  {
    private UpdateSessionAppIconHook() {}
    
    UpdateSessionAppIconHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if ((args != null) && (args.length >= 2) && ((args[0] instanceof Integer)))
      {
        // A non-Bitmap icon is forwarded as null. The session id must still be an Integer at index
        // 0.
        Bitmap icon = (args[1] instanceof Bitmap) ? (Bitmap)args[1] : null;
        PackageInstallerProxy.getInstance();
        PackageInstallerProxy.updateSessionAppIcon2(((Integer)args[0]).intValue(), icon);
      }
      setResult(null);
      return true;
    }
  }
  
  static final class CreateSessionHook
    extends MethodHook
  {
    private CreateSessionHook() {}
    
    CreateSessionHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // SessionParams must be at index 0 and a String at index 1; any other shape returns session
      // id -1.
      if ((args != null) && (args.length >= 2) && ((args[0] instanceof PackageInstaller.SessionParams)) && ((args[1] instanceof String)))
      {
        PackageInstaller.SessionParams sessionParams = (PackageInstaller.SessionParams)args[0];
        PackageInstallerProxy.getInstance();
        setResult(Integer.valueOf(PackageInstallerProxy.createSession2(sessionParams, (String)args[1])));
      }
      else
      {
        setResult(Integer.valueOf(-1));
      }
      return true;
    }
  }
}
