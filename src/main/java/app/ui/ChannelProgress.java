/*
 * Holds a channel with its current programme's title, start and end times and a stored progress
 * value, and computes the elapsed percentage from the times.
 */
package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.MyApplication;

import app.util.AppUtils;

public final class ChannelProgress {
   public final ChaineTVEntity channel;
   public String title;
   public long startTime;
   public long endTime;
   public int progress;

   public ChannelProgress(ChaineTVEntity channel) {
      this.channel = channel;
   }

   // Percentage of the current programme already elapsed, 0 when times are unknown.
   public final int getProgress(Context context) {
      // A null context falls back to the application context by calling this method once more.
      if (context == null) {
         return this.getProgress(MyApplication.appContext());
      }

      long now = System.currentTimeMillis();
      long start = this.startTime;
      long end = this.endTime;
      // Both bounds pass through AppUtils.extendWithMinutes before the comparison. A time past the
      // end gives 100 and one before the start gives 0. Example: start 1000, end 3000 and now 2000
      // give 1000*100/2000 = 50.
      if (start != 0L && end != 0L) {
         start = AppUtils.extendWithMinutes(context, start);
         end = AppUtils.extendWithMinutes(context, end);
         if (now > end) {
            return 100;
         } else if (now < start) {
            return 0;
         } else {
            return (int)((now - start) * 100L / (end - start));
         }
      } else {
         return 0;
      }
   }
}
