/*
 * Wraps an artist tap as a no-argument callback that opens that artist by id.
 */
package ir.dorsavik.radio.ui.search

import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.ui.common.AppHaptics

internal class ArtistClickAction(
    private val haptics: AppHaptics,
    private val onOpenArtist: (String) -> Unit,
    private val art: ArtistItem,
) : () -> Unit {
    override fun invoke() {
        // The haptic click fires before the open-artist handler runs.
        haptics.lightClick()
        onOpenArtist(art.id)
    }
}
