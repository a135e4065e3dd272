// Stand-in for Matisse's com.zhihu.matisse.Matisse, written from this app's calls:
// Matisse.from(activity).choose(types).countable(b).maxSelectable(n).gridExpectedSize(px)
// .restrictOrientation(o).thumbnailScale(f).imageEngine(engine).showSingleMediaType(b).maxOriginalSize(mb)
// .theme(style).forResult(requestCode), and Matisse.obtainResult(data) for the chosen images' Uris.
// forResult opens com.zhihu.matisse.ui.PickerActivity (declared in the app's manifest).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.ui.PickerActivity;

import java.util.List;
import java.util.Set;

public class Matisse {

    /** The engine cannot travel in the Intent, so the picker reads it here. */
    public static GlideEngine imageEngine;

    private final Activity activity;
    private final Intent intent;

    private Matisse(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, PickerActivity.class);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
    }

    public Matisse choose(Set<MimeType> types) {
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.mimeType;
        }
        intent.putExtra(PickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        return this;
    }

    public Matisse countable(boolean countable) {
        intent.putExtra(PickerActivity.EXTRA_COUNTABLE, countable);
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        intent.putExtra(PickerActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        intent.putExtra(PickerActivity.EXTRA_GRID_SIZE, size);
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        intent.putExtra(PickerActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        intent.putExtra(PickerActivity.EXTRA_THUMBNAIL_SCALE, scale);
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        imageEngine = engine;
        return this;
    }

    /** The picker lists only the chosen types in any case. */
    public Matisse showSingleMediaType(boolean single) {
        return this;
    }

    /** The picker offers no "original size" option, so this limit has nothing to limit. */
    public Matisse maxOriginalSize(int megabytes) {
        return this;
    }

    public Matisse theme(int themeId) {
        intent.putExtra(PickerActivity.EXTRA_THEME, themeId);
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
