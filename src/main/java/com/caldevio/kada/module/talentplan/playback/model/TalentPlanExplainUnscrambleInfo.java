/*
 * Serializable explanation text, URL and introduction strings, carried as public fields.
 */
package com.caldevio.kada.module.talentplan.playback.model;

import java.io.Serializable;

public class TalentPlanExplainUnscrambleInfo implements Serializable {
    public String unscrambleText;
    public String unscrambleUrl;
    public String preIntroduce;
}
