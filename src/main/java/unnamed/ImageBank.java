package unnamed;

/**
 * An empty class. Animation only keeps a reference field of this type.
 */
public final class ImageBank {
}
