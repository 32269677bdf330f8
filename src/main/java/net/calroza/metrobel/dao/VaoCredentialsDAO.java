/*
 * Contract for keeping a session token, keyed string data and a server URL, with removal of one
 * key, the session, or everything.
 */
package net.calroza.metrobel.dao;

public interface VaoCredentialsDAO {

	public String getVaoSession();

	public boolean existsVaoSession();

	public String getVaoData(String key);

	public void setVaoData(String key, String value);

	public void setVaoServerUrl(String url);

	public void removeVaoData(String key);

	public void removeAllVaoData();

	public void removeVaoSession();

}
