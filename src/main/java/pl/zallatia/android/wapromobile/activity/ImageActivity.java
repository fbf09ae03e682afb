/*
 * Full-screen viewer that pages through a list of binary files, handed over by the application
 * object as a pair of the file to open and the whole list. onCreate finds that file's position,
 * builds an ImageReview and shows the file. A left swipe moves to the next file and a right swipe
 * to the previous one, each refreshing the title. A file ImageReview cannot display is passed to
 * the application's media player or an external viewer, and the activity closes. If the
 * application is not yet initialized, the splash screen is started instead.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.BinaryFileTools;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.ImageReview.ImageReview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;

public class ImageActivity extends BaseActivity
{
    /**
     * Intent extra key for the window title; onCreate reads it from the extras, which must be
     * present.
     */
    public static final String TitleText = "TitleText";
    
    private ImageReview _imageReview;
    private ArrayList<IBinaryFile> _imageCollection;
    /**
     * Stays -1 when the opened file is not found in the list; showImage's get(-1) then throws, and
     * onCreate reports the exception and finishes.
     */
    private int _currentIndex = -1;

    /**
     * Both texts are translated once at class load; the second argument is the fallback text.
     */
    private static final String _activityNotFound = Dictionary.getInstance().translate("6d217b54-2ba8-4d7c-a162-dff6e2f4b0d1", "Brak aplikacji do wyświetlenia tego pliku.", ContextType.UserMessage);
    private static final String _fromText = Dictionary.getInstance().translate("7e1ea425-9f71-4152-95f3-bd1ee94a83c9", "z", ContextType.UserMessage);

    private OnHorizontalMovement _horizontalMovement = new OnHorizontalMovement()
    {
        @Override
        public void onMovementLeft() throws Exception
        {
            handleLeftMovement();
        }

        @Override
        public void onMovementRight() throws Exception
        {
            handleRightMovement();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        WaproMobileApplication app = (WaproMobileApplication)getApplication();
        // The splash screen is started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
        if (app.isInitialized())
        {
            try
            {
                Bundle extras = getIntent().getExtras();

                // The pair holds the file to open first and the whole list second.
                Pair imageData = app.getImageActivityData();
                _imageCollection = (ArrayList<IBinaryFile>)imageData.second;
                IBinaryFile imageFile = (IBinaryFile)imageData.first;

                String windowTitle = extras.getString(TitleText);
                _currentIndex = getCurrentIndex(imageFile);

                setWindowTitle(windowTitle);
                initializeContentView();
                showImage();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
                finish();
            }
        }
        else
        {
            Intent intent = new Intent(app, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            finish();  // Brak inicjalizacji, przejście na SplashScreen.
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        try
        {
            item.getItemId();

            result = super.onOptionsItemSelected(item);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

        return result;
    }

    /**
     * A file with id 0 is matched by path and any other file by id. The first match wins; with no
     * match, the previous _currentIndex (-1 from onCreate) is returned.
     */
    private int getCurrentIndex(IBinaryFile imageFile)
    {
        int imageIndex = _currentIndex;
        String path = imageFile.getPath();
        Integer binaryFileId = imageFile.getBinaryFileId();

        int index = 0;
        for (IBinaryFile file : _imageCollection)
        {
            if ((binaryFileId == 0 && file.getPath().equals(path)) || (binaryFileId != 0 && file.getBinaryFileId().equals(binaryFileId)))
            {
                imageIndex = index;
                break;
            }
            index++;
        }
        return imageIndex;
    }

    private void initializeContentView()
    {
        _imageReview = new ImageReview(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        _imageReview.setLayoutParams(layoutParams);
        _imageReview.setScaleType();
        _imageReview.setOnHorizontalMovement(_horizontalMovement);

        setContentView(_imageReview);
    }

    /**
     * Acts only on a non-Photo file with a path: Media goes to the application's multimedia
     * viewer, and File is extracted to a Uri and opened by ACTION_VIEW. The activity finishes
     * after either; if no app can open the file, only a toast is shown.
     */
    private void openNonImageFile()
    {
        IBinaryFile file = _imageCollection.get(_currentIndex);
        if (file != null && !file.getBinaryFileType().equals(BinaryFileType.Photo) && file.getPath() != null)
        {
            Context context = _imageReview.getContext();
            IApplication application = (IApplication) context.getApplicationContext();

            try
            {
                BinaryFileType binaryFileType = file.getBinaryFileType();
                switch (binaryFileType)
                {
                    case Media:
                    {
                        application.showMultimedia(context, file.getPath(), file.getName());
                        break;
                    }
                    case File:
                    {
                        Uri uri = BinaryFileTools.extractFile(context, file);
                        // Encoding turns slashes and spaces into escapes, and '+' becomes %20
                        // because getFileExtensionFromUrl yields an empty extension for names
                        // containing '+'. For example, "/x/My Doc.PDF" becomes
                        // "%2Fx%2FMy%20Doc.PDF", which gives "pdf" after lowercasing.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.getPath()).replace("+", "%20")).toLowerCase();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // An unknown extension gives a null MIME type, and the intent then carries
                        // the Uri with no type.
                        String type = mime.getMimeTypeFromExtension(extension);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                    }
                }

                finish();
            }
            catch (ActivityNotFoundException ex)
            {
                Toast.makeText(context, _activityNotFound, Toast.LENGTH_LONG).show();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    private void showImage() throws Exception
    {
        IBinaryFile imageFile = _imageCollection.get(_currentIndex);
        showImage(imageFile);
    }

    /**
     * Each shown file with a path overwrites the result, so the caller receives the path of the
     * last file displayed. When showFile fails, the file goes to openNonImageFile and the activity
     * finishes; the title is refreshed in both cases.
     */
    private void showImage(IBinaryFile imageFile)
    {
        String path = imageFile.getPath();

        if(path != null)
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", path);
            setResult(Activity.RESULT_OK, returnIntent);
        }

        boolean success = _imageReview.showFile(imageFile);
        if (!success)
        {
            openNonImageFile();
            finish();
        }

        updateWindowTitle();
    }

    /**
     * A left swipe goes forward and does nothing at the last index, so with 3 files index 2 stays
     * 2.
     */
    public void handleLeftMovement() throws Exception
    {
        int maxIndex = _imageCollection.size() - 1;
        if (_currentIndex < maxIndex)
        {
            _currentIndex++;
            showImage();
        }
    }

    /**
     * A right swipe goes back and stops at index 0.
     */
    public void handleRightMovement() throws Exception
    {
        if (_currentIndex > 0)
        {
            _currentIndex--;
            showImage();
        }
    }

    /**
     * With several files the title is "( n X total ) name", where X is _fromText, so index 1 of 3
     * shows 2 and 3. A single file shows only its name, and a null name leaves just the counter.
     */
    private void updateWindowTitle()
    {
        String name;
        int numberAll, number;
        StringBuilder sb = new StringBuilder();
        numberAll = _imageCollection.size();

        if (numberAll > 1)
        {
            number = _currentIndex + 1;
            sb.append("( ");
            sb.append(number);
            sb.append(' ');
            sb.append(_fromText);
            sb.append(' ');
            sb.append(numberAll);
            sb.append(" ) ");
        }

        name = _imageCollection.get(_currentIndex).getName();
        if (name != null)
        {
            sb.append(name);
        }
        setWindowTitle(sb.toString());
    }
}
