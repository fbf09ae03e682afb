package pl.zallatia.android.opt.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.ProductScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;

/** The related-products chooser a document opens for a product: it lists the product's assignments and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListActivityTest {

    private WaproMobileApplication app;

    @Before
    public void setUp() throws Exception {
        app = ProductScreens.signIn();
        // The demo holds the pallet as the washing powder's deposit ('K'); the chooser lists deposits once the
        // back office switches deposit sales on (parameter 117 = 2; the demo has it off).
        ProductScreens.setParameter(117, "2");
    }

    @After
    public void tearDown() throws Exception {
        ProductScreens.setParameter(117, "1"); // the demo value, for the tests after this one
        ProductScreens.close();
    }

    @Test
    public void tappedAssignmentIsReturnedWithItsSourceProduct() throws Exception {
        // What the document editor stores before it opens the chooser for the washing powder (product 8).
        EntityData data = new EntityData();
        Entity assignment = new Entity(EntityType.ProductAssignment.getValue());
        data.setValue(assignment, "ChooseAssignmentMode", true);
        data.setValue(assignment, "PrId", 8);
        app.addContainerData(WindowType.AssignmentList.getValue(), data);
        AssignmentListActivity chooser = Robolectric.buildActivity(AssignmentListActivity.class,
                app.getIntent(WindowType.AssignmentList, false)).setup().get();
        Screens.waitUntil(() -> ProductScreens.listView(chooser).getAdapter() != null);
        ListView listView = ProductScreens.listView(chooser);

        int row = ProductScreens.row(listView, "Paleta EUR zwrotna");
        assertTrue(row >= 0);
        listView.performItemClick(null, row, row);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(15, shadowOf(chooser).getResultIntent().getIntExtra("SelectedProductId", -1));
        assertEquals(8, shadowOf(chooser).getResultIntent().getIntExtra("SourceProductId", -1));
    }
}
