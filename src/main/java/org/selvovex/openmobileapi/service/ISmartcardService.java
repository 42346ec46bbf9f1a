/*
 * Defines the Binder contract for a smartcard service: listing readers, checking card presence and
 * reading the ATR, opening channels by reader and AID, sending command bytes over a channel
 * handle, and closing it. A client gets an ISmartcardService from asInterface, which returns the
 * local Stub when service and caller share a process and otherwise a Proxy around the remote
 * binder. Each Proxy method writes the interface token and its arguments into a Parcel and
 * transacts with a numeric code. Stub.onTransact matches the code, reads the arguments in the same
 * order, calls the abstract method, and writes back the result followed by a flagged
 * SmartcardError. Both sides must keep the transaction numbers and the field order in step.
 */
package org.selvovex.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISmartcardService extends IInterface {
 /**
  * Service-side base class: a concrete service extends it and implements the abstract methods.
  * Attaching itself under DESCRIPTOR lets queryLocalInterface find the object when the caller is
  * in the same process.
  */
 abstract public static class Stub extends Binder implements ISmartcardService {
  /**
   * Interface token written first in every request and checked by enforceInterface, so a caller
   * using a different string is rejected before any argument is read.
   */
  private static final String DESCRIPTOR = "org.selvovex.openmobileapi.service.ISmartcardService";
  public Stub() {
   this.attachInterface(this, DESCRIPTOR);
  }
  /**
   * Returns null for a null binder. It returns the object itself when queryLocalInterface finds a
   * local implementation, so calls are direct Java calls with no marshalling. Otherwise it returns
   * a new Proxy that sends each call through transact.
   */
  public static ISmartcardService asInterface(IBinder objectName) {
   if (objectName == null) {
    return null;
   }
   IInterface iInterface = objectName.queryLocalInterface(DESCRIPTOR);
   if ((iInterface != null) && (iInterface instanceof ISmartcardService)) {
    return (ISmartcardService) iInterface;
   }
   return new Proxy(objectName);
  }
  public IBinder asBinder() {
   return this;
  }
  /**
   * Dispatches an incoming call by code. Each handled case reads the arguments in the order the
   * Proxy wrote them and creates a fresh SmartcardError for the implementation to fill. It then
   * writes the reply as the no-exception marker, the result if there is one, an int flag and the
   * error parcel. Returning true marks the code as handled, and unknown codes go to
   * Binder.onTransact.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
   switch (code) {
    // Answers the descriptor query with the interface token; this case does not call
    // enforceInterface.
    case INTERFACE_TRANSACTION: {
     reply.writeString(DESCRIPTOR);
     return true;
    }
    case TRANSACTION_closeChannel: {
     // enforceInterface throws SecurityException if the token in data is not DESCRIPTOR, so a
     // mismatched caller never reaches closeChannel.
     data.enforceInterface(DESCRIPTOR);
     long _arg0;
     _arg0 = data.readLong();
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     this.closeChannel(_arg0, err);
     reply.writeNoException();
     // A flag of 1 tells the Proxy that a SmartcardError follows. The Proxy reads this int after
     // the result and only then parses the error, so the flag must come before writeToParcel.
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_getReaders: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String[] _result;
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     _result = this.getReaders(err);
     reply.writeNoException();
     // The array is written before the error flag, matching the Proxy's createStringArray followed
     // by readInt.
     reply.writeStringArray(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_isCardPresent: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String _arg0;
     _arg0 = data.readString();
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     boolean _result;
     _result = this.isCardPresent(_arg0, err);
     reply.writeNoException();
     // The boolean travels as an int, 1 for true and 0 for false, and the Proxy turns any nonzero
     // value back into true.
     reply.writeInt(_result ? 1 : 0);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_getAtr: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String _arg0;
     _arg0 = data.readString();
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     byte[] _result;
     _result = this.getAtr(_arg0, err);
     reply.writeNoException();
     reply.writeByteArray(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_openChannel: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String _arg0;
     _arg0 = data.readString();
     org.selvovex.openmobileapi.service.ISmartcardServiceCallback _arg1;
     // The callback crosses as a strong binder, and asInterface turns it back into a callback
     // object, or null if the client sent a null binder.
     _arg1 = org.selvovex.openmobileapi.service.ISmartcardServiceCallback.Stub
     .asInterface(data.readStrongBinder());
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     long _result;
     _result = this.openChannel(_arg0, _arg1, err);
     reply.writeNoException();
     reply.writeLong(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_openLogicalChannel: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String _arg0;
     _arg0 = data.readString();
     byte[] _arg1;
     // createByteArray returns a new array holding the AID bytes, or null if the client wrote a
     // null array.
     _arg1 = data.createByteArray();
     org.selvovex.openmobileapi.service.ISmartcardServiceCallback _arg2;
     _arg2 = org.selvovex.openmobileapi.service.ISmartcardServiceCallback.Stub
     .asInterface(data.readStrongBinder());
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     long _result;
     _result = this.openLogicalChannel(_arg0, _arg1, _arg2, err);
     reply.writeNoException();
     reply.writeLong(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_openBasicChannel: {
     data.enforceInterface(DESCRIPTOR);
     java.lang.String _arg0;
     _arg0 = data.readString();
     byte[] _arg1;
     _arg1 = data.createByteArray();
     org.selvovex.openmobileapi.service.ISmartcardServiceCallback _arg2;
     _arg2 = org.selvovex.openmobileapi.service.ISmartcardServiceCallback.Stub
     .asInterface(data.readStrongBinder());
     SmartcardError err = new SmartcardError();
     long _result;
     _result = this.openBasicChannel(_arg0, _arg1, _arg2, err);
     reply.writeNoException();
     reply.writeLong(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_transmit: {
     data.enforceInterface(DESCRIPTOR);
     long _arg0;
     // The channel handle comes first and the command bytes second, the same order transmit writes
     // them.
     _arg0 = data.readLong();
     byte[] _arg1;
     _arg1 = data.createByteArray();
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     byte[] _result;
     _result = this.transmit(_arg0, _arg1, err);
     reply.writeNoException();
     reply.writeByteArray(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
    case TRANSACTION_getSelectResponse: {
     data.enforceInterface(DESCRIPTOR);
     long _arg0;
     _arg0 = data.readLong();
     org.selvovex.openmobileapi.service.SmartcardError err = new org.selvovex.openmobileapi.service.SmartcardError();
     byte[] _result;
     _result = this.getSelectResponse(_arg0, err);
     reply.writeNoException();
     reply.writeByteArray(_result);
     if ((err != null)) {
      reply.writeInt(1);
      err.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
     } else {
      reply.writeInt(0);
     }
     return true;
    }
   }
   return super.onTransact(code, data, reply, flag);
  }
  /**
   * Client-side implementation that forwards each call to the remote binder held in remote.
   */
  private static class Proxy implements ISmartcardService {
   private IBinder remote;
   Proxy(IBinder remote) {
    this.remote = remote;
   }
   /**
    * Each Proxy method follows the same steps. It obtains two Parcels, writes the token and
    * arguments, and transacts with flags 0 so the call blocks until the reply arrives. It then
    * rethrows any exception the service recorded and reads the result and the error flag in the
    * order onTransact wrote them. The finally block recycles both Parcels even when transact
    * throws RemoteException.
    */
   public long openChannel(java.lang.String reader, org.selvovex.openmobileapi.service.ISmartcardServiceCallback callback,
                           org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeString(reader);
     // A null callback is sent as a null binder, which the Stub side turns back into a null
     // callback.
     data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
     remote.transact(Stub.TRANSACTION_openChannel, data, reply, 0);
     // Rethrows an exception the service recorded in place of writeNoException. Without this step,
     // the reads that follow would misread the reply.
     reply.readException();
     result = reply.readLong();
     // error is filled in place rather than returned, so callers pass a non-null SmartcardError.
     // Its contents are replaced only when the flag is nonzero.
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
   public long openLogicalChannel(java.lang.String reader, byte[] aid, org.selvovex.openmobileapi.service.ISmartcardServiceCallback callback,
                                  org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeString(reader);
     data.writeByteArray(aid);
     data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
     remote.transact(Stub.TRANSACTION_openLogicalChannel, data, reply, 0);
     reply.readException();
     result = reply.readLong();
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
   /**
    * Not declared by ISmartcardService; it reports the token this Proxy writes at the head of each
    * request.
    */
   public String getInterfaceDescriptor() {
    return DESCRIPTOR;
   }
   public void closeChannel(long channelHandle, org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeLong(channelHandle);
     remote.transact(Stub.TRANSACTION_closeChannel, data, reply, 0);
     reply.readException();
     if (0 != reply.readInt()) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
   }
   public byte[] transmit(long channelHandle, byte[] command,
                          org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] response;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeLong(channelHandle);
     data.writeByteArray(command);
     remote.transact(Stub.TRANSACTION_transmit, data, reply, 0);
     reply.readException();
     // createByteArray yields null if the service wrote a null array, so callers must handle a
     // null response.
     response = reply.createByteArray();
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return response;
   }
   public byte[] getAtr(java.lang.String reader, org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeString(reader);
     remote.transact(Stub.TRANSACTION_getAtr, data, reply, 0);
     reply.readException();
     result = reply.createByteArray();
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
   public java.lang.String[] getReaders(org.selvovex.openmobileapi.service.SmartcardError error) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    java.lang.String[] result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     remote.transact(Stub.TRANSACTION_getReaders, data, reply, 0);
     reply.readException();
     result = reply.createStringArray();
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
   /**
    * Returns the wrapped remote binder rather than the Proxy, so writing this object into a Parcel
    * sends the service's own binder.
    */
   public android.os.IBinder asBinder() {
    return remote;
   }
   public long openBasicChannel(java.lang.String reader, byte[] aid, org.selvovex.openmobileapi.service.ISmartcardServiceCallback callback,
                                org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    long result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeString(reader);
     data.writeByteArray(aid);
     data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
     remote.transact(Stub.TRANSACTION_openBasicChannel, data, reply, 0);
     reply.readException();
     result = reply.readLong();
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
   public boolean isCardPresent(java.lang.String reader, org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeString(reader);
     remote.transact(Stub.TRANSACTION_isCardPresent, data, reply, 0);
     reply.readException();
     // The first int is the boolean result and the second is the error flag; swapping these reads
     // would misread both.
     _result = (0 != reply.readInt());
     if ((0 != reply.readInt())) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return _result;
   }
   public byte[] getSelectResponse(long channelHandle, org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    byte[] result;
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeLong(channelHandle);
     remote.transact(Stub.TRANSACTION_getSelectResponse, data, reply, 0);
     reply.readException();
     result = reply.createByteArray();
     if (0 != reply.readInt()) {
      error.readFromParcel(reply);
     }
    } finally {
     reply.recycle();
     data.recycle();
    }
    return result;
   }
  }
  /**
   * Codes start at FIRST_CALL_TRANSACTION and run from +0 to +8, and Stub and Proxy both take them
   * from these constants. A service and a client built with different numbering would dispatch
   * calls to the wrong method.
   */
  static final int TRANSACTION_closeChannel = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_getReaders = (IBinder.FIRST_CALL_TRANSACTION + 1);
  static final int TRANSACTION_isCardPresent = (IBinder.FIRST_CALL_TRANSACTION + 2);
  static final int TRANSACTION_getAtr = (IBinder.FIRST_CALL_TRANSACTION + 3);
  static final int TRANSACTION_openChannel = (IBinder.FIRST_CALL_TRANSACTION + 4);
  static final int TRANSACTION_openLogicalChannel = (IBinder.FIRST_CALL_TRANSACTION + 5);
  static final int TRANSACTION_openBasicChannel = (IBinder.FIRST_CALL_TRANSACTION + 6);
  static final int TRANSACTION_transmit = (IBinder.FIRST_CALL_TRANSACTION + 7);
  static final int TRANSACTION_getSelectResponse = (IBinder.FIRST_CALL_TRANSACTION + 8);
 }
 /**
  * Implemented by Stub subclasses on the service side and by Proxy on the client side. Each method
  * can fill the passed SmartcardError in addition to throwing RemoteException when the transaction
  * itself fails.
  */
 public long openLogicalChannel(String reader, byte[] aid, ISmartcardServiceCallback callback, SmartcardError error) throws android.os.RemoteException;
 public void closeChannel(long channelHandle, SmartcardError error) throws RemoteException;
 public byte[] transmit(long channelHandle, byte[] command, SmartcardError error) throws RemoteException;
 public byte[] getAtr(String reader, SmartcardError error) throws RemoteException;
 public long openChannel(String reader, ISmartcardServiceCallback callback, SmartcardError error) throws android.os.RemoteException;
 public String[] getReaders(SmartcardError error) throws RemoteException;
 public long openBasicChannel(java.lang.String reader, byte[] aid, org.selvovex.openmobileapi.service.ISmartcardServiceCallback callback,
                              org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException;
 public boolean isCardPresent(java.lang.String reader, org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException;
 public byte[] getSelectResponse(long channelHandle, org.selvovex.openmobileapi.service.SmartcardError error) throws android.os.RemoteException;
}
