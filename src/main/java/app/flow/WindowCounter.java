/*
 * Keeps two running totals for one stream, an amount counted and the part of it acknowledged, and
 * reports their difference. Both methods that touch the totals are synchronized on the instance.
 */
package app.flow;

public final class WindowCounter {
   private final int streamId;
   private long total;
   private long acknowledged;

   public WindowCounter(int streamId) {
      this.streamId = streamId;
   }

   // Calls add() with 0 in place of each argument whose bit is set in the mask.
   public static void addWithDefaults(WindowCounter counter, long totalDelta, long acknowledgedDelta, int mask, Object unused) {
      counter.add((mask & 1) != 0 ? 0L : totalDelta, (mask & 2) != 0 ? 0L : acknowledgedDelta);
   }

   public final synchronized long getUnacknowledged() {
      // Example: a total of 100 and 40 acknowledged give 60.
      return this.total - this.acknowledged;
   }

   /**
    * Each delta must be zero or more, and acknowledged may never exceed total. The last check runs
    * after both totals have changed, so a call that throws leaves them updated.
    */
   public final synchronized void add(long totalDelta, long acknowledgedDelta) {
      if (totalDelta < 0L) {
         throw new IllegalStateException("Check failed.");
      } else if (acknowledgedDelta < 0L) {
         throw new IllegalStateException("Check failed.");
      } else {
         this.total += totalDelta;
         this.acknowledged += acknowledgedDelta;
         if (this.acknowledged > this.total) {
            throw new IllegalStateException("Check failed.");
         }
      }
   }

   @Override
   public String toString() {
      return "WindowCounter(streamId=" + this.streamId + ", total=" + this.total + ", acknowledged=" + this.acknowledged + ", unacknowledged=" + this.getUnacknowledged() + ")";
   }
}
