package app.support

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.graphics.Path
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.emoji2.text.r_2
import androidx.fragment.app.FragmentActivity

import com.apollogroup.tvplayer.R
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.suspendCancellableCoroutine

import app.concurrent.DirectExecutor

import app.crypto.HashAlgorithm

import app.ui.ConfirmPinShowListener
import app.ui.CreatePinShowListener
import app.ui.DismissHandler

import app.sync.StringUtils

import app.tasks.CompletionListener

import app.ui2.ConfirmPinCallback
import app.ui2.CreatePinCallback
import app.ui2.DialogButtonListener
import app.ui2.DialogCancelListener
import app.ui2.DialogUtils
import app.ui2.PinCallback
import app.ui2.PinConfirmRunnable
import app.ui2.PinVerifier

import factory.VersatileFactory

import app.dialog.AlertDialogBuilder

import app.theme.ThemedContext as ThemeContextWrapper

import app.window.WindowFlags

import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CancellationException

import app.reveal.RevealEvaluator
import app.reveal.RevealInfo
import app.reveal.RevealProperty
import app.reveal.RevealView

import app.core.Preconditions

import app.memo.CachingProvider
import app.memo.SerializableCachingProvider
import app.memo.ValueProvider

import app.util.CursorUtil

import app.fonts.EmojiFontRequest

import app.format.FormatInspector

import app.path.PathNode

import java.io.Serializable

abstract class CommonUtils {
    companion object {
        @JvmStatic
        fun resolveIntAttribute(context: Context, attrRes: Int, defaultValue: Int): Int {
            val value = CursorUtil.resolveAttribute(attrRes, context)
            // Only decimal integer values are used. Hex integers, dimensions and other types fall
            // back to defaultValue.
            return if (value == null || value.type != TypedValue.TYPE_INT_DEC) {
                defaultValue
            } else {
                value.data
            }
        }

        @JvmStatic
        fun resolveMotionEasing(
            context: Context,
            attrRes: Int,
            fallbackInterpolator: Interpolator?
        ): TimeInterpolator? {
            val typedValue = TypedValue()
            // The attribute is resolved through references. If it is absent, the fallback is
            // returned, which may be null.
            if (!context.theme.resolveAttribute(attrRes, typedValue, true)) {
                return fallbackInterpolator
            }
            // Only string values are accepted. Interpolator resource references also resolve to a
            // string, namely their file path.
            if (typedValue.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
                )
            }
            val motionEasingStr = "${typedValue.string}"
            if (!isFunctionCall(motionEasingStr, "cubic-bezier") && !isFunctionCall(motionEasingStr, "path")) {
                // Any other string is taken to name an interpolator resource.
                return AnimationUtils.loadInterpolator(context, typedValue.resourceId)
            }
            return if (isFunctionCall(motionEasingStr, "cubic-bezier")) {
                // This strips the leading "cubic-bezier(" and the trailing ")". For example,
                // "cubic-bezier(0.2,0,0,1)" leaves "0.2,0,0,1".
                val controlPointsStr = motionEasingStr.substring(
                    "cubic-bezier".length + 1,
                    motionEasingStr.length - 1
                )
                val controlPoints =
                    controlPointsStr.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                require(controlPoints.size == 4) {
                    "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ${controlPoints.size}"
                }
                // All four values, y as well as x, must lie within 0..1. A non-numeric value
                // throws NumberFormatException from toFloat.
                val x1 = parseControlPoint(controlPoints, 0)
                val y1 = parseControlPoint(controlPoints, 1)
                val x2 = parseControlPoint(controlPoints, 2)
                val y2 = parseControlPoint(controlPoints, 3)
                PathInterpolator(x1, y1, x2, y2)
            } else if (isFunctionCall(motionEasingStr, "path")) {
                val path =
                    StringUtils.innerSubstring(1, 5, motionEasingStr)
                val familyConverted = FormatInspector.parsePathData(path)
                val pathInterpolator = Path()
                try {
                    PathNode.applyToPath(familyConverted, pathInterpolator)
                } catch (e: RuntimeException) {
                    // The path text is added to the message so that a bad theme value can be
                    // identified.
                    throw RuntimeException("Error in parsing $path", e)
                }
                PathInterpolator(pathInterpolator)
            } else {
                throw IllegalArgumentException("Invalid motion easing type: $motionEasingStr")
            }
        }

