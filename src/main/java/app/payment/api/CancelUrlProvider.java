/*
 * Inherits OrderUrlProvider's base URL unchanged; StatusUrlProvider builds on it.
 */
package app.payment.api;

public class CancelUrlProvider extends OrderUrlProvider {
}
