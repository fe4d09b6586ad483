/*
 * Wraps the ad screen layout, resolving its child views by ID and exposing the ad template view,
 * progress bar and splash image as typed fields. Both inflate overloads end in bind, which looks
 * the views up in a fixed order and throws on the first one absent, so an instance exists only
 * when every listed view was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.nativeview.CustomInteTemplateView;
import com.minidev.vpn.R;

public final class ActivityAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomInteTemplateView adView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView splashImage;

  /**
   * Also receives the fast-cleaner layout and the welcome image, which bind requires to be present
   * although no field keeps them.
   */
  private ActivityAdBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomInteTemplateView adView, @NonNull LinearLayout llFastcleanerLayout,
      @NonNull ProgressBar progress, @NonNull ImageView splashId, @NonNull ImageView tvWelcomeTxt) {
    this.rootView = rootView;
    this.adView = adView;
    this.progressBar = progress;
    this.splashImage = splashId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so bind always gets the layout root; parent still supplies
    // layout params, and attaching happens through addView.
    View root = inflater.inflate(R.layout.activity_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Each failed check jumps past the return with id still naming the failed view, e.g. a missing
    // progress view leaves id at R.id.progress.
    missingId: {
      id = R.id.ad_view;
      CustomInteTemplateView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.ll_fastcleaner_layout;
      LinearLayout llFastcleanerLayout = ViewBindings.findChildViewById(rootView, id);
      if (llFastcleanerLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.splashId;
      ImageView splashId = ViewBindings.findChildViewById(rootView, id);
      if (splashId == null) {
        break missingId;
      }

      id = R.id.tv_welcome_txt;
      ImageView tvWelcomeTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeTxt == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new ActivityAdBinding((RelativeLayout) rootView, adView, llFastcleanerLayout, progress,
          splashId, tvWelcomeTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
