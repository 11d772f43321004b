/*
 * Creates an UpdateViewModel from the stored Application for any requested class that accepts it;
 * any other class throws.
 */
package app.update.work

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class UpdateViewModelFactory(
    private val application: Application
) : ViewModelProvider.AndroidViewModelFactory(application) {
    
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches ViewModel and other supertypes of UpdateViewModel, which
        // still get an UpdateViewModel.
        if (modelClass.isAssignableFrom(UpdateViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UpdateViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
