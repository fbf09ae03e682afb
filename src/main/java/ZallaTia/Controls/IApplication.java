/*
 * Contract for the application object that controls reach through their context. It covers the
 * crash report file, database clearing, reload, update and logout, per-container data and
 * activities keyed by integer container ids, window starts with close callbacks, the barcode
 * scanner, toasts and media viewers.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Aplikacja, na której działają kontrolki: okna i ich dane, skaner, multimedia, baza danych.
 */
public interface IApplication
{
    File getCrashReportFile();
    void clearDatabase() throws Exception;
    void reloadApplication();
    void updateApplication() throws Exception;
    void logout() throws Exception;
    void addContainerData(int containerId, IComponentData data);
    IComponentData getContainerData(int containerId);
    int getNextUniqueContainerId();
    IActivity getActivity(int containerId);
    void finishActivity(int containerId);
    void removeActivity(int containerId, boolean animation) throws Exception;
    void startActivity(int windowId, OnWindowClosed onWindowClosed, boolean disableBackButton);
    void startActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode, int promptMessage);
    void startDialogActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode, int promptMessage);
    void startMapActivity(int windowId, int containerId, OnWindowClosed onWindowClosed, int requestCode);
    void showBarcodeScanner(Activity activity);
    void showNotificationToast(String message, int duration);
    void showMultimedia(Context context, String filePath, String exception);
    /**
     * GalleryView calls this with the whole image list, the tapped file, that file's name as the
     * title and a null callback.
     */
    void showImage(Context context, ArrayList<IBinaryFile> imageList, IBinaryFile binaryFile, String title, OnActivityResult onActivityResult);
}
