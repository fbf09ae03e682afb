/*
 * Hosts a piece of content inside a dialog-style activity: a title panel with icon and label
 * (dialog mode only), the content view and a two-button bottom panel. onCreate assembles these
 * parts. When the application's container data for this window carries a DocumentType list, the
 * content becomes a list of document types; picking one packs customer, related documents and
 * options into new EntityData and starts the document or financial-document editor. Button and
 * list callbacks run the registered listeners and then finish the activity. On losing focus while
 * finishing, the activity reports its result back to the application.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IContainerWindow;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Controls.Buttons.Bottom.AdditionalContentLocation;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentAccess;
import pl.zallatia.android.wapromobile.activity.document.DocumentTypeListAdapter;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

public class ContainerDialogActivity extends BaseActivity implements IContainerWindow
{
    /**
     * Long titles wrap to at most two lines and are cut with an ellipsis at the end (see
     * createTitleLabel).
     */
    private static final int MaxTitleLines = 2;

    private static final int TitleTextColor = Color.WHITE;
    private static final float TitleTextSize = 14;

    /**
     * Corner radius scaled from 10 dip, computed once when the class loads, using the shared
     * DisplayMeasure instance.
     */
    private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(10);
    /**
     * RoundRectShape takes eight radii as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left, so this array rounds only the top corners and DownCorners only the bottom ones.
     */
    private static final float[] UpCorners = new float[] { RoundValue, RoundValue, RoundValue, RoundValue, 0, 0, 0, 0};
    private static final float[] DownCorners = new float[] { 0, 0, 0, 0, RoundValue, RoundValue, RoundValue, RoundValue};

    private static final int IconLeftPadding = DisplayMeasure.getInstance().scalePixelLength(12);
    private static final int TitleLabelTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int TitleLeftPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    /**
     * Shared background colour for the title panel, the bottom buttons and the rounded drawable.
     */
    private static final int PanelColor = ColorManager.BackgroundGrayColor;

    private LinearLayout _titlePanel;
    private Label _titleLabel;
    private ImageView _iconView;
    private TextBottomButtons _bottomButtons;

    /**
     * Bound to the blue, cancel-styled slot of the bottom panel in createButtonsPanel; it runs the
     * action path.
     */
    private OnClickListener _leftButtonClick = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            handleLeftButtonClick(v);
        }
    };

    /**
     * Bound to the grey, action-styled slot that carries the cancel text; it runs the cancel path.
     */
    private OnClickListener _rightButtonClick = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            handleRightButtonClick(v);
        }
    };

    /**
     * Item listener attached to the document type list. It forwards the click to the listener set
     * through setActionListListener, if any, and then closes this window.
     */
    private OnItemClickListener _listItemClick = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            if(_listItemClickListener != null)
                _listItemClickListener.onItemClick(adapterView,view,i,l);
            finish();
        }
    };

    private OnClickListener _actionClickListener = null;
    private OnClickListener _cancelClickListener = null;
    private OnItemClickListener _listItemClickListener = null;
    private View _contentView = null;
    /**
     * Values copied from the container data in onCreate and passed on unchanged to the editor when
     * a document type is picked. _onlyHeader and _picking keep their defaults when the container
     * data lacks those keys.
     */
    private Integer _customerId = null;
    private List<Document> _documentsList = null;
    private Boolean _onlyHeader = false;
    private Integer _picking = 0;
    private Integer _routeId = null;

    /**
     * Cleared in onCreate when the intent extras contain a notDialog key. In that case no title
     * panel is built and the window's title feature is not removed.
     */
    private boolean _isDialogMode = true;
    /**
     * Each entry is a String array: index 0 holds the numeric document type id as text, and index
     * 1 holds the label shown in the list.
     */
    private ArrayList<String[]> _documentTypeList = null;

    /**
     * Runs when a document type row is picked (reached through _listItemClick). It builds
     * EntityData for the editor, checks whether a document of that type may be created, opens the
     * matching editor and finishes.
     */
    private OnItemClickListener _documentListItemClick = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();

            EntityData data = new EntityData();
            Entity entity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            // The whole selected row is passed on under DocumentCreate. The customer id is stored
            // against a Customer entity; the other values are stored against the DocumentCreate
            // entity.
            data.setValue(entity, "DocumentCreate", _documentTypeList.get(position));
            data.setValue(customerEntity, "CustomerId", _customerId);
            data.setValue(entity, "RelatedDocumentsList", _documentsList);
            data.setValue(entity, "OnlyHeader", _onlyHeader);
            // Index 0 of the selected row must parse as an integer.
            final int documentTypeId = Integer.parseInt(_documentTypeList.get(position)[0]);
            // Picking is forwarded only for REM documents. For example, with _picking equal to 1,
            // a REM row sends 1 and a Wz row sends 0.
            data.setValue(entity, "Picking", (documentTypeId == DocumentType.REM.getValue()) ? _picking : 0);
            data.setValue(entity, "RouteId", _routeId);

            try
            {
                StringBuffer message = new StringBuffer();

                // When canCreateNewDocument refuses, it fills message with the reason, and that
                // text is then shown as a toast.
                if (DocumentAccess.canCreateNewDocument(documentTypeId, message))
                {

                    // Goods and order document types open DocumentEdit; the cash types Kw and Kp
                    // open FinDocumentEdit. Each path first stores data as that window's container
                    // data on the application. Any other type opens nothing.
                    switch (DocumentType.getType(documentTypeId))
                    {
                        case Faktura:
                        case Paragon:
                        case Offer:
                        case Su:
                        case Wz:
                        case Mw:
                        case RW:
                        case PW:
                        case PZ:
                        case REM:
                        case RO:
                        case ZamowienieOdb:
                        case ZamowienieDost:
                            application.addContainerData(WindowType.DocumentEdit.getValue(), data);
                            application.startActivity(WindowType.DocumentEdit);
                            break;
                        case Kw:
                        case Kp:
                            application.addContainerData(WindowType.FinDocumentEdit.getValue(), data);
                            application.startActivity(WindowType.FinDocumentEdit);
                            break;
                        default:
                            break;
                    }
                } else
                {
                    showToast(message.toString());
                }
            } catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }

            // Closes the chooser whether the editor was opened, refused or failed.
            finish();
        }
    };

    public void setContent(View view)
    {
        _contentView = view;
    }

    public View getContent()
    {
        return _contentView;
    }

    /**
     * Marks the result successful, runs the optional action listener, then closes. The success
     * flag is what onWindowFocusChanged later reports to the application.
     */
    protected void handleLeftButtonClick(View v)
    {
        setSuccess(true);
        if (_actionClickListener != null) {
            _actionClickListener.onClick(v);
        }
        finish();
    }

    /**
     * Cancel path: leaves the success flag untouched, runs the optional cancel listener, then
     * closes.
     */
    protected void handleRightButtonClick(View v)
    {
        if (_cancelClickListener != null)
            _cancelClickListener.onClick(v);
        finish();
    }

    /**
     * Walks the view tree depth first, adding a view's own menu items before those of its
     * children, in child order.
     */
    private void collectMenuItems(View view, List<MenuItem> items) {
        if (view instanceof IMenuSupport) {
            List<MenuItem> viewItems = ((IMenuSupport) view).getMenuItems();
            items.addAll(viewItems);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectMenuItems(group.getChildAt(i), items);
            }
        }
    }

    /**
     * Window features must be requested before super.onCreate, so the dialog-mode decision is made
     * first from the intent extras. Any failure while building the layout is passed to
     * ExceptionHandler and the activity finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (!extras.containsKey("notDialog")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            _isDialogMode = false;
        }
        super.onCreate(savedInstanceState);

        try
        {
            final Context context = this;

            LinearLayout mainLayout = createContentLayout(context);

            if(_isDialogMode) {
                // Hides the base activity's own title so the custom panel built next takes its
                // place.
                super.showTitle(false);
                _titlePanel = createTitlePanel(context);
            }

            _bottomButtons = createButtonsPanel(context);

            try
            {
                // Container data stored on the application for this window type. When it is null,
                // the content stays as set through setContent or falls back to an empty scroll
                // view.
                EntityData containerData = (EntityData)((WaproMobileApplication)getApplication()).getContainerData(WindowType.ContainerDialog.getValue());
                if(containerData != null)
                {
                    Entity documentTyEntity = new Entity(EntityType.DocumentType.getValue());

                    // Only data carrying a DocumentType entry turns this window into the
                    // new-document chooser.
                    if(containerData.isEntityValueFromDataCollection("DocumentType", documentTyEntity)) {
                        Resources resources = getResources();
                        this.setWindowTitle(resources.getString(R.string.TitleNewDocument));
                        _documentTypeList = new ArrayList<String[]>();
                        // The value from the container data replaces the empty list created on the
                        // line above.
                        _documentTypeList = (ArrayList<String[]>)containerData.getValue(documentTyEntity, "DocumentType");

                        // With an empty list, no list view is built and the document click handler
                        // is not registered.
                        if(_documentTypeList.size() > 0) {
                            this.setActionListListener(_documentListItemClick);
                            _contentView = CreateDocTypeViewPanel(this);
                        }

                        Entity customerEntity = new Entity(EntityType.Customer.getValue());
                        // CustomerId and RelatedDocumentsList are read unconditionally and may be
                        // null; the three options below are read only when present.
                        _customerId = (Integer) containerData.getValue(customerEntity, "CustomerId");

                        _documentsList = (List)containerData.getValue(documentTyEntity, "RelatedDocumentsList");

                        if(containerData.isEntityValueFromDataCollection("OnlyHeader", documentTyEntity)) {
                            _onlyHeader = (Boolean) containerData.getValue(documentTyEntity, "OnlyHeader");
                        }
                        if(containerData.isEntityValueFromDataCollection("Picking", documentTyEntity)) {
                            _picking = (Integer) containerData.getValue(documentTyEntity, "Picking");
                        }
                        if(containerData.isEntityValueFromDataCollection("RouteId", documentTyEntity)) {
                            _routeId = (Integer) containerData.getValue(documentTyEntity, "RouteId");
                        }
                    }
                }
            } catch (Exception e)
            {
                // Any failure reading the container data, such as a failed cast, becomes a
                // translated LibraryException, which the outer catch reports before finishing.
                throw new LibraryException(Dictionary.getInstance().translate("4afa5239-57f0-46f6-a91f-d7ec013a73be", "Niepoprawne parametry dla wywołania dynamicznego okna.", ContextType.Error));
            }

            // Applies the stored title, or the application name when none was set.
            if(_isDialogMode)
                setupDialogTitle();

            // Without content, an empty scroll view fills the middle slot of the layout.
            if (_contentView != null) {
                _contentView.requestFocus();
            } else {
                ScrollView scrollView = new ScrollView(this);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _contentView = scrollView;
            }

            // A size set by the content is kept with weight 1, so the content takes spare height
            // between title and buttons. Otherwise the content spans the full width at its natural
            // height, without weight.
            ViewGroup.LayoutParams layoutParams = _contentView.getLayoutParams();
            LinearLayout.LayoutParams contentLayoutParams;
            if (layoutParams != null) {
                contentLayoutParams =  new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height, 1);
            } else {
                contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            _contentView.setLayoutParams(contentLayoutParams);

            // Order matters: title on top (dialog mode only), then content, then buttons.
            if(_isDialogMode)
                mainLayout.addView(_titlePanel);
            mainLayout.addView(_contentView);
            mainLayout.addView(_bottomButtons);

            setContentView(mainLayout);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            finish();
        }

    }

    /**
     * Builds list labels from index 1 of each row, so list position i matches
     * _documentTypeList.get(i) in the document click handler.
     */
    private View CreateDocTypeViewPanel(Context context) throws Exception
    {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(_listItemClick);

        DocumentTypeListAdapter adapter = new DocumentTypeListAdapter(context);
        for(String[] listItem : _documentTypeList)
        {
            DocumentTypeListAdapter.Item item = new DocumentTypeListAdapter.Item();
            item.text = listItem[1];
            adapter.addItem(item);
        }
        listView.setAdapter(adapter);

        return listView;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Vertical white root layout with a fixed width.
     */
    private LinearLayout createContentLayout(Context context)
    {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        View mainView = this.getWindow().getDecorView();
        int paddingLeft = mainView.getPaddingLeft();
        int paddingRight = mainView.getPaddingRight();

        // Uses the shorter screen side so the width is the same in portrait and landscape. For
        // example, 1080x1920 pixels with 16 px decor padding on each side gives 1080 - 32 = 1048.
        int dialogWidth = Math.min(dm.widthPixels, dm.heightPixels) - paddingLeft - paddingRight;

        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setMinimumWidth(dialogWidth);

        return mainLayout;
    }

    private void setupDialogTitle()
    {
        String title = (_title == null) ? getResources().getString(R.string.app_name) : _title;
        this.setWindowTitle(title);
    }

    /**
     * The blue button sits in the panel's cancel slot but runs the action path through
     * _leftButtonClick. The grey action slot shows the cancel text and runs _rightButtonClick.
     */
    private TextBottomButtons createButtonsPanel(Context context)
    {
        TextBottomButtons buttonsPanel = new TextBottomButtons(context);
        buttonsPanel.setCancelButtonStyle(ButtonStyle.Blue);
        buttonsPanel.setOnCancelButtonClickListener(_leftButtonClick);

        buttonsPanel.setActionButtonStyle(ButtonStyle.Grey);
        String cancel = getResources().getString(R.string.Anuluj);
        buttonsPanel.setActionButtonText(cancel);
        buttonsPanel.setOnActionButtonClickListener(_rightButtonClick);

        buttonsPanel.setBackground(createSolidDrawable());
        return buttonsPanel;
    }

    /**
     * Places the icon and then the label in a vertically centred row on the panel colour. It fills
     * _iconView and _titleLabel, which setWindowIcon and setWindowTitle update later.
     */
    private LinearLayout createTitlePanel(Context context)
    {
        LinearLayout panel = new LinearLayout(context);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackground(createSolidDrawable());

        createTitleIcon(context);
        createTitleLabel(context);

        panel.addView(_iconView);
        panel.addView(_titleLabel);

        return panel;
    }

    private void createTitleIcon(Context context)
    {
        _iconView = new ImageView(context);
        _iconView.setPadding(IconLeftPadding, 0, 0, 0);
        Resources resources = context.getResources();
        Drawable defaultDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ico_dial_default, null);
        _iconView.setImageDrawable(defaultDrawable);
    }

    private void createTitleLabel(Context context)
    {
        _titleLabel = new Label(context);
        _titleLabel.setTextColor(TitleTextColor);
        _titleLabel.setTextSize(TitleTextSize);
        // The right padding reuses the icon's left padding, so the text keeps the same margin from
        // the panel's right edge.
        _titleLabel.setPadding(TitleLeftPadding, TitleLabelTopPadding, IconLeftPadding, TitleLabelTopPadding);
        _titleLabel.setMaxLines(MaxTitleLines);
        _titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        _titleLabel.setTypeface(Typeface.BOLD);
        _titleLabel.setId(android.R.id.title);
    }

    /**
     * Fills a rounded rectangle with the panel colour; radius uses the eight-value layout
     * described at UpCorners.
     */
    private Drawable createRoundDrawable(float[] radius)
    {
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radius, null, null));
        Paint paint = drawable.getPaint();
        paint.setColor(PanelColor);
        return drawable;
    }

    private Drawable createSolidDrawable()
    {
        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(PanelColor);
        return drawable;
    }

    /**
     * Delegates to the base class and reports any exception through ExceptionHandler, returning
     * false in that case.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = false;

        try
        {
            item.getItemId();
            result = super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from scratch each time it is prepared, so items reflect the current
        // state of the content views.
        menu.clear();

        List<MenuItem> items = new ArrayList<MenuItem>();
        // Gathers items from every view under the base activity's content view that implements
        // IMenuSupport.
        collectMenuItems(getContentView(), items);

        for (MenuItem item : items) {
            try {
                // Every item gets id 0, so clicks are told apart only by each item's own click
                // listener.
                android.view.MenuItem addItem = menu.add(0, 0, 0, item.getName());
                addItem.setIcon(item.getImage());
                addItem.setEnabled(item.isEnabled());
                addItem.setVisible(item.isVisible());
                addItem.setOnMenuItemClickListener(item.getOnMenuItemClickListener());
            } catch (Exception ex) {
                // A failing item is skipped and the remaining items are still added.
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Reads the label, so it needs the title panel, which exists only in dialog mode.
     */
    @Override
    public String getWindowTitle() {
        return _titleLabel.getText().toString();
    }

    @Override
    public void setWindowIcon(Drawable icon) {
        _iconView.setImageDrawable(icon);
    }

    @Override
    public void setWindowTitle(String title) {
        // The title is kept in _title even before the label exists, so setupDialogTitle can apply
        // it later. In non-dialog mode, only _title changes.
        _title = title;
        if(_titleLabel != null)
            _titleLabel.setText(title);
    }

    /**
     * Lets callers move the buttons relative to additional content in the bottom panel.
     */
    public void reorgButts(AdditionalContentLocation location) {
        _bottomButtons.reorganizeButtons(location);
    }

    /**
     * Action text goes to the panel's cancel slot: the blue button wired to the action path in
     * createButtonsPanel.
     */
    @Override
    public void setActionButtonText(String text) {
        _bottomButtons.setCancelButtonText(text);
    }

    /**
     * Cancel text goes to the panel's action slot: the grey button wired to the cancel path.
     */
    @Override
    public void setCancelButtonText(String text) {
        _bottomButtons.setActionButtonText(text);
    }

    /**
     * true sets the bottom panel to GONE, so it takes no space in the layout.
     */
    @Override
    public void hideButtons(Boolean is) {
        int visibility = is ? android.view.View.GONE : android.view.View.VISIBLE;
        _bottomButtons.setVisibility(visibility);
    }

    /**
     * Needs _titlePanel, which is built only in dialog mode; onCreate calls the base version
     * before the panel exists.
     */
    @Override
    public void showTitle(boolean show) {
        int visibility = show ? android.view.View.VISIBLE : android.view.View.GONE;
        _titlePanel.setVisibility(visibility);
    }

    public void setActionButtonListener(OnClickListener listener)
    {
        _actionClickListener = listener;
    }

    public void setCancelButtonListener(OnClickListener listener)
    {
        _cancelClickListener = listener;
    }


    /**
     * onCreate sets this to _documentListItemClick when document types are shown. Any listener set
     * here runs before the window finishes on an item click.
     */
    public void setActionListListener(OnItemClickListener listener)
    {
        _listItemClickListener = listener;
    }

    /**
     * Runs the end-of-window work only when focus is lost while the activity is finishing. It
     * re-enables the refresh manager, removes bindings from the content tree and reports the
     * unique container id and success flag to the application.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus && isFinishing())
        {
            RefreshManager.getInstance().setActive(true);
            removeBindings(_contentView);

            try {
                WaproMobileApplication application = (WaproMobileApplication)getApplicationContext();
                // _uniqueContainerId and _success are inherited from BaseActivity; _success is set
                // to true in handleLeftButtonClick.
                application.removeActivity(_uniqueContainerId, _success);
            } catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

        }
    }
}
