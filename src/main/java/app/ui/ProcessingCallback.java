/*
 * Receives batches of parsed items and feeds each one to UpdateService. Mode 0 uses
 * processPrimaryBatch and any other mode uses processSecondaryBatch. Both calls receive the same
 * indexes, key sets, entity lists and count arrays held here, so successive batches accumulate
 * into shared mutable state owned by the caller. A false return from the service, or any
 * exception, stops processing by propagating out of onBatch.
 */
package app.ui;

import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import app.tmdb.BatchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class ProcessingCallback implements BatchCallback {
   public final HashSet seriesKeys;
   /**
    * The int[] fields act as counters that the service can update in place across batches.
    * progressCounts must have at least one element because onBatch reads progressCounts[0].
    */
   public final int[] liveCounts;
   public final UpdateService service;
   public final Map categoryMap;
   public final HashSet liveKeys;
   public final int[] seriesCounts;
   public final UpdateService serviceRef;
   public final int maxCount;
   public final ArrayList seriesEntities;
   public final HashMap existingIndex;
   public final HashSet filmKeys;
   public final int[] filmCounts;
   public final ContentHashDao hashDao;
   public final int[] progressCounts;
   public final HashMap groupIndex;
   public final ArrayList liveEntities;
   public final ArrayList filmEntities;
   public final int mode;

   public ProcessingCallback(UpdateService service, HashMap groupIndex, Map categoryMap, HashMap existingIndex, HashSet filmKeys, HashSet seriesKeys, HashSet liveKeys, ArrayList filmEntities, ArrayList seriesEntities, ArrayList liveEntities, int[] filmCounts, int[] seriesCounts, int[] liveCounts, int[] progressCounts, int maxCount, ContentHashDao hashDao, UpdateService serviceRef, int mode) {
      this.mode = mode;
      this.service = service;
      this.groupIndex = groupIndex;
      this.categoryMap = categoryMap;
      this.existingIndex = existingIndex;
      this.filmKeys = filmKeys;
      this.seriesKeys = seriesKeys;
      this.liveKeys = liveKeys;
      this.filmEntities = filmEntities;
      this.seriesEntities = seriesEntities;
      this.liveEntities = liveEntities;
      this.filmCounts = filmCounts;
      this.seriesCounts = seriesCounts;
      this.liveCounts = liveCounts;
      this.progressCounts = progressCounts;
      this.maxCount = maxCount;
      this.hashDao = hashDao;
      this.serviceRef = serviceRef;
   }

   @Override
   public final void onBatch(int count, ArrayList items) {
      switch (this.mode) {
         case 0: {
            UpdateService service = this.service;
            // An inactive service turns the batch into a silent no-op and throws nothing.
            if (service.isActive()) {
               try {
                  // The progress argument is the larger of the batch count and progressCounts[0].
                  // For example, a count of 200 with progressCounts[0] at 350 passes 350, so the
                  // value never goes below the stored one.
                  if (!service.processPrimaryBatch(items, this.groupIndex, this.categoryMap, this.existingIndex, this.filmKeys, this.seriesKeys, this.liveKeys, this.filmEntities, this.seriesEntities, this.liveEntities, this.filmCounts, this.seriesCounts, this.liveCounts, this.progressCounts, Math.max(count, this.progressCounts[0]), this.maxCount, service.appContext, this.hashDao, this.serviceRef, service.batchOptions, service.batchState)) {
                     throw new RuntimeException("Processing interrupted");
                  }
               } catch (RuntimeException e) {
                  throw e;
               } catch (Exception e) {
                  throw new RuntimeException(e);
               }
            }
            return;
         }
         default: {
            UpdateService service = this.service;
            if (service.isActive()) {
               try {
                  // Same contract as mode 0, with processSecondaryBatch doing the work.
                  if (!service.processSecondaryBatch(items, this.groupIndex, this.categoryMap, this.existingIndex, this.filmKeys, this.seriesKeys, this.liveKeys, this.filmEntities, this.seriesEntities, this.liveEntities, this.filmCounts, this.seriesCounts, this.liveCounts, this.progressCounts, Math.max(count, this.progressCounts[0]), this.maxCount, service.appContext, this.hashDao, this.serviceRef, service.batchOptions, service.batchState)) {
                     throw new RuntimeException("Processing interrupted");
                  }
               } catch (RuntimeException e) {
                  throw e;
               } catch (Exception e) {
                  throw new RuntimeException(e);
               }
            }
            return;
         }
      }

   }
}
