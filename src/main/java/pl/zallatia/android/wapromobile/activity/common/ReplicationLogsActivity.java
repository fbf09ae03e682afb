/*
 * Displays the replication history as a sortable table with four columns. onCreate loads every
 * SyncInfo record from SynchInfoRepository and sets column weights and a white header. It then
 * hands the records to ReplicationLogsTableAdapter. The Up arrow closes the screen. On Android 15
 * and newer the table is padded by hand for the system bars.
 */
package pl.zallatia.android.wapromobile.activity.common;

import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.opt.presentation.adapter.ReplicationLogsTableAdapter;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

public class ReplicationLogsActivity extends AppCompatActivity {
    private SortableTableView mTableView;
    private ReplicationLogsTableAdapter mTableAdapter;
    private SynchInfoRepository mSynchInfoRepository;
    /**
     * The array length sizes the column model, and the weight indices 0 to 3 below follow this
     * order.
     */
    public static final String[] TABLE_HEADERS = {"Status", "Data", "Upload [B]", "Download [B]"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replication_logs);

        setupActionBar();

        // Starts as an empty list so a repository failure still yields an empty table instead of a
        // null adapter.
        List<SyncInfo> allReplicationInfo = new ArrayList<>();

        try {
            mSynchInfoRepository = new SynchInfoRepository(null);
            allReplicationInfo = mSynchInfoRepository.getAllReplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTableView = findViewById(R.id.table_view);

        // Weights 2, 5, 4, 4 sum to 15, so the date column gets 5/15 (one third) of the width and
        // Status 2/15.
        final TableColumnWeightModel columnModel = new TableColumnWeightModel(TABLE_HEADERS.length);
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 5);
        columnModel.setColumnWeight(2, 4);
        columnModel.setColumnWeight(3, 4);
        mTableView.setColumnModel(columnModel);

        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(this, TABLE_HEADERS);
        simpleTableHeaderAdapter.setTextColor(Color.WHITE);
        simpleTableHeaderAdapter.setTextSize(14);
        mTableView.setHeaderAdapter(simpleTableHeaderAdapter);

        mTableAdapter = new ReplicationLogsTableAdapter(this, allReplicationInfo);
        mTableView.setDataAdapter(mTableAdapter);

        // Applies the edge-to-edge inset handling to the table itself.
        and16Interface(mTableView);
    }

    /**
     * Ustawia pasek nagłówka.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.logi_replikacji);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, returning to whatever activity lies below rather than to
            // a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void and16Interface(View view) {
        // Only on API 35 and above; on earlier versions the window layout is left as the platform
        // sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Content now draws behind the system bars, so the listener below has to supply the
            // padding.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            Window window = getWindow();
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            // Light status bar appearance requests dark icons over the bar.
            windowInsetsController.setAppearanceLightStatusBars(true);

            // v and view are the same table here, so the first call sets top and bottom from the
            // bars and the second sets left and right; with a 24 px status bar and 48 px
            // navigation bar the padding becomes top 24, bottom 48.
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();

                if (view != null) {
                    view.setPadding(
                            view.getPaddingLeft(),
                            systemInsets.top,
                            view.getPaddingRight(),
                            systemInsets.bottom
                    );
                }
                // side padding keeps the content clear of the system bars
                v.setPadding(
                        systemInsets.left,
                        v.getPaddingTop(),
                        systemInsets.right,
                        v.getPaddingBottom()
                );

                // Consuming the insets stops them from being passed on to child views.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
}
