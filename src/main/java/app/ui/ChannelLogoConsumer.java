/*
 * Consumes the outcome of an RxJava stream for one list row, and the int mode chooses the path.
 * Mode 0 takes a ChaineTVEntity, loads its logo with Glide into the holder's logo view and fills
 * in the name. When sourceId is positive it also starts a second background load, whose success
 * and error go to ChannelInfoConsumer in modes 0 and 1. Any other mode takes a Throwable and
 * resets the row to the placeholder, the unknown-channel name and hidden details. The nested
 * subscription is added to the owner's disposables so it can be disposed with the others.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.ChaineTVEntity;

public final class ChannelLogoConsumer implements io.reactivex.rxjava3.functions.Consumer {
    /**
     * Selects the branch in accept: 0 for a success value, any other value for an error.
     */
    public final int                  mode;
    public final ChannelDataOwner     source;
    public final GroupViewHolder      holder;

    public ChannelLogoConsumer(ChannelDataOwner o, GroupViewHolder h, int m) {
        mode    = m;
        source  = o;
        holder  = h;
    }

    @Override
    public void accept(Object o) {
        Throwable e;
        ChaineTVEntity result;
        Context context;
        switch(mode){
            case 0:
                result=(ChaineTVEntity) o;
                source.getClass();
                context = source.context;
                // A null or empty URL skips Glide and shows the placeholder directly; a URL that
                // fails to load falls back to the same placeholder through error().
                if (result.logoUrl != null && !result.logoUrl.isEmpty()) {
                    Glide.with(context)
                        .load(result.logoUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.placeholder)
                        .into(holder.logoView);
                } else {
                    holder.logoView.setImageResource(R.drawable.placeholder);
                }
                if (holder.nameView != null) {
                    String displayName = result.getDisplayName();
                    // An entity with no display name still gets a visible label, the
                    // unknown-channel string.
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = context.getString(R.string.text_chaine_inconnue);
                    }
                    holder.nameView.setText(displayName);
                }
                // Details are loaded only for a positive sourceId, so a null, 0 or negative id
                // hides the details view instead of starting a query.
                if (result.sourceId != null && result.sourceId > 0 && holder.detailsView != null) {
                    holder.detailsView.setVisibility(View.VISIBLE);

                    // Chargement en arrière-plan, résultat traité sur le thread principal
                    io.reactivex.rxjava3.disposables.Disposable disposable = io.reactivex.rxjava3.core.Single.fromCallable(
                        new ChannelLoader(source, result, 1)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
                    ).subscribe(
                        new ChannelInfoConsumer(source, holder, result, 0),
                        new ChannelInfoConsumer(source, holder, result, 1));
                    // Registering the disposable lets the owner cancel this pending load together
                    // with its other subscriptions.
                    source.disposables.add(disposable);
                } else if (holder.detailsView != null) {
                    holder.detailsView.setVisibility(View.GONE);
                }
                break;
            // On the error path the row is put back into the same empty state that a missing logo
            // and name would give.
            default:
                e=(Throwable) o;
                source.getClass();
                context = source.context;
                if (holder.nameView != null) {
                    holder.nameView.setText(context.getString(R.string.text_chaine_inconnue));
                }
                if (holder.logoView != null) {
                    holder.logoView.setImageResource(R.drawable.placeholder);
                }
                if (holder.detailsView != null) {
                    holder.detailsView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
