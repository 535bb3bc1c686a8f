/*
 * A horizontal toolbar that creates its own children in code: a navigation icon loaded by resource
 * name, a weighted title and a menu icon, added start to end. The constructors chain down to the
 * four-argument one. It sets padding, orientation and vertical centering, then builds the children
 * from the size and color fields. The public setters restyle those children directly, each after a
 * null check. Top padding is the status bar height in portrait and 4 dp otherwise, and
 * onConfigurationChanged recomputes it.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;

public class MaterialToolBar extends LinearLayout {
    /**
     * Generated once when the class loads, so every toolbar gives its children the same three ids.
     * Lookups by these ids are unique only within one toolbar.
     */
    private static final int ID_TITLE_VIEW = generateViewId();
    private static final int ID_NAVIGATION_VIEW = generateViewId();
    private static final int ID_MENU_VIEW = generateViewId();

    private TextView titleView;
    private ImageView navigationView;
    private ImageView menuView;

    /**
     * These defaults are read while the constructor builds the children. Field initializers run
     * after the super constructor returns and before the setup calls, so the values are already
     * set.
     */
    private boolean titleCentered = true;
    private int titleGravity = Gravity.CENTER;
    private int titleColor = Color.parseColor("#F9F9F9");
    /**
     * Icon sizes are raw pixels, written straight into the LayoutParams width and height with no
     * dp conversion.
     */
    private int navigationIconSize = 68;
    private int menuIconSize = 68;

    public MaterialToolBar(final Context context) {
        this(context, null);
    }

    public MaterialToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 4 dp on the sides and bottom. In portrait the top padding is instead the status bar
        // height, so the content sits below the bar.
        int padding = DisplayHelper.dp2px(context, 4);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int top = isPortrait ? DisplayHelper.getStatusBarHeight(getContext()) : padding;
        setPaddingRelative(padding, top, padding, padding);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The call order sets the child order: navigation at the start, title in the middle, menu
        // at the end.
        setNavigationView(context);
        setTitleView(context);
        setMenuView(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' current configuration rather than newConfig. Only the top padding
        // changes; start, end and bottom are kept.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Context context = getContext();
        int top = isPortrait ? DisplayHelper.getStatusBarHeight(context) : DisplayHelper.dp2px(context, 4);
        setPaddingRelative(getPaddingStart(), top, getPaddingEnd(), getPaddingBottom());
    }

    private void setNavigationView(Context context) {
        navigationView = new ImageView(context);
        navigationView.setId(ID_NAVIGATION_VIEW);
        // The inner padding is 10 raw pixels while the margins below are 10 dp, so the two scale
        // differently across densities.
        navigationView.setPadding(10, 10, 10, 10);
        navigationView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));
        // The icon is resolved by name through ResHelper. The menu view below gets a tint but no
        // image.
        navigationView.setImageResource(ResHelper.getDrawableId(context, "yc_svg_back"));
        int marginsSize = DisplayHelper.dp2px(context, 10);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginsSize, marginsSize, marginsSize, marginsSize);
        // Replaces WRAP_CONTENT with a fixed square of navigationIconSize pixels.
        layoutParams.width = navigationIconSize;
        layoutParams.height = navigationIconSize;
        addView(navigationView, layoutParams);
    }

    private void setTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setId(ID_TITLE_VIEW);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        // Weight 1 gives the title the horizontal space left by the two fixed-size icons, which
        // keeps it between them.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = titleGravity;
        layoutParams.weight = 1F;
        addView(titleView, layoutParams);
    }

    private void setMenuView(Context context) {
        menuView = new ImageView(context);
        menuView.setId(ID_MENU_VIEW);
        menuView.setPadding(10, 10, 10, 10);
        menuView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));
        int marginsSize = DisplayHelper.dp2px(context, 10);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginsSize, marginsSize, marginsSize, marginsSize);
        layoutParams.width = menuIconSize;
        layoutParams.height = menuIconSize;
        addView(menuView, layoutParams);
    }

    /**
     * Specifies whether the title should be centered.
     *
     * @param titleCentered {@code true} if the title should be centered, {@code false} otherwise
     */
    public void setTitleCentered(boolean titleCentered) {
        // Does nothing when the value is unchanged. Otherwise CENTER centers the text within its
        // weighted area, while CENTER_VERTICAL leaves it at the start edge.
        if (this.titleCentered != titleCentered) {
            this.titleCentered = titleCentered;
            if (titleView != null) {
                titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            }
            requestLayout();
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Without a unit, the size is taken as dp, matching the 16 dp default.
     */
    public void setTitleSize(float textSize) {
        setTitleSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setTitleSize(int unit, float size) {
        if (titleView != null) {
            titleView.setTextSize(unit, size);
            requestLayout();
        }
    }

    public void setTitleColor(int titleColor) {
        // The field is read only when the title is created, so after construction it is the
        // setTextColor call that changes what is shown.
        this.titleColor = titleColor;
        if (titleView != null) {
            titleView.setTextColor(titleColor);
        }
        invalidate();
    }

    public void setTitleStyle(int style) {
        if (titleView != null) {
            // style takes Typeface constants such as Typeface.BOLD. The default family is used,
            // replacing any other typeface on the title.
            titleView.setTypeface(Typeface.defaultFromStyle(style));
        }
    }

    public void setNavigationIconTint(int navigationIconTint) {
        if (navigationView != null) {
            navigationView.setImageTintList(ColorStateList.valueOf(navigationIconTint));
        }
    }

    public void setNavigationIcon(Drawable navigationIcon) {
        if (navigationView != null) {
            navigationView.setImageDrawable(navigationIcon);
        }
    }

    public void setNavigationIconSize(int navigationIconSize) {
        // The size is stored and written into the existing LayoutParams in place. requestLayout is
        // needed because changing the params alone does not cause a new measure.
        this.navigationIconSize = navigationIconSize;
        if (navigationView != null && navigationView.getLayoutParams() != null) {
            navigationView.getLayoutParams().width = navigationIconSize;
            navigationView.getLayoutParams().height = navigationIconSize;
            navigationView.requestLayout();
        }
        invalidate();
    }

    public void setNavigationOnClickListener(final OnClickListener listener) {
        if (navigationView != null) {
            // The wrapper checks for null at click time. Passing null leaves the icon clickable
            // but doing nothing.
            navigationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public void setNavigationVisibility(int visibility) {
        if (navigationView != null) {
            navigationView.setVisibility(visibility);
        }
    }
}
