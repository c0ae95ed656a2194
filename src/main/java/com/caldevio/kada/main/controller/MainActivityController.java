package com.caldevio.kada.main.controller;

/**
 * Events the main screen handles for the story player: show or hide its floating player icon.
 */
public class MainActivityController {

    public static class OnShowFloatingWindowEvent {
    }

    public static class OnHideFloatingWindowEvent {
    }
}
