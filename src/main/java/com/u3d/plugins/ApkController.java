package com.u3d.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.u3d.plugins.tools.CTResource;

import java.io.File;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public enum ApkController {
    /**
     * A single-element enum, so there is one shared installer.
     */
    INSTANCE;

    /**
     * Returns false when the file is missing, else starts the installer and returns true.
     */
    public boolean install(String path, Activity activity) {
        File file = new File(path);
        if (!file.exists()) return false;
        // The installer gets a content URI from the app's FileProvider, because another app cannot
        // be handed a file URI on newer Android versions.
        Uri uri = FileProvider.getUriForFile(activity, CTResource.getConfigProvider(activity), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without the read grant the installer could not open the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
