/*
 * Empty marker classes whose type alone signals a phone call state.
 */
package com.caldevio.kada.main.receiver;

public interface  PhoneStatus{
    class Income {
    }

    class Out {

    }

    class Idle {
    }
}
