// Stand-in for the Bluetooth body-fat scale: a device named "Body-Scale" near the phone. Under
// Robolectric it feeds the app's own Bluetooth code: its advertisements go to the scan callbacks
// the app registered with startLeScan, and a connecting scale answers the GATT link the app opens
// (one service with a notifying characteristic) and sends its weight as notifications. The bytes
// are the frames util.DataUtil documents: the advertisement's manufacturer data 0x03 0x06 WH WL BAT
// (0.05 kg steps, big-endian) and the 20-byte notification 0x03 0x06 ... (0.01 kg, little-endian
// at bytes 11-12, battery at 13).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Scale {

	private static final String NAME = "Body-Scale";
	/** The scale that sends its weight in its advertisement. */
	private static final String BROADCAST_ADDRESS = "C8:FD:19:4A:20:01";
	/** The scale that sends its weight over a GATT connection. */
	public static final String CONNECTING_ADDRESS = "C8:FD:19:4A:20:02";
	private static final int RSSI = -60;

	private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	private static final UUID WEIGHT = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** AD structures every advertisement carries: flags (LE general discoverable) and the complete name. */
	private static final byte[] FLAGS_AND_NAME = { 0x02, 0x01, 0x06, 0x0B, 0x09, 'B', 'o', 'd', 'y', '-', 'S', 'c', 'a', 'l', 'e' };

	private Scale() {
	}

	/** A broadcast scale advertises a weight (kg) and battery (percent). */
	public static void broadcast(float kg, int battery) {
		int raw = Math.round(kg * 20);
		byte[] data = { 0x06, (byte) 0xFF, 0x03, 0x06, (byte) (raw >> 8), (byte) raw, (byte) battery };
		advertise(BROADCAST_ADDRESS, concat(FLAGS_AND_NAME, data));
	}

	/**
	 * A connecting scale sends a weight (kg) and battery (percent): while the app has no link up it
	 * advertises; it answers the link the app opens (or reopens) and notifies the frame on it.
	 */
	public static void connectAndNotify(float kg, int battery) {
		BluetoothGatt gatt = gatt();
		long end = System.currentTimeMillis() + 5000;
		while ((gatt == null || !shadowOf(gatt).isConnected()) && System.currentTimeMillis() < end) {
			advertise(CONNECTING_ADDRESS, FLAGS_AND_NAME);
			pause();
			gatt = gatt();
			if (gatt != null && !shadowOf(gatt).isConnected() && gatt.getService(SERVICE) == null) {
				// a link just opened: the scale comes up on it with its service
				BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
				BluetoothGattCharacteristic weight = new BluetoothGattCharacteristic(WEIGHT,
						BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
				weight.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
				service.addCharacteristic(weight);
				shadowOf(gatt).addDiscoverableService(service);
				shadowOf(gatt).allowCharacteristicNotification(weight);
				shadowOf(gatt).notifyConnection(CONNECTING_ADDRESS);
				idle();
			}
		}
		if (gatt == null || !shadowOf(gatt).isConnected()) {
			throw new IllegalStateException("the app opened no GATT link to the scale");
		}
		int raw = Math.round(kg * 100);
		byte[] frame = new byte[20];
		frame[0] = 0x03;
		frame[1] = 0x06;
		frame[11] = (byte) raw;
		frame[12] = (byte) (raw >> 8);
		frame[13] = (byte) battery;
		BluetoothGattCharacteristic weight = gatt.getService(SERVICE).getCharacteristic(WEIGHT);
		weight.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, weight);
		idle();
	}

	/** The connecting scale goes out of reach: its link drops. */
	public static void disconnect() {
		BluetoothGatt gatt = gatt();
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(CONNECTING_ADDRESS);
			idle();
		}
	}

	/** The app's open GATT link to the connecting scale, or null. */
	private static BluetoothGatt gatt() {
		List<BluetoothGatt> gatts = shadowOf(device(CONNECTING_ADDRESS)).getBluetoothGatts();
		for (int i = gatts.size() - 1; i >= 0; i--) {
			if (!shadowOf(gatts.get(i)).isClosed()) {
				return gatts.get(i);
			}
		}
		return null;
	}

	private static BluetoothDevice device(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(NAME);
		return device;
	}

	/** One advertisement to every scan the app runs; a scan the app is about to start gets a moment. */
	private static void advertise(String address, byte[] data) {
		byte[] scanRecord = new byte[62];
		System.arraycopy(data, 0, scanRecord, 0, data.length);
		BluetoothDevice device = device(address);
		List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<BluetoothAdapter.LeScanCallback>();
		long end = System.currentTimeMillis() + 2000;
		while (callbacks.isEmpty() && System.currentTimeMillis() < end) {
			callbacks.addAll(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
			if (callbacks.isEmpty()) {
				pause();
			}
		}
		for (BluetoothAdapter.LeScanCallback callback : callbacks) {
			callback.onLeScan(device, RSSI, scanRecord);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static void pause() {
		idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
