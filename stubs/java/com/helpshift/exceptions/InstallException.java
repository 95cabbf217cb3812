/* Stand-in for the Helpshift SDK: thrown by Core.install on bad install arguments. */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
