// Stands for com.google.firebase.appcheck.AppCheckProviderFactory (firebase-appcheck): the type only; App Check is skipped.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
