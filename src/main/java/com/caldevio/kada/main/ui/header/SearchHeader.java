/*
 * Builds the home page's header row in code: an age label on the left and a rounded, non-editable
 * search box that fills the rest of the width. A tap on the age area and an age change both go to
 * the same ItemClickCallback, told apart only by the view id passed: R.id.container for the tap,
 * R.id.age_option for the change. The label is read from UserSettings once at construction and
 * again on each AgeSelectedEvent of type 1, delivered through an EventCenter subscriber bound to
 * the given context.
 */
package com.caldevio.kada.main.ui.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventSubscriber;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.ui.activity.SearchActivity;
import com.caldevio.kada.main.views.PlayerController;

/**
 * Header of the book home: the age group the list shows (a tap reports R.id.container, where the
 * page opens its age picker) and the search box, which opens book search. When an age is picked
 * the header shows it and reports R.id.age_option.
 */
public class SearchHeader {

    /** The age groups, in the picker's order. */
    public static final String[] AGES = {"所有年龄", "0-3岁", "4-6岁", "7-9岁"};

    public View rootView;
    public TextView hintText;
    TextView ageText;
    final ItemClickCallback callback;

    public SearchHeader(final Context context, ItemClickCallback callback) {
        this.callback = callback;
        // One 10dp unit sets all spacing; the vertical padding is half of it by integer division,
        // so at a density where 10dp is 25px the top and bottom get 12px.
        int padding = DensityUtils.dpToPx(10.0F);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding / 2, padding, padding / 2);
        rootView = root;

        LinearLayout container = new LinearLayout(context);
        container.setId(R.id.container);
        container.setGravity(Gravity.CENTER_VERTICAL);
        ageText = new TextView(context);
        ageText.setId(R.id.age_option);
        ageText.setTextColor(Color.WHITE);
        ageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ageText.setPadding(0, 0, padding, 0);
        container.addView(ageText);
        // The callback may be null, since the constructor accepts it as given, so each use checks
        // it first.
        container.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (SearchHeader.this.callback != null) {
                    SearchHeader.this.callback.onItemClick(R.id.container);
                }
            }
        });
        // The container takes the full row height, so a tap anywhere above or below the age text
        // still counts.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        hintText = new TextView(context);
        hintText.setId(R.id.hint_text);
        hintText.setTextColor(Color.GRAY);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setSingleLine(true);
        hintText.setPadding(padding, 0, padding, 0);
        GradientDrawable searchBox = new GradientDrawable();
        searchBox.setColor(Color.WHITE);
        searchBox.setCornerRadius(DensityUtils.dpToPx(16.0F));
        hintText.setBackgroundDrawable(searchBox);
        hintText.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The box only opens the search screen in book mode, using the context of the
                // tapped view.
                SearchActivity.start(v.getContext(), SearchActivity.TYPE_BOOK);
            }
        });
        // Width 0 with weight 1 gives the box all width the age area leaves; its height is fixed
        // at 32dp.
        root.addView(hintText, new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(32.0F), 1));

        // Shows the stored age right away, before any selection event arrives.
        showAge();

        EventCenter.bind(context, new EventSubscriber() {
            public void onEvent(PlayerController.AgeSelectedEvent event) {
                // Events of other types are ignored, so neither the label nor the callback reacts
                // to them.
                if (event.type == 1) {
                    showAge();
                    if (SearchHeader.this.callback != null) {
                        SearchHeader.this.callback.onItemClick(R.id.age_option);
                    }
                }
            }
        });
    }

    /**
     * Maps the stored age code back to a label by comparing PlayerController.ageCode of each
     * option; if none matches, AGES[0] is shown, and if several matched, the last in the array
     * would win.
     */
    void showAge() {
        int age = UserSettings.getInstance().getSelectedAge();
        String label = AGES[0];
        for (String option : AGES) {
            if (PlayerController.ageCode(option) == age) {
                label = option;
            }
        }
        ageText.setText(label);
    }
}
