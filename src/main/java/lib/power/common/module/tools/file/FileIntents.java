package lib.power.common.module.tools.file;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obvaren.base.PowerApplication;

import java.io.File;
import java.util.Locale;

/**
 * Intents that hand a file to the app that handles its type.
 */
public class FileIntents {

    // ACTION_VIEW on the file's content:// address (the app's FileProvider), typed by its extension.
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        PowerApplication app = PowerApplication.getInstance();
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
