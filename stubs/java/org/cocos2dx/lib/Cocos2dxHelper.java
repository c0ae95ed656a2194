// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper (engine Java code, not published): the
// APK expansion (OBB) file the engine reads assets from. The app ships no expansion file, so there
// is none, and callers read the APK's own assets.
package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;

public class Cocos2dxHelper {
    /** An expansion file's assets. */
    public interface ObbFile {
        AssetFileDescriptor getAssetFileDescriptor(String assetPath);
    }

    public static ObbFile getObbFile() {
        return null;
    }
}
