/*
 * Binds the about-us screen layout, exposing the privacy and terms text views and a nested binding
 * for the included toolbar. bind resolves the two text views, then the toolbar view, which it
 * wraps with ToolbarBinding.bind; the first absent ID makes it throw NullPointerException with
 * that ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minidev.vpn.R;

public final class ContentAboutusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView privacyUrl;

  @NonNull
  public final TextView termsUrl;

  /**
   * Holds a ToolbarBinding rather than a View, so toolbar children are reached through its fields.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ContentAboutusBinding(@NonNull RelativeLayout rootView, @NonNull TextView privacyUrl,
      @NonNull TextView termsUrl, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.privacyUrl = privacyUrl;
    this.termsUrl = termsUrl;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAboutusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAboutusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_aboutus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAboutusBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.privacy_url;
      TextView privacyUrl = ViewBindings.findChildViewById(rootView, id);
      if (privacyUrl == null) {
        break missingId;
      }

      id = R.id.terms_url;
      TextView termsUrl = ViewBindings.findChildViewById(rootView, id);
      if (termsUrl == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only its presence is checked here; typed access to its
      // children comes from ToolbarBinding.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar's inner views are resolved only after both text views are found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to RelativeLayout, so another root type throws ClassCastException.
      return new ContentAboutusBinding((RelativeLayout) rootView, privacyUrl, termsUrl,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
