/*
 * Binds one server list row, inflated from list_item_server, whose root is a LinearLayout. inflate
 * builds the row detached, optionally adds it to a parent, and passes it to bind. bind requires
 * three child ids and throws, naming the first missing one, if any is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minidev.vpn.R;

public final class ServerItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from R.id.id_item_des.
     */
    @NonNull
    public final TextView itemDescText;

    /**
     * Bound from R.id.id_item_geo.
     */
    @NonNull
    public final ImageView itemGeoIcon;

    /**
     * Bound from R.id.id_listitem_server, which findChildViewById finds among the root's
     * descendants, so it is a different view from the root returned by getRoot.
     */
    @NonNull
    public final LinearLayout serverListItem;

    private ServerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView itemDescText,
            @NonNull ImageView itemGeoIcon, @NonNull LinearLayout serverListItem) {
        this.rootView = rootView;
        this.itemDescText = itemDescText;
        this.itemGeoIcon = itemGeoIcon;
        this.serverListItem = serverListItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks the three ids in order, and id keeps the value of the first one not found for the
     * exception message.
     */
    @NonNull
    public static ServerItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.id_item_des;
            TextView idItemDes = ViewBindings.findChildViewById(rootView, id);
            if (idItemDes == null) {
                break missingId;
            }

            id = R.id.id_item_geo;
            ImageView idItemGeo = ViewBindings.findChildViewById(rootView, id);
            if (idItemGeo == null) {
                break missingId;
            }

            id = R.id.id_listitem_server;
            LinearLayout idListitemServer = ViewBindings.findChildViewById(rootView, id);
            if (idListitemServer == null) {
                break missingId;
            }

            // The cast requires the row root to be a LinearLayout; any other type throws
            // ClassCastException.
            return new ServerItemBinding((LinearLayout) rootView, idItemDes, idItemGeo,
                    idListitemServer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ServerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching makes inflate return the row root itself, while a non-null
        // parent still supplies its LayoutParams.
        View root = inflater.inflate(R.layout.list_item_server, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException
            // before bind.
            parent.addView(root);
        }
        return bind(root);
    }
}
