package app.ui;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.ProgramGuideFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Pick in the programme guide's selector dialog. Kind 0, day selector: another day loads that
 * day's guide. Kind 1, time of day: the chosen slot becomes the selected one. Either way the
 * button that opened the dialog shows the chosen label.
 */
public final class FilterSelectionCallback implements Function1<Object, Unit> {
    public final int previousIndex;
    public final ProgramGuideFragment fragment;
    public final View anchor;
    public final List<DayFilterOption> options;
    public final int kind;

    public FilterSelectionCallback(int previousIndex, ProgramGuideFragment fragment, View anchor,
                                   List<DayFilterOption> options, int kind) {
        this.previousIndex = previousIndex;
        this.fragment = fragment;
        this.anchor = anchor;
        this.options = options;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object picked) {
        int index = (Integer) picked;
        if (index < 0 || index >= options.size()) return Unit.INSTANCE;
        if (anchor instanceof TextView) ((TextView) anchor).setText(options.get(index).label);
        if (index == previousIndex) return Unit.INSTANCE;
        if (kind == 0) {
            fragment.filterIndex = index;
            fragment.selectDate(fragment.dateForDayIndex(index));
        } else {
            fragment.selectedTimeIndex = index;
        }
        return Unit.INSTANCE;
    }
}
