// Stand-in for the platform's API: the platform's runtime exception, with a message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
