/*
 * RxJava consumer that fills the group name line of a channel search result. Variant 0 receives
 * the looked-up GroupEntity and shows its custom name; any other variant receives the error. A
 * null group and an error both show the group-id label followed by the channel's sourceId.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupNameBinder implements io.reactivex.rxjava3.functions.Consumer {

    public final int variant;

    public final AppRepositories adapter;
    public final SearchViewHolder holder;
    public final ChaineTVEntity channel;

    public GroupNameBinder(AppRepositories appRepositories, SearchViewHolder searchViewHolder, ChaineTVEntity chaineTVEntity, int variant) {
        this.variant = variant;
        this.adapter = appRepositories;
        this.holder = searchViewHolder;
        this.channel = chaineTVEntity;
    }

    @Override
    public final void accept(Object value) {
        switch (this.variant) {
            case 0: {
                GroupEntity groupEntity = (GroupEntity) value;
                this.adapter.getClass();
                SearchViewHolder searchViewHolder = this.holder;
                // A null group, such as a lookup that found nothing, takes the same fallback text
                // as the error variant.
                if (groupEntity != null) {
                    searchViewHolder.groupName.setText(groupEntity.getCustomName());
                    return;
                }
                searchViewHolder.groupName.setText(this.adapter.context.getString(R.string.text_groupe_id) + " " + this.channel.sourceId);
                return;
            }
            default: {
                // The error itself is neither shown nor logged; only the fallback text is set.
                Throwable error = (Throwable) value;
                this.adapter.getClass();
                this.holder.groupName.setText(this.adapter.context.getString(R.string.text_groupe_id) + " " + this.channel.sourceId);
                return;
            }
        }
    }
}
