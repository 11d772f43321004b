/*
 * Picks the video frame rate to act on for the current stream and schedules the display switch.
 * Rates from applyFormat, and from sources registered in attachToPlayer, all end in
 * submitFrameRate. It snaps each rate to a standard value, ranks it by a priority read from the
 * source label, filters it through hysteresis and lock rules, caches it per URL and posts a
 * PendingSwitch on the shared main-thread handler. loadSettings must run before submissions can
 * switch anything, since it creates the estimator and the AdState manager. reset clears per-media
 * state and stamps lastResetTime, which the settle check, the override windows and the switch
 * delay all measure from.
 */
package app.framerate;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.ui.AdState;
import app.ui.ComponentAdapter;
import app.ui.PlaybackHelper;
import app.bridge.DelegateHandler;
import app.util.MultiHelper;
import app.util.PlaybackDeviceQuirks;

import app.media.FormatInspector;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class FrameRateController {
   /**
    * Host object giving access to the activity (player, current URL, shared handler) and receiving
    * stopPlayback calls whenever the cached rate or its source label changes.
    */
   public final PlaybackHelper host;

   public AnalyticsListener analyticsListener;
   public ExecutorService executor;
   /**
    * Taken once from the activity at construction, so it keeps pointing at the helper that existed
    * then.
    */
   public final PositionTracker bridge;
   /**
    * Per-URL cache of CachedRate entries; getCachedEntry and cacheRate read and write it only
    * while synchronized on it.
    */
   public final KeyListener rateCache = new KeyListener(32, 0.75F, true);
   public FrameRateEstimator estimator;
   public AdState manager;
   /**
    * Rate currently accepted for the stream, 0 when none; cachedSource is the label it came from,
    * and its priority gates later submissions.
    */
   public float cachedFrameRate = 0.0F;
   public String cachedSource = "";
   /**
    * Set only when an estimator submission changes the rate and zeroed by other changes, so the
    * minIntervalMs window throttles estimator-after-estimator changes only.
    */
   public long lastChangeTime = 0L;
   /**
    * Lock state read by submitFrameRate to refuse switches to rates close to the locked one;
    * resetLock clears it.
    */
   public boolean lockActive = false;
   public float lockedFrameRate = 0.0F;
   public String lockedSource = "";
   public String pendingSource = null;
   public float pendingRate = 0.0F;
   /**
    * At most one queued switch exists; submitFrameRate and detachFromPlayer remove the previous
    * one from the handler before replacing or dropping it.
    */
   public PendingSwitch pendingSwitch = null;
   public int retryCount = 0;
   public boolean estimatorActive = false;
   public final CheckRunnable checkRunnable = new CheckRunnable(this, 0);
   public long lastFrameTime = -1L;
   public long lastLogTime = 0L;
   public String lastSource = "";
   public long lastResetTime = 0L;
   public long lastUpdateTime = 0L;
   public boolean interlaced = false;
   /**
    * Defaults here hold until loadSettings replaces them with clamped preference values.
    */
   public float jitterFps = 2.0F;
   public long minIntervalMs = 6000L;
   public float overrideDeltaFps = 1.5F;
   public int smoothWindow = 5;
   public int smoothMinSamples = 3;

   /**
    * Rates that candidates are snapped to; order matters because snapToStandardRate keeps the
    * first entry on an exact tie.
    */
   public static final float[] STANDARD_RATES = new float[]{
      23.976F,
      24.0F,
      25.0F,
      29.97F,
      30.0F,
      47.952F,
      48.0F,
      50.0F,
      59.94F,
      60.0F,
      100.0F,
      119.88F,
      120.0F
   };

   public FrameRateController(PlaybackHelper host) {
      this.host = host;
      this.bridge = host.videoPlayer.getPlaybackHelper2();
   }

   /**
    * Returns the nearest standard rate, or 0 for non-positive, NaN or infinite input. With commit
    * false it snaps only within 0.45 fps: 23.9 gives 23.976, but 26.0 stays 26.0. With commit true
    * it always snaps, so 26.0 gives 25.0.
    */
   public static float snapToStandardRate(float pCount, boolean commit) {
      if (pCount <= 0.0F || Float.isNaN(pCount) || Float.isInfinite(pCount)) {
         return 0.0F;
      }
      float best = Float.MAX_VALUE;
      float bestRate = pCount;

      for (float std : STANDARD_RATES) {
         float diff = Math.abs(pCount - std);
         if (diff < best) {
            best = diff;
            bestRate = std;
         }
      }
      // The strict comparison above leaves an earlier table entry in place when a later one is
      // exactly as close.
      return commit ? bestRate : (best <= 0.45F ? bestRate : pCount);
   }

   /**
    * Builds an HDR label for display: the Dolby Vision MIME prefix is checked before color info,
    * then transfer 7 maps to HLG and 6 to HDR10, and only otherwise does color space 6 yield the
    * generic label.
    */
   public static String hdrLabel(Format format) {
      if (format == null) {
         return "";
      }
      String mimeType = format.sampleMimeType;
      if (mimeType != null && mimeType.startsWith("video/dolby-vision")) {
         return "Dolby Vision";
      }
      ColorInfo colorInfo = format.colorInfo;
      if (colorInfo == null) {
         return "";
      }
      int colorTransfer = colorInfo.colorTransfer;
      if (colorTransfer == 7) {
         return "HLG";
      }
      if (colorTransfer == 6) {
         return "HDR10";
      }
      return colorInfo.colorSpace == 6 ? "HDR" : "";
   }

   /**
    * Ranks a source label: container or format keywords give 3, decoder or autodetection give 2,
    * estimator gives 1. Unmatched labels get 0, or 2 when the label contains urlcache. For example
    * "urlcache/Estimator" gives 1, "urlcache/foo" gives 2 and "foo" gives 0.
    */
   public static int sourcePriority(String source) {
      if (source == null) {
         return 0;
      }
      String lower = source.toLowerCase(Locale.US);

      if (lower.contains("urlcache")) {
         // The keywords are tested after removing leading urlcache/ prefixes; a label that only
         // contains urlcache further in is tested whole.
         String fileStr2 = stripUrlCachePrefix(source).toLowerCase(Locale.US);

            if (fileStr2.contains("mediaextractor")) {
                return 3;
            } else if (fileStr2.contains("videoformat")) {
                return 3;
            } else if (fileStr2.contains("videosize")) {
                return 3;
            } else if (fileStr2.contains("format")) {
                return 3;
            } else if (fileStr2.contains("track")) {
                return 3;
            } else {
                return fileStr2.contains("decoder") ? 2
                        : (fileStr2.contains("autodetection") ? 2
                        : (fileStr2.contains("estimator") ? 1 : 2));
            }
      } else if (lower.contains("mediaextractor")) {
            return 3;
        } else if (lower.contains("videoformat")) {
            return 3;
        } else if (lower.contains("videosize")) {
            return 3;
        } else if (lower.contains("format")) {
            return 3;
        } else if (lower.contains("track")) {
            return 3;
        } else {
            return lower.contains("decoder") ? 2
                    : (lower.contains("autodetection") ? 2
                    : (lower.contains("estimator") ? 1 : 0));
        }
   }

   public static boolean isAutoDetectSource(String source) {
      if (source == null) {
         return false;
      } else {
         String lower = source.toLowerCase(Locale.US);
         return lower.contains("decoder") || lower.contains("autodetection");
      }
   }

   public static boolean isEstimatorSource(String source) {
      if (source == null) {
         return false;
      } else {
         String lower = source.toLowerCase(Locale.US);
         return lower.contains("estimator");
      }
   }

   public static boolean isFormatSource(String source) {
      if (source == null) {
         return false;
      } else {
         String lower = source.toLowerCase(Locale.US);
         return lower.contains("mediaextractor")
            || lower.contains("videoformat")
            || lower.contains("videosize")
            || lower.contains("format")
            || lower.contains("track");
      }
   }

   /**
    * True only for urlcache-tagged labels whose remainder names a decoder or autodetection; a
    * plain "Decoder" label returns false, unlike isAutoDetectSource.
    */
   public static boolean isDecoderSource(String source) {
      if (TextUtils.isEmpty(source)) {
         return false;
      } else {
         String lower = source.toLowerCase(Locale.US);
         if (!lower.contains("urlcache")) {
            return false;
         } else {
            String fileStr2 = stripUrlCachePrefix(source).toLowerCase(Locale.US);
            return fileStr2.contains("autodetection") || fileStr2.contains("decoder");
         }
      }
   }

   public static boolean isWithin(float a, float b, float delta) {
      return Math.abs(a - b) <= delta;
   }

   /**
    * Treats a URL as live unless it carries a VOD or catch-up path or parameter marker. start=
    * alone does not count; it needs duration= as well, so "?start=10" still counts as live.
    */
   public static boolean isLiveStream(String url) {
      if (url == null) {
         return false;
      } else {
         String lower = url.toLowerCase();
         return !lower.contains("/movie/")
            && !lower.contains("/series/")
            && !lower.contains("/timeshift/")
            && !lower.contains("/catchup/")
            && !lower.contains("/replay/")
            && !lower.contains("timeshift=")
            && !lower.contains("catchup=")
            && (!lower.contains("start=") || !lower.contains("duration="));
      }
   }

   /**
    * Strips repeated case-insensitive "urlcache/" prefixes (9 characters each):
    * "URLCACHE/urlcache/Decoder" becomes "Decoder". The length check keeps a bare "urlcache/"
    * unchanged instead of reducing it to an empty string.
    */
   public static String stripUrlCachePrefix(String source) {
      if (source == null) {
         return "";
      }
      String result = source;
      String lower = result.toLowerCase(Locale.US);
      while (lower.startsWith("urlcache/") && result.length() > 9) {
         result = result.substring(9);
         lower = result.toLowerCase(Locale.US);
      }
      return result;
   }

   public static void checkPlayerState(ExoPlayer player) {
      if (player != null) {
         int state = player.getPlaybackState();
         if (state != 1 && state != 2 && state != 3 && state != 4) {
            player.getPlaybackState();
         }
      }
   }

   /**
    * Feeds a track Format into the pipeline: it updates the interlacing flag first, so that
    * submitFrameRate below already applies or drops the doubling, and then submits the container
    * or SPS-derived rate.
    */
   public void applyFormat(Format format, String source) {
      if (format != null) {
         int interleaved = FormatInspector.detectInterlacing(format.sampleMimeType, format.initializationData);
         // A result of 0 leaves the flag unchanged, 2 marks interlaced content and any other
         // non-zero value marks progressive content; only a real change re-applies preferences.
         if (interleaved != 0) {
            boolean nowInterlaced = interleaved == 2;
            if (nowInterlaced != this.interlaced) {
               this.interlaced = nowInterlaced;
               Log.i(
                  "AutoFramerateCtrl",
                  nowInterlaced ? "Interlaced content detected; cadence compensation enabled" : "Progressive content detected; standard cadence restored"
               );
               this.applyPreferences();
            }
         }

         float rate = format.frameRate;
         // When the container gives no rate, the SPS is parsed instead, and the label gets a "
         // (SPS)" suffix while keeping its keywords, so its priority is unchanged.
         if (rate == -1.0F || rate <= 0.0F) {
            float parsedRate = FormatInspector.parseSpsFrameRate(format.sampleMimeType, format.initializationData);
            if (parsedRate > 0.0F) {
               rate = parsedRate;
               source = source + " (SPS)";
            }
         }

         if (rate != -1.0F && rate > 0.0F) {
            // The container rate is also handed to the estimator as a reference, but only while
            // detection is enabled.
            if (this.estimator != null && this.isEnabled()) {
               this.estimator.setFormatFrameRate(rate);
            }
            this.submitFrameRate(source, rate);
         }
      }
   }

   /**
    * Re-reads the mode preference and schedules a quick check, but only once loadSettings has
    * created the manager and the activity has both a player and a view.
    */
   public void refresh() {
      if (this.manager == null) {
         return;
      }

      PlaybackHelper host = this.host;
      VideoPlayerActivity_TV activity = host.videoPlayer;
      if (activity.player != null && activity.playerView != null) {
         try {
            this.applyPreferences();
            String url = host.videoPlayer.currentUrl2;
            this.scheduleCheck(true);
         } catch (Exception e) {
            Log.e("AutoFramerateCtrl", "Erreur lors de l'application auto-framerate", e);
         }
      }
   }

   /**
    * Central entry point for every detected rate. The order is: range check, snapping, interlace
    * doubling, priority gate, estimator hysteresis, caching, then lock evaluation and a delayed
    * switch when the manager is enabled. Each stage may return early, leaving earlier state
    * untouched.
    */
   public void submitFrameRate(String source, float rate) {
      if (rate <= 0.0F) {
         return;
      }

      // Rates below 20 fps are dropped before snapping, so a bogus 12 fps report cannot be rounded
      // up to 23.976.
      if (rate < 20.0F) {
         Log.d("AutoFramerateCtrl", String.format(Locale.US, "Framerate ignoré car trop faible (%.3f fps) via %s", rate, source));
         return;
      }

      // Decoder and estimator measurements are always snapped to the nearest standard rate;
      // container values snap only when within 0.45 fps.
      boolean exact = isAutoDetectSource(source) || isEstimatorSource(source);
      float frameRate = snapToStandardRate(rate, exact);
      // Interlaced field rates are doubled to the frame rate: 25 becomes 50 and 29.97 becomes
      // 59.94. The 23 to 31.5 range already covers the three isWithin tests.
      if (this.interlaced && frameRate > 0.0F) {
         boolean kept = (frameRate >= 23.0F && frameRate <= 31.5F)
            || isWithin(frameRate, 25.0F, 0.6F)
            || isWithin(frameRate, 29.97F, 0.6F)
            || isWithin(frameRate, 30.0F, 0.6F);
         if (kept) {
            float doubled = snapToStandardRate(frameRate * 2.0F, true);
            if (doubled > 0.0F && doubled <= 120.0F) {
               frameRate = doubled;
            }
         }
      }

      boolean validPositive = frameRate > 0.0F;
      if (!validPositive) {
         return;
      }

      boolean fromEstimator = isEstimatorSource(source);
      if (fromEstimator && !this.isEnabled()) {
         return;
      }

      int srcPrio = sourcePriority(source);
      int curPrio = sourcePriority(this.cachedSource);
      // A lower-priority source is rejected unless one of the override cases below applies.
      if (this.cachedFrameRate > 0.0F && srcPrio < curPrio) {
         // Estimator override: a cached urlcache decoder rate may be replaced once 8 seconds have
         // passed since the reset or last update and the estimate differs by at least 0.9 fps.
         boolean estimatorHigherDelta = fromEstimator && srcPrio < curPrio
            && isDecoderSource(this.cachedSource) && this.isSettled()
            && Math.abs(frameRate - this.cachedFrameRate) >= 0.9F;
         if (!estimatorHigherDelta) {
            float prevRate = this.cachedFrameRate;
            String prevSource = this.cachedSource;
            boolean shouldOverride = false;
            // For example, a cached VideoFormat rate of 25 (priority 3) is replaced by a urlcache
            // decoder report of 50 (priority 2), because 50 is within 1.1 of twice 25.
            if (srcPrio >= 2 && curPrio >= 3 && !isEstimatorSource(source)) {
               // A rate close to twice the cached one may replace a container value only when a decoder reports it
               boolean doubledRate = prevRate > 0.0F && frameRate > prevRate
                  && isWithin(frameRate, prevRate * 2.0F, 1.1F);
               if (!doubledRate) {
                  // Otherwise an autodetection source may override only with a difference of at
                  // least 2 fps within 12 seconds of the last reset.
                  shouldOverride = Math.abs(prevRate - frameRate) >= 2.0F
                     && this.lastResetTime > 0L
                     && SystemClock.elapsedRealtime() - this.lastResetTime <= 12000L
                     && isAutoDetectSource(source);
               } else {
                  shouldOverride = isFormatSource(prevSource) && isAutoDetectSource(source);
               }
            }

            if (!shouldOverride) {
               Log.d(
                  "AutoFramerateCtrl",
                  "Framerate ignoré: source "
                        + source
                        + " (prio "
                        + srcPrio
                        + ") moins fiable que "
                        + this.cachedSource
                        + " (prio "
                        + curPrio
                        + ")"
               );
               return;
            }
         }

         if (estimatorHigherDelta) {
            Log.i(
               "AutoFramerateCtrl",
               String.format(
                  Locale.US,
                  "Framerate estimator override cache: %s (%.3f) -> %s (%.3f)",
                  this.cachedSource,
                  this.cachedFrameRate,
                  source,
                  frameRate
               )
            );
         } else {
            Log.d(
               "AutoFramerateCtrl",
               String.format(
                  Locale.US,
                  "Framerate override: %s (%.3f) -> %s (%.3f) malgré prio inférieure",
                  this.cachedSource,
                  this.cachedFrameRate,
                  source,
                  frameRate
               )
            );
         }
      }

      // Hysteresis for estimator reports. A lower-priority estimate must differ by at least
      // overrideDeltaFps. Any estimate must differ by at least jitterFps, or come minIntervalMs
      // after the last estimator-driven change. With defaults, 48 after a cached 50 three seconds
      // later passes, because the 2.0 delta is not below 2.0.
      if (fromEstimator && this.cachedFrameRate > 0.0F) {
         float delta = Math.abs(frameRate - this.cachedFrameRate);
         long now = SystemClock.elapsedRealtime();
         if (srcPrio < curPrio && delta < this.overrideDeltaFps) {
            Log.d(
               "AutoFramerateCtrl",
               String.format(Locale.US, "FramerateEstimator ignoré: source actuelle %s plus fiable (delta=%.3f fps)", this.cachedSource, delta)
            );
            return;
         }

         if (delta < this.jitterFps && now - this.lastChangeTime < this.minIntervalMs) {
            Log.d(
               "AutoFramerateCtrl",
               String.format(Locale.US, "FramerateEstimator ignoré: variation mineure (%.3f fps) dans la fenêtre de cache", delta)
            );
            return;
         }
      }

      // Differences of 0.3 fps or less count as the same rate, so 23.976 and 24.0 are not treated
      // as a change.
      boolean changed = this.cachedFrameRate <= 0.0F || Math.abs(frameRate - this.cachedFrameRate) > 0.3F;
      boolean sameSource = TextUtils.equals(source, this.cachedSource);
      PlaybackHelper host = this.host;
      // Same rate from a new label: a source of equal or higher priority takes over the label and
      // cache entry, but the rate, timers and any pending switch stay as they are.
      if (!changed && !sameSource) {
         if (srcPrio >= curPrio) {
            this.cachedSource = source;
            this.lastUpdateTime = SystemClock.elapsedRealtime();
            this.cacheRate(frameRate, source, srcPrio);
            host.stopPlayback();
         }

         return;
      } else if (!changed) {
         return;
      }

      float prev = this.cachedFrameRate;
      String prevSource = this.cachedSource;
      this.cachedFrameRate = frameRate;
      this.cachedSource = source;
      this.lastUpdateTime = SystemClock.elapsedRealtime();
      this.cacheRate(frameRate, source, srcPrio);
      // Only estimator-driven changes start the minIntervalMs window; any other change zeroes
      // lastChangeTime so the next estimate is not throttled by time.
      if (fromEstimator) {
         this.lastChangeTime = SystemClock.elapsedRealtime();
      } else {
         this.lastChangeTime = 0L;
      }

      host.stopPlayback();
      Handler handler = this.getHandler();
      // A confirmed rate change cancels any queued periodic check.
      handler.removeCallbacks(this.checkRunnable);
      // Used only to decide whether the detection is logged at info level.
      boolean significant = prev <= 0.0F
            || Math.abs(frameRate - prev) >= 1.0F
            || !source.equals(prevSource);
      if (significant) {
         Log.i("AutoFramerateCtrl", String.format(Locale.US, "Framerate détecté via %s: %.3f", source, frameRate));
      }

      AdState manager = this.manager;
      if (manager != null && manager.enabled) {
         // A better-ranked report of essentially the locked rate (within 0.5 fps) upgrades the
         // lock label, which changes which override rules apply later.
         if (this.lockActive && Math.abs(frameRate - this.lockedFrameRate) <= 0.5F
            && sourcePriority(source) > sourcePriority(this.lockedSource)) {
            this.lockedSource = source;
         }

         // While a rate is locked, only clearly better or clearly different sources may switch it
         boolean allowSwitch = true;
         if (this.lockActive) {
            String lower = source.toLowerCase(Locale.US);
            // Sources labelled manual skip the lock checks entirely.
            if (!lower.contains("manual") && !lower.contains("manuelle")) {
               float lockedRate = this.lockedFrameRate;
               boolean doubledLock = lockedRate > 0.0F && frameRate > lockedRate
                  && isWithin(frameRate, lockedRate * 2.0F, 1.1F);
               // A decoder report of about double a container-locked rate passes. Anything else is
               // refused unless it differs from the lock by more than 0.5 fps and matches one of
               // the cases below.
               if (!doubledLock || !isFormatSource(this.lockedSource) || !isAutoDetectSource(source)) {
                  allowSwitch = false;
                  if (!isWithin(frameRate, this.lockedFrameRate, 0.5F)) {
                     float delta = Math.abs(frameRate - this.lockedFrameRate);
                     long now = SystemClock.elapsedRealtime();
                     if (isEstimatorSource(source)) {
                        // Estimator against a decoder or autodetection lock: allowed once settled
                        // (8 seconds) and at least 0.9 fps away. Estimator against an estimator
                        // lock: allowed within 12 seconds of a reset when at least 2 fps away.
                        if (this.lockActive
                           && this.lockedFrameRate > 0.0F
                           && (isDecoderSource(this.lockedSource) || isAutoDetectSource(this.lockedSource))
                           && this.isSettled()
                           && delta >= 0.9F) {
                           allowSwitch = true;
                        } else if (isEstimatorSource(this.lockedSource)
                           && this.lastResetTime > 0L
                           && delta >= 2.0F
                           && now - this.lastResetTime <= 12000L) {
                           allowSwitch = true;
                        }
                     } else {
                        boolean candidateStrong = sourcePriority(source) >= 2;
                        boolean lockedEstimatorOrPlaceholder = isEstimatorSource(this.lockedSource)
                              || TextUtils.isEmpty(this.lockedSource);
                        // Non-estimator candidates need priority 2 or more. Autodetection may
                        // replace a container lock within 12 seconds of a reset when at least 2
                        // fps away; any such candidate may replace an estimator or empty lock when
                        // at least 0.8 fps away.
                        if (candidateStrong && isFormatSource(this.lockedSource) && isAutoDetectSource(source)
                              && delta >= 2.0F
                              && this.lastResetTime > 0L
                              && now - this.lastResetTime <= 12000L) {
                           allowSwitch = true;
                        } else if (candidateStrong && lockedEstimatorOrPlaceholder && delta >= 0.8F) {
                           allowSwitch = true;
                        }
                     }
                  }
               }
            }
         }

         if (!allowSwitch) {
            Log.d("AutoFramerateCtrl", "Auto-framerate ignore (lock) via " + source);
            return;
         }

         if (this.pendingSwitch != null) {
            handler.removeCallbacks(this.pendingSwitch);
            this.pendingSwitch = null;
         }

         this.pendingSource = source;
         this.pendingRate = frameRate;
         long delayMs;
         long elapsed = SystemClock.elapsedRealtime();
         // The switch waits until the configured delay has elapsed since the last reset. With a
         // 3000 ms delay and a reset 1000 ms ago it is posted 2000 ms out; when no reset has
         // happened it is posted at once.
         if (this.lastResetTime > 0L) {
            long since = elapsed - this.lastResetTime;
            long configuredDelay = 3000L;

            try {
               SharedPreferences prefs = (SharedPreferences) MultiHelper.getInstance(host.videoPlayer).primary;
               long pref = prefs.getLong("auto_framerate_switch_delay_ms", 3000L);
               // Only 1000, 3000 or 5000 ms are accepted from preferences; any other stored value,
               // or a read failure, keeps 3000.
               if (pref == 1000L || pref == 3000L || pref == 5000L) {
                  configuredDelay = pref;
               }
            } catch (Exception ignored) {
            }

            long remaining = configuredDelay - since;
            if (configuredDelay > 0L && remaining > 0L) {
               delayMs = Math.max(0L, remaining);
            } else {
               delayMs = 0L;
            }

            // Estimator switches also wait at least 1500 ms after a reset. With a 1000 ms setting
            // and a reset 500 ms ago, the delay becomes max(500, 1000) = 1000 ms.
            if (fromEstimator) {
               long minDelayWindow = 1500L;
               long remainingWindow = minDelayWindow - since;
               if (remainingWindow > 0L) {
                  delayMs = Math.max(delayMs, remainingWindow);
               }
            }
         } else {
            delayMs = 0L;
         }

         PendingSwitch pending = new PendingSwitch(this, frameRate, source);
         this.pendingSwitch = pending;
         if (delayMs > 0L) {
            handler.postDelayed(pending, delayMs);
         } else {
            handler.post(pending);
         }
      }
   }

   /**
    * Loads settings first so the estimator and manager exist, then registers the listener on the
    * given player.
    */
   public void attachToPlayer(ExoPlayer exoPlayer) {
      this.loadSettings();
      if (exoPlayer != null) {
         try {
            // Removing before adding keeps the one reused listener from being registered twice
            // when the same player is attached again.
            if (this.analyticsListener != null) {
               exoPlayer.removeAnalyticsListener(this.analyticsListener);
            }

            if (this.analyticsListener == null) {
               this.analyticsListener = new AnalyticsAdapter(this);
            }

            exoPlayer.addAnalyticsListener(this.analyticsListener);
            if (this.estimator != null && this.isEnabled()) {
               FrameRateEstimator estimator = this.estimator;
               if (estimator != null) {
                  ExoPlayer current = estimator.player;
                  // The estimator moves between players: it is detached from its previous player
                  // before it becomes this player's video frame metadata listener.
                  if (current != exoPlayer) {
                     estimator.detach(current);
                     exoPlayer.setVideoFrameMetadataListener(estimator);
                     Log.d(estimator.tag, "FrameRateEstimator attachToPlayer");
                     estimator.player = exoPlayer;
                  }
               }
            }

            this.applyPreferences();
         } catch (Exception e) {
            Log.e("AutoFramerateCtrl", "Erreur lors de l'attachement auto-framerate", e);
         }
      }
   }

   /**
    * Non-zero framerate mode means enabled; the manager is synced only on a difference, and
    * updateEnabled recomputes the unsafe-stream flag each time. Failures are logged and leave the
    * state as it was.
    */
   public void applyPreferences() {
      PlaybackHelper host = this.host;

      try {
         if (this.manager != null) {
            boolean z = MultiHelper.getInstance(host.videoPlayer).getFramerateModeTv() != 0;
            if (this.manager.enabled != z) {
               this.manager.setEnabled(z);
            }

            this.updateEnabled(z);
         }
      } catch (Exception e) {
         Log.w("AutoFramerateCtrl", "Impossible d'appliquer le mode auto-framerate depuis les préférences", e);
      }
   }

   /**
    * Undoes attachToPlayer and cancels any queued switch; the estimator is detached and reset only
    * while detection is enabled. The periodic check runnable is left alone here.
    */
   public void detachFromPlayer(ExoPlayer exoPlayer) {
      if (exoPlayer != null && this.analyticsListener != null) {
         try {
            exoPlayer.removeAnalyticsListener(this.analyticsListener);
         } catch (Exception ignored) {
         }
      }

      if (this.estimator != null && this.isEnabled()) {
         try {
            FrameRateEstimator estimator = this.estimator;
            if (estimator != null) {
               estimator.detach(exoPlayer);
            }
            this.estimator.reset();
         } catch (Exception ignored) {
         }
      }

      if (this.pendingSwitch != null) {
         this.getHandler().removeCallbacks(this.pendingSwitch);
         this.pendingSwitch = null;
      }
   }

   /**
    * Creates the main-looper handler lazily and stores it on the activity, so every check and
    * switch posted here runs on the main thread and shares that handler with other activity code.
    */
   public Handler getHandler() {
      PlaybackHelper host = this.host;
      VideoPlayerActivity_TV activity = host.videoPlayer;
      if (activity.retryHandler2 == null) {
         activity.retryHandler2 = new Handler(Looper.getMainLooper());
      }

      return activity.retryHandler2;
   }

   /**
    * Returns the cached entry for the current URL, or null when there is no URL or no entry.
    * Entries older than 900000 ms (15 minutes) are removed on read and reported as absent.
    */
   public CachedRate getCachedEntry() {
      PlaybackHelper host = this.host;
      String key = host.videoPlayer.currentUrl2;
      if (TextUtils.isEmpty(key)) {
         return null;
      }

      long now = SystemClock.elapsedRealtime();
      synchronized (this.rateCache) {
         CachedRate cached = (CachedRate) this.rateCache.get(key);
         if (cached == null) {
            return null;
         }
         if (now - cached.timestamp > 900000L) {
            this.rateCache.remove(key);
            return null;
         }
         return cached;
      }
   }

   /**
    * Measures 8 seconds from the last reset, or from the last cache update when no reset happened.
    * A reset at 10000 ms reads as settled from 18000 ms on, and never when neither time is set.
    */
   public boolean isSettled() {
      long now = SystemClock.elapsedRealtime();
      long lastTime = this.lastResetTime > 0L ? this.lastResetTime : this.lastUpdateTime;
      return lastTime > 0L && (now - lastTime) >= 8000L;
   }

   /**
    * Reads the tuning preferences, clamped to range: jitter and override delta to 0.1 to 5 fps,
    * min interval to 500 to 60000 ms, smoothing window to 1 to 12 and min samples to 1 up to the
    * window. A stored min-samples value of 8 with a window of 5 becomes 5.
    */
   public void loadSettings() {
      PlaybackHelper host = this.host;
      this.getHandler();

      try {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.videoPlayer);
         float jitter = prefs.getFloat("pref_framerate_jitter_fps", 2.0F);
         if (Float.isNaN(jitter) || Float.isInfinite(jitter)) {
            jitter = 2.0F;
         }
         this.jitterFps = Math.max(0.1F, Math.min(5.0F, jitter));

         long minInterval = prefs.getLong("pref_framerate_min_interval_ms", 6000L);
         minInterval = Math.max(500L, Math.min(60000L, minInterval));
         this.minIntervalMs = minInterval > 0L ? minInterval : 6000L;

         float override = prefs.getFloat("pref_framerate_override_delta_fps", 1.5F);
         if (Float.isNaN(override) || Float.isInfinite(override)) {
            override = 1.5F;
         }
         this.overrideDeltaFps = Math.max(0.1F, Math.min(5.0F, override));

         long window = prefs.getInt("pref_framerate_smooth_window", 5);
         window = Math.max(1L, Math.min(12L, window));
         this.smoothWindow = (int)(window > 0L ? window : 5L);

         long minSamples = prefs.getInt("pref_framerate_smooth_min_samples", 3);
         minSamples = Math.max(1L, Math.min(this.smoothWindow, minSamples));
         this.smoothMinSamples = (int)(minSamples > 0L ? minSamples : 3L);
      } catch (Exception e) {
         Log.w("AutoFramerateCtrl", "Framerate tuning parameters reverted to defaults", e);
         this.jitterFps = 2.0F;
         this.minIntervalMs = 6000L;
         this.overrideDeltaFps = 1.5F;
         this.smoothWindow = 5;
         this.smoothMinSamples = 3;
      }

      // The estimator and manager are created only once; later calls keep them and replace only
      // the manager callback and enabled state.
      if (this.estimator == null) {
         this.estimator = new FrameRateEstimator(
            new GroupRepository(this),
            new ComponentAdapter(this, 12),
            new GroupRepository(this),
            "AutoFramerateCtrl"
         );
      }

      try {
         if (this.manager == null) {
            this.manager = new AdState(host.videoPlayer);
         }

         boolean enabled = MultiHelper.getInstance(host.videoPlayer).getFramerateModeTv() != 0;
         this.updateEnabled(enabled);
         this.manager.callback = new DelegateHandler(this, 12);
         Log.d("AutoFramerateCtrl", "AutoFramerateManager initialisé - Support: " + this.manager.describeSupport());
      } catch (Exception e) {
         Log.e("AutoFramerateCtrl", "Erreur lors de l'initialisation de l'auto-framerate", e);
      }
   }

   /**
    * Caches only known sources (priority above 0) whose rate lies within 0.05 fps of a standard
    * rate, keyed by the current URL and stored without urlcache prefixes.
    */
   public void cacheRate(float rate, String source, int priority) {
      if (rate <= 0.0F || priority <= 0) {
         return;
      }
      if (rate <= 0.0F || Float.isNaN(rate) || Float.isInfinite(rate)) {
         return;
      }

      float[] rates = STANDARD_RATES;
      boolean standard = false;
      for (float std : rates) {
         if (isWithin(rate, std, 0.05F)) {
            standard = true;
            break;
         }
      }
      if (!standard) {
         return;
      }

      PlaybackHelper host = this.host;
      String key = host.videoPlayer.currentUrl2;
      if (TextUtils.isEmpty(key)) {
         return;
      }

      String src = stripUrlCachePrefix(source);
      long now = SystemClock.elapsedRealtime();
      synchronized (this.rateCache) {
         CachedRate existing = (CachedRate) this.rateCache.get(key);
         boolean expired = existing == null || now - existing.timestamp > 900000L;
         // A live entry of higher priority wins. An identical live entry is not rewritten, so it
         // keeps its timestamp and still expires 15 minutes after it was first stored.
         if (!expired && existing.priority > priority) {
            return;
         }
         if (!expired && existing.priority == priority
            && Math.abs(existing.rate - rate) < 0.01F
            && TextUtils.equals(existing.source, src)) {
            return;
         }
         this.rateCache.put(key, new CachedRate(rate, src, priority, now));
      }
   }

   /**
    * Clears the lock and any pending target, and removes the queued switch from the handler so it
    * cannot fire after the lock is gone.
    */
   public void resetLock(String reason) {
      this.lockActive = false;
      this.lockedFrameRate = 0.0F;
      this.lockedSource = "";
      this.pendingSource = null;
      this.pendingRate = 0.0F;
      if (this.pendingSwitch != null) {
         this.getHandler().removeCallbacks(this.pendingSwitch);
         this.pendingSwitch = null;
      }

      Log.d("AutoFramerateCtrl", "Auto-framerate lock reset (" + reason + ")");
   }

   /**
    * Clears per-media detection state. Stamping lastResetTime opens the 12-second override
    * windows, restarts the 8-second settle period and sets the base for the switch delay.
    */
   public void reset() {
      PlaybackHelper host = this.host;
      String url = host.videoPlayer.currentUrl2;
      this.cachedFrameRate = 0.0F;
      this.cachedSource = "";
      this.lastUpdateTime = 0L;
      host.stopPlayback();
      if (this.estimator != null) {
         this.estimator.reset();
      }

      if (this.manager != null) {
         this.manager.lastSwitchTime = 0L;
      }

      this.estimatorActive = false;
      this.getHandler().removeCallbacks(this.checkRunnable);
      this.lastFrameTime = -1L;
      this.lastLogTime = 0L;
      this.lastChangeTime = 0L;
      this.lastResetTime = SystemClock.elapsedRealtime();
      this.resetLock("media");
   }

   /**
    * Enabled when the manager is enabled or the activity flag isLoading2 is set; the
    * framerate_estimator_disabled preference vetoes both cases.
    */
   public boolean isEnabled() {
      PlaybackHelper host = this.host;
      boolean enabled = this.manager != null && this.manager.enabled || host.videoPlayer.isLoading2;
      enabled = enabled
         && !((SharedPreferences) MultiHelper.getInstance(host.videoPlayer).primary).getBoolean("framerate_estimator_disabled", false);
      return enabled;
   }

   /**
    * Uses the same enable test as isEnabled but without the preference veto. A repeated call
    * replaces the queued check and resets retryCount, posting after 500 ms when immediate and 1200
    * ms otherwise.
    */
   public void scheduleCheck(boolean immediate) {
      PlaybackHelper host = this.host;
      boolean enabled = this.manager != null && this.manager.enabled || host.videoPlayer.isLoading2;
      if (!enabled) {
         this.getHandler().removeCallbacks(this.checkRunnable);
      } else {
         checkPlayerState(host.videoPlayer.player);
         Handler handler = this.getHandler();
         handler.removeCallbacks(this.checkRunnable);
         this.retryCount = 0;
         handler.postDelayed(this.checkRunnable, immediate ? 500L : 1200L);
      }
   }

   /**
    * Marks the manager's stream as unsafe only while the feature is on and PlaybackDeviceQuirks
    * flags the current URL; otherwise the flag is cleared.
    */
   public void updateEnabled(boolean pZ4) {
      if (this.manager == null) {
         return;
      }
      boolean z6 = false;
      if (pZ4 && PlaybackDeviceQuirks.isNvidiaUnsafeStream(this.host.videoPlayer, this.host.videoPlayer.currentUrl2)) {
         z6 = true;
      }
      this.manager.unsafeStream = z6;
   }
}
