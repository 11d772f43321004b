package app.ui;

import android.app.Application;

/** The application's singleton component, made once by Hilt_MyApplication's component manager. */
public class ApplicationComponent {
    public final Application application;

    public ApplicationComponent(Application application) {
        this.application = application;
    }
}
