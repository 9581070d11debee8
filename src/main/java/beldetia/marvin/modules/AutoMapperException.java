package beldetia.marvin.modules;

/**
 * Thrown when a reaction cannot be mapped.
 */
public class AutoMapperException extends Exception {

    public AutoMapperException(String message) {
        super(message);
    }
}
