package com.caldevio.kada.main.event;

import com.caldevio.kada.module.medal.MedalDetailVO;

/**
 * A medal dialog should show on the screen named className; auto when the medal was just won.
 */
public class ShowMedalDialogEvent {
    public final String className;
    public final MedalDetailVO medalDetailVO;
    public final boolean auto;

    public ShowMedalDialogEvent(String className, MedalDetailVO medalDetailVO, boolean auto) {
        this.className = className;
        this.medalDetailVO = medalDetailVO;
        this.auto = auto;
    }
}
