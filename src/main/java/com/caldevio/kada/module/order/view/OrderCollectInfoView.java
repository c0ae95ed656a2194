/*
 * Shows one collectible in an order: a cover image, a title and a price. initAttributeSet reads an
 * optional cover width or height from XML and records which edge is fixed; update then derives
 * both cover dimensions from that edge (square, or 25:32 for collectType 1), reloads the image
 * only when its URL differs from the one kept in the view's tag, and sets the texts. coverWidth,
 * coverHeight and baseType are the state these two methods share.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

/**
 * <p> 用于显示订单内容的收藏品信息
 */
public class OrderCollectInfoView extends BaseRelativeLayout
{

    /**
     * Values stored in baseType, telling update whether coverWidth or coverHeight is the fixed
     * edge of the cover.
     */
    private static final int BASE_TYPE_WIDTH = 1;
    private static final int BASE_TYPE_HEIGHT = 2;

    @BindView(R.id.coverImageView)
    SimpleDraweeView coverImageView;
    @BindView(R.id.titleTextView)
    TextView         titleTextView;
    @BindView(R.id.priceTextView)
    TextView         priceTextView;

    /**
     * Pixel sizes; update reads only the one that matches baseType, and the other stays 0.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Set only in initAttributeSet when attrs is non-null. Otherwise it stays 0 until update(),
     * which then uses the default 102dp width.
     */
    private int baseType;

    public OrderCollectInfoView( Context context )
    {
        super( context );
    }

    public OrderCollectInfoView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    protected void initAttributeSet( AttributeSet attrs )
    {
        super.initAttributeSet( attrs );
        if ( attrs != null )
        {
            TypedArray typedArray = null;
            try
            {
                typedArray = context.obtainStyledAttributes( attrs, R.styleable.OrderCollectInfoView );

                // index 1: cover width, index 0: cover height
                if ( typedArray.hasValue( 1 ) )
                {
                    // Width takes priority: when both attributes are present, the height one is
                    // ignored and baseType becomes BASE_TYPE_WIDTH.
                    coverWidth = typedArray.getDimensionPixelSize( 1, 0 );
                    baseType = BASE_TYPE_WIDTH;
                }
                else if ( typedArray.hasValue( 0 ) )
                {
                    coverHeight = typedArray.getDimensionPixelSize( 0, 0 );
                    baseType = BASE_TYPE_HEIGHT;
                }
                else
                {
                    // Neither attribute is given, so fall back to a 102dp width, the same default
                    // update applies when attrs was null.
                    coverWidth = LocalDisplay.dp2px( 102 );
                    baseType = BASE_TYPE_WIDTH;
                }

            }
            finally
            {
                if ( typedArray != null )
                {
                    // TypedArray instances are pooled and must be recycled; the finally block does
                    // it even if reading a dimension throws.
                    typedArray.recycle();
                }
            }
        }

    }

    /**
     * collectType 1 gets a portrait 25:32 cover, any other value a square one; price is in
     * hundredths. The bound child views must already be set.
     */
    public void update( int collectType, String coverUrl, String title, long price )
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();

        if ( baseType == 0 )
        {
            coverWidth = LocalDisplay.dp2px( 102 );
            baseType = BASE_TYPE_WIDTH;
        }

        // Start square, with both edges equal to the base size.
        layoutParams.width = baseType == BASE_TYPE_WIDTH ? coverWidth : coverHeight;
        layoutParams.height = layoutParams.width;
        if ( collectType == 1 )
        {
            if ( baseType == BASE_TYPE_WIDTH )
            {
                // Keep the width and scale the height to 32:25; e.g. a 306px width gives 306*32/25
                // = 391px, integer division dropping the .68.
                layoutParams.height = layoutParams.width * 32 / 25;
            }
            else
            {
                // Height is the base here, so the width shrinks: a 320px height gives 320*25/32 =
                // 250px.
                layoutParams.width = layoutParams.height * 25 / 32;
            }
        }

        // The last loaded URL is kept in the view tag, so repeated updates with the same URL skip
        // the reload; a size change alone, with an unchanged URL, does not start a new load.
        boolean change = coverImageView.getTag( R.id.order_cover_image_url )
                         == null
                         || !TextUtils.equals( (String) coverImageView.getTag( R.id.order_cover_image_url ), coverUrl );

        if ( change )
        {
            // The tag is set before loading so the next update compares against this URL.
            coverImageView.setTag( R.id.order_cover_image_url, coverUrl );
            String cdnUrl = CdnUtils.getImgCdnUrl( coverUrl, CdnUtils.getStoryCoverSize(), true );
            FrescoUtils.showImg( coverImageView, cdnUrl, layoutParams.width, layoutParams.height );
        }

        titleTextView.setText( title );
        // price 1999 becomes 1999/100f = 19.99, whose string goes through PriceUtil.formatPrice
        // and then into the product_price format string.
        priceTextView.setText( String.format( AppUtils.getString( R.string.product_price ), PriceUtil.formatPrice(
            String.valueOf( (float) price / 100 ) ) ) );
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.layout_order_collect;
    }
}
