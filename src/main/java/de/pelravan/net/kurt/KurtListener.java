/*
 * Callbacks for a KurtConnection: each received text, then one loss report.
 */
package de.pelravan.net.kurt;

/**
 * Receives what a KurtConnection hears; called on its receiver thread.
 */
public interface KurtListener {

	public void kurtMessageReceived(String msg);

	public void connectionLost(String error);
}
