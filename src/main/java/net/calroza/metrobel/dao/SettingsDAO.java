/*
 * Declares settings storage: a server URL and a purchasable pass category index, each saved and
 * read, plus a flag recording that location permission was requested.
 */
package net.calroza.metrobel.dao;

public interface SettingsDAO {
    public void saveServerUrl(String serverUrl);
    public void savePurchasablePassCategoryIndex(int purchasablePassCategoryIndex);
    public String getServerUrl();
    public int getPurchasablePassCategoryIndex();

    public boolean isLocationPermissionRequested();
    public void markLocationPermissionAsRequested();
}
