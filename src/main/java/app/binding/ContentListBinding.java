/*
 * Binds the server-list screen layout: a banner ad view, a loading indicator, a loading container,
 * a divider, the RecyclerView of servers, a SwipeRefreshLayout, the included toolbar and an auto
 * text view. bind resolves the eight children in fixed order, wrapping the toolbar with
 * ToolbarBinding.bind, and throws NullPointerException naming the first ID it cannot find;
 * otherwise every field is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.minidev.vpn.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ContentListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adBanner;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final RecyclerView serverList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView autoText;

  /**
   * Parameters carry the layout ID names and are stored under other field names: avi as
   * loadingIndicator, line as divider, loading as loadingLayout, recyclerListServer as serverList,
   * swipeRefreshLayout as swipeRefresh and tvAuto as autoText.
   */
  private ContentListBinding(@NonNull RelativeLayout rootView, @NonNull AdView adBanner,
      @NonNull AVLoadingIndicatorView avi, @NonNull View line, @NonNull RelativeLayout loading,
      @NonNull RecyclerView recyclerListServer, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ToolbarBinding toolbar, @NonNull TextView tvAuto) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.loadingIndicator = avi;
    this.divider = line;
    this.loadingLayout = loading;
    this.serverList = recyclerListServer;
    this.swipeRefresh = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.autoText = tvAuto;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_list, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Checks run in this order, so with several views missing the message names the earliest,
      // starting with ad_banner.
      id = R.id.ad_banner;
      AdView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.avi;
      AVLoadingIndicatorView avi = ViewBindings.findChildViewById(rootView, id);
      if (avi == null) {
        break missingId;
      }

      id = R.id.line;
      // Typed as plain View, so any view type under R.id.line satisfies this lookup; only absence
      // fails.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.loading;
      RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.recycler_list_server;
      RecyclerView recyclerListServer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListServer == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wrapping happens before tv_auto is checked, so the toolbar's inner views are resolved even
      // when tv_auto later turns out missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_auto;
      TextView tvAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAuto == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or the cast throws ClassCastException.
      return new ContentListBinding((RelativeLayout) rootView, adBanner, avi, line, loading,
          recyclerListServer, swipeRefreshLayout, binding_toolbar, tvAuto);
    }
    // getResourceName gives the package:type/entry form, e.g. a missing tv_auto shows as its full
    // resource name rather than its integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
