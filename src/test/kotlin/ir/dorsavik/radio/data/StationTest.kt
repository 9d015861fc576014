/*
 * Checks the display and playback values that Station derives, for a live station and for an
 * on-demand one whose track index is out of range.
 */
package ir.dorsavik.radio.data

import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import org.junit.Assert.assertEquals
import org.junit.Test

class StationTest {
    @Test
    fun liveStationsSplitTheirNowPlayingTitle() {
        // The live title "Artist - Song" is split at the dash into artist and track, and
        // serverName does not become the display name.
        val live = Station(genre = "pop", serverName = "Unknown", title = "Artist - Song", streamUrl = "https://s/pop")
        assertEquals("Artist - Song", live.displayName)
        assertEquals("Song", live.displayTrackTitle)
        assertEquals("Artist", live.displayArtist)
        // A live station's track id is its genre and its track type is radio.
        assertEquals("pop", live.currentTrackId)
        assertEquals("radio", live.currentTrackType)
        assertEquals("https://s/pop", live.currentStreamUrl)
    }

    @Test
    fun onDemandStationsWrapTheirIndexIntoTheTrackList() {
        val tracks = listOf(
            PlaylistTrack(title = "One", streamUrl = "https://s/1"),
            PlaylistTrack(title = "Two", trackType = "soundcloud", artworkUrl = "https://a/2"),
        )
        // Index -1 wraps to the last track, index 1 of 2.
        val station = Station.make(genre = "mix", artworkUrl = "https://a/mix", trackIndex = -1, tracks = tracks)
        assertEquals("Two", station.displayTrackTitle)
        assertEquals("mix#1", station.currentTrackId)
        assertEquals("soundcloud", station.currentTrackType)
        assertEquals("https://a/2", station.currentTrackArtwork)
        // Track Two has no streamUrl, so the station builds /stream/genre?track=index for it.
        assertEquals("/stream/mix?track=1", station.currentStreamUrl)
        // Index 2 wraps to 0, whose own streamUrl is used as given.
        assertEquals("https://s/1", station.copy(trackIndex = 2).currentStreamUrl)
    }
}
