package de.zenvebex.billigste_tankstellen_sparfuchs;

/**
 * Listener receiving info from a {@link PetrolStationListAdapter.StationViewHolder}
 */
interface PetrolStationActionListener {
    /**
     * Called when the like button is clicked on a station
     * @param station station which was liked or unliked
     */
    void onFavoriteClicked(app.station.Station station);

    /**
     * Called when the share button is clicked
     * @param station station that should be shared
     */
    void onShareClicked(app.station.Station station);

    /**
     * Calls when the start navigation button is clicked
     * @param station station that should be navigated to
     */
    void onNavigateClicked(app.station.Station station);
}
