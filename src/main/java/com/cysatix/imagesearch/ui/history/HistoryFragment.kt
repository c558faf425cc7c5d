/*
 * Shows the history layout. Its cancel button goes up in the navigation graph hosted in
 * nav_host_fragment, through a handler made on each click.
 */
package com.cysatix.imagesearch.ui.history

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.cysatix.imagesearch.R

class HistoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler holds no state, so making one per click changes nothing between clicks.
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { HistoryHandler().onClickCancel() }
    }

    inner class HistoryHandler {
        /** Goes back to the search screen. */
        fun onClickCancel() {
            // The NavController is found through the activity's host view, so the fragment must be
            // attached; requireActivity throws otherwise.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigateUp()
        }
    }
}
