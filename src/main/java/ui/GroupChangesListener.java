package ui;

/**
 * Receiver of GroupListFragment's changes (move mode on/off); the group management screen passes
 * its TaggedHolder, whose payload is the GroupManagementFragment to update.
 */
public interface GroupChangesListener {
}
