/*
 * Holds the launch configuration sent to a sandboxed process and carries it across a Parcel.
 * writeToParcel writes the members in a fixed order, and the Parcel constructor reads them back in
 * that same order. First come three ints and four strings. Each optional binder or nested
 * parcelable then follows an int presence flag. Last come a byte for isSupportGms, the int sigFlag
 * and a length-prefixed signature byte array. On read, binder members are rewrapped with their
 * interface's asInterface, so the receiving process holds proxies. Any change to one side's order
 * has to be made on the other side as well.
 */
package com.melvabex.sandbox.s.service;

import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.s.acc.IAltAccountManager;
import com.melvabex.sandbox.s.acc.IAltContentService;
import com.melvabex.sandbox.location.IAltLocationService;

/**
 * 虚拟引擎启动进程配置信息
 */
public class AltClientConfig implements Parcelable {

  public int vuid;
  public int vpid;
  public String processName;
  public int remoteUid;
  public String initPackage;
  public String hostedPackage;
  public String corePackage;
  public IAltActivityManager altActivityManager;
  public IAltPackageManager altPackageManager;
  public IAltAccountManager altAccountManager;
  public IAltContentService altContentService;
  public IAltServiceManager altServiceManager;
  public IAltLocationService altLocationService;
  public AltUser altUser;
  public AltCapabilities capabilities;

  /**
   * The no-argument constructor leaves this true. It crosses the Parcel as a single byte, where 1
   * means true and anything else reads back as false.
   */
  public boolean isSupportGms = true;

  public int sigFlag;

  public Signature hostSignature;


  /**
   * Parcelable framework hook that rebuilds instances through the protected Parcel constructor.
   */
  public static final Creator<AltClientConfig> CREATOR = new Creator<AltClientConfig>() {
    @Override
    public AltClientConfig createFromParcel(Parcel source) {
      return new AltClientConfig(source);
    }

    @Override
    public AltClientConfig[] newArray(int size) {
      return new AltClientConfig[size];
    }
  };

  public AltClientConfig() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; reading one field out of place
   * shifts every later field, so the sequences must stay identical.
   */
  protected AltClientConfig(Parcel in) {
    vuid = in.readInt();
    vpid = in.readInt();
    // remoteUid is read before processName to match the write order, not the order of the field
    // declarations.
    remoteUid = in.readInt();
    processName = in.readString();
    hostedPackage = in.readString();
    corePackage = in.readString();
    initPackage = in.readString();
    // An int flag of 0 means null was written and no binder follows, so the field keeps its null
    // default and the next flag is read immediately.
    if (in.readInt() != 0) {
      altActivityManager = IAltActivityManager.Stub.asInterface(in.readStrongBinder());
    }
    if (in.readInt() != 0) {
      altPackageManager = IAltPackageManager.Stub.asInterface(in.readStrongBinder());
    }
    if (in.readInt() != 0) {
      altAccountManager = IAltAccountManager.Stub.asInterface(in.readStrongBinder());
    }
    if (in.readInt() != 0) {
      altContentService = IAltContentService.Stub.asInterface(in.readStrongBinder());
    }
    if (in.readInt() != 0) {
      altServiceManager = IAltServiceManager.Stub.asInterface(in.readStrongBinder());
    }

    if(in.readInt() != 0) {
      // This interface is wrapped through AltLocationServiceStub rather than a Stub nested class
      // like the others.
      altLocationService = IAltLocationService.AltLocationServiceStub.asInterface(in.readStrongBinder());
    }
    if (in.readInt() != 0) {
      // The nested object is read inline through its CREATOR and consumes exactly the bytes that
      // altUser.writeToParcel wrote.
      altUser = AltUser.CREATOR.createFromParcel(in);
    }
    if (in.readInt() != 0) {
      capabilities = AltCapabilities.CREATOR.createFromParcel(in);
    }

    isSupportGms = in.readByte() == 1;

    sigFlag = in.readInt();
    // A length of 0 means no signature was written, and hostSignature stays null. For a 3-byte
    // signature the writer sends 3 and then the array. readByteArray then fills a 3-byte array,
    // and it needs the array size to equal the written length.
    int length = in.readInt();
    if (length > 0 ) {
      byte[] sig = new byte[length];
      in.readByteArray(sig);
      hostSignature = new Signature(sig);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(vuid);
    dest.writeInt(vpid);
    dest.writeInt(remoteUid);
    dest.writeString(processName);
    dest.writeString(hostedPackage);
    dest.writeString(corePackage);
    dest.writeString(initPackage);
    if (altActivityManager != null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altActivityManager.asBinder());
    } else {
      dest.writeInt(0);
    }
    if (altPackageManager != null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altPackageManager.asBinder());
    } else {
      dest.writeInt(0);
    }
    if (altAccountManager != null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altAccountManager.asBinder());
    } else {
      dest.writeInt(0);
    }
    if (altContentService != null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altContentService.asBinder());
    } else {
      dest.writeInt(0);
    }
    if (altServiceManager != null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altServiceManager.asBinder());
    } else {
      dest.writeInt(0);
    }

    if (altLocationService!=null) {
      dest.writeInt(1);
      dest.writeStrongBinder(altLocationService.asBinder());
    } else {
      dest.writeInt(0);
    }
    if (altUser != null) {
      dest.writeInt(1);
      altUser.writeToParcel(dest, flags);
    } else {
      dest.writeInt(0);
    }
    if (capabilities != null) {
      dest.writeInt(1);
      capabilities.writeToParcel(dest, flags);
    } else {
      dest.writeInt(0);
    }

    dest.writeByte((byte) (isSupportGms ? 1 : 0));

    dest.writeInt(sigFlag);
    if (hostSignature != null) {
      // The length goes out ahead of writeByteArray so the reader can size its array before
      // reading the bytes.
      dest.writeInt(hostSignature.toByteArray().length);
      dest.writeByteArray(hostSignature.toByteArray());
    } else {
      dest.writeInt(0);
    }
  }
}
