/*
 * Answers the seven registered persistent_data_block calls from the PersistentStorageProxy
 * singleton instead of the real service. installHandlers maps each method name to an inner hook
 * class. Each hook calls the proxy, sets a result boxed to the method's return type, and returns
 * true. The setOemUnlockEnabled and write hooks are the exceptions: with no usable first argument
 * they return false without setting a result or calling super.beforeInvoke.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.activity.PersistentStorageProxy;

import java.lang.reflect.Method;

public final class PersistentDataBlockServiceHook
  extends ServiceHookHandler
{
  /**
   * Binder service name; the constructor passes the same literal to the superclass.
   */
  private static String serviceName = "persistent_data_block";
  
  protected PersistentDataBlockServiceHook(Context context, IInterface service)
  {
    super(context, service, "persistent_data_block");
  }
  
  @Override
  protected final boolean shouldInstallHooks()
  {
    return true;
  }
  
  @Override
  protected final void installHandlers()
  {
    this.handlers.put("write", new WriteHook((byte)0));
    this.handlers.put("read", new ReadHook((byte)0));
    this.handlers.put("wipe", new WipeHook((byte)0));
    this.handlers.put("getDataBlockSize", new GetDataBlockSizeHook((byte)0));
    this.handlers.put("getMaximumDataBlockSize", new GetMaximumDataBlockSizeHook((byte)0));
    this.handlers.put("setOemUnlockEnabled", new SetOemUnlockEnabledHook((byte)0));
    this.handlers.put("getOemUnlockEnabled", new GetOemUnlockEnabledHook((byte)0));
  }
  
  final class GetOemUnlockEnabledHook
    extends MethodHook
  {
    private GetOemUnlockEnabledHook() {}
    
    GetOemUnlockEnabledHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The proxy's boolean is boxed as Boolean for the result.
      setResult(Boolean.valueOf(PersistentStorageProxy.getInstance().getOemUnlockEnabled()));
      return true;
    }
  }
  
  final class SetOemUnlockEnabledHook
    extends MethodHook
  {
    private SetOemUnlockEnabledHook() {}
    
    SetOemUnlockEnabledHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      boolean bool = false;
      // Only a Boolean first argument is forwarded.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof Boolean)))
      {
        PersistentStorageProxy.getInstance().setOemUnlockEnabled(((Boolean)args[0]).booleanValue());
        setResult(null);
        bool = true;
      }
      // This is false when the argument was missing or not a Boolean, and then no result is set.
      return bool;
    }
  }
  
  final class GetMaximumDataBlockSizeHook
    extends MethodHook
  {
    private GetMaximumDataBlockSizeHook() {}
    
    GetMaximumDataBlockSizeHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The maximum size is boxed as Long, while getDataBlockSize below is boxed as Integer.
      setResult(Long.valueOf(PersistentStorageProxy.getInstance().getMaximumDataBlockSize()));
      return true;
    }
  }
  
  final class GetDataBlockSizeHook
    extends MethodHook
  {
    private GetDataBlockSizeHook() {}
    
    GetDataBlockSizeHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      setResult(Integer.valueOf(PersistentStorageProxy.getInstance().getDataBlockSize()));
      return true;
    }
  }
  
  final class WipeHook
    extends MethodHook
  {
    private WipeHook() {}
    
    WipeHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The wipe goes only to the proxy; the call is answered with null.
      PersistentStorageProxy.getInstance().wipe();
      setResult(null);
      return true;
    }
  }
  
  final class ReadHook
    extends MethodHook
  {
    private ReadHook() {}
    
    ReadHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The proxy's read result is returned as is.
      setResult(PersistentStorageProxy.getInstance().read());
      return true;
    }
  }
  
  final class WriteHook
    extends MethodHook
  {
    private WriteHook() {}
    
    WriteHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      boolean bool = false;
      if ((args != null) && (args.length > 0))
      {
        // args[0] is cast to byte[], and the Integer returned by the proxy's write becomes the
        // result.
        setResult(Integer.valueOf(PersistentStorageProxy.getInstance().write((byte[])args[0])));
        bool = true;
      }
      return bool;
    }
  }
}
