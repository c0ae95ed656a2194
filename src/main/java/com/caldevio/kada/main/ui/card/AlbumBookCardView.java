/*
 * Shows up to three book covers in one row of a card, sized from the screen width, and opens the
 * playback screen when a cover is tapped. createView must run first: it sizes each cell of the
 * container and installs the click listeners, and bindList later fills the first cells and hides
 * the rest. Each cover carries its BookInfo and its last image URL as view tags. The click
 * listener reads the BookInfo tag, and bindList compares the URL tag to skip reloading an image it
 * already shows.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;

import java.util.List;

public class AlbumBookCardView extends BaseHolder {


    View rootView;
    ViewGroup container;

    public AlbumBookCardView(Context context) {
        super(context);
        int paddingLeft = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int paddingRight = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
        int itemPaddingRight = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
        int itemPaddingLeft = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
        int spacing = (int)context.getResources().getDimension(R.dimen.listen_grid_view_spacing);
        // Screen width minus both outer margins (both read from the margin-right dimension), both
        // item paddings and two gaps, split three ways; for example 1080 - 30 - 30 - 10 - 10 -
        // 2*20 = 960 gives 320.
        itemWidth = (int)((ScreenUtils.getScreenSize(context).x - paddingLeft - paddingRight - itemPaddingRight - itemPaddingLeft - spacing*2 )*1.0f/3);
        // Keeps a 32:25 portrait ratio; a width of 320 gives 409.6, which is truncated to 409.
        itemHeight = (int)(itemWidth*32.0f/25);

    }

    int itemWidth;
    int itemHeight;
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.album_book_layout,null);
        container = (ViewGroup)findView(rootView,R.id.container);
        for(int i = 0;i<container.getChildCount();i++){
            final FrameLayout cell = (FrameLayout)container.getChildAt(i);
            final ScaleDraweeView cover = (ScaleDraweeView)cell.getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getLayoutParams();
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
            params.width = itemWidth;
            // The cell is the cover height plus the number-height dimension, and the cover is
            // narrower than the cell by story_margin.
            params.height = itemHeight+(int)context.getResources().getDimension(R.dimen.listen_albumplaylistview_number_height);
            coverParams.width = itemWidth - (int)context.getResources().getDimension(R.dimen.story_margin);
            coverParams.height = itemHeight;
            // Position within each group of three picks the gravity: the first cell goes left, the
            // second centre and the third right, so a full row spreads across the width.
            if((i+1)%3==0){
                params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
            }else if((i+1)%3==1){
                params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            }else{
                params.gravity = Gravity.CENTER;
            }
            cover.setLayoutParams(coverParams);
            cell.setLayoutParams(params);
            cover.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View v) {
                    // Tapping hides the child at index 2, which bindList uses as the hot/new flag
                    // image.
                    cell.getChildAt(2).setVisibility(View.GONE);
                    int[] loc = new int[2];
                    cover.getLocationOnScreen(loc);
                    Object info = cover.getTag(R.id.listen_list_book_info);
                    if(info!=null&& info instanceof BookInfo) {
                        BookInfo bookInfo = (BookInfo) info;
                        // Only books with info type 1 open PlaybackActivity; other types, or a
                        // cover without a BookInfo tag, only hide the flag.
                        if(bookInfo.getInfoType()==1) {
                            PlaybackActivity.start(context, bookInfo.getId(),bookInfo.getExtFlag()
                                    ,bookInfo.getVersion());
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void bind(BaseVO item) {

    }

    @Override
    public void bindList(List<BaseVO> data) {
        // A null or empty list leaves every cell as an earlier bind left it.
        if(data!=null&&data.size()>0){
            // At most three items are bound; five items still give childCount 3.
            int childCount = data.size()>3?3:data.size();
            for(int i =0;i<childCount;i++){
                // An item that is not a BookInfo leaves its cell untouched.
                if(data.get(i) instanceof BookInfo){
                    BookInfo bookInfo = (BookInfo) data.get(i);
                    FrameLayout cell = (FrameLayout)container.getChildAt(i);
                    cell.setVisibility(View.VISIBLE);
                    ScaleDraweeView cover = (ScaleDraweeView)cell.getChildAt(0);
                    ImageView flag = (ImageView)cell.getChildAt(2);
                    TextView tvClickCount = (TextView)cell.getChildAt(3);
                    tvClickCount.setText(StringUtils.formatCount(bookInfo.getClickCount()));
                    // Bit 0x100 of the ext flag selects the hot icon and takes priority over bit
                    // 0x40, which selects the new icon; with neither bit set the flag is hidden.
                    if ((bookInfo.getExtFlag() & 0x100L) == 0x100L) {
                        flag.setVisibility(View.VISIBLE);
                        flag.setImageResource(R.drawable.icon_hot_flag);
                    } else {
                        if ((bookInfo.getExtFlag() & 0x40L) == 0x40L) {
                            flag.setVisibility(View.VISIBLE);
                            flag.setImageResource(R.drawable.icon_new_flag);
                        } else {
                            flag.setVisibility(View.GONE);
                        }
                    }
                    TextView name = (TextView)cell.getChildAt(1);
                    name.setText(bookInfo.getItemName());
                    String url = bookInfo.getCoverUrl();
                    // Reloads only when the stored URL tag is missing or differs, so rebinding the
                    // same book does not restart its image load.
                    boolean isReload = cover.getTag(R.id.list_item_image_url)==null
                            ||!TextUtils.equals((String)cover.getTag(R.id.list_item_image_url),url) ;
                    if(isReload){
                        cover.setTag(R.id.list_item_image_url,url);
                        ImageLoader.loadImage(url,cover,itemWidth,itemHeight);
                    }
                    cover.setTag(R.id.listen_list_book_info,bookInfo);
                }
            }
            // Cells past the bound count are hidden and lose their BookInfo tag, so the click
            // listener finds no book on them.
            for(int j = childCount;j<container.getChildCount();j++){
                FrameLayout cell = (FrameLayout)container.getChildAt(j);
                ScaleDraweeView cover = (ScaleDraweeView)cell.getChildAt(0);
                cell.setVisibility(View.GONE);
                cover.setTag(R.id.listen_list_book_info, null);
            }
        }
    }

}
