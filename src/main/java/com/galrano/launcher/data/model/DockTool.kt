/*
 * Built-in dock tools. storageId is used in the "tool:" storage key, label is the display text,
 * and webPath is the tool's HTML page.
 */
package com.galrano.launcher.data.model

enum class DockTool(val storageId: String, val label: String, val webPath: String) {
    CONSTELLA("constella", "Constella", "constella.html"),
    ASTRAE("astrae", "Astrae", "astrae.html"),
    CORPUS("corpus", "Corpus", "corpus.html"),
    SAPIENTIA("sapientia", "Sapientia", "sapientia.html"),
    AKASHA("akasha", "Akasha", "akasha.html"),
    ATHANOR("athanor", "Athanor", "athanor.html")
}
