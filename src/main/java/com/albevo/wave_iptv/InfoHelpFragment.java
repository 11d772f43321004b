/*
 * Fills a static help screen: a title, a changelog in which each entry gets a localized title,
 * description and release date, and a QR code that opens a support e-mail draft with a prefilled
 * subject. Release dates are built from fixed calendar values by formatDate and shown in the
 * device's medium date style, so the wording follows the current locale. The QR image is drawn
 * pixel by pixel from a ZXing bit matrix, and any encoding failure leaves the image view as the
 * layout defines it.
 */
package com.albevo.wave_iptv;

import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import com.google.zxing.EncodeHintType;

public class InfoHelpFragment extends Fragment {

    public InfoHelpFragment() {
        // Required empty public constructor
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_help, container, false);
        // One formatter is created per view and reused for every changelog date, so all entries
        // share the same style and locale.
        java.text.DateFormat releaseDateFormat = java.text.DateFormat.getDateInstance(
            java.text.DateFormat.MEDIUM,
            java.util.Locale.getDefault()
        );
        
        // Set texts
        TextView tvTitle = view.findViewById(R.id.tvInfoHelpTitle);
        TextView tvChangelogTitle = view.findViewById(R.id.tvChangelogTitle);
        // The title and changelog heading views are used without a null check, so the layout must
        // contain both ids.
        tvTitle.setText(getString(R.string.info_help_title));
        tvChangelogTitle.setText(getString(R.string.info_help_changelog_title));
        
        // Set changelog items
        TextView tvVersion15Title = view.findViewById(R.id.tvVersion15Title);
        TextView tvVersion15Desc = view.findViewById(R.id.tvVersion15Desc);
        TextView tvVersion15Date = view.findViewById(R.id.tvVersion15Date);
        // In the newer entries each view is set only if the layout has it, so the layout can drop
        // a line of an entry without a crash.
        if (tvVersion15Title != null) {
            tvVersion15Title.setText(getString(R.string.info_help_version15_title));
        }
        if (tvVersion15Desc != null) {
            tvVersion15Desc.setText(getString(R.string.info_help_version15_desc));
        }
        if (tvVersion15Date != null) {
            // The month argument is a zero-based Calendar constant; Calendar.MARCH is 2, so
            // passing a plain 3 would give April.
            tvVersion15Date.setText(formatDate(releaseDateFormat, 2026, Calendar.MARCH, 9));
        }
        
        TextView tvVersion14Title = view.findViewById(R.id.tvVersion14Title);
        TextView tvVersion14Desc = view.findViewById(R.id.tvVersion14Desc);
        TextView tvVersion14Date = view.findViewById(R.id.tvVersion14Date);
        if (tvVersion14Title != null) {
            tvVersion14Title.setText(getString(R.string.info_help_version14_title));
        }
        if (tvVersion14Desc != null) {
            tvVersion14Desc.setText(getString(R.string.info_help_version14_desc));
        }
        if (tvVersion14Date != null) {
            // Each entry fills only its own three views, so the order of these blocks does not
            // change the on-screen order; the layout decides that.
            tvVersion14Date.setText(formatDate(releaseDateFormat, 2026, Calendar.FEBRUARY, 13));
        }
        
        TextView tvVersion13Title = view.findViewById(R.id.tvVersion13Title);
        TextView tvVersion13Desc = view.findViewById(R.id.tvVersion13Desc);
        TextView tvVersion13Date = view.findViewById(R.id.tvVersion13Date);
        if (tvVersion13Title != null) {
            tvVersion13Title.setText(getString(R.string.info_help_version13_title));
        }
        if (tvVersion13Desc != null) {
            tvVersion13Desc.setText(getString(R.string.info_help_version13_desc));
        }
        if (tvVersion13Date != null) {
            tvVersion13Date.setText(formatDate(releaseDateFormat, 2026, Calendar.JANUARY, 23));
        }
        
        TextView tvVersion12Title = view.findViewById(R.id.tvVersion12Title);
        TextView tvVersion12Desc = view.findViewById(R.id.tvVersion12Desc);
        TextView tvVersion12Date = view.findViewById(R.id.tvVersion12Date);
        if (tvVersion12Title != null) {
            tvVersion12Title.setText(getString(R.string.info_help_version12_title));
        }
        if (tvVersion12Desc != null) {
            tvVersion12Desc.setText(getString(R.string.info_help_version12_desc));
        }
        if (tvVersion12Date != null) {
            // Entries can fall in different years; the year is passed explicitly and is not
            // derived from the current date.
            tvVersion12Date.setText(formatDate(releaseDateFormat, 2025, Calendar.DECEMBER, 20));
        }

