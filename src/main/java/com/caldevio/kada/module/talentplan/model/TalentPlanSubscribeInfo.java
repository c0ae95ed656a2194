/*
 * Serializable pair of a subscription flag and a plan date string.
 */
package com.caldevio.kada.module.talentplan.model;

import java.io.Serializable;

public class TalentPlanSubscribeInfo implements Serializable {
    public boolean subscribePlan;
    public String planDate;
}
