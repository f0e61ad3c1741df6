/*
 * Immutable holder for one matched file; relativePath is the path below the scanned folder, such
 * as sub/b.flac, and size is 0 when the provider reports none.
 */
package unnamed;

/** One audio file that a folder scan matched. */
public final class ScannedAudioFile {
    public final String documentId;
    public final String displayName;
    public final String relativePath;
    public final long size;

    public ScannedAudioFile(String documentId, String displayName, String relativePath, long size) {
        this.documentId = documentId;
        this.displayName = displayName;
        this.relativePath = relativePath;
        this.size = size;
    }
}
