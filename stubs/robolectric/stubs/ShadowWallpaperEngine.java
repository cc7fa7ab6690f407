/*
 * Host stand-in: Robolectric can't attach a wallpaper engine on SDK 35, and Engine.isPreview()
 * reads what attaching sets. This shadow answers isPreview: false, unless a run sets preview.
 */
package stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