        TextView tvVersion11Title = view.findViewById(R.id.tvVersion11Title);
        TextView tvVersion11Desc = view.findViewById(R.id.tvVersion11Desc);
        TextView tvVersion11Date = view.findViewById(R.id.tvVersion11Date);
        if (tvVersion11Title != null) {
            tvVersion11Title.setText(getString(R.string.info_help_version11_title));
        }
        if (tvVersion11Desc != null) {
            tvVersion11Desc.setText(getString(R.string.info_help_version11_desc));
        }
        if (tvVersion11Date != null) {
            tvVersion11Date.setText(formatDate(releaseDateFormat, 2025, Calendar.NOVEMBER, 15));
        }

        TextView tvVersion10Title = view.findViewById(R.id.tvVersion10Title);
        TextView tvVersion10Desc = view.findViewById(R.id.tvVersion10Desc);
        TextView tvVersion10Date = view.findViewById(R.id.tvVersion10Date);
        if (tvVersion10Title != null) {
            tvVersion10Title.setText(getString(R.string.info_help_version10_title));
        }
        if (tvVersion10Desc != null) {
            tvVersion10Desc.setText(getString(R.string.info_help_version10_desc));
        }
        if (tvVersion10Date != null) {
            tvVersion10Date.setText(formatDate(releaseDateFormat, 2025, Calendar.NOVEMBER, 2));
        }

        TextView tvVersion9Title = view.findViewById(R.id.tvVersion9Title);
        TextView tvVersion9Desc = view.findViewById(R.id.tvVersion9Desc);
        TextView tvVersion9Date = view.findViewById(R.id.tvVersion9Date);
        // Same pattern as the entries above: title and description come from string resources so
        // they follow the app language.
        if (tvVersion9Title != null) {
            tvVersion9Title.setText(getString(R.string.info_help_version9_title));
        }
        if (tvVersion9Desc != null) {
            tvVersion9Desc.setText(getString(R.string.info_help_version9_desc));
        }
        if (tvVersion9Date != null) {
            tvVersion9Date.setText(formatDate(releaseDateFormat, 2025, Calendar.OCTOBER, 27));
        }

        TextView tvVersion8Title = view.findViewById(R.id.tvVersion8Title);
        TextView tvVersion8Desc = view.findViewById(R.id.tvVersion8Desc);
        TextView tvVersion8Date = view.findViewById(R.id.tvVersion8Date);
        if (tvVersion8Title != null) {
            tvVersion8Title.setText(getString(R.string.info_help_version8_title));
        }
        if (tvVersion8Desc != null) {
            tvVersion8Desc.setText(getString(R.string.info_help_version8_desc));
        }
        if (tvVersion8Date != null) {
            tvVersion8Date.setText(formatDate(releaseDateFormat, 2025, Calendar.OCTOBER, 18));
        }

        TextView tvVersion7Title = view.findViewById(R.id.tvVersion7Title);
        TextView tvVersion7Desc = view.findViewById(R.id.tvVersion7Desc);
        TextView tvVersion7Date = view.findViewById(R.id.tvVersion7Date);
        if (tvVersion7Title != null) {
            tvVersion7Title.setText(getString(R.string.info_help_version7_title));
        }
        if (tvVersion7Desc != null) {
            tvVersion7Desc.setText(getString(R.string.info_help_version7_desc));
        }
        if (tvVersion7Date != null) {
            tvVersion7Date.setText(formatDate(releaseDateFormat, 2025, Calendar.OCTOBER, 3));
        }

        TextView tvVersion6Title = view.findViewById(R.id.tvVersion6Title);
        TextView tvVersion6Desc = view.findViewById(R.id.tvVersion6Desc);
        TextView tvVersion6Date = view.findViewById(R.id.tvVersion6Date);
        // This is the last entry that checks its title and description views for null.
        if (tvVersion6Title != null) {
            tvVersion6Title.setText(getString(R.string.info_help_version6_title));
        }
        if (tvVersion6Desc != null) {
            tvVersion6Desc.setText(getString(R.string.info_help_version6_desc));
        }
        if (tvVersion6Date != null) {
            tvVersion6Date.setText(formatDate(releaseDateFormat, 2025, Calendar.AUGUST, 29));
        }
        
        TextView tvVersion1Title = view.findViewById(R.id.tvVersion1Title);
        TextView tvVersion1Desc = view.findViewById(R.id.tvVersion1Desc);
        TextView tvVersion1Date = view.findViewById(R.id.tvVersion1Date);
        // From here on, title and description are set without null checks, so the layout must
        // contain these ids or this call throws.
        tvVersion1Title.setText(getString(R.string.info_help_version1_title));
        tvVersion1Desc.setText(getString(R.string.info_help_version1_desc));
        if (tvVersion1Date != null) {
            tvVersion1Date.setText(formatDate(releaseDateFormat, 2025, Calendar.JULY, 21));
        }
        
