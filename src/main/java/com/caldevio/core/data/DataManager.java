package com.caldevio.core.data;

// SKELETON
public class DataManager {
}
