package net.calroza.metrobel.dao;

/**
 * Holds one username and session code pair. removeNewAppSession clears it.
 */
public interface NewAppSessionDAO {
	public void save(String usename, String sessionCode);
    public boolean existsNewAppSession();
    public String getUsername();
    public String getSessionCode();
    public void removeNewAppSession();
}
