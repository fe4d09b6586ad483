/*
 * Binds the start screen layout, exposing the ad template view, label image, progress bar, splash
 * image, start button and start-page text. inflate builds the tree from R.layout.activity_start
 * and hands the root to bind, which resolves nine children in a fixed order; if any is absent it
 * throws NullPointerException naming the first one missing, so a returned binding always has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.nativeview.CustomInteTemplateView;
import com.minidev.vpn.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomInteTemplateView adView;

  @NonNull
  public final ImageView label;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView splashImage;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView startPageText;

  /**
   * Parameter names follow the layout IDs while fields use other names: progress becomes
   * progressBar, splashId splashImage, startbtn startButton and startpagePricary startPageText.
   */
  private ActivityStartBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomInteTemplateView adView, @NonNull ImageView ivLoadStartAnim,
      @NonNull ImageView label, @NonNull RelativeLayout llFastcleanerLayout,
      @NonNull ProgressBar progress, @NonNull ImageView splashId, @NonNull Button startbtn,
      @NonNull TextView startpagePricary, @NonNull ImageView tvWelcomeTxt) {
    // ivLoadStartAnim, llFastcleanerLayout and tvWelcomeTxt are not stored, yet bind still
    // requires them in the layout.
    this.rootView = rootView;
    this.adView = adView;
    this.label = label;
    this.progressBar = progress;
    this.splashImage = splashId;
    this.startButton = startbtn;
    this.startPageText = startpagePricary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    // addView is called on parent directly, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.ad_view;
      CustomInteTemplateView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.iv_load_start_anim;
      ImageView ivLoadStartAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadStartAnim == null) {
        break missingId;
      }

      id = R.id.label;
      ImageView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The found view is cast to RelativeLayout by the assignment, so this layout's
      // ll_fastcleaner_layout must be a RelativeLayout, unlike the LinearLayout with the same ID
      // in the ad screen.
      id = R.id.ll_fastcleaner_layout;
      RelativeLayout llFastcleanerLayout = ViewBindings.findChildViewById(rootView, id);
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

      // The start button is looked up as a Button; a different widget type under startbtn throws
      // ClassCastException instead of the missing-view error.
      id = R.id.startbtn;
      Button startbtn = ViewBindings.findChildViewById(rootView, id);
      if (startbtn == null) {
        break missingId;
      }

      id = R.id.startpage_pricary;
      TextView startpagePricary = ViewBindings.findChildViewById(rootView, id);
      if (startpagePricary == null) {
        break missingId;
      }

      id = R.id.tv_welcome_txt;
      ImageView tvWelcomeTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeTxt == null) {
        break missingId;
      }

      return new ActivityStartBinding((RelativeLayout) rootView, adView, ivLoadStartAnim, label,
          llFastcleanerLayout, progress, splashId, startbtn, startpagePricary, tvWelcomeTxt);
    }
    // Reached only through a break, with id holding the first missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
