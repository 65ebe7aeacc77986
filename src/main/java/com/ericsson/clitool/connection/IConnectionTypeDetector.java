package com.ericsson.clitool.connection;

import com.sshtools.profile.URI;

import java.util.concurrent.Callable;

/**
 * Tries one protocol on a node: answers the URI to connect with, or throws when the node does not take it.
 */
public interface IConnectionTypeDetector extends Callable<URI> {
}
