/*
 * Binds the failed-connection screen layout, exposing its native ad template view and the
 * back-to-home and change-server text views. inflate creates the view tree from
 * R.layout.activity_failedconnect and passes its root to bind, which resolves seven children in
 * declaration order and throws NullPointerException naming the first missing one.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.nativeview.CustomTemplateView;
import com.minidev.vpn.R;

public final class ActivityFailedConnectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomTemplateView nativeAdView;

  @NonNull
  public final TextView backToHome;

  @NonNull
  public final TextView changeServer;

  /**
   * Takes all seven resolved views but stores only three plus the root; bottomlayout,
   * failedConnectImg, failedConnectTips and topText must still exist in the layout or bind throws.
   */
  private ActivityFailedConnectBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomTemplateView nativeAdView, @NonNull TextView backToHome,
      @NonNull LinearLayout bottomlayout, @NonNull TextView changeServer,
      @NonNull ImageView failedConnectImg, @NonNull TextView failedConnectTips,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.nativeAdView = nativeAdView;
    this.backToHome = backToHome;
    this.changeServer = changeServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFailedConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFailedConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_failedconnect, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFailedConnectBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // The ad view is checked first, so if several views are missing the message names
      // ad_native_view before any other.
      id = R.id.ad_native_view;
      CustomTemplateView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.back_to_home;
      TextView backToHome = ViewBindings.findChildViewById(rootView, id);
      if (backToHome == null) {
        break missingId;
      }

      id = R.id.bottomlayout;
      LinearLayout bottomlayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomlayout == null) {
        break missingId;
      }

      id = R.id.change_server;
      TextView changeServer = ViewBindings.findChildViewById(rootView, id);
      if (changeServer == null) {
        break missingId;
      }

      id = R.id.failed_connect_img;
      ImageView failedConnectImg = ViewBindings.findChildViewById(rootView, id);
      if (failedConnectImg == null) {
        break missingId;
      }

      id = R.id.failed_connect_tips;
      TextView failedConnectTips = ViewBindings.findChildViewById(rootView, id);
      if (failedConnectTips == null) {
        break missingId;
      }

      id = R.id.top_text;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout with another root type fails with
      // ClassCastException rather than the missing-view error.
      return new ActivityFailedConnectBinding((RelativeLayout) rootView, nativeAdView, backToHome,
          bottomlayout, changeServer, failedConnectImg, failedConnectTips, topText);
    }
    // getResourceName turns the integer ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
