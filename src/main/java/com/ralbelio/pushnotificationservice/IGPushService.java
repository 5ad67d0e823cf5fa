/*
 * Defines a Binder IPC contract for a push-notification service: calls for push times, silence
 * hours, stop and resume, alias and tags, notification counts and clearing, and notification
 * builders. A client wraps a service IBinder with Stub.asInterface and calls the interface
 * methods. When the service is in another process, Proxy writes each call's arguments into a
 * Parcel under a transaction code, and the service's Stub.onTransact reads them back in the same
 * order and calls its own implementation. Proxy and Stub must agree on the descriptor, each
 * transaction code and the order and encoding of every argument. Default is an implementation that
 * does nothing, and setDefaultImpl installs one process-wide fallback that Proxy uses when a
 * transaction is not handled.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IGPushService extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IGPushService
    {
        /**
         * Interface token that Proxy writes at the start of every call and onTransact checks with
         * enforceInterface. Both ends must use exactly this string, or the receiving side rejects
         * the parcel.
         */
        private static final String DESCRIPTOR = "com.ralbelio.pushnotificationservice.IGPushService";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process and no parceling takes place.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ralbelio.pushnotificationservice.IGPushService interface,
         * generating a proxy if needed.
         */
        public static IGPushService asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy that would fail on its first call.
            if ((obj==null)) {
                return null;
            }
            // In the same process this returns the Stub registered in the constructor, and calls
            // then go to it directly as plain method calls.
            IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IGPushService))) {
                return ((IGPushService)iin);
            }
            // Otherwise the binder belongs to another process, so each call is marshalled through
            // a Proxy.
            return new IGPushService.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case first checks the interface token, then reads the arguments in the order the
         * matching Proxy method wrote them, calls the implementation and writes the reply.
         * Returning true marks the code as handled; Proxy sees a false status only when an unknown
         * code falls through to the default branch.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor=DESCRIPTOR;
            switch (code)
            {
                // Answers the framework's descriptor query with DESCRIPTOR and needs no token
                // check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setPushTime:
                {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    // A nullable Parcelable is preceded by an int flag: 0 means the caller passed
                    // null, and any other value means the object's fields follow. Proxy writes 1
                    // or 0 here.
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    List<String> _arg1;
                    // Reads the list written by writeStringList; a null list on the sending side
                    // arrives here as null.
                    _arg1=data.createStringArrayList();
                    int _arg2;
                    _arg2=data.readInt();
                    int _arg3;
                    _arg3=data.readInt();
                    this.setPushTime(_arg0, _arg1, _arg2, _arg3);
                    // Marks the reply as free of exceptions, so the caller's readException returns
                    // normally; an exception thrown by setPushTime is left to Binder to report
                    // instead.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSilenceTime:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    int _arg1;
                    _arg1=data.readInt();
                    int _arg2;
                    _arg2=data.readInt();
                    int _arg3;
                    _arg3=data.readInt();
                    int _arg4;
                    _arg4=data.readInt();
                    this.setSilenceTime(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPush:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.stopPush(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumePush:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.resumePush(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPushStopped:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    boolean _result=this.isPushStopped(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false;
                    // Proxy.isPushStopped turns any nonzero value back into true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setAliasAndTags:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    String _arg1;
                    // The alias is a plain String, which carries its own null marker, so no
                    // presence flag comes before it.
                    _arg1=data.readString();
                    List<String> _arg2;
                    _arg2=data.createStringArrayList();
                    this.setAliasAndTags(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLatestNotificationNumber:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    int _arg1;
                    _arg1=data.readInt();
                    this.setLatestNotificationNumber(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearAllNotifications:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.clearAllNotifications(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearNotificationById:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    int _arg1;
                    _arg1=data.readInt();
                    this.clearNotificationById(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterApp:
                {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // This is the only call without a context object: just the package name is
                    // sent.
                    _arg0=data.readString();
                    this.unregisterApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBasicNotificationBuilder:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    GPushBasicNotificationBuilder _arg1;
                    // The builder has its own presence flag, read after the context object's, so
                    // either one can be null on its own.
                    if ((0!=data.readInt())) {
                        _arg1=GPushBasicNotificationBuilder.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1=null;
                    }
                    this.setBasicNotificationBuilder(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCustomNotificationBuilder:
                {
                    data.enforceInterface(descriptor);
                    GPushContextInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0=GPushContextInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    int _arg1;
                    // The int id sits between the two Parcelables, and
                    // Proxy.setCustomNotificationBuilder writes it in the same place.
                    _arg1=data.readInt();
                    GPushCustomNotificationBuilder _arg2;
                    if ((0!=data.readInt())) {
                        _arg2=GPushCustomNotificationBuilder.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg2=null;
                    }
                    this.setCustomNotificationBuilder(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IGPushService
        {
            /**
             * The remote service's binder that every call is sent through; asBinder hands this
             * out, not the Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote=remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void setPushTime(GPushContextInfo contextInfo, List<String> pushTimes, int type, int startIndex) throws RemoteException
            {
                // Both parcels come from the framework's pool and are recycled in the finally
                // block, whether the call returns, falls back to the default or throws.
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    // The token must come first because onTransact checks it before reading
                    // anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Arguments are written in the order onTransact reads them: context flag and
                    // object, list, type, startIndex. Changing the order on only one side makes
                    // the receiver read the wrong values.
                    _data.writeStringList(pushTimes);
                    _data.writeInt(type);
                    _data.writeInt(startIndex);
                    // Flag 0 makes this a blocking two-way call that returns after the service has
                    // filled _reply.
                    boolean _status=mRemote.transact(TRANSACTION_setPushTime, _data, _reply, 0);
                    // A false status means the receiver did not handle this code; the call then
                    // goes to the installed default implementation, if there is one, and the empty
                    // reply is never read.
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setPushTime(contextInfo, pushTimes, type, startIndex);
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                }
                finally {
                    // Recycling both parcels here frees them even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSilenceTime(GPushContextInfo contextInfo, int startHour, int startMinute, int endHour, int endMinute) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(startHour);
                    _data.writeInt(startMinute);
                    _data.writeInt(endHour);
                    _data.writeInt(endMinute);
                    // Writes the four time fields in the order start hour, start minute, end hour,
                    // end minute, matching the four reads in onTransact.
                    boolean _status=mRemote.transact(TRANSACTION_setSilenceTime, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setSilenceTime(contextInfo, startHour, startMinute, endHour, endMinute);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopPush(GPushContextInfo contextInfo) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_stopPush, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().stopPush(contextInfo);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void resumePush(GPushContextInfo contextInfo) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_resumePush, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().resumePush(contextInfo);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isPushStopped(GPushContextInfo contextInfo) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_isPushStopped, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        // Returning from inside try still runs the finally block, so the parcels
                        // are recycled on this path as well.
                        return getDefaultImpl().isPushStopped(contextInfo);
                    }
                    _reply.readException();
                    // The reply carries the result as an int after the exception marker, so
                    // readException must run first.
                    _result=0!=_reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void setAliasAndTags(GPushContextInfo contextInfo, String alias, List<String> tags) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeString(alias);
                    _data.writeStringList(tags);
                    boolean _status=mRemote.transact(TRANSACTION_setAliasAndTags, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setAliasAndTags(contextInfo, alias, tags);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setLatestNotificationNumber(GPushContextInfo contextInfo, int number) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(number);
                    boolean _status=mRemote.transact(TRANSACTION_setLatestNotificationNumber, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setLatestNotificationNumber(contextInfo, number);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void clearAllNotifications(GPushContextInfo contextInfo) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_clearAllNotifications, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().clearAllNotifications(contextInfo);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void clearNotificationById(GPushContextInfo contextInfo, int messageId) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(messageId);
                    boolean _status=mRemote.transact(TRANSACTION_clearNotificationById, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().clearNotificationById(contextInfo, messageId);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterApp(String pkgName) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name is written straight after the token, with no context
                    // object.
                    _data.writeString(pkgName);
                    boolean _status=mRemote.transact(TRANSACTION_unregisterApp, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().unregisterApp(pkgName);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder builder) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Each Parcelable gets its own 1/0 flag, so a null builder is sent even when
                    // the context object is present.
                    if ((builder!=null)) {
                        _data.writeInt(1);
                        builder.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_setBasicNotificationBuilder, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setBasicNotificationBuilder(contextInfo, builder);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int id, GPushCustomNotificationBuilder builder) throws RemoteException
            {
                Parcel _data=Parcel.obtain();
                Parcel _reply=Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((contextInfo!=null)) {
                        _data.writeInt(1);
                        contextInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(id);
                    if ((builder!=null)) {
                        _data.writeInt(1);
                        builder.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status=mRemote.transact(TRANSACTION_setCustomNotificationBuilder, _data, _reply, 0);
                    if (!_status&&getDefaultImpl()!=null) {
                        getDefaultImpl().setCustomNotificationBuilder(contextInfo, id, builder);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One fallback shared by every Proxy in the process; it stays null until
             * setDefaultImpl succeeds.
             */
            public static IGPushService sDefaultImpl;
        }

        /**
         * Each call's transaction code is an offset from FIRST_CALL_TRANSACTION. Proxy sends these
         * numbers and onTransact switches on them, so both ends must map each number to the same
         * method; renumbering one side makes the other run a different method.
         */
        static final int TRANSACTION_setPushTime=(IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_setSilenceTime=(IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_stopPush=(IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_resumePush=(IBinder.FIRST_CALL_TRANSACTION+3);
        static final int TRANSACTION_isPushStopped=(IBinder.FIRST_CALL_TRANSACTION+4);
        static final int TRANSACTION_setAliasAndTags=(IBinder.FIRST_CALL_TRANSACTION+5);
        static final int TRANSACTION_setLatestNotificationNumber=(IBinder.FIRST_CALL_TRANSACTION+6);
        static final int TRANSACTION_clearAllNotifications=(IBinder.FIRST_CALL_TRANSACTION+7);
        static final int TRANSACTION_clearNotificationById=(IBinder.FIRST_CALL_TRANSACTION+8);
        static final int TRANSACTION_unregisterApp=(IBinder.FIRST_CALL_TRANSACTION+9);
        static final int TRANSACTION_setBasicNotificationBuilder=(IBinder.FIRST_CALL_TRANSACTION+10);
        static final int TRANSACTION_setCustomNotificationBuilder=(IBinder.FIRST_CALL_TRANSACTION+11);

        /**
         * Accepts only the first non-null implementation: with no default set, setDefaultImpl(a)
         * returns true and stores a, and a later setDefaultImpl(b) returns false and leaves a in
         * place. Passing null always returns false.
         */
        public static boolean setDefaultImpl(IGPushService impl)
        {
            if (IGPushService.Stub.Proxy.sDefaultImpl==null&&impl!=null) {
                IGPushService.Stub.Proxy.sDefaultImpl=impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the shared fallback that Proxy methods call when transact returns false, or null
         * if none was set.
         */
        public static IGPushService getDefaultImpl()
        {
            return IGPushService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * setPushTime forwards a list of push times together with an int type and a start index; the
     * Stub subclass decides what these values mean.
     */
    public void setPushTime(GPushContextInfo contextInfo, List<String> pushTimes, int type, int startIndex) throws RemoteException;

    public void setSilenceTime(GPushContextInfo contextInfo, int startHour, int startMinute, int endHour, int endMinute) throws RemoteException;

    public void stopPush(GPushContextInfo contextInfo) throws RemoteException;

    public void resumePush(GPushContextInfo contextInfo) throws RemoteException;

    /**
     * The only call that returns a value; across processes it comes back through the reply parcel
     * as an int.
     */
    public boolean isPushStopped(GPushContextInfo contextInfo) throws RemoteException;

    public void setAliasAndTags(GPushContextInfo contextInfo, String alias, List<String> tags) throws RemoteException;

    public void setLatestNotificationNumber(GPushContextInfo contextInfo, int number) throws RemoteException;

    public void clearAllNotifications(GPushContextInfo contextInfo) throws RemoteException;

    public void clearNotificationById(GPushContextInfo contextInfo, int messageId) throws RemoteException;

    public void unregisterApp(String pkgName) throws RemoteException;

    public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder builder) throws RemoteException;

    public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int id, GPushCustomNotificationBuilder builder) throws RemoteException;

    /**
     * Implementation in which every method does nothing and isPushStopped reports false; it can be
     * passed to setDefaultImpl as a fallback.
     */
    public static class Default implements IGPushService
    {
        public void setPushTime(GPushContextInfo contextInfo, List<String> pushTimes, int type, int startIndex) throws RemoteException
        {
        }

        public void setSilenceTime(GPushContextInfo contextInfo, int startHour, int startMinute, int endHour, int endMinute) throws RemoteException
        {
        }

        public void stopPush(GPushContextInfo contextInfo) throws RemoteException
        {
        }

        public void resumePush(GPushContextInfo contextInfo) throws RemoteException
        {
        }

        public boolean isPushStopped(GPushContextInfo contextInfo) throws RemoteException
        {
            return false;
        }

        public void setAliasAndTags(GPushContextInfo contextInfo, String alias, List<String> tags) throws RemoteException
        {
        }

        public void setLatestNotificationNumber(GPushContextInfo contextInfo, int number) throws RemoteException
        {
        }

        public void clearAllNotifications(GPushContextInfo contextInfo) throws RemoteException
        {
        }

        public void clearNotificationById(GPushContextInfo contextInfo, int messageId) throws RemoteException
        {
        }

        public void unregisterApp(String pkgName) throws RemoteException
        {
        }

        public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder builder) throws RemoteException
        {
        }

        public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int id, GPushCustomNotificationBuilder builder) throws RemoteException
        {
        }

        /**
         * With no binder behind it, this object can only be called in-process and cannot be handed
         * to another process as an IBinder.
         */
        public IBinder asBinder()
        {
            return null;
        }
    }
}
