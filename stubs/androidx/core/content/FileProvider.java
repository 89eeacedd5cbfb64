// Stand-in for androidx.core's FileProvider, which no registry here serves: getUriForFile alone.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public abstract class FileProvider extends ContentProvider {

    /**
     * Unlike androidx, this puts the absolute path in the Uri instead of a configured root name.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
