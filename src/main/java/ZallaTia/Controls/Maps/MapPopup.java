/*
 * Builds a vertical popup on a cloud background with two rows. The top row holds a bold,
 * single-line name that is cut with an ellipsis, followed by a distance label. The bottom row
 * holds two address lines and an action image. The setters only fill labels, and a click anywhere
 * on the popup calls the action listener and then hides the popup.
 */
package ZallaTia.Controls.Maps;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class MapPopup extends Panel {

    private Label _nameLabel;
    private Label _distanceLabel;

    private Label _firstAddressLabel;
    private Label _secondAddressLabel;
    private ImageView _actionButton;
    private OnItemClicked _actionButtonClick;

    /**
     * These are computed once, when the class loads, through the DisplayMeasure singleton.
     */
    private static final int TitleTopPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TitleSidePadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength(11);
    private static final int ContentPadding = DisplayMeasure.getInstance().scalePixelLength(11);

    private static final float NameTextSize = 14.0f;
    private static final float DistanceTextSize = 10.5f;
    private static final float AddressTextSize = 12f;

    private static final int TextColor = Color.WHITE;

    public MapPopup(Context context) {
        super(context);
        initialize(context);
    }

    private ImageView createActionButton(Context context) {
        ImageView _actionButton = new ImageView(context);
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.listbutton);
        _actionButton.setImageDrawable(drawable);

        return _actionButton;
    }

    private Panel createAddressPanel(Context context) {
        Panel addressPanel = new Panel(context);
        addressPanel.setOrientation(LinearLayout.VERTICAL);

        // A weight of 1 lets the address column take the free width, so the action image keeps its
        // own size at the right.
        LinearLayout.LayoutParams addressPanelParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        addressPanel.setLayoutParams(addressPanelParams);
        // Right padding keeps the address text away from the action image.
        addressPanel.setPadding(0, 0, ContentPadding, 0);

        _firstAddressLabel = new Label(context);
        _firstAddressLabel.setTextSize(AddressTextSize);
        _firstAddressLabel.setTextColor(TextColor);

        _secondAddressLabel = new Label(context);
        _secondAddressLabel.setTextSize(AddressTextSize);
        _secondAddressLabel.setTextColor(TextColor);

        addressPanel.addView(_firstAddressLabel);
        addressPanel.addView(_secondAddressLabel);

        return addressPanel;
    }

    private Panel createContentPanel(Context context) {
        Panel contentPanel = new Panel(context);

        LinearLayout.LayoutParams contentPanelParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        contentPanel.setLayoutParams(contentPanelParams);
        contentPanel.setGravity(Gravity.CENTER_VERTICAL);

        contentPanel.setPadding(ContentPadding, ContentPadding, ContentPadding, ContentPadding);

        Panel addressPanel = createAddressPanel(context);
        _actionButton = createActionButton(context);

        contentPanel.addView(addressPanel);
        contentPanel.addView(_actionButton);
        return contentPanel;
    }

    private Panel createTitlePanel(Context context) {
        Panel titlePanel = new Panel(context);
        titlePanel.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titlePanel.setLayoutParams(params);
        // No bottom padding, because the content panel's top padding gives the gap between the
        // rows.
        titlePanel.setPadding(TitleSidePadding, TitleTopPadding, TitleSidePadding, 0);

        _nameLabel = new Label(context);
        _nameLabel.setTextColor(TextColor);
        _nameLabel.setTypeface(FontManager.getInstance().getBoldFont());
        // A weight of 1, a single line and an end ellipsis make a long name shrink and get cut
        // instead of pushing the distance label out.
        _nameLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        _nameLabel.setSingleLine();
        _nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        _nameLabel.setTextSize(NameTextSize);

        _distanceLabel = new Label(context);
        _distanceLabel.setPadding(TitleSidePadding, 0, 0, 0);
        _distanceLabel.setTextColor(TextColor);
        _distanceLabel.setTextSize(DistanceTextSize);

        titlePanel.addView(_nameLabel);
        titlePanel.addView(_distanceLabel);

        return titlePanel;
    }

    private void initialize(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The listener sits on the whole panel. The action image has no listener of its own, so a
        // click on it reaches this one.
        setClickable(true);
        // _clickListener is a field initializer, so it has run before the constructor calls
        // initialize.
        setOnClickListener(_clickListener);

        Resources res = context.getResources();
        Drawable cloudImage = res.getDrawable(R.drawable.cloud);
        setBackgroundDrawable(cloudImage);
        // Only the bottom gets outer padding; the two rows set their own sides and top.
        setPadding(0, 0, 0, BottomPadding);

        Panel titlePanel = createTitlePanel(context);
        Panel contentPanel = createContentPanel(context);

        addView(titlePanel);
        addView(contentPanel);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDistance(String distance) {
        _distanceLabel.setText(distance);
    }

    public void setFirstAddress(String text) {
        _firstAddressLabel.setText(text);
    }

    public void setName(String name) {
        _nameLabel.setText(name);
    }

    /**
     * Zdarzenie wywoływane podczas klinięcia w przycisk akcji na okienku.
     * @param actionButtonClicked definicja obsługi zdarzenia
     */
    public void setOnActionButtonClick(OnItemClicked actionButtonClicked) {
        _actionButtonClick = actionButtonClicked;
    }

    public void setSecondAddress(String text) {
        _secondAddressLabel.setText(text);
    }

    private OnClickListener _clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if(_actionButtonClick != null) {
                    // View.NO_ID is passed because no item is involved. If the listener throws,
                    // the popup is not hidden and the exception goes to the handler.
                    _actionButtonClick.itemClicked(View.NO_ID);
                }
                setVisibility(View.GONE);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

}
