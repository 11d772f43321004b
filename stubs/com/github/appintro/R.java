// Stand-in for the resource ids of AppIntro 6 (com.github.AppIntro:AppIntro, not served): the app's ids.
package com.github.appintro;

public final class R {
    private R() {}

    public static final class id extends com.apollogroup.tvplayer.R.id {
        private id() {}
    }
}
