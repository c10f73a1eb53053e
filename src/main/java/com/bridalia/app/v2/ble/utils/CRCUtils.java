/*
 * Frames a payload for the device. Each value is narrowed to a byte, then a CRC over those bytes
 * and a rising sequence number go into the eight-byte header, and the payload follows it.
 */
package com.bridalia.app.v2.ble.utils;

/**
 * 设备协议的命令封装：
 * 0xAB | 0x00 | 数据长度(2字节) | CRC16(2字节) | 序号(2字节) | 数据
 * CRC16为CRC-16/ARC（多项式0x8005，反转，初值0），只计算数据部分
 */
public class CRCUtils {

	private static final int HEADER_LEN = 8;

	// 命令序号，每发一条加一
	private static int sequence = 0;

	public static byte[] createCommand(short[] payload) {
		byte[] data = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			// Only the low byte of each short is kept, so 0x01AB becomes 0xAB.
			data[i] = (byte) payload[i];
		}
		int crc = crc16(data);
		int seq = nextSequence();
		byte[] command = new byte[HEADER_LEN + data.length];
		command[0] = (byte) 0xAB;
		command[1] = 0x00;
		command[2] = (byte) (data.length >> 8);
		command[3] = (byte) data.length;
		command[4] = (byte) (crc >> 8);
		command[5] = (byte) crc;
		command[6] = (byte) (seq >> 8);
		command[7] = (byte) seq;
		System.arraycopy(data, 0, command, HEADER_LEN, data.length);
		return command;
	}

	private static synchronized int nextSequence() {
		// Runs from 1 to 65535, then wraps to 0; the first command after start-up gets 1.
		sequence = (sequence + 1) & 0xFFFF;
		return sequence;
	}

	static int crc16(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= (b & 0xFF);
			for (int i = 0; i < 8; i++) {
				if ((crc & 1) != 0) {
					// 0xA001 is the bit-reversed form of the 0x8005 named above, which is why the
					// register shifts right.
					crc = (crc >> 1) ^ 0xA001;
				} else {
					crc >>= 1;
				}
			}
		}
		return crc & 0xFFFF;
	}
}
