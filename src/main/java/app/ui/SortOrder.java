/*
 * Three sort choices: none, alphabetical ascending, and alphabetical descending.
 */
package app.ui;

public enum SortOrder {
    NONE,
    ALPHA_ASC,
    ALPHA_DESC
}
