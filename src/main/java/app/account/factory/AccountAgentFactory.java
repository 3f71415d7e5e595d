/*
 * Declares one method that builds a Product from a given Source.
 */
package app.account.factory;

public interface AccountAgentFactory {

    Product createRouter(Source source);
}
