package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Controls.DisplayMeasure;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;

/**
 * Belka tytułowa dla okien bez klasycznego paska tytułu: pasek akcji w kolorze aplikacji z tytułem
 * okna (R.id.actionBarLeftTextView, gdzie okna wpisują tytuł) jako własnym widokiem o podanej
 * wysokości (dp).
 */
public class ActionBarCreator {

    public static void create(Activity activity, int height) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null)
            return;
        TextView title = new TextView(activity);
        title.setId(R.id.actionBarLeftTextView);
        title.setText(activity.getTitle());
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayMeasure.getInstance().scalePixelLength(height)));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.ColorPrimary));
        actionBar.show();
    }
}
