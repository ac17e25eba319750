/*
 * Sends the notification-service calls made by sandboxed packages on to the host package.
 * installHandlers maps binder method names to MethodHook subclasses, and some entries are added
 * only on certain device brands or SDK levels. Most hooks replace leading package-name arguments
 * with context.getPackageName() and then defer to super.beforeInvoke. The enqueue hooks first
 * rebuild or adapt the Notification through NotificationRebuilder and record it with
 * LocalActivityService to get the tag and id that are actually posted. Depending on the package's
 * notificationState and Configuration.MANAGE_NOTIFICATIONS, they may answer the call themselves.
 * Enqueue hooks keep ids in instance fields between beforeInvoke and afterInvoke, and cancel hooks
 * use clearNotification to turn caller ids back into recorded ones.
 */
package com.melvabex.sandbox.hook;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.activity.NotificationRebuilder;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.service.AltNotificationRecord;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.utilities.Configuration;

import java.lang.reflect.Method;

public final class NotificationServiceHook
  extends ServiceHookHandler
{
  /**
   * Binder service name; the constructor passes the same literal to the superclass.
   */
  private static String serviceName = "notification";
  
  protected NotificationServiceHook(Context context, IInterface service)
  {
    super(context, service, "notification");
  }
  
  @Override
  protected final boolean shouldInstallHooks()
  {
    return true;
  }
  
  @Override
  protected final void installHandlers()
  {
    this.handlers.put("enqueueNotification", new EnqueueNotificationHook((byte)0));
    this.handlers.put("cancelNotification", new CancelNotificationHook((byte)0));
    this.handlers.put("cancelAllNotifications", new CancelAllNotificationsHook((byte)0));
    this.handlers.put("enqueueToast", MethodHook.forFirstArgument());
    this.handlers.put("cancelToast", MethodHook.forFirstArgument());
    this.handlers.put("enqueueNotificationWithTag", new EnqueueNotificationWithTagHook((byte)0));
    this.handlers.put("enqueueNotificationWithTagPriority", new EnqueueNotificationWithTagHook((byte)0));
    this.handlers.put("cancelNotificationWithTag", new CancelNotificationWithTagHook((byte)0));
    this.handlers.put("areNotificationsEnabledForPackage", MethodHook.forFirstArgument());
    this.handlers.put("areNotificationsEnabled", MethodHook.forFirstArgument());
    // removeEdgeNotification is registered only when either the brand or the manufacturer string
    // is "samsung", ignoring case.
    if (("samsung".equalsIgnoreCase(Build.BRAND)) || ("samsung".equalsIgnoreCase(Build.MANUFACTURER))) {
      this.handlers.put("removeEdgeNotification", MethodHook.forFirstArgument());
    }
    // getAppActiveNotifications gets a handler only from API 23 on.
    if (Build.VERSION.SDK_INT >= 23) {
      this.handlers.put("getAppActiveNotifications", new ActiveNotificationsHook((byte)0));
    }
    // The channel and channel-group handlers are registered only from API 26 on, since the check
    // is greater than 25.
    if (Build.VERSION.SDK_INT > 25)
    {
      this.handlers.put("createNotificationChannels", new CreateNotificationChannelsHook((byte)0));
      this.handlers.put("createNotificationChannelGroups", new CreateNotificationChannelGroupsHook((byte)0));
      this.handlers.put("getNotificationChannelGroups", new GetNotificationChannelGroupsHook((byte)0));
      this.handlers.put("deleteNotificationChannelGroup", new DeleteNotificationChannelGroupHook((byte)0));
      this.handlers.put("deleteNotificationChannel", new DeleteNotificationChannelHook((byte)0));
    }
  }
  
  static final class ActiveNotificationsHook
    extends MethodHook
  {
    private ActiveNotificationsHook() {}
    
    ActiveNotificationsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The first argument is replaced only when LocalPackageService reports it as a plugin
      // package, so calls naming any other package pass unchanged.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof String)) && (LocalPackageService.getInstance().isPluginPackage((String)args[0]))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class CancelNotificationWithTagHook
    extends MethodHook
  {
    private CancelNotificationWithTagHook() {}
    
    CancelNotificationWithTagHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The tag may be null, so null is accepted as well as String. Any other argument shape is
      // passed on untouched. From API 29 an op package follows the package (o = 1).
      int o = ((args != null) && (args.length > 4)) ? 1 : 0;
      // Worked layouts: with five arguments, o is 1, so the tag is read from index 2 and the id
      // from index 3. With three or four arguments, o is 0, so the tag is at 1 and the id at 2.
      if ((args != null) && (args.length > 2 + o) && ((args[0] instanceof String)) && (((args[1 + o] instanceof String)) || (args[1 + o] == null)) && ((args[2 + o] instanceof Integer)))
      {
        // The caller's package is captured here, before args[0] is overwritten at the next step,
        // because clearNotification must look the record up under the sandboxed package name.
        String packageName = (String)args[0];
        String tag = (String)args[1 + o];
        int id = ((Integer)args[2 + o]).intValue();
        args[0] = context.getPackageName();
        // When o is 0 this rewrites args[0] a second time. When o is 1 it also rewrites the
        // op-package slot at index 1.
        args[o] = context.getPackageName();
        AltNotificationRecord record = LocalActivityService.getInstance().clearNotification(packageName, id, tag);
        // With no record, the caller's own tag and id go to the service unchanged.
        if (record != null)
        {
          args[1 + o] = record.tag;
          args[2 + o] = Integer.valueOf(record.id);
          // On devices whose manufacturer is "Xiaomi", ignoring case, the package is also passed
          // to reportBadgerPackage with the current vuid after the cancel.
          if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            LocalActivityService.getInstance().reportBadgerPackage(AltClientImpl.getVuid(), packageName, null, 0);
          }
        }
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class EnqueueNotificationWithTagHook
    extends MethodHook
  {
    /**
     * The id the caller passed in, which is handed back to the caller.
     */
    private int mappedId;
    /**
     * The id actually posted: it starts equal to mappedId and becomes record.id when
     * LocalActivityService returns a record. afterInvoke compares against it.
     */
    private int originalId;
    
    private EnqueueNotificationWithTagHook() {}
    
    EnqueueNotificationWithTagHook(byte b)
    {
      this();
    }
    
    @Override
    protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context)
    {
      if (args != null)
      {
        // Only a match after position 0 is rewritten, because the check is index > 0.
        int index = ServiceHookHandler.indexOfInstance(args, int[].class, 0);
        if (index > 0)
        {
          // Hand the caller back the id it asked for instead of the one that was posted.
          int[] ids = (int[])args[index];
          // The id is swapped back only if the service wrote the posted id. For example, a caller
          // id of 5 recorded as 1007 turns a returned 1007 back into 5.
          if ((ids != null) && (ids.length > 0) && (ids[0] == this.originalId)) {
            ids[0] = this.mappedId;
          }
        }
      }
      return super.afterInvoke(receiver, method, args, result, context);
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if (args != null)
      {
        // The tag and id are assumed to sit just before the Notification. For example, with the
        // Notification at index 4, the tag is read from index 2 and the id from index 3.
        int index = ServiceHookHandler.indexOfInstance(args, Notification.class, 0);
        if (index > 0)
        {
          String tag = (String)args[(index - 2)];
          this.originalId = ((Integer)args[(index - 1)]).intValue();
          this.mappedId = this.originalId;
          Notification notification = (Notification)args[index];
          String packageName = (String)args[0];
          if (notification != null)
          {
            // adaptNotification takes no id or tag, while rebuildNotification is given the
            // caller's id and tag.
            if (Configuration.MANAGE_NOTIFICATIONS) {
              args[index] = NotificationRebuilder.adaptNotification(context, packageName, notification, false);
            } else {
              args[index] = NotificationRebuilder.rebuildNotification(context, packageName, this.mappedId, tag, notification, false);
            }
          }
          // The configuration is looked up under the sandboxed package name, not the host's.
          AltPackage packageConfiguration = LocalPackageService.getInstance().getPackageConfiguration(packageName);
          if ((packageConfiguration != null) && (packageConfiguration.notificationState != 0))
          {
            // State 1 posts the notification silently; any other non-zero state drops it.
            if (packageConfiguration.notificationState != 1)
            {
              // A non-zero state other than 1 drops the post: the caller gets its own id back in
              // an int array, and true is returned without super.beforeInvoke.
              setResult(new int[] { this.mappedId });
              return true;
            }
            // silence is applied to the already rebuilt or adapted Notification, not to the
            // caller's original.
            args[index] = NotificationRebuilder.silence((Notification)args[index]);
            // The Notification is passed to getNotification only when notifications are managed;
            // otherwise null is passed.
            AltNotificationRecord record = LocalActivityService.getInstance().getNotification(packageName, this.mappedId, tag, Configuration.MANAGE_NOTIFICATIONS ? (Notification)args[index] : null, null, null);
            if (record != null)
            {
              args[(index - 2)] = record.tag;
              args[(index - 1)] = Integer.valueOf(record.id);
              // afterInvoke then treats record.id as the posted id to translate back.
              this.originalId = record.id;
            }
          }
          else
          {
            // The same recording step as the silent branch, for packages with no configuration or
            // with state 0.
            AltNotificationRecord record = LocalActivityService.getInstance().getNotification(packageName, this.mappedId, tag, Configuration.MANAGE_NOTIFICATIONS ? (Notification)args[index] : null, null, null);
            if (record != null)
            {
              args[(index - 2)] = record.tag;
              args[(index - 1)] = Integer.valueOf(record.id);
              this.originalId = record.id;
            }
          }
          // In managed mode the call ends here with the caller's id, so the package rewrite below
          // applies only when notifications are not managed.
          if (Configuration.MANAGE_NOTIFICATIONS)
          {
            setResult(new int[] { this.mappedId });
            return true;
          }
        }
        // This rewrite also runs when no Notification argument was found, so any call reaching
        // this hook has its first arguments replaced. From API 18 the second argument is
        // overwritten with the host package too.
        if (Build.VERSION.SDK_INT >= 18) {
          args[1] = context.getPackageName();
        }
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class CancelNotificationHook
    extends MethodHook
  {
    private CancelNotificationHook() {}
    
    CancelNotificationHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // This matches only the (package, id) layout. Any other shape passes unchanged to
      // super.beforeInvoke.
      if ((args != null) && (args.length > 1) && ((args[0] instanceof String)) && ((args[1] instanceof Integer)))
      {
        String packageName = (String)args[0];
        int id = ((Integer)args[1]).intValue();
        args[0] = context.getPackageName();
        // This cancel carries no tag, so the lookup uses a null tag.
        AltNotificationRecord record = LocalActivityService.getInstance().clearNotification(packageName, id, null);
        if (record != null) {
          // The id is replaced only when a record exists; otherwise the caller's id is cancelled
          // under the host package.
          args[1] = Integer.valueOf(record.id);
        }
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class EnqueueNotificationHook
    extends MethodHook
  {
    private int mappedId;
    private int originalId;
    
    private EnqueueNotificationHook() {}
    
    EnqueueNotificationHook(byte b)
    {
      this();
    }
    
    @Override
    protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context)
    {
      if (args != null)
      {
        int index = ServiceHookHandler.indexOfInstance(args, int[].class, 0);
        if (index > 0)
        {
          // Hand the caller back the id it asked for instead of the one that was posted.
          int[] ids = (int[])args[index];
          if ((ids != null) && (ids.length > 0) && (ids[0] == this.originalId)) {
            ids[0] = this.mappedId;
          }
        }
      }
      return super.afterInvoke(receiver, method, args, result, context);
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // This expects a fixed layout: package, id, Notification.
      if ((args != null) && ((args[0] instanceof String)) && ((args[1] instanceof Integer)) && ((args[2] instanceof Notification)))
      {
        String packageName = (String)args[0];
        this.mappedId = ((Integer)args[1]).intValue();
        this.originalId = this.mappedId;
        Notification notification = (Notification)args[2];
        // args[0] is overwritten now, but the sandboxed name stays in packageName for the rebuild
        // and the configuration lookup.
        args[0] = context.getPackageName();
        if (notification != null)
        {
          if (Configuration.MANAGE_NOTIFICATIONS) {
            args[2] = NotificationRebuilder.adaptNotification(context, packageName, (Notification)args[2], false);
          } else {
            args[2] = NotificationRebuilder.rebuildNotification(context, packageName, this.mappedId, null, notification, false);
          }
        }
        AltPackage packageConfiguration = LocalPackageService.getInstance().getPackageConfiguration(packageName);
        // State 0 or no configuration takes the normal recording path below.
        if ((packageConfiguration != null) && (packageConfiguration.notificationState != 0))
        {
          // State 1 posts the notification silently; any other non-zero state drops it.
          if (packageConfiguration.notificationState != 1)
          {
            // Dropped posts return the caller's id without reaching the service.
            setResult(new int[] { this.mappedId });
            return true;
          }
          // The notification is silenced, then recorded, and still posted.
          args[2] = NotificationRebuilder.silence((Notification)args[2]);
          AltNotificationRecord record = LocalActivityService.getInstance().getNotification(packageName, this.mappedId, null, Configuration.MANAGE_NOTIFICATIONS ? (Notification)args[2] : null, null, null);
          if (record != null)
          {
            this.originalId = record.id;
            // The service then posts under the recorded id, which afterInvoke maps back.
            args[1] = Integer.valueOf(this.originalId);
          }
        }
        else
        {
          AltNotificationRecord record = LocalActivityService.getInstance().getNotification(packageName, this.mappedId, null, Configuration.MANAGE_NOTIFICATIONS ? (Notification)args[2] : null, null, null);
          if (record != null)
          {
            this.originalId = record.id;
            args[1] = Integer.valueOf(this.originalId);
          }
        }
        if (Configuration.MANAGE_NOTIFICATIONS)
        {
          // When notifications are managed, the caller gets its own id and the service is not
          // reached through super.beforeInvoke.
          setResult(new int[] { this.mappedId });
          return true;
        }
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class CancelAllNotificationsHook
    extends MethodHook
  {
    private CancelAllNotificationsHook() {}
    
    CancelAllNotificationsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      boolean bool = false;
      if ((args != null) && (args.length > 0) && ((args[0] instanceof String)))
      {
        // All notifications recorded for the sandboxed package are cleared through
        // LocalActivityService, and the call is answered with null. Only a missing or non-String
        // first argument falls back to super.beforeInvoke.
        LocalActivityService.getInstance().clearNotifications((String)args[0]);
        setResult(null);
        bool = true;
      }
      return bool ? true : super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class CreateNotificationChannelsHook
    extends MethodHook
  {
    private CreateNotificationChannelsHook() {}
    
    CreateNotificationChannelsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // The create hooks require at least two arguments, while the get and delete channel hooks
      // accept one.
      if ((args != null) && (args.length > 1) && ((args[0] instanceof String))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class CreateNotificationChannelGroupsHook
    extends MethodHook
  {
    private CreateNotificationChannelGroupsHook() {}
    
    CreateNotificationChannelGroupsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if ((args != null) && (args.length > 1) && ((args[0] instanceof String))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class GetNotificationChannelGroupsHook
    extends MethodHook
  {
    private GetNotificationChannelGroupsHook() {}
    
    GetNotificationChannelGroupsHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      // Only the package argument changes; the rest of the call passes to super.beforeInvoke as
      // given.
      if ((args != null) && (args.length > 0) && ((args[0] instanceof String))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class DeleteNotificationChannelGroupHook
    extends MethodHook
  {
    private DeleteNotificationChannelGroupHook() {}
    
    DeleteNotificationChannelGroupHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if ((args != null) && (args.length > 0) && ((args[0] instanceof String))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
  
  static final class DeleteNotificationChannelHook
    extends MethodHook
  {
    private DeleteNotificationChannelHook() {}
    
    DeleteNotificationChannelHook(byte b)
    {
      this();
    }
    
    @Override
    protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context)
    {
      if ((args != null) && (args.length > 0) && ((args[0] instanceof String))) {
        args[0] = context.getPackageName();
      }
      return super.beforeInvoke(receiver, method, args, context);
    }
  }
}
