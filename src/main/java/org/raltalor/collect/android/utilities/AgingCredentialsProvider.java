/*
 * Wraps a BasicCredentialsProvider. Each set and each get first clears every stored credential
 * once the deadline has passed. Each set moves the shared deadline to now plus expiryMillis, so
 * one recent set keeps every scope alive. The methods are synchronized, so they see nextClearTime
 * consistently.
 */
package org.raltalor.collect.android.utilities;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

/** Keeps credentials for a while: once expiryMillis have passed since the last one was set, all are forgotten. */
public class AgingCredentialsProvider implements CredentialsProvider {

    private final BasicCredentialsProvider provider = new BasicCredentialsProvider();
    private final long expiryMillis;
    /**
     * Starts at 0, so the first call clears a provider that is still empty.
     */
    private long nextClearTime;

    public AgingCredentialsProvider(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    @Override
    public synchronized void setCredentials(AuthScope authscope, Credentials credentials) {
        // Expiry is checked before storing, so the new credentials are never wiped by this same
        // call.
        expireIfDue();
        provider.setCredentials(authscope, credentials);
        // For example, with expiryMillis 60000, a set at t=1000 keeps credentials through t=61000;
        // at 61001 the strict ">" clears them.
        nextClearTime = System.currentTimeMillis() + expiryMillis;
    }

    @Override
    public synchronized Credentials getCredentials(AuthScope authscope) {
        expireIfDue();
        return provider.getCredentials(authscope);
    }

    @Override
    public synchronized void clear() {
        // nextClearTime is not reset, so the next set still sets a fresh deadline.
        provider.clear();
    }

    private void expireIfDue() {
        if (System.currentTimeMillis() > nextClearTime) {
            provider.clear();
        }
    }
}
