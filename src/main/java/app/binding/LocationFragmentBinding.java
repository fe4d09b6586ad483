/*
 * Exposes the views of the fragment_location layout as typed fields, so callers avoid repeated
 * lookups. inflate builds the layout detached from any parent, optionally adds it to one, and
 * passes the root to bind. bind looks up every required id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The toolbar subtree is bound through
 * ToolbarBinding.bind, which checks that subtree's own required views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.nativeview.CustomTemplateView;
import com.minidev.vpn.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The constructor is private, so instances come only from bind, either called directly or through
 * inflate; the fields never change after construction.
 */
public final class LocationFragmentBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it receives to RelativeLayout, so a layout with any
     * other root type fails there with ClassCastException.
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
     * Bound from R.id.ip.
     */
    @NonNull
    public final TextView ipText;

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
     * Bound from R.id.mapview.
     */
    @NonNull
    public final MapView mapView;

    /**
     * Wraps the view with R.id.toolbar in its own binding, so the toolbar's back icon and title
     * are reached through this field.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    private LocationFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull CustomTemplateView adNativeView, @NonNull AVLoadingIndicatorView loadingIndicator,
            @NonNull TextView countryText, @NonNull TextView ipText, @NonNull TextView latText,
            @NonNull View line1, @NonNull View line2, @NonNull View line3, @NonNull View line4,
            @NonNull RelativeLayout loadingLayout, @NonNull TextView lonText,
            @NonNull MapView mapView, @NonNull ConstraintLayout serverLayout,
            @NonNull TextView text1, @NonNull ToolbarBinding toolbar, @NonNull TextView tvLocation) {
        this.rootView = rootView;
        this.adNativeView = adNativeView;
        this.loadingIndicator = loadingIndicator;
        this.countryText = countryText;
        this.ipText = ipText;
        this.latText = latText;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.loadingLayout = loadingLayout;
        this.lonText = lonText;
        this.mapView = mapView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up each id below rootView in the listed order, and the first lookup that returns null
     * ends the search with id still holding that view's id. For example, if both R.id.avi and
     * R.id.ip are absent, the search stops at avi and the exception names avi, because ip is never
     * looked up.
     */
    @NonNull
    public static LocationFragmentBinding bind(@NonNull View rootView) {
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

            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);
            if (ip == null) {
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

            id = R.id.mapview;
            MapView mapview = ViewBindings.findChildViewById(rootView, id);
            if (mapview == null) {
                break missingId;
            }

            // server_layout, text1 and tv_location have no field on the binding, yet bind still
            // throws if any of them is absent.
            id = R.id.server_layout;
            ConstraintLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
            if (serverLayout == null) {
                break missingId;
            }

            id = R.id.text1;
            TextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // If the toolbar's own children are missing, ToolbarBinding.bind throws here, before
            // tv_location is checked, and that exception passes straight out of this method rather
            // than through the missingId path.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.tv_location;
            TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the constructor keeps just the views that
            // have a matching field.
            return new LocationFragmentBinding((RelativeLayout) rootView, adNativeView, loadingIndicator,
                    country, ip, latText, line1, line2, line3, line4, loading, lonTxt, mapview,
                    serverLayout, text1, binding_toolbar, tvLocation);
        }
        // id holds the first missing id at this point; getResourceName turns it into a readable
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LocationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived LayoutParams and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than parent, which bind
        // needs for its cast, while parent still supplies suitable LayoutParams.
        View root = inflater.inflate(R.layout.fragment_location, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException
            // before bind runs.
            parent.addView(root);
        }
        return bind(root);
    }
}
