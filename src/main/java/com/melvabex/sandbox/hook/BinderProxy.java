/*
 * Wraps a real IBinder so every binder operation goes to the wrapped delegate, except
 * queryLocalInterface, which always returns the IInterface given at construction. Code that looks
 * up a local interface on this binder therefore gets that object. Transactions, death links, dumps
 * and shell commands still reach the original binder.
 */
package com.melvabex.sandbox.hook;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;

public class BinderProxy implements IBinder {
    private IBinder delegate;
    private IInterface iface;

    public BinderProxy(IBinder delegate, IInterface iface) {
        super();
        this.delegate = delegate;
        this.iface = iface;
    }

    /**
     * Returns the binder that every forwarded call goes to.
     */
    public final IBinder getDelegate()
    {
        return delegate;
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException
    {
        this.delegate.dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException
    {
        this.delegate.dumpAsync(fd, args);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback callback, ResultReceiver resultReceiver) throws RemoteException
    {
        this.delegate.shellCommand(in, out, err, args, callback, resultReceiver);
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException
    {
        return this.delegate.getInterfaceDescriptor();
    }

    @Override
    public boolean isBinderAlive()
    {
        return this.delegate.isBinderAlive();
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags)
            throws RemoteException
    {
        this.delegate.linkToDeath(recipient, flags);
    }

    @Override
    public boolean pingBinder()
    {
        return this.delegate.pingBinder();
    }

    @Override
    public IInterface queryLocalInterface(String descriptor)
    {
        // The descriptor is ignored: any descriptor yields iface, which is whatever was passed to
        // the constructor, null included.
        return this.iface;
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        // Transactions bypass iface entirely and go straight to the wrapped binder.
        return this.delegate.transact(code, data, reply, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags)
    {
        return this.delegate.unlinkToDeath(recipient, flags);
    }

}
