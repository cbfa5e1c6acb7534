/*
 * Packs ints and longs into big-endian byte arrays and back, plus single-byte casts between int
 * and byte.
 */
package com.syneno.function.gallery.utils;

/**
 * Converts numbers to and from big-endian bytes for the vault records.
 */
public class ByteConverter {

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Highest byte first: 0x01020304 gives {1, 2, 3, 4}.
            bytes[i] = (byte) (value >>> (24 - 8 * i));
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking stops a negative byte from sign-extending; only the first four bytes are
            // read.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (56 - 8 * i));
        }
        return bytes;
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The long mask 0xFFL keeps the arithmetic in 64 bits.
            value = (value << 8) | (bytes[i] & 0xFFL);
        }
        return value;
    }

    public static byte intToByte(int value) {
        // Keeps the low 8 bits only: 300 becomes 44.
        return (byte) value;
    }

    /** Reads the byte as unsigned, 0..255. */
    public static int byteToInt(byte value) {
        // For example (byte) -1 gives 255.
        return value & 0xFF;
    }
}
