/*
 * Plain data holder pairing an age with a week number, with a toString that prints both, as in
 * TalentPlanAgeWeek{age=3, week=12}.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

public class TalentPlanAgeWeek extends BaseModel {
    public int age;
    public int week;

    @Override
    public String toString() {
        return "TalentPlanAgeWeek{" +
                "age=" + age +
                ", week=" + week +
                '}';
    }
}
