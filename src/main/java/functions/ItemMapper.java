package functions;

import java.util.function.Function;

import app.ui.FavoriteChannelItem;

/**
 * Maps a list row to the key it is looked up by. Kinds 7 and 9 (favourite channel rows, logo and
 * guide refresh of ChannelLoadTask): the channel's tvg id, which keys the guide map.
 */
public final class ItemMapper implements Function<Object, Object> {
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        switch (kind) {
            case 7:
            case 9: {
                FavoriteChannelItem row = (FavoriteChannelItem) item;
                return row.ch != null ? row.ch.tvgId : null;
            }
            default:
                return item;
        }
    }
}
