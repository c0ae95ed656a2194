// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkLibLoader (not served): loads a native library by name.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
