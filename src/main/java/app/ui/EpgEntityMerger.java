package app.ui;

import com.albevo.wave_iptv.EPGEntity;

import java.util.function.BinaryOperator;

/**
 * Fusion de deux {@link EPGEntity} où la première entrée l'emporte.
 */
public final class EpgEntityMerger implements BinaryOperator {
    @Override
    public final Object apply(Object first, Object second) {
        // On a key collision the first entity is kept and the second dropped, so earlier entries
        // win.
        EPGEntity firstEntity = (EPGEntity) first;
        EPGEntity secondEntity = (EPGEntity) second;
        return firstEntity;
    }
}
