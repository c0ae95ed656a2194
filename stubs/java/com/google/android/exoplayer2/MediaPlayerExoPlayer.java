// Stand-in for ExoPlayer 2.9's player implementation (that API level is not served): an ExoPlayer
// over android.media.MediaPlayer that reads its MediaSource through the source's DataSource and
// reports loading, state changes, seeks and errors to its listeners like ExoPlayer does.
package com.google.android.exoplayer2;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners here hear only onLoadingChanged, onPlayerStateChanged, onSeekProcessed and
 * onPlayerError, whereas ExoPlayer also reports timeline, track, discontinuity and
 * playback-parameter changes.
 */
final class MediaPlayerExoPlayer implements ExoPlayer, PlayerMessage.Sender {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private MediaPlayer mediaPlayer;
    private SourceReader reader;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean prepared;
    private long pendingSeekMs = -1;
    private boolean exactSeek;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setSeekParameters(SeekParameters seekParameters) {
        exactSeek = seekParameters == SeekParameters.EXACT;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        prepared = false;
        reader = new SourceReader(mediaSource.createDataSource(), mediaSource);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs > 0) {
                    seekTo(pendingSeekMs);
                }
                pendingSeekMs = -1;
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                }
                setState(STATE_READY);
                applyPlayWhenReady();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
                applyPlayWhenReady();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                IOException cause = reader != null ? reader.lastError : null;
                if (cause == null) {
                    String message = "MediaPlayer error " + what + "/" + extra;
                    cause = extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                            ? new ParserException(message) : new IOException(message);
                }
                prepared = false;
                setState(STATE_IDLE);
                // Every failure, decoder errors included, is reported as TYPE_SOURCE, while
                // ExoPlayer reports renderer failures as TYPE_RENDERER.
                ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                return true;
            }
        });
        mediaPlayer.setDataSource(reader);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        applyPlayWhenReady();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * ExoPlayer passes through STATE_BUFFERING on a seek, but here a prepared player stays READY
     * (or leaves ENDED for READY), and only onSeekProcessed follows.
     */
    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        if (exactSeek) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs > 0 ? pendingSeekMs : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
    }

    @Override
    public PlayerMessage createMessage(Renderer target) {
        return new PlayerMessage(this);
    }

    /**
     * The target renderer is ignored and only MSG_SET_VOLUME has an effect, applied at once on the
     * calling thread; ExoPlayer delivers messages to the renderer on its playback thread.
     */
    @Override
    public void sendMessage(PlayerMessage message) {
        if (message.getType() == C.MSG_SET_VOLUME && mediaPlayer != null) {
            float volume = (Float) message.getPayload();
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void applyPlayWhenReady() {
        if (!prepared || state != STATE_READY) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    /** Feeds MediaPlayer from the DataSource, reopening it at the asked position on a jump. */
    private static final class SourceReader extends MediaDataSource {
        private final DataSource source;
        private final MediaSource mediaSource;
        private boolean opened;
        private long position;
        private long size = C.LENGTH_UNSET;
        volatile IOException lastError;

        SourceReader(DataSource source, MediaSource mediaSource) {
            this.source = source;
            this.mediaSource = mediaSource;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int length) throws IOException {
            try {
                if (length == 0) {
                    return 0;
                }
                if (size != C.LENGTH_UNSET && at >= size) {
                    return -1;
                }
                if (!opened || at != position) {
                    openAt(at);
                }
                int read = source.read(buffer, offset, length);
                if (read == C.RESULT_END_OF_INPUT) {
                    return -1;
                }
                position += read;
                return read;
            } catch (IOException e) {
                lastError = e;
                throw e;
            }
        }

        @Override
        public synchronized long getSize() throws IOException {
            if (!opened && size == C.LENGTH_UNSET) {
                try {
                    openAt(0);
                } catch (IOException e) {
                    lastError = e;
                    throw e;
                }
            }
            return size;
        }

        @Override
        public synchronized void close() throws IOException {
            if (opened) {
                opened = false;
                source.close();
            }
        }

        private void openAt(long at) throws IOException {
            close();
            long length = source.open(new DataSpec(mediaSource.getUri(), at, C.LENGTH_UNSET));
            opened = true;
            position = at;
            if (length != C.LENGTH_UNSET) {
                size = at + length;
            }
        }
    }
}
