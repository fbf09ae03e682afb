/*
 * A panel that shows one binary file: an optional info bar on top with extra text and a creation
 * date, and a zoomable image view filling the rest. showFile stores the file, refreshes the bar
 * and, for photos or files without a path, loads a bitmap either from the file's thumbnail or by
 * decoding the file downsampled to the screen size. The share menu item is enabled only while a
 * bitmap is loaded, and its click passes the stored file to BinaryFileTools. Horizontal swipes are
 * wired both to the image view and to a lazily created SweepController, which gets the first look
 * at touches on the panel.
 */
package ZallaTia.Controls.ImageReview;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.CustomColor;
import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.BinaryFileTools;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.BottomBar;
import ZallaTia.Controls.MultiRowList.BottomBarStyle;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.TouchImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ImageReview extends Panel 
{
	/**
	 * Resolved once, when the class loads, through the Dictionary singleton.
	 */
	private static final String MenuItemShareText = Dictionary.getInstance().translate(
			"95d3924a-2ca9-424a-a26e-3c7b334f6fcf", "Udost\u0119pnij", ContextType.UserMessage);
	// controls
    private TouchImageView _imageView;
    /**
     * Hidden whenever the shown file carries no extra info.
     */
    private BottomBar _infoBar;
    private Label _clientNameLabel;
    private Label _photoDateLabel;
    private MenuItem _shareMenuItem;
    private SweepController _sweepController;
    
    // data
    private Object _value;
    /**
     * Null until setMinWidth is called, and returned as is by getMinWidthAsUnit.
     */
    private Unit _minWidth;
    private Unit _minHeight;
    /**
     * Random for each instance, so the id differs between instances and between runs.
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * Set by showFile and read by the share click handler.
     */
    private IBinaryFile _currentFile;
    private IControl.OnVisibleChanged _visibleChanged;
    private IControl.OnEnabledChanged _enabledChanged;

	/**
	 * Holds only the share item, added during construction; getMenuItems returns this live list.
	 */
	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
    
    public ImageReview(Context context) 
    {
		super(context);
		initialize(context);
	}

	public ImageReview(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}
	
	@Override
	public Unit getControlHeight()
	{
		// Measured pixels converted through scaleDipLength; the result is 0 before the first
		// measure.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}
	
	@Override
	public IControl getControlParent()
	{
        ViewParent parent = getParent();
        return (parent instanceof IControl) ? (IControl) parent : null;
	}
	
	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}
	
	@Override
    public List<MenuItem> getMenuItems()
	{
		return _menuItems;
	}
	
	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}
	
	@Override
    public UUID getObjectId()
	{
		return _guid;
	}
	
	@Override
	public Object getValue()
	{	
		return _value;
	}

	@Override
	public void setValue(Object value)
	{
		_value = value;
	}
	
	@Override
	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		try
		{
	        // Hiding uses GONE, so the panel gives up its layout space; the callback runs after
	        // the change, and any exception goes to ExceptionHandler.
	        if (isVisible)
	            setVisibility(View.VISIBLE);
	        else
	            setVisibility(View.GONE);
	        
	        if (_visibleChanged != null)
	        	_visibleChanged.visibleChanged(isVisible);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// The state changes before the subscriber is told, so the callback sees the new value.
		super.setEnabled(enabled);
		
		try
		{
			// let subscriber know
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public void setMinHeight(Unit minHeight)
	{
		_minHeight = minHeight;
		// The Unit is kept for the getter, and its length is converted to pixels for the view's
		// minimum height.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}
	
	@Override
	public void setMinWidth(Unit minWidth)
	{
		_minWidth = minWidth;
		this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}
	
	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged)
	{
		_enabledChanged = enabledChanged;		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// When the sweep controller consumes the event, the panel's default handling is
			// skipped; if it throws, the event still reaches the default handling.
			if (_sweepController != null && _sweepController.handleSimpleTouchEvent(event))
				return true;
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

        return super.onTouchEvent(event);
	}
	
	public void setOnHorizontalMovement(OnHorizontalMovement onHorizontalMovement)
	{
        // The image view gets the listener directly, and the panel's own controller is created
        // once and then reused, with its listener replaced on each call.
        _imageView.setOnHorizontalMovement(onHorizontalMovement);
		
        if (_sweepController == null)
        	_sweepController = new SweepController();
        _sweepController.setOnHorizontalMovement(onHorizontalMovement);
	}
	
	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}
	
	/**
	 * Set scale type to matrix, image control will not adjust image scale type automatically
	 */
	public void setScaleType()
	{
        _imageView.setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	/**
	 * Shows (files with displayable content, such as images) or hides (audio, video) manager display 
	 * @param contextFile - file metadata
	 */
    public boolean showFile(IBinaryFile contextFile) 
    {
        // The info bar is refreshed for every file. The result is false only for a file that has a
        // path but is not a photo; then the image view is hidden, while the previous bitmap and
        // share state stay as they were.
        _currentFile = contextFile;
        String filePath = contextFile.getPath();
        refreshExtraInfoBar(contextFile);
        boolean result = true;

        if (filePath != null) 
        {
            boolean isPhoto = contextFile.getBinaryFileType().equals(BinaryFileType.Photo);
            if (isPhoto)
            {
                showImage(contextFile);
                this._imageView.setVisible(true);
            }
            else 
            {
                this._imageView.setVisible(false);
                result = false;
            }
        } else
        {
        	// A file without a path is shown from its thumbnail, whatever its type.
        	showImage(contextFile);
        	_imageView.setVisible(true);
        }

        return result;
    }
    
    /**
     * Decodes in two passes: the first reads only the image size, the second decodes with a
     * power-of-two sample size chosen from that size.
     */
    private Bitmap decodeBitmapFile(Uri uri)
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(uri.getPath(), options);
    	
    	WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);  
        Display display = wm.getDefaultDisplay();  
    	// The larger side of the display in pixels, so the result does not depend on orientation.
    	int displaySize = Math.max(display.getHeight(), display.getWidth());
    	
        int imageSide = Math.max(options.outHeight, options.outWidth);
    	
        double scale = 1;
        // Only images with a side larger than the display are subsampled.
        if (options.outHeight > displaySize || options.outWidth > displaySize)
        {
	        // Equals 2 raised to the rounded log2 of image side over display side: 4000 against
	        // 1920 gives 2, while 2000 against 1920 rounds to 0 and gives 1, so the decoded image
	        // can still be larger than the screen.
	        scale = Math.pow( 2, (int) Math.round(Math.log(
	        	   (double)displaySize / (double) imageSide) / Math.log( 0.5)));
        }
	    
	    // A fresh Options object, so the second decode returns pixels and not just bounds.
	    options = new BitmapFactory.Options();
	    options.inSampleSize = (int)scale;
    	
    	// Returns null if the file cannot be decoded, which in turn disables sharing in showImage.
    	return BitmapFactory.decodeFile(uri.getPath(), options);
    }
    
	/**
	 * Creates image manager bars and what is more related with image
	 */
	private void initialize(Context context) 
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);

		// create image view
		_imageView = new TouchImageView(context);
		// With a weight of 1, the image view takes all the height that the info bar leaves.
		_imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		_imageView.setScaleType(ImageView.ScaleType.MATRIX);

        initializeClientContextBar(context);
		
        // The bar is added first so it sits above the image.
        this.addView(_infoBar);
    	this.addView(_imageView);
    	
    	setPadding(0, 0, 0, 0);

        this.setGravity(Gravity.CENTER);
        initializeMenu();
	}
	
	/**
	 * Initializes the upper information bar with its labels
	 */
	private void initializeClientContextBar(Context context)
	{		
		// initialize upper information bar
		_infoBar = new BottomBar(context, DividerStyle.WarningBottomBar, BottomBarStyle.ImageReview);
        _infoBar.setBackgroundColor(CustomColor.WarningBottomBarBackground);
        _infoBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));        
       
        LinearLayout employeeInfoLLayout = new LinearLayout(context);
        // Raw pixel padding, not scaled for density.
        employeeInfoLLayout.setPadding(10, 0, 10, 0);
        employeeInfoLLayout.setOrientation(LinearLayout.VERTICAL);
        
        _clientNameLabel = new Label(context);
        _photoDateLabel = new Label(context);
        // Bold extra-info text, with the date label placed under it.
        _clientNameLabel.setTypeface(Typeface.BOLD);
    	employeeInfoLLayout.addView(_clientNameLabel);
    	employeeInfoLLayout.addView(_photoDateLabel);
        _infoBar.addContentView(employeeInfoLLayout);
	}
	
    private final View.OnClickListener _shareActionMenuItemClicked = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			try
			{
				// The share item is enabled only after showImage has run, and showFile sets
				// _currentFile before it calls showImage. Exceptions are only logged.
				BinaryFileTools.shareFile(ImageReview.this.getContext(), _currentFile);
			}
			catch (Exception ex)
			{
				ExceptionHandler.logException(ex);
			}
		}
    };
	
	private void initializeMenu()
	{
		Drawable image = BitmapManager.getInstance().getResourceDrawable(R.drawable.ico_share);
		
		_shareMenuItem = new MenuItem();
		_shareMenuItem.setImage(image);
		_shareMenuItem.setName(MenuItemShareText);
		// Disabled until showImage loads a non-null bitmap.
		_shareMenuItem.setEnabled(false);
		_shareMenuItem.setOnClickListener(_shareActionMenuItemClicked);
		_menuItems.add(_shareMenuItem);
	}
	
	private String parseDate(String date)
	{
		try
		{
			DateFormatter dateFormatter = DateFormatter.getInstance();
	    	// Parses the stored date string and reformats it for display.
	    	return dateFormatter.formatDate(dateFormatter.parseDateTime(date));
		}
		catch (LibraryException ex)
		{
			// LibraryException is logged; any other exception is dropped silently. Both cases
			// return null, which clears the date label.
			ExceptionHandler.logException(ex);
		}
		catch (Exception ex)
		{			
		}
		
		return null;
	}
	
	/**
	 * Refresh extra information bar if image contain business information or if is invisible
	 */
	private void refreshExtraInfoBar(IBinaryFile contextFile)
	{
		String extraInfo = contextFile.getBinaryFileExtraInfo();
		// if photo does not contain any extra info
		if (extraInfo == null || extraInfo.isEmpty())
		{
			// hide extra information bar
			_infoBar.setVisibility(View.GONE);
		}
		// have business information to show so show upper bar
		else
		{
			_infoBar.setVisibility(View.VISIBLE);
			_clientNameLabel.setText(extraInfo);
		}
		
		// Without a creation date the date label is cleared.
		Date date = contextFile.getCreationDate();
		String dateString = null;
		if (date != null)
			dateString = SqlDateFormatter.format(date);
		if (dateString != null)
		{
			// parse date string
			String parseDateString = parseDate(dateString);
			_photoDateLabel.setText(parseDateString);
		}
		else
			_photoDateLabel.setText(null);
	}
	
	private void showImage(IBinaryFile contextFile)
	{
		Bitmap imageBitmap;
        String filePath = contextFile.getPath();
        // A file without a path supplies its own thumbnail; otherwise the file on disk is decoded,
        // downsampled.
        if (filePath == null)
        {
        	imageBitmap = contextFile.getThumbnail();
        }
        else 
        {
            File file = new File(filePath);
            Uri sourceFileUri = Uri.fromFile(file);
			imageBitmap = decodeBitmapFile(sourceFileUri);
        }
        _imageView.setImageBitmap(imageBitmap);
        // Sharing follows whether a bitmap could be loaded.
        _shareMenuItem.setEnabled(imageBitmap != null);
	}
}
