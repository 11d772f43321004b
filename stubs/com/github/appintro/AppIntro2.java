// Stand-in for AppIntro 6 com.github.appintro.AppIntro2 (not served): the AppIntroBase screen.
package com.github.appintro;

public abstract class AppIntro2 extends AppIntroBase {
}
