/*
 * Carries no data; MedalManager fires it after storing newly granted medal ids.
 */
package com.caldevio.kada.medal;

/**
 * 有新勋章产生了
 */

public class MedalGrantedEvent {

    public MedalGrantedEvent() {
    }


}
