/*
 * Declares an empty interface visible only within the network package.
 */
package tv.selrerix.ad.hitomebo.network;

interface HitomeboApi {
}
