/*
 * Fills a ListView from the engine list kept in resources. Each row shows an engine's name, and a
 * tap opens that engine's url with a view intent.
 */
package com.cysatix.imagesearch.ui.search

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.cysatix.imagesearch.R
import com.cysatix.imagesearch.staticdata.SearchEngine

/** Lists the search engines; a tap opens the engine's address. */
class SearchFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getList caches the engines on its first call, so recreating the view reads the resources
        // only once.
        val engines = SearchEngine.getList(requireContext())
        val list = view.findViewById<ListView>(R.id.list_engines)
        // The names are mapped in list order, so a row's position is also the index of its engine
        // in engines, which the click listener relies on.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, engines.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(engines[position].url)))
        }
    }

    inner class SearchHandler {
        /** Back from the start screen closes the app. */
        fun onBackPress() {
            // Calls finish on the activity rather than navigating up, so no earlier destination is
            // shown.
            requireActivity().finish()
        }
    }
}
