/*
 * Exposes the children of an already inflated view tree whose root is a ConstraintLayout as typed
 * fields. The only entry point is bind, so the caller must inflate the layout and pass its root
 * in. bind looks up each required id in a fixed order and builds the binding when all are present.
 * Otherwise it throws a NullPointerException naming the first id that was missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.nativeview.CustomTemplateView;
import com.minidev.vpn.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class MainScreenBinding implements ViewBinding {
    /**
     * bind casts the root it is given to ConstraintLayout, so this is always that type once a
     * binding exists.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CustomTemplateView adNativeView;

    /**
     * Bound from R.id.avi.
     */
    @NonNull
    public final AVLoadingIndicatorView loadingIndicator;

    @NonNull
    public final ImageView connectBtn;

    /**
     * Bound from R.id.drawer_left_iv.
     */
    @NonNull
    public final ImageView drawerLeftIcon;

    /**
     * Bound from R.id.drawer_right_iv.
     */
    @NonNull
    public final ImageView drawerRightIcon;

    /**
     * Bound from R.id.id_main_vpn_des.
     */
    @NonNull
    public final TextView vpnDescText;

    /**
     * Bound from R.id.id_main_vpn_geo.
     */
    @NonNull
    public final ImageView vpnGeoIcon;

    /**
     * Bound from R.id.loading.
     */
    @NonNull
    public final RelativeLayout loadingLayout;

    /**
     * Bound from R.id.main_text_connect_status.
     */
    @NonNull
    public final TextView connectStatusText;

    @NonNull
    public final LinearLayout serverChangeLayout;

    /**
     * Bound from R.id.status_connecting.
     */
    @NonNull
    public final ImageView statusConnectingIcon;

    @NonNull
    public final LottieAnimationView tapLottie;

    private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull CustomTemplateView adNativeView,
            @NonNull AVLoadingIndicatorView loadingIndicator, @NonNull ImageView btnMainNext,
            @NonNull ImageView connectBtn, @NonNull ImageView drawerLeftIcon,
            @NonNull ImageView drawerRightIcon, @NonNull TextView vpnDescText,
            @NonNull ImageView vpnGeoIcon, @NonNull RelativeLayout loadingLayout,
            @NonNull TextView connectStatusText, @NonNull LinearLayout serverChangeLayout,
            @NonNull ImageView statusConnectingIcon, @NonNull ImageView tapBg,
            @NonNull LottieAnimationView tapLottie, @NonNull RelativeLayout topLayout) {
        this.rootView = rootView;
        this.adNativeView = adNativeView;
        this.loadingIndicator = loadingIndicator;
        this.connectBtn = connectBtn;
        this.drawerLeftIcon = drawerLeftIcon;
        this.drawerRightIcon = drawerRightIcon;
        this.vpnDescText = vpnDescText;
        this.vpnGeoIcon = vpnGeoIcon;
        this.loadingLayout = loadingLayout;
        this.connectStatusText = connectStatusText;
        this.serverChangeLayout = serverChangeLayout;
        this.statusConnectingIcon = statusConnectingIcon;
        this.tapLottie = tapLottie;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up ids in the listed order and records each one in id before its lookup, so the break
     * leaves id on the first view that was not found. For example, with connect_btn and tap_lottie
     * both absent, the message names connect_btn, because the later ids are never tried.
     */
    @NonNull
    public static MainScreenBinding bind(@NonNull View rootView) {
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

            // btn_main_next, tap_bg and toplayout get no field on the binding, yet each must be
            // present for bind to succeed.
            id = R.id.btn_main_next;
            ImageView btnMainNext = ViewBindings.findChildViewById(rootView, id);
            if (btnMainNext == null) {
                break missingId;
            }

            id = R.id.connect_btn;
            ImageView connectBtn = ViewBindings.findChildViewById(rootView, id);
            if (connectBtn == null) {
                break missingId;
            }

            id = R.id.drawer_left_iv;
            ImageView drawerLeftIv = ViewBindings.findChildViewById(rootView, id);
            if (drawerLeftIv == null) {
                break missingId;
            }

            id = R.id.drawer_right_iv;
            ImageView drawerRightIv = ViewBindings.findChildViewById(rootView, id);
            if (drawerRightIv == null) {
                break missingId;
            }

            id = R.id.id_main_vpn_des;
            TextView idMainVpnDes = ViewBindings.findChildViewById(rootView, id);
            if (idMainVpnDes == null) {
                break missingId;
            }

            id = R.id.id_main_vpn_geo;
            ImageView idMainVpnGeo = ViewBindings.findChildViewById(rootView, id);
            if (idMainVpnGeo == null) {
                break missingId;
            }

            id = R.id.loading;
            RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.main_text_connect_status;
            TextView mainTextConnectStatus = ViewBindings.findChildViewById(rootView, id);
            if (mainTextConnectStatus == null) {
                break missingId;
            }

            id = R.id.server_change_layout;
            LinearLayout serverChangeLayout = ViewBindings.findChildViewById(rootView, id);
            if (serverChangeLayout == null) {
                break missingId;
            }

            id = R.id.status_connecting;
            ImageView statusConnecting = ViewBindings.findChildViewById(rootView, id);
            if (statusConnecting == null) {
                break missingId;
            }

            id = R.id.tap_bg;
            ImageView tapBg = ViewBindings.findChildViewById(rootView, id);
            if (tapBg == null) {
                break missingId;
            }

            // Lottie's animation view must be found with this exact type, because the lookup
            // result is assigned straight to a LottieAnimationView.
            id = R.id.tap_lottie;
            LottieAnimationView tapLottie = ViewBindings.findChildViewById(rootView, id);
            if (tapLottie == null) {
                break missingId;
            }

            id = R.id.toplayout;
            RelativeLayout toplayout = ViewBindings.findChildViewById(rootView, id);
            if (toplayout == null) {
                break missingId;
            }

            // Runs only after all sixteen lookups succeed; the cast throws ClassCastException if
            // the root is not a ConstraintLayout, even when every child was found.
            return new MainScreenBinding((ConstraintLayout) rootView, adNativeView, loadingIndicator,
                    btnMainNext, connectBtn, drawerLeftIv, drawerRightIv, idMainVpnDes, idMainVpnGeo,
                    loading, mainTextConnectStatus, serverChangeLayout, statusConnecting, tapBg,
                    tapLottie, toplayout);
        }
        // Converts the numeric id left by the break into its resource name, so the exception text
        // identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
