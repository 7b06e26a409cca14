/*
 * Defines a Binder interface, in the shape of AIDL output, for starting, stopping and querying a
 * server and an install flow across processes. Callers get an implementation through
 * Stub.asInterface. That returns the local object when the binder lives in the same process, and a
 * Proxy otherwise. Each Proxy method writes the interface token, sends its transaction code,
 * rethrows any remote exception and reads the result. Stub.onTransact checks the token, calls the
 * matching abstract method and writes the reply, so both sides must agree on codes, argument order
 * and booleans sent as ints.
 */
package com.samsung.swift.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISwiftService extends IInterface {
	public static abstract class Stub extends Binder implements ISwiftService {
		/**
		 * Every Proxy call writes this token and onTransact checks it, so both processes must use
		 * the same string or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.samsung.swift.service.ISwiftService";

		/**
		 * These codes link each Proxy call to a case in onTransact. They need not follow
		 * declaration order, but each must stay unique and identical on both sides.
		 */
		static final int TRANSACTION_getRootUrl = 1;
		static final int TRANSACTION_getInstallWorldReadable = 10;
		static final int TRANSACTION_getCurrentNetworkName = 12;
		static final int TRANSACTION_installProgress = 6;
		static final int TRANSACTION_installState = 8;
		static final int TRANSACTION_installedFile = 7;
		static final int TRANSACTION_install = 5;
		static final int TRANSACTION_isServerRunning = 11;
		static final int TRANSACTION_restart = 4;
		static final int TRANSACTION_setInstallWorldReadable = 9;
		static final int TRANSACTION_start = 3;
		static final int TRANSACTION_stop = 2;

		/**
		 * Cast an IBinder object into an ISwiftService interface, generating a
		 * proxy if needed.
		 */
		public static ISwiftService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			// queryLocalInterface returns the object attached in the Stub constructor when caller
			// and service share a process, so those calls skip parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISwiftService) {
				return (ISwiftService) iin;
			}

			// Otherwise every call goes through transact to the remote binder.
			return new Proxy(obj);
		}

		public Stub() {
			// Registers this object under DESCRIPTOR so that asInterface can find it locally.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException {
			switch (code) {
				// A peer uses this framework code to ask for the descriptor. It carries no token,
				// so it is answered without enforceInterface.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getRootUrl:
					// enforceInterface throws if the token written by Proxy does not match, before
					// the method runs.
					data.enforceInterface(DESCRIPTOR);
					String rootUrl = getRootUrl();
					// writeNoException goes before the result because Proxy calls readException
					// first and then reads the value; the two sides must use the same order.
					reply.writeNoException();
					reply.writeString(rootUrl);
					return true;
				case TRANSACTION_stop:
					data.enforceInterface(DESCRIPTOR);
					boolean stop = stop();
					reply.writeNoException();
					// Booleans travel as ints, 1 for true and 0 for false; Proxy treats any
					// nonzero value as true.
					reply.writeInt(stop ? 1 : 0);
					return true;
				case TRANSACTION_start:
					data.enforceInterface(DESCRIPTOR);
					boolean start = start();
					reply.writeNoException();
					reply.writeInt(start ? 1 : 0);
					return true;
				case TRANSACTION_restart:
					data.enforceInterface(DESCRIPTOR);
					boolean restart = restart();
					reply.writeNoException();
					reply.writeInt(restart ? 1 : 0);
					return true;
				case TRANSACTION_install:
					data.enforceInterface(DESCRIPTOR);
					boolean install = install();
					reply.writeNoException();
					reply.writeInt(install ? 1 : 0);
					return true;
				case TRANSACTION_installProgress:
					data.enforceInterface(DESCRIPTOR);
					int installProgress = installProgress();
					reply.writeNoException();
					reply.writeInt(installProgress);
					return true;
				case TRANSACTION_installedFile:
					data.enforceInterface(DESCRIPTOR);
					String installedFile = installedFile();
					reply.writeNoException();
					reply.writeString(installedFile);
					return true;
				case TRANSACTION_installState:
					data.enforceInterface(DESCRIPTOR);
					int installState = installState();
					reply.writeNoException();
					reply.writeInt(installState);
					return true;
				case TRANSACTION_setInstallWorldReadable:
					data.enforceInterface(DESCRIPTOR);
					// This is the only call with an argument, read after the token in the same
					// order that Proxy writes it.
					boolean worldReadable = data.readInt() != 0;
					setInstallWorldReadable(worldReadable);
					// Even with no return value, the exception header is still written so that
					// Proxy's readException finds it.
					reply.writeNoException();
					return true;
				case TRANSACTION_getInstallWorldReadable:
					data.enforceInterface(DESCRIPTOR);
					boolean isReadable = getInstallWorldReadable();
					reply.writeNoException();
					reply.writeInt(isReadable ? 1 : 0);
					return true;
				case TRANSACTION_isServerRunning:
					data.enforceInterface(DESCRIPTOR);
					boolean isRunning = isServerRunning();
					reply.writeNoException();
					reply.writeInt(isRunning ? 1 : 0);
					return true;
				case TRANSACTION_getCurrentNetworkName:
					data.enforceInterface(DESCRIPTOR);
					String currentNetworkName = getCurrentNetworkName();
					reply.writeNoException();
					reply.writeString(currentNetworkName);
					return true;
			}
			// Codes not handled here go to Binder, which answers framework codes or returns false.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISwiftService {
			/**
			 * Every transact uses flag 0, so each call blocks until the remote side has replied.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String getRootUrl() throws RemoteException {
				// Both parcels come from a shared pool and go back through recycle in finally,
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String rootUrl;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getRootUrl, data, reply, 0);
					// readException rethrows an exception reported by the service as a local
					// exception before any result is read.
					reply.readException();
					rootUrl = reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return rootUrl;
			}

			@Override
			public boolean stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// If transact or readException throws, the exception leaves after finally runs, so
				// callers never receive this default.
				boolean stop = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
					stop = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return stop;
			}

			@Override
			public boolean start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean start = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_start, data, reply, 0);
					reply.readException();
					start = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return start;
			}

			@Override
			public boolean restart() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean restart = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_restart, data, reply, 0);
					reply.readException();
					restart = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return restart;
			}

			@Override
			public boolean install() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean install = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_install, data, reply, 0);
					reply.readException();
					install = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return install;
			}

			@Override
			public int installProgress() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int installProgress;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_installProgress, data, reply, 0);
					reply.readException();
					installProgress = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return installProgress;
			}

			@Override
			public String installedFile() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String installedFile;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_installedFile, data, reply, 0);
					reply.readException();
					installedFile = reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return installedFile;
			}

			@Override
			public int installState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int installState;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_installState, data, reply, 0);
					reply.readException();
					installState = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return installState;
			}

			@Override
			public void setInstallWorldReadable(boolean worldReadable)
			throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The flag follows the token, matching the order in which onTransact reads
					// them.
					data.writeInt(worldReadable ? 1 : 0);
					mRemote.transact(TRANSACTION_setInstallWorldReadable,
									 data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean getInstallWorldReadable() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean isReadable = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getInstallWorldReadable,
									 data, reply, 0);
					reply.readException();
					isReadable = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return isReadable;
			}

			@Override
			public boolean isServerRunning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean isRunning = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isServerRunning,
									 data, reply, 0);
					reply.readException();
					isRunning = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return isRunning;
			}

			@Override
			public String getCurrentNetworkName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String currentNetworkName;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentNetworkName,
									 data, reply, 0);
					reply.readException();
					currentNetworkName = reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return currentNetworkName;
			}

		}
	}

	/**
	 * Implemented by the service through Stub and by Proxy. Each method is reached remotely
	 * through its own transaction code.
	 */
	public int installProgress() throws RemoteException;

	public String getRootUrl() throws RemoteException;

	public String getCurrentNetworkName() throws RemoteException;

	public void setInstallWorldReadable(boolean worldReadable)
	throws RemoteException;

	public String installedFile() throws RemoteException;

	public int installState() throws RemoteException;

	public boolean stop() throws RemoteException;

	public boolean start() throws RemoteException;

	public boolean restart() throws RemoteException;

	public boolean install() throws RemoteException;

	public boolean getInstallWorldReadable() throws RemoteException;

	public boolean isServerRunning() throws RemoteException;

}
