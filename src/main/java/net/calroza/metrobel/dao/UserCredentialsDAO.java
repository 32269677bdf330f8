/*
 * Declares storage of a username and session code, with an existence check, removal, and a query
 * and an operation for encryption of the stored data.
 */
package net.calroza.metrobel.dao;

public interface UserCredentialsDAO {
	public void save(String username, String sessionCode);
    public boolean existsSessionCode();
    public String getUsername();
    public String getSessionCode();
    public void removeSessionCode();
    public boolean isSessionCodeEncrypted();
    public void encryptData();
}
