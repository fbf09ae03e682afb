/*
 * Runs the invoice wizard against the demo database to check the signatures that the signature
 * settings table demands. Each test signs in through DocumentEditActivityTest's helpers and
 * inserts one required, active signature row for invoices. It then walks the wizard from the first
 * step through one position to the header step. There it works the signature pad dialog: it opens
 * the person combo, picks the first person, draws a stroke and presses "Gotowe". The first test
 * also checks that saving is blocked until the document is signed, and that the saved invoice
 * carries the signature. The second test checks that the pad offers the customer itself and that
 * the picture reaches the control.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.FreePaint.FreePaintView;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/** The customer's signature on the wizard's header step, required by the signature settings. */
@RunWith(RobolectricTestRunner.class)
public class BaseDocumentEditWizardTest {

    /**
     * Runs after each test and closes the demo database that signIn opened through
     * DemoDatabase.create.
     */
    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void anInvoiceNeedsItsContactPersonsSignatureBeforeSaving() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // As the back office sets it: invoices need the signature of the customer's contact person.
        Screens.execute("INSERT INTO dbo_Signature (SignatureId, Name, IsRequired, IsActive, DocumentTypeId, EntityTypeId, PartyRoleId) VALUES (1, @Name, 1, 1, @Type, 5, 1)", "@Name", "Podpis osoby kontaktowej", "@Type", DocumentType.Faktura.getValue());

        // Customer 3 is preset, so "Dalej" goes straight to the positions step. The first product
        // tapped with key "1" gives one position, and btn_next then moves on to the header step,
        // where the signature control is shown.
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.Faktura, WaproDictionary.DocTypeFaktura, 3);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.next(root, "Dalej");
        ListView products = Screens.find(root, DocumentDetailListComponent.class).getListView();
        DocumentEditActivityTest.tap(products, 0);
        DocumentEditActivityTest.key(root, "1");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        // The asterisk marks the signature as required. The assert message is the whole screen
        // text, so a failure shows what was on screen.
        assertTrue(DocumentEditActivityTest.texts(root), DocumentEditActivityTest.texts(root).contains("Podpis kontrahenta * | Wymagane podpisy: osoby kontaktowej"));

        // Unsigned, the invoice is not saved.
        DocumentEditActivityTest.next(root, "Zapisz");
        // No activity started for result means the save stopped before the summary card was
        // launched.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        // The signature pad: the contact person chosen, a signature drawn, "Gotowe".
        Screens.find(root, SignatureEdit.class).performClick();
        Screens.settle();
        // getLatestDialog returns the newest dialog, so the pad must be taken here, before the
        // combo opens its own list dialog on top of it.
        Dialog pad = ShadowDialog.getLatestDialog();
        View padView = pad.getWindow().getDecorView();
        Screens.find(padView, ComboBox.class).performClick();
        Screens.settle();
        // The combo's choices open in a newer dialog, so the latest dialog is now that list. The
        // pad's view stays reachable through padView for drawing and "Gotowe".
        ListView people = DocumentEditActivityTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("Katarzyna Wójcik", people.getAdapter().getItem(0).toString());
        // A null view with position 0 picks the first person, as a tap on that row would.
        people.performItemClick(null, 0, 0);
        Screens.settle();
        draw(Screens.find(padView, FreePaintView.class));
        DocumentEditActivityTest.next(padView, "Gotowe");
        // A closed pad means "Gotowe" accepted the chosen person and the drawn stroke.
        assertFalse(pad.isShowing());

        // Signed: the summary opens and the invoice is saved with the signature.
        DocumentEditActivityTest.saveThroughSummary(edit);
        // The new invoice's id is found by reopening the sales list and scanning its rows. The "FV
        // 1/2" prefix matches a number of the form "FV 1/" followed by the year, and not the
        // demo's "/DEMO" numbers. If several rows match, the last one wins.
        TradeDocumentListActivity invoices = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
        Screens.settle();
        Integer saved = null;
        for (DataRow row : DocumentEditActivityTest.rows(invoices))
            if (row.getValueAsString("Number").startsWith("FV 1/2"))
                saved = row.getValueAsInt("DocumentId");
        // A non-null binary signature id shows the save stored the customer signature with the
        // document.
        assertNotNull(Document.find(saved).getAttributeValueBinarySignatureCustomerId());
    }

    @Test
    public void aSignatureRequiredOfTheCustomerAloneIsSignedForTheCustomerChosenOnThePad() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // As the back office sets it: invoices need the signature of the customer itself (entity type 1).
        Screens.execute("INSERT INTO dbo_Signature (SignatureId, Name, IsRequired, IsActive, DocumentTypeId, EntityTypeId, PartyRoleId) VALUES (1, @Name, 1, 1, @Type, 1, 1)", "@Name", "Podpis kontrahenta", "@Type", DocumentType.Faktura.getValue());

        // This follows the same path as the first test: customer 3 preset, one position of
        // quantity 1, then the header step.
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.Faktura, WaproDictionary.DocTypeFaktura, 3);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.next(root, "Dalej");
        DocumentEditActivityTest.tap(Screens.find(root, DocumentDetailListComponent.class).getListView(), 0);
        DocumentEditActivityTest.key(root, "1");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();

        // The pad shows the person list with the customer on it; the customer chosen, a signature drawn, "Gotowe".
        SignatureEdit signatureEdit = Screens.find(root, SignatureEdit.class);
        // The control is kept in a variable because its picture is checked after the pad closes.
        signatureEdit.performClick();
        Screens.settle();
        Dialog pad = ShadowDialog.getLatestDialog();
        View padView = pad.getWindow().getDecorView();
        ComboBox person = Screens.find(padView, ComboBox.class);
        // Even for entity type 1 the person combo is visible on the pad.
        assertTrue(person.isShown());
        person.performClick();
        Screens.settle();
        ListView people = DocumentEditActivityTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // The first entry of the person list is customer 3 itself, not a contact person.
        assertEquals("Market Osiedlowy Jagódka", people.getAdapter().getItem(0).toString());
        people.performItemClick(null, 0, 0);
        Screens.settle();
        draw(Screens.find(padView, FreePaintView.class));
        DocumentEditActivityTest.next(padView, "Gotowe");
        assertFalse(pad.isShowing());
        // After "Gotowe" the drawn picture is held by the control on the header step.
        assertNotNull(signatureEdit.getSignaturePicture());
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(View pad) throws Exception {
        // Gives the pad a fixed 600 x 300 box, so the touch coordinates below fall inside its
        // bounds.
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);
        // Every event shares the down time t, and event times grow with the stroke.
        long t = SystemClock.uptimeMillis();
        // The stroke starts at (50, 150). The loop below sends 22 moves, x = 60, 80, …, 480, with
        // y = 150 + x % 40. That alternates 170 (x = 60) and 150 (x = 80), so the line zigzags.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        for (int x = 60; x < 500; x += 20)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 150 + (x % 40), 0));
        // The stroke is lifted at (500, 150), at t + 600, after the last move at t + 480.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 150, 0));
        // Lets the pad handle the stroke before the caller presses "Gotowe".
        Screens.settle();
    }
}
