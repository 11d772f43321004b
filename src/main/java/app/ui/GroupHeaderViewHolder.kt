/*
 * Holds a group header row's views: the name and count views must exist in the layout or the !!
 * throws, while the accent view may be null.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R

class GroupHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val groupName: TextView = view.findViewById<TextView>(R.id.tvGroupName)!!
    val groupCount: TextView = view.findViewById<TextView>(R.id.tvGroupCount)!!
    val accentView: View? = view.findViewById(R.id.viewAccent)
}
