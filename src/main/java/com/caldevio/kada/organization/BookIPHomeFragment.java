/*
 * Shows one organization's page: a header with its cover, a grid of its books in rows of three, a
 * background image and a background sound. The organization comes in through onEnter, either as a
 * full OrganizationInfo or as an id alone, and is saved across recreation. onCreateView sets up
 * the back button, the view holders and the paginated book request; loadData then either fetches
 * the organization first or uses the one already held. reassembleDisplayedDataList turns each page
 * of books into row entries, and the sound player created by playBg is released in onDestroyView.
 */
package com.caldevio.kada.organization;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.playback.SoundPlayback;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.BookGridViewHolder;
import com.caldevio.kada.main.viewholders.CompatEmptyViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookIPHomeFragment extends RecyclerDataListFragment2 {
    /**
     * View type of a row of up to three books; the event processor also switches on it to catch
     * book taps.
     */
    final int View_Type_BookList = 100;
    final int View_Type_Header = 101;
    BaseViewHolderCreator viewHolderCreator;
    API.PaginationUrlAPI mUrlAPI;
    /**
     * Zero means no organization was given, and onCreateView then returns before building
     * anything.
     */
    int orgId;
    OrganizationInfo organizationInfo;
    SoundPlayback mSoundPlayback;
    DataListModel dataListModel;

    public BookIPHomeFragment() {
        super(2, "", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no organization is held, nothing is saved; a restore then reads an id of 0, which
        // ends onCreateView early.
        if (organizationInfo != null) {
            outState.putInt("orgId", orgId);
            outState.putSerializable("organizationInfo", organizationInfo);
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Saved values replace the ones set through onEnter.
        if (savedInstanceState != null) {
            orgId = savedInstanceState.getInt("orgId");
            organizationInfo = (OrganizationInfo)savedInstanceState.getSerializable("organizationInfo");
        }
        if (orgId == 0) return;
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    view.setBackgroundDrawable(null);
                }
            }
        }
        // When the organization is already known, the background image and sound start at once;
        // otherwise loadData starts them after fetching it.
        if (organizationInfo != null) {
            if (organizationInfo.getBgimageUrl() != null) {
                setBackground(CdnUtils.getImgCdnUrl(organizationInfo.getBgimageUrl(), "700w_1244h", true), R.drawable.collection_bg);
            }
            if (organizationInfo.getSoundUrl() != null) {
                playBg(organizationInfo.getOrgId(), organizationInfo.getSoundUrl());
            }
        }
        // On KitKat and later the back bar layout is padded by the status bar height, so the bar
        // sits below the status bar.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_book_ip_back, null);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        View leftImgView = view.findViewById(R.id.iv_title_bar_left);
        leftImgView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
        getInnerContainer().addView(view);
        // Four view types are registered: the shared empty and separator types, plus this page's
        // header and book row types.
        Map<Integer, Class<?>> viewHolderClasses = new HashMap<>();
        viewHolderClasses.put(ViewTypes.View_Type_CompatEmpty.getId(), CompatEmptyViewHolder.class);
        viewHolderClasses.put(ViewTypes.View_Type_Separator.getId(), SeparatorViewHolder.class);
        viewHolderClasses.put(View_Type_Header, BookIPHeadViewHolder.class);
        viewHolderClasses.put(View_Type_BookList, BookGridViewHolder.class);
        viewHolderCreator = new BaseViewHolderCreator(this, viewHolderClasses);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        // The request only starts when reloadData runs inside loadData, not here.
        mUrlAPI = new OrganizationAPI.BookPaginationListAPI("organization", "getListBook.json", orgId, 1);
        dataListModel = new DataListModel(mUrlAPI, 60);
        loadData();
    }

    @Override
    protected void handleRetry() {
        super.handleRetry();
        showLoadingView();
        loadData();
    }

    void loadData() {
        if (organizationInfo == null) {
            // The fetched organization is stored in the response callback; the background, the
            // sound and the list reload are then posted to the fragment's handler.
            OrganizationAPI.getOrganizationInfo(orgId, 1, new API.ResponseHandler<OrganizationInfo>() {
                @Override
                public void onSuccess(OrganizationInfo organizationInfo) {
                    BookIPHomeFragment.this.organizationInfo = organizationInfo;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (BookIPHomeFragment.this.organizationInfo != null && BookIPHomeFragment.this.organizationInfo.getBgimageUrl() != null) {
                                String url = CdnUtils.getImgCdnUrl(BookIPHomeFragment.this.organizationInfo.getBgimageUrl(), "700w_1244h", true);
                                setBackground(url, R.drawable.collection_bg);
                            }
                            // The sound plays whenever a sound url is present, as in onCreateView.
                            if (BookIPHomeFragment.this.organizationInfo != null && BookIPHomeFragment.this.organizationInfo.getSoundUrl() != null) {
                                playBg(BookIPHomeFragment.this.organizationInfo.getOrgId(), BookIPHomeFragment.this.organizationInfo.getSoundUrl());
                            }
                            reloadData(dataListModel);
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String errorInfo) {
                    // A failed fetch shows the error state with a fixed Chinese message, and the
                    // book list is not requested.
                    handleErrorOccurred(true, -1, "加载失败");
                }
            });
        } else {
            // When the organization is known, it is put into the model's page data list before the
            // first reload.
            dataListModel.getListPageInfo().getDataList().add(organizationInfo);
            reloadData(dataListModel);
        }
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayDataList, List<BaseModel> newDataList, boolean isLoadPrevious) {
        // The header that carries the organization is added only when isLoadPrevious is true.
        if (isLoadPrevious) {
            displayDataList.add(new BaseModelVO(organizationInfo, View_Type_Header));
        }
        // first fill up the last incomplete row of three, then group the rest by three
        int from = 0;
        // The previous row is filled only when the last entry is a book row with fewer than three
        // items. from ends as the count of new items read, skipped ones included, so the grouping
        // below resumes after them. Example: with a last row of two and new items book A and book
        // B, A goes into that row, from becomes 1, and B starts a new row.
        if (displayDataList.size() > 0) {
            BaseVO o = displayDataList.get(displayDataList.size() - 1);
            if (o instanceof BaseModelListVO) {
                BaseModelListVO modelListVO = (BaseModelListVO)o;
                if (modelListVO.getItemList().size() < 3) {
                    for (int i = 0; i < newDataList.size();i++) {
                        BaseModel baseModel = newDataList.get(i);
                        from = i + 1;
                        if (baseModel instanceof BookListItem) {
                            modelListVO.getItemList().add(baseModel);
                        }
                        if (modelListVO.getItemList().size() >= 3) {
                            from = i + 1;
                            break;
                        }
                    }
                }
            }
        }
        // Only BookListItem models are grouped; each time three gather, a row entry is made and
        // the buffer is cleared, and a final row takes any leftover one or two.
        List<BaseVO> tmp = new ArrayList<>();
        List<BaseModel> list = new ArrayList<>();
        for (int i = from; i < newDataList.size();i++) {
            BaseModel baseModel = newDataList.get(i);
            if (baseModel instanceof BookListItem) {
                list.add(baseModel);
                if (list.size() >= 3) {
                    BaseModelListVO m = new BaseModelListVO(View_Type_BookList);
                    m.setItemList(list);
                    list.clear();
                    tmp.add(m);
                }
            }
        }
        if (list.size() != 0) {
            BaseModelListVO m = new BaseModelListVO(View_Type_BookList);
            m.setItemList(list);
            list.clear();
            tmp.add(m);
        }
        displayDataList.addAll(tmp);
    }

    /**
     * A tap on a book row passes the tapped item to processItemClicked; exceptions are logged and
     * the event is still reported as handled, while other types return false.
     */
    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int type, Object... params) {
            boolean result = true;
            switch (type) {
                case View_Type_BookList:
                    try {
                        processItemClicked(params[0]);
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    private void processItemClicked(Object dataItem) {
        if (dataItem == null) return;
        // For a book, a usage event is logged with a tag of the book id and name joined by a
        // comma.
        if (dataItem instanceof BookInfo) {
            BookInfo bookInfo = (BookInfo)dataItem;

            StringBuilder itemTagBuilder = new StringBuilder();
            itemTagBuilder.append(bookInfo.getBookId()).append(",").append(bookInfo.getName());
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(itemTagBuilder.toString(),
                    "organization_books_page_book", TimeUtil.currentTime()));

        } else if (dataItem instanceof BookCollectionInfo) {
            BookCollectionInfo bookCollectionInfo  = (BookCollectionInfo)dataItem;
        }
    }

    /**
     * Parameter for onEnter that carries a full organization; the id is read from it.
     */
    public static class BookIPParamData implements Serializable {
        OrganizationInfo info;
        public BookIPParamData (OrganizationInfo info) {
            this.info = info;
        }
    }

    /**
     * Parameter for onEnter that carries only an organization id, which makes loadData fetch the
     * organization.
     */
    public static class BookIPParamDataWithId implements Serializable {
        int orgId;
        public BookIPParamDataWithId (int orgId) {
            this.orgId = orgId;
        }
    }

    @Override
    public void onEnter(Object param) {
        super.onEnter(param);
        if (param instanceof BookIPParamData) {
            // info must not be null here, because its id is read at once.
            organizationInfo = ((BookIPParamData) param).info;
            orgId = organizationInfo.getOrgId();
        } else if (param instanceof BookIPParamDataWithId) {
            orgId = ((BookIPParamDataWithId)param).orgId;
        }
    }

    void playBg(final int orgId, String url) {
        // Nothing is prepared when there is no context or it is finishing. The sound is prepared
        // from the url with a local file path for each organization, and playback starts from the
        // beginning once it is prepared; completion does nothing.
        if (getContext() == null || getContext().isFinishing()) return;
        mSoundPlayback = new SoundPlayback();
        mSoundPlayback.setListener(new SoundPlayback.Listener() {
            @Override
            public void handlePrepared(SoundPlayback soundPlayback) {
                soundPlayback.playFromBegin();
            }

            @Override
            public void handleCompletion(SoundPlayback soundPlayback) {

            }
        });
        mSoundPlayback.prepare(getContext(), url, getBgFilePath(orgId));
    }

    @Override
    public void onDestroyView() {
        // The player is released along with the view; the field is nulled so it is not released
        // twice.
        super.onDestroyView();
        if (mSoundPlayback != null) {
            mSoundPlayback.releaseMediaPlayer();
            mSoundPlayback = null;
        }
    }

    /**
     * Builds the cache file name from the id; for example, id 12 gives the cache path, a separator
     * and "12sound.mp3". When the cache path has no characters, the result stays empty.
     */
    public static String getBgFilePath(int id) {
        String result = "";
        String path = Dirs.getTmpCachePath();
        if (path.length() > 0) {
            result = path + File.separator + id + "sound.mp3";
        }
        return result;
    }
}
