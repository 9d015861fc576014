/*
 * Splits a credit string and an optional track title into a list of artist names. Separator
 * phrases are rewritten to commas, the text is split on Latin and Arabic commas, and each trimmed
 * part is dropped if it is empty, a placeholder token, or a case-insensitive repeat. Names from
 * the artist field come first, followed by featured names found in the title.
 */
package ir.dorsavik.radio.data

object ArtistParser {
    private val separators = listOf(
        Regex("(?i)\\s+(feat\\.?|ft\\.?|featuring)\\s+"),
        Regex("(?i)\\s+(&|and|و)\\s+"),
        Regex("\\s*[/\\\\|]\\s*")
    )
    
    private val ignoredTokens = setOf(
        "feat", "ft", "featuring", "various artists", "various", "va", "unknown",
        "خوانندگان مختلف", "مختلف"
    )

    fun parse(artistName: String?, trackTitle: String? = null): List<String> {
        val result = mutableListOf<String>()
        if (!artistName.isNullOrBlank()) {
            var current = artistName.trim()
            // For example, "A feat. B & C" becomes "A ,  , B ,  , C" and splits to ["A", "B",
            // "C"].
            for (sep in separators) current = current.replace(sep, " , ")
            val parts = current.split(',', '،')
            for (part in parts) {
                val cleaned = part.trim()
                if (cleaned.isEmpty()) continue
                // The whole part is compared, so "Various Artists" is dropped but "Various Artists
                // Band" is kept.
                if (cleaned.lowercase() in ignoredTokens) continue
                if (result.any { it.equals(cleaned, ignoreCase = true) }) continue
                result.add(cleaned)
            }
        }
        
        if (!trackTitle.isNullOrBlank()) {
            // Both patterns run: the first captures the text inside brackets after
            // feat/ft/featuring, and the second captures everything after a bare occurrence up to
            // the end. For "Song (feat. B) ft C", the first yields B and the second yields C.
            val featRegexes = listOf(
                Regex("(?i)[\\(\\[\\{]\\s*(?:feat\\.?|ft\\.?|featuring)\\s+([^\\)\\]\\}]+)[\\)\\]\\}]"),
                Regex("(?i)\\s+(?:feat\\.?|ft\\.?|featuring)\\s+(.+)$")
            )
            for (regex in featRegexes) {
                val match = regex.find(trackTitle)
                if (match != null && match.groupValues.size > 1) {
                    var current = match.groupValues[1]
                    for (sep in separators) current = current.replace(sep, " , ")
                    val parts = current.split(',', '،')
                    for (part in parts) {
                        val cleaned = part.trim()
                        if (cleaned.isEmpty()) continue
                        if (cleaned.lowercase() in ignoredTokens) continue
                        if (result.any { it.equals(cleaned, ignoreCase = true) }) continue
                        result.add(cleaned)
                    }
                }
            }
        }
        
        // If every part was filtered out, for example "Various", the trimmed original is returned
        // as the only entry.
        if (result.isEmpty() && !artistName.isNullOrBlank()) {
            result.add(artistName.trim())
        }
        return result
    }
}
