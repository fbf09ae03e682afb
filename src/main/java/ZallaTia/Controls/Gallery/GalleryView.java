/*
 * Shows a horizontally scrolling strip of square thumbnails for a BinaryFileCollection, or a
 * centered text label in its place when there is nothing to show. setImageData rebuilds the strip
 * from scratch on each call and switches which of the two children is visible. Tapping a thumbnail
 * hands the whole collection and the tapped file to the application's image viewer.
 */
package ZallaTia.Controls.Gallery;

import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Galeria zdjęć: miniatury obok siebie (przewijane w poziomie); dotknięcie miniatury otwiera
 * przeglądanie zdjęć galerii od tego zdjęcia. Bez zdjęć pokazuje tekst informacyjny.
 */
public class GalleryView extends FrameLayout
{
    /**
     * Computed once when the class loads, so DisplayMeasure must already be usable then; this is
     * the side length in pixels of every square thumbnail.
     */
    private static final int ThumbnailSize = DisplayMeasure.getInstance().scalePixelLength(96);
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(4);

    private final LinearLayout _thumbnails;
    private final HorizontalScrollView _scroll;
    private final Label _emptyInfo;

    public GalleryView(Context context)
    {
        super(context);
        _scroll = new HorizontalScrollView(context);
        _thumbnails = new LinearLayout(context);
        _thumbnails.setOrientation(LinearLayout.HORIZONTAL);
        _scroll.addView(_thumbnails);
        addView(_scroll);
        _emptyInfo = new Label(context);
        _emptyInfo.setGravity(Gravity.CENTER);
        addView(_emptyInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts in the empty state, with the label shown and the scroll strip gone.
        setImageData(null);
    }

    public void setEmptyInfoText(String text)
    {
        _emptyInfo.setText(text);
    }

    public void setImageData(final BinaryFileCollection collection)
    {
        // Old thumbnails are removed first so that repeated calls don't stack them.
        _thumbnails.removeAllViews();
        boolean empty = collection == null || !collection.hasElements();
        _emptyInfo.setVisibility(empty ? View.VISIBLE : View.GONE);
        _scroll.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        for (final IBinaryFile file : collection.getCollection())
        {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setPadding(Padding, Padding, Padding, Padding);
            thumbnail.setImageBitmap(file.getThumbnail());
            // The application context must implement IApplication, or the cast throws on tap. The
            // viewer gets the full list, opens at this file and uses its name as the title.
            thumbnail.setOnClickListener(v -> ((IApplication) getContext().getApplicationContext())
                    .showImage(getContext(), collection.getCollection(), file, file.getName(), null));
            _thumbnails.addView(thumbnail, new LinearLayout.LayoutParams(ThumbnailSize, ThumbnailSize));
        }
    }
}
