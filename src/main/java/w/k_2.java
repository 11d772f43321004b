package w;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.collection.LruCache;

/** Saved view states by key, the least recently used dropped first. */
public class k_2 extends LruCache<String, SparseArray<Parcelable>> {
    public k_2(int maxSize) {
        super(maxSize);
    }
}
