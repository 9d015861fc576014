/*
 * Checks that ArtistParser splits an artist field into names, adds featured names from the title,
 * and drops filler names.
 */
package ir.dorsavik.radio.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ArtistParserTest {
    @Test
    fun splitsArtistsAndAddsFeaturedOnesFromTheTitle() {
        assertEquals(listOf("A", "B", "C"), ArtistParser.parse("A feat. B & C"))
        // Both the Arabic comma and the slash split names, and "ali" is dropped as a repeat of
        // "Ali" regardless of case.
        assertEquals(listOf("Ali", "Sara", "Reza"), ArtistParser.parse("Ali، Sara / ali", "Song (ft. Reza)"))
        assertEquals(listOf("X", "Y"), ArtistParser.parse("X", "Song feat. Y"))
    }

    @Test
    fun fillerNamesAreDroppedButNeverLeaveNothing() {
        assertEquals(listOf("Various Artists"), ArtistParser.parse(" Various Artists "))
        assertEquals(listOf("Dana"), ArtistParser.parse("Unknown & Dana"))
        assertEquals(emptyList<String>(), ArtistParser.parse(null, "Plain title"))
    }
}
