/*
 * Declares storage of a username and session code pair: save, existence check, reading each value,
 * and removal.
 */
package net.calroza.metrobel.dao;

public interface NewAppSessionDAO {
	public void save(String username, String sessionCode);
    public boolean existsNewAppSession();
    public String getUsername();
    public String getSessionCode();
    public void removeNewAppSession();
}
