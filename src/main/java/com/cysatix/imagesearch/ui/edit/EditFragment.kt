/*
 * Shows the edit layout and wires its back button to a handler that goes up in the navigation
 * graph hosted in nav_host_fragment.
 */
package com.cysatix.imagesearch.ui.edit

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.cysatix.imagesearch.R

class EditFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new EditHandler per click is enough, because it holds no state and reaches the
        // activity through the fragment.
        view.findViewById<View>(R.id.btn_back).setOnClickListener { EditHandler().onClickBack() }
    }

    inner class EditHandler {
        /** Goes back to the search screen. */
        fun onClickBack() {
            // The NavController is looked up from the activity, so the fragment must be attached;
            // requireActivity throws otherwise.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigateUp()
        }
    }
}
