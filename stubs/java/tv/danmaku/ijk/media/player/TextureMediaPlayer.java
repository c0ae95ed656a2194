// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.TextureMediaPlayer (not served): a MediaPlayerProxy for a player that
// renders into a TextureView.
package tv.danmaku.ijk.media.player;

public class TextureMediaPlayer extends MediaPlayerProxy {
    public TextureMediaPlayer(IMediaPlayer backEndMediaPlayer) {
        super(backEndMediaPlayer);
    }
}
