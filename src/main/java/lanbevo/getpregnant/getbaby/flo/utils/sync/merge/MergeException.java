/*
 * Unchecked exception for merge failures. Its message joins context and detail with a colon, and
 * errorType holds a category string; the IOException constructor derives that category by
 * substring search of the error message.
 */
package lanbevo.getpregnant.getbaby.flo.utils.sync.merge;

import java.io.IOException;

public class MergeException extends RuntimeException {

    public String errorType = "";

    public MergeException(String message, String type) {
        super(message + ":" + type);
        this.errorType = type;

    }

    public MergeException(String where, IOException err) {
        super(where+":"+err.getMessage());
        String msg = "" + err.getMessage();
        // Prefixing "" turns a null message into "null", so contains() never sees null. Checks run
        // in order, e.g. "ENOSPC (No space left on device)" yields "Error No Space".
        if (msg.contains("EROFS") || msg.contains("Read-only") || msg.contains("EACCES") || msg.contains("Permission denied")) {
            errorType = "Error Read Only";
        } else if (msg.contains("ENOSPC") || msg.contains("No space left")) {
            errorType = "Error No Space";
        } else if (msg.contains("ENOENT") || msg.contains("No such file or directory")) {
            errorType = "Error No Such File";
        } else errorType = "Error Unknown";
    }

}
