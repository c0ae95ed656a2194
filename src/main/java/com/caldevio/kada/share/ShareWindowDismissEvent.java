/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.caldevio.kada.share;

public class ShareWindowDismissEvent {
}
