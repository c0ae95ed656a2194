// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.PlayerMessage (that API level is not served): a typed message with a
// payload that the player applies to a renderer's output.
package com.google.android.exoplayer2;

public final class PlayerMessage {
    public interface Sender {
        void sendMessage(PlayerMessage message);
    }

    private final Sender sender;
    private int type;
    private Object payload;

    public PlayerMessage(Sender sender) {
        this.sender = sender;
    }

    public PlayerMessage setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public PlayerMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public PlayerMessage send() {
        sender.sendMessage(this);
        return this;
    }
}
