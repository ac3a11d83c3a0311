/*
 * Builds a bottom tab bar at runtime. Each addTab call appends an equal-width cell with an icon
 * above a label, and keeps the icon and label in parallel lists indexed by tab position. Selecting
 * a tab, by tap or by setPositon, stores the index in current, recolours every tab through
 * updateColors and then tells the listener. Only the first tab added gets a count badge, which
 * setNumberText shows, hides or caps.
 */
package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of the main screen: one icon with a label per tab, the selected tab drawn in
 * blue, and a red count badge on the first tab (the messages tab).
 */
public class MainTabLayout extends LinearLayout {

    /**
     * icons and labels are parallel lists: index i of each belongs to tab i. addTab appends to
     * both, so their sizes always match.
     */
    private List<ImageView> icons = new ArrayList<>();
    private List<TextView> labels = new ArrayList<>();
    private TextView badge;
    /**
     * -1 means no tab is selected, so every tab is drawn in the normal colour until the first
     * selection.
     */
    private int current = -1;
    private OnTabSelectListener onTabSelectListener;

    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    /**
     * Appends a tab; a tap on it selects it.
     */
    public void addTab(String text, int iconRes) {
        // The index is read before this tab is added, so the first tab gets 0 and the second gets
        // 1. It is final so the click listener can capture it.
        final int position = icons.size();
        Context context = getContext();

        FrameLayout tab = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(4);
        content.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setGravity(Gravity.CENTER);
        content.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tab.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Only tab 0 gets a badge. While no tab has been added, badge stays null and setNumberText
        // does nothing.
        if (position == 0) {
            badge = new TextView(context);
            badge.setTextColor(0xffffffff);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.tab_badge_red));
            background.setCornerRadius(dp(8));
            badge.setBackgroundDrawable(background);
            badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The badge is first centred at the top of the cell, then shifted 22dp right of the
            // cell's centre line and 2dp down, which puts it beside the upper right of the centred
            // 24dp icon.
            badgeParams.leftMargin = dp(22);
            badgeParams.topMargin = dp(2);
            tab.addView(badge, badgeParams);
        }

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPositon(position);
            }
        });
        // Width 0 with weight 1 makes all tabs share the bar's width equally.
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icons.add(icon);
        labels.add(label);
        // The new tab is coloured at once; if current already equals its index, it is drawn as
        // selected.
        updateColors();
    }

    /**
     * Selects a tab, as a tap on it would.
     */
    public void setPositon(int position) {
        // There is no range check, and the listener fires even when position equals current, so
        // selecting the same tab again notifies again. An index outside the tabs leaves every tab
        // in the normal colour.
        current = position;
        updateColors();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelect(position);
        }
    }

    /**
     * Count shown on the messages tab; 0 hides the badge and counts above 99 show "99+".
     */
    public void setNumberText(int number) {
        if (badge == null) {
            return;
        }
        // Zero and negative counts hide the badge. For example, 7 shows "7" and 150 shows "99+".
        if (number <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(number > 99 ? "99+" : String.valueOf(number));
            badge.setVisibility(View.VISIBLE);
        }
    }

    private void updateColors() {
        int selected = ContextCompat.getColor(getContext(), R.color.colorBlue);
        int normal = ContextCompat.getColor(getContext(), R.color.colorGray);
        for (int i = 0; i < icons.size(); i++) {
            // Every tab is recoloured on each call, so at most one tab is blue.
            int color = i == current ? selected : normal;
            labels.get(i).setTextColor(color);
            // The int form of setColorFilter tints the icon's opaque pixels with this colour.
            icons.get(i).setColorFilter(color);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 4dp at density
        // 2.625 is 10.5, which becomes 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
