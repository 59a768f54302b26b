/*
 * Stand-in for the structure-search library's exception: a molecular descriptor (fingerprint)
 * could not be made.
 */
package chemaxon.descriptors;

public class MDGeneratorException extends Exception {
    public MDGeneratorException(Throwable cause) {
        super(cause);
    }
}
