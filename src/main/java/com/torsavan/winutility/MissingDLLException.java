package com.torsavan.winutility;

import java.io.IOException;

/**
 * Missing DLL Exception is used to alert user that they forgot to copy the DLLs
 * @see WinFolder
 */
public class MissingDLLException extends IOException{

    /**
     * Creates a new instance of <code>MissingDLLException</code> without detail message.
     */
    public MissingDLLException() {
    }


    /**
     * Constructs an instance of <code>MissingDLLException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public MissingDLLException(String msg) {
        // Being an IOException, it is caught by any IOException handler; WinFolder puts both
        // searched locations into the message.
        super(msg);
    }
}
