package net.calroza.metrobel.events;

// Base interface for event listeners.
public interface EventListener {
	
}
