package net.calroza.metrobel.utils;

import java.util.Collection;

/**
 * Utility for methods to use with object class.
 */
public class ObjectUtils {
	
	/**
	 * Returns true if an objects have content.
	 * 
	 * @param object the object to verify
	 * @return true if has content.
	 */
	public static boolean notNullOrEmpty(Object object) {
		// Whitespace-only strings count as empty.
		if (object == null) {
			return false;
		}
		if (object instanceof String) {
			return !((String) object).trim().isEmpty();
		}
		if (object instanceof Collection) {
			return !((Collection) object).isEmpty();
		}
		// Maps and arrays are not inspected, so an empty map or array counts as having content.
		return true;
	}

	/**
	 * Returns true if an objects have not content.
	 *
	 * @param object the object to verify
	 * @return true if not has content.
	 */
	public static boolean isNullOrEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof String) {
			return ((String) object).trim().isEmpty();
		}
		if (object instanceof Collection) {
			return ((Collection) object).isEmpty();
		}
		return false;
	}
	
	/**
	 * Returns true if many objects have content.
	 * 
	 * @param objects objects to verify
	 * @return true if has content.
	 */
	public static boolean notNullOrEmpty(Object... objects) {
		// With no arguments the result is true.
		for (Object object : objects) {
			if (isNullOrEmpty(object)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if none of the objects have content.
	 *
	 * @param objects objects to verify
	 * @return true if no object has content.
	 */
	public static boolean nullOrEmpty(Object... objects) {
		// With no arguments the result is true.
		for (Object object : objects) {
			if (notNullOrEmpty(object)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if some one objects have content.
	 * 
	 * @param objects objects to verify
	 * @return true if at least one object has content.
	 */
	public static boolean anyNotNullOrEmpty(Object... objects) {
		// With no arguments the result is false.
		for (Object object : objects) {
			if (notNullOrEmpty(object)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if any object hasn't content.
	 * 
	 * @param objects objects to verify
	 * @return true if at least one object has no content.
	 */
	public static boolean anyNullOrEmpty(Object... objects) {
		for (Object object : objects) {
			if (nullOrEmpty(object)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * All objects must have content or all must not have content. In other case return false.
	 * 
	 * @param objects objects to validate
	 * @return true if all of them has content or none of them has content false in other case.
	 */
	public static boolean checkIfAllOrNoneObjectsHaveContent(Object... objects) {
		// When no argument has content, including when none are given, the result is true.
		if (anyNotNullOrEmpty(objects)) {
			return notNullOrEmpty(objects);
		}
		return true;
	}

	/**
	 * Return the object1 if it is not null, otherwise return object2
	 *
	 * @param object1 the first object
	 * @param object2 the second object
	 * @param <T> object class type
	 * @return object1 if not null, otherwise object2. If both are null then return null.
	 */
	public static <T> T getOrElse(T object1, T object2){
		// Only null falls back to object2. An empty string or collection is returned as is.
		return object1 != null ? object1 : object2;
	}
	
	
}