        /**
         * Returns whether the given string has the form `functionName(...)`.
         *
         */
        @JvmStatic
        fun isFunctionCall(str: String, functionName: String): Boolean =
            str.startsWith("$functionName(") && str.endsWith(")")

        // Parses the control point at the given index, requiring it to lie within 0..1.
        @JvmStatic
        fun parseControlPoint(controlPointsStr: Array<String>, index: Int): Float {
            val controlPointF = controlPointsStr[index].toFloat()
            return if (controlPointF < 0 || controlPointF > 1) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: $controlPointF"
                )
            } else controlPointF
        }

        /**
         * Creates a circular reveal animator for the given reveal info, and radius.
         *
         */
        @JvmStatic
        fun createRevealAnimator(view: RevealView, cx: Float, cy: Float, radius: Float): AnimatorSet {
            val revealAnimator =
                ObjectAnimator.ofObject(
                    view, RevealProperty.CIRCULAR_REVEAL, RevealEvaluator.CIRCULAR_REVEAL,
                    RevealInfo(cx, cy, radius)
                )

            // The platform animator grows from the radius currently set on the view. This throws
            // if no RevealInfo has been set.
            val revealInfo = view.revealInfo
                ?: run { throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.") }
            val platformAnimator: Animator =
                ViewAnimationUtils.createCircularReveal(view as View, cx.toInt(), cy.toInt(), revealInfo.radius, radius)
            // Both animators run together, so the custom reveal property and the platform clip
            // stay in step.
            return AnimatorSet().apply { playTogether(revealAnimator, platformAnimator) }
        }

        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>): T {
            // An already completed task is resolved without suspending. Its exception is checked
            // before cancellation, so a failed task rethrows its own exception.
            if (task.isComplete) {
                val e = task.exception
                if (e != null) {
                    throw e
                } else if (task.isCanceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                } else {
                    val result: T = task.result
                    return result
                }
            }

            // The listener runs on the direct executor, that is, on whichever thread completes the
            // task.
            return suspendCancellableCoroutine { cont ->
                task.addOnCompleteListener(
                    DirectExecutor.INSTANCE,
                    CompletionListener(cont)
                )
            }
        }

        @JvmStatic
        fun concatLongArrays(vararg lArgs: LongArray): LongArray {
            // Compute the total size.
            var totalSize = 0L
            for (c in lArgs) {
                totalSize += c.size
            }
            val intSizeLong = totalSize.toInt()
            CursorUtil.checkArgument(
                "the total number of elements (%s) in the arrays must fit in an int",
                totalSize == intSizeLong.toLong(),
                totalSize
            )

            val ret = LongArray(intSizeLong)
            var currentOffset = 0
            for (lArg in lArgs) {
                // Arrays are copied in argument order, each starting where the previous one ended.
                System.arraycopy(lArg, 0, ret, currentOffset, lArg.size)
                currentOffset += lArg.size
            }
            return ret
        }

        /**
         * Shifts the 16-byte block left by one bit, folding the top bit back in with 0x87.
         */
        @JvmStatic
        fun shiftLeftBlock(x: ByteArray): ByteArray {
            if (x.size != 16) {
                throw IllegalArgumentException("value must be a block.")
            }
            val ret = ByteArray(16)

            for (i in ret.indices) {
                // The mask drops the bit shifted out of the byte. That bit is carried into the
                // previous byte instead.
                ret[i] = (x[i].toInt() shl 1 and 0xFF).toByte()
                if (i < 15) {
                    // Each byte takes the top bit of the next byte as its new low bit. The last
                    // byte has no next byte, so its low bit stays zero until the fold below.
                    ret[i] = (ret[i].toInt() or (x[i + 1].toInt() shr 7 and 1).toByte().toInt()).toByte()
                }
            }
            // Sign extension makes x[0] shr 7 either all ones or zero, so 0x87 is folded into the
            // last byte only when the block's top bit was set. For example, 0x80 followed by
            // fifteen zero bytes becomes fifteen zero bytes followed by 0x87.
            ret[15] = (ret[15].toInt() xor ((x[0].toInt() shr 7) and 0x87)).toByte()

            return ret
        }

        @JvmStatic
        fun appendPlaceholders(numPlaceholders: Int, sb: StringBuilder) {
            // For example, 3 appends "?,?,?". Zero or a negative count appends nothing.
            for (i in 0..<numPlaceholders) {
                sb.append("?")
                if (i < numPlaceholders - 1) {
                    sb.append(",")
                }
            }
        }

        /** Converts a hexadecimal string into a byte array.  */
        @JvmStatic
        fun hexToBytes(s: String): ByteArray {
            // An odd length or any non-hex digit is rejected with IllegalArgumentException.
            require(s.length % 2 == 0) { "Expected a string of even length" }
            val numBytes = s.length / 2
            val result = ByteArray(numBytes)
            var i = 0
            while (i < numBytes) {
                val high = Character.digit(s[i * 2], 16)
                val low = Character.digit(s[i * 2 + 1], 16)
                if (high == -1 || low == -1) {
                    throw IllegalArgumentException("input is not hexadecimal")
                }
                // Values from 128 to 255 wrap to negative bytes. For example, "ff" gives -1. An
                // empty string gives an empty array.
                result[i] = (16 * high + low).toByte()
                i++
            }
            return result
        }

        /** Converts a byte array to a lowercase hexadecimal string.  */
        @JvmStatic
        fun bytesToHex(bytes: ByteArray): String {
            val alphabet = "0123456789abcdef"
            val hex = StringBuilder(2 * bytes.size)
            for (b in bytes) {
                // Masking makes negative bytes index the alphabet correctly. For example, byte -1
                // becomes 255, which gives "ff".
                val uB = b.toInt() and 0xFF
                hex.append(alphabet[uB / 16])
                hex.append(alphabet[uB % 16])
            }
            return hex.toString()
        }

        /** Folds the two halves of a long into an int hash. */
        @JvmStatic
        fun hashLong(value: Long): Int = (value xor (value ushr 32)).toInt()

        @JvmStatic
        fun hideKeyboard(view: View) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        @JvmStatic
        fun isDescendantOf(parentLayout: LinearLayout, view: View?): Boolean {
            var parent = view
            while (parent != null) {
                if (parent === parentLayout) {
                    return true
                }
                // The walk stops at the first parent that is not a View, which is the top of the
                // hierarchy. A null view returns false, and the layout itself counts as its own
                // descendant.
                if (parent.parent !is View) {
                    break
                }
                parent = parent.parent as View
            }
            return false
        }

        @JvmStatic
        fun toSerializableWrapper(r: ValueProvider): ValueProvider {
            // Providers that are already wrapped are returned as they are, so they are never
            // wrapped twice.
            val ss = r is CachingProvider || r is SerializableCachingProvider
            if (ss) {
                return r
            }
            val isSerializable = r is Serializable
            // Serializable providers keep that property by getting the serializable wrapper.
            return if (isSerializable) SerializableCachingProvider(r) else CachingProvider(r)
        }

        @JvmStatic
        fun findFocusedView(activity: FragmentActivity): View? =
            activity.currentFocus ?: try {
                activity
                    .takeIf { it.window != null }?.window
                    ?.decorView?.findFocus()
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        fun showCreatePinDialog(
            activity: FragmentActivity,
            title: String,
            message: String,
            positiveText: String,
            onSuccess: CreatePinCallback,
            onError: PinCallback
        ) {
            // This is a one-element array, so the button, cancel and show listeners share one
            // mutable flag.
            val isCancelled = booleanArrayOf(false)
            // The focus is captured before the dialog takes it, so that it can be handed to the
            // dismiss handler.
            val previousFocus = findFocusedView(activity)

            val dialogCreatePin = ThemeContextWrapper(activity, R.style.AppTheme)
            val createPinLayout = LayoutInflater.from(dialogCreatePin)
                .inflate(R.layout.dialog_create_parental_pin, null)

            val tvCreatePinMessage = createPinLayout.findViewById<TextView>(R.id.tvCreatePinMessage)
            val editTextCreatePin = createPinLayout.findViewById<EditText>(R.id.editTextCreatePin)
            val editTextConfirmPin = createPinLayout.findViewById<EditText>(R.id.editTextConfirmPin)

            tvCreatePinMessage.text = message

            val dialogBuilder = AlertDialogBuilder(dialogCreatePin)
                .setTitle(title)
                .setView(createPinLayout)
                .setNegativeButton(R.string.text_annuler, DialogButtonListener(isCancelled, onError, 0))
            dialogBuilder.setPositiveButtonText(positiveText)

            val setupInfo = CreatePinShowListener(
                editTextCreatePin, editTextConfirmPin, activity, isCancelled, onSuccess
            )

            val dialog = dialogBuilder.create()
            DialogUtils.setupAlertDialog(dialog, setupInfo)

            // Cancelling the dialog and pressing the negative button report to onError with the
            // same code.
            dialog.setOnCancelListener(DialogCancelListener(isCancelled, onError, 0))

            DialogUtils.setDismissListener(
                dialog, DismissHandler(
                    editTextCreatePin, editTextConfirmPin, activity, previousFocus, 1
                )
            )

            dialog.show()

            // Focus is requested only after show(), once the dialog window exists.
            editTextCreatePin.requestFocus()
        }

        /**
         * Shows the group PIN confirmation dialog and focuses its PIN field.
         *
         */
        @JvmStatic
        fun showPinConfirmDialog(
            activity: FragmentActivity,
            groupId: Long,
            title: String,
            message: String,
            positiveText: String,
            onSuccess: ConfirmPinCallback,
            onError: PinCallback?,
            verifier: PinVerifier?
        ) {
            val isCancelled = booleanArrayOf(false)
            val previousFocus = findFocusedView(activity)

            val dialogCreatePin = ThemeContextWrapper(activity, R.style.AppTheme)
            val createPinLayout = LayoutInflater.from(dialogCreatePin)
                .inflate(R.layout.dialog_group_pin_confirmation, null)

            val tvPinMessage = createPinLayout.findViewById<TextView>(R.id.tvPinMessage)
            val editTextPin = createPinLayout.findViewById<EditText>(R.id.editTextPin)

            tvPinMessage.text = message

            val dialogBuilder = AlertDialogBuilder(dialogCreatePin)
                .setTitle(title)
                .setView(createPinLayout)
                .setNegativeButton(R.string.text_annuler, DialogButtonListener(isCancelled, onError, 1))
            dialogBuilder.setPositiveButtonText(positiveText)

            val setupInfo = ConfirmPinShowListener(
                editTextPin,
                activity,
                groupId,
                isCancelled,
                onSuccess,
                verifier
            )

            val dialog = dialogBuilder.create()
            DialogUtils.setupAlertDialog(dialog, setupInfo)

            // Cancelling the dialog and pressing the negative button report to onError with the
            // same code.
            dialog.setOnCancelListener(DialogCancelListener(isCancelled, onError, 1))

            DialogUtils.setDismissListener(
                dialog, PinConfirmRunnable(
                    editTextPin, activity, previousFocus
                )
            )

            dialog.show()
            // Focus is requested only after show(), once the dialog window exists.
            editTextPin.requestFocus()
        }

        /**
         * Updates the window's layout flags. Below API 30 this clears the stable, hide-navigation
         * and fullscreen layout flags of the decor view when [isLight] is set and adds them otherwise.
         *
         * @param window The target window.
         */
        @JvmStatic
        fun setLightStatusBar(window: Window, isLight: Boolean) {
            // Newer levels are checked first because each branch covers every level above its
            // threshold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowFlags.setWindowFlagsApi35(window, isLight)
            } else {
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowFlags.setWindowFlagsApi30(window, isLight)
                } else {
                    val decorView = window.decorView
                    if (isLight) {
                        decorView.systemUiVisibility = decorView.systemUiVisibility and
                                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
                    } else {
                        decorView.systemUiVisibility = decorView.systemUiVisibility or
                                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                }
            }
        }

        @JvmStatic
        fun getEmojiConfig(context: Context): r_2? {
            val metadataRepoLoader: VersatileFactory =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    androidx.emoji2.text.c_2(1)
                } else {
                    VersatileFactory(1)
                }
            val packageManager = context.packageManager
            Preconditions.checkNotNull(
                packageManager, "Package manager required to locate emoji font provider"
            )

            val fontRequest: EmojiFontRequest? = kotlin.run {
                val query = Intent("androidx.content.action.LOAD_EMOJI_FONT")

                val buildFontRequest = { providerInfo: ProviderInfo ->
                    val authority = providerInfo.authority
                    val packageName = providerInfo.packageName

                    val signatures: Array<Signature> =
                        metadataRepoLoader.getSignatures(packageManager, packageName)
                    val signatureList: MutableList<ByteArray> = ArrayList()
                    for (signature in signatures) {
                        signatureList.add(signature.toByteArray())
                    }
                    val signatureListList: MutableList<List<ByteArray>> =
                        Collections.singletonList<List<ByteArray>>(signatureList)
                    EmojiFontRequest(
                        authority,
                        packageName,
                        "emojicompat-emoji-font",
                        signatureListList
                    )
                }

                // Only a provider installed as a system app is accepted.
                var providerInfo: ProviderInfo? = null
                val resolveInfos: List<ResolveInfo> =
                    packageManager.queryIntentContentProviders(query, 0)
                for (resolveInfo in resolveInfos) {
                    // The first provider whose application has FLAG_SYSTEM is used. Resolve
                    // entries without a provider are skipped.
                    val candidate = resolveInfo.providerInfo ?: continue
                    val appInfo = candidate.applicationInfo
                    if (appInfo != null &&
                        (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    ) {
                        providerInfo = candidate
                        break
                    }
                }
                // With no system provider, no font request is built and null is returned.
                if (providerInfo == null) {
                    return@run null
                }

                try {
                    buildFontRequest(providerInfo)
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package that disappears between the query and the signature lookup yields
                    // no config instead of an exception.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            }
            return if (fontRequest != null) {
                r_2(
                    androidx.emoji2.text.q_2(
                        context, fontRequest
                    )
                )
            } else {
                null
            }
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun getHmacAlgorithmName(hashAlgorithm: HashAlgorithm): String {
            // This mapping depends on the declaration order of HashAlgorithm, so reordering its
            // constants changes which HMAC name is returned. Ordinal 0 and any ordinal above 5
            // throw.
            return when (hashAlgorithm.ordinal) {
                1 -> "HmacSha1"
                2 -> "HmacSha384"
                3 -> "HmacSha256"
                4 -> "HmacSha512"
                5 -> "HmacSha224"
                else -> throw NoSuchAlgorithmException("hash unsupported for HMAC: $hashAlgorithm")
            }
        }
    }
    abstract fun onFontLoaded(f: Typeface?, bold: Boolean)
    abstract fun onError(reason: Int)
    abstract fun readBytes(b: ByteArray, offset: Int, length: Int): Int
    abstract fun encodeInto(jType: String, dst: ByteArray, offset: Int, maxOffset: Int): Int
    abstract fun encodeBytes(b: ByteArray, freeTypeRenderer: Int, length: Int): String?
}
