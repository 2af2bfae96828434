package com.zalvavex.scale.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.util.HLog;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds the GATT link to the scale for MainEnActivity, which binds it. The scale's services are
 * not named anywhere, so after discovery every characteristic that can notify or indicate is
 * turned on, and each value it sends is broadcast as ACTION_DATA_AVAILABLE with the raw bytes
 * under EXTRA_DATA.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";

	public final static String ACTION_GATT_CONNECTED = "com.zalvavex.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.zalvavex.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zalvavex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.zalvavex.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.zalvavex.bluetooth.le.EXTRA_DATA";

	/** Client Characteristic Configuration descriptor, which switches notifications on. */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	/** Descriptors still to write: GATT takes one write at a time, the next goes on onDescriptorWrite. */
	private final LinkedList<BluetoothGattDescriptor> descriptorQueue = new LinkedList<BluetoothGattDescriptor>();

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				GVariable.bleConnected = true;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				HLog.i(TAG, "onConnectionStateChange", "Connected to GATT server");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				GVariable.bleConnected = false;
				synchronized (descriptorQueue) {
					descriptorQueue.clear();
				}
				HLog.i(TAG, "onConnectionStateChange", "Disconnected from GATT server");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				HLog.e(TAG, "onServicesDiscovered", "status " + status);
				return;
			}
			enableNotifications(gatt);
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			writeNextDescriptor(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};

	/**
	 * Turns on every characteristic that notifies or indicates, and queues the writes of their
	 * 0x2902 descriptors.
	 */
	private void enableNotifications(BluetoothGatt gatt) {
		synchronized (descriptorQueue) {
			descriptorQueue.clear();
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					boolean notify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
					boolean indicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
					if (!notify && !indicate) {
						continue;
					}
					if (!gatt.setCharacteristicNotification(characteristic, true)) {
						HLog.e(TAG, "enableNotifications", "refused " + characteristic.getUuid());
						continue;
					}
					BluetoothGattDescriptor descriptor = characteristic
							.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						descriptorQueue.add(descriptor);
					}
				}
			}
		}
		writeNextDescriptor(gatt);
	}

	private void writeNextDescriptor(BluetoothGatt gatt) {
		synchronized (descriptorQueue) {
			while (!descriptorQueue.isEmpty()) {
				if (gatt.writeDescriptor(descriptorQueue.poll())) {
					return;
				}
			}
		}
	}

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(final String action, byte[] data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Gets the Bluetooth adapter. Returns false when the device has none.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				HLog.e(TAG, "initialize", "Unable to initialize BluetoothManager");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			HLog.e(TAG, "initialize", "Unable to obtain a BluetoothAdapter");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the scale at address. The same address reuses the existing GATT client; another
	 * one closes it first. The result arrives as ACTION_GATT_CONNECTED.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			HLog.e(TAG, "connect", "BluetoothAdapter not initialized or unspecified address");
			return false;
		}
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		close();
		final BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			HLog.e(TAG, "connect", "Device not found: " + address);
			return false;
		}
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	/**
	 * Drops the link; ACTION_GATT_DISCONNECTED follows from the callback.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * Releases the GATT client; the next connect starts a new one.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
		GVariable.bleConnected = false;
	}
}
