package media;

/**
 * Repository of the films screen's media.
 */
public final class MediaRepository {
}
