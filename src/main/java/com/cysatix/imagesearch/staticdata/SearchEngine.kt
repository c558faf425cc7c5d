package com.cysatix.imagesearch.staticdata

import android.content.Context
import com.cysatix.imagesearch.R

/** A search engine that the search screen offers, by name and address. */
class SearchEngine(val name: String, val url: String) {
    companion object {
        private var list: List<SearchEngine>? = null

        /** The engines from the app's resources, loaded once. */
        @JvmStatic
        @Synchronized
        fun getList(context: Context): List<SearchEngine> = list ?: context.resources.let { res ->
            res.getStringArray(R.array.search_engine_names).zip(res.getStringArray(R.array.search_engine_urls), ::SearchEngine)
        }.also { list = it }
    }
}
