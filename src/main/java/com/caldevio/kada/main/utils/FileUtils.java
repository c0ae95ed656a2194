/*
 * Handles the app's file work through a few core helpers that the many alias methods forward to.
 * makeDirIfNoExist handles folders, readStream and saveStringToFile handle UTF-8 text, fromJson
 * and one shared Gson handle typed objects, copyStream handles byte copies, and deleteRecursively
 * handles deletes. Read, parse and copy failures are logged and turn into null or false rather
 * than exceptions. The camera, gallery and crop helpers start other activities with fixed request
 * codes, so the calling Activity gets their results in onActivityResult. Files handed to those
 * activities go through shareableUri, which gives a FileProvider content Uri from API 24.
 */
package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.logger.LogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files and folders of the app: text and JSON files, copies, deletes, the storage roots, and the
 * camera, gallery and crop requests that write images to files.
 */
public class FileUtils {

    /** Request codes the screens read back in onActivityResult. */
    private static final int REQUEST_TAKE_PHOTO = 10000;
    private static final int REQUEST_PICK_IMAGE = 10001;
    private static final int REQUEST_CROP = 10003;

    /**
     * Must equal the authority of the FileProvider declared for this app; otherwise getUriForFile
     * throws IllegalArgumentException and shareableUri falls back to a file Uri.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.caldevio.kada.fileprovider";
    private static final String CHARSET = "UTF-8";

    /**
     * One Gson serves every read and write here; a Gson instance keeps no per-call state and may
     * be shared across threads.
     */
    private static final Gson GSON = new Gson();

    // ---- storage roots and folders

    /**
     * Root folder of the app's own files: the external files folder when storage is mounted,
     * else the internal one.
     */
    public static String getRootDir(Context context) {
        File dir = null;
        // Either folder lookup may give null when storage isn't ready, hence the two checks.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // When both folders are null the root is the empty string, which makeDirIfNoExist leaves
        // alone.
        return dir == null ? "" : ensureDir(dir.getAbsolutePath());
    }

    public static String getStoragePath(Context context) {
        return getRootDir(context);
    }

    /**
     * Folder of a downloaded book's question sounds.
     */
    public static String getQuestionDir(long bookId) {
        // Creates <book cache folder>/question when missing, on every call.
        return makeDirIfNoExist(Dirs.getBookCacheDir(bookId) + File.separator + "question");
    }

    /**
     * A new empty file in the temporary cache folder.
     */
    public static File getTempFile() {
        String dir = Dirs.getTmpCachePath();
        if (TextUtils.isEmpty(dir)) {
            // The app's cache folder stands in when Dirs gives no temp path.
            dir = makeDirIfNoExist(KaDaApplication.applicationContext().getCacheDir().getAbsolutePath());
        }
        // Only a path with a random UUID name is built; nothing is written to disk here, so the
        // caller creates the file.
        return new File(dir, UUID.randomUUID().toString() + ".tmp");
    }

