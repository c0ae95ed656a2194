/*
 * Pages a quiz, one fragment per question: question type 3 gets a match fragment, and types 1 and
 * 2 get a select fragment. Each fragment receives its question and a needShow flag through
 * arguments, read back by TalentPlanBaseTestFragment. setPrimaryItem records the page the pager
 * currently shows, and getFragment returns it to callers. getItemPosition returns POSITION_NONE,
 * so any data change rebuilds every page.
 */
package com.caldevio.kada.module.talentplan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.caldevio.kada.module.talentplan.fragment.TalentPlanBaseTestFragment;
import com.caldevio.kada.module.talentplan.fragment.TalentPlanMatchTestFragment;
import com.caldevio.kada.module.talentplan.fragment.TalentPlanSelectTestFragment;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;

import java.util.List;

public class TalentPlanTestAdapter extends FragmentStatePagerAdapter {

    /**
     * Argument keys shared with TalentPlanBaseTestFragment, which reads them in doInitData.
     */
    public static final String BUNDLE_QUESTION_INFO="questionInfo";
    public static final String BUNDLE_NEED_SHOW="needShow";
    /**
     * Null until the pager first sets a primary item.
     */
    private TalentPlanBaseTestFragment fragment;
    private List<TalentPlanBookQuestionInfo> mData;

    private boolean mIsUpload = false;

    public TalentPlanTestAdapter(FragmentManager fm,List<TalentPlanBookQuestionInfo> data,boolean isUpload) {
        super(fm);
        mData=data;
        mIsUpload = isUpload;
    }

    @Override
    public Fragment getItem(int position) {
        TalentPlanBaseTestFragment currentFragment=null;
        TalentPlanBookQuestionInfo questionInfo=mData.get(position);
        if (questionInfo.questionType==3){
            currentFragment=new TalentPlanMatchTestFragment();
        }else if (questionInfo.questionType==1 || questionInfo.questionType==2 ){
            currentFragment=new TalentPlanSelectTestFragment();
        }
        Bundle bundle=new Bundle();
        bundle.putSerializable(BUNDLE_QUESTION_INFO,mData.get(position));
        // needShow is true only on the last question and only while answers are not yet uploaded;
        // for example, with 5 questions and no upload, position 4 gets true and positions 0 to 3
        // get false.
        if (position==mData.size()-1 && !mIsUpload){
            bundle.putBoolean(BUNDLE_NEED_SHOW,true);
        }else {
            bundle.putBoolean(BUNDLE_NEED_SHOW,false);
        }
        if (null!=currentFragment)
            currentFragment.setArguments(bundle);
        return currentFragment;
    }

    @Override
    public int getCount() {
        return null==mData?0:mData.size();
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast expects every page object to be a TalentPlanBaseTestFragment, which holds for
        // the fragments getItem creates.
        fragment = (TalentPlanBaseTestFragment) object;
    }

    public TalentPlanBaseTestFragment getFragment() {
        return fragment;
    }


    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
