/*
 * LruCache whose entry weight depends on the type given at construction, so maxSize must use the
 * same unit as that type. Types 0 and 1 count about one unit per 1024 characters, and types 2 and
 * 4 count a fixed 16 plus the string length. Type 3 counts the key length plus the metadata
 * content length, and any other type counts a bitmap's byte count.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.tmdb.TmdbMetadata;

import org.json.JSONObject;

public final class SizeAwareCache extends LruCache {
   public final int type;

   public SizeAwareCache(int maxSize, int type) {
      super(maxSize);
      this.type = type;
   }

   @Override
   public final int sizeOf(Object key, Object value) {
      switch (this.type) {
         case 0:
            // Integer division with a floor of 1: a 5000-character value weighs 4, and a
            // 300-character one weighs 1.
            return Math.max(1, ((JSONObject)value).toString().length() / 1024);
         case 1:
            return Math.max(1, ((String)value).length() / 1024);
         case 2: {
            String s = (String)value;
            return s != null ? 16 + s.length() : 16;
         }
         case 3: {
            String s = (String)key;
            TmdbMetadata metadata = (TmdbMetadata)value;
            int valueLength = 0;
            int keyLength = s != null ? s.length() : 0;
            if (metadata != null) {
               String s2 = metadata.content;
               if (s2 != null) {
                  valueLength = s2.length();
               }
            }
            return keyLength + valueLength;
         }
         case 4: {
            String s = (String)value;
            return s != null ? 16 + s.length() : 16;
         }
         default: {
            Bitmap bitmap = (Bitmap)value;
            return bitmap == null ? 0 : bitmap.getByteCount();
         }
      }
   }
}
