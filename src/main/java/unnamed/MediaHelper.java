package unnamed;

/** The type of MainActivity.mediaHelper, which nothing calls. */
public class MediaHelper {
}
