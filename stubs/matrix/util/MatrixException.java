/*
 * Stand-in (stubs/) for the PLM server client API's exception.
 */
package matrix.util;

public class MatrixException extends Exception {

    public MatrixException(String message) {
        super(message);
    }
}
