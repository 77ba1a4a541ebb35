package com.galvovex.location.msg.codec;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers of the frames. The arrays are low byte first, except getInt, which reads high byte
 * first: FrameParser reverses the four length bytes of the wire before calling it, and
 * FrameBuilder and FrameParser swap the two bytes of each short themselves.
 */
public class ByteUtils {

	public static byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (n >> (8 * i));
		}
		return b;
	}

	public static int getInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** The low two bytes of n. */
	public static byte[] shortToBytes(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8) };
	}

	public static byte[] getBytes(short s) {
		return shortToBytes(s);
	}

	public static short getShort(byte[] b) {
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	public static byte[] doubleToBytes(double d) {
		long bits = Double.doubleToLongBits(d);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (bits >> (8 * i));
		}
		return b;
	}

	public static byte[] getBytes(double d) {
		return doubleToBytes(d);
	}

	public static double getDouble(byte[] b) {
		long bits = 0;
		for (int i = 0; i < 8; i++) {
			bits |= (b[i] & 0xFFL) << (8 * i);
		}
		return Double.longBitsToDouble(bits);
	}

	/** The text before the first zero byte, in the given charset. */
	public static String getString(byte[] b, String charset) {
		int len = 0;
		while (len < b.length && b[len] != 0) {
			len++;
		}
		try {
			return new String(b, 0, len, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(b, 0, len);
		}
	}

	/** Ids, times and contents are GBK. */
	public static String getString(byte[] b) {
		return getString(b, "GBK");
	}
}
