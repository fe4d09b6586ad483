/*
 * Binds the main drawer screen: the root DrawerLayout, a nested binding for the included main
 * screen, the navigation view and a version label. bind resolves the included view, wraps it with
 * MainScreenBinding.bind, then checks nav_view and tv_version, throwing on the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.minidev.vpn.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same DrawerLayout instance as rootView, since bind passes the root for both.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final MainScreenBinding main;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final TextView tvVersion;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull MainScreenBinding main, @NonNull NavigationView navView,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.main = main;
    this.navView = navView;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    DrawerLayout drawer = (DrawerLayout) rootView;

    int id;
    missingId: {
      id = R.id.main;
      View main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }
      // The included layout's own views are resolved here, before nav_view and tv_version are
      // looked up.
      MainScreenBinding binding_main = MainScreenBinding.bind(main);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawer, binding_main, navView,
          tvVersion);
    }
    // Reached only by a break, with id holding the ID of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
