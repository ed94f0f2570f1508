/*
 * Checks the notch helpers, the Android Q capability flags and the scoped-storage file helpers
 * under Robolectric. Media is a ContentProvider registered under the authority "media". It keeps
 * inserted rows in memory, answers queries by exact collection uri and display name, and maps a
 * uri's last path segment to a file in dir, so QFileUtils can be run against content uris. media
 * must be called before any provider use, since it both creates dir and registers the provider.
 * tmp supplies the source files.
 */
package com.lanveria.androidchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo.VIVONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi.XMNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidP.AndroidAPI;
import com.lanveria.androidchange.AndroidQ.AndroidQUtils;
import com.lanveria.androidchange.AndroidQ.ScopedStorage.QFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotchAndQTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * dir is static because Robolectric builds the provider instance, which has no other way to
     * reach the test's folder; each media call sets it again.
     */
    private static File dir;

    // Stands in for Android's media provider: rows are (collection uri, display name), files live in dir.
    public static class Media extends ContentProvider {
        /**
         * A row's index is both its _ID in query results and the last path segment of the uri that
         * insert returns, so row 0 maps to the file "0" in dir.
         */
        final List<String[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID});
            for (int i = 0; i < rows.size(); i++) {
                // Only the first selection argument is compared, as the display name; the
                // selection text, projection and order are ignored.
                if (rows.get(i)[0].equals(u.toString()) && rows.get(i)[1].equals(a[0])) c.addRow(new Object[]{a[0], i});
            }
            return c;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            rows.add(new String[]{u.toString(), v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), v.getAsString(MediaStore.MediaColumns.MIME_TYPE)});
            return Uri.withAppendedPath(u, String.valueOf(rows.size() - 1));
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            // A missing file gives 0 rows deleted.
            return new File(dir, u.getLastPathSegment()).delete() ? 1 : 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // The mode is parsed as given, so a write mode such as "w" also creates the file that
            // insert only recorded.
            return ParcelFileDescriptor.open(new File(dir, u.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private Media media() throws Exception {
        dir = tmp.newFolder();
        return Robolectric.buildContentProvider(Media.class).create("media").get();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void notchHelpersOnThisAndroid() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        Activity a = c.get();
        AndroidAPI p = new AndroidAPI();
        // rc starts at {5, 5}, so a later {0, 0} proves that the helper wrote zeros rather than
        // leaving the array alone.
        int[] rc = {5, 5};
        assertFalse(p.isSupportNotch(a));
        p.getNotchRectPX(a, rc);
        assertArrayEquals(new int[]{0, 0}, rc);
        c.start().resume().visible();
        assertNotNull(a.getWindow().getDecorView().getRootWindowInsets());
        assertFalse(p.isSupportNotch(a));
        p.getNotchRectPX(a, rc);
        assertArrayEquals(new int[]{0, 0}, rc);
        p.enableNotch(a, true);
        // enableNotch(true) is expected to leave the cutout mode at DEFAULT on this runtime.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        int bar = p.getStatusBarHeightPX(a);
        assertTrue(bar > 0);
        // Each maker-specific NotchAPI must also report no notch, zero the rect and agree with
        // AndroidAPI on the status bar height.
        for (NotchAPI n : new NotchAPI[]{new OPPONotchAPI(), new VIVONotchAPI(), new XMNotchAPI()}) {
            rc = new int[]{5, 5};
            assertFalse(n.isSupportNotch(a));
            n.getNotchRectPX(a, rc);
            assertArrayEquals(new int[]{0, 0}, rc);
            assertEquals(bar, n.getStatusBarHeightPX(a));
        }
        // OPPO's feature flag gives a status-bar-high notch; VIVO asks its own FtFeature instead.
        shadowOf(a.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        new OPPONotchAPI().getNotchRectPX(a, rc);
        assertArrayEquals(new int[]{0, bar}, rc);
        // The same feature flag does not make VIVONotchAPI report a notch.
        assertFalse(new VIVONotchAPI().isSupportNotch(a));
    }

    @Test
    public void androidQFlagsOnSdk35() {
        assertTrue(AndroidQUtils.isSupportScopedStorage());
        assertFalse(AndroidQUtils.isSupportChangeWifiState());
        assertFalse(AndroidQUtils.isSupportIdentifier());
        assertFalse(AndroidQUtils.isSupportRuntimeExec());
    }

    @Test
    public void qFileCopyWriteDelete() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        media();
        File src = file("src.txt", "chess");
        File dst = new File(tmp.getRoot(), "dst.txt");
        // A file-uri source is copied directly; the content uri below is read through
        // Media.openFile from dir/3, since its last segment is "3".
        QFileUtils.copyFile(ctx, Uri.fromFile(src), dst.getPath());
        assertEquals("chess", read(dst));
        Files.write(new File(dir, "3").toPath(), "board game".getBytes("UTF-8"));
        Uri content = Uri.parse("content://media/external/file/3");
        QFileUtils.copyFile(ctx, content, dst.getPath());
        assertEquals("board game", read(dst));
        // writeFile copies in the other direction, from the local path into the target uri, so
        // "board game" in dir/3 is replaced by "chess".
        QFileUtils.writeFile(ctx, src.getPath(), content);
        assertEquals("chess", read(new File(dir, "3")));
        QFileUtils.writeFile(ctx, src.getPath(), Uri.fromFile(dst));
        assertEquals("chess", read(dst));
        assertTrue(QFileUtils.deleteFile(ctx, content));
        assertFalse(new File(dir, "3").exists());
        // The second delete finds no file, Media reports 0 rows, and deleteFile returns false.
        assertFalse(QFileUtils.deleteFile(ctx, content));
        assertTrue(QFileUtils.deleteFile(ctx, Uri.fromFile(dst)));
        assertFalse(dst.exists());
    }

    @Test
    public void shareFileWriteThenReadMedia() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Media m = media();
        Uri ext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, in = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        // writeMedia is expected to insert a row for the collection and write into the returned
        // uri, so the first insert becomes row 0 and file dir/0.
        QFileUtils.ShareFileUtils.writeMedia(ctx, ext, "a.png", "image/png", file("a.png", "img").getPath());
        assertArrayEquals(new String[]{ext.toString(), "a.png", "image/png"}, m.rows.get(0));
        assertEquals("img", read(new File(dir, "0")));
        // With a matching row under the internal collection, readMedia also finds that
        // collection's match: external row 0 first, then internal row 1.
        m.rows.add(new String[]{in.toString(), "a.png", null});
        assertEquals(Arrays.asList(Uri.withAppendedPath(ext, "0"), Uri.withAppendedPath(in, "1")),
                QFileUtils.ShareFileUtils.readMedia(ctx, ext, "a.png"));
        assertTrue(QFileUtils.ShareFileUtils.readMedia(ctx, ext, "b.png").isEmpty());
        // A uri outside the Images collections is rejected by both helpers; the final count of two
        // rows shows that writeMedia inserted nothing for it.
        Uri other = Uri.parse("content://media/external/file");
        try {
            QFileUtils.ShareFileUtils.readMedia(ctx, other, "a.png");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            QFileUtils.ShareFileUtils.writeMedia(ctx, other, "a.png", "image/png", "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, m.rows.size());
    }
}
