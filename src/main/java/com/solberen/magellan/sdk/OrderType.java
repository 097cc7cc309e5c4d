/*
 * Kinds of order an OrderEntity can hold; None is its starting value.
 */
package com.solberen.magellan.sdk;

public enum OrderType {
    None, Benjie, Third
}
