package com.valraVan;

public class UnicodeFormatter {
    /**
     * The byte as two hex digits, for example -94 gives "a2".
     */
    public static String byteToHex(byte b) {
        return String.format("%02x", b & 0xff);
    }
}
