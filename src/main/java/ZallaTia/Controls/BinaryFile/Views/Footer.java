/*
 * Shows a horizontal bar with two image buttons that let the user choose between list and grid
 * view modes. A click only reports the requested mode to the OnViewModeChanged listener set
 * through setOnViewModeChanged. It does not change how the buttons look. Highlighting is done
 * separately by setSelectedView, which resets both buttons and then marks the chosen one. Until
 * setSelectedView runs, neither button has an icon, because initialize sets none.
 */
package ZallaTia.Controls.BinaryFile.Views;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.BinaryFile.Listeners.OnViewModeChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

/**
 * Kontrolka typu Footer
 * 
 *
 */
public class Footer extends LinearLayout
{
    /**
     * Szerokość przyciksu
     */
    private final static int ButtonWidth = DisplayMeasure.getInstance().scalePixelLength(65);

    /**
     * Guzik ListView 
     */
    private ImageButton _listView;

    /**
     * Guzik GrifView 
     */
    private ImageButton _gridView;

    /**
     * Zdarzenie zmiany tryby widoku.
     */
    private OnViewModeChanged _onViewModeChanged;

    /**
     * Zdarzenie klikniecia guzika ListView 
     */
    private View.OnClickListener _listViewClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try 
            {
                // With no listener set, the click does nothing. The owner of the listener must
                // call setSelectedView itself to move the highlight.
                if (_onViewModeChanged != null)
                    _onViewModeChanged.viewModeChanged(ViewMode.ListView);
            } 
            catch (Exception ex) 
            {
                // Exceptions thrown by the listener are handed to ExceptionHandler so they do not
                // escape the click dispatch.
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Zdarzenie klikniecia guzika GrifView 
     */
    private View.OnClickListener _gridViewClicked = new View.OnClickListener()
    {
        // Works like the list button's handler but reports ViewMode.GridView.
        @Override
        public void onClick(View v)
        {
            try 
            {
                if (_onViewModeChanged != null)
                    _onViewModeChanged.viewModeChanged(ViewMode.GridView);
            } 
            catch (Exception ex) 
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Konstruktor zainicjujący Footer
     *
     * @param context kontekst kontrolki
     */
    public Footer(Context context) 
    {
        super(context);

        this.initialize(context);
    }

    /**
     * Konstruktor zainicjujący Footer
     * 
     * @param context kontekst kontrolki
     * @param attrs kontener parametrow z dodatkowego pliku xml
     */
    public Footer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // attrs is used only by the superclass; initialize receives just the context.
        this.initialize(context);
    }

    /**
     * Puts both buttons back to the unselected look, with no background and the normal icon.
     * setSelectedView calls this first so that at most one button stays marked.
     */
    private void clearAllBackground()
    {
        Resources resources = this.getResources();

        _listView.setBackground(null);
        _listView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ico_list_normal, null));

        _gridView.setBackground(null);
        _gridView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.thumbnails_normal, null));
    }

    /**
     * Metoda inicjująca
     */
    private void initialize(Context context)
    {
        // The bar fills the parent's width and wraps its height, and Gravity.CENTER centers the
        // two fixed-width buttons.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.rgb(18, 29, 48));
        this.setGravity(Gravity.CENTER);

        initializeListView(context);
        initializeGridView(context);

        // The order of adding puts the list button to the left of the grid button.
        this.addView(_listView);
        this.addView(_gridView);
    }
	
	/**
     * Metoda inicjująca guzik
     */
    private void initializeGridView(Context context) 
    {
        _gridView = new ImageButton(context);
        // ButtonWidth is computed once when the class loads, by passing 65 through
        // scalePixelLength.
        _gridView.setLayoutParams(new LayoutParams(ButtonWidth, LayoutParams.WRAP_CONTENT));
        _gridView.setOnClickListener(_gridViewClicked);
    }
	
	/**
     * Metoda inicjująca guzik
     */
    private void initializeListView(Context context) 
    {
        _listView = new ImageButton(context);
        _listView.setLayoutParams(new LayoutParams(ButtonWidth, LayoutParams.WRAP_CONTENT));
        _listView.setOnClickListener(_listViewClicked);
    }

    public void setOnViewModeChanged(OnViewModeChanged onViewModeChanged) { _onViewModeChanged = onViewModeChanged; }

    /**
     * Zaznacza guzik wybranego trybu widoku
     */
    public void setSelectedView(ViewMode mode)
    {

        clearAllBackground();

        Resources r = this.getResources();

        // mode must not be null, because a switch on a null enum throws NullPointerException after
        // the buttons were already cleared. A mode not matched by either case leaves both buttons
        // unmarked.
        switch (mode)
        {
            case GridView:
                _gridView.setBackground(ResourcesCompat.getDrawable(r, R.drawable.active_button, null));
                _gridView.setImageDrawable(ResourcesCompat.getDrawable(r, R.drawable.thumbnails_active, null));
                break;

            case ListView:
                _listView.setBackground(ResourcesCompat.getDrawable(r, R.drawable.active_button, null));
                // The list icon is recolored with colorPrimary instead of being swapped for an
                // active image. mutate() gives this drawable its own state, so tinting it does not
                // recolor other uses of the same resource.
                _listView.setImageDrawable(
                        ColorManager.setTint(
                                ResourcesCompat.getDrawable(r, R.drawable.ico_list_normal, null).mutate(),
                                r.getColor(R.color.colorPrimary) ));
                break;
        }
    }
}
