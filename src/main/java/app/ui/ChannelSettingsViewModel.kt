package app.ui

import androidx.lifecycle.ViewModel

/**
 * View model of the subtitle look settings whose option lists OptionsAdapter shows in modes 4
 * (size) and 5 (text colour); the adapter keeps the chosen value itself.
 */
class ChannelSettingsViewModel : ViewModel()
