/*
 * Shows a fixed empty-search message with an illustration. The image and the two-line text are set
 * once in createView. bindData is left empty, so the view looks the same for every position and
 * every data value.
 */
package com.caldevio.kada.main.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class SearchNotFoundViewHolder extends DataViewHolder {
    @Override
    public View createView(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.search_not_found_layout,null);
        TextView textView = (TextView) view.findViewById(R.id.text_not_found);
        ScaleDraweeView imageViewError = (ScaleDraweeView) view.findViewById(R.id.error_icon);
        imageViewError.setVisibility(View.VISIBLE);
        ImageLoader.showImage("res://" + parent.getContext().getPackageName() + "/" + R.drawable.bg_search_empty, imageViewError);
        textView.setText("未搜索到相关的内容\n看看大家都在搜什么吧");
        return view;
    }

    @Override
    public void bindData(int position, Object data) {

    }
}
