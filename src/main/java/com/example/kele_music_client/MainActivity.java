/*
 * Bridges Android file and permission services for the app. It turns a folder-picker result into a
 * uri/name map for a waiting callback, checks notification permission according to the platform
 * level, hashes strings to hex MD5, writes byte arrays into the public Downloads area, and walks a
 * document tree to collect files by extension. The picker result goes through folderCallback,
 * which must be set before the result arrives and is used at most once. Scanning rechecks the
 * volatile cancelled flag as it goes, adds matches to a caller-supplied list, and posts progress
 * to the main thread through mainHandler.
 */
package com.example.kele_music_client;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import unnamed.BaseActivity;
import unnamed.MediaHelper;
import unnamed.ResultCallback;
import unnamed.ScanProgressUpdate;
import unnamed.ScannedAudioFile;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public MediaHelper mediaHelper;
    public final String downloadsDir = "kele_music/downloads";
    public final String updaterDir = "kele_music/updater";
    public final String notificationsDir = "kele_music/notifications";
    public final String localAudioDir = "kele_music/local_audio";
    public final int permissionRequestCode = 1002;
    public final int folderPickerRequestCode = 1003;
    /**
     * Bound to the main looper, so progress updates posted while scanning run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean scanInProgress = new AtomicBoolean(false);
    public ResultCallback folderCallback;
    public ResultCallback scanProgressCallback;
    /**
     * Volatile so that a write from another thread is seen by a running scan at its next entry or
     * row check.
     */
    public volatile boolean cancelled;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only folder-picker results are handled here; every other request code goes to the base
        // class unchanged.
        if (requestCode != folderPickerRequestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ResultCallback cb = this.folderCallback;
        // Cleared before the callback is invoked, so each pick is delivered at most once, even if
        // the callback starts another pick.
        this.folderCallback = null;
        if (cb == null) return;
        Uri uri = data != null ? data.getData() : null;
        if (resultCode == Activity.RESULT_OK && uri != null) {
            try {
                // Persisting the read grant keeps the uri usable later. A SecurityException is
                // ignored, so the callback still receives the uri even though later reads of it
                // may fail.
                getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {}
            String uriStr = uri.toString();
            String name = null;
            try {
                // A tree uri names the tree itself. It is converted to the document uri of the
                // root so that the root's display name can be queried.
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                    DocumentsContract.getTreeDocumentId(uri));
                try (Cursor c = getContentResolver().query(docUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        name = c.getString(0);
                    }
                }
            } catch (Exception e) {
                // any failure while querying falls back to the last path segment
                name = null;
            }
            if (name == null) {
                String s = uri.getLastPathSegment();
                name = s != null ? s : "所选文件夹";
            }
            // A successful pick yields a map with the keys "uri" and "name". A cancelled pick or
            // missing data yields null below.
            cb.onResult(MapsKt.mapOf(new Pair<>("uri", uriStr), new Pair<>("name", name)));
        } else {
            cb.onResult(null);
        }
    }

    public final boolean hasNotificationPermission() {
        int sdk = Build.VERSION.SDK_INT;
        // Below API 33 notifications need no runtime permission, so the method returns true.
        if (sdk < Build.VERSION_CODES.TIRAMISU) return true;
        int result;
        // only the permission check is reachable here; the first branch never runs on API 33+
        if (sdk < Build.VERSION_CODES.TIRAMISU
                && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS")) {
            result = NotificationManagerCompat.from(this).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        } else {
            result = checkPermission("android.permission.POST_NOTIFICATIONS", android.os.Process.myPid(),
                    android.os.Process.myUid());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hashes the UTF-8 bytes of the string and joins the 16-byte digest with no separator. The
     * limit of -1 means nothing is truncated, and each byte is printed as two lowercase hex
     * digits, giving 32 characters; for example, byte 10 becomes "0a".
     */
    public static String md5(String s) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(s.getBytes(Charsets.UTF_8));
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
    }

    public final String saveToDownloads(String fileName, String mimeType, byte[] bytes) throws IOException {
        // On API 29 and later the file goes through MediaStore. The returned string is the
        // relative "Download/<fileName>" built from the requested name, not a path read back from
        // the inserted row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues cv = new ContentValues();
            cv.put("_display_name", fileName);
            cv.put("mime_type", mimeType);
            cv.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
            if (uri == null) {
                throw new IOException("无法创建下载文件");
            }
            OutputStream os = getContentResolver().openOutputStream(uri);
            if (os == null) {
                throw new IOException("无法写入下载文件");
            }
            try {
                os.write(bytes);
            } catch (Throwable throwable) {
                // On a write failure closeFinally receives the stream and the error, and the error is
                // rethrown, so no path is returned.
                CloseableKt.closeFinally(os, throwable);
                throw throwable;
            }
            // The stream is closed here only after a successful write; the failure path closes it
            // through closeFinally.
            os.close();
            return Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
        } else {
            // Before API 29 the file is written directly into the public directory, and its
            // absolute path is returned.
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDir.exists()) downloadsDir.mkdirs();
            // Names are split at the last dot: "a.b.mp3" gives the base "a.b" and the extension
            // ".mp3". If "a.b.mp3" exists, the loop tries "a.b (1).mp3", then "a.b (2).mp3". A
            // name with no dot gets no extension.
            int dotIdx = fileName.lastIndexOf('.');
            String baseName = dotIdx == -1 ? fileName : fileName.substring(0, dotIdx);
            String extension = fileName.indexOf('.') >= 0 ? "." + StringsKt.substringAfterLast(fileName, '.', fileName) : "";
            File file = new File(downloadsDir, fileName);
            int count = 1;
            while (file.exists()) {
                file = new File(downloadsDir, baseName + " (" + count + ")" + extension);
                count++;
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(fos, throwable);
                throw throwable;
            }
            fos.close();
            return file.getAbsolutePath();
        }
    }

    public final void scanDocumentTree(Uri treeUri, Uri directoryUri, String relativePath,
                                       Set<String> extensions, ArrayList<ScannedAudioFile> results) throws IOException {
        // Each recursion level returns at once after cancellation, so a cancelled scan unwinds
        // quickly.
        if (cancelled) return;
        // Children are listed using the directory's document id, so directoryUri must be a
        // document uri inside treeUri.
        Uri contentUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
            DocumentsContract.getDocumentId(directoryUri));
        String[] projection = new String[]{"document_id", "_display_name", "mime_type", "_size"};
        try {
            Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
            // A null cursor is reported the same way as a lost permission.
            if (cursor == null) throw new IOException("无法读取目录（权限可能已失效）");
            try {
                while (cursor.moveToNext()) {
                    if (cancelled) break;
                    String childDocId = cursor.getString(0);
                    // Rows without an id or display name are skipped rather than failing the scan.
                    if (childDocId == null) continue;
                    String displayName = cursor.getString(1);
                    if (displayName == null) continue;
                    String mimeType = cursor.getString(2);
                    // A missing size is recorded as 0.
                    long fileSize = cursor.isNull(3) ? 0L : cursor.getLong(3);
                    // With an empty relativePath, the entry "Album" becomes "Album", and its child
                    // then becomes "Album/a.mp3".
                    String relPath = relativePath.length() == 0 ? displayName : relativePath + "/" + displayName;
                    if (TextUtils.equals(mimeType, "vnd.android.document/directory")) {
                        Uri childContentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, childDocId);
                        // The walk is depth-first, so one cursor stays open for each level of
                        // nesting.
                        scanDocumentTree(treeUri, childContentUri, relPath, extensions, results);
                    } else {
                        // The extension is compared in lowercase without its dot, so the set must
                        // hold entries like "mp3"; "Song.MP3" matches, and a name with no dot
                        // gives "" and is skipped.
                        String lower = StringsKt.substringAfterLast(displayName, '.', "").toLowerCase(Locale.ROOT);
                        if (lower.length() > 0 && extensions.contains(lower)) {
                            results.add(new ScannedAudioFile(childDocId, displayName, relPath, fileSize));
                            // report progress every 50 matches
                            if (results.size() % 50 == 0) {
                                int count = results.size();
                                // Results are shared across the recursion, so the count is a
                                // running total over the whole tree (50, 100, ...), captured
                                // before posting.
                                mainHandler.post(new ScanProgressUpdate(this, true, count, -1, 0));
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                // On failure the cursor is closed and the error rethrown; matches added so far
                // stay in the caller's list.
                CloseableKt.closeFinally(cursor, throwable);
                throw throwable;
            }
            cursor.close();
        } catch (SecurityException e) {
            // A SecurityException from the query is wrapped as an IOException with the same
            // message as the null-cursor case, so callers handle one exception type.
            throw new IOException("无法读取目录（权限可能已失效）", e);
        }
    }
}