        TextView tvVersion2Title = view.findViewById(R.id.tvVersion2Title);
        TextView tvVersion2Desc = view.findViewById(R.id.tvVersion2Desc);
        TextView tvVersion2Date = view.findViewById(R.id.tvVersion2Date);
        // These older entries are handled in ascending order, the reverse of the blocks above;
        // only the layout controls their display order.
        tvVersion2Title.setText(getString(R.string.info_help_version2_title));
        tvVersion2Desc.setText(getString(R.string.info_help_version2_desc));
        if (tvVersion2Date != null) {
            tvVersion2Date.setText(formatDate(releaseDateFormat, 2025, Calendar.JULY, 27));
        }
        
        TextView tvVersion3Title = view.findViewById(R.id.tvVersion3Title);
        TextView tvVersion3Desc = view.findViewById(R.id.tvVersion3Desc);
        TextView tvVersion3Date = view.findViewById(R.id.tvVersion3Date);
        tvVersion3Title.setText(getString(R.string.info_help_version3_title));
        tvVersion3Desc.setText(getString(R.string.info_help_version3_desc));
        if (tvVersion3Date != null) {
            tvVersion3Date.setText(formatDate(releaseDateFormat, 2025, Calendar.JULY, 29));
        }
        
        TextView tvVersion4Title = view.findViewById(R.id.tvVersion4Title);
        TextView tvVersion4Desc = view.findViewById(R.id.tvVersion4Desc);
        TextView tvVersion4Date = view.findViewById(R.id.tvVersion4Date);
        tvVersion4Title.setText(getString(R.string.info_help_version4_title));
        tvVersion4Desc.setText(getString(R.string.info_help_version4_desc));
        if (tvVersion4Date != null) {
            // As in every entry, the date view alone is optional for these older blocks.
            tvVersion4Date.setText(formatDate(releaseDateFormat, 2025, Calendar.AUGUST, 7));
        }
        
        TextView tvVersion5Title = view.findViewById(R.id.tvVersion5Title);
        TextView tvVersion5Desc = view.findViewById(R.id.tvVersion5Desc);
        TextView tvVersion5Date = view.findViewById(R.id.tvVersion5Date);
        tvVersion5Title.setText(getString(R.string.info_help_version5_title));
        tvVersion5Desc.setText(getString(R.string.info_help_version5_desc));
        if (tvVersion5Date != null) {
            tvVersion5Date.setText(formatDate(releaseDateFormat, 2025, Calendar.AUGUST, 9));
        }

        ImageView ivSupportQr = view.findViewById(R.id.ivSupportQr);
        // The address goes into the QR payload as is; only the subject is cleaned below.
        String supportEmail = "staff@support.example";
        String emailSubject = getString(R.string.info_help_email_subject);
        // Guards against a null subject so the replace calls below cannot throw.
        if (emailSubject == null) {
            emailSubject = "";
        }
        // In the MATMSG format a semicolon separates fields, so one inside the subject would end
        // it early; newlines are flattened so the subject stays on one line.
        emailSubject = emailSubject.replace(";", ",").replace("\n", " ").trim();
        // Payload layout is MATMSG:TO:address;SUB:subject;; and the double semicolon closes the
        // message.
        String mailtoPayload = "MATMSG:TO:" + supportEmail + ";SUB:" + emailSubject + ";;";
        Bitmap bmp = null;
        try {
            // A 512 by 512 request makes ZXing scale the code to fill that square, with a
            // one-module quiet zone set by the margin hint.
            int size = 512;
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets a translated subject with non-ASCII characters be encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(mailtoPayload, BarcodeFormat.QR_CODE, size, size, hints);
            bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    // A set bit becomes a black pixel and a clear bit a white one, giving the
                    // usual dark-on-light code; the loop makes 512 × 512 = 262,144 setPixel calls.
                    bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a payload too long to encode, leaves no bitmap, so the screen
            // shows the layout's own image instead of a partial code.
            bmp = null;
        }
        if (bmp != null) {
            ivSupportQr.setImageBitmap(bmp);
        }

        return view;
    }

    public static String formatDate(java.text.DateFormat format, int year, int month, int day) {
        // The date is built in the default time zone, the same one the formatter uses, so the day
        // shown is the day passed in.
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, including milliseconds, so nothing from the current time leaks
        // into the result.
        calendar.clear();
        // Noon keeps the instant well inside the day, away from a midnight that a daylight-saving
        // change could skip.
        calendar.set(year, month, day, 12, 0, 0);
        return format.format(calendar.getTime());
    }
}
