/*
 * Uploads firmware to a device over a Bluetooth RFCOMM serial socket. ConnectCommod checks the
 * input, prepares the adapter and creates the socket, then transferFirmware connects, sends a
 * reset command and waits for its acknowledgement. It then sends each EEPROM packet and each code
 * packet, each framed with a four-byte trailer and confirmed by text markers read back from the
 * socket. Progress and results go as Message codes to the Handler given to setHandler, which must
 * be set before ConnectCommod. The socket and adapter are static and shared by every instance,
 * streams are opened lazily and reused, and the calling thread blocks until the transfer ends.
 */
package com.dorsario.lock.library.firmware;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.TslBluetoothManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 升级设备中的connect工具类,通过socket传输升级文件
 */
@SuppressLint("DefaultLocale")
public class UpgradeConnectUtils {
	/**
	 * The standard Serial Port Profile UUID, so the socket carries a plain RFCOMM byte stream.
	 */
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	BluetoothDevice device;
	/**
	 * Static, so a ConnectCommod call on any instance replaces the socket seen by all of them.
	 */
	protected static BluetoothSocket socket;
	protected static BluetoothAdapter bluetoothAdapter;
	/**
	 * Opened by the first send or check call and reused for every later packet;
	 * getBTDataDataFinish and destory clear them.
	 */
	OutputStream outputStream = null;
	InputStream inputStream = null;
	List<String> eepromPackets;
	List<String> codePackets;
	private String resetData;
	/**
	 * Every progress and result message of transferFirmware goes here without a null check.
	 */
	private Handler callbackHandler;
	public void setHandler(Handler callbackHandler){
		this.callbackHandler = callbackHandler;
	}
	/**
	 * Result codes sent as msg.what; progress uses 9001 (EEPROM) and 9002 (code), with obj holding
	 * the count of acknowledged packets as a decimal string.
	 */
	public static final int SUCC_EEPROM_ALL_PACK_SUCC = 1001;
	public static final int ERROR_ALL_PACK_FAIL = 2001;
	public static final int ERROR_EEPROM_ALL_PACK_FAIL = 2002;
	public static final int ERROR_CODE_ALL_PACK_FAIL = 2003;
	/**
	 * Index of the next packet in the current stage; the senders read their list by it, so it
	 * advances only on an acknowledgement and is reset to 0 when each stage starts.
	 */
	int packetIndex = 0;
	/**
	 * Holds the text gathered by the latest check call, replaced rather than appended across
	 * calls; transferFirmware reads it after each stage to see whether the finish marker came with
	 * the last acknowledgement.
	 */
	private String receivedData = "";
	/**
	 * Set when a write fails, the input stream ends or a read throws; cleared when each transfer
	 * starts.
	 */
	private boolean linkLost = false;

	/**
	 * Returns 250 for null or empty eepromPackets, empty resetData or no adapter, 1 on success and
	 * 255 on failure; codePackets may be null or empty, which skips that stage.
	 */
	public int ConnectCommod(String resetData,BluetoothDevice device,List<String> eepromPackets,List<String> codePackets) {
		if (eepromPackets == null)
			return 250;
		if (eepromPackets.size() <= 0 || TextUtils.isEmpty(resetData)) {
			return 250;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {
				enableAdapter();
			}
			this.resetData = resetData;
			this.codePackets = codePackets;
			this.eepromPackets = eepromPackets;
			this.device = device;
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			createSocket();
			if (transferFirmware()) {
				return 1;
			} else {
				return 255;
			}
		}
		return 250;
	}

