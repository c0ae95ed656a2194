/*
 * Serializable registration result carrying a repeat-registration flag and a toast flag.
 */
package com.caldevio.kada.main.model;

import java.io.Serializable;

public class UserRegisterModel implements Serializable {
    public int comple;     //重复注册标志 0 未重复注册 1 已重复注册
    public boolean toast;
}
