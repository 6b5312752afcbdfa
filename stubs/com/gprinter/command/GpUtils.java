// Stand-in for the Gprinter SDK's com.gprinter.command.GpUtils: the byte conversion the app uses.
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {

    /** Copies a command built by EscCommand into a byte array. */
    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] data = new byte[vector.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = vector.get(i);
        }
        return data;
    }
}
