/*
 * Loads the popular search keywords for one content type and shows them through the subclass's
 * refreshUi. loadData schedules a background read of the locally cached list and then immediately
 * sends a network request. Both paths share mHotKeywords, replace it only with non-empty data, and
 * on the handler copy it into the enclosing SearchActivity's model before calling refreshUi.
 * Network results are also written back to the cache file, and failures go to
 * requestPopularKeywordsError.
 */
package com.caldevio.kada.module.search;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.api.SearchAPI;
import com.caldevio.kada.base.IController;
import com.caldevio.kada.base.IModel;
import com.caldevio.kada.main.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBaseHotController extends SearchBaseController {

    /**
     * The page type overrides searchFromType in getSearchType and selects the model key in
     * saveDataToTopModel.
     */
    protected int mCurrentPageType = 1;//当前的页面类型:1 首页,2 绘本,3 听书
    protected List<PopularKeywordsVO> mHotKeywords = new ArrayList<>();
    protected StrongReference<DefaultCallback> mPopularStrongReference;

    public SearchBaseHotController(Context context) {
        super(context);
    }

    public void setCurrentPageType(int currentPageType) {
        this.mCurrentPageType = currentPageType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPopularStrongReference != null) {
            mPopularStrongReference.clear();
        }
    }

    /**
     * Walks up the parent-controller chain until it finds a SearchActivity and stores the list in
     * its model; nothing is stored if the chain ends without one or the list is null or empty. On
     * the home page (type 1) the key follows searchFromType: 2 or 3 gives book_hot_keywords and 1
     * gives story_hot_keywords. Page 2 writes the book key and page 3 the story key.
     */
    private void saveDataToTopModel(List<PopularKeywordsVO> popularKeywordsVOs){
        if(popularKeywordsVOs!=null&&!popularKeywordsVOs.isEmpty()){
            IController parentController = getParentController();
            if(parentController==null){
                return;
            }
            while (!(parentController instanceof SearchActivity)){
                parentController = parentController.getParentController();
                if(parentController == null){
                    return;
                }
            }
            IModel model = parentController.getModel();
            if(model!=null){
                if(mCurrentPageType==1){
                    if(searchFromType == 2||searchFromType ==3 ){
                        model.put("book_hot_keywords",popularKeywordsVOs);
                    }else if(searchFromType == 1){
                        model.put("story_hot_keywords",popularKeywordsVOs);
                    }
                }else if(mCurrentPageType==2){
                    model.put("book_hot_keywords",popularKeywordsVOs);
                }else if(mCurrentPageType==3){
                    model.put("story_hot_keywords",popularKeywordsVOs);
                }
            }
        }
    }

    protected abstract void refreshUi(List<PopularKeywordsVO> popularKeywordsVOs);

    public void loadData() {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // The cache path depends on the resolved search type, so book and story keywords
                // are cached separately. The UI update is posted to mHandler because this read
                // runs in a daemon task.
                final List<PopularKeywordsVO> popularKeywordsVOs = FileUtils.loadFromFile(SearchDirs.popKeywordsPath(getSearchType()), new TypeToken<List<PopularKeywordsVO>>() {
                });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popularKeywordsVOs != null && !popularKeywordsVOs.isEmpty()) {
                            mHotKeywords.clear();
                            mHotKeywords.addAll(popularKeywordsVOs);
                        }
                        saveDataToTopModel(mHotKeywords);
                        refreshUi(mHotKeywords);
                    }
                });
            }
        }, "loadLocalHotKeywordsData");
        // Sent right after the file read is scheduled, without waiting for it, so the cached and
        // network results can arrive in either order. Whichever posts last decides what refreshUi
        // shows, and an empty network result leaves the cached keywords in place.
        requestPopularKeywords();
    }

    private void requestPopularKeywords() {
        DefaultCallback callback = new DefaultCallback<List<PopularKeywordsVO>>() {
            @Override
            public void onDataReceived(final List<PopularKeywordsVO> popularKeywordsVOs) {
                if (popularKeywordsVOs != null && !popularKeywordsVOs.isEmpty()) {
                    FileUtils.saveToFile(popularKeywordsVOs, SearchDirs.popKeywordsPath(getSearchType()));
                    mHotKeywords.clear();
                    mHotKeywords.addAll(popularKeywordsVOs);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveDataToTopModel(mHotKeywords);
                        refreshUi(mHotKeywords);
                    }
                });
            }

            @Override
            public void onException(int errorCode, String message) {
                super.onException(errorCode, message);
                requestPopularKeywordsError(errorCode, message);
            }
        };

        // The same StrongReference is reused for every request; setting a new callback replaces
        // the previous one, and onDestroy clears it.
        if (mPopularStrongReference == null) {
            mPopularStrongReference = new StrongReference<>();
        }
        mPopularStrongReference.set(callback);
        SearchAPI.getPopularKeywords(getSearchType(),mPopularStrongReference);
    }

    protected abstract void requestPopularKeywordsError(int errorCode, String message);

    /**
     * Example: page type 1 with searchFromType 3 yields 3, while page type 2 yields 2 and page
     * type 3 yields 1 whatever searchFromType holds.
     */
    private int getSearchType(){
        int searchType = searchFromType;
        if(mCurrentPageType==2){
            searchType = 2;
        }else if(mCurrentPageType == 3){
            searchType = 1;
        }
        return searchType;
    }
}
