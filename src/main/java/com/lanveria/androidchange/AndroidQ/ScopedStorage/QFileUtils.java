/*
 * Moves bytes between local paths and content Uris, deletes content, document or file Uris, builds
 * Storage Access Framework picker intents, and finds or inserts MediaStore rows by display name.
 * Each stream method opens a file descriptor through the ContentResolver, copies in 4096-byte
 * chunks and prints failures rather than throwing them, so callers get no signal of a failed or
 * partial copy. SAFUtils picks newer picker actions by API level and turns a picker result into a
 * Uri list. ShareFileUtils accepts only the four external MediaStore collection Uris it checks
 * for.
 */
package com.lanveria.androidchange.AndroidQ.ScopedStorage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QFileUtils {

    /**
     * Reads uri in "r" mode and writes every byte to dstPath, which FileOutputStream creates or
     * truncates. A null descriptor leaves dstPath untouched, and a missing parent directory throws
     * inside the try and is only printed.
     */
    public static void copyFile(Context context, Uri uri, String dstPath) {
        // The descriptor comes from the content resolver, so this works for content Uris
        // without a file path. It and the file stream close on error too.
        try (ParcelFileDescriptor descriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
                try (FileOutputStream fileOutputStream = new FileOutputStream(new File(dstPath))) {
                    byte[] buffer = new byte[4096];
                    int len;
                    // read gives -1 at the end of the stream, so a 10000-byte source is copied as
                    // 4096, 4096 and 1808 bytes.
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    fileInputStream.close();
                    fileOutputStream.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries a document delete, then a content delete that must match exactly one row, then a local
     * file delete. An exception from the resolver is printed, skips the file fallback and returns
     * false.
     */
    public static boolean deleteFile(Context context, Uri uri) {
        boolean ret = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                DocumentsContract.deleteDocument(resolver, uri);
                // Here success means that deleteDocument returned without throwing.
                ret = true;
            } else {
                // If the resolver deletes zero rows or more than one, the code falls back to
                // treating the path as a local file. Only a content uri goes to the resolver, which
                // throws for any other scheme.
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        && resolver.delete(uri, null, null) == 1) ret = true;

                if (!ret && uri.getPath() != null) {
                    ret = new File(uri.getPath()).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the contents of srcPath into the content at uri, opened in "wt" mode, so that old
     * bytes past the new end do not stay.
     */
    public static void writeFile(Context context, String srcPath, Uri uri) {
        // Because the target is opened in "wt" before srcPath is opened, a missing or unreadable
        // srcPath leaves the target truncated to empty. A null descriptor writes nothing.
        try (ParcelFileDescriptor descriptor = context.getContentResolver().
                    openFileDescriptor(uri, "wt")) {
            if (descriptor != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
                try (FileInputStream fileInputStream = new FileInputStream(new File(srcPath))) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its builders return intents only and are private, so only code within QFileUtils reaches
     * them.
     */
    public static class SAFUtils {
        // 创建文件intent
        private static Intent create(String fileName, String mimeType) {
            Intent intent;

            // From KitKat, the create-document action carries fileName as the suggested title;
            // below KitKat, ACTION_PICK is used and fileName is not attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.putExtra(Intent.EXTRA_TITLE, fileName);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }

            intent.setType(mimeType);
            return intent;
        }

        // 创建文件夹
        private static Intent createDir() {
            Intent intent;
            // Neither branch sets a MIME type, unlike the file intents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }

            return intent;
        }

        // 修改单个文件intent
        private static Intent modify(String mimeType) {
            Intent intent;
            // Before KitKat, ACTION_GET_CONTENT takes the place of ACTION_OPEN_DOCUMENT, with the
            // same mimeType filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }

            intent.setType(mimeType);
            return intent;
        }

        // 修改多个文件intent
        private static Intent modifyMultiple(String mimeType) {
            Intent intent;
            // EXTRA_ALLOW_MULTIPLE is set only on the KitKat branch; the older ACTION_GET_CONTENT
            // gets no such extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }

            intent.setType(mimeType);
            return intent;
        }

        /**
         * Any result code but RESULT_OK gives an empty list, and for RESULT_OK data must be
         * non-null. A single Uri from getData wins; otherwise each non-null ClipData item Uri is
         * collected, so a picker returning three files only in ClipData yields three Uris, and
         * before Jelly Bean that case yields none.
         */
        private static List<Uri> onSAFActivity(int resultCode, Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    // Get multi data
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                uri = clipData.getItemAt(i).getUri();
                                if (uri != null) {
                                    uris.add(uri);
                                }
                            }
                        }
                    }
                } else {
                    uris.add(data.getData());
                }
            }

            return uris;
        }
    }

    public static class ShareFileUtils {

        /**
         * Looks up rows whose DISPLAY_NAME equals name, first in the external collection matching
         * mediaUri and then in its internal twin, and returns content Uris in that order. Several
         * rows with the same name give several Uris, and no match gives an empty list. Any
         * mediaUri other than the four external collections throws IllegalArgumentException before
         * any query runs.
         */
        public static List<Uri> readMedia(Context context, Uri mediaUri, String name) {
            List<Uri> ret = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
            String[] selectionArgs = new String[]{name};
            Uri external = null, internal = null;
            // get columns from different media Uri
            if (mediaUri.equals(MediaStore.Downloads.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                internal = MediaStore.Downloads.INTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                internal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            } else {
                throw new IllegalArgumentException("mediaUri must be MediaStore uri");
            }

            // external
            Cursor cursor = cr.query(external, null, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String[] columns = cursor.getColumnNames();
                    for (int i = 0; i < columns.length; i++) {
                        if (TextUtils.equals(columns[i], MediaStore.MediaColumns._ID)) {
                            String fileId = cursor.getString(i);
                            Uri externalFile = Uri.withAppendedPath(external, fileId);
                            if (externalFile != null) {
                                ret.add(externalFile);
                            }
                        }
                    }
                }

                cursor.close();
            }

            // internal
            cursor = cr.query(internal, null, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String[] columns = cursor.getColumnNames();
                    for (int i = 0; i < columns.length; i++) {
                        if (TextUtils.equals(columns[i], MediaStore.MediaColumns._ID)) {
                            String fileId = cursor.getString(i);
                            Uri internalFile = Uri.withAppendedPath(internal, fileId);
                            if (internalFile != null) {
                                ret.add(internalFile);
                            }
                        }
                    }
                }

                cursor.close();
            }

            return ret;
        }

        /**
         * Inserts a new row carrying name and mimeType into the external collection matching
         * mediaUri, then copies srcPath into it in "w" mode. A null insert result writes nothing,
         * an unlisted mediaUri throws IllegalArgumentException, and each call inserts its own row
         * rather than reusing an existing one with the same name.
         */
        public static void writeMedia(Context context, Uri mediaUri, String name, String mimeType, String srcPath) {
            // get columns from different media Uri
            ContentValues cv = new ContentValues();
            Uri external = null;
            if (mediaUri.equals(MediaStore.Downloads.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (mediaUri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                throw new IllegalArgumentException("mediaUri must be MediaStore uri");
            }

            // external
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            Uri externalUri = context.getContentResolver().insert(external, cv);
            if (externalUri != null) {
                try (ParcelFileDescriptor descriptor = context.getContentResolver().
                            openFileDescriptor(externalUri, "w")) {

                    if (descriptor != null) {
                        FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
                        try (FileInputStream fileInputStream = new FileInputStream(new File(srcPath))) {
                            byte[] buffer = new byte[4096];
                            int len;
                            while ((len = fileInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }

                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy leaves no empty or partial row behind.
                    context.getContentResolver().delete(externalUri, null, null);
                }
            }
        }
    }
}
