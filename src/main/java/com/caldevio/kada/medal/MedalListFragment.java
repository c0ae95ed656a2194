/*
 * Shows the user's medals as a three-column grid and opens a detail dialog when one is tapped. On
 * setup it binds the title bar and grid, then shows a progress dialog and asks the "medal_manager"
 * proxy to refresh. Either way the refresh ends, it hides the dialog and copies the manager's
 * current medal list into the shared medals list that the adapter reads. Cell sizes come from the
 * screen width computed once, and image loading pauses while the grid scrolls. A tap reads the
 * Medal stored as the cover's tag, queues a MedalDialog and records a habit event.
 */
package com.caldevio.kada.medal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.controller.DialogQueue;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;

import java.util.ArrayList;
import java.util.List;

public class MedalListFragment extends BaseFragment {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is cleared and refilled in place so the adapter keeps
     * reading the same instance.
     */
    public List<Medal> medals = new ArrayList<Medal>();
    MedalAdapter adapter;
    /**
     * Cell width in pixels, set in initContentView before any view holder is created.
     */
    int itemSize;

    public MedalListFragment() {
    }

    /**
     * Opens this fragment in an activity through the navigator, with no arguments.
     */
    public static void loadDataIfReady() {
        ActivityNavigator.startFragmentInActivity(MedalListFragment.class, null, true);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setContentView(R.layout.medal_list_fragment);
        Activity activity = getActivity();
        // Each step is null-checked, so a detached fragment or missing window just skips clearing
        // the decor background.
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View window_bg = window.getDecorView();
                if (window_bg != null) {
                    window_bg.setBackgroundDrawable(null);
                }
            }
        }
        // Three columns share the screen width less 20dp; with 1080px width and 20dp = 60px,
        // integer division gives (1080 - 60) / 3 = 340px.
        itemSize = (DensityUtils.screenWidth - DensityUtils.dp2px(20.0F)) / 3;
        // Views and adapter must exist before loadMedals, because refreshMedals calls
        // adapter.notifyDataSetChanged.
        getProgressDialog();
        loadMedals();
    }

    /**
     * Binds the title bar and grid rather than creating a dialog; the back button defers to the
     * host activity unless it is finishing.
     */
    protected void getProgressDialog() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.title_bar_bg));
        titleBar.setTitle("");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getHostActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count of 3 matches the divisor used for itemSize.
        recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        adapter = new MedalAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }
    
    

    /**
     * The callback's list is not used directly; both outcomes end in refreshMedals, which closes
     * the dialog and reads the manager's list.
     */
    public void loadMedals() {
        showDialog(null);
        MedalManager manager = (MedalManager) ProxyRegistry.getDefault().getProxy("medal_manager");
        manager.refresh(new API.ResponseCallback<List<Medal>>() {
            @Override
            public void onSuccess(List<Medal> data) {

                handleMedals(data);
            }

            // Posts to the fragment's handler instead of updating the grid inside the callback.
            public void handleMedals(List<Medal> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMedals();
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the grid still refreshes, showing whatever medals the manager already
                // holds, and runs without going through the handler.
                refreshMedals();
            }
        });
    }

    private void refreshMedals() {
        // The progress dialog is released first so it closes even when the manager returns no
        // medals.
        releaseDialog();

        medals.clear();
        medals.addAll(((MedalManager) ProxyRegistry.getDefault().getProxy("medal_manager")).getMedals());
        adapter.notifyDataSetChanged();
    }



    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Images load only while the grid is idle and are paused during drags and flings.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageLoader.resume();
            } else {
                ImageLoader.pause();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Detaches the scroll listener when the view goes away; the null check covers a view
            // that was never set up.
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            // The Medal comes from the tag set on the cover in bindItemView.
            showMedalDialog((Medal) v.getTag());
        }
    };

    class MedalViewHolder extends RecyclerView.ViewHolder {
        View topView;
        SimpleDraweeView cover;
        View itemView;

        public MedalViewHolder(View itemview) {
            super(itemview);
            itemView = itemview;
            topView = itemview.findViewById(R.id.topView);
            cover = (SimpleDraweeView) itemview.findViewById(R.id.cover);
        }
    }

    class MedalAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // A null or empty list yields zero items.
            return (medals != null && medals.size() > 0) ? medals.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            bindItemView((MedalViewHolder) viewholder, position);
        }

        @Override
        public MedalViewHolder onCreateViewHolder(ViewGroup viewgroup, int position) {
            return createItemView(viewgroup, position);
        }

        /**
         * The int argument is the view type RecyclerView passes, not a position, and is not used.
         */
        public MedalViewHolder createItemView(ViewGroup viewgroup, int position) {
            MedalViewHolder holder = new MedalViewHolder(LayoutInflater.from(viewgroup.getContext())
                    .inflate(R.layout.medal_list_grid_item_layout, viewgroup, false));
            // The cover is 4dp smaller than the cell; with a 340px cell and 4dp = 12px it is 328px
            // square.
            int pictureSize = itemSize - DensityUtils.dp2px(4.0F);
            holder.cover.setVisibility(View.VISIBLE);
            holder.cover.getLayoutParams().height = pictureSize;
            holder.cover.getLayoutParams().width = pictureSize;
            return holder;
        }

        public void bindItemView(final MedalViewHolder holder, int position) {
            // Only the first grid row (positions 0–2) is 10dp taller and shows topView; at 10dp =
            // 30px that row is 370px high.
            holder.itemView.getLayoutParams().height = position < 3 ? itemSize + DensityUtils.dp2px(10.0F) : itemSize;
            holder.itemView.getLayoutParams().width = itemSize;
            holder.topView.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            String imgUrl;
            Medal thismedal = medals.get(position);
            if (thismedal.isReceive()) {
                imgUrl = CdnUtils.withWebp(thismedal.getGainImg(), true);
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = "res://" + KaDaApplication.getInstance().getPackageName() + "";
                }
                ImageLoader.display(holder.cover, imgUrl);

            } else {
                imgUrl = CdnUtils.withWebp(thismedal.getUnGainImg(), true);
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = "res://" + KaDaApplication.getInstance().getPackageName() + "";
                }
                ImageLoader.display(holder.cover, imgUrl);
            }

            // The click listener reads this tag, so tag and listener are set on every bind,
            // including for recycled holders.
            holder.cover.setTag(medals.get(position));
            holder.cover.setOnClickListener(itemClickListener);
        }
    }

    void showMedalDialog(Medal thismedal) {
        Activity activity = getHostActivity();
        // Nothing is shown for a null medal or a missing or finishing activity.
        if (activity == null || activity.isFinishing() || thismedal == null) {
            return;
        }
        String imgUrl = null;
        boolean isReceive = thismedal.isReceive();
        if (isReceive) {
            imgUrl = CdnUtils.withWebp(thismedal.getGainImg(), true);
        } else {
            imgUrl = CdnUtils.withWebp(thismedal.getUnGainImg(), true);
        }
        // The dialog goes into the shared dialog queue instead of being shown directly.
        MedalDialog dialog = new MedalDialog(getHostActivity(), thismedal, thismedal.getMedalId(), imgUrl, thismedal.getName(), thismedal.isReceive(), thismedal.getDescription(), false);
        ((DialogQueue) ProxyRegistry.getDefault().getProxy("dialog_manager")).enqueue(dialog);
        //习惯统计
        StringBuilder builder = new StringBuilder();
        // The habit data is the medal id plus a received flag: medal 42 gives "42,1" if received
        // and "42,0" if not.
        builder.append(thismedal.getMedalId());
        if(isReceive){
            builder.append(",1");
        }else {
            builder.append(",0");
        }
        String habitData = builder.toString();
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(habitData,"show_medal_nonauto",TrackingUtils.getCommonParams()));
    }
}