	/**
	 * 开启蓝牙
	 */
	private void enableAdapter() {
		// This loop spins until the adapter reports enabled, enable() refuses, or the thread is
		// interrupted, and calls enable() again every 50 ms.
		while (true) {
			if (bluetoothAdapter.isEnabled()) {
				break;
			}
			if (!bluetoothAdapter.enable()) {
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		bluetoothAdapter.cancelDiscovery();
	}

	/**
	 * 创建socket
	 */
	@SuppressLint("NewApi")
	private void createSocket() {
		try {
			// Only creates the socket; the connection is made in transferFirmware.
			socket = device.createRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException e) {
			// Message 3 reaches the callback as 255 through stateHandler.
			stateHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * 开启传输任务
	 * 
	 * @return true 传输成功
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private boolean transferFirmware() {
		try {
			if (socket == null) {
				return false;
			}
			receivedData = "";
			linkLost = false;
			// Blocks until connected; an IOException lands in the catch below, which closes the
			// socket and reports ERROR_ALL_PACK_FAIL.
			socket.connect();
			SendResetDataHandle(resetData);
			// True only once "UPDATASUCC" arrives; the failure marker in any case, or the end of
			// the stream without the success marker, gives false.
			boolean checkResetData = CheckReciveData("UPDATASUCC", "FAILELSE");
			if (!checkResetData) {
				stateHandler.sendEmptyMessage(2);
				return false;
			}
			stateHandler.sendEmptyMessage(1);
			if (eepromPackets != null && eepromPackets.size() > 0) {
				packetIndex = 0;
				// i only counts how many packets remain, while the packet comes from packetIndex;
				// i-- on a rejection keeps them in step. Example: 3 packets with packet 1 rejected
				// once gives 4 sends and packetIndex ends at 3.
				for (int i = 0; i < eepromPackets.size(); i++) {
					SendEEPROMDataHandle();
					// linkLost is tested first so a failed write does not block waiting for a
					// reply; CheckSendData can also set it, which the else branch then sees.
					if (!linkLost && CheckSendData("upeesucc", "upeefail")) {
						packetIndex++;
						Message msg = callbackHandler.obtainMessage();
						msg.what = 9001;
						msg.obj = packetIndex + "";
						if(TslBluetoothManager.DEBUG_LOG()){
							Log.d("BluetoothGatt", "当前发送eeprom的包数：" + packetIndex + "----eeprom 总包数：" + eepromPackets.size());
						}
						callbackHandler.sendMessage(msg);
					} else {
						// A rejected packet is sent again at the same packetIndex, and no retry
						// limit exists. If the link is lost, the transfer ends.
						if (linkLost) {
							callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
							return false;
						}
						i--;
						continue;
					}
				}

				// 判断eeprom是否全部发送成功
				if (!TextUtils.isEmpty(receivedData) || CheckSendData("upeefinish", "upeetifail")) {
					if (!receivedData.contains("upeefinish") && !CheckSendData("upeefinish", "upeetifail")) {
						// eeprom 传输失败
						callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
						return false;
					}

				} else {
					// eeprom 传输失败
					callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
					return false;
				}

			}
			// CODE
			if (codePackets != null && codePackets.size() > 0) {
				packetIndex = 0;
				for (int i = 0; i < codePackets.size(); i++) {
					try {
						// Unlike the EEPROM sender, write errors throw here and end the transfer
						// at once.
						SendCodeDataHandle();
					} catch (IOException e) {
						// code 传输失败
						callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
						return false;
					}
					// No linkLost test before waiting; if the stream has ended, CheckSendData sets
					// linkLost and the else branch stops.
					if (CheckSendData("upcosucc", "upcofail")) {
						packetIndex++;
						Message msg = callbackHandler.obtainMessage();
						msg.what = 9002;
						msg.obj = packetIndex + "";
						if(TslBluetoothManager.DEBUG_LOG()){
							Log.d("BluetoothGatt", "当前发送code的包数：" + (eepromPackets.size() + packetIndex) + "----code 总包数：" + codePackets.size());
						}
						callbackHandler.sendMessage(msg);
					} else {
						// The retry rule matches the EEPROM loop: a lost link ends the transfer.
						if (linkLost) {
							callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
							return false;
						}
						i--;
						continue;
					}
				}

				// 判断code是否全部发送成功
				if (TextUtils.isEmpty(receivedData) && !CheckSendData("upcofinish", "upcotifail")) {
					// code 传输失败
					callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
					return false;
				}
				// The finish marker is awaited unless it has already been received.
				if (!receivedData.contains("upcofinish") && !CheckSendData("upcofinish", "upcotifail")) {
					// code 传输失败
					callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);
					return false;
				}

			}
			// 通知UI层传输成功
			callbackHandler.sendEmptyMessage(SUCC_EEPROM_ALL_PACK_SUCC);
			return true;
		} catch (Exception e) {
			try {
				// The socket is closed here only on failure; after success it stays open until
				// getBTDataDataFinish.
				socket.close();
				callbackHandler.sendEmptyMessage(ERROR_ALL_PACK_FAIL);// 通知UI
																		// 数据传输失败
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * 结束数据传输
	 */
	public void getBTDataDataFinish() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;
			if (outputStream != null) {
				outputStream.close();
			}
			outputStream = null;
			inputStream = null;
			if (socket != null) {
				socket.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销毁升级对象方法，清空连接相关的引用
	 */
	public void destory() {
		// Drops references without closing them, so call getBTDataDataFinish first; being static,
		// the socket and adapter are cleared for every instance.
		socket = null;
		outputStream = null;
		inputStream = null;
		bluetoothAdapter = null;
	}

	/**
	 * 逐次发送数据包
	 * 
	 */
	public void SendEEPROMDataHandle() {
		if (socket != null) {
			try {
				if (outputStream == null) {
					outputStream = socket.getOutputStream();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (final IOException e1) {
						e1.printStackTrace();
					}
				}
				outputStream = null;
			}

			// Frame: the packet text's bytes in the default charset followed by the fixed trailer
			// 11, 124, 125, 126; for example "A1B2" becomes 8 bytes.
			String sendData = eepromPackets.get(packetIndex);
			if(TslBluetoothManager.DEBUG_LOG()){
				Log.d("BluetoothGatt", "Send data:" + sendData);
			}
			byte[] sendBytes = new byte[sendData.getBytes().length + 4];
			byte[] databytes = sendData.getBytes();
			for (int k = 0; k < (sendBytes.length - 4); k++) {
				sendBytes[k] = databytes[k];
			}
			sendBytes[sendBytes.length - 4] = 11;
			sendBytes[sendBytes.length - 3] = 124;
			sendBytes[sendBytes.length - 2] = 125;
			sendBytes[sendBytes.length - 1] = 126;
			try {
				outputStream.write(sendBytes);
				outputStream.flush();
			} catch (final IOException e) {
				e.printStackTrace();
				// A write failure is recorded in linkLost instead of thrown, and the caller tests
				// it before waiting.
				linkLost = true;
			}
		}
	}

	/**
	 * 逐次发送数据包
	 * 
	 */
	public void SendCodeDataHandle() throws IOException {
		if (socket != null) {
			if (outputStream == null) {
				outputStream = socket.getOutputStream();
			}
			// Same framing as the EEPROM sender.
			String sendData = codePackets.get(packetIndex);
			if(TslBluetoothManager.DEBUG_LOG()){
				Log.d("BluetoothGatt", "Send data:" + sendData);
			}
			byte[] sendBytes = new byte[sendData.getBytes().length + 4];
			byte[] databytes = sendData.getBytes();
			for (int k = 0; k < (sendBytes.length - 4); k++) {
				sendBytes[k] = databytes[k];
			}
			sendBytes[sendBytes.length - 4] = 11;
			sendBytes[sendBytes.length - 3] = 124;
			sendBytes[sendBytes.length - 2] = 125;
			sendBytes[sendBytes.length - 1] = 126;
			outputStream.write(sendBytes);
			outputStream.flush();
		}
	}

	/**
	 * Reads up to 512 bytes at a time into a running string until it can decide. The success
	 * marker is tested first, so it wins when both markers are present, and the failure marker
	 * matches as given, upper case or lower case. A finish marker ends with true whatever markers
	 * were asked for, a "tifail" marker posts ERROR_EEPROM_ALL_PACK_FAIL and ends with false, and
	 * any other text keeps it reading. Returns false with no socket.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public boolean CheckSendData(final String receiData, final String failData) {
		boolean checkData = false;
		int dataLengrn = 512;
		String dataStr = "";
		byte[] dataTemp = new byte[dataLengrn];
		if (socket != null) {
			try {
				if (inputStream == null) {
					inputStream = socket.getInputStream();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e1) {
						e1.printStackTrace();
					}
				}
				inputStream = null;
			}

			boolean flag = true;
			while (true) {
				if (flag) {
					try {
						// A reply can arrive split over reads, so text is joined before matching:
						// "upee" then "succ" gives "upeesucc" on the second read.
						int count = inputStream.read(dataTemp);
						if (count > 0) {
							byte[] newData = new byte[count];
							for (int i = 0; i < count; i++) {
								newData[i] = dataTemp[i];
							}
							String tempStr = new String(newData);
							if(TslBluetoothManager.DEBUG_LOG()){
								Log.d("BluetoothGatt", "Reciver data:" + tempStr);
							}
							dataStr += tempStr;
							receivedData = dataStr;
							if (receiData != null && dataStr.contains(receiData)) {
								return true;
							} else if (dataStr.contains(failData) || dataStr.contains(failData.toUpperCase()) || dataStr.contains(failData.toLowerCase())) {
								return false;
							} else if (dataStr.contains("upeefinish") || dataStr.contains("upcofinish")) {// 一包传输成功
								checkData = true;
								flag = false;
								continue;
							} else if (dataStr.contains("upeetifail") || dataStr.contains("upcotifail")) {
								// 传输失败
								callbackHandler.sendEmptyMessage(ERROR_EEPROM_ALL_PACK_FAIL);
								checkData = false;
								flag = false;
								continue;
							} else if (dataStr.contains("upcotifail")) {
								// code 传输失败
								callbackHandler.sendEmptyMessage(ERROR_CODE_ALL_PACK_FAIL);
								checkData = false;
								flag = false;
								continue;
							} else if (dataStr.contains("upeetifail")) {
								callbackHandler.sendEmptyMessage(ERROR_CODE_ALL_PACK_FAIL);
								checkData = false;
								flag = false;
								continue;
							}
						} else {
							// A count of -1 means the stream has ended; the buffered text is
							// judged once more and the result is false if nothing matches.
							receivedData = dataStr;
							linkLost = true;
							if (receiData != null && dataStr.contains(receiData)) {
								return true;
							} else if (dataStr.contains(failData) || dataStr.contains(failData.toUpperCase()) || dataStr.contains(failData.toLowerCase())) {
								return false;
							} else if (dataStr.contains("upeefinish") || dataStr.contains("upcofinish")) {// 一包传输成功
								return true;
							} else if (dataStr.contains("upeetifail") || dataStr.contains("upcotifail")) {
								// 传输失败
								callbackHandler.sendEmptyMessage(ERROR_EEPROM_ALL_PACK_FAIL);
								return false;
							} else if (dataStr.contains("upcotifail")) {
								// code 传输失败
								callbackHandler.sendEmptyMessage(ERROR_CODE_ALL_PACK_FAIL);
								return false;
							} else if (dataStr.contains("upeetifail")) {
								callbackHandler.sendEmptyMessage(ERROR_CODE_ALL_PACK_FAIL);
								return false;
							}
							// 数据流结束且无匹配结果
							return false;
						}
					} catch (final IOException e1) {
						// The loop ends with checkData false, so the call returns false.
						linkLost = true;
						checkData = false;
						flag = false;
					}
				} else {
					break;
				}
			}
		}
		return checkData;
	}

	/**
	 * 发送复位数据
	 * 
	 */
	public void SendResetDataHandle(String sendData) {
		// Uses the same framing; if the output stream cannot be obtained it posts 3 (255 to the
		// callback) and sends nothing, while a failed write is only printed and does not set
		// linkLost.
		if (socket != null) {
			try {
				if (outputStream == null) {
					outputStream = socket.getOutputStream();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (final IOException e1) {
						e1.printStackTrace();
					}
				}
				outputStream = null;
				stateHandler.sendEmptyMessage(3);
				return;
			}

			byte[] sendBytes = new byte[sendData.getBytes().length + 4];
			byte[] databytes = sendData.getBytes();
			for (int k = 0; k < (sendBytes.length - 4); k++) {
				sendBytes[k] = databytes[k];
			}
			sendBytes[sendBytes.length - 4] = 11;
			sendBytes[sendBytes.length - 3] = 124;
			sendBytes[sendBytes.length - 2] = 125;
			sendBytes[sendBytes.length - 1] = 126;
			try {
				outputStream.write(sendBytes);
				outputStream.flush();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 检查校验数据包
	 * 
	 * @param receiData
	 *            表示成功的数据
	 * @param failData
	 *            表示失败的数据
	 * @return true 校验成功
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public boolean CheckReciveData(final String receiData, final String failData) {
		boolean checkData = true;
		int dataLengrn = 256;
		String dataStr = "";
		byte[] dataTemp = new byte[dataLengrn];
		if (socket != null) {
			try {
				if (inputStream == null) {
					inputStream = socket.getInputStream();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e1) {
						e1.printStackTrace();
					}
				}
				inputStream = null;
				// Reading still goes on after this notice.
				stateHandler.sendEmptyMessage(3);
			}
			boolean flag = true;
			while (true) {
				if (flag) {
					try {
						int count = inputStream.read(dataTemp);
						if (count > 0) {
							byte[] newData = new byte[count];
							for (int i = 0; i < count; i++) {
								newData[i] = dataTemp[i];
							}
							String tempStr = new String(newData);
							dataStr += tempStr;
							receivedData = dataStr;
							if (receiData != null && dataStr.contains(receiData)) {
								checkData = true;
								flag = false;
								continue;
							} else {
								if (dataStr.contains(failData) || dataStr.contains(failData.toUpperCase()) || dataStr.contains(failData.toLowerCase())) {
									checkData = false;
									flag = false;
									continue;
								}
							}
						} else {
							receivedData = dataStr;
							if (receiData != null && dataStr.contains(receiData)) {
								checkData = true;
								flag = false;
							} else {
								checkData = false;
								flag = false;
							}
						}
					} catch (final IOException e1) {
						checkData = false;
						flag = false;
					}
				} else {
					break;
				}
			}
			return checkData;
		}
		return false;
	}

	/**
	 * Forwards the internal codes 1, 2 and 3 to callbackHandler as 251, 253 and 255 and ignores
	 * others. Built with the no-argument Handler constructor, it runs on the Looper of the thread
	 * that creates the instance, so these codes can reach the callback after messages sent to it
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler stateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				callbackHandler.sendEmptyMessage(251);// 建立连接成功
				break;
			case 2:
				callbackHandler.sendEmptyMessage(253);// 升级命令校验失败
				break;
			case 3:
				callbackHandler.sendEmptyMessage(255);// 建立连接失败
				break;
			default:
				break;
			}
		};
	};
}
