/*
 * Exposes the views of the reportdetail_layout layout, whose root is a RelativeLayout, as typed
 * fields. inflate builds the layout detached, optionally attaches it to a parent, and passes the
 * root to bind. bind looks up each required id in a fixed order, binds the nested toolbar through
 * ToolbarBinding.bind, and either builds the binding or throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.nativeview.CustomTemplateView;
import com.lanterel.vpn.dialog.RatingStarView;
import com.minidev.vpn.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Instances exist only through bind, because the constructor is private; every field is set once
 * and never changes.
 */
public final class ReportDetailBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the given view to RelativeLayout, so any other root type
     * fails with ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CustomTemplateView adNativeView;

    /**
     * Bound from R.id.avi.
     */
    @NonNull
    public final AVLoadingIndicatorView loadingIndicator;

    /**
     * Bound from R.id.country.
     */
    @NonNull
    public final TextView countryText;

    /**
     * Bound from R.id.country_icon.
     */
    @NonNull
    public final ImageView countryIcon;

    /**
     * Bound from R.id.ip.
     */
    @NonNull
    public final TextView ipText;

    /**
     * Bound from R.id.iv_sueecss.
     */
    @NonNull
    public final ImageView successIcon;

    @NonNull
    public final TextView latText;

    @NonNull
    public final View line1;

    @NonNull
    public final View line2;

    @NonNull
    public final View line3;

    @NonNull
    public final View line4;

    @NonNull
    public final View line5;

    /**
     * Bound from R.id.loading.
     */
    @NonNull
    public final RelativeLayout loadingLayout;

    /**
     * Bound from R.id.lon_txt.
     */
    @NonNull
    public final TextView lonText;

    /**
     * Bound from R.id.rb_normal.
     */
    @NonNull
    public final RatingStarView ratingStarView;

    /**
     * Wraps the view with R.id.toolbar_view, not R.id.toolbar as in the location layout, in its
     * own binding.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    /**
     * Bound from R.id.tv_status.
     */
    @NonNull
    public final TextView statusText;

    /**
     * Bound from R.id.tv_time.
     */
    @NonNull
    public final TextView timeText;

    private ReportDetailBinding(@NonNull RelativeLayout rootView,
            @NonNull CustomTemplateView adNativeView, @NonNull AVLoadingIndicatorView loadingIndicator,
            @NonNull TextView countryText, @NonNull ImageView countryIcon, @NonNull TextView ipText,
            @NonNull ImageView successIcon, @NonNull TextView latText, @NonNull View line1,
            @NonNull View line2, @NonNull View line3, @NonNull View line4, @NonNull View line5,
            @NonNull RelativeLayout loadingLayout, @NonNull TextView lonText,
            @NonNull LinearLayout rateLayout, @NonNull RatingStarView rbNormal,
            @NonNull ConstraintLayout serverLayout, @NonNull ToolbarBinding toolbar,
            @NonNull TextView tvServer, @NonNull TextView tvStatus, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.adNativeView = adNativeView;
        this.loadingIndicator = loadingIndicator;
        this.countryText = countryText;
        this.countryIcon = countryIcon;
        this.ipText = ipText;
        this.successIcon = successIcon;
        this.latText = latText;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.loadingLayout = loadingLayout;
        this.lonText = lonText;
        this.ratingStarView = rbNormal;
        this.toolbar = toolbar;
        this.statusText = tvStatus;
        this.timeText = tvTime;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Sets id before each lookup and leaves the block at the first null result, so the exception
     * names the earliest missing id in this order. For example, if line5 and tv_time are both
     * absent, only line5 is reported, since the search never reaches tv_time.
     */
    @NonNull
    public static ReportDetailBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.ad_native_view;
            CustomTemplateView adNativeView = ViewBindings.findChildViewById(rootView, id);
            if (adNativeView == null) {
                break missingId;
            }

            id = R.id.avi;
            AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.country;
            TextView country = ViewBindings.findChildViewById(rootView, id);
            if (country == null) {
                break missingId;
            }

            id = R.id.country_icon;
            ImageView countryIcon = ViewBindings.findChildViewById(rootView, id);
            if (countryIcon == null) {
                break missingId;
            }

            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);
            if (ip == null) {
                break missingId;
            }

            id = R.id.iv_sueecss;
            ImageView ivSueecss = ViewBindings.findChildViewById(rootView, id);
            if (ivSueecss == null) {
                break missingId;
            }

            id = R.id.lat_text;
            TextView latText = ViewBindings.findChildViewById(rootView, id);
            if (latText == null) {
                break missingId;
            }

            id = R.id.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.line3;
            View line3 = ViewBindings.findChildViewById(rootView, id);
            if (line3 == null) {
                break missingId;
            }

            id = R.id.line4;
            View line4 = ViewBindings.findChildViewById(rootView, id);
            if (line4 == null) {
                break missingId;
            }

            id = R.id.line5;
            View line5 = ViewBindings.findChildViewById(rootView, id);
            if (line5 == null) {
                break missingId;
            }

            id = R.id.loading;
            RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.lon_txt;
            TextView lonTxt = ViewBindings.findChildViewById(rootView, id);
            if (lonTxt == null) {
                break missingId;
            }

            // rate_layout, server_layout and tv_server are required for bind to succeed even
            // though none of them gets a field.
            id = R.id.rate_layout;
            LinearLayout rateLayout = ViewBindings.findChildViewById(rootView, id);
            if (rateLayout == null) {
                break missingId;
            }

            id = R.id.rb_normal;
            RatingStarView rbNormal = ViewBindings.findChildViewById(rootView, id);
            if (rbNormal == null) {
                break missingId;
            }

            id = R.id.server_layout;
            ConstraintLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
            if (serverLayout == null) {
                break missingId;
            }

            // If toolbar_view is missing, the normal missingId path reports it; if it is present
            // but its own children are missing, the nested bind below throws instead.
            id = R.id.toolbar_view;
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }
            // Runs before tv_server, tv_status and tv_time are checked, so a broken toolbar is
            // reported ahead of any of those ids missing.
            ToolbarBinding binding_toolbar_view = ToolbarBinding.bind(toolbarView);

            id = R.id.tv_server;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);
            if (tvServer == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Reached only when all lookups succeeded; the constructor stores rbNormal, tvStatus
            // and tvTime under their field names and keeps only the views that have fields.
            return new ReportDetailBinding((RelativeLayout) rootView, adNativeView, loadingIndicator,
                    country, countryIcon, ip, ivSueecss, latText, line1, line2, line3, line4, line5,
                    loading, lonTxt, rateLayout, rbNormal, serverLayout, binding_toolbar_view,
                    tvServer, tvStatus, tvTime);
        }
        // Turns the id left by the break into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ReportDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent-derived LayoutParams and stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReportDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's own root, which bind casts,
        // instead of returning parent.
        View root = inflater.inflate(R.layout.reportdetail_layout, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }
}
