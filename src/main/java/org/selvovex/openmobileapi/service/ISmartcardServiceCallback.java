/*
 * Defines a callback interface with no methods of its own, so its binder reaches the service's
 * open calls only as an object reference. Stub answers only the descriptor query. asInterface
 * returns the local Stub in-process or wraps a remote binder in a Proxy whose asBinder returns
 * that binder.
 */
package org.selvovex.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISmartcardServiceCallback extends android.os.IInterface  {
 abstract public static class Stub extends Binder implements ISmartcardServiceCallback {
  private static final String DESCRIPTOR = "org.selvovex.openmobileapi.service.ISmartcardServiceCallback";
  public Stub() {
   this.attachInterface(this, DESCRIPTOR);
  }
  public static ISmartcardServiceCallback asInterface(android.os.IBinder objectName) {
   if (objectName == null) {
    return null;
   }
   IInterface iInterface = objectName.queryLocalInterface(DESCRIPTOR);
   if ((iInterface != null) && (iInterface instanceof ISmartcardServiceCallback)) {
    return (ISmartcardServiceCallback) iInterface;
   }
   return new Proxy(objectName);
  }
  public android.os.IBinder asBinder() {
   return this;
  }
  /**
   * Only the descriptor query is handled, and every other code falls through to Binder.onTransact.
   */
  public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flag) throws android.os.RemoteException {
   switch (code) {
    case INTERFACE_TRANSACTION: {
     reply.writeString(DESCRIPTOR);
     return true;
    }
   }
   return super.onTransact(code, data, reply, flag);
  }
  private static class Proxy implements ISmartcardServiceCallback {
   private android.os.IBinder remote;
   Proxy(IBinder remote) {
    this.remote = remote;
   }
   public String getInterfaceDescriptor() {
    return DESCRIPTOR;
   }
   public android.os.IBinder asBinder() {
    return remote;
   }
  }
 }
}
