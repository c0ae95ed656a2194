/*
 * Checked exception whose sole constructor fixes the message and takes no cause.
 */
package com.caldevio.exception;

/**
 * 在UI线程执行IO异常
 */

public class IOOnUiThreadException extends Exception{
    public IOOnUiThreadException(){
        super("UI线程执行IO操作异常");
    }
}
