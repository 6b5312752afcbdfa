// Stand-in for the Gprinter SDK's com.gprinter.command.GpCom: the result codes of the printer
// service, of which the app reads SUCCESS (ordinal 0).
package com.gprinter.command;

public class GpCom {

    public enum ERROR_CODE {
        SUCCESS, FAILED
    }
}