    /**
     * Creates the folder and its parents when missing; returns the path.
     */
    public static String makeDirIfNoExist(String path) {
        // A null or empty path is returned as it is with no folder made.
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                // The result of mkdirs isn't checked, so the returned path may still not exist;
                // makeDirs below is the variant that reports it.
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Aliases of makeDirIfNoExist that behave the same.
     */
    public static String makeDirsIfNoExist(String path) {
        return makeDirIfNoExist(path);
    }

    public static String ensureDir(String path) {
        return makeDirIfNoExist(path);
    }

    public static String createDir(String path) {
        return makeDirIfNoExist(path);
    }

    public static boolean makeDirs(String path) {
        makeDirIfNoExist(path);
        // True only when the path is a folder after the call, whether it existed before or was
        // just made.
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * Makes the folder ready: created when missing, emptied first when {@code clean}.
     */
    public static void prepareDirectory(String path, boolean clean) {
        if (clean) {
            // Emptying comes first and keeps the folder; if the path is a plain file, that file is
            // deleted and a folder is made in its place.
            deleteDir(path, false);
        }
        makeDirIfNoExist(path);
    }

    // ---- existence

    public static boolean exists(String path) {
        // True for files and folders alike.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExist(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        // Unlike exists, a folder gives false here.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    // ---- text

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readStringFromFile(String path) {
        // A folder or a missing path gives null before any stream is opened.
        if (!isFileExists(path)) {
            return null;
        }
        try {
            // readStream closes the reader and with it this FileInputStream, so no close is needed
            // here.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }

    public static String readFile(String path) {
        return readStringFromFile(path);
    }

    public static String readText(String path) {
        return readStringFromFile(path);
    }

    private static String readStream(InputStream in) throws IOException {
        // Decodes as UTF-8 in 4096-char chunks; closing the BufferedReader also closes the stream
        // passed in, so callers hand over that stream.
        Reader reader = new BufferedReader(new InputStreamReader(in, CHARSET));
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its folder; true when written.
     */
    public static boolean saveStringToFile(String text, String path) {
        // A null text is refused, but an empty one writes an empty file.
        if (text == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made first, since FileOutputStream throws
        // FileNotFoundException when the folder doesn't exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // FileOutputStream without append truncates any existing file, so the new text
            // replaces the old content.
            writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    public static boolean writeFile(String text, String path) {
        return saveStringToFile(text, path);
    }

    public static boolean writeText(String text, String path) {
        return saveStringToFile(text, path);
    }

    public static boolean write(String text, String path) {
        return saveStringToFile(text, path);
    }

    // ---- JSON

    /**
     * Saves a text as it is, any other object as JSON.
     */
    public static boolean saveToFile(Object data, String path) {
        if (data == null) {
            return false;
        }
        // A String goes in unchanged, not as a quoted JSON string, so JSON text built elsewhere is
        // stored as it is; any other object is serialized by the shared Gson.
        return saveStringToFile(data instanceof String ? (String) data : GSON.toJson(data), path);
    }

    public static boolean saveFile(Object data, String path) {
        return saveToFile(data, path);
    }

    public static boolean writeJson(Object data, String path) {
        return saveToFile(data, path);
    }

    public static boolean writeObject(Object data, String path) {
        return saveToFile(data, path);
    }

    /**
     * The JSON file read as the given type, or null when missing or unreadable.
     */
    public static <T> T loadFile(String path, Type type) {
        // A missing, unreadable or empty file all give null, because readStringFromFile's null
        // reaches the empty check in fromJson.
        return fromJson(readStringFromFile(path), type);
    }

    public static <T> T loadFromFile(String path, TypeToken<T> typeToken) {
        return loadFile(path, typeToken.getType());
    }

    public static <T> T loadFromFileT(String path, TypeToken<T> typeToken) {
        return loadFile(path, typeToken.getType());
    }

    public static <T> T readJson(String path, TypeToken<T> typeToken) {
        return loadFile(path, typeToken.getType());
    }

    public static <T> T readObject(String path, TypeToken<T> typeToken) {
        return loadFile(path, typeToken.getType());
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken.getType());
    }

    public static <T> T parseJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken.getType());
    }

    private static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson reports malformed JSON with unchecked exceptions such as JsonSyntaxException,
            // which are caught below; a JSON literal null also gives null.
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }

    /**
     * A JSON list read from a stream (e.g. a raw resource), or null when unreadable.
     */
    public static <T> T parseList(InputStream in, TypeToken<T> typeToken) {
        try {
            // readStream closes the stream before parsing, so it is closed even when parsing
            // fails.
            return fromJson(readStream(in), typeToken.getType());
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }

    // ---- copy, move, delete

    public static boolean copyFile(String from, String to) {
        // Only plain files are copied; a folder as the source gives false.
        if (!isFileExists(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            // copyStream makes the target's folders and overwrites any existing target file.
            return copyStream(in, new File(to));
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyTo(String from, String to) {
        return copyFile(from, to);
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the output is closed here but the input stays
     * open, which lets unzip keep reading later entries from the same ZipInputStream.
     */
    private static boolean copyStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean renameFileTo(String from, String to) {
        // Unlike copyFile, this also accepts a folder.
        if (!exists(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // File.renameTo returns false rather than throwing, for example when the target is on
        // another volume; move takes that as its cue to copy.
        return new File(from).renameTo(target);
    }

    /**
     * Moves a file, copying it when a rename can't (another volume).
     */
    public static boolean move(String from, String to) {
        if (renameFileTo(from, to)) {
            return true;
        }
        // The copy fallback works only for plain files, since copyFile rejects folders; once the
        // copy succeeds, true is returned whatever the delete of the source gives.
        if (copyFile(from, to)) {
            delete(from);
            return true;
        }
        return false;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(String path) {
        return deleteDir(path, true);
    }

    /**
     * Deletes a file; a folder is emptied, and removed as well when {@code deleteSelf}.
     */
    public static boolean delete(String path, boolean deleteSelf) {
        return deleteDir(path, deleteSelf);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteFile(String path, boolean deleteSelf) {
        return deleteDir(path, deleteSelf);
    }

    public static boolean removeFile(String path) {
        return delete(path);
    }

    /**
     * Unlike deleteAllFiles, this one removes the folder itself too.
     */
    public static boolean deleteDir(String path) {
        return delete(path);
    }

    public static boolean deleteFolderFile(String path, boolean deleteSelf) {
        return deleteDir(path, deleteSelf);
    }

    /**
     * Empties a folder and keeps it.
     */
    public static boolean deleteAllFiles(String path) {
        return deleteDir(path, false);
    }

    /**
     * Deletes a file; a folder's content is deleted, and the folder itself when {@code deleteSelf}.
     */
    public static boolean deleteDir(String path, boolean deleteSelf) {
        // A null or empty path gives false; a path that doesn't exist gives true, since
        // deleteRecursively counts nothing to delete as done.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path), deleteSelf);
    }

    private static boolean deleteRecursively(File file, boolean deleteSelf) {
        if (!file.exists()) {
            return true;
        }
        boolean ok = true;
        // A folder's children are always deleted with deleteSelf true, so only the top folder can
        // be kept.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // &= gathers every child's result, so one failure makes the call false while
                    // the remaining children are still tried.
                    ok &= deleteRecursively(child, true);
                }
            }
            if (!deleteSelf) {
                // Keeping the folder returns here, before file.delete is reached.
                return ok;
            }
        }
        // a plain file is deleted either way
        return file.delete() && ok;
    }

    /**
     * Unpacks a zip stream into the folder; the stream is closed.
     */
    public static boolean unzip(InputStream in, String targetDir) {
        if (in == null || TextUtils.isEmpty(targetDir)) {
            return false;
        }
        ZipInputStream zip = new ZipInputStream(in);
        try {
            // The root is made canonical so that the prefix test below compares resolved paths.
            File root = new File(makeDirIfNoExist(targetDir)).getCanonicalFile();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // An entry that resolves outside the root is skipped, e.g. "../x.txt"; the
                // separator in the prefix keeps a sibling such as /data/book2 from passing as
                // inside /data/book.
                if (!target.equals(root) && !target.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // A folder entry only creates the folder; copyStream makes the parents of a
                    // file entry, so archives without folder entries unpack too.
                    target.mkdirs();
                } else {
                    // ZipInputStream.read returns -1 at the end of the current entry, so
                    // copyStream copies just this entry and leaves the stream open.
                    copyStream(zip, target);
                }
                zip.closeEntry();
            }
            // True even when the check above skipped some entries.
            return true;
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return false;
        } finally {
            // Closing the ZipInputStream also closes the stream passed in.
            closeQuietly(zip);
        }
    }

    // ---- camera, gallery, crop

    /**
     * Starts the camera writing a new jpg in the folder; returns the file's path.
     */
    public static String startCamera(Activity activity, String dir) {
        File file = new File(makeDirIfNoExist(dir), UUID.randomUUID().toString() + ".jpg");
        startCapture(activity, file);
        // The path is returned at once, before the camera has written anything; the photo is there
        // only after the camera activity returns.
        return file.getAbsolutePath();
    }

    /**
     * Starts the camera writing a new jpg in the folder; returns the photo's Uri.
     */
    public static Uri takePhoto(Activity activity, String dir) {
        File file = new File(makeDirIfNoExist(dir), UUID.randomUUID().toString() + ".jpg");
        startCapture(activity, file);
        // The caller gets a file Uri for the same file, even where the camera was handed a content
        // Uri.
        return Uri.fromFile(file);
    }

    private static void startCapture(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(activity, file));
        // The grant flags let the camera app read and write the content Uri, which it could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private static Uri shareableUri(Context context, File file) {
        // From API 24, a file Uri handed to another app throws FileUriExposedException, so a
        // FileProvider content Uri is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            } catch (IllegalArgumentException e) {
                LogHelper.printStackTrace(e);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the gallery to pick one image.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result comes back under REQUEST_PICK_IMAGE; getImageUri turns the returned Uri into
        // a file Uri.
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Starts a square crop of the image, written back to the same Uri.
     */
    public static void startCrop(Activity activity, Uri uri) {
        Uri source = uri;
        // A file Uri is swapped for a shareable one in the same way as for the camera; content
        // Uris pass through unchanged.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            source = shareableUri(activity, new File(uri.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // These extras are read by whichever activity answers the crop action: a 1:1 aspect,
        // 400×400 output, and return-data false so that no bitmap travels in the result Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        // The output goes to the source Uri itself, so the cropped image replaces the original.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * A file Uri holding the picked image: a content Uri is copied into a file of the cache.
     */
    public static Uri getImageUri(Context context, Uri uri) {
        // Null and file Uris are returned untouched; anything else, such as a content Uri from the
        // gallery, is copied.
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // ContentResolver.openInputStream may return null, for example when the provider has
            // recently crashed.
            if (in == null) {
                return null;
            }
            File file = new File(makeDirIfNoExist(context.getCacheDir().getAbsolutePath()),
                    UUID.randomUUID().toString() + ".jpg");
            // Each call adds a new randomly named jpg to the cache folder; nothing here removes it
            // later.
            return copyStream(in, file) ? Uri.fromFile(file) : null;
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are dropped so that a failing close never replaces the method's own
                // result.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
