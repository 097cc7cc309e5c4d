/* Stand-in for Google Play services' Api: a token naming an API a GoogleApiClient is built with (Games.API, Plus.API). */
package com.google.android.gms.common.api;

public final class Api {
}
