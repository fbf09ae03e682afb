/*
 * Builds a vertical file browser: a disabled text box shows the current location above a list of
 * the directory's entries. getDir reads a directory, adds "/" and "../" entries everywhere except
 * the root, sorts the entries and hands them to a new adapter. Clicks reach onListItemClick, which
 * opens readable directories and passes XML files to the listener on a short click. On a long
 * click it tries to open other files in an external app. Unreadable entries and open failures go
 * to the IFolderItemListener, when one is set.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;

public class FolderLayout extends LinearLayout implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Must be an Activity, because setItemList casts it when creating the adapter.
     */
    private Context context;

    private IFolderItemListener folderListener;

    private TextBox myPath;
    private ListView lstView;

    /**
     * Entries of the current directory; each getDir call replaces the list, and after sorting its
     * order matches the adapter positions.
     */
    private List<Item> item = null;

    /**
     * The constructor lists this directory first. It also marks the top level: at exactly this
     * path the "/" and "../" entries are left out.
     */
    private String root = "/";

    private ChooseFileAdapter fileListAdapter;

    private static final int BackgroundColor = Color.WHITE;

    private enum ClickType
    {
        SHORT,
        LONG
    }

    public FolderLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams firstPar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.35f);

        this.setLayoutParams(firstPar);

        myPath = new TextBox(context, attrs);
        LinearLayout.LayoutParams secondPar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        myPath.setLayoutParams(secondPar);
        // The location is shown for display only; the control is disabled so the path can't be
        // edited.
        myPath.setEnabled(false);
        myPath.setSingleLine(false);
        myPath.setBackgroundColor(BackgroundColor);
        myPath.setTextSize(18f);
        myPath.setTextColor(Color.DKGRAY);

        lstView = new ListView(context, attrs);

        LinearLayout.LayoutParams thirdPar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lstView.setLayoutParams(thirdPar);
        lstView.setBackgroundColor(BackgroundColor);
        lstView.setCacheColorHint(BackgroundColor);
        addView(myPath);
        addView(lstView);

        // Fills the list before any caller can set a listener or another directory.
        getDir(root);
    }


    public void setIFolderItemListener(IFolderItemListener folderItemListener)
    {
        this.folderListener = folderItemListener;
    }

    public void setDir(String dir)
    {
        getDir(dir);
    }

    /**
     * Shows dirPath and rebuilds the adapter. If the path can't be listed (missing, not a
     * directory or not permitted), listFiles returns null and only the navigation entries remain.
     */
    private void getDir(String dirPath)
    {
        myPath.setText("Location: " + dirPath);

        item = new ArrayList<Item>();

        File f = new File(dirPath);
        File[] files = f.listFiles(new FileFilter()
        {
            public boolean accept(File file)
            {
                return true;
            }
        });

        // This is an exact string comparison, so only the literal path "/" counts as the root.
        if (!dirPath.equals(root))
        {

            item.add(new Item(root, root));
            // getParent returns null when the path has no parent part. The entry then has a null
            // path, and onListItemClick ignores clicks on it.
            item.add(new Item("../", f.getParent()));

        }

        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                if (!file.isDirectory())
                {
                    item.add(new Item(file.getName(), file.getPath()));
                } else
                {
                    // The trailing slash only marks directories in the list; the stored path has
                    // no slash.
                    item.add(new Item(file.getName() + "/", file.getPath()));

                }
            }
        }

        Collections.sort(item, _fileComparator);

        setItemList(item);
    }


    /**
     * Creates a fresh adapter for each listing and registers this layout for both short and long
     * clicks.
     */
    public void setItemList(List<Item> Items)
    {
        fileListAdapter = new ChooseFileAdapter((Activity) context,
                Items);
        lstView.setAdapter(fileListAdapter);
        lstView.setOnItemClickListener(this);
        lstView.setOnItemLongClickListener(this);
    }

    /**
     * Directories behave the same for both click types: readable ones are listed and unreadable
     * ones are reported. For files the click type decides the action, and nothing happens when no
     * listener is set.
     */
    public void onListItemClick(ListView l, View v, int position, long id, ClickType clickType)
    {
        File file;
        String path = ((Item) fileListAdapter.getItem(position)).getPath();
        if (path != null)
        {
            file = new File(path);
        } else
        {
            return;
        }
        if (file.isDirectory())
        {
            if (file.canRead())
            {
                getDir(path);
            } else
            {
                if (folderListener != null)
                    folderListener.OnCannotFileRead(file);
            }
        } else
        {
            if (folderListener != null)
            {
                if (clickType == ClickType.SHORT)
                {
                    // This is a substring test, so "data.xml" qualifies and so does
                    // "data.xml.bak"; other files ignore a short click.
                    if (file.getName().contains(".xml"))
                    {
                        folderListener.OnFileClicked(file);
                    }
                } else
                {
                    openFile(file);
                }
            }

        }
    }

    private void openFile(File file)
    {
        String fileType = URLConnection.guessContentTypeFromName(file.getName());
        if (fileType == null)
        {
            if (folderListener != null)
                folderListener.OnCannotFileRead(file);
            return;
        } else if (fileType.startsWith("text/"))
        {
            fileType = "text/*";
        } else if (fileType.startsWith("image/"))
        {
            fileType = "image/*";
        } else if (fileType.startsWith("audio/"))
        {
            fileType = "audio/*";
        } else if (fileType.startsWith("video/"))
        {
            fileType = "video/*";
        } else if (fileType.startsWith("application/"))
        {
            fileType = "application/*";
        }
        if (fileType.length() > 0)
        {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.fromFile(file), fileType);
            // Needed because the intent is started from the application context rather than from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                Application.getInstance().getApplication().startActivity(intent);
            } catch (RuntimeException e)
            {
                // No app handles this type, or the platform refuses a file:// URI.
                if (folderListener != null)
                    folderListener.OnCannotFileRead(file);
            }
        }
    }

    /**
     * Orders entries by name without regard to case, so "b.xml" sorts after "A.xml". Any
     * comparison that involves the "/" or "../" entry returns 0, which reports those two as equal
     * to every other item instead of giving them a fixed position.
     */
    private Comparator<Item> _fileComparator = new Comparator<Item>()
    {
        @Override
        public int compare(Item item1, Item item2)
        {
            if (item1 != null && item2 != null)
            {
                if (item1.getName().compareTo(root) == 0 ||
                        item1.getName().compareTo("../") == 0 ||
                        item2.getName().compareTo(root) == 0 ||
                        item2.getName().compareTo("../") == 0)
                {
                    return 0;
                }

                return (item1.getName().compareToIgnoreCase(item2.getName()));
            } else
            {
                return 0;
            }
        }
    };

    /**
     * Pairs the name shown in the list with the path opened on click; the path can be null for a
     * "../" entry.
     */
    class Item
    {
        private String _name;
        private String _path;

        Item(String mName, String mPath)
        {
            _name = mName;
            _path = mPath;
        }

        public String getName()
        {
            return _name;
        }

        public String getPath()
        {
            return _path;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        onListItemClick((ListView) parent, view, position, id, ClickType.SHORT);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        onListItemClick((ListView) parent, view, position, id, ClickType.LONG);
        // Returning true consumes the long press, so the list does not also deliver it as a short
        // click.
        return true;
    }
}
