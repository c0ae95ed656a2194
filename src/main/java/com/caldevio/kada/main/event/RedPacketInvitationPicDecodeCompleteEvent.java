package com.caldevio.kada.main.event;

/**
 * The red packet invitation picture has been decoded.
 */
public class RedPacketInvitationPicDecodeCompleteEvent {
}
