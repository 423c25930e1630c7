// Stand-in for CameraX's androidx.camera.view.PreviewView: a view (inflated from a layout) that
// shows what the stand-in camera sees.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider createSurfaceProvider() {
        return (Bitmap picture) -> setBackground(picture == null ? null : new BitmapDrawable(getResources(), picture));
    }
}
