/*
 * These tests cover the attachment viewer as app.showImage opens it. Before each test a demo
 * database is created and the app is marked initialized. Each test writes a real file into the
 * app's files folder and wraps it in an attachment value. It then calls showImage from an About
 * screen and builds ImageActivity from the Intent that screen started for a result. A JPEG keeps
 * the viewer open with the file path in its result. A PDF makes the viewer close and start an
 * outside ACTION_VIEW with the PDF type.
 */
package pl.zallatia.android.wapromobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ZallaTia.Common.Files.IBinaryFile;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.AboutActivity;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;

/** The attachments viewer as app.showImage opens it (product photos, document line attachments). */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = DemoDatabase.create();
        // Marks the app initialized, so the screens built here are used without going through the
        // start screens.
        app.setInitialized(true);
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void photoAttachmentIsShown() throws Exception {
        File photo = new File(app.getFilesDir(), "czekolada.jpg");
        // A 40×30 bitmap of one colour, compressed as JPEG, so the file is a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 60, 20));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AttributeBinaryValue attachment = attachment(1, "Czekolada", ".jpg", photo);

        ImageActivity viewer = open(attachment);
        assertFalse(viewer.isFinishing());
        // The viewer's result Intent carries the shown file's path under "path", while the viewer
        // is still open.
        assertEquals(photo.getPath(), shadowOf(viewer).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void otherAttachmentGoesToAnOutsideViewer() throws Exception {
        File pdf = new File(app.getFilesDir(), "karta_produktu.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A minimal PDF header and end marker are enough for a .pdf file that exists on disk.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        // FileProvider keeps the folders it resolved in a static cache; each test has its own folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is reached through reflection and cleared
        // on the class itself.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ImageActivity viewer = open(attachment(2, "Karta produktu", ".pdf", pdf));
        // The viewer finishes itself at once; the ACTION_VIEW start is recorded by the
        // application, not by the viewer.
        assertTrue(viewer.isFinishing());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    private ImageActivity open(AttributeBinaryValue attachment) throws Exception {
        // An About screen serves only as the calling activity that showImage starts the viewer
        // from.
        AboutActivity caller = Robolectric.buildActivity(AboutActivity.class, app.getIntent(WindowType.About, false)).setup().get();
        ArrayList<IBinaryFile> list = new ArrayList<>();
        list.add(attachment);
        app.showImage(caller, list, attachment, "Zdjęcie", null);
        // showImage starts ImageActivity for a result, and its Intent is used to build the viewer.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageActivity.class, request.intent).setup().get();
    }

    private static AttributeBinaryValue attachment(int id, String name, String type, File file) throws Exception {
        // The size argument is the file length cast to int; the other constructor arguments are as
        // given.
        AttributeBinaryValue value = new AttributeBinaryValue(id, name, type, (int) file.length(), name, null, true, null, 0);
        // Path and file name point the attachment at the file just written, which the viewer
        // opens.
        value.setPath(file.getPath());
        value.setFileName(file.getName());
        return value;
    }
}
