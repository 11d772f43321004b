/*
 * Immutable pair of start and end times in milliseconds with value equality. Two ranges are equal
 * only when both longs match. hashCode combines the two Long hashes with the multiplier 31, so
 * equal ranges hash alike.
 */
package app.ui;

import app.sync.StringUtils;

public final class TimeRange {
   public final long startMillis;
   public final long endMillis;

   public TimeRange(long startMillis, long endMillis) {
      this.startMillis = startMillis;
      this.endMillis = endMillis;
   }

   @Override
   public final boolean equals(Object otherObject) {
      if (this == otherObject) {
         return true;
      } else if (!(otherObject instanceof TimeRange)) {
         return false;
      } else {
         TimeRange other = (TimeRange)otherObject;
         if (this.startMillis != other.startMillis) {
            return false;
         } else {
            return this.endMillis == other.endMillis;
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = Long.hashCode(this.startMillis);
      result = result * 31 + Long.hashCode(this.endMillis);
      return result;
   }

   @Override
   public final String toString() {
      // Prints as OriginalTimes(startsAtMillis=..., endsAtMillis=...), using those labels rather
      // than the field names.
      return StringUtils.concat((new StringBuilder("OriginalTimes(startsAtMillis=")).append(this.startMillis).append(", endsAtMillis="), this.endMillis, ")");
   }
}
