/*
 * Declares storage of an email and password pair for a registration: save, existence check,
 * reading each value, and removal.
 */
package net.calroza.metrobel.dao;

public interface RegisterDAO {
	public void save(String email, String password);
    public boolean existsUserRegistration();
    public String getEmail();
    public String getPassword();
    public void removeUserRegistration();
}
