// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient
// (play-services-base); the app only declares a field of this type.
package com.google.android.gms.common.api;

/**
 * Google Play 服务客户端
 */
public abstract class GoogleApiClient {
}
