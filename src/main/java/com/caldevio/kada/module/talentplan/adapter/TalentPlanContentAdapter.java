/*
 * Pages one TalentPlanContentFragment per week entry and passes each page its settings through
 * fragment arguments: the open flag, its own position as the current week, the now week and that
 * week's info. The setters only store values. Because getItemPosition always returns
 * POSITION_NONE, a notifyDataSetChanged after the setters rebuilds every page with the new values.
 * Pages that already exist keep the arguments they were created with.
 */
package com.caldevio.kada.module.talentplan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caldevio.kada.module.talentplan.fragment.TalentPlanContentFragment;
import com.caldevio.kada.module.talentplan.model.TalentPlanWeekInfo;

import java.util.List;

public class TalentPlanContentAdapter extends FragmentStatePagerAdapter {
    private List<TalentPlanWeekInfo> weekInfoList;
    private boolean isOpen;
    private int nowWeek;

    public TalentPlanContentAdapter(FragmentManager fm) {
        super(fm);
    }

    public TalentPlanContentAdapter(FragmentManager fm, List<TalentPlanWeekInfo> weekInfoList) {
        super(fm);
        this.weekInfoList = weekInfoList;
    }

    public void setWeekInfoList(List<TalentPlanWeekInfo> weekInfoList) {
        this.weekInfoList = weekInfoList;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setNowWeek(int nowWeek) {
        this.nowWeek = nowWeek;
    }

    @Override
    public Fragment getItem(int position) {
        TalentPlanContentFragment fragment=new TalentPlanContentFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("INTENT_KEY_TALENTPLAN_OPEN",isOpen);
        // The page index is the current week, so week numbers match list indexes; for example, the
        // page at position 2 gets current week 2.
        bundle.putInt("INTENT_KEY_TALENTPLAN_CURRENT_WEEK",position);
        bundle.putInt("INTENT_KEY_TALENTPLAN_NOW_WEEK",nowWeek);
        // The list is only read here when getCount was non-zero, which needs a non-null list.
        bundle.putSerializable("INTENT_KEY_TALENTPLAN_WEEK_INFO",weekInfoList.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return weekInfoList==null?0:weekInfoList.size();
    }

    @Override
    public int getItemPosition(Object object) {
       // Reports every page as changed, so existing fragments are dropped and recreated on each
       // data change.
       return POSITION_NONE;
    }
}
