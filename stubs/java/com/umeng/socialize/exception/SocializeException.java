// Stand-in for the umeng social SDK's error, passed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
