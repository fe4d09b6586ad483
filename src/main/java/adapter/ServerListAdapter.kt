/*
 * Shows the caller's servers as RecyclerView rows. Each bind reads the list at that position and
 * sets the flag and the place text. A tap passes that row's server to the listener given to
 * setOnItemClickListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ServerItemBinding
import com.lanterel.vpn.model.VpnIpModel
import core.CountryFlags

/**
 * One row per server (flag and name) over the caller's list, which the caller refills in place.
 */
class ServerListAdapter(private val list: List<VpnIpModel>) :
    RecyclerView.Adapter<ServerListAdapter.ViewHolder>() {

    /**
     * Null until a listener is set, so taps before then do nothing.
     */
    private var onItemClick: ((VpnIpModel) -> Unit)? = null

    class ViewHolder(val binding: ServerItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: (VpnIpModel) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ServerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.binding.itemGeoIcon.setImageResource(CountryFlags.flagFor(model))
        // Null parts are left out: a server with a country but no city shows only the country, not
        // the country followed by null.
        holder.binding.itemDescText.text = listOfNotNull(model.countryName, model.city).joinToString(" ")
        holder.binding.root.setOnClickListener { onItemClick?.invoke(model) }
    }
}
