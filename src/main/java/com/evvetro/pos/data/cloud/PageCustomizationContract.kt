/*
 * Converts the business-scoped page preferences described by a catalog into a versioned JSON
 * snapshot, and writes such a snapshot back into SharedPreferences. businessDefinitions flattens
 * the catalog into (page, key, definition) triples, and the other three functions share that list.
 * collect reads values stored under page.business.<business>.<page>.<key> and builds the snapshot.
 * validate rejects unknown pages or keys and values that do not fit their kind. apply validates a
 * snapshot first, then rewrites every business key through the editor.
 */
package com.evvetro.pos.data.cloud

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object PageCustomizationContract {

    /**
     * Only definitions whose scope is exactly "business" are kept; a page without a preferences
     * array makes getJSONArray throw a JSONException.
     */
    fun businessDefinitions(catalog: JSONObject): List<Triple<String, String, JSONObject>> =
        buildList {
            val pages = catalog.getJSONObject("pages")
            for (pageName in pages.keys()) {
                val preferences = pages.getJSONObject(pageName).getJSONArray("preferences")
                for (index in 0 until preferences.length()) {
                    val definition = preferences.getJSONObject(index)
                    if (definition.getString("scope") == "business") {
                        add(Triple(pageName, definition.getString("key"), definition))
                    }
                }
            }
        }

    fun validate(catalog: JSONObject, raw: JSONObject): JSONObject {
        // The version must be parsed as the integer 1, so a version parsed as a double or a string
        // fails the is Int check.
        require(raw.opt("version") is Int && raw.optInt("version") == 1) {
            "Invalid customization version."
        }
        // Any top-level key other than version and pages is rejected, and it reuses the version
        // message.
        require(raw.keys().asSequence().all { it in setOf("version", "pages") }) {
            "Invalid customization version."
        }
        val pages = raw.getJSONObject("pages")
        // At most 32 page objects are accepted, and an empty pages object passes.
        require(pages.length() <= 32)
        val definitions = businessDefinitions(catalog).associateBy { it.first to it.second }
        for (pageName in pages.keys()) {
            // A page counts as known only if it has at least one business definition, so a page
            // with only non-business preferences fails here.
            require(definitions.keys.any { it.first == pageName }) {
                "Unknown business customization page."
            }
            val page = pages.getJSONObject(pageName)
            for (preferenceKey in page.keys()) {
                val definition = definitions[pageName to preferenceKey]?.third
                    ?: error("Only business-scoped page choices may sync.")
                val value = page.get(preferenceKey)
                // Each choices entry is itself an array whose first element is the id, and only
                // those ids are compared with values.
                val choices = definition.getJSONArray("choices")
                    .let { array -> (0 until array.length()).map { array.getJSONArray(it).getString(0) } }
                when (definition.getString("kind")) {
                    "bool" -> require(value is Boolean)
                    "choice" -> require(value is String && value in choices)
                    // Any other kind is validated as a multi-choice list.
                    else -> {
                        require(value is JSONArray)
                        val selected = (0 until value.length()).map { index ->
                            val item = value.get(index)
                            require(item is String)
                            item
                        }
                        val required = definition.getJSONArray("required")
                        // Example: with choices a, b and c, minimum 1 and required a, the list
                        // ["a","c"] passes, ["c"] fails the required check and ["a","a"] fails
                        // this duplicate check.
                        require(selected.distinct().size == selected.size)
                        require(selected.all { it in choices })
                        require(selected.size >= definition.getInt("minimum"))
                        require((0 until required.length()).all { required.getString(it) in selected })
                    }
                }
            }
        }
        // The same object is returned unchanged, so callers can chain on it.
        return raw
    }

    fun collect(
        catalog: JSONObject,
        prefs: SharedPreferences,
        business: String,
    ): JSONObject {
        val pages = JSONObject()
        for ((pageName, preferenceKey, definition) in businessDefinitions(catalog)) {
            val key = "page.business.$business.$pageName.$preferenceKey"
            // Keys never written are left out, so a page object is created only when at least one
            // of its values is stored.
            if (!prefs.contains(key)) continue
            val page = pages.optJSONObject(pageName) ?: JSONObject().also {
                pages.put(pageName, it)
            }
            if (definition.getString("kind") == "bool") {
                page.put(preferenceKey, prefs.getBoolean(key, true))
            } else {
                val choices = definition.getJSONArray("choices")
                    .let { array -> (0 until array.length()).map { array.getJSONArray(it).getString(0) } }
                // Stored lists are comma-joined ids, and ids no longer in choices are dropped
                // before the value reaches validate.
                val selected = prefs.getString(key, "")
                    .orEmpty()
                    .split(',')
                    .filter { it in choices }
                // A stored id that is not in choices is omitted rather than sent.
                if (definition.getString("kind") == "choice") {
                    // A single choice is stored as one id and sent as a string.
                    prefs.getString(key, "").orEmpty()
                        .takeIf { it in choices }
                        ?.let { page.put(preferenceKey, it) }
                } else {
                    page.put(preferenceKey, JSONArray(selected))
                }
            }
        }

        // Carry the older refresh toggle over into the toolbar item list.
        val legacyRefresh = "page.business.$business.expenses.toolbar.refresh_visible"
        val itemsKey = "page.business.$business.expenses.toolbar.items"
        // The conversion runs only when the old flag exists and no items list is stored; true maps
        // to refresh plus exports_folder, and false to exports_folder alone.
        if (prefs.contains(legacyRefresh) && !prefs.contains(itemsKey)) {
            val expenses = pages.optJSONObject("expenses") ?: JSONObject().also {
                pages.put("expenses", it)
            }
            expenses.put(
                "toolbar.items",
                JSONArray(
                    if (prefs.getBoolean(legacyRefresh, true)) {
                        listOf("refresh", "exports_folder")
                    } else {
                        listOf("exports_folder")
                    },
                ),
            )
        }

        // Validating the built snapshot makes stored values that break the catalog's rules, such
        // as an unmet minimum, throw here instead of being returned.
        return JSONObject().put("version", 1).put("pages", pages).also {
            validate(catalog, it)
        }
    }

    fun apply(
        catalog: JSONObject,
        editor: SharedPreferences.Editor,
        business: String,
        snapshot: JSONObject,
    ) {
        val pages = validate(catalog, snapshot).getJSONObject("pages")
        // Removing the legacy flag stops a later collect from rebuilding toolbar.items from it.
        editor.remove("page.business.$business.expenses.toolbar.refresh_visible")
        for ((pageName, preferenceKey) in businessDefinitions(catalog)) {
            val key = "page.business.$business.$pageName.$preferenceKey"
            // Every business key is cleared first, so a key missing from the snapshot ends up
            // absent instead of keeping its old local value.
            editor.remove(key)
            val page = pages.optJSONObject(pageName) ?: continue
            if (!page.has(preferenceKey)) continue
            // Lists are joined with commas to match the split in collect.
            when (val value = page.get(preferenceKey)) {
                is Boolean -> editor.putBoolean(key, value)
                is JSONArray -> editor.putString(
                    key,
                    (0 until value.length()).joinToString(",") { value.getString(it) },
                )
                is String -> editor.putString(key, value)
            }
        }
    }
}
