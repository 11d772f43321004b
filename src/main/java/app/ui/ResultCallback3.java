/*
 * Single-method callback that receives one untyped result.
 */
package app.ui;

public interface ResultCallback3 { void onResult(Object result); }
