/*
 * Exposes a toolbar's back icon and title from a view tree whose root is a LinearLayout. The other
 * bindings call bind on the toolbar view they find, so a failure here propagates out of their own
 * bind calls.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minidev.vpn.R;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from R.id.toolbar_back.
     */
    @NonNull
    public final ImageView backIcon;

    /**
     * Bound from R.id.toolbar_title.
     */
    @NonNull
    public final TextView titleText;

    private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView toolbarBack,
            @NonNull ImageView toolbarRight, @NonNull TextView toolbarTitle) {
        this.rootView = rootView;
        this.backIcon = toolbarBack;
        this.titleText = toolbarTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks ids in order and stops at the first missing one, whose id is then named in the
     * exception.
     */
    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.toolbar_back;
            ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBack == null) {
                break missingId;
            }

            // toolbar_right gets no field, but bind still throws if it is missing.
            id = R.id.toolbar_right;
            ImageView toolbarRight = ViewBindings.findChildViewById(rootView, id);
            if (toolbarRight == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            // The cast requires every toolbar view passed in by the other bindings to have a
            // LinearLayout root.
            return new ToolbarBinding((LinearLayout) rootView, toolbarBack, toolbarRight,
                    toolbarTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
